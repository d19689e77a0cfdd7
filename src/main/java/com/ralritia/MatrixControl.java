/*
 * Computes scale and translation values for showing a bitmap on screen through
 * android.graphics.Matrix value arrays, where index 0 is the x scale, 4 the y scale, 2 the x
 * translation and 5 the y translation. Screen and bitmap sizes must be set, through the
 * six-argument constructor or setScreenInfo and setBmpInfo, before the other methods run, since
 * they divide by or scale with these sizes. getInitScale fits the bitmap to the screen and writes
 * that scale into the static MIN_SCALE. From then on, canScale and getScaleByUpEvent use it as the
 * zoom-out floor. getTranslate(srcx, srcy, matrix) clamps a drag so the bitmap stays within the
 * ranges from getTransWidthRang and getTransHeightRang.
 */
package com.ralritia;

import android.graphics.Matrix;
import android.graphics.PointF;
import android.util.FloatMath;

public class MatrixControl {
	/**
	 * Static and not final: getInitScale overwrites it, so every instance shares the value from
	 * the most recent call; it is 1 before that.
	 */
	private static float MIN_SCALE = 1f;
	private static final int MAX_SCALE = 5;// 最大放大倍数5

	private int mTranslateX;
	private int mTranslateY;
	private float mScale = 0l;
	private float mRealBmpW, mRealBmpH;
	private float mScreenW, mScreenH;
	private LocalScale mLocalScale;

	private boolean isFull;// 是否充满了整个屏幕

	/**
	 * Holds diagonal lengths of the screen and bitmap, while canScale checks only the current x
	 * scale against the static MIN_SCALE and MAX_SCALE.
	 */
	private class LocalScale {
		private float mMaxScaleLen, mMinScaleLen, mCurScaleLen;
		private int mBmpW, mBmpH;

		public LocalScale() {
		}

		public LocalScale(int screenW, int screenH, int bmpW, int bmpH) {
			// Twice the screen diagonal, e.g. 1080x1920 gives about 2 × 2203 = 4406.
			mMaxScaleLen = 2 * FloatMath.sqrt(screenW * screenW + screenH
					* screenH);
			mMinScaleLen = FloatMath.sqrt(bmpW * bmpW + bmpH * bmpH);
			mCurScaleLen = mMinScaleLen;
			mBmpW = bmpW;
			mBmpH = bmpH;
		}

		public void setScreenInfo(int screenW, int screenH) {
			mMaxScaleLen = 2 * FloatMath.sqrt(screenW * screenW + screenH
					* screenH);
		}

		public void setBmpInfo(int bmpW, int bmpH) {
			mMinScaleLen = FloatMath.sqrt(bmpW * bmpW + bmpH * bmpH);
			mCurScaleLen = mMinScaleLen;
			mBmpW = bmpW;
			mBmpH = bmpH;
		}

		/**
		 * A factor above 1 is refused once the x scale exceeds MAX_SCALE, and a factor below 1 is
		 * refused at or below MIN_SCALE. A factor of exactly 1 is always allowed. Because the
		 * upper test is strict, a step starting at exactly 5 still passes and may overshoot;
		 * getScaleByUpEvent clamps it afterwards.
		 */
		public boolean canScale(float scale, Matrix curMatrix) {
			boolean canScale = true;
			float[] values = new float[9];
			curMatrix.getValues(values);
			if (scale > 1) {
				if (values[0] > MAX_SCALE) {
					canScale = false;
				}
			} else if (scale < 1) {
				if (values[0] <= MIN_SCALE) {
					canScale = false;
				}
			}
			return canScale;
		}

	}

	/**
	 * All sizes start at 0 and LocalScale's lengths stay 0 until setScreenInfo and setBmpInfo are
	 * called.
	 */
	public MatrixControl(int translateX, int translateY) {
		mTranslateX = translateX;
		mTranslateY = translateY;
		mRealBmpW = 0l;
		mRealBmpH = 0l;
		mScreenW = 0l;
		mScreenH = 0l;
		mLocalScale = new LocalScale();
	}

	public MatrixControl(int translateX, int translateY, int screenW,
			int screenH, int bmpW, int bmpH) {
		mTranslateX = translateX;
		mTranslateY = translateY;
		mRealBmpW = bmpW;
		mRealBmpH = bmpH;
		mScreenW = screenW;
		mScreenH = screenH;
		mLocalScale = new LocalScale(screenW, screenH, bmpW, bmpH);
		
	}

	public void setBmpInfo(int width, int height) {
		mRealBmpW = width;
		mRealBmpH = height;
		mLocalScale.setBmpInfo(width, height);
	}
	public float getBmpWidth() {
		return mRealBmpW;
	}

	public float getBmpHeight() {
		return mRealBmpH;
	}

	public void setScreenInfo(int width, int height) {
		mScreenW = width;
		mScreenH = height;
		mLocalScale.setScreenInfo(width, height);
	}

	public PointF getScreenMidPoint() {
		PointF pf = new PointF();
		pf.x = mScreenW / 2;
		pf.y = mScreenH / 2;
		return pf;
	}

	/**
	 * Left offset that centers the bitmap horizontally at the given scale; it is negative when the
	 * scaled bitmap is wider than the screen, e.g. screen 1080 and bitmap 800 at scale 2 give
	 * (1080 - 1600) / 2 = -260.
	 */
	public float getTransLateX(float scalex) {
		float scaleBmpW = mRealBmpW * scalex;
		return (mScreenW - scaleBmpW) / 2;
	}

	/**
	 * Returns how far the current translation is from the centered one, so applying it as a
	 * relative move centers the bitmap. For example, screen 1080x1920, bitmap 800x600 at scale 1
	 * and current translation (0, 0) give (140, 660).
	 */
	public PointF getTranslate(Matrix matrix) {
		float[] values = new float[9];
		matrix.getValues(values);
		PointF pf = new PointF();
		float scaleBmpW = mRealBmpW * values[0];
		float scaleBmpH = mRealBmpH * values[4];
		float curPx = values[2];// 当前图片左上角距离xy轴的距离
		float curPy = values[5];// 当前图片左上角距离xy轴的距离

		pf.x = (mScreenW - scaleBmpW) / 2 - curPx;// 需要移动的距离
		pf.y = (mScreenH - scaleBmpH) / 2 - curPy;
		return pf;
	}

	/**
	 * Absolute centered position for one uniform scale: x can be negative, but y is pinned to 0
	 * once the scaled height reaches the screen height, so tall bitmaps start at the top.
	 */
	public PointF getTranslate(float scaleX) {
		PointF pf = new PointF();
		float scaleBmpW = mRealBmpW * scaleX;
		float scaleBmpH = mRealBmpH * scaleX;
		pf.x = (mScreenW - scaleBmpW) / 2;// 保证是居中x,y
		if (mScreenH > scaleBmpH) {
			pf.y = (mScreenH - scaleBmpH) / 2;
		} else {
			pf.y = 0;
		}
		return pf;
	}

	public float[] getTranslateForFullScreen(float[] inScale) {
		float[] calcMatrix = new float[9];

		// 原实际的图片的宽高比例
		float bmpRatio = mRealBmpW / mRealBmpH;
		float curScale;
		// Fits by height when the bitmap is relatively narrower than the screen, otherwise by
		// width. For example, bitmap 800x600 (ratio 1.33) on screen 1080x1920 (ratio 0.5625) takes
		// the width branch, giving 1080 / 800 = 1.35.
		if (bmpRatio > 0 && bmpRatio <= mScreenW / mScreenH) {
			// 根据屏幕的高缩放比例计算
			curScale = mScreenH / mRealBmpH;
		} else if (bmpRatio > mScreenW / mScreenH) {
			// 根据屏幕的宽缩放比例计算
			curScale = mScreenW / mRealBmpW;
		} else {
			// Reached when the ratio is 0 or NaN, i.e. a zero bitmap width, or width and height
			// both 0.
			curScale = 1;
		}

		// Only a scale below the fit scale is replaced; the new array gets only entries 0, 2, 4
		// and 5, and every other entry stays 0.
		if (inScale[0] < curScale) {// 自动以当前缩放为基准，变化到完全适应
			float scaleBmpW = mRealBmpW * curScale;
			float scaleBmpH = mRealBmpH * curScale;

			calcMatrix[0] = curScale;
			calcMatrix[4] = curScale;
			float x = (mScreenW - scaleBmpW) / 2;// 保证是居中x,y
			float y;
			if (mScreenH > scaleBmpH) {
				y = (mScreenH - scaleBmpH) / 2;
			} else {
				y = 0;
			}
			calcMatrix[2] = x;// 当前图片左上角距离xy轴的距离
			calcMatrix[5] = y;// 当前图片左上角距离xy轴的距离
		} else {
			// Returns the caller's own array, not a copy.
			calcMatrix = inScale;
		}
		return calcMatrix;
	}

	public boolean getIsFull() {
		return isFull;
	}

	public void setIsFull(boolean isFull) {
		this.isFull = isFull;
	}

	/**
	 * Returns the part of a drag delta that keeps the translation inside the allowed range. For
	 * example, scaled width 1620 on a 1080 screen gives the range [-540, 0]; with translateX -500
	 * and srcx -100 the sum -600 passes the bound, so pf.x becomes -40.
	 */
	public PointF getTranslate(float srcx, float srcy, Matrix matrix) {
		PointF pf = new PointF();
		float[] values = new float[9];
		matrix.getValues(values);
		float[] widthRang = getTransWidthRang(values[0]);
		float[] heightRang = getTransHeightRang(values[4]);

		float translateX = values[2];
		if (srcx < 0) {// 向左边滑动
			// Both bounds are 0 when the scaled width equals the screen width, so horizontal drags
			// are dropped.
			if (0 == widthRang[0] && 0 == widthRang[1]) {
				pf.x = 0;
			} else {
				if (translateX <= (widthRang[0])) {
					pf.x = 0;// 不动
                    /** isFull 表明当前的图片是否填充整个屏幕
                     * */
					setIsFull(true);
				} else {// 可以移动
					setIsFull(false);
					if ((translateX + srcx) <= widthRang[0]) {// 碰到左边
						pf.x = widthRang[0] - translateX;
					} else {
						pf.x = srcx;
					}
				}
			}
		} else if (srcx > 0) {// 向右边滑动
			if (0 == widthRang[0] && 0 == widthRang[1]) {
				pf.x = 0;
			} else {
				if (translateX >= widthRang[1]) {
					pf.x = 0;// 不动
					/** isFull 表明当前的图片是否填充整个屏幕
					 * */
					setIsFull(true);
				} else {
					setIsFull(false);
					if ((translateX + srcx) > widthRang[1]) {
						pf.x = widthRang[1] - translateX;
					} else {
						pf.x = srcx;
					}
				}
			}
		} else {
			pf.x = 0;
		}

		float translateY = values[5];
		if (srcy > 0) {// 向下滑动
			// Vertical clamping follows the same rules as horizontal but never touches isFull.
			if (0 == heightRang[0] && 0 == heightRang[1]) {
				pf.y = 0;
			} else {
				if (translateY >= heightRang[1]) {
					pf.y = 0;// 不动
				} else {
					if ((translateY + srcy) > heightRang[1]) {
						pf.y = heightRang[1] - translateY;
					} else {
						pf.y = srcy;
					}
				}
			}
		} else if (srcy < 0) {
			if (0 == heightRang[0] && 0 == heightRang[1]) {
				pf.y = 0;
			} else {
				if (translateY <= heightRang[0]) {
					pf.y = 0;// 不动
				} else {
					if ((translateY + srcy) < heightRang[0]) {
						pf.y = heightRang[0] - translateY;
					} else {
						pf.y = srcy;
					}
				}
			}
		} else {
			pf.y = 0;
		}

		return pf;
	}

	/***
	 * rang[0]表示向左移动的距离的rang，rang[1]表示向右移动的距离rang
	 */
	public float[] getTransWidthRang(float xscale) {
		// For example, screen 1080 with bitmap 800 at scale 1 gives [0, 140 + 800] = [0, 940], and
		// at scale 2 it gives [-520, 0].
		float rang[] = new float[2];
		float scaleW = mRealBmpW * xscale;
		if (scaleW < mScreenW) {
			rang[0] = 0;// 向左最多移动0
			rang[1] = (mScreenW - scaleW) / 2 + scaleW;// 向右最多移动
		} else if (scaleW > mScreenW) {
			rang[0] = -1 * (scaleW - mScreenW);// 向左最多移动
			rang[1] = 0;// 向右最多移动
		} else {
			rang[0] = 0;
			rang[1] = 0;
		}
		return rang;
	}

	/**
	 * True only when the scaled width strictly exceeds the screen width; height is not checked and
	 * the isFull field is neither read nor set.
	 */
	public boolean docIsFull(Matrix matrix) {
		boolean isFull = false;
		float[] values = new float[9];
		matrix.getValues(values);
		float scaleW = mRealBmpW * values[0];
		if (scaleW > mScreenW) {
			isFull = true;
		}
		return isFull;
	}

	/***
	 * rang[0]表示向上移动的距离的rang，rang[1]表示向下移动的rang
	 */
	public float[] getTransHeightRang(float yscale) {
		// A bitmap shorter than the screen gets [0, 0], so it cannot move vertically; screen 1920
		// with bitmap 600 at scale 4 gives [-480, 0].
		float rang[] = new float[2];
		float scaleH = mRealBmpH * yscale;
		if (scaleH < mScreenH) {
			rang[0] = 0;
			rang[1] = 0;// 向下最多移动
		} else if (scaleH > mScreenH) {
			rang[0] = -1 * (scaleH - mScreenH);// 向上最多移动
			rang[1] = 0;// 向下最多移动
		} else {
			rang[0] = 0;
			rang[1] = 0;
		}
		return rang;
	}

	public boolean canScale(float scale, Matrix curMatrix) {
		return mLocalScale.canScale(scale, curMatrix);
	}

	/**
	 * Takes the smaller of the two screen/bitmap ratios so the whole bitmap fits. For example,
	 * screen 1080x1920 and bitmap 800x600 give 1.35 versus 3.2, so the scale is 1.35, the scaled
	 * size is 1080x810 and the translation is (0, 555). Only entries 0, 2, 4 and 5 are filled.
	 */
	public float[] getInitScale() {
		float[] values = new float[9];
		// 原始缩放都是等比例，所以扇屏幕w,h水平垂直距离相等
		float screenScaleX = mScreenW / mRealBmpW;
		float screenScaleY = mScreenH / mRealBmpH;

		// 取最小的缩放比例作为base,进行居中显示
		float scale;
		if (screenScaleX > screenScaleY) {
			scale = screenScaleY;
		} else {
			scale = screenScaleX;
		}
		values[0] = scale;
		values[4] = scale;
		float scalew = scale * mRealBmpW;
		float scaleh = scale * mRealBmpH;
		values[2] = (mScreenW - scalew) / 2;
		if (mScreenH >= scaleh) {
			values[5] = (mScreenH - scaleh) / 2;
		} else {
			values[5] = 0;
		}
		// Makes the fit scale the zoom-out floor for canScale and getScaleByUpEvent across all
		// instances.
		MIN_SCALE = scale;
		return values;
	}

	/**
	 * Run when a gesture ends: only the x scale is tested, and when it lies outside [MIN_SCALE,
	 * MAX_SCALE] both scales are set to the nearer limit. In that case the bitmap is also
	 * recentered on both axes. Otherwise the current values are returned unchanged.
	 */
	public float[] getScaleByUpEvent(Matrix curMatrix) {
		float[] values = new float[9];
		curMatrix.getValues(values);
		float scalew = 0;
		float scaleh = 0;
		boolean canScale = true;
		if (values[0] > MAX_SCALE) {
			values[0] = MAX_SCALE;
			values[4] = MAX_SCALE;
			scalew = mRealBmpW * MAX_SCALE;
			scaleh = mRealBmpH * MAX_SCALE;
		} else if (values[0] < MIN_SCALE) {
			values[0] = MIN_SCALE;
			values[4] = MIN_SCALE;
			scalew = mRealBmpW * MIN_SCALE;
			scaleh = mRealBmpH * MIN_SCALE;
		} else {
			canScale = false;
		}
		if (canScale) {
			// Unlike getInitScale, y is not pinned to 0, so a clamp to scale 5 with bitmap 800x600
			// on 1080x1920 gives (-1460, -540).
			values[2] = (mScreenW - scalew) / 2;
			values[5] = (mScreenH - scaleh) / 2;
		}
		return values;
	}

}
