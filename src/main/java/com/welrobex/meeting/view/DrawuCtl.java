/*
 * A brush stamp tool. It tints the bitmap with the pen color through SRC_IN, which keeps the
 * bitmap's alpha and replaces its color. The constructor then draws the bitmap centred on the
 * given point right away.
 */
package com.welrobex.meeting.view;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffColorFilter;

/**
 * 画刷：在指定位置印上画刷图片
 */
public class DrawuCtl extends ShapeuCtl {
	private Bitmap mBitmap;

	public DrawuCtl(Bitmap bitmap, int penColor, Canvas canvas, int x, int y) {
		super(3, penColor, true);
		mBitmap = bitmap;
		mPaint.setColorFilter(new PorterDuffColorFilter(penColor, PorterDuff.Mode.SRC_IN));
		// The down then move pair sets both points to (x, y) and marks the shape as drawn, which
		// draw requires.
		touchDown(x, y);
		touchMove(x, y);
		draw(canvas);
	}

	@Override
	protected void drawShape(Canvas canvas) {
		if (mBitmap != null) {
			canvas.drawBitmap(mBitmap, mStopX - mBitmap.getWidth() / 2, mStopY - mBitmap.getHeight() / 2, mPaint);
		}
	}
}
