/*
 * Shows one model with a cutting plane built from taps and splits it. Taps become rays: three hits
 * on the model, or in slice mode two taps plus the depth of the second, define a CrossPlane. The
 * plane cuts the model into pieces and yields an intersection shape drawn as the section.
 * changeDrawingState then hands the first two pieces to a SeparatedDrawingState. Progress goes to
 * DrawingStateManager's listener, and onMatrixUpdated pushes the shared matrices into the model,
 * section, marker and background.
 */
package com.calvilor.drawingstates;

import android.opengl.GLES20;
import android.opengl.Matrix;

import com.calvilor.MyGLRenderer;
import com.calvilor.drawers.DrawerManager;
import com.calvilor.drawers.FullModelDrawer;
import com.calvilor.drawers.LineDrawer;
import com.calvilor.drawers.StippleLineDrawer;
import com.calvilor.drawers.TexturedDrawer;
import com.calvilor.geometry.CrossPlane;
import com.calvilor.geometry.Ray;
import com.calvilor.geometry.TDModel;
import com.calvilor.useractions.UserAction;

import java.util.Vector;

import javax.vecmath.Vector3d;

public class IntersectionDrawingState extends BaseDrawingState {

	private FullModelDrawer mFullModelDrawer;
	private TexturedDrawer mBackModelDrawer;
	private StippleLineDrawer mStippleLineDrawer;
	private LineDrawer mSectionLineDrawer;
	private LineDrawer mLineDrawer;

	private TDModel mModel;
	private TDModel mPointModel;
	private Vector<Vector3d> mIPoints = new Vector<Vector3d>();
	private Vector<TDModel> mSeparatedModel = new Vector<TDModel>();

	private TDModel mSection;
	private boolean mSliceItMode;

	private boolean mUpdateAfterSlice = false;
	
	private static float[] colorFull = { 1.0f, 1.0f, 1.0f, 1.0f };
	private static float[] colorSection = { 0.0f, 0.6f, 0.89f, 0.3f };
	private static float[] colorSectionLine = { 1.0f, 0.0f, 0.0f, 0.7f };
	private static float[] colorBackSectionLine = { 1.0f, 0.0f, 0.0f, 1f };

	public IntersectionDrawingState(TDModel m) {
		DrawerManager drawerManager = DrawerManager.getInstance();
		mFullModelDrawer = drawerManager.getFullModelDrawer();
		mBackModelDrawer = drawerManager.getTexturedDrawer();
		mStippleLineDrawer = drawerManager.getStippleLineDrawer();
		mSectionLineDrawer = drawerManager.getSectionLineDrawer();
		mLineDrawer = drawerManager.getLineDrawer();
		
		mModel = m;
		mPointModel = MyGLRenderer.mPointModel;
		DrawingStateManager.getInstance().notifyInitial();
	}

	public void draw(float dt) {

		// The first pass fills the depth buffer with the solid model. The colour is then cleared
		// while depth is kept, so the later wireframe passes can be tested against it.
		GLES20.glEnable(GLES20.GL_DEPTH_TEST);
		GLES20.glClear(GLES20.GL_COLOR_BUFFER_BIT | GLES20.GL_DEPTH_BUFFER_BIT);

		GLES20.glDepthFunc(GLES20.GL_LEQUAL);
		// Рисуем полную модель
		mFullModelDrawer.updateColor(colorFull);
		mModel.draw(mFullModelDrawer);

		// Рисуем фон
		GLES20.glClear(GLES20.GL_COLOR_BUFFER_BIT);
		GLES20.glDisable(GLES20.GL_DEPTH_TEST);
		MyGLRenderer.mBackgroundModel.setPosition(new Vector3d(0,0,0));
		MyGLRenderer.mBackgroundModel.setScale(new Vector3d(1,1,1));
		MyGLRenderer.mBackgroundModel.draw(mBackModelDrawer);

		// Рисуем каркас (только ниже полной модели)
		GLES20.glEnable(GLES20.GL_DEPTH_TEST);
		// GL_GREATER lets through only edges lying behind the solid surface, drawn stippled as
		// hidden lines.
		GLES20.glDepthFunc(GLES20.GL_GREATER);
		mModel.draw(mStippleLineDrawer);
		GLES20.glDisable(GLES20.GL_DEPTH_TEST);

		// Рисуем сечение
		if (mSection != null) {
			// The section is drawn with depth testing off, so it shows over the hidden lines, and
			// it takes the model's position and scale.
			mFullModelDrawer.updateColor(colorSection);
			mSection.setPosition(mModel.getPosition());
			mSection.setScale(mModel.getScale());
			mSection.draw(mFullModelDrawer);
			mSection.draw(mSectionLineDrawer);

		}

		// Рисуем полную модель поверх всего
		GLES20.glEnable(GLES20.GL_DEPTH_TEST);
		// GL_LESS now keeps only the edges in front of the stored surface depth.
		GLES20.glDepthFunc(GLES20.GL_LESS);
		mModel.draw(mLineDrawer);
		GLES20.glDisable(GLES20.GL_DEPTH_TEST);

		drawPoints();
	}

	private void drawPoints() {
		if (mIPoints.size() > 0) {
			for (int i = 0; i < mIPoints.size(); i++) {
				// Находим точку в реальных координатах, с учетом масштабирования
				Vector3d ip = recalcIntersectionPoint(mIPoints.get(i));
				mPointModel.setPosition(ip);
				// Slice-mode markers are smaller and shifted 0.001 along negative z; otherwise
				// markers are scaled to 0.03.
				if (mSliceItMode) {
					mPointModel.setPosition(new Vector3d(ip.x, ip.y,
							ip.z - 0.001f));
					mPointModel.setScale(new Vector3d(0.01f, 0.01f, 0.01f));
				} else
					mPointModel.setScale(new Vector3d(0.03f, 0.03f, 0.03f));
				mFullModelDrawer.updateColor(colorFull);
				mPointModel.draw(mFullModelDrawer);
			}

		}
	}

	public boolean isSliceMode() {
		return mSliceItMode;
	}

	public Vector<TDModel> getSeparatedModels() {
		return mSeparatedModel;
	}

	public void setSectionPoint(float x, float y) {
		// A fourth tap, or a third in slice mode, starts a new section: the old points and section
		// are dropped before the new point is taken.
		if (mIPoints.size() >= 3 || (mSliceItMode && mIPoints.size() >= 2)) {
			mIPoints.clear();
			mSection = null;
			mUpdateAfterSlice = false;
			DrawingStateManager.getInstance().notifyInitial();
		}

		Ray r = new Ray(MyGLRenderer.mWidth, MyGLRenderer.mHeight, x, y, mProjMatrix,
				mModel.getModelViewMatrix(), null);
		Vector3d p = mModel.findRayIntersection(r);
		// Normal mode keeps only taps that hit the model; slice mode keeps the ray's near point
		// whether or not it hits.
		if (!mSliceItMode && p != null) {
			mIPoints.add(p);
		} else if (mSliceItMode)
			mIPoints.add((Vector3d) r.getNearPoint().clone());

		CrossPlane cp = null;
		if (mSliceItMode) {
			if (mIPoints.size() == 2) {
				// The far point of the second ray puts both tapped screen points and the viewing
				// depth in the plane: taps A and B give the plane through nearA, nearB and farB.
				Vector3d p3 = (Vector3d) r.getFarPoint().clone();
				cp = new CrossPlane(mIPoints.get(0), mIPoints.get(1), p3);
			}
		} else {
			if (mIPoints.size() == 3) {
				cp = new CrossPlane(mIPoints.get(0), mIPoints.get(1),
						mIPoints.get(2));
			}
		}

		if(cp != null)
		{
			try
			{
				mSeparatedModel = cp.splitModel(mModel);
				// A cut counts only if it yields at least two pieces; fewer, or any exception
				// while splitting, resets everything through badSection.
				if(mSeparatedModel != null && mSeparatedModel.size() >= 2)
				{
					mSection = cp.getIntersectionModel();
					mSection.buildVertexBuffer();
					// Pushes the current matrices into the new section; with mUpdateAfterSlice
					// set, this also ends slice mode at once.
					this.onMatrixUpdated();
					mUpdateAfterSlice = true;
					DrawingStateManager.getInstance().notifySeparate();
				}
				else
				{
					badSection();
				}
			}
			catch(Exception e)
			{
				badSection();
			}
		}
	}

	private void badSection() {
		mSliceItMode = false;
		mIPoints.clear();
		mSection = null;
		mUpdateAfterSlice = false;

		DrawingStateManager.getInstance().notifyInitial();
		DrawingStateManager.getInstance().notifyBadSection();
	}

	// Находит точку в реальных координатах, с учетом масштабирования
	private Vector3d recalcIntersectionPoint(Vector3d input) {
		// Only scale and position are applied, not rotation. With w = 1 the scale leaves w at 1,
		// so the division changes nothing; e.g. point (1, 2, 3), scale (2, 2, 2), position (0, 0,
		// -5) gives (2, 4, 1).
		float[] v2 = new float[4];
		float[] v = { (float) input.x, (float) input.y, (float) input.z, 1 };
		float[] m = new float[16];

		Matrix.setIdentityM(m, 0);

		Matrix.scaleM(m, 0, (float) mModel.getScale().x, (float) mModel.getScale().y,
				(float) mModel.getScale().z);

		Matrix.multiplyMV(v2, 0, m, 0, v, 0);

		v2[0] /= v2[3];
		v2[1] /= v2[3];
		v2[2] /= v2[3];

		Vector3d rp = new Vector3d(v2[0], v2[1], v2[2]);
		rp.add(mModel.getPosition());
		return rp;
	}

	@Override
	public void onTap(float X, float Y) {
		setSectionPoint(X, Y);
	}

	@Override
	public void handleUserAction(UserAction action) {
		action.handle(this);
	}

	/**
	 * Any call, with either value, clears the points and section and reports STATE_SLICE.
	 */
	public void setSliceItMode(boolean sliceit) {
		mIPoints.clear();
		mSection = null;
		mSliceItMode = sliceit;
		DrawingStateManager.getInstance().notifySlice();
	}

	// Переключает на состояние разделённых моделей
	public void changeDrawingState() {
		// The pieces take the whole model's position and scale before the new state is built. The
		// three matrices are handed over so they are set before its first draw. transitTo stores
		// this state as previous, which joinAnimation later returns to.
		if (mSeparatedModel.size() >= 2) {
			mSeparatedModel.get(0).setPosition(mModel.getPosition());
			mSeparatedModel.get(1).setPosition(mModel.getPosition());
			
			mSeparatedModel.get(0).setScale(mModel.getScale());
			mSeparatedModel.get(1).setScale(mModel.getScale());
			
			SeparatedDrawingState state = new SeparatedDrawingState(
					mSeparatedModel.get(0), mSeparatedModel.get(1));
			
			state.updateRotMatrix(mRotMatrix);
			state.updateVMatrix(mVMatrix);
			state.updateProjMatrix(mProjMatrix);
			
			DrawingStateManager.getInstance().transitTo(state);
		}
	}
	
	public boolean hasSection() {
		return (null != mSection);
	}

	@Override
	public void onMatrixUpdated() {
		mModel.updateRotMatrix(mRotMatrix);
		
		// после того, как мы обновили вью-матрицу во вью,
		// мы можем автоматически предложить разъединить модели,
		// если пользователь подготовил сечение
		if (mUpdateAfterSlice && isSliceMode() && hasSection()) {
			mUpdateAfterSlice = false;
			mIPoints.clear();
			mSliceItMode = false;
			DrawingStateManager.getInstance().notifyAfterSlice();
		}
		
		mModel.updateViewProjMatrix(mVMatrix, mProjMatrix);
		
		if (mSection != null) {
			mSection.updateRotMatrix(mRotMatrix);
			mSection.updateViewProjMatrix(mVMatrix, mProjMatrix);
		}
		
		if (mPointModel != null) {
			mPointModel.updateRotMatrix(mRotMatrix);
			mPointModel.updateViewProjMatrix(mVMatrix, mProjMatrix);
		}
		
		// The background receives identity rotation, view and projection, so camera changes do not
		// move it.
		float[] identity = new float[16];
		Matrix.setIdentityM(identity, 0);
		MyGLRenderer.mBackgroundModel.updateRotMatrix(identity);
		MyGLRenderer.mBackgroundModel.updateViewProjMatrix(identity, identity);
	}
}
