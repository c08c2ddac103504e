/*
 * A callback receiving the animation that has run its full duration.
 */
package com.calvilor.animation;

public interface OnAnimationFinished {
	public void onAnimationFinished(Animation a);
}
