/*
 * Decodes an image resource with a power-of-two sample size so the result is no larger than
 * needed.
 */
package com.mideria.util;

import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

public class BitmapUtils {

	/**
	 * 按需要的尺寸缩小解码图片资源，缩小后不小于 reqWidth x reqHeight
	 */
	public static Bitmap decodeSampledBitmap(Resources res, int resId, int reqWidth, int reqHeight) {
		BitmapFactory.Options options = new BitmapFactory.Options();
		// The first pass only reads the image size into outWidth and outHeight, without allocating
		// pixels.
		options.inJustDecodeBounds = true;
		BitmapFactory.decodeResource(res, resId, options);
		// The sample size doubles while the halved image still covers the request. For example, a
		// 1000x800 resource with a 200x200 request stops at 4 (250x200), because 8 would give
		// 125x100.
		int inSampleSize = 1;
		while (options.outWidth / (inSampleSize * 2) >= reqWidth
				&& options.outHeight / (inSampleSize * 2) >= reqHeight) {
			inSampleSize *= 2;
		}
		options.inSampleSize = inSampleSize;
		options.inJustDecodeBounds = false;
		return BitmapFactory.decodeResource(res, resId, options);
	}
}
