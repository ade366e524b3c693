package com.jalralin.instashot.common;
public class ClipManager {}
