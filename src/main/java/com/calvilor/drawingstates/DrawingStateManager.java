/*
 * Holds the active drawing state and the one before it, forwards drawing and matrix updates to the
 * active state, and reports state codes to one listener. User actions are queued under the
 * instance lock by addUserAction. updateUserActions later applies them to the active state in
 * arrival order and empties the queue. transitTo records the outgoing state so
 * transitToPreviousState can swap back.
 */
package com.calvilor.drawingstates;

import com.calvilor.useractions.UserAction;

import java.util.ArrayList;
import java.util.List;

public class DrawingStateManager {
	public final static int STATE_INITIAL = 0;
	public final static int STATE_SEPARATE = 1;
	public final static int STATE_JOIN = 2;
	public final static int STATE_SLICE = 3;
	public final static int STATE_AFTER_SLICE = 4;

	public interface OnDrawingStateListener {
		void onStateChanged(int state);
		void onBadSection();
	}
	
	protected static DrawingStateManager sInstance;
	
	protected BaseDrawingState mCurrentState;
	protected BaseDrawingState mPreviousState;
	
	private OnDrawingStateListener mListener;

	private volatile List<UserAction> mUserActions = new ArrayList<UserAction>();
	
	protected DrawingStateManager() {
		// do nothing
	}
	
	public static DrawingStateManager getInstance() {
		if (null == sInstance) {
			sInstance = new DrawingStateManager();
		}
		
		return sInstance;
	}
	
	/**
	 * Keeps the active state; only the queue and the way back are dropped.
	 */
	public void reset() {
		mUserActions.clear();
		mPreviousState = null;
	}

	public BaseDrawingState getCurrentState() {
		return mCurrentState;
	}

	/**
	 * After the swap the state just left becomes the previous one, so two calls in a row toggle
	 * between the same pair.
	 */
	public void transitToPreviousState() {
		if (mPreviousState != null) {
			transitTo(mPreviousState);
		}
	}
	
	public void notifySeparate() {
		if (mListener != null) {
			mListener.onStateChanged(STATE_SEPARATE);	
		}
	}
	public void notifyJoin() { 
		if (mListener != null) {
			mListener.onStateChanged(STATE_JOIN);
		}
	}
	
	public void notifyInitial() { 
		if (mListener != null) {
			mListener.onStateChanged(STATE_INITIAL);
		}
	}
	
	public void notifySlice() { 
		if (mListener != null) {
			mListener.onStateChanged(STATE_SLICE);
		}
	}
	
	public void notifyAfterSlice() {
		if (mListener != null) {
			mListener.onStateChanged(STATE_AFTER_SLICE);	
		}
	}
	
	public void notifyBadSection() {
		if (mListener != null) {
			mListener.onBadSection();	
		}
	}
	
	public void setListener(OnDrawingStateListener lis) {
		mListener = lis;
	}
	
	/**
	 * The draw and matrix calls need a state set through transitTo first; they read mCurrentState
	 * without a null check.
	 */
	public void draw(float dt) {
		mCurrentState.draw(dt);
	}
	
	public void updateProjMatrix (float[] proj) {
		mCurrentState.updateProjMatrix(proj);
	}
	
	public void updateVMatrix (float[] v) {
		mCurrentState.updateVMatrix(v);
	}
	
	public void transitTo(BaseDrawingState state) {
		mPreviousState = mCurrentState;
		mCurrentState = state;
	}
	
	public synchronized void addUserAction(UserAction action){
		mUserActions.add(action);
	}
	
	public void updateUserActions() {
		synchronized (this) {
			if (mUserActions.size() > 0) {
				for (UserAction action : mUserActions) {
					mCurrentState.handleUserAction(action);
				}
				
				mUserActions.clear();
			}
		}
	}
}
