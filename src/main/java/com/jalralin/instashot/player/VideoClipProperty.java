package com.jalralin.instashot.player;
public class VideoClipProperty {}
