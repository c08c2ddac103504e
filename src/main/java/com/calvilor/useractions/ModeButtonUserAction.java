/*
 * Switches the intersection state's slice mode on or off from a mode button, so the type must be
 * set before handle runs.
 */
package com.calvilor.useractions;

import com.calvilor.drawingstates.IntersectionDrawingState;

public class ModeButtonUserAction extends UserAction {

	public enum ModeType {
		Default,
		SliceIt
	}
	
	private ModeType mType;
	
	public void setType(ModeType t) {
		mType = t;
	}
	
	public ModeType getType() {
		return mType;
	}
	
	public void handle(IntersectionDrawingState state) {
		// An unset type counts as Default and turns slice mode off.
		state.setSliceItMode(mType == ModeType.SliceIt);
	}
}
