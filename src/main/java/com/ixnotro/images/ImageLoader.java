package com.ixnotro.images;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.AsyncTask;
import android.widget.ImageView;

import com.ixnotro.utils.APSLog;
import com.ixnotro.utils.IConstants;
import com.ixnotro.utils.Utils;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.URL;

/** Shows an icon from its URL: fetched off the UI thread into the FileCache, then set on the view. */
public class ImageLoader {
	private final FileCache fileCache;

	public ImageLoader(Context context) {
		fileCache = new FileCache(context);
	}

	public void displayImage(String url, ImageView view) {
		view.setTag(url);
		view.setImageDrawable(null);
		new ImageDownloaderTask(url, view).executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
	}

	private Bitmap getBitmap(String url) {
		File file = fileCache.getFile(url);
		if (!file.exists()) {
			// written beside it, then renamed: a view that loads the same icon at once never reads half a file
			File part = new File(file.getPath() + "." + Thread.currentThread().getId());
			try {
				InputStream input = new URL(url).openStream();
				OutputStream output = new FileOutputStream(part);
				Utils.copyStream(input, output);
				output.close();
				input.close();
				part.renameTo(file);
			} catch (IOException e) {
				APSLog.error(IConstants.tag, "Icon not loaded: " + url);
				part.delete();
				return null;
			}
		}
		return BitmapFactory.decodeFile(file.getPath());
	}

	class ImageDownloaderTask extends AsyncTask<Void, Void, Bitmap> {
		final String url;
		final ImageView view;

		ImageDownloaderTask(String url, ImageView view) {
			this.url = url;
			this.view = view;
		}

		@Override
		protected Bitmap doInBackground(Void... params) {
			return getBitmap(url);
		}

		@Override
		protected void onPostExecute(Bitmap bitmap) {
			// a recycled list row may show another app by now
			if (url.equals(view.getTag()))
				view.setImageBitmap(bitmap);
		}
	}
}
