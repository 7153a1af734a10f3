package com.quaviria.app.util;

import android.content.Context;

import java.io.File;

/**
 * Files kept in the app's cache folder, on external storage when there is one, so camera apps can
 * write into it too.
 */
public class FileCache {
	private File cacheDir;

	public FileCache(Context context) {
		cacheDir = context.getExternalCacheDir();
		if (cacheDir == null)
			cacheDir = context.getCacheDir();
		cacheDir.mkdirs();
	}

	/**
	 * The same name always gives the same file. A URL is stored under its hash code.
	 */
	public File getFile(String name) {
		if (name.indexOf('/') < 0)
			return new File(cacheDir, name);
		return new File(cacheDir, String.valueOf(name.hashCode()));
	}
}
