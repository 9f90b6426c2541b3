package com.ixnotro.images;

import android.content.Context;

import java.io.File;

/** The promoted apps' icons on disk, one file per URL, in the app's cache folder. */
public class FileCache {
	private final File cacheDir;

	public FileCache(Context context) {
		cacheDir = new File(context.getCacheDir(), "ixnotro");
		cacheDir.mkdirs();
	}

	public File getFile(String url) {
		return new File(cacheDir, String.valueOf(url.hashCode()));
	}

	public void clear() {
		File[] files = cacheDir.listFiles();
		if (files != null)
			for (File file : files)
				file.delete();
	}
}
