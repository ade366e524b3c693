package com.jalralin.instashot.videoengine;
public class VideoEditor {}
