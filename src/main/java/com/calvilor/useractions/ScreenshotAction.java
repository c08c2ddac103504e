package com.calvilor.useractions;

import android.graphics.Bitmap;
import android.opengl.GLES20;
import android.os.Environment;
import android.util.Log;

import com.calvilor.drawingstates.BaseDrawingState;
import com.calvilor.drawingstates.IntersectionDrawingState;
import com.calvilor.drawingstates.SeparatedDrawingState;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.nio.IntBuffer;

/**
 * Draws the current frame, saves it to external storage as tmpSliceScreenShot.png or .jpg and
 * tells the listener. Runs on the GL thread, as every user action does.
 */
public class ScreenshotAction extends UserAction {

	public interface ScreenshotMadeListener {
		void onScreenshotMade(Bitmap.CompressFormat format);
	}

	private ScreenshotMadeListener mListener;
	private int mWidth;
	private int mHeight;
	private Bitmap.CompressFormat mFormat = Bitmap.CompressFormat.PNG;

	public ScreenshotAction(ScreenshotMadeListener listener) {
		mListener = listener;
	}

	public void setListener(ScreenshotMadeListener listener) {
		mListener = listener;
	}

	public void setSize(int width, int height) {
		mWidth = width;
		mHeight = height;
	}

	public void setCompressType(Bitmap.CompressFormat format) {
		mFormat = format;
	}

	public void handle(IntersectionDrawingState state) {
		takeScreenshot(state);
	}

	public void handle(SeparatedDrawingState state) {
		takeScreenshot(state);
	}

	private void takeScreenshot(BaseDrawingState state) {
		state.draw(0);
		int[] pixels = new int[mWidth * mHeight];
		GLES20.glReadPixels(0, 0, mWidth, mHeight, GLES20.GL_RGBA, GLES20.GL_UNSIGNED_BYTE,
				IntBuffer.wrap(pixels));
		// GL gives the rows bottom up, each pixel as R, G, B, A bytes; a Bitmap wants them top
		// down as ARGB ints, so rows are flipped and red and blue swapped.
		int[] argb = new int[mWidth * mHeight];
		for (int y = 0; y < mHeight; y++) {
			for (int x = 0; x < mWidth; x++) {
				int p = pixels[y * mWidth + x];
				argb[(mHeight - 1 - y) * mWidth + x] = (p & 0xff00ff00) | ((p << 16) & 0x00ff0000)
						| ((p >> 16) & 0xff);
			}
		}
		Bitmap bitmap = Bitmap.createBitmap(argb, mWidth, mHeight, Bitmap.Config.ARGB_8888);
		File file = new File(Environment.getExternalStorageDirectory(),
				mFormat == Bitmap.CompressFormat.PNG ? "tmpSliceScreenShot.png" : "tmpSliceScreenShot.jpg");
		try {
			FileOutputStream out = new FileOutputStream(file);
			try {
				bitmap.compress(mFormat, 100, out);
			} finally {
				out.close();
			}
		} catch (IOException e) {
			Log.e("ScreenshotAction", "Cannot write " + file, e);
			return;
		}
		if (mListener != null) {
			mListener.onScreenshotMade(mFormat);
		}
	}
}
