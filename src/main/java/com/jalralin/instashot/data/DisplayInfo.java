package com.jalralin.instashot.data;
public class DisplayInfo {}
