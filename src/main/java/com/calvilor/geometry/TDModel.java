package com.calvilor.geometry;

import android.opengl.Matrix;

import com.calvilor.drawers.Drawer;

import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.FloatBuffer;
import java.util.HashMap;
import java.util.Map;
import java.util.Vector;

import javax.vecmath.Vector3d;

/**
 * A model as flat x, y, z floats in v, slot 0 holding a placeholder vertex, with its parts, its
 * placement (position, scale, rotation) and the camera matrices it is drawn with.
 */
public class TDModel {

	public Vector<Float> v;
	public Vector<TDModelPart> parts;

	private FloatBuffer mVertexBuffer;
	private Map<Vector3d, Vector3d> mVector3ds = new HashMap<Vector3d, Vector3d>();
	private Vector<ModelFace> mModelFaces = new Vector<ModelFace>();

	/**
	 * Position and scale are kept by reference: animations replace them with new vectors and read
	 * the old ones as their start.
	 */
	private Vector3d mPosition = new Vector3d(0, 0, 0);
	private Vector3d mScale = new Vector3d(1, 1, 1);
	private float[] mRotMatrix = new float[16];
	private float[] mVMatrix = new float[16];
	private float[] mProjMatrix = new float[16];

	/**
	 * vn and vt are not used; every caller passes null.
	 */
	public TDModel(Vector<Float> v, Vector<Float> vn, Vector<Float> vt,
			Vector<TDModelPart> parts) {
		this.v = v;
		this.parts = parts;
		Matrix.setIdentityM(mRotMatrix, 0);
		Matrix.setIdentityM(mVMatrix, 0);
		Matrix.setIdentityM(mProjMatrix, 0);
		buildVertexBuffer();
	}

	/**
	 * Copies v into a direct buffer for GL, placeholder included, so index k reads vertex k.
	 */
	public void buildVertexBuffer() {
		ByteBuffer vBuf = ByteBuffer.allocateDirect(v.size() * 4);
		vBuf.order(ByteOrder.nativeOrder());
		mVertexBuffer = vBuf.asFloatBuffer();
		for (Float f : v) {
			mVertexBuffer.put(f);
		}
		mVertexBuffer.position(0);
	}

	public FloatBuffer getVertexBuffer() {
		return mVertexBuffer;
	}

	public Vector<Float> getVertexs() {
		return v;
	}

	/**
	 * Makes one Vector3d for each distinct vertex, so faces that meet at a corner share it.
	 */
	public void buildVector3dBuffer() {
		mVector3ds.clear();
		for (int i = 1; i < v.size() / 3; i++) {
			getVector3d(v.get(i * 3), v.get(i * 3 + 1), v.get(i * 3 + 2));
		}
	}

	public Vector3d getVector3d(float x, float y, float z) {
		Vector3d key = new Vector3d(x, y, z);
		Vector3d shared = mVector3ds.get(key);
		if (shared == null) {
			shared = key;
			mVector3ds.put(key, shared);
		}
		return shared;
	}

	public void buildModelFace() {
		mModelFaces = new Vector<ModelFace>();
		for (Face face : parts.get(0).fullFaces) {
			mModelFaces.add(new ModelFace(ModelFace.buildVertexs(this, face.tmpFaces)));
		}
	}

	public Vector<ModelFace> getModelFaces() {
		return mModelFaces;
	}

	/**
	 * The hit nearest the ray's near point, in model coordinates, or null when the ray misses.
	 */
	public Vector3d findRayIntersection(Ray ray) {
		Vector3d nearest = null;
		double nearestDistance = Double.MAX_VALUE;
		for (ModelFace face : mModelFaces) {
			Vector3d p = face.findRayIntersection(ray);
			if (p != null) {
				Vector3d d = new Vector3d();
				d.sub(p, ray.getNearPoint());
				double distance = d.length();
				if (distance < nearestDistance) {
					nearestDistance = distance;
					nearest = p;
				}
			}
		}
		return nearest;
	}

	public void setPosition(Vector3d position) {
		mPosition = position;
	}

	public Vector3d getPosition() {
		return mPosition;
	}

	public void setScale(Vector3d scale) {
		mScale = scale;
	}

	public Vector3d getScale() {
		return mScale;
	}

	public void updateRotMatrix(float[] rot) {
		mRotMatrix = rot;
	}

	public void updateViewProjMatrix(float[] view, float[] proj) {
		mVMatrix = view;
		mProjMatrix = proj;
	}

	/**
	 * View * rotation * translation * scale: a vertex is scaled, then moved to the position, then
	 * turned with the rotation about the origin.
	 */
	public float[] getModelViewMatrix() {
		float[] model = new float[16];
		float[] modelView = new float[16];
		Matrix.setIdentityM(model, 0);
		Matrix.translateM(model, 0, (float) mPosition.x, (float) mPosition.y, (float) mPosition.z);
		Matrix.scaleM(model, 0, (float) mScale.x, (float) mScale.y, (float) mScale.z);
		float[] rotated = new float[16];
		Matrix.multiplyMM(rotated, 0, mRotMatrix, 0, model, 0);
		Matrix.multiplyMM(modelView, 0, mVMatrix, 0, rotated, 0);
		return modelView;
	}

	public float[] getModelViewProjectionMatrix() {
		float[] mvp = new float[16];
		Matrix.multiplyMM(mvp, 0, mProjMatrix, 0, getModelViewMatrix(), 0);
		return mvp;
	}

	/**
	 * The centre of the model's vertices; a new vector on every call.
	 */
	public Vector3d getZero() {
		Vector3d zero = new Vector3d();
		int count = v.size() / 3 - 1;
		for (int i = 1; i <= count; i++) {
			zero.x += v.get(i * 3);
			zero.y += v.get(i * 3 + 1);
			zero.z += v.get(i * 3 + 2);
		}
		zero.scale(1.0 / count);
		return zero;
	}

	public void draw(Drawer drawer) {
		drawer.draw(this);
	}
}
