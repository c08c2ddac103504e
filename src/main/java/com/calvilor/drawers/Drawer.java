/*
 * Contract for any renderer that draws a TDModel in one call.
 */
package com.calvilor.drawers;

import com.calvilor.geometry.TDModel;

public interface Drawer {
	void draw(TDModel m);
}
