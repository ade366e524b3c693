/*
 * Mutable holder for outline geometry: a padding array, inner and outer heights and a corner
 * radius.
 */
package com.jalralin.track.utils;

/**
 * 线边框一些参数
 */
public class LineSpacing {
	public float[] padding;
	public float innerHeight;
	public float outerHeight;
	public float cornerRadius;
}
