/*
 * Decodes an image file at reduced size: a bounds-only pass reads its dimensions, a power-of-two
 * sample factor is picked from the requested size, and a second pass decodes the pixels.
 */
package com.util.bmp;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

public class DecodeBmp {
	// 按需要的宽高采样解码SD卡上的图片，文件不存在或不是图片时返回null
	public static Bitmap decodeSampledBitmapFromSdcardFile(String path, int reqWidth, int reqHeight) {
		BitmapFactory.Options options = new BitmapFactory.Options();
		options.inJustDecodeBounds = true;
		BitmapFactory.decodeFile(path, options);
		if (options.outWidth <= 0 || options.outHeight <= 0) {
			return null;
		}
		options.inSampleSize = calculateInSampleSize(options, reqWidth, reqHeight);
		options.inJustDecodeBounds = false;
		return BitmapFactory.decodeFile(path, options);
	}

	private static int calculateInSampleSize(BitmapFactory.Options options, int reqWidth, int reqHeight) {
		int inSampleSize = 1;
		if (reqWidth <= 0 || reqHeight <= 0) {
			return inSampleSize;
		}
		// Doubles while the next halving still meets both requested sizes; e.g. 4000x3000 for
		// 1000x700 gives 4 (2000x1500 and 1000x750 fit, 500x375 does not).
		while (options.outWidth / (inSampleSize * 2) >= reqWidth
				&& options.outHeight / (inSampleSize * 2) >= reqHeight) {
			inSampleSize *= 2;
		}
		return inSampleSize;
	}
}
