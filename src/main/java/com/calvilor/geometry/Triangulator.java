package com.calvilor.geometry;

import java.util.Vector;

/**
 * Splits a convex polygon, given as vertex indices, into triangles.
 */
public class Triangulator {

	/**
	 * Fans out from the first index: a polygon of n indices gives n - 2 index triples, and fewer
	 * than three indices give none.
	 */
	public static Vector<Short> triangulate(Vector<Short> polygon) {
		Vector<Short> triangles = new Vector<Short>();
		for (int i = 1; i < polygon.size() - 1; i++) {
			triangles.add(polygon.get(0));
			triangles.add(polygon.get(i));
			triangles.add(polygon.get(i + 1));
		}
		return triangles;
	}
}
