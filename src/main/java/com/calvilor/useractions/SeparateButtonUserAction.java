/*
 * Turns separate or join button presses into state changes: the intersection state reacts only to
 * Separate, by switching drawing state.
 */
package com.calvilor.useractions;

import com.calvilor.drawingstates.IntersectionDrawingState;
import com.calvilor.drawingstates.SeparatedDrawingState;

public class SeparateButtonUserAction extends UserAction {

	public enum SeparateType {
		Separate,
		Join
	}

	private SeparateType mType;
	
	public void setType(SeparateType t) {
		mType = t;
	}
	
	public void handle(IntersectionDrawingState state) {
		if (mType == SeparateType.Separate) {
			state.changeDrawingState();
		}
	}
	
	public void handle(SeparatedDrawingState state) {
		if (mType == SeparateType.Separate) {
			state.separateAnimation();
		} else {
			state.joinAnimation();
		}
	}
}
