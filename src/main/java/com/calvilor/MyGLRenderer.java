/*
 * Renders the selected object with OpenGL ES 2.0 and hands the drawing itself to
 * DrawingStateManager. Construction loads the current object's model, the point and background
 * models and the background bitmap through ModelManager. onSurfaceCreated sets blending, polygon
 * offset and depth state and enters an IntersectionDrawingState. onSurfaceChanged builds a
 * perspective projection and a fixed camera and passes both to the state manager, and onDrawFrame
 * applies queued user actions before drawing with the previous frame's duration. The static fields
 * expose the shared models, the bitmap and the surface size to other code.
 */
package com.calvilor;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Bitmap;
import android.opengl.GLES20;
import android.opengl.GLSurfaceView;
import android.opengl.Matrix;

import com.calvilor.drawers.DrawerManager;
import com.calvilor.drawers.FullModelDrawer;
import com.calvilor.drawingstates.DrawingStateManager;
import com.calvilor.drawingstates.IntersectionDrawingState;
import com.calvilor.geometry.TDModel;
import com.calvilor.objects.ModelManager;
import com.calvilor.objects.ObjectManager;
import com.calvilor.useractions.UserAction;

import java.util.ArrayList;
import java.util.List;

import javax.microedition.khronos.egl.EGLConfig;
import javax.microedition.khronos.opengles.GL10;

@SuppressLint("SdCardPath")
public class MyGLRenderer implements GLSurfaceView.Renderer {

    private static final String TAG = "MyGLRenderer";

    /**
     * Written in init on the constructing thread and read elsewhere; volatile makes the new
     * reference visible across threads.
     */
    public static volatile Bitmap mBackgroundBitmap;
    public static TDModel mPointModel;
    public static TDModel mBackgroundModel;


    /**
     * Last surface size, reused by reset to rebuild the projection without a new onSurfaceChanged.
     */
    public static int mWidth;
    public static int mHeight;

    private final float[] mProjMatrix = new float[16];
    private final float[] mVMatrix = new float[16];
    private TDModel model;

    private Context mContext;
    private List<UserAction> mUserActions = new ArrayList<UserAction>();

    /**
     * Duration of the previous frame in milliseconds divided by 500; the first frame uses 5.0
     * because nothing has been measured yet.
     */
    private float mPrevDrawingTime = 5.0f;
    public DrawingStateManager mStateManager;
    private FullModelDrawer mFullModelDrawer;

    /**
     * Opaque red in RGBA, passed to the full-model drawer.
     */
    private static float colorFull[] = {1.0f, 0.0f, 0.0f, 1.0f};

    public MyGLRenderer(MyGLSurfaceView surface) {
        super();
        mContext = surface.getContext();
        init();
    }

    private void init() {
        mStateManager = DrawingStateManager.getInstance();
        String obj = ObjectManager.getInstance().getCurrentObject().getOBJ();
        ModelManager modelManager = ModelManager.getInstance();
        DrawerManager.getInstance().reset();

        model = modelManager.getModel(obj);
        mPointModel = modelManager.getModel("point.obj");
        mBackgroundModel = modelManager.getModel("b.obj");

        mBackgroundBitmap = ModelManager.getInstance().getBitmap(ObjectManager.getInstance().getCurrentObject().getBackRes());
    }

    /**
     * Switches to the newly selected object: it loads that object's model, restarts the state
     * manager in a fresh IntersectionDrawingState and reapplies both matrices. The background
     * bitmap and the point and background models are kept from init. The GL argument is passed as
     * null because onSurfaceChanged does not use it.
     */
    public void reset() {
        String obj = ObjectManager.getInstance().getCurrentObject().getOBJ();
        ModelManager modelManager = ModelManager.getInstance();
        model = modelManager.getModel(obj);
        mStateManager.reset();
        mStateManager.transitTo(new IntersectionDrawingState(model));
        onSurfaceChanged(null, mWidth, mHeight);
    }

    @Override
    public void onSurfaceCreated(GL10 unused, EGLConfig config) {
        GLES20.glClearColor(0.00f, 0.00f, 0.00f, 0.00f);
        GLES20.glBlendFunc(GLES20.GL_SRC_ALPHA, GLES20.GL_ONE_MINUS_SRC_ALPHA);
        GLES20.glEnable(GLES20.GL_BLEND);
        // Polygon offset pushes filled faces slightly back in depth, so lines drawn at the same
        // depth stay on top without z-fighting.
        GLES20.glEnable(GLES20.GL_POLYGON_OFFSET_FILL);

        GLES20.glPolygonOffset(2.0f, 2.0f);
        GLES20.glDepthMask(true);

        GLES20.glDepthRangef(0.0f, 1.0f);
        GLES20.glClearDepthf(1.0f);

        // Entered here rather than in init because a GL context exists only once the surface has
        // been created.
        mStateManager.transitTo(new IntersectionDrawingState(model));

        mFullModelDrawer = new FullModelDrawer(colorFull);
    }

    public void addUserAction(UserAction act) {
        mStateManager.addUserAction(act);
    }

    @Override
    public void onDrawFrame(GL10 unused) {
        long startTime = System.currentTimeMillis();

        mStateManager.updateUserActions();
        mStateManager.draw(mPrevDrawingTime);

        long endTime = System.currentTimeMillis();
        // Example: a frame taking 20 ms gives 20 / 500 = 0.04 for the next draw call.
        mPrevDrawingTime = (float) (endTime - startTime) / 500.0f;
    }

    private float degreesToRadians(float grad) {
        // 0.017453 is pi/180 rounded, so 45 degrees becomes about 0.7854 radians.
        return 0.017453f * grad;
    }

    @Override
    public void onSurfaceChanged(GL10 gl, int width, int height) {
        GLES20.glViewport(0, 0, width, height);
        mWidth = width;
        mHeight = height;
        float near = 1.0f, far = 100.0f;
        float angleOfView = 45;

        float aspect = (float) width / (float) height;

        float top, left, right, bottom;

        // Half the 45-degree field of view at the near plane: tan(22.5°) ≈ 0.4142.
        float tan = (float) (near * Math.tan(degreesToRadians(angleOfView)/2));
        left = -tan;
        right = tan;
        // The narrower screen axis always spans the 45-degree field, e.g. 480x800 (aspect 0.6)
        // gives ±0.4142 horizontally and ±0.690 vertically, while 800x480 gives ±0.690
        // horizontally and ±0.4142 vertically.
        bottom = -tan / aspect;
        top = tan / aspect;

        if (aspect > 1.0f) {
            left = left * aspect;
            right = right * aspect;
            bottom = -tan;
            top = tan;
        }

        // Column-major frustum matrix as glFrustum builds it; with near 1 and far 100, entry 10 is
        // about -1.0202 and entry 14 about -2.0202, and entries 8 and 9 are zero for this
        // symmetric frustum.
        mProjMatrix[0] = 2.0f * near / (right - left);
        mProjMatrix[1] = 0.0f;
        mProjMatrix[2] = 0.0f;
        mProjMatrix[3] = 0.0f;
        mProjMatrix[4] = 0.0f;
        mProjMatrix[5] = 2.0f * near / (top - bottom);
        mProjMatrix[6] = 0.0f;
        mProjMatrix[7] = 0.0f;
        mProjMatrix[8] = (right + left) / (right - left);
        mProjMatrix[9] = (top + bottom) / (top - bottom);
        mProjMatrix[10] = -(far + near) / (far - near);
        mProjMatrix[11] = -1.0f;
        mProjMatrix[12] = 0.0f;
        mProjMatrix[13] = 0.0f;
        mProjMatrix[14] = -(2.0f * far * near) / (far - near);
        mProjMatrix[15] = 0.0f;
        // Camera at z = 4 looking at the origin with +y up; it stays fixed, so any other motion is
        // left to the drawing states.
        Matrix.setLookAtM(mVMatrix, 0, 0.0f, 0.0f, 4.0f, 0.0f, 0.0f, 0f, 0f, 1f, 0f);

        mStateManager.updateProjMatrix(mProjMatrix);
        mStateManager.updateVMatrix(mVMatrix);
    }

    /**
     * Returns the shader handle right after compiling; the compile status is not read here.
     */
    public static int loadShader(int type, String shaderCode) {

        // create a vertex shader type (GLES20.GL_VERTEX_SHADER)
        // or a fragment shader type (GLES20.GL_FRAGMENT_SHADER)
        int shader = GLES20.glCreateShader(type);

        // add the source code to the shader and compile it
        GLES20.glShaderSource(shader, shaderCode);
        GLES20.glCompileShader(shader);

        return shader;
    }

    /**
     * @param op : name of openGL operation
     * Checks for openGL errors
     */
    public static void checkGlError(String op) {
        // Throws a RuntimeException with the operation name and error code for the first queued
        // error, and returns normally when none is pending.
        int error;
        while ((error = GLES20.glGetError()) != GLES20.GL_NO_ERROR) {
            throw new RuntimeException(op + ": glError " + error);
        }
    }
}
