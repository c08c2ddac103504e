package com.calvilor.geometry;

import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.ShortBuffer;
import java.util.Vector;

/**
 * One part of a model: its triangles as index triples (faces) and its polygons as read or built
 * (fullFaces), both with 1-based indices into the model's v list.
 */
public class TDModelPart {

	public Vector<Short> faces = new Vector<Short>();
	public Vector<Face> fullFaces = new Vector<Face>();
	private ShortBuffer mFaceBuffer;

	/**
	 * The texture, normal and material arguments are not used; every caller passes null.
	 */
	public TDModelPart(Vector<? extends Number> faces, Object vtPointer, Object vnPointer,
			Object material, Object vnBuffer) {
		for (Number index : faces) {
			this.faces.add(index.shortValue());
		}
	}

	public void setFullFaces(Vector<Face> fullFaces) {
		this.fullFaces = fullFaces;
	}

	public Vector<Face> getFullFaces() {
		return fullFaces;
	}

	/**
	 * Copies faces into a direct buffer for GL, so faces added later need another call.
	 */
	public void buildFaceBuffer() {
		ByteBuffer fBuf = ByteBuffer.allocateDirect(faces.size() * 2);
		fBuf.order(ByteOrder.nativeOrder());
		mFaceBuffer = fBuf.asShortBuffer();
		for (Short index : faces) {
			mFaceBuffer.put(index);
		}
		mFaceBuffer.position(0);
	}

	public ShortBuffer getFaceBuffer() {
		return mFaceBuffer;
	}

	/**
	 * The number of indices, three for each triangle.
	 */
	public int getFacesCount() {
		return faces.size();
	}
}
