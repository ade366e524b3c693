package com.jalralin.instashot.videoengine;
public class MediaInfo {}
