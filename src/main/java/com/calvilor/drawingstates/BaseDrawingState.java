/*
 * Base for the scene states: each subclass draws itself, reacts to taps and queued user actions,
 * and keeps camera, projection and rotation matrices that the update methods replace and then
 * report through onMatrixUpdated.
 */
package com.calvilor.drawingstates;

import com.calvilor.useractions.UserAction;

public abstract class BaseDrawingState {

	public abstract void onTap(float x, float y);

	protected float[] mVMatrix = new float[16];	// Матрица камеры
	protected float[] mProjMatrix = new float[16];	// Матрица проекции
	protected float[] mRotMatrix = new float[16];	// Матрица поворота модели
	static float[] color1 = {1.0f, 1.0f, 1.0f, 1.0f };

	public abstract void draw(float deltaT);
	
	public abstract void onMatrixUpdated();

	/**
	 * The array is stored by reference, not copied.
	 */
	public void updateRotMatrix(float[] rot) {
		mRotMatrix = rot;
		onMatrixUpdated();
	}
	
	public void updateProjMatrix(float[] proj) {
		mProjMatrix = proj;
		onMatrixUpdated();
	}

	public void updateVMatrix(float[] v) {
		mVMatrix = v;
		onMatrixUpdated();
	}
	
	public abstract void handleUserAction(UserAction action);
}
