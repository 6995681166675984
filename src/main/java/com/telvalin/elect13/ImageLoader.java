/*
 * Downloads one image per call on an AsyncTask: doInBackground opens the url through
 * JsonGrabber.open and decodes it off the UI thread, and onPostExecute sets the bitmap on the UI
 * thread only when decoding produced one.
 */
package com.telvalin.elect13;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.AsyncTask;
import android.widget.ImageView;

import java.io.InputStream;

/**
 * Loads a remote image into an ImageView. The view keeps what it shows when the download fails.
 */
public class ImageLoader {

	public ImageLoader(Context context) {
	}

	public void DisplayImage(String url, ImageView imageView) {
		new LongOperation(imageView).execute(url);
	}

	private static class LongOperation extends AsyncTask<String, Void, Bitmap> {
		final ImageView imageView;

		LongOperation(ImageView imageView) {
			this.imageView = imageView;
		}

		@Override
		protected Bitmap doInBackground(String... params) {
			try {
				InputStream in = JsonGrabber.open(params[0]);
				try {
					return BitmapFactory.decodeStream(in);
				} finally {
					in.close();
				}
			} catch (Exception e) {
				// Any failure, including a bad url, gives null, which onPostExecute ignores.
				return null;
			}
		}

		@Override
		protected void onPostExecute(Bitmap bitmap) {
			if (bitmap != null) {
				imageView.setImageBitmap(bitmap);
			}
		}
	}
}
