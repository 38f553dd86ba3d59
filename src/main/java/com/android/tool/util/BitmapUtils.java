/*
 * Wraps a bitmap in a drawable tied to the context's resources, so its drawn size follows that
 * context's density.
 */
package com.android.tool.util;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;

public class BitmapUtils {
	/**
	 * The bitmap as a drawable for the context's resources.
	 */
	public static Drawable toDrawable(Context context, Bitmap bitmap) {
		return new BitmapDrawable(context.getResources(), bitmap);
	}
}
