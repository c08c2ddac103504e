/*
 * Animates two pieces of a cut model apart and lets the user pick one. The constructor derives a
 * direction from the pieces' getZero points and starts moving them apart; joinAnimation moves them
 * back and returns to the previous state. A tap ray-tests both pieces, hides the other one and
 * moves the chosen one. When that move finishes, this state is replaced by a new
 * IntersectionDrawingState for the chosen piece. Running MoveTo animations live in mAnim and are
 * stepped from draw.
 */
package com.calvilor.drawingstates;

import android.opengl.GLES20;
import android.opengl.Matrix;

import com.calvilor.MyGLRenderer;
import com.calvilor.animation.Animation;
import com.calvilor.animation.MoveTo;
import com.calvilor.animation.OnAnimationFinished;
import com.calvilor.drawers.FullModelDrawer;
import com.calvilor.drawers.LineDrawer;
import com.calvilor.drawers.StippleLineDrawer;
import com.calvilor.drawers.TexturedDrawer;
import com.calvilor.geometry.Ray;
import com.calvilor.geometry.TDModel;
import com.calvilor.useractions.UserAction;

import java.util.Vector;

import javax.vecmath.Vector3d;

public class SeparatedDrawingState extends BaseDrawingState implements OnAnimationFinished {
	static final private float SEPARATE_JOIN_SPEED_ANIMATION = 0.6f;
	private static float[] colorFull = {1.0f, 1.0f, 1.0f, 1.0f};
	private static float[] colorHiddenLine = {1.0f, 0.0f, 0.0f, 0.3f};
	private IntersectionDrawingState newState;
	Vector3d mNormal = new Vector3d();
	TDModel mModel1, mModel2;
	Vector<MoveTo> mAnim = new Vector<MoveTo>();
	Vector3d mSeparatedEndPoint1 = new Vector3d();
	Vector3d mJoinedEndPoint1 = new Vector3d();
	Vector3d mSeparatedEndPoint2 = new Vector3d();
	Vector3d mJoinedEndPoint2 = new Vector3d();
	Vector3d mOffsetPoint1 = new Vector3d();
	Vector3d mOffsetPoint2 = new Vector3d();
	private FullModelDrawer mFullModelDrawer;
	private StippleLineDrawer mStippleLineDrawer;
	private TexturedDrawer mBackModelDrawer;
	private LineDrawer mLineDrawer;
	
	public SeparatedDrawingState(TDModel m1, TDModel m2) {
		// These drawers are created for this state rather than taken from DrawerManager.
		mFullModelDrawer = new FullModelDrawer(colorFull);
		mStippleLineDrawer = new StippleLineDrawer(colorHiddenLine, 4.5f);
		mBackModelDrawer = new TexturedDrawer(colorFull);
		mLineDrawer = new LineDrawer(colorFull, 5.0f);
		
		mModel1 = m1;
		mModel2 = m2;
		Vector3d v1 = m1.getZero();
		Vector3d v2 = m2.getZero();
		
		// The unit direction from the second piece's zero point to the first's, divided by 5,
		// gives an offset of length 0.2. E.g. zeros (1, 0, 0) and (-1, 0, 0) give (0.2, 0, 0), so
		// piece one moves toward +x and piece two toward -x.
		mNormal.sub(v1, v2);
		
		mNormal.normalize();
		float cxn = (float) mNormal.x / 5.0f;
		float cyn = (float) mNormal.y / 5.0f;
		float czn = (float) mNormal.z / 5.0f;
		
		// Расчитываем позиции на которые будут двигаться модели при разделении и соединении
		mSeparatedEndPoint1.add(m1.getPosition(), new Vector3d(cxn, cyn, czn));
		// The joined targets are the positions the pieces have on entry, which joinAnimation moves
		// back to.
		mJoinedEndPoint1 = m1.getPosition();
		mSeparatedEndPoint2.add(m2.getPosition(), new Vector3d(-cxn, -cyn,
				-czn));
		mJoinedEndPoint2 = m2.getPosition();
		
		// Here the offsets are half the negated scaled zero point plus position; choiceModel
		// overwrites both before its animation uses them.
		mOffsetPoint1 = recalcZeroPoint(v1, mModel1);
		mOffsetPoint1.x = -mOffsetPoint1.x / 2;
		mOffsetPoint1.y = -mOffsetPoint1.y / 2;
		mOffsetPoint1.z = -mOffsetPoint1.z / 2;
		
		mOffsetPoint2 = recalcZeroPoint(v2, mModel2);
		mOffsetPoint2.x = -mOffsetPoint2.x / 2;
		mOffsetPoint2.y = -mOffsetPoint2.y / 2;
		mOffsetPoint2.z = -mOffsetPoint2.z / 2;
		
		// Запускаем анимацию разделения моделей
		separateAnimation();
		
	}
	
	public void draw(float dt) {
		GLES20.glEnable(GLES20.GL_DEPTH_TEST);
		GLES20.glClear(GLES20.GL_COLOR_BUFFER_BIT | GLES20.GL_DEPTH_BUFFER_BIT);
		updateAnim(dt);
		
		// Рисуем полную модель
		GLES20.glDepthFunc(GLES20.GL_LEQUAL);
		
		mModel1.draw(mFullModelDrawer);
		mModel2.draw(mFullModelDrawer);
		
		// Рисуем фон
		GLES20.glClear(GLES20.GL_COLOR_BUFFER_BIT);
		GLES20.glDisable(GLES20.GL_DEPTH_TEST);

		MyGLRenderer.mBackgroundModel.setPosition(new Vector3d(0,0,0));
		MyGLRenderer.mBackgroundModel.setScale(new Vector3d(1, 1, 1));
		

		MyGLRenderer.mBackgroundModel.draw(mBackModelDrawer);
		
		
		// Рисуем каркасы (только ниже полной модели)
		GLES20.glEnable(GLES20.GL_DEPTH_TEST);
		// Чтобы правильно нарисовать каркасы, нужно узнать какая модель перед
		// другой
		float zm2 = getZ(mModel2.getModelViewProjectionMatrix(), mModel2);
		float zm1 = getZ(mModel1.getModelViewProjectionMatrix(), mModel1);
		
		// The piece with the smaller greatest depth is drawn first in both the hidden-line and the
		// visible-line passes.
		if(zm2 < zm1)
		{
			GLES20.glDepthFunc(GLES20.GL_GREATER);
			mModel2.draw(mStippleLineDrawer);
			mModel1.draw(mStippleLineDrawer);
			GLES20.glDepthFunc(GLES20.GL_LESS);
			mModel2.draw(mLineDrawer);
			mModel1.draw(mLineDrawer);
		}
		else
		{
			GLES20.glDepthFunc(GLES20.GL_GREATER);
			mModel1.draw(mStippleLineDrawer);
			mModel2.draw(mStippleLineDrawer);
			GLES20.glDepthFunc(GLES20.GL_LESS);
			mModel1.draw(mLineDrawer);
			mModel2.draw(mLineDrawer);
		}
	}
	
	private void updateAnim(float dt) {
		dt = 0.01f; // фиксированный шаг анимации
		for (int i = 0; i < mAnim.size(); i++) {
			mAnim.get(i).update(dt);
		}
	}
	
	@Override
	public void onTap(float X, float Y) {
		choiceModel(X, Y);
	}
	
	private Vector3d recalcZeroPoint(Vector3d input, TDModel model) {
		// Same scale-then-translate mapping as recalcIntersectionPoint, with the scale and
		// position taken from the given model.
		float[] v2 = new float[4];
		float[] v = { (float) input.x, (float) input.y, (float) input.z, 1 };
		float[] m = new float[16];
		Matrix.setIdentityM(m, 0);
		Matrix.scaleM(m, 0, (float) model.getScale().x, (float) model.getScale().y,
				(float) model.getScale().z);
		Matrix.multiplyMV(v2, 0, m, 0, v, 0);
		
		v2[0] /= v2[3];
		v2[1] /= v2[3];
		v2[2] /= v2[3];
		Vector3d rv = new Vector3d(v2[0], v2[1], v2[2]);
		rv.add(model.getPosition());
		return rv;
	}
	
	// Определяем, какую модель выбрал пользователь, и запускаем анимацию
	// её перемещения
	public void choiceModel(float x, float y) {
		DrawingStateManager.getInstance().notifyInitial();
		// Each piece gets its own ray built from its own model-view matrix, since the pieces sit
		// at different positions.
		Ray ray1 = new Ray(MyGLRenderer.mWidth, MyGLRenderer.mHeight, x, y, mProjMatrix, mModel1.getModelViewMatrix(), null);
		Ray ray2 = new Ray(MyGLRenderer.mWidth, MyGLRenderer.mHeight, x, y, mProjMatrix, mModel2.getModelViewMatrix(), null);
		
		Vector3d v1 = mModel1.findRayIntersection(ray1);
		Vector3d v2 = mModel2.findRayIntersection(ray2);
		
		Vector3d vz1 = mModel1.getZero();
		Vector3d vz2 = mModel2.getZero();
		
		// The targets are the negated zero points, negated in place on the vectors getZero
		// returned.
		mOffsetPoint1 = vz1;
		mOffsetPoint1.x = -mOffsetPoint1.x;
		mOffsetPoint1.y = -mOffsetPoint1.y;
		mOffsetPoint1.z = -mOffsetPoint1.z;
		
		mOffsetPoint2 = vz2;
		mOffsetPoint2.x = -mOffsetPoint2.x;
		mOffsetPoint2.y = -mOffsetPoint2.y;
		mOffsetPoint2.z = -mOffsetPoint2.z;
		
		// Piece one is tested first, so it wins when a tap hits both; a tap that hits neither
		// starts nothing.
		if (v1 != null) {
			// Убираем другую модель из поля зрения
			mModel2.setPosition(new Vector3d(100,100,-50));
			// Двигаем ее к точке
			mAnim.add(new MoveTo(mModel1, mOffsetPoint1, 0.3f,
					new OnAnimationFinished() {
						@Override
						public void onAnimationFinished(Animation anim) {
							// When this piece's move ends, a new state is built for it and the
							// manager is switched to that state.
							newState = new IntersectionDrawingState(mModel1);
							transitToNewState();
						}
					}));
		} else {
			if (v2 != null) {
				// Убираем другую модель из поля зрения
				mModel1.setPosition(new Vector3d(100,100,-50));
				// Двигаем ее к точке
				mAnim.add(new MoveTo(mModel2, mOffsetPoint2, 0.3f,
						new OnAnimationFinished() {
							@Override
							public void onAnimationFinished(Animation anim) {
								newState = new IntersectionDrawingState(mModel2);
								transitToNewState();
							}
						}));
			}
		}
	}
	
	private void transitToNewState() {
		// The matrices are copied over before the switch so the new state's model is ready for its
		// first draw; transitTo then stores this state as previous.
		if (null != newState) {
			newState.updateRotMatrix(mRotMatrix);
			newState.updateVMatrix(mVMatrix);
			newState.updateProjMatrix(mProjMatrix);
			DrawingStateManager.getInstance().transitTo(newState);
		}
	}
	
	// Получаем значение Z-координаты, нужно для определения, какая модель
	// перед какой рисуется
	float getZ(float[] m, TDModel model) {
		// Transforms each vertex by the third row of the column-major matrix, giving its
		// clip-space z before division by w, and returns the largest. The vertex list is read as
		// flat x, y, z triples, and a model with no vertices returns -Float.MAX_VALUE.
		float rz = -Float.MAX_VALUE;
		for (int i = 0; i < model.getVertexs().size() / 3; i++) {
			float x = model.getVertexs().get(i * 3);
			float y = model.getVertexs().get(i * 3 + 1);
			float z = model.getVertexs().get(i * 3 + 2);
			
			float zf = m[2] * x + m[6] * y + m[10] * z + m[14];
			if (zf > rz) {
				rz = zf;
			}
		}
		
		return rz;
	}
	
	public void separateAnimation() {
		// Reports STATE_JOIN while the pieces move apart, and replaces any running animations.
		DrawingStateManager.getInstance().notifyJoin();
		
		mAnim.clear();
		// Both moves use this state as callback, which removes each finished animation from mAnim.
		mAnim.add(new MoveTo(mModel1, mSeparatedEndPoint1,
				0.5f, SEPARATE_JOIN_SPEED_ANIMATION, this));
		mAnim.add(new MoveTo(mModel2, mSeparatedEndPoint2,
				0.5f, SEPARATE_JOIN_SPEED_ANIMATION, this));
		
	}
	
	public void joinAnimation() {
		// Reports STATE_SEPARATE as the pieces move back to their entry positions.
		DrawingStateManager.getInstance().notifySeparate();
		
		mAnim.clear();
		mAnim.add(new MoveTo(mModel1, mJoinedEndPoint1,
				0.5f, SEPARATE_JOIN_SPEED_ANIMATION, new OnAnimationFinished() {
					@Override
					public void onAnimationFinished(Animation anim) {
						// Only the first piece's move switches back, to the state stored as
						// previous when this one was entered.
						mAnim.remove(anim);
						DrawingStateManager.getInstance().transitToPreviousState();
					}
				}));
		mAnim.add(new MoveTo(mModel2, mJoinedEndPoint2,
				0.5f, SEPARATE_JOIN_SPEED_ANIMATION, this));
	}
	
	@Override
	public void onMatrixUpdated() {
		mModel1.updateRotMatrix(mRotMatrix);
		mModel1.updateViewProjMatrix(mVMatrix, mProjMatrix);
		
		mModel2.updateRotMatrix(mRotMatrix);
		mModel2.updateViewProjMatrix(mVMatrix, mProjMatrix);
	}

	@Override
	public void handleUserAction(UserAction action) {
		action.handle(this);
	}

	@Override
	public void onAnimationFinished(Animation anim) {
		// Callback for moves started with this state as listener; it drops only the finished
		// animation.
		mAnim.remove(anim);
	}
}
