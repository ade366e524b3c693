package com.jalralin.instashot.common;
public interface ClipChangeListener {}
