/*
 * Moves a model at a constant velocity: mNewPosition is used as displacement per unit time, not as
 * a destination.
 */
package com.calvilor.animation;

import com.calvilor.geometry.TDModel;

import javax.vecmath.Vector3d;

public class MoveBy extends MoveTo {

	public MoveBy(TDModel m, Vector3d newPosition, float time,
			OnAnimationFinished listener) {
		super(m, newPosition, time, listener);
	}
	public void update(float dt) {
		if(mElapsedTime < mTime) {
			mElapsedTime += dt;
			Vector3d v = new Vector3d();
			// Adds velocity times dt to the current position, so velocity (2,0,0) with dt 0.5
			// moves x by 1.
			v.x = mTarget.getPosition().x + mNewPosition.x*dt;
			v.y = mTarget.getPosition().y + mNewPosition.y*dt;
			v.z = mTarget.getPosition().z + mNewPosition.z*dt;
			mTarget.setPosition(v);
		} else {
			if(mListener != null) {
				mListener.onAnimationFinished(this);
			}
		}
	}
}
