/*
 * SurfaceView that hands its drawing surface to a native video renderer. Each constructor and
 * every attach to a window call Init, which makes the surface transparent, registers the surface
 * callback and calls native Create. The callback then gives the Surface to native code on creation
 * and detaches it on destruction. finalize calls Destory only if Create succeeded.
 */
package com.video.core;

import android.content.Context;
import android.graphics.PixelFormat;
import android.util.AttributeSet;
import android.util.Log;
import android.view.Surface;
import android.view.SurfaceHolder;
import android.view.SurfaceView;

public class RenderManager extends SurfaceView {
	private static final String TAG = RenderManager.class.getSimpleName();
	private boolean mIsInitialized = false;
	private int mInstance = 0;

	public RenderManager(Context context) {
		super(context);
		Init();
	}

	public RenderManager(Context context, AttributeSet attrs) {
		super(context, attrs);
		Init();
	}

	public RenderManager(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		Init();
	}

	public int GetHandle() {
		return mInstance;
	}

	public void finalize() throws Throwable {
		try {
			// Native teardown is skipped when Create failed, and exceptions are swallowed so
			// super.finalize still runs.
			if (mIsInitialized) {
				Destory();
				mIsInitialized = false;
			}
		} catch (Exception e) {

		}
		super.finalize();
	}

	private void Init() {
		// Once Create has succeeded, later attaches return here, so no second native instance is
		// created.
		if (mIsInitialized) {
			return;
		}

		mSurfaceHolder = getHolder();
		mSurfaceHolder.setFormat(PixelFormat.TRANSPARENT);
		mSurfaceHolder.addCallback(mSurfaceCallback);

		mIsInitialized = Create();
		if (!mIsInitialized) {
			Log.d("RenderManager", "RenderManager failed");
		}
	}

	protected void onDetachedFromWindow() {
		super.onDetachedFromWindow();
	}

	public void onAttachedToWindow() {
		super.onAttachedToWindow();
		Init();
	}

	private SurfaceHolder mSurfaceHolder;
	private final SurfaceHolder.Callback mSurfaceCallback = new SurfaceHolder.Callback() {
		@Override
		public void surfaceChanged(SurfaceHolder holder, int format, int width,
				int height) {
			Log.e(TAG, "surfaceChanged: width=" + width + ", height=" + height);
		}

		@Override
		public void surfaceCreated(SurfaceHolder holder) {
			// The Surface is usable only between surfaceCreated and surfaceDestroyed, so native
			// code gets it here and drops it in detachSurface.
			attachSurface(holder.getSurface());
		}

		@Override
		public void surfaceDestroyed(SurfaceHolder holder) {
			detachSurface();
		}
	};

	public native boolean Create();

	public native void Destory();

	public native void Start();

	public native void Stop();

	public native void SetRenderEnable(int index, boolean enable);

	public native void SetRenderToFirst(int index);

	public native void SetRenderToLast(int index);

	public native void SetVideoRenderLayout(int xPos, int yPos, int width,
			int height);

	public native void SetKeepAspectRatio(boolean keep);

	public native int Count();

	public native int FreeCount();

	public native void attachSurface(Surface surface);

	public native void detachSurface();
}
