/*
 * Base action whose per-state handlers do nothing; subclasses override only the states they
 * affect.
 */
package com.calvilor.useractions;

import com.calvilor.drawingstates.IntersectionDrawingState;
import com.calvilor.drawingstates.SeparatedDrawingState;

public class UserAction {
	
	public void handle(IntersectionDrawingState state) { }

	public void handle(SeparatedDrawingState state) { }
}
