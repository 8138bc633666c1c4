/*
 * Loads image assets into OpenGL ES textures one at a time, using the GL handle and context saved
 * by create. load queues an AsyncTask per asset and starts it only when it is alone in the queue.
 * Each finished task reports its texture id to the native loadComplete, removes itself and starts
 * the next one, so loads complete in the order requested. loadBlocking decodes the asset, flips it
 * and uploads a full mipmap chain. destroy recycles the bitmaps in map and nulls all state, which
 * onPostExecute checks before touching the queue.
 */
package com.fenvimex.framework;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Matrix;
import android.opengl.GLUtils;
import android.os.AsyncTask;

import java.io.IOException;
import java.io.InputStream;
import java.util.HashMap;
import java.util.Map;
import java.util.Queue;
import java.util.concurrent.ConcurrentLinkedQueue;
import java.util.concurrent.Executor;

import javax.microedition.khronos.opengles.GL10;

public class TextureManager {
	private static Queue<AsyncTask<Void, Void, Integer>> queue;
	private static Context context;
	private static Map<String, Bitmap> map;
	private static GL10 gl;

	public static void create(Context context, GL10 gl) {
		TextureManager.gl = gl;
		TextureManager.context = context;
		TextureManager.map = new HashMap<String, Bitmap>();
		TextureManager.queue = new ConcurrentLinkedQueue<AsyncTask<Void, Void, Integer>>();
	}

	public static void destroy() {
		for (Bitmap bitmap : map.values()) {
			bitmap.recycle();
		}
		map = null;
		queue = null;
		context = null;
		gl = null;
	}

	/**
	 * Asks GL for one unused texture name. It must run where the stored gl context is current.
	 */
	private static int newTextureID() {
		int[] temp = new int[1];

		gl.glGenTextures(1, temp, 0);

		return temp[0];
	}

	/**
	 * Returns the new texture name, or -1 if the asset cannot be opened.
	 */
	private static int loadBlocking(String assetPath) {
		try {
			// flip vertically
			Matrix flip = new Matrix();
			// Bitmap rows start at the top while GL texture coordinates start at the bottom, so
			// the image is mirrored vertically.
			flip.postScale(1f, -1f);

			BitmapFactory.Options options = new BitmapFactory.Options();
			// Turning off density scaling keeps the texture at the asset's pixel size on every
			// screen.
			options.inScaled = false;

			// decode from asset stream
			InputStream stream = context.getAssets().open(assetPath);
			Bitmap temp = BitmapFactory.decodeStream(stream, null, options);
			stream.close();
			int id = newTextureID();
			// create processed bitmap and flip
			Bitmap bmp = Bitmap.createBitmap(temp, 0, 0, temp.getWidth(),
					temp.getHeight(), flip, true);
			temp.recycle();

			// assign texture details
			gl.glBindTexture(GL10.GL_TEXTURE_2D, id);

			// The minifying filter samples mipmaps, so every level down to 1x1 has to be uploaded
			// for the texture to be complete.
			gl.glTexParameterf(GL10.GL_TEXTURE_2D,
					GL10.GL_TEXTURE_MIN_FILTER, GL10.GL_LINEAR_MIPMAP_NEAREST);
			gl.glTexParameterf(GL10.GL_TEXTURE_2D,
					GL10.GL_TEXTURE_MAG_FILTER, GL10.GL_LINEAR);
			gl.glTexParameterf(GL10.GL_TEXTURE_2D, GL10.GL_TEXTURE_WRAP_S,GL10.GL_REPEAT);
			gl.glTexParameterf(GL10.GL_TEXTURE_2D, GL10.GL_TEXTURE_WRAP_T,GL10.GL_REPEAT);
			int level = 0;
			int height = bmp.getHeight();
			int width = bmp.getWidth();

			// upload each mipmap level down to 1x1
			while (true) {
				// Load the bitmap into the bound texture.
				GLUtils.texImage2D(GL10.GL_TEXTURE_2D, level, bmp, 0);
				// Worked example, 8x4: the loop uploads 8x4, 4x2, 2x1, then 1x1, because the
				// halved height 0 is clamped to 1. That gives levels 0 to 3.
				if (height == 1 && width == 1) {
					break;
				}

				level++;

				// Setup the next iteration
				width = width >> 1;
				height = height >> 1;

				if (width < 1) {
					width = 1;
				}
				if (height < 1) {
					height = 1;
				}

				// Create new bitmap that is half as big
				Bitmap bitmap2 = Bitmap.createScaledBitmap(bmp, width, height,
						true);
				// Each level's bitmap is recycled as soon as the next smaller one exists, so at
				// most two are held at once.
				bmp.recycle();
				bmp = bitmap2;

			}

			bmp.recycle();

			return id;
		} catch (IOException e) {
			e.printStackTrace();
		}

		return -1;
	}

	public static void load(final String assetPath) {
		queue.add(new AsyncTask<Void, Void, Integer>() {
			protected Integer doInBackground(Void... args) {
				return loadBlocking(assetPath);
			}

			protected void onPostExecute(final Integer textureId) {
				loadComplete(assetPath, textureId);
				// destroy may null the queue while a task is still running; the finished load is
				// still reported first.
				if (queue == null) {
					return;
				}

				synchronized (queue) {
					// The head is this task itself, because only the head is ever started.
					queue.poll();

					// run next task
					if (queue.size() > 0) {
						// The context given to create must implement Executor, because it is cast
						// here to run the task.
						queue.peek().executeOnExecutor((Executor) context);
					}
				}
			}

		});

		synchronized (queue) {
			// run the task now, on the GL thread that holds the GL context
			if (queue.size() == 1) {
				queue.peek().executeOnExecutor((Executor) context);
			}
		}
	}

	public native static void loadComplete(String assetPath, int textureId);
}
