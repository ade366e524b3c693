package com.ss.android.vf.vf.m;

/**
 * The download a toast is about.
 */
public class m {
}
