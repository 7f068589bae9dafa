package com.norsalin.ipcam.bean;

/**
 * A point of a chart, in view coordinates.
 */
public class Point {
	public float x;
	public float y;

	public Point(float x, float y) {
		this.x = x;
		this.y = y;
	}
}
