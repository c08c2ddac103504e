/*
 * Collects the pieces of a split model into three polygon models: the positive half, the negative
 * half and the cap where the plane cut. Each process call sorts a piece's vertices around its
 * centroid, appends new vertices to that half's vertex list, records the polygon as 1-based
 * indices and triangulates it. Crossing points are gathered separately with a 0.001 merge
 * tolerance; finalIntersection then adds the cap polygon to all three models and builds their
 * buffers, so it must run once after every face has been processed.
 */
package com.calvilor.geometry;

import java.util.Vector;

import javax.vecmath.Vector3d;

public class IntersectionManager {
	private TDModel mModel1, mModel2, mInterSectionModel;
	private int mIndex1 = 1, mIndex2 = 1;
	/**
	 * Vertices already placed in each half, in the order their coordinates were appended to the
	 * model's v list; a vertex's position here plus one is its face index.
	 */
	private Vector<Vector3d> mVertexs1 = new Vector<Vector3d>();
	private Vector<Vector3d> mVertexs2 = new Vector<Vector3d>();
	/**
	 * Crossing points, merged within 0.001 when added one at a time.
	 */
	private Vector<Vector3d> mIntersection = new Vector<Vector3d>();
	private Vector3d mIntersectionNormal = new Vector3d();

	public IntersectionManager() {
		Vector<TDModelPart> parts1 = new Vector<TDModelPart>();
		TDModelPart part = new TDModelPart(new Vector<Integer>(), null, null,
				null, null);
		part.setFullFaces(new Vector<Face>());
		parts1.add(part);
		mModel1 = new TDModel(new Vector<Float>(), null, null, parts1);
		// A dummy (0,0,0) vertex fills slot 0 of v, so the 1-based indices from getIndexofVector
		// line up with the float array.
		mModel1.v.add(0f);
		mModel1.v.add(0f);
		mModel1.v.add(0f);

		Vector<TDModelPart> parts2 = new Vector<TDModelPart>();
		TDModelPart part2 = new TDModelPart(new Vector<Integer>(), null, null,
				null, null);
		part2.setFullFaces(new Vector<Face>());
		parts2.add(part2);
		mModel2 = new TDModel(new Vector<Float>(), null, null, parts2);
		mModel2.v.add(0f);
		mModel2.v.add(0f);
		mModel2.v.add(0f);

		Vector<TDModelPart> iparts = new Vector<TDModelPart>();
		TDModelPart ipart = new TDModelPart(new Vector<Integer>(), null, null,
				null, null);
		ipart.setFullFaces(new Vector<Face>());
		iparts.add(ipart);
		mInterSectionModel = new TDModel(new Vector<Float>(), null, null,
				iparts);
		mInterSectionModel.v.add(0f);
		mInterSectionModel.v.add(0f);
		mInterSectionModel.v.add(0f);
	}

	public void processPositiveVector(Vector<Vector3d> posFace) {
		ModelFace pf = new ModelFace(posFace);
		// ModelFace keeps the given vector and sortVerts refills it in sorted order, so posFace
		// itself is reordered before its vertices are indexed.
		pf.sortVerts();
		addVertexs1(posFace);
		Face f = addFullfaceTest1(posFace);
		addFace(mModel1, f);
	}

	public void processNegativeVector(Vector<Vector3d> negFace) {
		ModelFace nf = new ModelFace(negFace);
		nf.sortVerts();
		addVertexs2(negFace);
		Face f = addFullfaceTest2(negFace);
		addFace(mModel2, f);
	}

	public void processIntersectionVector(Vector<Vector3d> interFace) {
		// Adds without the tolerance check of the single-point overload.
		mIntersection.addAll(interFace);
	}

	public void processIntersectionVector(Vector3d interFace) {
		boolean test = false;
		int s = mIntersection.size();
		for (int i = 0; i < s; i++) {
			// Compares each coordinate within 0.001, so near-equal points found on two edges
			// become one cap vertex.
			if (mIntersection.get(i).epsilonEquals(interFace, 0.001f)) {
				test = true;
				break;
			}
		}
		if (!test)
			mIntersection.add(interFace);
	}

	public void finalIntersection() {
		// Build Intersection model 
		ModelFace nf = new ModelFace(mIntersection);
		nf.sortVerts();
		// Cap normal from the first three sorted crossing points; getRefVector normalizes the two
		// edge vectors but not the result.
		mIntersectionNormal = nf.getRefVector();
		// No duplicate check is needed here: mIntersection already merged near-equal points, and
		// the cap is this model's only polygon.
		addVertexsI(mIntersection);
		Face fi = addFullfaceTestI(mIntersection);
		addFace(mInterSectionModel, fi);
		//Finish Intersection model ---------
		
		// Complete Model 1 
		addVertexs1(mIntersection);
 		// The same cap polygon closes each half along the cut.
 		Face f1 = addFullfaceTest1(mIntersection);
		addFace(mModel1, f1);
		// Finish Complete model 1 ---------
		
		// Complete Model 2 
		addVertexs2(mIntersection);
 		Face f2 = addFullfaceTest2(mIntersection);
		addFace(mModel2, f2);
		// Finish Complete model 2 ---------
		

		mModel1.parts.get(0).buildFaceBuffer();
		// Buffers are built only after every face, including the cap, is in place.
		mModel1.buildVector3dBuffer();
		mModel1.buildVertexBuffer();
		mModel1.buildModelFace();

		mModel2.parts.get(0).buildFaceBuffer();
		mModel2.buildVector3dBuffer();
		mModel2.buildVertexBuffer();
		mModel2.buildModelFace();

		// The cap model only gets its face buffer built.
		mInterSectionModel.parts.get(0).buildFaceBuffer();
	}

	public TDModel getModel1() {
		return mModel1;
	}

	public TDModel getModel2() {
		return mModel2;
	}

	public Vector<TDModel> getModels() {
		Vector<TDModel> models = new Vector<TDModel>();
		models.add(mModel1);
		models.add(mModel2);
		return models;
	}

	public TDModel getIntersectionModel() {
		return mInterSectionModel;
	}

	public Vector3d getIntersectionNormal() {
		return mIntersectionNormal;
	}

	private void addVertexs1(Vector<Vector3d> v) {
		for (int i = 0; i < v.size(); i++) {
			Vector3d vv = v.get(i);
			// contains uses Vector3d value equality, so a point repeated exactly across faces is
			// stored once, while points differing by rounding are kept separately.
			if (!mVertexs1.contains(vv)) {
				mVertexs1.add(vv);

				mModel1.v.add((float) vv.x);
				mModel1.v.add((float) vv.y);
				mModel1.v.add((float) vv.z);
			}
		}
	}

	private void addVertexs2(Vector<Vector3d> v) {
		for (int i = 0; i < v.size(); i++) {
			Vector3d vv = v.get(i);
			if (!mVertexs2.contains(vv)) {
				mVertexs2.add(vv);
 				mModel2.v.add((float) vv.x);
				mModel2.v.add((float) vv.y);
				mModel2.v.add((float) vv.z);
			}
		}
	}

	private void addVertexsI(Vector<Vector3d> v) {
		for (int i = 0; i < v.size(); i++) {
			Vector3d vv = v.get(i);
			mInterSectionModel.v.add((float) vv.x);
			mInterSectionModel.v.add((float) vv.y);
			mInterSectionModel.v.add((float) vv.z);
		}
	}

	public int getIndexofVector(Vector3d v, Vector<Vector3d> vv) {
		// indexOf gives -1 for a missing vector, which becomes 0, the dummy slot.
		return vv.indexOf(v)+1;
	}

	/**
	 * Flattens vectors into consecutive x, y, z floats, with no dummy slot.
	 */
	public Vector<Float> getOBJVerts(Vector<Vector3d> vv) {

		Vector<Float> verts = new Vector<Float>();

		for (int i = 0; i < vv.size(); i++) {
			Vector3d v = vv.get(i);

			verts.add((float) v.x);
			verts.add((float) v.y);
			verts.add((float) v.z);
		}
		return verts;
	}

	private Face addFullfaceTest1(Vector<Vector3d> vv) {
		Vector<Short> fface = new Vector<Short>();
		for (int i = 0; i < vv.size(); i++) {
			Vector3d v = vv.get(i);
			int index = getIndexofVector(v, mVertexs1);
			// Indices are stored as short, so they stay correct only up to 32767 vertices per
			// model.
			fface.add((short) index);
		}
		Face f = new Face(fface);
		// The untriangulated polygon is kept in fullFaces besides the triangles added by addFace.
		mModel1.parts.get(0).fullFaces.add(f);
		return f;
	}

	private Face addFullfaceTest2(Vector<Vector3d> vv) {
		Vector<Short> fface = new Vector<Short>();
		for (int i = 0; i < vv.size(); i++) {
			Vector3d v = vv.get(i);
			int index = getIndexofVector(v, mVertexs2);
			fface.add((short) index);
		}
		Face f = new Face(fface);
		mModel2.parts.get(0).fullFaces.add(f);
		return f;
	}

	private Face addFullfaceTestI(Vector<Vector3d> vv) {
		Vector<Short> fface = new Vector<Short>();
		for (int i = 0; i < vv.size(); i++) {
			Vector3d v = vv.get(i);
			// Uses the position in mIntersection itself, so indices match the order addVertexsI
			// appended.
			int index = getIndexofVector(v, mIntersection);
			fface.add((short) index);
		}
		Face f = new Face(fface);
		mInterSectionModel.parts.get(0).fullFaces.add(f);
		return f;
	}

	private void addFace(TDModel m, Face fullFace) {
		// Appends whatever Triangulator returns for the polygon's index list to part 0's faces.
		m.parts.get(0).faces.addAll(Triangulator.triangulate(fullFace.tmpFaces));
	}

}
