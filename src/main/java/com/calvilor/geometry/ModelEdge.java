/*
 * Stores a line segment as two endpoint references, also kept as a two-element list.
 */
package com.calvilor.geometry;

import java.util.Vector;

import javax.vecmath.Vector3d;

public class ModelEdge {

	private Vector<Vector3d> mVertexs = new Vector<Vector3d>();

	private Vector3d mV1;
	private Vector3d mV2;

	/**
	 * The list form is meant for exactly two vertices; an empty list or one with more than two
	 * throws.
	 */
	public ModelEdge(Vector<Vector3d> vertexs) throws Exception {
		if (vertexs.size() > 2 || vertexs.size() == 0) {
			throw new Exception(
					"ModelEdge cannot be contain more than 2 or 0 vertexs");
		}

		mV1 = vertexs.get(0);
		mV2 = vertexs.get(1);
		mVertexs.add(mV1);
		mVertexs.add(mV2);
	}

	
	public ModelEdge(Vector3d v1,Vector3d v2) {
		mV1 = v1;
		mV2 = v2;
		
		mVertexs.add(mV1);
		mVertexs.add(mV2);
	}
	
	
	public Vector3d getV1() {
		return mV1;
	}

	public Vector3d getV2() {
		return mV2;
	}

	public Vector<Vector3d> getVertexs() {
		return mVertexs;
	}
}
