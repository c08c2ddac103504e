/*
 * Accumulates drag deltas into one persistent rotation matrix and pushes it to a drawing state.
 * Callers set the diffs and then call handle, and the matrix carries over from one call to the
 * next.
 */
package com.calvilor.useractions;

import android.opengl.Matrix;

import com.calvilor.drawingstates.BaseDrawingState;
import com.calvilor.drawingstates.IntersectionDrawingState;
import com.calvilor.drawingstates.SeparatedDrawingState;

public class RotateUserAction extends UserAction {

	private float mDiffX;
	private float mDiffY;
	/**
	 * Column-major OpenGL matrix that starts as identity and is never reset, so each drag adds to
	 * the total rotation.
	 */
	private float[] mRotMatrix = new float[16];
	
	public RotateUserAction() { 
		Matrix.setIdentityM(mRotMatrix, 0);
	}
	
	public void setDiffs(float dx, float dy) {
		mDiffX = dx;
		mDiffY = dy;
	}
	
	public void handle(IntersectionDrawingState state) {
		// In slice mode, rotation applies only once a section exists.
		if (!state.isSliceMode() || (state.isSliceMode() && state.hasSection())) {
			updateRotMatrix(state);
		}
	}
	
	public void handle(SeparatedDrawingState state) {
		updateRotMatrix(state);
	}
	
	// Rotates around the screen X and Y axes, each mapped back into the
	// current model space through the inverse rotation.
	private void updateRotMatrix(BaseDrawingState state) {
		float[] invRotMatrix = new float[16];
		float[] vx = {1.0f, 0.0f, 0.0f, 1.0f};
		float[] vy = {0.0f, 1.0f, 0.0f, 1.0f};	
		
		Matrix.invertM(invRotMatrix, 0, mRotMatrix, 0);
		Matrix.multiplyMV(vx, 0, invRotMatrix, 0, vx, 0);
		// Divide by w to get a 3D axis; pure rotations keep w at 1.
		vx[0] = vx[0] / vx[3];
		vx[1] = vx[1] / vx[3];
		vx[2] = vx[2] / vx[3];
		// Android's rotateM takes degrees, so mDiffX is an angle about the screen X axis.
		Matrix.rotateM(mRotMatrix, 0, mDiffX, vx[0], vx[1], vx[2]);
		
		// Invert again so the Y axis passes through the matrix updated by the X rotation.
		Matrix.invertM(invRotMatrix, 0, mRotMatrix, 0);
		Matrix.multiplyMV(vy, 0, invRotMatrix, 0, vy, 0);
		vy[0] = vy[0] / vy[3];
		vy[1] = vy[1] / vy[3];
		vy[2] = vy[2] / vy[3];
		Matrix.rotateM(mRotMatrix, 0, mDiffY, vy[0], vy[1], vy[2]);
		
		state.updateRotMatrix(mRotMatrix);
	}
}
