/*
 * Pairs two faces with an edge; it only stores the three given references and returns them through
 * getters.
 */
package com.calvilor.geometry;

public class IntersectionFaces {

	private ModelFace mFace1;
	private ModelFace mFace2;
	private ModelEdge mEdge;

	public IntersectionFaces(ModelFace f1,ModelFace f2,ModelEdge e){
		mFace1 = f1;
		mFace2 = f2;
		mEdge = e;
	}
	
	public ModelFace getFace1(){
		return mFace1;
	}
	
	public ModelFace getFace2(){
		return mFace2;
	}
	
	public ModelEdge getEdge(){
		return mEdge;
	}
}
