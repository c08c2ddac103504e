/*
 * Holds one lazily created instance of each model and line drawer, each fixed to a preset color
 * and width, behind a static singleton, so callers fetch drawers through the getters rather than
 * constructing them.
 */
package com.calvilor.drawers;

public class DrawerManager {
	
	private static DrawerManager ourInstance = null;
	
	public static DrawerManager getInstance() {
		if (ourInstance == null) {
			ourInstance = new DrawerManager();
		}
		return ourInstance;
	}
	
	/**
	 * Only drops the static reference, so the next getInstance call builds a fresh manager whose
	 * drawers are created again on demand; references already handed out keep working.
	 */
	public void reset() {
		ourInstance = null;
	}
	
	private FullModelDrawer mFullModelDrawer;
	private TexturedDrawer mBackModelDrawer;
	
	private LineDrawer mLineDrawer;
	private LineDrawer mSectionLineDrawer;
	
	private StippleLineDrawer mStippleLineDrawer;
	
	/**
	 * RGBA colors passed to the drawer constructors; TexturedDrawer and StippleLineDrawer store
	 * the array itself, so writing into one changes what those drawers draw.
	 */
	private static float[] colorFull = {1,1,1,1.0f};
	private static float[] colorHiddenLine = {1.0f,0.0f,0.0f,0.3f};

	private static float[] colorSectionLine = {0.0f,0.6f,0.8f,1.0f};
	private static float[] colorBackSectionLine = {1.0f,0.0f,0.0f,1.0f};
	
	public FullModelDrawer getFullModelDrawer() {
		if(mFullModelDrawer == null) {
			mFullModelDrawer = new FullModelDrawer(colorFull);
		}
		return mFullModelDrawer;
	}
	
	public TexturedDrawer getTexturedDrawer() {
		if(mBackModelDrawer == null) {
			mBackModelDrawer = new TexturedDrawer(colorBackSectionLine);
		}
		return mBackModelDrawer;
	}
	
	public StippleLineDrawer getStippleLineDrawer() {
		if(mStippleLineDrawer == null) {
			mStippleLineDrawer = new StippleLineDrawer(colorHiddenLine, 4.5f);
		}
		return mStippleLineDrawer;
	}
	
	public LineDrawer getLineDrawer() {
		if(mLineDrawer == null) {
			mLineDrawer = new LineDrawer(colorFull, 5);
		}
		return mLineDrawer;
	}
	
	public LineDrawer getSectionLineDrawer() {
		if(mSectionLineDrawer == null) {
			mSectionLineDrawer = new LineDrawer(colorSectionLine, 6);
		}
		return mSectionLineDrawer;
	}

	private DrawerManager() {
	}
}
