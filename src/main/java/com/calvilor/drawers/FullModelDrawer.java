/*
 * Draws a model by building a shader program once in the constructor and then, on each draw,
 * binding it through useProgram, which passes the model's vertex buffer, the current colour and
 * the model's matrix. After that, draw issues one indexed triangle draw for part 0 and switches
 * the position attribute off again. The colour can be replaced between frames and is read again on
 * every draw.
 */
package com.calvilor.drawers;

import android.opengl.GLES20;

import com.calvilor.MyGLRenderer;
import com.calvilor.geometry.TDModel;

/**
 * Fills part 0's triangles in one colour over the model's shared vertex buffer.
 */
public class FullModelDrawer implements Drawer {
	/**
	 * Kept by reference and sent with glUniform4fv at offset 0, so it needs at least four floats
	 * (RGBA); later changes to the caller's array show in the next draw.
	 */
	protected float[] mColor;

	protected int mProgram;
	/**
	 * Looked up again on each useProgram call and read by draw afterwards to turn the same
	 * attribute off.
	 */
	protected int mPositionHandle;
	protected int mMVPMatrixHandle;

	/**
	 * Needs a current GL context, since it builds the program here.
	 */
	public FullModelDrawer(float[] color) {
		mColor = color;

		final String vertexShaderCode =
				"uniform mat4 uMVPMatrix;" +
				"attribute vec4 vPosition;" +
				"void main() {" +
				"  gl_Position = uMVPMatrix*vPosition;" +
				"}";

		final String fragmentShaderCode =
				"precision mediump float;" +
				"uniform vec4 vColor;" +
				"void main() {" +
				"  gl_FragColor = vColor;" +
				"}";

		int vertexShader = MyGLRenderer.loadShader(GLES20.GL_VERTEX_SHADER,
				vertexShaderCode);
		int fragmentShader = MyGLRenderer.loadShader(GLES20.GL_FRAGMENT_SHADER,
				fragmentShaderCode);

		// Both shaders are attached before glLinkProgram, because linking uses whatever is
		// attached at that moment.
		mProgram = GLES20.glCreateProgram();
		GLES20.glAttachShader(mProgram, vertexShader);
		GLES20.glAttachShader(mProgram, fragmentShader);
		GLES20.glLinkProgram(mProgram);
	}

	public void updateColor(float[] color) {
		mColor = color;
	}

	@Override
	public void draw(TDModel m) {
		useProgram(m);

		// getFacesCount is the index count, three per triangle, which is what glDrawElements
		// expects; the part's face buffer has to be built with buildFaceBuffer beforehand.
		GLES20.glDrawElements(GLES20.GL_TRIANGLES, m.parts.get(0).getFacesCount(),
				GLES20.GL_UNSIGNED_SHORT, m.parts.get(0).getFaceBuffer());

		// Turns off the array enabled in useProgram, so it stays on only for the length of this
		// draw.
		GLES20.glDisableVertexAttribArray(mPositionHandle);
	}

	/**
	 * Makes the program current and hands it m's vertex buffer, the colour and m's MVP matrix.
	 */
	protected void useProgram(TDModel m) {
		GLES20.glUseProgram(mProgram);

		mPositionHandle = GLES20.glGetAttribLocation(mProgram, "vPosition");
		GLES20.glEnableVertexAttribArray(mPositionHandle);
		// A stride of 3 * 4 bytes means packed x, y, z floats; since v keeps its placeholder in
		// slot 0, a 1-based face index k reads vertex k.
		GLES20.glVertexAttribPointer(mPositionHandle, 3,
				GLES20.GL_FLOAT, false, 3 * 4, m.getVertexBuffer());

		int mColorHandle = GLES20.glGetUniformLocation(mProgram, "vColor");
		GLES20.glUniform4fv(mColorHandle, 1, mColor, 0);

		mMVPMatrixHandle = GLES20.glGetUniformLocation(mProgram, "uMVPMatrix");
		// The transpose flag must be false in GLES20; the matrix is recomputed from the model's
		// position, scale, rotation and camera on every call.
		GLES20.glUniformMatrix4fv(mMVPMatrixHandle, 1, false, m.getModelViewProjectionMatrix(), 0);
	}
}
