/*
 * Draws the face outlines of a model's first part as dashed lines with its own shader program. The
 * constructor links the program and fills two fixed buffers: a two-entry index list and a
 * parameter running 0 to 1 across a segment. draw sets the matrix and color uniforms and hands
 * each face to drawFace, which issues one GL_LINES draw per edge, so every edge gets its own
 * complete dash pattern.
 */
package com.calvilor.drawers;

import android.opengl.GLES20;

import com.calvilor.MyGLRenderer;
import com.calvilor.geometry.Face;
import com.calvilor.geometry.TDModel;

import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.FloatBuffer;
import java.nio.ShortBuffer;
import java.util.Vector;

public class StippleLineDrawer implements Drawer{
	private FloatBuffer stippleFloatBufferTex;
	private ShortBuffer stippleShortBufferFace;
	
	private float[] mColor;
	private float mWidth;
	
	private int mProgram;
	private int mPositionHandle;
	private int mMVPMatrixHandle;
	private int mTex;
	
	public StippleLineDrawer(float[] color, float width) {
		mColor = color;
		mWidth = width;
		
        // Passes the per-vertex vTex to the fragment stage, where it is interpolated along the
        // line.
        final String vertexShaderCode =
                "uniform mat4 uMVPMatrix;" +

                "attribute vec4 vPosition;"+
        		"attribute float vTex;"+
                "varying float vTex2;" +

                "void main() {" +
                "  gl_Position = uMVPMatrix*vPosition;" +
                "  vTex2 = vTex;"+
                "}";

        // dashed line: every other of 9 segments along the line is discarded
        final String fragmentShaderCode =
                "precision mediump float;"+
                "uniform vec4 vColor;"+
                "varying float vTex2;"+
                
                "void main() {"+
                "float b = mod(floor(vTex2*9.0),2.0);"+
                "if(b > 0.0) {"+
                "discard;"+
                "}"+
                
                "  gl_FragColor = vColor;"+
                "}";
        
        int vertexShader = MyGLRenderer.loadShader(GLES20.GL_VERTEX_SHADER,
                vertexShaderCode);
        int fragmentShader = MyGLRenderer.loadShader(GLES20.GL_FRAGMENT_SHADER,
                fragmentShaderCode);

        mProgram = GLES20.glCreateProgram();               // create empty OpenGL ES Program
        GLES20.glAttachShader(mProgram, vertexShader);     // add the vertex shader to program
        GLES20.glAttachShader(mProgram, fragmentShader);   // add the fragment shader to program
        GLES20.glLinkProgram(mProgram);                    // creates OpenGL ES program executables
        
        
        
        // Two unsigned shorts, indices 0 and 1, reused by every segment draw because each
        // segment's vertex buffer holds exactly its two endpoints.
        ByteBuffer fBuf3 = ByteBuffer.allocateDirect(4);
        fBuf3.order(ByteOrder.nativeOrder());
        stippleShortBufferFace = fBuf3.asShortBuffer();
        
        stippleShortBufferFace.put((short)0);
        stippleShortBufferFace.put((short)1);
        
        stippleShortBufferFace.position(0);
        
        // Parameters 0 and 1 for a segment's two ends; the fragment shader scales the interpolated
        // value by 9, so at 0.15 floor(1.35)=1 is odd and the fragment is dropped, while at 0.25
        // floor(2.25)=2 is kept.
        ByteBuffer fBuf4 = ByteBuffer.allocateDirect(8);
        fBuf4.order(ByteOrder.nativeOrder());
        stippleFloatBufferTex = fBuf4.asFloatBuffer();
        
        stippleFloatBufferTex.put(0);
        stippleFloatBufferTex.put(1);
        stippleFloatBufferTex.position(0);
        

	}
	
	/**
	 * Stores the array reference; the new color reaches the shader on the next draw.
	 */
	public void updateColor(float[] color) {
		mColor = color;
	}
	
	public void updateWidth(float width) {
		mWidth = width;
	}

	@Override
	public void draw(TDModel m) {
		// Get handle to vertex shader's vPosition member
        GLES20.glUseProgram(mProgram);
		// Locations are queried on every draw; glUseProgram must stay first because the uniform
		// calls below write to whichever program is in use.
		mPositionHandle = GLES20.glGetAttribLocation(mProgram, "vPosition");
		MyGLRenderer.checkGlError("glGetAttribLocation");

		mTex = GLES20.glGetAttribLocation(mProgram, "vTex");
		MyGLRenderer.checkGlError("glGetAttribLocation");
		// Enable the vertex attribute arrays
		GLES20.glEnableVertexAttribArray(mPositionHandle);
		GLES20.glEnableVertexAttribArray(mTex);
		
		// get handle to shape's transformation matrix
        mMVPMatrixHandle = GLES20.glGetUniformLocation(mProgram, "uMVPMatrix");
        MyGLRenderer.checkGlError("glGetUniformLocation");

        // Apply the projection and view transformation
        GLES20.glUniformMatrix4fv(mMVPMatrixHandle, 1, false, m.getModelViewProjectionMatrix(), 0);
        MyGLRenderer.checkGlError("glUniformMatrix4fv");

        GLES20.glUniform4fv(GLES20.glGetUniformLocation(mProgram, "vColor"), 1, mColor, 0);

        // Only part 0 is drawn; each face's tmpFaces holds ordered vertex indices that drawFace
        // joins into a closed outline.
        Vector<Face> fullFaces = m.parts.get(0).getFullFaces();
    	for(int i = 0; i < fullFaces.size(); i++) {
    		Vector<Short> tmpFaces = fullFaces.get(i).tmpFaces;
    		drawFace(m, tmpFaces);
    	}
    	
    	// Both arrays are switched off again so these attribute slots are not left enabled with
    	// this drawer's buffers for later draws.
    	GLES20.glDisableVertexAttribArray(mPositionHandle);
    	GLES20.glDisableVertexAttribArray(mTex);

	}

	/**
	 * Vertices are stored flat as x, y, z floats, so index k reads elements 3k to 3k+2; for k = 5
	 * that is 15, 16 and 17. Each consecutive index pair becomes one segment in a freshly
	 * allocated 24-byte direct buffer; an empty face skips the loop because size minus one is -1.
	 */
	private void drawFace(TDModel m, Vector<Short> face) {
		Vector<Float> v = m.getVertexs();
		for (int i = 0; i < face.size() - 1; i++) {
			ByteBuffer vBuf = ByteBuffer.allocateDirect(4 * 3 * 2);
			vBuf.order(ByteOrder.nativeOrder());
			FloatBuffer vertBuffer = vBuf.asFloatBuffer();

			vertBuffer.put(v.get(face.get(i) * 3));
			vertBuffer.put(v.get(face.get(i) * 3 + 1));
			vertBuffer.put(v.get(face.get(i) * 3 + 2));
			vertBuffer.put(v.get(face.get(i + 1) * 3));
			vertBuffer.put(v.get(face.get(i + 1) * 3 + 1));
			vertBuffer.put(v.get(face.get(i + 1) * 3 + 2));

			vertBuffer.position(0);
			GLES20.glVertexAttribPointer(mPositionHandle, 3, GLES20.GL_FLOAT,
					false, 3 * 4, vertBuffer);
			GLES20.glVertexAttribPointer(mTex, 1, GLES20.GL_FLOAT,
					false, 1 * 4, stippleFloatBufferTex);
			GLES20.glLineWidth(mWidth);
			GLES20.glDrawElements(GLES20.GL_LINES, 2,
					GLES20.GL_UNSIGNED_SHORT, stippleShortBufferFace);

		}

		// closing segment from the first to the last point
		if (face.size() != 0) {
			// With a single index this draws a zero-length segment from the point to itself; the
			// first point is put first, so this edge's dash pattern starts there.
			ByteBuffer vBuf = ByteBuffer.allocateDirect(4 * 3 * 2);
			vBuf.order(ByteOrder.nativeOrder());
			FloatBuffer vertBuffer = vBuf.asFloatBuffer();
			vertBuffer.put(v.get(face.get(0) * 3));
			vertBuffer.put(v.get(face.get(0) * 3 + 1));
			vertBuffer.put(v.get(face.get(0) * 3 + 2));
			vertBuffer.put(v.get(face.get(face.size() - 1) * 3));
			vertBuffer.put(v.get(face.get(face.size() - 1) * 3 + 1));
			vertBuffer.put(v.get(face.get(face.size() - 1) * 3 + 2));

			vertBuffer.position(0);
			GLES20.glVertexAttribPointer(mPositionHandle, 3, GLES20.GL_FLOAT,
					false, 3 * 4, vertBuffer);
			GLES20.glVertexAttribPointer(mTex, 1, GLES20.GL_FLOAT,
					false, 1 * 4, stippleFloatBufferTex);
			GLES20.glLineWidth(mWidth);
			GLES20.glDrawElements(GLES20.GL_LINES, 2, GLES20.GL_UNSIGNED_SHORT,
					stippleShortBufferFace);

		}
	}

}
