/*
 * Turns a screen touch into a line in object space. The touch is unprojected at depth 0 and depth
 * 1 to give a near point and a far point, and the line is exposed as those two points and as a
 * ModelEdge running from near to far.
 */
package com.calvilor.geometry;

import android.opengl.GLU;

import javax.vecmath.Vector3d;

/**
 * Class representing straight line that is beyond
 * screen to represent object space touch point
 */

public class Ray {
    private Vector3d mP1;
    private Vector3d mP2;

    private ModelEdge mEdge;

    public Ray(int width,
               int height,
               float xTouch,
               float yTouch,
               float[] projMatrix,
               float[] viewRotMatrix,
               float[] mMatr
               ){
        int[] viewport = new int[]{0,0, width,height};
        float[] nearCoOrds = new float[3];
        float[] farCoOrds = new float[3];
        float[] temp = new float[4];

        final float winx = xTouch;
        // Touch y counts down from the top, while the GL viewport counts up from the bottom, so y
        // is flipped against the height.
        final float winy = viewport[3] - yTouch;

        // gluUnProject returns 1 on success and writes a homogeneous point into temp, so each
        // coordinate is divided by temp[3]. If a call fails, that point stays at the origin.
        if (GLU.gluUnProject(winx, winy, 0.0f, viewRotMatrix, 0, projMatrix, 0,
                viewport, 0, temp, 0) == 1) {
            nearCoOrds[0] = temp[0] / temp[3];
            nearCoOrds[1] = temp[1] / temp[3];
            nearCoOrds[2] = temp[2] / temp[3];
        }

        if (GLU.gluUnProject(winx, winy, 1.0f, viewRotMatrix, 0, projMatrix, 0,
                viewport, 0, temp, 0) == 1) {
            farCoOrds[0] = temp[0] / temp[3];
            farCoOrds[1] = temp[1] / temp[3];
            farCoOrds[2] = temp[2] / temp[3];
        }

        mP1 = new Vector3d();
        mP1.x = farCoOrds[0];
        mP1.y = farCoOrds[1];
        mP1.z = farCoOrds[2];

        mP2 = new Vector3d();
        mP2.x = nearCoOrds[0];
        mP2.y = nearCoOrds[1];
        mP2.z = nearCoOrds[2];

        mEdge = new ModelEdge(mP2, mP1);
    }

    public ModelEdge getEdge(){
        return mEdge;
    }

    public Vector3d getNearPoint(){
        return mP2;
    }

    public Vector3d getFarPoint(){
        return mP1;
    }
}
