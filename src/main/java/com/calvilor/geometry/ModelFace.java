/*
 * Represents a planar polygon by its vertex list, a closing ring of edges and the plane through
 * its first three vertices. sortVerts reorders the vertices by angle around their centroid and
 * rebuilds the edges, so polygons assembled from unordered points become a ring.
 * findRayIntersection uses the plane to find where a segment crosses it, then a per-edge side test
 * in 2D to keep only points inside the polygon. The constructor needs at least three vertices and
 * keeps the caller's vector, so sorting changes it too.
 */
package com.calvilor.geometry;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Vector;

import javax.vecmath.Vector3d;

public class ModelFace {

	private Vector<Vector3d> mVertexs = new Vector<Vector3d>();
	private Vector<ModelEdge> mEdges = new Vector<ModelEdge>();
	/**
	 * Built once from the first three vertices at construction and not rebuilt by sortVerts.
	 */
	private CrossPlaneFace mFacePlane;
	private Vector3d mNormal;

	public ModelFace(Vector<Vector3d> vertexs) {
		mVertexs = vertexs;
		buildEdges();
		Vector3d v1 = mVertexs.get(0);
		Vector3d v2 = mVertexs.get(1);
		Vector3d v3 = mVertexs.get(2);
		mFacePlane = new CrossPlaneFace(v1, v2, v3);
		mNormal = getRefVector();
	}

	public static Vector<Vector3d> buildVertexs(TDModel m, Vector<Short> faces) {
		Vector<Vector3d> vertexs = new Vector<Vector3d>();

		for (int i = 0; i < faces.size(); i++) {
			short index = faces.get(i);
			// Index i reads floats 3i, 3i+1 and 3i+2 of the model's flat v array; index 2 reads
			// v[6..8].
			float x = m.v.get(index * 3);
			float y = m.v.get(index * 3 + 1);
			float z = m.v.get(index * 3 + 2);
			vertexs.add(m.getVector3d(x, y, z));
		}
		return vertexs;
	}


	public Vector<Vector3d> getVertexs() {
		return mVertexs;
	}

	private void buildEdges() {
		mEdges.clear();
		for (int i = 0; i < mVertexs.size() - 1; i++) {
			Vector3d v1 = mVertexs.get(i);
			Vector3d v2 = mVertexs.get(i + 1);
			mEdges.add(new ModelEdge(v1, v2));
		}
		// Closing edge from the last vertex to the first, so a polygon of n vertices has n edges.
		mEdges.add(new ModelEdge(mVertexs.lastElement(), mVertexs.firstElement()));
	}

	public Vector<ModelEdge> getEdges() {
		return mEdges;
	}

	private Vector3d getZeroVector() {
		Vector3d zeroVert = new Vector3d();
		for (int i = 0; i < mVertexs.size(); i++) {
			double x = mVertexs.get(i).x;
			double y = mVertexs.get(i).y;
			double z = mVertexs.get(i).z;
			zeroVert.x += x;
			zeroVert.y += y;
			zeroVert.z += z;
		}
		zeroVert.x /= mVertexs.size();
		zeroVert.y /= mVertexs.size();
		zeroVert.z /= mVertexs.size();
		return zeroVert;
	}

	public Vector3d getRefVector() {
		Vector3d v0 = mVertexs.get(0);
		Vector3d v1 = mVertexs.get(1);
		Vector3d vz1 = new Vector3d(v1.x - v0.x, v1.y - v0.y, v1.z - v0.z);
		Vector3d v2 = mVertexs.get(2);
		Vector3d vz2 = new Vector3d(v2.x - v0.x, v2.y - v0.y, v2.z - v0.z);
		vz1.normalize();
		vz2.normalize();
		Vector3d rv = new Vector3d();
		// Length is the sine of the angle between the two edges, zero when the first three
		// vertices are collinear.
		rv.cross(vz1, vz2);
		return rv;
	}

	public int checkPoint(ModelEdge edge, Vector3d v) {
		float A, B, C;
		// Drops the axis where the normal is largest, projecting onto the coordinate plane where
		// the polygon is least flattened.
		float X = (float) Math.abs(mNormal.x);
		float Y = (float) Math.abs(mNormal.y);
		float Z = (float) Math.abs(mNormal.z);
		Vector3d v1 = edge.getV1();
		Vector3d v2 = edge.getV2();
		int i = -1;
		if (X > Y && X > Z) {
			A = (float) (v1.y - v2.y);
			B = (float) (v2.z - v1.z);
			C = (float) (v1.z * v2.y - v2.z * v1.y);
			// Sign of the 2D line equation through the edge's endpoints; zero and negative both
			// give -1.
			if (A * v.z + B * v.y + C > 0) {
				i = 1;
			}
		} else if (Y > X && Y > Z) {
			A = (float) (v1.x - v2.x);
			B = (float) (v2.z - v1.z);
			C = (float) (v1.z * v2.x - v2.z * v1.x);
			if (A * v.z + B * v.x + C > 0) {
				i = 1;
			}
		} else {
			A = (float) (v1.y - v2.y);
			B = (float) (v2.x - v1.x);
			C = (float) (v1.x * v2.y - v2.x * v1.y);
			if (A * v.x + B * v.y + C > 0) {
				i = 1;
			}
		}
		return i;
	}

	public Vector3d findRayIntersection(Ray ray) {
		int checkEdge = mFacePlane.checkEdge(ray.getEdge());
		// 0: the ray's edge crosses the face plane
		if (checkEdge == 0) {
			Vector3d intersectionPointEdge = mFacePlane
					.getIntersectionPointEdge(ray.getEdge());
			int ce = 0;
			for (int j = 0; j < mEdges.size(); j++) {
				ModelEdge edge = mEdges.get(j);
				ce += checkPoint(edge, intersectionPointEdge);
			}
			// Inside a convex polygon the point is on the same side of every edge, so the sum is
			// ±n. Example: a triangle with results 1,1,-1 sums to 1 and is rejected.
			if (Math.abs(ce) == mEdges.size()) {
				return intersectionPointEdge;
			}
		}
		return null;
	}

	public Vector<Float> getOBJVerts() {

		Vector<Float> verts = new Vector<Float>();

		for (int i = 0; i < mVertexs.size(); i++) {
			Vector3d v = mVertexs.get(i);

			verts.add((float) v.x);
			verts.add((float) v.y);
			verts.add((float) v.z);
		}
		return verts;
	}

	public void sortVerts() {
		Vector3d zeroVert = getZeroVector();
		Vector3d ref = getRefVector();
		// v1 stays the first vertex's offset from the centroid, and that vertex keeps angle 0.
		Vector3d v = mVertexs.get(0);
		Vector3d v1 = new Vector3d(v.x - zeroVert.x, v.y - zeroVert.y, v.z
				- zeroVert.z);
		List<Vector3dAngle> vertAng = new ArrayList<Vector3dAngle>();
		Vector3dAngle vv = new Vector3dAngle(v);
		double angle = 0.0;
		vv.angle = angle;
		vertAng.add(vv);
		for (int i = 1; i < mVertexs.size(); i++) {
			Vector3d v2 = new Vector3d(mVertexs.get(i).x - zeroVert.x,
					mVertexs.get(i).y - zeroVert.y, mVertexs.get(i).z
							- zeroVert.z);
			v1.normalize();
			v2.normalize();
			Vector3d c = new Vector3d();
			c.cross(v1, v2);
			double ll = c.length();
			// The length is NaN when a vertex sits at the centroid and normalizing a zero vector
			// fails; such a vertex gets angle π.
			if (Double.isNaN(ll)) {
				angle = Math.PI;
			} else {
				// angle alone lies in [0,π]; the cross product's direction against ref extends it
				// to [0,2π). Example with ref (0,0,1) and the first vertex at (1,0,0) from the
				// centroid: (0,1,0) gives π/2 flipped to 3π/2, and (0,-1,0) stays π/2.
				angle = v1.angle(v2);
				if (c.dot(ref) > 0)
					angle = 2 * Math.PI - angle;
			}
			Vector3dAngle vv2 = new Vector3dAngle(mVertexs.get(i));
			vv2.angle = angle;
			vertAng.add(vv2);
		}
		// Descending order, so the example gives 3π/2, then π/2, then the first vertex last.
		Collections.sort(vertAng);
		mVertexs.clear();
		for (int k = 0; k < vertAng.size(); k++)
			mVertexs.add(vertAng.get(k).getVector3d());
		// Edges must follow the new vertex order.
		buildEdges();

	}

	/**
	 * Wraps a vertex with its sort angle; the Vector3d constructor stores the reference and leaves
	 * its own coordinates zero, and getVector3d returns the original.
	 */
	private class Vector3dAngle extends Vector3d implements
			Comparable<Vector3dAngle> {

		public double angle;
		private Vector3d mV;

		public Vector3dAngle(double x, double y, double z) {
			super(x, y, z);
		}

		public Vector3dAngle(Vector3d v) {
			mV = v;
		}

		public Vector3d getVector3d() {
			return mV;
		}

		/**
		 * Sorts by descending angle; equal angles compare as 0 and keep their order.
		 */
		@Override
		public int compareTo(Vector3dAngle arg0) {
			return Double.compare(arg0.angle, angle);
		}

	}
}
