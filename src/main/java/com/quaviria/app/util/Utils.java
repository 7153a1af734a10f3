package com.quaviria.app.util;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Matrix;
import android.media.ExifInterface;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;

import com.quaviria.app.MyApplication;
import com.quaviria.app.R;
import com.quaviria.app.pojo.Info;
import com.quaviria.app.view.ItrFragment;

import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.List;

/**
 * Static helpers: the backend address, screen navigation in Home's fragment_container, sizes,
 * images and the fixed option lists of the forms.
 */
public class Utils {
	public static final String API_URL = System.getProperty("api.url", "https://api.service.example/main.php?a=newapi.");

	public static boolean loadingMore;

	public static final List<Info> COUNTRIES = infoList("United States", "Canada", "United Kingdom", "Ireland", "Australia", "New Zealand", "Other");
	public static final List<Info> GENDER = infoList("Male", "Female");
	public static final List<Info> RECOVERY_TYPE = infoList("Alcohol", "Drugs", "Gambling", "Food", "Other");
	/**
	 * The empty value means "any" in the meeting search. Home appends the open fellowships.
	 */
	public static final List<Info> PRIMARY_FELLOWSHIP = infoList();
	public static final List<Info> DAYS = infoList("Monday", "Tuesday", "Wednesday", "Thursday", "Friday", "Saturday", "Sunday");
	static {
		PRIMARY_FELLOWSHIP.add(new Info("Any fellowship", ""));
		DAYS.add(0, new Info("Any day", ""));
	}

	/**
	 * Title and value are the same, so a stored value matches its option's title.
	 */
	private static List<Info> infoList(String... titles) {
		List<Info> list = new ArrayList<>();
		for (String title : titles) {
			list.add(new Info(title, title));
		}
		return list;
	}

	/**
	 * Shows the screen on top of the back stack. When the screen showing already has this name,
	 * it only takes the new arguments through setParameters.
	 */
	public static void addFragment(String fragmentName, Context ctx, Bundle args) {
		FragmentManager fm = ((FragmentActivity) ctx).getSupportFragmentManager();
		String tag = "com.quaviria.app." + fragmentName;
		Fragment shown = fm.findFragmentById(R.id.fragment_container);
		if (shown != null && tag.equals(shown.getTag())) {
			((ItrFragment) shown).setParameters(args);
			return;
		}
		showFragment(fm, tag, args);
	}

	/**
	 * Clears the back stack, so the screen becomes its only entry.
	 */
	public static void replaceFragment(String fragmentName, Context ctx, Bundle args) {
		FragmentManager fm = ((FragmentActivity) ctx).getSupportFragmentManager();
		fm.popBackStack(null, FragmentManager.POP_BACK_STACK_INCLUSIVE);
		showFragment(fm, "com.quaviria.app." + fragmentName, args);
	}

	/**
	 * Builds the fragment with its static newInstance(Bundle). The tag is also the back stack
	 * entry's name, which updateParent reads.
	 */
	private static void showFragment(FragmentManager fm, String tag, Bundle args) {
		Fragment fragment;
		try {
			fragment = (Fragment) Class.forName(tag).getMethod("newInstance", Bundle.class).invoke(null, args);
		} catch (Exception e) {
			throw new RuntimeException("No screen " + tag, e);
		}
		FragmentTransaction ft = fm.beginTransaction();
		ft.replace(R.id.fragment_container, fragment, tag);
		ft.addToBackStack(tag);
		ft.commit();
	}

	/**
	 * Asks the screen under the top one to reload, before the top one is popped.
	 */
	public static void updateParent(Context ctx) {
		FragmentManager fm = ((FragmentActivity) ctx).getSupportFragmentManager();
		int count = fm.getBackStackEntryCount();
		if (count > 1) {
			Fragment parent = fm.findFragmentByTag(fm.getBackStackEntryAt(count - 2).getName());
			if (parent instanceof ItrFragment) {
				((ItrFragment) parent).update();
			}
		}
	}

	public static int dpi2pixel(int dp) {
		return (int) (dp * MyApplication.scale + 0.5f);
	}

	/**
	 * Two digits, e.g. 7 gives "07".
	 */
	public static String pad(int c) {
		return c >= 10 ? String.valueOf(c) : "0" + c;
	}

	/**
	 * The rotation in degrees that the file's EXIF orientation asks for; 0 when it has none.
	 */
	public static int getExifOrientation(String path) {
		try {
			return degrees(new ExifInterface(path));
		} catch (IOException e) {
			return 0;
		}
	}

	private static int degrees(ExifInterface exif) {
		switch (exif.getAttributeInt(ExifInterface.TAG_ORIENTATION, ExifInterface.ORIENTATION_NORMAL)) {
			case ExifInterface.ORIENTATION_ROTATE_90:
				return 90;
			case ExifInterface.ORIENTATION_ROTATE_180:
				return 180;
			case ExifInterface.ORIENTATION_ROTATE_270:
				return 270;
			default:
				return 0;
		}
	}

	/**
	 * Reads the orientation from the image's own EXIF data.
	 */
	public static Bitmap getCorrectlyOrientedImageDim(Context ctx, Uri uri, int maxDim) throws IOException {
		InputStream is = ctx.getContentResolver().openInputStream(uri);
		int orientation;
		try {
			orientation = degrees(new ExifInterface(is));
		} finally {
			is.close();
		}
		return getCorrectlyOrientedImageDimOrient(ctx, uri, maxDim, orientation);
	}

	/**
	 * Decodes the image scaled down so neither side exceeds maxDim, then rotates it by orientation
	 * degrees. Null when the data is no image.
	 */
	public static Bitmap getCorrectlyOrientedImageDimOrient(Context ctx, Uri uri, int maxDim, int orientation) throws IOException {
		BitmapFactory.Options options = new BitmapFactory.Options();
		options.inJustDecodeBounds = true;
		InputStream is = ctx.getContentResolver().openInputStream(uri);
		try {
			BitmapFactory.decodeStream(is, null, options);
		} finally {
			is.close();
		}
		int sample = 1;
		while (Math.max(options.outWidth, options.outHeight) / (sample * 2) >= maxDim) {
			sample *= 2;
		}
		options = new BitmapFactory.Options();
		options.inSampleSize = sample;
		Bitmap bitmap;
		is = ctx.getContentResolver().openInputStream(uri);
		try {
			bitmap = BitmapFactory.decodeStream(is, null, options);
		} finally {
			is.close();
		}
		if (bitmap == null) {
			return null;
		}
		Matrix matrix = new Matrix();
		float scale = (float) maxDim / Math.max(bitmap.getWidth(), bitmap.getHeight());
		if (scale < 1) {
			matrix.postScale(scale, scale);
		}
		if (orientation != 0) {
			matrix.postRotate(orientation);
		}
		if (matrix.isIdentity()) {
			return bitmap;
		}
		return Bitmap.createBitmap(bitmap, 0, 0, bitmap.getWidth(), bitmap.getHeight(), matrix, true);
	}
}
