/*
 * A per-frame contract: implementers advance their effect by elapsed time dt.
 */
package com.calvilor.animation;

public interface Animation {
	public void update(float dt);
}
