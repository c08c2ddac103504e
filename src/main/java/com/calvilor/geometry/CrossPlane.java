/*
 * Splits a polygon model by a plane given by three points. The plane is held as A·x+B·y+C·z+D, and
 * a point's side is the sign of that value; faces and edges are classified by summing their
 * vertices' signs. splitModel creates a fresh IntersectionManager, rejects models with a face
 * lying in the plane, then feeds each face's positive and negative pieces and each crossing point
 * to the manager, which closes and builds the two halves. getIntersectionModel and
 * getIntersectionNormal read the manager of the last splitModel call, so one must come first.
 */
package com.calvilor.geometry;

import java.util.HashMap;
import java.util.Map;
import java.util.Vector;

import javax.vecmath.Vector3d;

public class CrossPlane {
	
	/**
	 * Face, edge and point codes share the values 1, 0 and -1; IN_FACE alone is -2, meaning every
	 * vertex is within 0.001 of the plane.
	 */
	private final static int IN_FACE = -2;
	private final static int I_FACE = 0;
	private final static int P_FACE_HALF = 1;
	private final static int N_FACE_HALF = -1;
	private final static int I_EDGE = 0;
	private final static int P_EDGE_HALF = 1;
	private final static int N_EDGE_HALF = -1;
	private final static int P_POINT_HALF = 1;
	private final static int N_POINT_HALF = -1;

	/**
	 * Side of each point already tested by checkPoint, keyed by coordinate value; it is kept
	 * across splitModel calls.
	 */
	private Map<Vector3d, Integer> cachedPoints = new HashMap<Vector3d, Integer>();
	private IntersectionManager mIntersectionManager = null;

	private double A, B, C, D;

	protected CrossPlane(double v1x, double v1y, double v1z, double v2x,
			double v2y, double v2z, double v3x, double v3y, double v3z) {
		// (A,B,C) is the cross product (v1−v2)×(v1−v3), a normal of the plane, and D places v1 on
		// it. Example: (0,0,0),(1,0,0),(0,1,0) give A=0, B=0, C=1, D=0, so (0,0,5) evaluates to 5
		// and lands on the positive side.
		A = (v1y - v2y) * (v1z - v3z) - (v1z - v2z) * (v1y - v3y);
		B = (v1z - v2z) * (v1x - v3x) - (v1x - v2x) * (v1z - v3z);
		C = (v1x - v2x) * (v1y - v3y) - (v1y - v2y) * (v1x - v3x);
		D = -(A * v1x + B * v1y + C * v1z);
	}

	public CrossPlane(Vector3d v1, Vector3d v2, Vector3d v3) {
		this(v1.x, v1.y, v1.z, v2.x, v2.y, v2.z, v3.x, v3.y, v3.z);
	}

	public int checkPoint(Vector3d v) {
		Integer cv = cachedPoints.get(v);
		if (cv != null)
			return cv;
		// A value of exactly zero counts as the negative side; there is no tolerance here, unlike
		// checkPoint2.
		int intValue = (A * v.x + B * v.y + C * v.z + D > 0) ? P_POINT_HALF : N_POINT_HALF;
		cachedPoints.put(v, intValue);
		return intValue;
	}
	
	public int checkPoint2(Vector3d v) {
		double r=(A * v.x + B * v.y + C * v.z + D);
		// Plane values within 0.001 of zero return 0; this is a true distance only when the normal
		// has length 1.
		if (Math.abs(r) <=0.001) return 0;
		return r > 0 ? 1 : -1;
	}


	public int checkFace(ModelFace face) {
		Vector<Vector3d> vertexs = face.getVertexs();
		int r = 0;
		boolean testIn = false;
		for (int i = 0; i < vertexs.size(); i++) {
			int result = checkPoint2(vertexs.get(i));
			if (result != 0)
				testIn = true;
			r += result;
		}
		// No vertex is off the plane, so the whole face lies in it.
		if (!testIn)
			return IN_FACE;
		// Each vertex adds +1, -1 or 0, so the sum reaches ±size only when every vertex is off the
		// plane on that side. Example: a triangle giving 1,1,0 sums to 2 < 3 and counts as
		// crossing.
		return r >= vertexs.size() ? P_FACE_HALF
				: (r <= -vertexs.size() ? N_FACE_HALF : I_FACE);

	}

	public int checkEdge(ModelEdge edge) {
		int r1 = checkPoint(edge.getV1());
		int r2 = checkPoint(edge.getV2());
		// Both endpoints on one side give ±2; one on each side gives 0, which marks a crossing
		// edge.
		int r = r1 + r2;
		return r >= 2 ? P_EDGE_HALF : (r <= -2 ? N_EDGE_HALF : I_EDGE);
	}

	public Vector3d getIntersectionPointEdge(ModelEdge edge) {
		double x4 = edge.getV1().x;
		double y4 = edge.getV1().y;
		double z4 = edge.getV1().z;
		double x5 = edge.getV2().x;
		double y5 = edge.getV2().y;
		double z5 = edge.getV2().z;
		double l, m, n, xo, yo, zo, t;
		l = x5 - x4;
		m = y5 - y4;
		n = z5 - z4;
		// Solves the plane equation for t on the line v1 + t·(v2−v1); for edges checkEdge reports
		// as crossing, t lies between 0 and 1.
		t = -(A * x4 + B * y4 + C * z4 + D) / (A * l + B * m + C * n);
		xo = x4 + l * t;
		yo = y4 + m * t;
		zo = z4 + n * t;
		return new Vector3d(xo, yo, zo);
	}

	
	private boolean checkBadSection(ModelFace face) {
		return checkFace(face) == IN_FACE;
	}


	/**
	 * Vertices are split with the strict checkPoint while the face was classified with the 0.001
	 * tolerance; every path returns false.
	 */
	public boolean getIntersectionFaces(ModelFace face) throws Exception {
		Vector<Vector3d> posFace = new Vector<Vector3d>();
		Vector<Vector3d> negFace = new Vector<Vector3d>();
		Vector<Vector3d> interFace = new Vector<Vector3d>();
		int checkFace = checkFace(face);
		if (checkFace == I_FACE) {
			Vector<Vector3d> faceVertexs = face.getVertexs();
			for (int j = 0; j < faceVertexs.size(); j++) {
				Vector3d v = faceVertexs.get(j);
				// Vertices at exactly zero go to the negative piece.
				if (checkPoint(v) == P_POINT_HALF)
					posFace.add(v);
				else
					negFace.add(v);

			}
			Vector<ModelEdge> edges = face.getEdges();

			for (int i = 0; i < edges.size(); i++) {
				ModelEdge edge = edges.get(i);
				int checkEdge = checkEdge(edge);

				if (checkEdge == I_EDGE) {
					Vector3d v = getIntersectionPointEdge(edge);
					// The manager keeps each crossing point once within 0.001 for the cap polygon,
					// while interFace keeps every one for this face's pieces.
					mIntersectionManager.processIntersectionVector(v);
					 interFace.add(v);
				}
			}
			// Crossing points are appended after the original vertices; the manager reorders each
			// piece around its centroid before indexing.
			posFace.addAll(interFace);
			negFace.addAll(interFace);
			mIntersectionManager.processPositiveVector(posFace);
			mIntersectionManager.processNegativeVector(negFace);
		} else if (checkFace == P_FACE_HALF) {
			posFace = face.getVertexs();
			mIntersectionManager.processPositiveVector(posFace);
		} else {
			// Reached for N_FACE_HALF; IN_FACE faces were already rejected by splitModel.
			negFace = face.getVertexs();
			mIntersectionManager.processNegativeVector(negFace);
		}
		return false;
	}

	public TDModel getIntersectionModel() {
		return mIntersectionManager.getIntersectionModel();
	}

	public Vector3d getIntersectionNormal() {
		return mIntersectionManager.getIntersectionNormal();
	}

	public Vector<TDModel> splitModel(TDModel m) throws Exception {
		// A new manager per call, so halves from an earlier split are not mixed in.
		mIntersectionManager = new IntersectionManager();
		Vector<ModelFace> faces = m.getModelFaces();
		for (int i = 0; i < faces.size(); i++) {
			ModelFace f = faces.get(i);
			// Any face lying in the plane aborts the split with null before the manager receives
			// anything.
			if (checkBadSection(f)) {
				return null;
			}
		}
		for (int i = 0; i < faces.size(); i++) {
			ModelFace f = faces.get(i);
			getIntersectionFaces(f);
		}
		// Must follow all faces: it closes both halves with the cap polygon built from the
		// collected crossing points.
		mIntersectionManager.finalIntersection();
		// Index 0 holds the positive-side half, index 1 the negative-side half.
		return mIntersectionManager.getModels();
	}

}
