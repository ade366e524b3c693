package com.jalralin.instashot.common;
public interface SizeChangeListener {}
