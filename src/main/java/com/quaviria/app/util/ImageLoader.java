package com.quaviria.app.util;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Handler;
import android.os.Looper;
import android.util.LruCache;
import android.widget.ImageView;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.Collections;
import java.util.Map;
import java.util.WeakHashMap;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * Loads images by URL into ImageViews off the main thread, cached in memory and on disk.
 */
public class ImageLoader {
	private static final LruCache<String, Bitmap> memoryCache = new LruCache<String, Bitmap>((int) (Runtime.getRuntime().maxMemory() / 8)) {
		@Override
		protected int sizeOf(String key, Bitmap value) {
			return value.getByteCount();
		}
	};
	private static final ExecutorService executor = Executors.newFixedThreadPool(4);
	private final Handler handler = new Handler(Looper.getMainLooper());
	private final FileCache fileCache;
	/**
	 * The URL each view should show last. List rows are recycled, so a late image for a URL the
	 * view no longer shows is dropped.
	 */
	private final Map<ImageView, String> imageViews = Collections.synchronizedMap(new WeakHashMap<ImageView, String>());

	public ImageLoader(Context context) {
		fileCache = new FileCache(context);
	}

	/**
	 * stubResId is shown until the image arrives; 0 leaves the view as it is.
	 */
	public void DisplayImage(final String url, int stubResId, final ImageView view) {
		imageViews.put(view, url);
		Bitmap bitmap = memoryCache.get(url);
		if (bitmap != null) {
			view.setImageBitmap(bitmap);
			return;
		}
		if (stubResId != 0)
			view.setImageResource(stubResId);
		executor.submit(new Runnable() {
			@Override
			public void run() {
				final Bitmap loaded = getBitmap(url);
				if (loaded == null)
					return;
				memoryCache.put(url, loaded);
				handler.post(new Runnable() {
					@Override
					public void run() {
						if (url.equals(imageViews.get(view)))
							view.setImageBitmap(loaded);
					}
				});
			}
		});
	}

	private Bitmap getBitmap(String url) {
		File f = fileCache.getFile(url);
		Bitmap bitmap = BitmapFactory.decodeFile(f.getAbsolutePath());
		if (bitmap != null)
			return bitmap;
		try {
			HttpURLConnection conn = (HttpURLConnection) new URL(url).openConnection();
			conn.setConnectTimeout(30000);
			conn.setReadTimeout(30000);
			InputStream is = conn.getInputStream();
			OutputStream os = new FileOutputStream(f);
			try {
				byte[] buffer = new byte[8192];
				int n;
				while ((n = is.read(buffer)) != -1)
					os.write(buffer, 0, n);
			} finally {
				os.close();
				is.close();
				conn.disconnect();
			}
			bitmap = BitmapFactory.decodeFile(f.getAbsolutePath());
			// What is no image is not kept. A broken download decodes to null too and is
			// fetched again next time.
			if (bitmap == null)
				f.delete();
			return bitmap;
		} catch (Exception e) {
			return null;
		}
	}
}
