/*
 * Moves a model in a straight line from the position it has at construction to a target over
 * mTime. Each update recomputes the position from the start point and a clamped progress fraction.
 * The listener fires once elapsed time reaches mTime.
 */
package com.calvilor.animation;

import com.calvilor.geometry.TDModel;

import javax.vecmath.Vector3d;

public class MoveTo implements Animation {
	protected Vector3d mNewPosition;
	protected Vector3d mOldPosition;
	protected TDModel mTarget;
	protected Vector3d mDelta = new Vector3d();
	protected float mTime;
	protected float mElapsedTime;
	protected OnAnimationFinished mListener;
	
	public MoveTo(TDModel m, Vector3d newPosition, float time, OnAnimationFinished listener) {
		this.mTarget = m;
		this.mOldPosition = mTarget.getPosition();
		this.mNewPosition = newPosition;
		this.mTime = time;
		mElapsedTime = 0f;
		mListener = listener;
		mDelta.x = mNewPosition.x - mOldPosition.x;
		mDelta.y = mNewPosition.y - mOldPosition.y;
		mDelta.z = mNewPosition.z - mOldPosition.z;
	}
	
	public MoveTo(TDModel m, Vector3d newPosition, float time, float speed, OnAnimationFinished listener) {
		this(m, newPosition, time, listener);
		// Replaces the given time with distance divided by speed: a 10-unit move at speed 5 takes
		// 2.
		this.mTime = (float) mDelta.length()/speed;
	}
	
	public MoveTo(TDModel m, Vector3d newPosition, float time) {
		this(m, newPosition, time, null);
	}
	
	@Override
	public void update(float dt) {
		if(mElapsedTime < mTime) {
			mElapsedTime += dt;
			// Clamping stops overshoot: with mTime 2 and elapsed 2.1, progress is 1 and the model
			// lands exactly on the target.
			float progress = Math.min(1f, mElapsedTime/mTime);
			Vector3d v = new Vector3d();
			v.x = mOldPosition.x + mDelta.x*progress;
			v.y = mOldPosition.y + mDelta.y*progress;
			v.z = mOldPosition.z + mDelta.z*progress;
			mTarget.setPosition(v);
		} else {
			// The listener runs on every update call made after elapsed time reaches mTime.
			if(mListener != null) {
				mListener.onAnimationFinished(this);
			}
		}
	}
}
