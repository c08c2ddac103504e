/*
 * Draws the outline of each face of the model's first part as a closed solid line, using the
 * program setup inherited from FullModelDrawer plus a configurable line width.
 */
package com.calvilor.drawers;

import android.opengl.GLES20;

import com.calvilor.geometry.Face;
import com.calvilor.geometry.TDModel;

import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.ShortBuffer;
import java.util.Vector;

public class LineDrawer extends FullModelDrawer {
	/**
	 * Stays 1 when built with the color-only constructor.
	 */
	protected float mWidth = 1;
	
	public LineDrawer(float[] color){
		super(color);
	}
	
	public LineDrawer(float[] color, float width) {
		this(color);
		mWidth = width;
	}
	
	@Override
	public void draw(TDModel m) {
		useProgram(m);
		
		Vector<Face> fullFaces = m.parts.get(0).getFullFaces();
		for(int i = 0; i < fullFaces.size(); i++) {
			Vector<Short> tmpFaces = fullFaces.get(i).tmpFaces;

			// 这里的Face并不是全部逻辑上的Face，只是相交线上的部分，已经去掉了没有交线的面，所有这里面的每个面，都只会有一个闭合的线段
			ByteBuffer fBuf = ByteBuffer.allocateDirect(tmpFaces.size() * 2);
			fBuf.order(ByteOrder.nativeOrder());
			ShortBuffer faceBuffer = fBuf.asShortBuffer();

			for(int j = 0; j < tmpFaces.size(); j++) {
				faceBuffer.put(tmpFaces.get(j));
			}
			faceBuffer.position(0);
			GLES20.glLineWidth(mWidth);
			// GL_LINE_LOOP joins the last index back to the first, so each face's index list
			// yields one closed loop; a new direct index buffer is filled for every face.
			GLES20.glDrawElements(GLES20.GL_LINE_LOOP, tmpFaces.size(), GLES20.GL_UNSIGNED_SHORT, faceBuffer);
		}

		GLES20.glDisableVertexAttribArray(mPositionHandle);
	}
}
