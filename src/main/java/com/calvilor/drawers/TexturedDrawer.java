/*
 * Fills the triangles of the model's first part with a background bitmap. The constructor compiles
 * the shader program, builds a fixed texture-coordinate buffer and uploads
 * MyGLRenderer.mBackgroundBitmap into the texture named by mTextureID, so it needs a current GL
 * context and a loaded bitmap. draw then pairs the model's vertex buffer with those coordinates,
 * points the sampler at texture unit 0 and draws the part's index buffer as triangles.
 */
package com.calvilor.drawers;

import android.opengl.GLES20;
import android.opengl.GLUtils;

import com.calvilor.MyGLRenderer;
import com.calvilor.geometry.TDModel;

import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.FloatBuffer;

public class TexturedDrawer implements Drawer {

	private int mTextureID;
	
	private final String mVertexShaderCode;
    private final String mFragmentShaderCode;
    private final FloatBuffer mTextureBuffer;
    protected float[] mColor;
    
	protected int mProgram;
	protected int mPositionHandle;
	protected int mMVPMatrixHandle;
	private int mTextureHandle;

	/**
	 * Texture coordinates are matched to vertices by index: vertex 0 gets (0,1), vertex 1 (0,0),
	 * vertex 2 (1,0) and vertex 3 (1,1).
	 */
	private float[] mTextureCoords =
		{
			0.0f, 1.0f,
			0.0f, 0.0f,
			1.0f, 0.0f,
			1.0f,1.0f
		};

	public TexturedDrawer(float[] color){
		mVertexShaderCode =
				"uniform mat4 uMVPMatrix;" +
	            "attribute vec4 vPosition;" +
				"attribute vec2 aTexPos;" +
				"varying vec2 vTexPos;" +
				"void main() {" +
					"vTexPos = aTexPos;" +
              
	                "  gl_Position = uMVPMatrix*vPosition;" +
	            "}";

	    mFragmentShaderCode =
	            "precision mediump float;"+
				"varying vec2 vTexPos;" +
				"uniform sampler2D uSampler;" +

	            "uniform vec4 vColor;" +

	            "void main() {" +
	            "  gl_FragColor = texture2D(uSampler, vTexPos);" +
	            "}";

		mColor = color;

		// 这里NDC坐标系下的点坐标与纹理坐标一一对应
		ByteBuffer bb = ByteBuffer.allocateDirect(mTextureCoords.length * 4); // (# of coordinate values *
		// 4 bytes per float)
		bb.order(ByteOrder.nativeOrder());
		// Direct buffer in native byte order, because GL reads client-side attribute arrays
		// straight from memory.
		mTextureBuffer = bb.asFloatBuffer();
		mTextureBuffer.put(mTextureCoords);
		mTextureBuffer.position(0);
		// 初始化完成，纹理坐标

		int vertexShader = MyGLRenderer.loadShader(GLES20.GL_VERTEX_SHADER,
				mVertexShaderCode);
		int fragmentShader = MyGLRenderer.loadShader(GLES20.GL_FRAGMENT_SHADER,
				mFragmentShaderCode);

		// create empty OpenGL ES Program
		mProgram = GLES20.glCreateProgram();
		// add the vertex shader to program
		GLES20.glAttachShader(mProgram, vertexShader);
		// add the fragment shader to program
		GLES20.glAttachShader(mProgram, fragmentShader);
		// creates OpenGL ES program executables
		GLES20.glLinkProgram(mProgram);

		// 绑定纹理
		GLES20.glBindTexture(GLES20.GL_TEXTURE_2D, mTextureID);
		// 为当前绑定的纹理对象设置过滤模式
		GLES20.glTexParameteri(GLES20.GL_TEXTURE_2D, GLES20.GL_TEXTURE_MIN_FILTER,
				GLES20.GL_NEAREST);
		// Filtering, wrapping and the bitmap upload below all act on the texture currently bound
		// to GL_TEXTURE_2D, which is why the bind comes first; NEAREST picks one texel without
		// blending.
		GLES20.glTexParameteri(GLES20.GL_TEXTURE_2D, GLES20.GL_TEXTURE_MAG_FILTER,
				GLES20.GL_NEAREST);
		// 设置边缘拉伸模式
		GLES20.glTexParameteri(GLES20.GL_TEXTURE_2D, GLES20.GL_TEXTURE_WRAP_S,
				GLES20.GL_REPEAT);
		// REPEAT on both axes makes coordinates outside 0 to 1 wrap around the bitmap.
		GLES20.glTexParameteri(GLES20.GL_TEXTURE_2D, GLES20.GL_TEXTURE_WRAP_T,
				GLES20.GL_REPEAT);
		// 将背景图片加载到纹理
		GLUtils.texImage2D(GLES20.GL_TEXTURE_2D, 0, MyGLRenderer.mBackgroundBitmap, 0);
	}
	
	public void updateColor(float[] color) {
		mColor = color;

	}

	@Override
	public void draw(TDModel m) {
		GLES20.glUseProgram(mProgram);

		mPositionHandle = GLES20.glGetAttribLocation(mProgram, "vPosition");
		mTextureHandle = GLES20.glGetAttribLocation(mProgram, "aTexPos");

		// Enable a handle to the triangle vertices
		GLES20.glEnableVertexAttribArray(mPositionHandle);
		GLES20.glEnableVertexAttribArray(mTextureHandle);

		// 准备三角形的坐标数据
		GLES20.glVertexAttribPointer(mPositionHandle, 3,
				GLES20.GL_FLOAT, false, 3 * 4, m.getVertexBuffer());
		
		// Both arrays are tightly packed floats: a 12-byte stride for x, y, z positions and 8
		// bytes for u, v pairs.
		GLES20.glVertexAttribPointer(mTextureHandle, 2, GLES20.GL_FLOAT, false, 2 * 4, mTextureBuffer);

		// 设置绘制三角形的颜色
		int mColorHandle = GLES20.glGetUniformLocation(mProgram, "vColor");
		GLES20.glUniform4fv(mColorHandle, 1, mColor, 0);

		// draw binds no texture itself, so the sampler reads whatever is bound to GL_TEXTURE_2D on
		// unit 0 at that moment, the constructor's texture unless other code has rebound it.
		int texturedUnit = 0;
		int textureHandler = GLES20.glGetUniformLocation(mProgram, "uSampler");
        GLES20.glUniform1i(textureHandler, texturedUnit);

		// get handle to shape's transformation matrix
		// 获取总变换矩阵引用id
		mMVPMatrixHandle = GLES20.glGetUniformLocation(mProgram, "uMVPMatrix");

		// 将最终变换矩阵传入渲染管线
		GLES20.glUniformMatrix4fv(mMVPMatrixHandle, 1, false, m.getModelViewProjectionMatrix(), 0);

		// Draw the triangle
		GLES20.glDrawElements(GLES20.GL_TRIANGLES, m.parts.get(0).getFacesCount(),
				GLES20.GL_UNSIGNED_SHORT, m.parts.get(0).getFaceBuffer());

        // 禁止顶点数组的句柄
        GLES20.glDisableVertexAttribArray(mPositionHandle);
        GLES20.glDisableVertexAttribArray(mTextureHandle);
	}

}
