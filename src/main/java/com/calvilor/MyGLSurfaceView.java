/*
 * A GLSurfaceView that owns the renderer and turns touch gestures into user actions for it. The
 * constructor asks for an ES 2.0 context with 8-bit RGBA, a 16-bit depth buffer and no stencil,
 * creates MyGLRenderer, renders continuously and queues a rotation with zero deltas. Scrolls
 * update and re-queue the single rotation action, and single taps update and re-queue the single
 * tap action, so the same two action objects are reused each time. reset restarts the renderer and
 * queues the zero rotation again.
 */
package com.calvilor;

import android.content.Context;
import android.graphics.PixelFormat;
import android.opengl.GLSurfaceView;
import android.util.AttributeSet;
import android.view.GestureDetector;
import android.view.MotionEvent;

import com.calvilor.useractions.RotateUserAction;
import com.calvilor.useractions.TapUserAction;

class MyGLSurfaceView extends GLSurfaceView implements GestureDetector.OnGestureListener {

    TapUserAction mTapAction = new TapUserAction();
    RotateUserAction mRotateAction = new RotateUserAction();

    public MyGLRenderer mRenderer;
    private GestureDetector mGDetector;
    private float mPreviousX;
    private float mPreviousY;
    private boolean mTaped = false;

    /**
     * About 0.346 per pixel: a 520-pixel drag becomes a value of 180.
     */
    private final float TOUCH_SCALE_FACTOR = 180.0f / 520;

    public MyGLSurfaceView(Context context, AttributeSet attrs) {
        super(context, attrs);

        mGDetector = new GestureDetector(getContext(), this);
        setEGLContextClientVersion(2);
        setEGLConfigChooser(8, 8, 8, 8, 16, 0);
        getHolder().setFormat(PixelFormat.RGBA_8888);
        // Layers this surface above other media surfaces in the window while keeping it below the
        // window's own views.
        setZOrderMediaOverlay(true);
        setZOrderOnTop(false);

        mRenderer = new MyGLRenderer(this);
        setRenderer(mRenderer);
        setRenderMode(RENDERMODE_CONTINUOUSLY);
        // The activity pauses this view; the context stays, since the cached drawers' programs
        // belong to it.
        setPreserveEGLContextOnPause(true);
        mRotateAction.setDiffs(0.0f, 0.0f);
        mRenderer.addUserAction(mRotateAction);
    }

    public void reset() {
        mRenderer.reset();
        mRotateAction.setDiffs(0.0f, 0.0f);
        mRenderer.addUserAction(mRotateAction);
    }

    @Override
    public boolean onTouchEvent(MotionEvent e) {
        // Every touch event goes through the detector, which calls the listener methods below.
        return mGDetector.onTouchEvent(e);
    }

    @Override
    public boolean onDown(MotionEvent arg0) {
        // Returning true claims the gesture, so the detector goes on to report the scroll and tap
        // events that follow.
        return true;
    }

    @Override
    public void onLongPress(MotionEvent e) {
    }

    @Override
    public boolean onFling(MotionEvent arg0, MotionEvent arg1, float arg2, float arg3) {
        return false;
    }

    @Override
    public void onShowPress(MotionEvent e) {
    }

    @Override
    public boolean onSingleTapUp(MotionEvent e) {

        mTapAction.setTap(e.getX(), e.getY());
        mRenderer.addUserAction(mTapAction);
        requestRender();
        return true;
    }

    @Override
    public boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX, float distanceY) {

        // Scroll distances are the previous position minus the current one, hence the negation; a
        // 10-pixel drag to the right gives distanceX = -10 and a second delta of about 3.46.
        mRotateAction.setDiffs(-distanceY * TOUCH_SCALE_FACTOR, -distanceX * TOUCH_SCALE_FACTOR);
        mRenderer.addUserAction(mRotateAction);
        requestRender();
        return false;
    }
}
