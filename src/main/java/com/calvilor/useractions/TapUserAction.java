/*
 * Passes a stored tap position to the active drawing state, which either sets a section point or
 * picks a model.
 */
package com.calvilor.useractions;

import com.calvilor.drawingstates.IntersectionDrawingState;
import com.calvilor.drawingstates.SeparatedDrawingState;

public class TapUserAction extends UserAction {

	private float mX;
	private float mY;
	
	public void setTap(float x, float y) {
		mX = x;
		mY = y;
	}
	
	public void handle(IntersectionDrawingState state) {
		state.setSectionPoint(mX, mY);
	}
	
	public void handle(SeparatedDrawingState state) {
		state.choiceModel(mX, mY);
	}
}
