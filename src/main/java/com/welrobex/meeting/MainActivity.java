/*
 * Runs the meeting screen. It joins the conference through ConfManager, MediaManager,
 * MediaShareManager and DocShareManager, then handles their events on the main thread through
 * three Handlers: ConfManagerHandler, MediaManagerHandler and mDocManagerHandler. Conference
 * events open and close remote video, audio, screen shares and media shares. Whether the local
 * user holds the floor decides two things: if layout changes are pushed to the other participants,
 * and if document pages may be flipped. Document pages are downloaded by DocDownMng into files and
 * drawn in a SketchpadView under a matrix kept per DocItem, and whiteboard strokes are replayed by
 * CanvasAsyncTask. Setup runs in onCreate and a delayed DoLogin; Exit tears everything down and is
 * reached from logout, kick-out, disconnect, conference dismissal or onPause.
 */
package com.welrobex.meeting;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.SharedPreferences;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Path;
import android.graphics.PointF;
import android.graphics.drawable.Drawable;
import android.hardware.Camera;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.os.PowerManager;
import android.os.SystemClock;
import android.util.FloatMath;
import android.util.Log;
import android.view.Display;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.SurfaceView;
import android.view.View;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;
import android.widget.Toast;

import com.ralritia.DocDataMng;
import com.ralritia.DocDownCallback;
import com.ralritia.DocDownMng;
import com.ralritia.DocItem;
import com.ralritia.DocItemClick;
import com.ralritia.DocServerIsNull;
import com.ralritia.DocUtils;
import com.ralritia.EraserAndMoveObj;
import com.ralritia.LineItem;
import com.ralritia.MatrixControl;
import com.ralritia.SaveCanvasPath;
import com.ralritia.SelectDocDir;
import com.welrobex.cloudmeeting.R;
import com.welrobex.meeting.sdk.ConfManager;
import com.welrobex.meeting.sdk.ConfManager.ConfManagerState;
import com.welrobex.meeting.sdk.DocShareManager;
import com.welrobex.meeting.sdk.DocShareManager.DocManagerState;
import com.welrobex.meeting.sdk.MediaManager;
import com.welrobex.meeting.sdk.MediaManager.MediaManagerState;
import com.welrobex.meeting.sdk.MediaShareManager;
import com.welrobex.meeting.sdk.UserInfo;
import com.welrobex.meeting.view.SketchpadView;
import com.tornelia.PreSpeak;
import com.util.bmp.DecodeBmp;
import com.video.core.RenderManager;
import com.video.core.VideoCaptureDevice;

import java.io.File;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;

public class MainActivity extends BaseActivity {
	/**
	 * Set in onDestroy. setLayoutView, showSelectDocImg and flipPage check it before they start an
	 * AsyncTask.
	 */
	private boolean isDestroyed;
	private static final String TAG = "MainActivity";
	/**
	 * Private message codes for MediaManagerHandler: FADE_OUT hides the tool bar and CLICK_DOUBLE
	 * re-enables the camera switch button. Any other what value is read as a MediaManagerState
	 * event.
	 */
	private static final int FADE_OUT = 9999;
	private static final int CLICK_DOUBLE = 8888;
	// 工具栏自动隐藏的延时
	private static final int OVERLAY_TIMEOUT = 3000;
	private MediaPlayer mMediaPlayer = null;
	/**
	 * isSpeak means the local user holds the floor, and isExistSpeak means some user holds it.
	 * getSpeakerMan writes both, and the permission checks getConfMode, setRefreshMode and
	 * getAuthorityManagement read both.
	 */
	private boolean isSpeak;
	private boolean isExistSpeak;
	private boolean WhetherIsTheSpeaker;
	private boolean isFirst;
	private SharedPreferences mSharedPreferences;   
	private SharedPreferences mServerConfigSp;
	private int mSystemVol = 0;
	private int mCulVol = 0;
	private int mUsePcAudioLib;
	/**
	 * flag keeps the live-drawing loop of CanvasAsyncTask (type 0) running: STATE_POINT and
	 * STATE_LINE set it, and page, view and eraser events clear it. saveFlag set to true stops the
	 * replay loop (type 1) before its next path.
	 */
	private boolean flag;
	private boolean saveFlag;// 画笔的保存标志。
	ProgressDialog pd;
	PowerManager powerManager = null;
	PowerManager.WakeLock wakeLock = null;
	ConfManager confManager = ConfManager.shareInstance();
	MediaManager mediaManager = null;
	MediaShareManager screenManager = new MediaShareManager();
	/**
	 * Taken from ConfManager.GetUserId in onCreate, before DoLogin runs.
	 */
	public int localUserID = 0;
	private Context context;
	// 开启视频权限的Id集合
	public HashSet<Integer> openVideoInfo = new HashSet<Integer>();
	public boolean speechPatterns;
	DocShareManager mDocShareManager;
	private int localGroupID;									// 当前用户组Id
	private short[] userids;									// 判断过的用户
	private boolean isSelf = false;								// 重复被判断
	private Handler mHandle = null;

	/**
	 * The document page on screen. getCurDocPath, IsExistPage, setMatrix and the touch page-flip
	 * code read its file id, current page and matrix from here.
	 */
	public DocItem mCurDocItem;									// Cur doc item
	private int mCurViewId;										// 当前工作的的voviedid
	private List<DocItem> mDocOpenList = new ArrayList<DocItem>(); // doc open
																	// list
	private Bitmap mDocBmp;										// doc bmp

	/**
	 * A STATE_POINT or STATE_LINE bundle replaces this list as a whole. Eraser, MoveObjInfo,
	 * clearSaveCanvas and STATE_DEL_VIEW change it in place.
	 */
	private List<SaveCanvasPath> mSaveCanvasPathList;			// 保存画布轨迹列表
	private ArrayList<LineItem> mLineItemList;					// 保存新加入请求轨迹列表

	/**
	 * Holds at most one task. The code cancels it before starting the next one, and onPostExecute
	 * sets the field back to null.
	 */
	private CanvasAsyncTask canvasAsyncTask;					// 画板异步
	/**
	 * Stream id of the media share being received. Its owner's user id is dwMediaShareId - 7,
	 * which the audio code compares against.
	 */
	private int dwMediaShareId;
	/**
	 * Set from param2 of the first STATE_CREATE_VIEW, while it is still 0, and kept after that.
	 */
	private int docMax;

	/**
	 * @return the docMax
	 */
	public int getDocMax() {
		return docMax;
	}

	/**
	 * @param docMax
	 *            the docMax to set
	 */
	public void setDocMax(int docMax) {
		this.docMax = docMax;
	}

	// 检验是否有发言人、主持人
	public void setSpeakMan(boolean isSpeak) {
		this.isSpeak = isSpeak;
	}

	public boolean getSpeakMan() {
		return this.isSpeak;
	}

	public void setExistSpeakMan(boolean isExistSpeak) {
		this.isExistSpeak = isExistSpeak;
	}

	public boolean getExistSpeakMan() {
		return this.isExistSpeak;
	}

	public void setWhetherIsTheSpeaker(boolean WhetherIsTheSpeaker) {
		this.WhetherIsTheSpeaker = WhetherIsTheSpeaker;
	}

	public  boolean getWhetherIsTheSpeaker() {
		return this.WhetherIsTheSpeaker;
	}


	public void setIsFirst(boolean isFirst) {
		this.isFirst = isFirst;
	}

	public boolean getIsFirst() {
		return this.isFirst;
	}


	/**
	 * bLocalPreview is true while the local camera preview is running and listed in openVideoInfo.
	 * bMediaShare and bScreenShare are true while that share is received. bLocalVideo starts true,
	 * DoLogin replaces it with the result of StartCapture, and hasVideo returns it.
	 */
	boolean bLocalPreview = false;
	boolean bMediaShare = false;
	boolean bScreenShare = false;
	boolean bLocalVideo = true;
	int currentCameraIndex = 0;
	SurfaceView localVideo;
	RenderManager renderMgr;
	VideoCaptureDevice videoCaptureDevice = null;
	CheckBox btnBarSpeaker;
	CheckBox btnBarVideo;
	CheckBox btnBarData;
	CheckBox btnBarChat;
	CheckBox btnBarSetting;
	BadgeView badge;

	// 上次触摸事件的时间
	private long mTouchStartTime = 0; // 触摸计时

	private boolean mVisualEffect = true; // 默认启动视觉动画效果
	
	/**
	 * Count of STATE_MEDIA_STARTSEND_VIDEO events minus stop events. The capture device stops
	 * sending only when the count drops to zero.
	 */
	private int mSendVideoCount = 0;
	View bottomBar;
	View topBar;
	View toolBar;
	Button btnSwitchVideo;
	Button btnOpenVideo;
	CheckBox btnMuteMic;
	CheckBox btnMuteSpk;
	RadioButton radioDocShare;
	RadioButton radioMediaShare;
	RadioButton radioScreenShare;
	RadioGroup videolayoutGroup;
	RadioGroup datalayoutGroup;
	TextView titleView;
	TextView docshareTextViewPage;

	/**
	 * Set by joinPrivateChat and cleared by ExitPrivateChat and onStop. handleInsertSpeek ignores
	 * insert-speak events while it is set.
	 */
	private boolean m_IsPrivateChat;
	/**
	 * True while some document view is open for sharing. UpdateDataGroupForClose uses it to enable
	 * the document radio and to pick the data view.
	 */
	private boolean mDocShare;
	private SelectDocDir selectDocDialog;
	private Button mOpenDocDir;
	private  FrameLayout mDocLayout;
	private DocViewMng mDocViewMng;
	private TextView mPageInfo;
	private ImageView mDocImg;
	private SketchpadView sketchadview;
	private AudioManager mAudioManager = null;
	private int mCurVolume = 0; // 当前的媒体音量
	private boolean isflag = false;

	/**
	 * Ids that setOpenVideo sends to the other participants as the video layout. Unlike
	 * openVideoInfo it does not track which streams are decoded locally.
	 */
	private HashSet<Integer> openVideo = new HashSet<Integer>();
	/**
	 * Encoder settings for one bit-rate band. mCameraParams holds the active settings, and
	 * getParam builds a separate instance for a temporary re-encode. mGrade stays -1 until the
	 * first window-size event, and mRemoteNeedBitRate stays 0 until a remote switch request.
	 */
	class CameraPreviewParams {
		public int mWidth;
		public int mHeight;
		public int mMaxBitRate;
		public int mFrameRate;
		public int mFrameInterval;
		public int mScaleWidth;
		public int mScaleHeight;
		public int mGrade = -1;
		public boolean mUseHardware;
		public int mCurBitRate;
		public int mRemoteNeedBitRate = 0;

		/**
		 * Maps the stored "Quality" grade to a bit rate: 0 gives 64K, 1 gives 128K, 3 gives 384K,
		 * 4 gives 512K, 5 gives 768K, and 6 or 7 gives 1024K. Grade 2 and any other value fall
		 * through to the 256K default.
		 */
		public int getBitRateByGrade(int grade) {
			int bitRate = VideoCaptureDevice.BITRATE_256K;

			switch (grade) {
			case 0:
				bitRate = VideoCaptureDevice.BITRATE_64K;
				break;
			case 1:
				bitRate = VideoCaptureDevice.BITRATE_128K;
				break;
			case 3:
				bitRate = VideoCaptureDevice.BITRATE_384K;
				break;
			case 4:
				bitRate = VideoCaptureDevice.BITRATE_512K;
				break;
			case 5:
				bitRate = VideoCaptureDevice.BITRATE_768K;
				break;
			case 6:
			case 7:
				bitRate = VideoCaptureDevice.BITRATE_1024K;
				break;
			default:
				bitRate = VideoCaptureDevice.BITRATE_256K;
				break;
			}
			return bitRate;
		}

		/**
		 * Maps a window-size grade from STATE_MEDIA_SIZE_CHANGE to a bit rate: 1 gives 64K, 2 or 3
		 * gives 256K, 4 gives 384K, 5 gives 512K, 6 gives 768K and 7 gives 1024K. Unlike
		 * getBitRateByGrade, grade 0 and unknown grades give 256K.
		 */
		public int getBitRateByWndSize(int grade) {
			int bitRate = VideoCaptureDevice.BITRATE_256K;

			switch (grade) {
			case 1:
				bitRate = VideoCaptureDevice.BITRATE_64K;
				break;
			case 2:
			case 3:
				bitRate = VideoCaptureDevice.BITRATE_256K;
				break;
			case 4:
				bitRate = VideoCaptureDevice.BITRATE_384K;
				break;
			case 5:
				bitRate = VideoCaptureDevice.BITRATE_512K;
				break;
			case 6:
				bitRate = VideoCaptureDevice.BITRATE_768K;
				break;
			case 7:
				bitRate = VideoCaptureDevice.BITRATE_1024K;
				break;
			default:
				bitRate = VideoCaptureDevice.BITRATE_256K;
				break;
			}
			return bitRate;
		}

		private void setCameraParam(int width, int height, int bitRate,
				int frameRate, int frameInterval, int scaleWidth,
				int scaleHeight, boolean useHardware) {
			mWidth = width;
			mHeight = height;
			mMaxBitRate = bitRate;
			mFrameRate = frameRate;
			mFrameInterval = frameInterval;
			mScaleWidth = scaleWidth;
			mScaleHeight = scaleHeight;
			mUseHardware = useHardware;
		}

		/**
		 * Returns a new instance and leaves this one unchanged, so mCameraParams keeps its own
		 * band while WndSizeChange encodes at a lower rate. Capture is always 640x480; the band
		 * picks the scaled size, frame rate, frame interval and hardware flag. Example: a rate in
		 * [256K, 384K) gives 320x240 at 15 fps with interval 30 in software. A rate of 768K or
		 * more gives 640x480 at 10 fps with interval 2 in hardware. Rates below 64K share the 64K
		 * band.
		 */
		public CameraPreviewParams getParam(int bitRate) {
			CameraPreviewParams param = new CameraPreviewParams();

			if ((bitRate >= VideoCaptureDevice.BITRATE_64K && bitRate < VideoCaptureDevice.BITRATE_128K) || bitRate < VideoCaptureDevice.BITRATE_64K) {
				param.setCameraParam(640, 480, bitRate, 10, 30, 200, 160, false);
			} else if (bitRate >= VideoCaptureDevice.BITRATE_128K && bitRate < VideoCaptureDevice.BITRATE_256K) {
				param.setCameraParam(640, 480, bitRate, 15, 30, 200, 160, false);
			} else if (bitRate >= VideoCaptureDevice.BITRATE_256K && bitRate < VideoCaptureDevice.BITRATE_384K) {
				param.setCameraParam(640, 480, bitRate, 15, 30, 320, 240, false);
			} else if (bitRate >= VideoCaptureDevice.BITRATE_384K && bitRate < VideoCaptureDevice.BITRATE_512K) {
				param.setCameraParam(640, 480, bitRate, 15, 30, 320, 240, false);
			} else if (bitRate >= VideoCaptureDevice.BITRATE_512K && bitRate < VideoCaptureDevice.BITRATE_768K) {
				param.setCameraParam(640, 480, bitRate, 15, 30, 640, 480, false);
			} else if (bitRate >= VideoCaptureDevice.BITRATE_768K && bitRate < VideoCaptureDevice.BITRATE_1024K) {
				param.setCameraParam(640, 480, bitRate, 10, 2, 640, 480, true);
			} else {
				param.setCameraParam(640, 480, bitRate, 10, 2, 640, 480, true);
			}

			return param;
		}

		/**
		 * Uses the same band table as getParam but writes the result into this instance. If either
		 * table changes, change the other to match.
		 */
		public void initByBitRate(int bitRate) {
			if ((bitRate >= VideoCaptureDevice.BITRATE_64K && bitRate < VideoCaptureDevice.BITRATE_128K) || bitRate < VideoCaptureDevice.BITRATE_64K) {
				setCameraParam(640, 480, bitRate, 10, 30, 200, 160, false);
			} else if (bitRate >= VideoCaptureDevice.BITRATE_128K && bitRate < VideoCaptureDevice.BITRATE_256K) {
				setCameraParam(640, 480, bitRate, 15, 30, 200, 160, false);
			} else if (bitRate >= VideoCaptureDevice.BITRATE_256K && bitRate < VideoCaptureDevice.BITRATE_384K) {
				setCameraParam(640, 480, bitRate, 15, 30, 320, 240, false);
			} else if (bitRate >= VideoCaptureDevice.BITRATE_384K && bitRate < VideoCaptureDevice.BITRATE_512K) {
				setCameraParam(640, 480, bitRate, 15, 30, 320, 240, false);
			} else if (bitRate >= VideoCaptureDevice.BITRATE_512K && bitRate < VideoCaptureDevice.BITRATE_768K) {
				setCameraParam(640, 480, bitRate, 15, 30, 640, 480, false);
			} else if (bitRate >= VideoCaptureDevice.BITRATE_768K && bitRate < VideoCaptureDevice.BITRATE_1024K) {
				setCameraParam(640, 480, bitRate, 10, 2, 640, 480, true);
			} else {
				setCameraParam(640, 480, bitRate, 10, 2, 640, 480, true);
			}
		}
	}

	private CameraPreviewParams mCameraParams = new CameraPreviewParams();

	/**
	 * Null or empty text hides and stops the banner. Other text restarts scrolling only when it
	 * differs from the text shown, so repeated identical updates leave the banner alone.
	 */
	private void updateScrollText(String showMsg) {
		AutoScrollTextView auto = (AutoScrollTextView) findViewById(R.id.autoTxt);
		if (showMsg == null || showMsg.length() == 0) {
			auto.stopScroll();
			auto.setVisibility(View.INVISIBLE);
		} else {
			if (auto.getText().toString().compareTo(showMsg) != 0) {
				auto.setVisibility(View.VISIBLE);
				auto.setText(showMsg);
				auto.setSpeed(2.5f);
				auto.bringToFront();
				auto.startScroll();
			}
		}
	}

	/**
	 * onOff true routes audio to the headset and false to the loud speaker. The method first
	 * restores the saved call volume and tells MediaManager. It then calls setSpeakerphoneOn up to
	 * 5 times, 30 ms apart, until isSpeakerphoneOn reports the wanted state, so the caller can
	 * block for about 150 ms. After Exit has cleared mediaManager it does nothing.
	 */
	public void OnHeadSet(boolean onOff) {
		if (mediaManager != null) {
			mAudioManager.setStreamVolume(AudioManager.STREAM_MUSIC, mCulVol,
					AudioManager.FLAG_PLAY_SOUND);
			if (onOff) {
				int cnt = 0;
				mediaManager.SetLoudspeakerStatus(false);

				do {
					if (!mAudioManager.isSpeakerphoneOn()) {
						break;
					}

					mAudioManager.setSpeakerphoneOn(false);

					localSleep(30);
				} while (++cnt < 5);
			} else //goto speaker
			{
				int cnt = 0;

				mediaManager.SetLoudspeakerStatus(true);

				do {
					if (mAudioManager.isSpeakerphoneOn()) {
						break;
					}

					mAudioManager.setSpeakerphoneOn(true);

					localSleep(30);
				} while (++cnt < 5);
			}
		}
	}

	/**
	 * Sleeps on the caller's thread. An interrupt ends the sleep early and is only logged.
	 */
	private void localSleep(long milliseconds) {
		try {
			Thread.sleep(milliseconds);
		} catch (InterruptedException e) {
			e.printStackTrace();
		}
	}

	/**
	 * One Toast is shared by showNotify and showError, so each new message updates the same Toast
	 * instead of creating another.
	 */
	private Toast toast;

	/**
	 * Shows the Toast centred. showError moves the same Toast to the bottom, so each call sets its
	 * own gravity before showing.
	 */
	public void showNotify(String msg) {
		if (toast == null) {
			toast = Toast.makeText(getApplicationContext(), msg, Toast.LENGTH_SHORT);
		} else {
			toast.setText(msg);
			toast.setDuration(Toast.LENGTH_SHORT);
		}
		toast.setGravity(Gravity.CENTER, 0, 0);

		toast.show();
	}

	@Override
	public void showError(String msg) {
		if (toast == null) {
			toast = Toast.makeText(getApplicationContext(), msg, Toast.LENGTH_SHORT);
		} else {
			toast.setText(msg);
			toast.setDuration(Toast.LENGTH_SHORT);
		}
		toast.setGravity(Gravity.BOTTOM, 0, 0);
		toast.show();
	}

	/**
	 * If some user holds the floor, returns true only when that user is the local user. If nobody
	 * holds it, returns true in free mode and false otherwise.
	 */
	public boolean getConfMode() {
		if (confManager.isFreeMode()) {
			if (getExistSpeakMan()) {
				if (getSpeakMan()) {
					return true;
				} else {
					return false;
				}
			} else {
				return true;
			}
		} else {
			if (getExistSpeakMan()) {
				if (getSpeakMan()) {
					return true;
				} else {
					return false;
				}
			} else {
				return confManager.isChair() ? false : false;
			}
		}
	}

	/**
	 * Makes the same decision as getAuthorityManagement: setPullRefresh when the local user may
	 * control documents, setCanPullRefresh otherwise. selectDocDialog must be non-null; both
	 * callers in ConfManagerHandler check this first.
	 */
	public void setRefreshMode() {
		if (confManager.isFreeMode()) {
			if (getExistSpeakMan()) {
				if (getSpeakMan()) {
					selectDocDialog.setPullRefresh();
				} else {
					selectDocDialog.setCanPullRefresh();
				}
			} else {
				selectDocDialog.setPullRefresh();
			}
		} else {
			if (getExistSpeakMan()) {
				if (getSpeakMan()) {
					selectDocDialog.setPullRefresh();
				} else {
					selectDocDialog.setCanPullRefresh();
				}
			} else {
				if (confManager.isChair()) {
					selectDocDialog.setPullRefresh();
				} else {
					selectDocDialog.setCanPullRefresh();
				}
			}
		}
	}

	//权限管理
	public boolean getAuthorityManagement()
	{
		// Decides who may flip pages and drag a page sideways. If someone holds the floor, only
		// that user may. If nobody does, anyone may in free mode, and outside free mode only the
		// chair. Example: not free mode, no floor holder, local user is chair, so the result is
		// true.
		if (confManager.isFreeMode()) {
			if (getExistSpeakMan()) {
				if (getSpeakMan()) {
					return true;
				} else {
					return false;
				}
			} else {
				return true;
			}
		} else {
			if (getExistSpeakMan()) {
				if (getSpeakMan()) {
					return true;
				} else {
					return false;
				}
			} else {
				if (confManager.isChair()) {

					return true;
				} else {
					return false;
				}
			}
		}
	}

	/**
	 * Restarts capture at the stored grade. The default grade 1 gives 128K, which initByBitRate
	 * turns into 640x480 capture scaled to 200x160 at 15 fps. The remote bit-rate request is
	 * cleared first so WndSizeChange is not capped by an old request. Encoding is switched only
	 * when StartCapture returns a non-negative result.
	 */
	public void ReloadVideo() {
		int value = mSharedPreferences.getInt("Quality", 1);
		Log.d(TAG, String.format("VideoSize=%d", value));
		mCameraParams.mRemoteNeedBitRate = 0;
		int bitRate = mCameraParams.getBitRateByGrade(value);
		mCameraParams.initByBitRate(bitRate);
		mediaManager.setSystemBitRate(bitRate);
		int ret = videoCaptureDevice.StartCapture(mCameraParams.mWidth,
				mCameraParams.mHeight, localVideo.getHolder());

		if (ret >= 0) {
			switchEncode(value);
		}
	}

	/**
	 * The only handler for STATE_CONF_AUDIOSTATUS. Every status change goes to
	 * HandleNormalAudioStatus.
	 */
	private void HandleAudioStatus(int wUserID, int bSpeekStatus, int bOldSpeekStatus, int dwAudioPassword) {
		HandleNormalAudioStatus(wUserID, bSpeekStatus, bOldSpeekStatus, dwAudioPassword);
	}

	/**
	 * Status values follow the inline notes: 0 means no floor, 1 means applying, 2 means holding.
	 * For the local user, the status only changes the speak button and shows a notice. For other
	 * users, 0 stops their audio, and 2 rebuilds audio reception for every floor holder by
	 * private-chat group.
	 */
	private void HandleNormalAudioStatus(int wUserID, int bSpeekStatus,
			int bOldSpeekStatus, int dwAudioPassword) {
		if (wUserID == this.localUserID) //
		{
			if (bSpeekStatus == 0)//normal user
			{
				if (bOldSpeekStatus == 1) {
					showNotify("你已经放弃申请发言.");
				} else {
					showNotify("你已经放弃发言权.");
				}
				this.btnBarSpeaker.setChecked(false);
				this.btnBarSpeaker.setText("我要发言");
			} else {
				if (bSpeekStatus == 1) //apply speek
				{

					this.btnBarSpeaker.setText("取消申请");
					this.btnBarSpeaker.setChecked(true);
				} else if (bSpeekStatus == 2) //owner speek
				{
					showNotify("你已经获得发言权.");
					this.btnBarSpeaker.setText("取消发言");
					this.btnBarSpeaker.setChecked(true);
				}
			}
		} else {
			if (bSpeekStatus == 0) //放弃语音
			{
				// Keeps the owner's audio running while that owner's media share (user id + 7) is
				// being received, because OpenMediaShare started that audio.
				if (!bMediaShare || wUserID + 7 != dwMediaShareId) {
					this.mediaManager.StopRecvAudio(wUserID);
				}

			} else if (bSpeekStatus == 2) {
				// The local group id is read again on each status-2 event, so changes made by
				// handleUserPrivateData take effect here.
				UserInfo[] userInfo = this.confManager.GetUsers();
				for (UserInfo tmp : userInfo) {
					if (tmp.UserID == this.localUserID) {
						this.localGroupID = tmp.dwPrivateChatGroupID;
					}
				}

				// 只接收同一私聊组中发言人的语音
				for (int i = 0; i < userInfo.length; i++) {
					UserInfo tmp = userInfo[i];
					if (this.localUserID != tmp.UserID) {
						if (tmp.UserSpeek == 2) {
							if (this.localGroupID == tmp.dwPrivateChatGroupID) {
								this.mediaManager.StartRecvAudio(
										tmp.UserID, tmp.MediaPassword);
							} else {
								this.mediaManager.StopRecvAudio(tmp.UserID);
							}
						}
					}
				}
			}
		}
	}

	/**
	 * Restores the local user's floor request from bOldSpeekStatus: 0 cancels the request, 2 asks
	 * for the floor again, and 1 only updates the button. For other users it starts or stops audio
	 * by the new status without the group check used in HandleNormalAudioStatus.
	 */
	private void HandleExitPrivateChatAudioStatus(int wUserID,
			int bSpeekStatus, int bOldSpeekStatus, int dwAudioPassword) {
		if (wUserID == this.localUserID) //
		{
			if (bOldSpeekStatus == 0)//normal user
			{
				this.btnBarSpeaker.setChecked(false);
				this.btnBarSpeaker.setText("我要发言");
				this.confManager.RequestSpeek(false);
			} else {
				if (bOldSpeekStatus == 1) //apply speek
				{
					this.btnBarSpeaker.setText("取消申请");
					this.btnBarSpeaker.setChecked(true);
				} else if (bOldSpeekStatus == 2) //owner speek
				{
					this.btnBarSpeaker.setText("取消发言");
					this.btnBarSpeaker.setChecked(true);
					this.confManager.RequestSpeek(true);
				}
			}
		} else {
			if (bSpeekStatus == 0) //放弃语音
			{
				if (!bMediaShare ||  wUserID + 7 != dwMediaShareId) {
					this.mediaManager.StopRecvAudio(wUserID);
				}
			} else if (bSpeekStatus == 2) {
				{
					this.mediaManager.StartRecvAudio(wUserID, dwAudioPassword);
				}
			}
		}

	}


	/**
	 * The handler is removed before the notice and Exit, so no more conference events reach the
	 * activity while it shuts down.
	 */
	void HandleServerDisconnect() {
		this.confManager.removeHandler(ConfManagerHandler);
		showNotify("网络状况不佳，和服务器连接已经断开！");
		Exit();
	}

	void HandleKickOut() {
		this.confManager.removeHandler(ConfManagerHandler);
		showNotify("你已经被管理员请出会议室！");
		Exit();
	}

	/**
	 * When bBroadcast > 0, the local stream and the layout entry are both opened. Otherwise the
	 * layout entry is removed before the stream is closed.
	 */
	void HandleBroadcastVideo(int wUserID, int result, int dwVideoPassword,
			int bBroadcast) {
		if (bBroadcast > 0) {
			this.OpenRemoteVideo(wUserID, dwVideoPassword);
			this.OpenRemoteVideoInfo(wUserID, dwVideoPassword);
		} else {
			this.CloseRemoteVideoInfo(wUserID);
			this.CloseRemoteVideo(wUserID);
		}
	}

	private boolean isMaxRecv() {
		return this.openVideoInfo.size() >= 6;
	}

	/**
	 * Records wUserID in openVideoInfo and refreshes the video layout. The local id starts the
	 * camera preview. An id with id % 8 == 7 is a media share and goes to OpenMediaShare. Any
	 * other id starts receiving video and sends SendRecvVideoGrade(id, 1, 1). Decoding starts only
	 * while openVideoInfo holds 6 or fewer ids, but the id is recorded either way. With
	 * speechPatterns set, only media-share ids are handled.
	 */
	public void OpenRemoteVideo(int wUserID, int dwVideoPassword) {
		if (!speechPatterns || wUserID % 8 == 7) {
			if (wUserID == this.localUserID) {
				if (!this.openVideoInfo.contains(wUserID) && this.bLocalPreview == false) {
					if (this.openVideoInfo.size() <= 6) {
						this.videoCaptureDevice.StartPreview(renderMgr.GetHandle());
					}
					this.bLocalPreview = true;
					this.openVideoInfo.add(this.localUserID);
					UpdateLayout(false);
				}
			} else {
				if (wUserID % 8 == 7) {
					this.OpenMediaShare(wUserID, dwVideoPassword);
				} else {
					if (!this.openVideoInfo.contains(wUserID)) {
						if (this.openVideoInfo.size() <= 6) {
							this.mediaManager.StartRecvVideo(wUserID,
									dwVideoPassword);
							this.mediaManager.SendRecvVideoGrade(wUserID, 1, 1);

						}
						this.openVideoInfo.add(wUserID);
						UpdateLayout(false);
					}
				}
			}
		}
	}
	/**
	 * Mask the bit
	 */
	int getMask(short mask)
	{
		// Returns the index of the lowest set bit among the low eight bits of mask, or -1 if none
		// of them is set. Example: 0x0C gives 2, and 0x100 gives -1.
		for (int i = 0; i<8; i++){
			int num =(1 << i);
			if ((num & mask) > 0)
				return i;
		}
		return -1;
	}
	/**
	 * Add Open video
	 */
	public void OpenRemoteVideoInfo(int wUserID, int dwVideoPassword) {
		// Maintains openVideo, the list of ids the other participants are told to show, and then
		// publishes it with setOpenVideo(1, 0). The first time the set is empty, it is filled from
		// the conference user list. An id already present returns early and nothing is published.
		// Media-share ids go to OpenMediaShare.
		if (!speechPatterns || wUserID % 8 == 7) {
			if(openVideo.size()<=0){
				getOpenVideo();
			}

			if (wUserID == this.localUserID) {
				if (openVideo.contains(wUserID)) {
					return;
				} else {
					this.openVideo.add(this.localUserID);
					UpdateLayout(false);
				}
			} else {
				if (wUserID % 8 == 7) {
					this.OpenMediaShare(wUserID, dwVideoPassword);
				} else {
					if (openVideo.contains(wUserID)) {
						return;
					} else {
						this.openVideo.add(wUserID);
						UpdateLayout(false);
					}
				}
			}
			setOpenVideo(1, 0);
		}
	}
	/**
	 * Get open video
	 */
	private void getOpenVideo() {
		// Adds each user whose VideoBroadcast has a set bit among its low eight bits, as getMask
		// reports. A user with none of those bits set gets -1 and is skipped.
		UserInfo[] userInfo = this.confManager.GetUsers();
		for (int i = 0; i < userInfo.length; i++) {
			UserInfo tmp = userInfo[i];
			int openIndex=getMask(tmp.VideoBroadcast);
			if (openIndex>= 0||openIndex== 7)
				this.openVideo.add(tmp.UserID);
		}
		
	}

	/**
	 * Reverse of OpenRemoteVideoInfo. An absent id returns without publishing. The call uses
	 * closeType 1, so a set that is now empty is sent as it is and not refilled from the user
	 * list.
	 */
	public void CloseRemoteVideoInfo(int wUserID) {
		if (!speechPatterns || wUserID % 8 == 7) {
			if (wUserID == this.localUserID) {
				if (!this.openVideo.contains(wUserID) ) {
					return;
				} else {
					this.openVideo.remove(wUserID);
					UpdateLayout(false);
				}
			} else {
				if (wUserID % 8 == 7) {
					this.CloseMediaShare(wUserID);
				}else{
					if (!this.openVideo.contains(wUserID)) {
						return;
					} else {
						this.openVideo.remove(wUserID);
						UpdateLayout(false);
					}
				}
			}
			setOpenVideo(1, 1);
		}
	}


	/**
	 * Converts openVideo into a layout request. winModes depends on the set size: 1 gives 0, 2
	 * gives 11, 3 to 4 give 1, 5 to 9 give 8, and 10 to 16 give 9. Ids are copied in iteration
	 * order into a 37-entry array, and displayMode is always 2. type 1 always sends. type 0, a
	 * local tab switch, sends the video layout on the video tab or an empty layout with display
	 * mode 4 on the data tab. closeType 0 refills an empty set from the user list first.
	 */
	public void setOpenVideo(int type, int closeType) {
		if(openVideo.size()<=0&& closeType==0){
			getOpenVideo();
		}
			short[] openVideoShort = new short[37];
			// "userids"
			int i = 0;
			int winModes = 0;
			int displayMode = 2;
			for (Iterator<Integer> iterator = this.openVideo.iterator(); iterator
					.hasNext();) {
				Integer next = iterator.next();
				// 根据不同开启人数,转换对应的模式
				if (openVideo.size() == 1) {
					winModes = 0;
					openVideoShort[i] = next.shortValue();
				} else if (openVideo.size() == 2) {
					openVideoShort[i] = next.shortValue();
					winModes = 11;

				} else if (openVideo.size() > 2 && openVideo.size() <= 4) {
					openVideoShort[i] = next.shortValue();
					winModes = 1;
				} else if (openVideo.size() > 4 && openVideo.size() <= 9) {
					openVideoShort[i] = next.shortValue();
					winModes = 8;
				} else if (openVideo.size() > 9 && openVideo.size() <= 16) {
					openVideoShort[i] = next.shortValue();
					winModes = 9;
				}
				i++;
			}

			if (type == 1) {
				setLayoutView(winModes, displayMode, openVideoShort, openVideo.size());
			} else if (type == 0) {
				// 本地切换场景
				if (btnBarVideo.isChecked()) {
						setLayoutView(winModes, displayMode,
								openVideoShort, openVideo.size());
				} else if (btnBarData.isChecked()) {
					if (userids == null) {
						userids = new short[0];
					}
					setLayoutView(0,
							4,
							userids, 0);
				}
			}
		
	}


	/**
	 * Tells the capture device that a share is on screen, then shows the checked share. For a
	 * media or screen share, its render is moved first, enabled and given the full layout, and the
	 * document view is hidden. For the document radio, the document view is shown. SwitchData is
	 * posted with a 1 ms delay, so it runs after the current message has finished. In
	 * speechPatterns mode a media share only turns the background black.
	 */
	private void UpdateDataLayout() {
		if (this.videoCaptureDevice != null) {
			this.videoCaptureDevice.setDocShareFlag(true);
		}
		int resId = this.datalayoutGroup.getCheckedRadioButtonId();
		switch (resId) {
			case R.id.radioMediaShare:
				if (bMediaShare) {
					this.mDocViewMng.hide();
					if (!this.speechPatterns) {
						int render = this.mediaManager.GetVideoRender(this.dwMediaShareId);

						this.renderMgr.SetRenderToFirst(render);
						this.renderMgr.SetRenderEnable(render, true);
						this.renderMgr.SetVideoRenderLayout(1, 1, 1, 1);
						new Handler().postDelayed(new Runnable(){

							@Override
							public void run() {
								mediaManager.SwitchData(false, true, dwMediaShareId);
							}}, 1);
					} else {
						//执行黑屏
						this.renderMgr.setBackgroundColor(Color.BLACK);
					}
				}
				break;
			case R.id.radioScreenShare:
				if (bScreenShare) {
					this.mDocViewMng.hide();
					int render = this.screenManager.GetRender();
					this.renderMgr.SetRenderToFirst(render);
					this.renderMgr.SetRenderEnable(render, true);
					this.renderMgr.SetVideoRenderLayout(1, 1, 1, 1);
					new Handler().postDelayed(new Runnable(){

						@Override
						public void run() {
							mediaManager.SwitchData(true, false, dwMediaShareId);
						}}, 1);
					this.renderMgr.SetKeepAspectRatio(false);
				}
				break;
			case R.id.radioDocShare:
				if (this.mDocShare) {
					this.mDocViewMng.show();
					radioDocShare.setEnabled(true);
					radioDocShare.setChecked(true);
				}
				break;
			default:
				break;
		}
	}

	/**
	 * Undoes UpdateDataLayout: share renders move to the end and are disabled, aspect ratio is
	 * kept, and the grid follows the layout radio. In auto mode the size of openVideoInfo picks
	 * the arguments: 0 or 1 gives (1,1,1,1), 2 gives (2,1,1,1), 3 or 4 gives (2,2,1,1), and 5 or
	 * more gives (3,2,1,1). SwitchData(false, false, …) is posted after that.
	 */
	private void UpdateVideoLayout() {
		if (this.videoCaptureDevice != null) {
			this.videoCaptureDevice.setDocShareFlag(false);
		}

		int render = 0;
		if (bMediaShare&&!speechPatterns) {
			render = this.mediaManager.GetVideoRender(this.dwMediaShareId);
			this.renderMgr.SetRenderToLast(render);
			this.renderMgr.SetRenderEnable(render, false);
		}
		if (bScreenShare) {
			render = this.screenManager.GetRender();
			this.renderMgr.SetRenderToLast(render);
			this.renderMgr.SetRenderEnable(render, false);
		}
		if (this.renderMgr != null) {
			this.renderMgr.SetKeepAspectRatio(true);
		}
		RadioGroup group = (RadioGroup) this.findViewById(R.id.radioVideoLayout);
		int id = group.getCheckedRadioButtonId();
		switch (id) {
			case R.id.radioAuto: {
				int cnt = this.openVideoInfo.size();
				switch (cnt) {
					case 0:
					case 1:
						this.renderMgr.SetVideoRenderLayout(1, 1, 1, 1);
						break;
					case 2:
						this.renderMgr.SetVideoRenderLayout(2, 1, 1, 1);
						break;
					case 3:
					case 4:
						this.renderMgr.SetVideoRenderLayout(2, 2, 1, 1);
						break;
					case 5:
					case 6:
						this.renderMgr.SetVideoRenderLayout(3, 2, 1, 1);
						break;
					default:
						renderMgr.SetVideoRenderLayout(3, 2, 1, 1);
				}
				break;
			}
			case R.id.radioP2P:
				this.renderMgr.SetVideoRenderLayout(0, 0, 1, 1);
				break;
			case R.id.radioSix:
				this.renderMgr.SetVideoRenderLayout(3, 2, 2, 2);
				break;
		}
		new Handler().postDelayed(new Runnable() {

			@Override
			public void run() {
				if (mediaManager != null) {
					mediaManager.SwitchData(false, false,
							dwMediaShareId);
				}
			}
		}, 1);
	}

	/**
	 * Applies a layout only when the open tab and the kind of change match: data changes while the
	 * data tab is checked, video changes while it is not. A video change that arrives on the data
	 * tab is applied later, when SwitchVideoView calls UpdateLayout(false).
	 */
	private void UpdateLayout(boolean bDataChange) {
		if (this.btnBarData.isChecked()) {
			if (bDataChange) {
				UpdateDataLayout();
			}
		} else {
			if (!bDataChange) {
				UpdateVideoLayout();
			}
		}
	}

	/**
	 * Reverse of OpenRemoteVideo. The local id stops the preview only if it was running,
	 * media-share ids go to CloseMediaShare, and other ids stop receiving. Ids not in
	 * openVideoInfo return early, so a second close does nothing.
	 */
	public void CloseRemoteVideo(int wUserID) {
		if (!speechPatterns || wUserID % 8 == 7) {
			if (wUserID == this.localUserID) {
				if (!this.openVideoInfo.contains(wUserID) ||
						this.bLocalPreview == false) {
					return;
				}
				this.videoCaptureDevice.StopPreview();
				this.bLocalPreview = false;
				this.openVideoInfo.remove(wUserID);
				UpdateLayout(false);
			} else {
				if (wUserID % 8 == 7) {
					this.CloseMediaShare(wUserID);
				} else {
					if (!this.openVideoInfo.contains(wUserID)) {
						return;
					}
					this.mediaManager.StopRecvVideo(wUserID);
					this.openVideoInfo.remove(wUserID);
					UpdateLayout(false);
				}
			}
		}
	}

	public void SwitchDataView() {
		btnBarVideo.setChecked(false);
		btnBarData.setChecked(true);
		this.mDocViewMng.show();
		UpdateLayout(true);
		UpdateToolBar();
	}
	/**
	 * Used when no document is open. The document area shows a black bitmap instead of a page, and
	 * the tab check boxes are left as they are.
	 */
	public void SwitchDataViewHide() {
		this.mDocViewMng.show();
		this.mDocViewMng.hideColor();
		UpdateLayout(true);
		UpdateToolBar();
	}

	/**
	 * Acts only while the top bar is visible. The video tab shows the layout radios and the camera
	 * switch; the data tab shows the share radios and the open-document button.
	 */
	private void UpdateToolBar() {
		// 控制顶部按钮
		if (topBar.getVisibility() == View.VISIBLE) {
			if (btnBarVideo.isChecked()) {
				videolayoutGroup.setVisibility(View.VISIBLE);
				datalayoutGroup.setVisibility(View.GONE);
				btnSwitchVideo.setVisibility(View.VISIBLE);
				mOpenDocDir.setVisibility(View.GONE);
			} else {
				datalayoutGroup.setVisibility(View.VISIBLE);
				videolayoutGroup.setVisibility(View.GONE);
				btnSwitchVideo.setVisibility(View.GONE);
				mOpenDocDir.setVisibility(View.VISIBLE);
			}
		}
	}

	private void SwitchVideoView() {
		btnBarVideo.setChecked(true);
		btnBarData.setChecked(false);
		this.mDocViewMng.hide();
		UpdateLayout(false);
		UpdateToolBar();
	}

	/**
	 * Acts only for the user whose screen share is open, so a close event from another user leaves
	 * the share alone.
	 */
	private void CloseScreenShare(int usr) {
		if (this.bScreenShare && this.dwScreenID == usr) {
			this.dwScreenID = 0;
			this.bScreenShare = false;
			this.screenManager.StopRecv();
			UpdateDataGroupForClose();
		}
	}
	private int dwScreenID;

	/**
	 * Ignored while a screen share is already open, so a second sharer does not replace the first.
	 * In speechPatterns mode reception is not started and the background turns black, but the
	 * share is still marked open and the data view is shown.
	 */
	private void OpenScreenShare(int usr, int pwd) {
		if (!this.bScreenShare) {
			if (!this.speechPatterns) {
				this.screenManager.StartRecv((short) usr, pwd);
			} else {
				//执行黑屏
				this.renderMgr.setBackgroundColor(Color.BLACK);
			}
			this.dwScreenID = usr;
			this.bScreenShare = true;

			radioScreenShare.setEnabled(true);
			radioScreenShare.setChecked(true);
			SwitchDataView();
		}
	}

	/**
	 * wUserID is the share stream, and its owner is wUserID - 7. The owner's audio is started here
	 * only when the owner is not a speaker, because a speaker's audio is already being received.
	 * Ignored while another media share is open.
	 */
	private void OpenMediaShare(int wUserID, int pwd) {
		if (!this.bMediaShare) {
			if (!this.confManager.isSpeaker(wUserID - 7)) {
				this.mediaManager.StartRecvAudio(wUserID - 7, pwd);
			}
			this.mediaManager.StartRecvVideo(wUserID, pwd);
			this.dwMediaShareId = wUserID;
			this.bMediaShare = true;

			radioMediaShare.setChecked(true);
			radioMediaShare.setEnabled(true);

			SwitchDataView();
		}
	}

	/**
	 * Stops the owner's audio only when nothing else needs it: the owner is neither a speaker nor
	 * an insert speaker.
	 */
	private void CloseMediaShare(int wUserID) {
		if (this.bMediaShare && wUserID == this.dwMediaShareId) {
			if (!this.confManager.isSpeaker(wUserID - 7) && !this.confManager.isInsertSpeaker(wUserID - 7)) {
				this.mediaManager.StopRecvAudio(wUserID - 7);
			}
			this.mediaManager.StopRecvVideo(wUserID);
			this.bMediaShare = false;
			UpdateDataGroupForClose();
		}
	}

	/**
	 * Closes all eight stream ids usrID to usrID+7, which covers the camera (offset 0) and the
	 * media share (offset 7). The screen share is closed too if this user owned it.
	 */
	private void onUserDel(int usrID) {
		for (int i = 0; i < 8; i++) {
			this.CloseRemoteVideo(usrID + i);
		}
		if (usrID == this.dwScreenID) {
			this.CloseScreenShare(usrID);
		}
	}

	private void onUserUpdate(int usrID) {
		this.updateViewTitle();
	}

	/**
	 * The title shows the conference name, the count of online users and MaxUser from the
	 * conference info.
	 */
	private void updateViewTitle() {
		String msg = String.format("%s (在线:%d/%d人)",
				confManager.mConfInfo.ConfName,
				confManager.GetUserCount(), confManager.mConfInfo.MaxUser);
		this.titleView.setText(msg);
	}

	//发言人

	protected void getSpeakerMan(int wUserID, int bSpeekStatus,
			int bOldSpeekStatus) {

		// Tracks the floor from STATE_USER_LEADINGSTATUS. For the local user, 0 releases the
		// floor, 1 applies for it and 2 holds it, and the document radios follow. isExistSpeak is
		// left alone while a floor holder is known and the local user is applying or was applying,
		// so another user's hold is not cleared. On gaining the floor, the layout for the current
		// tab is published. For other users, 2 marks a floor holder and any other status clears
		// the mark.
		if (localUserID == wUserID) {
			boolean isSpeakerMan = false;
			if (bSpeekStatus == 0) {
				isSpeakerMan = false;
				setIsFirst(false);
				setWhetherIsTheSpeaker(true);
				docRadioDisEnable();
			} else if (bSpeekStatus == 1) {
				// 申请发言中
				isSpeakerMan = false;
				setIsFirst(true);
				setWhetherIsTheSpeaker(false);
				docRadioDisEnable();
			} else if (bSpeekStatus == 2) {
				// 已获得发言权
				isSpeakerMan = true;
				setIsFirst(false);
				setWhetherIsTheSpeaker(true);
				docRadioEnable();
			}
			setSpeakMan(isSpeakerMan);
			if ((getExistSpeakMan() && (bSpeekStatus == 1 || bOldSpeekStatus == 1))) {

			} else {
				setExistSpeakMan(isSpeakerMan);
			}

			if (isSpeakerMan) {
				if (btnBarData.isChecked()) {
					if (userids == null) {
						userids = new short[37];
					}
					setLayoutView(0, 4,
							userids, 0);

				} else if (btnBarVideo.isChecked()) {
					setOpenVideo(0, 0);
				}
			}
			if (dialog != null)
				dialog.getSpeakerMan(bSpeekStatus);
		} else {
			boolean isExist = false;
			if (bSpeekStatus == 0) {
				isExist = false;
			} else if (bSpeekStatus == 2) {
				isExist = true;
			}
			setExistSpeakMan(isExist);
		}
	}

	//查找用户

	private boolean findUser(int wUserId) {
		UserInfo[] userInfo = this.confManager.GetUsers();
		for (int i = 0; i < userInfo.length; i++) {
			UserInfo tmp = userInfo[i];
			if (tmp.UserID == wUserId) {
				return true;
			}
		}
		return false;
	}

	/**
	 * Applies a remote quality setting only when wUserId is in the user list. The grade is clamped
	 * to 0..6, saved and applied. Example: videoGrade 9 becomes 6, ConfManager gets grade byte 7,
	 * and switchEncode(6) selects 1024K.
	 */
	private void handleMediaInfo(int wUserId, int videoGrade, int netStatus) {
		if (findUser(wUserId)) {
			// 切换视频画面的质量
			videoGrade = videoGrade < 0 ? 0 : videoGrade;
			videoGrade = videoGrade > 6 ? 6 : videoGrade;

			SharedPreferences.Editor edit = mSharedPreferences.edit();
			edit.putInt("Quality", videoGrade);
			edit.putInt("netStatus", netStatus);
			edit.commit();
			setVideoFec(netStatus);
			confManager.setBitRateGrade((byte) (videoGrade + 1));
			switchEncode(videoGrade);
		}
	}

	/**
	 * Saves and applies the remote auto bit-rate flag only for known users. DoLogin reads
	 * "VideoBitRateAuto" back when the meeting is joined again.
	 */
	private void handleRemoteInfo(int wUserId, int videoAuto, int netStatus) {
		if (findUser(wUserId)) {
			// 设置是否自动调节
			SharedPreferences.Editor edit = mSharedPreferences.edit();
			edit.putInt("VideoBitRateAuto", videoAuto);
			edit.commit();
			mediaManager.EnableVideoBitRateAuto(videoAuto);
		}
	}

	/**
	 * FEC is turned on when netStatus > 0, so DoLogin's default of 1 starts with FEC on and 0
	 * turns it off.
	 */
	public void setVideoFec(int netStatus) {
		boolean enableFec = netStatus <= 0 ? false : true;
		mediaManager.EnableVideoFEC(enableFec);
		confManager.setNetStatus((byte) netStatus);
	}

	public void setDownVideo(int downVideoStatus) {
		mediaManager.EnableVideoBitRateAuto(downVideoStatus);
	}

	public void setVisualEffect(boolean status) {
		mVisualEffect = status;
	}


	/**
	 * Starts or stops the audio of an inserted speaker. While the local user is in a private chat,
	 * the event is only logged.
	 */
	private void handleInsertSpeek(int wUserId, int speekUserId, int receiveFlag) {
		if (!m_IsPrivateChat) {
			UserInfo user = null;
			UserInfo[] userInfo = this.confManager.GetUsers();
			int i = 0;
			for (i = 0; i < userInfo.length; i++) {
				UserInfo tmp = userInfo[i];
				if (tmp.UserID == speekUserId) {
					user = tmp;
					break;
				}
			}
			// The loop reached the end without a break, so speekUserId is not in the user list and
			// user is still null.
			if (i == userInfo.length) {
				Log.e(TAG, "dont find user insert speek");
				return;
			}
			if (receiveFlag > 0) {
				this.mediaManager.StartRecvAudio(speekUserId, user.MediaPassword);
			} else {
				// Stops audio only for a user who does not hold the floor and whose media share
				// (user id + 7) is not the one being received.
				if (user.UserSpeek != 2) {
					if (user.UserID
							+ 7 != dwMediaShareId) {
						this.mediaManager.StopRecvAudio(speekUserId);
					}
				}
			}
		} else {
			// 私聊时不处理插入发言
			Log.i(TAG, "local user in private chat, not handle insert speek");
		}

	}

	/**
	 * Passes the message to the chat dialog. While the dialog is hidden, the unread badge goes up
	 * by one; onBtnBarChatClick resets it.
	 */
	private void handleStateChat(Message msg) {
		String title = msg.getData().getString("title");
		String message = msg.getData().getString("message");
		this.chatDialog.OnChat(title, message);

		if (!this.chatDialog.isShowing()) {
			this.badge.increment(1);
			this.badge.show();
			this.badge.invalidate();
		}
	}

	/**
	 * Writes the new and the previous private-chat group ids into the matching entries of the
	 * array GetUsers returns.
	 */
	private void handleUserPrivateData(int userId, int groupId, int oldGroupId, int param) {
		UserInfo[] userInfo = this.confManager.GetUsers();
		for (int i = 0; i < userInfo.length; i++) {
			UserInfo tmp = userInfo[i];
			if (tmp.UserID == userId) {
				tmp.dwPrivateChatGroupID = groupId;
				tmp.dwOldPrivateChatGroupID = oldGroupId;
			}
		}
	}

	/**
	 * Stops receiving the local user's own audio id, marks the private chat, and starts receiving
	 * the partner's audio with the partner's MediaPassword.
	 */
	private void joinPrivateChat(int userId) {
		this.mediaManager.StopRecvAudio(localUserID);
		this.m_IsPrivateChat = true;
		UserInfo[] userInfo = this.confManager.GetUsers();
		for (int i = 0; i < userInfo.length; i++) {
			UserInfo tmp = userInfo[i];
			if (tmp.UserID == userId) {
				this.mediaManager.StartRecvAudio(userId, tmp.MediaPassword);
				break;
			}
		}
	}

	private void ExitPrivateChat(int userId, int oldSpeakStatus) {
		this.m_IsPrivateChat = false;
		if (userId == this.localUserID) {
			this.mediaManager.StopRecvAudio(this.localUserID);
		}
	}


	/**
	 * Status 1 opens the screen share. Any other status closes it, but only if usr is the current
	 * sharer.
	 */
	private void onScreenShare(int usr, int pwd, int status) {
		if (status == 1) {
			this.OpenScreenShare(usr, pwd);
		} else {
			this.CloseScreenShare(usr);
		}
	}

	/**
	 * Runs once the media connection succeeds. It reports the local devices, sets up audio for
	 * every floor holder by private-chat group, and opens every broadcast stream. Then it starts
	 * the local preview if there is a camera and schedules the tool bar to hide after
	 * OVERLAY_TIMEOUT.
	 */
	private void onMediaConnected(boolean isok) {
		if (isok) {
			if (hasVideo()) {
				confManager.UpdateDeviceInfo(true, true, 1, 1, 1, 1);
			} else {
				confManager.UpdateDeviceInfo(false, true, 0, 0, 1, 1);
			}

			UserInfo[] userInfo = this.confManager.GetUsers();
			for (UserInfo tmp : userInfo) {
				if (tmp.UserID == this.localUserID) {
					this.localGroupID = tmp.dwPrivateChatGroupID;
				}
			}

			for (int i = 0; i < userInfo.length; i++) {
				UserInfo tmp = userInfo[i];
				if (this.localUserID != tmp.UserID) {
					if (tmp.UserSpeek == 2) {
						if (this.localGroupID == tmp.dwPrivateChatGroupID) {
							this.mediaManager.StartRecvAudio(tmp.UserID, tmp.MediaPassword);
						} else {
							this.mediaManager.StopRecvAudio(tmp.UserID);
						}
					}
				}

				// Each set bit j means stream UserID + j is broadcast. Example: VideoBroadcast
				// 0x81 opens the camera (j = 0) and the media share (j = 7).
				if (tmp.VideoBroadcast != 0) {
					for (int j = 0; j < 8; j++) {
						if (((1 << j) & tmp.VideoBroadcast) != 0) {
							this.OpenRemoteVideo(tmp.UserID + j, tmp.MediaPassword);
						}
					}
				}
			}

			if (hasVideo()) {
				this.OpenRemoteVideo(confManager.GetUserId(), 0);
			}
			// 延时隐藏工具栏
			this.MediaManagerHandler.sendEmptyMessageDelayed(FADE_OUT, OVERLAY_TIMEOUT);
		}
	}

	/**
	 * An ACTION_UP counts as a tap when the document area is hidden, or when the press started no
	 * more than 400 ms earlier. The start time is set by TouchListener. In full screen a tap
	 * brings back both bars and redraws the page or hides it. Otherwise a tap shows the tool bar
	 * or restarts its 3 s hide timer.
	 */
	@Override
	public boolean onTouchEvent(MotionEvent event) {

		switch (event.getAction()) {
			case MotionEvent.ACTION_UP: {
				if (mDocLayout.getVisibility() == View.VISIBLE) {
					// 按下超过400毫秒时不当作单击处理
					long lastTime = this.mTouchStartTime;
					this.mTouchStartTime = 0;
					long curTime = System.currentTimeMillis();
					// Example: press at 1000 ms and release at 1500 ms gives 500 > 400, so the
					// release is ignored. mTouchStartTime has already been reset to 0, so the next
					// press starts a new measurement.
					if ((curTime - lastTime) > 400) {
						return false;
					}
				}
				if (topBar.getVisibility() != View.VISIBLE) {
					this.mIsFullScreen = false;
					topBar.setVisibility(View.VISIBLE);
					bottomBar.setVisibility(View.VISIBLE);
					this.toolBar.setVisibility(View.VISIBLE);
					this.MediaManagerHandler.removeMessages(FADE_OUT);
					this.MediaManagerHandler.sendEmptyMessageDelayed(FADE_OUT, OVERLAY_TIMEOUT);
					// 更新工具栏的按钮
					UpdateToolBar();
					if (mDocDataMng.getDocOpenCount() <= 0) {
						OpenDocCountZero();
					} else {
						this.mPageInfo.setVisibility(View.VISIBLE);
						if (mDocLayout.getVisibility() == View.VISIBLE) {
							Log.e("docmng", "path is null in showDocImgd1");
							showDocImg(DocViewMng.DOC_TYPE_ACTIVE);
						}
					}
				} else {

					boolean mShowing = toolBar.getVisibility() == View.VISIBLE;
					if (!mShowing) {
						showToolBar();
					} else
						// 重新计时隐藏工具栏
					{
						this.MediaManagerHandler.removeMessages(FADE_OUT);
						this.MediaManagerHandler.sendEmptyMessageDelayed(FADE_OUT, OVERLAY_TIMEOUT);
					}
				}
				return true;
			}
		}
		return false;
	}

	/**
	 * Keeps the tab the user is on but shows no page. The video tab hides the document area; the
	 * data tab shows the black placeholder.
	 */
	private void OpenDocCountZero() {
		if (btnBarVideo.isChecked()) {
			btnBarVideo.setChecked(true);
			btnBarData.setChecked(false);
			this.mDocViewMng.hide();
			this.mDocViewMng.hideColor();
			UpdateLayout(true);
			UpdateToolBar();
		} else {
			btnBarVideo.setChecked(false);
			btnBarData.setChecked(true);
			SwitchDataViewHide();
		}
		// 没有打开的文档时隐藏页码
		this.mPageInfo.setVisibility(View.GONE);
	}

	/**
	 * Fades the tool bar in and starts a new OVERLAY_TIMEOUT countdown; when it ends, a FADE_OUT
	 * message calls hideToolBar.
	 */
	private void showToolBar() {
		toolBar.startAnimation(AnimationUtils.loadAnimation(this, android.R.anim.fade_in));
		toolBar.setVisibility(View.VISIBLE);
		toolBar.bringToFront();
		this.MediaManagerHandler.removeMessages(FADE_OUT);
		this.MediaManagerHandler.sendEmptyMessageDelayed(FADE_OUT, OVERLAY_TIMEOUT);
		// 更新工具栏的按钮
		UpdateToolBar();
	}


	/**
	 * Pending FADE_OUT messages are removed so a hide already scheduled does not run again on a
	 * bar that is hidden.
	 */
	private void hideToolBar() {
		toolBar.startAnimation(AnimationUtils.loadAnimation(this, android.R.anim.fade_out));	
		toolBar.setVisibility(View.INVISIBLE);
		this.MediaManagerHandler.removeMessages(FADE_OUT);
	}


	/**
	 * Set by the right button when it hides the bars, and cleared by a tap. While it is true,
	 * DocViewMng.setMatrix uses the full display height instead of subtracting the bar heights.
	 */
	private boolean mIsFullScreen = false;


	/**
	 * Receives ConfManager events on the main thread. The bundle's "event" is an ordinal of
	 * ConfManagerState, and codes outside the enum are dropped. param1 to param4 carry values that
	 * depend on the event.
	 */
	private android.os.Handler ConfManagerHandler = new android.os.Handler() {
		public void handleMessage(Message msg) {
			int code = msg.getData().getInt("event");
			if (code < ConfManagerState.values().length) {
				ConfManagerState event = ConfManagerState.values()[code];
				int param1 = msg.getData().getInt("param1");
				int param2 = msg.getData().getInt("param2");
				int param3 = msg.getData().getInt("param3");
				int param4 = msg.getData().getInt("param4");
				switch (event) {
					case STATE_USER_ADD:
						MainActivity.this.onUserUpdate(param1);
						break;
					case STATE_USER_DEL:
						MainActivity.this.onUserDel(param1);
						MainActivity.this.onUserUpdate(param1);
						break;
					case STATE_CHAT:
						MainActivity.this.handleStateChat(msg);
						break;
					case STATE_SCREEN_SHARE:
						MainActivity.this.onScreenShare(param1, param2, param3);
						break;
					case STATE_VIDEO_BROADCAST:
						MainActivity.this.HandleBroadcastVideo(param1, param2, param3, param4);
						break;
					case STATE_DISMISS_CONF:
						MainActivity.this.Exit();
						break;
					case STATE_USER_KICKOUT:
						MainActivity.this.HandleKickOut();
						break;
					case STATE_CONF_AUDIOSTATUS:
						// Keeps the last audio status value received, whichever user it belongs
						// to.
						MainActivity.this.bSpeekStatus = param2;
						MainActivity.this.HandleAudioStatus(param1, param2, param3, param4);
						break;
					case STATE_CONF_CLAPPING:
						//播放音效
						if (mMediaPlayer == null) {
							mMediaPlayer = MediaPlayer.create(MainActivity.this, R.raw.clapping);
							mMediaPlayer.setLooping(false);
							mMediaPlayer.start();
							mMediaPlayer.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
								@Override
								public void onCompletion(MediaPlayer arg0) {
									mMediaPlayer.release();
									mMediaPlayer = null;
								}
							});
						}
						break;
					case STATE_CONF_PRIVATEDATA: {
						//更新聊天窗口的最新消息
						MainActivity.this.chatDialog.Update();
						String lamp = MainActivity.this.confManager.GetLampData();
						//更新文字
						MainActivity.this.updateScrollText(lamp);
						break;
					}
					case STATE_USER_PRIVATEDATA:
						MainActivity.this.handleUserPrivateData(param1, param2, param3, param4);
						break;
					case STATE_SERVER_DISCONNECT:
						MainActivity.this.HandleServerDisconnect();
						break;
					case STATE_JOIN_PRIVATE_CHAT:
						MainActivity.this.joinPrivateChat(param1);
						break;
					case STATE_EXIT_PRIVATE_CHAT:
						MainActivity.this.ExitPrivateChat(param1, param2);
						break;
					case STATE_INSERT_SPEEK: {
						//插入发言
						handleInsertSpeek(param1, param2, param3);
						break;
					}
					case STATE_USER_LEADINGSTATUS: {
						getSpeakerMan(param1, param2, param3);// 获取发言人状态
						if (selectDocDialog != null) {
							setRefreshMode();
						}
						break;
					}
					case STATE_REMOTE_INFO:// 远程设置视频码率自动调节
						handleRemoteInfo(param1, param2, param3);
						break;
					case STATE_REMOTE_VIDEO_AUDIO_SET:// 视频音频设置回调
						handleMediaInfo(param1, param2, param3);
						break;
					case STATE_CONF_MODE: // 会议模式回调
						if (selectDocDialog != null) {
							setRefreshMode();
						}
						break;
					default:
						break;
				}
			}
		}
	};
	/**
	 * True only during the StartCapture inside the camera switch. This makes WndSizeChange encode
	 * again even when the bit rate has not changed.
	 */
	private boolean mSwitchCamera = false;
	private View.OnClickListener onBtnSwitchCamera = new View.OnClickListener() {

		@Override
		public void onClick(View arg0) {
			// The camera switch does nothing in speechPatterns mode or when there is only one
			// camera. Otherwise it closes the device, flips the "frontVideo" preference, opens the
			// other facing camera and restarts capture. The button is disabled for 1 s, until the
			// CLICK_DOUBLE message enables it again, so quick repeated taps cannot reopen the
			// camera.
			if(speechPatterns){
				return;
			}
			if (videoCaptureDevice.NumberOfDevices() > 1) {
				videoCaptureDevice.StopCapture();
				videoCaptureDevice.stopEncode();
				videoCaptureDevice.Close();
				mSwitchCamera = true;
				SharedPreferences.Editor ed=mSharedPreferences.edit();
				boolean tag=mSharedPreferences.getBoolean("frontVideo", true);
				if(tag){
					ed.putBoolean("frontVideo", false);
					currentCameraIndex = getCameraFacing(Camera.CameraInfo.CAMERA_FACING_BACK);
				}else{
					currentCameraIndex = getCameraFacing(Camera.CameraInfo.CAMERA_FACING_FRONT);
					ed.putBoolean("frontVideo", true);
				}
				ed.commit();
				
				StartCapture();
				mSwitchCamera = false;
				btnSwitchVideo.setEnabled(false);
				MediaManagerHandler.removeMessages(CLICK_DOUBLE);
				MediaManagerHandler.sendEmptyMessageDelayed(CLICK_DOUBLE, 1000);
			}
		}
	};
	private View.OnClickListener onBtnOpenVideo = new View.OnClickListener() {
		@Override
		public void onClick(View arg0) {
			new VideoManagerDialog(MainActivity.this).show();
		}
	};
	/**
	 * Radio changes inside a group refresh only the matching layout; UpdateLayout ignores them if
	 * the other tab is open.
	 */
	RadioGroup.OnCheckedChangeListener onDataLayoutChange = new RadioGroup.OnCheckedChangeListener() {
		@Override
		public void onCheckedChanged(RadioGroup arg0, int arg1) {
			UpdateLayout(true);
		}
	};
	RadioGroup.OnCheckedChangeListener onVideoLayoutChange = new RadioGroup.OnCheckedChangeListener() {
		@Override
		public void onCheckedChanged(RadioGroup arg0, int arg1) {
			UpdateLayout(false);
		}
	};
	CompoundButton.OnCheckedChangeListener onBtnMuteSpk = new CompoundButton.OnCheckedChangeListener() {
		@Override
		public void onCheckedChanged(CompoundButton arg0, boolean arg1) {
			// A checked box means muted: the speaker (or the microphone, in the next listener) is
			// disabled. Nothing happens after Exit has set mediaManager to null.
			if (btnMuteSpk.isChecked()) {
				if (mediaManager != null) {
					mediaManager.EnableSpeaker(false);
				}
			} else {
				if (mediaManager != null) {
					mediaManager.EnableSpeaker(true);
				}
			}
		}
	};
	CompoundButton.OnCheckedChangeListener onBtnMuteMic = new CompoundButton.OnCheckedChangeListener() {
		@Override
		public void onCheckedChanged(CompoundButton arg0, boolean arg1) {
			Log.i(TAG, "onBtnMuteMic");
			if (btnMuteMic.isChecked()) {
				if (mediaManager != null) {
					mediaManager.EnableMic(false);
				}
			} else {
				if (mediaManager != null) {
					mediaManager.EnableMic(true);
				}
			}
		}
	};

	/**
	 * Kept so that getSpeakerMan can pass floor changes on to the settings dialog.
	 */
	private ConfManagerDialog dialog; // 设置的Dialog
	/**
	 * 设置
	 */
	private View.OnClickListener onBtnBarSetClick = new View.OnClickListener() {
		@Override
		public void onClick(View arg0) {
			dialog = new ConfManagerDialog(MainActivity.this);
			dialog.show();
			btnBarSetting.setChecked(false);
		}
	};
	/**
	 * 聊天
	 */
	private View.OnClickListener onBtnBarChatClick = new View.OnClickListener() {
		@Override
		public void onClick(View arg0) {
			// Refreshes the chat, shows it and resets the unread badge that handleStateChat
			// counts. The check box is unchecked again so it acts as a plain button.
			chatDialog.Update();
			chatDialog.show();
			badge.setText("0");
			badge.hide();
			btnBarChat.setChecked(false);
		}
	};
	
	/**
	 * 数据
	 */
	private View.OnClickListener onBtnBarDataClick = new View.OnClickListener() {
		@Override
		public void onClick(View arg0) {
			// Publishes an empty data layout first; setLayoutView sends it only when the local
			// user holds the floor. With no open document the data tab shows the black placeholder
			// and hides the page label. Otherwise the document view is shown.
			if(btnBarData.isEnabled()) {	
				if (userids == null) {
						userids = new short[0];
					}
					setLayoutView(0,
							4,
							userids, 0);
					
				if(mDocDataMng.getDocOpenCount()<=0){
					mDocShare=false;
					btnBarVideo.setChecked(false);
					btnBarData.setChecked(true);
					SwitchDataViewHide();
					mPageInfo.setVisibility(View.GONE);
				}else
				{
					mPageInfo.setVisibility(View.VISIBLE);
					SwitchDataView();
				}
			}
		}
	};
	/**
	 * 视频
	 */
	private View.OnClickListener onBtnBarVideoClick = new View.OnClickListener() {
		@Override
		public void onClick(View arg0) {
			// 发言人先同步视频布局
			if (getSpeakMan()) {
				setOpenVideo(0, 0);
			}
			SwitchVideoView();
		}
	};
	/**
	 * 发言
	 */
	private View.OnClickListener onBtnBarSpeakerClick = new View.OnClickListener() {
		@Override
		public void onClick(View arg0) {
			// The click has already toggled the check box. Unchecked cancels the request or gives
			// up the floor; checked asks for the floor. The final button text comes later from
			// STATE_CONF_AUDIOSTATUS.
			if (btnBarSpeaker.isChecked() == false) {
				confManager.RequestSpeek(false);
				btnBarSpeaker.setChecked(false);
			} else {
				btnBarSpeaker.setText("取消申请");
				btnBarSpeaker.setChecked(true);
				confManager.RequestSpeek(true);
			}
		}
	};
	/**
	 * 退出
	 */
	private View.OnClickListener onBtnLeftClick = new View.OnClickListener() {
		@Override
		public void onClick(View arg0) {
			Logout();
		}
	};

	/**
	 * 查看选择文档
	 */
	private View.OnClickListener onOpenDocDirListener = new View.OnClickListener() {
		@Override
		public void onClick(View arg0) {
			// A new SelectDocDir is created on each click. The reference is kept so that
			// conference and document events can refresh it.
			selectDocDialog = new SelectDocDir(MainActivity.this, mDocItemClickCallback);
			selectDocDialog.show();
		}
	};
	/**
	 * 文档下载管理对象
	 */
	private DocDownMng mDocDownMng = null;
	/**
	 * 文档的下载对象
	 */
	private DocItemClick mDocItemClickCallback = new DocItemClick() {
		// Queues a download of the chosen document starting at page 0. One DocDownMng is created
		// lazily and shared by every download path here.
		@Override
		public void OnSelectItem(int position, DocItem item,
				DocShareManager docShareManager) {
			mCurDocItem = item;
			if (mDocDownMng == null) {
				mDocDownMng = new DocDownMng(mDocDownCallback, mDocServerIsNull, MainActivity.this);
			}
			mDocDownMng.insert(item.getName(), 0, item.getPages(), item.getFileID());
		}
	};
	
	private DocDownCallback mDocDownCallback = new DocDownCallback() {
		@Override
		public void DownCallBack(int downFilePageIdx) {
			// Results are posted to mDocManagerHandler so the display work runs on the main
			// thread: what 1001 for success and -1 for failure. Pages other than the current page
			// are ignored. Both codes lead to showDocImg, and on failure setImage shows a blank
			// bitmap of the last size.
			if (mCurDocItem != null && mCurDocItem.getCurPage() == downFilePageIdx) {
				Message msg = mDocManagerHandler.obtainMessage(1001);
				msg.sendToTarget();
			}
		}
		@Override
		public void DownFailBack(int downFilePageIdx) {
			if (mCurDocItem != null && mCurDocItem.getCurPage() == downFilePageIdx) {
				Message msg = mDocManagerHandler.obtainMessage(-1);
				msg.sendToTarget();
			}
		}
	};
	private View.OnClickListener onBtnRightClick = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			// Enters full screen: the bars are hidden, the auto-hide timer is cleared, and an open
			// document is laid out again for the larger area.
			toolBar.setVisibility(View.INVISIBLE);
			topBar.setVisibility(View.GONE);
			bottomBar.setVisibility(View.GONE);
			this.clearHandler();
			mIsFullScreen = true;
			if (mDocLayout.getVisibility() == View.VISIBLE) {
				showDocImgForFullScreen();
			}
		}
		private void clearHandler() {
			MediaManagerHandler.removeMessages(FADE_OUT);
		}
	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		// Order matters: views and listeners are set up first, then preferences, the capture
		// device and the render manager. MediaManager is built last because it needs the
		// audio-library preference. DoLogin needs all of these.
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_main);
		pd=new ProgressDialog(this);
		mDocShare = false;

		localVideo = (SurfaceView) this.findViewById(R.id.localVideo);
		renderMgr = (RenderManager) this.findViewById(R.id.renderManager);
		localUserID = confManager.GetUserId();
		//左按钮
		Button leftBtn = (Button) this.findViewById(R.id.btn_left);
		//右按钮
		Button rightBtn = (Button) this.findViewById(R.id.btn_right);
		leftBtn.setOnClickListener(onBtnLeftClick);
		rightBtn.setOnClickListener(onBtnRightClick);

		//打开文档
		mOpenDocDir = (Button) this.findViewById(R.id.btnOpenDoc);
		mOpenDocDir.setOnClickListener(onOpenDocDirListener);

		btnBarSpeaker = (CheckBox) this.findViewById(R.id.btnBarMic);
		btnBarVideo = (CheckBox) this.findViewById(R.id.btnBarVideo);
		btnBarData = (CheckBox) this.findViewById(R.id.btnBarData);
		btnBarChat = (CheckBox) this.findViewById(R.id.btnBarText);
		btnBarSetting = (CheckBox) this.findViewById(R.id.btnBarSet);

		btnBarSpeaker.setOnClickListener(onBtnBarSpeakerClick);
		btnBarVideo.setOnClickListener(onBtnBarVideoClick);
		btnBarData.setOnClickListener(onBtnBarDataClick);
		btnBarChat.setOnClickListener(onBtnBarChatClick);
		badge = new BadgeView(this, btnBarChat);
		badge.setText("0");
		badge.hide();
		btnBarSetting.setOnClickListener(onBtnBarSetClick);

		videolayoutGroup = (RadioGroup) this.findViewById(R.id.radioVideoLayout);
		videolayoutGroup.setOnCheckedChangeListener(onVideoLayoutChange);
		datalayoutGroup = (RadioGroup) this.findViewById(R.id.radioDataLayout);
		datalayoutGroup.setOnCheckedChangeListener(onDataLayoutChange);
		datalayoutGroup.setVisibility(View.GONE);

		this.radioMediaShare = (RadioButton) this.findViewById(R.id.radioMediaShare);
		this.radioScreenShare = (RadioButton) this.findViewById(R.id.radioScreenShare);
		this.radioDocShare = (RadioButton) this.findViewById(R.id.radioDocShare);

		this.btnOpenVideo = (Button) this.findViewById(R.id.btnOpenVideo);
		this.btnOpenVideo.setOnClickListener(onBtnOpenVideo);
		this.btnSwitchVideo = (Button) this.findViewById(R.id.btnSwitchCamera);
		this.btnSwitchVideo.setOnClickListener(onBtnSwitchCamera);

		btnMuteMic = (CheckBox) this.findViewById(R.id.btnMuteMic);
		btnMuteMic.setOnCheckedChangeListener(onBtnMuteMic);
		btnMuteSpk = (CheckBox) this.findViewById(R.id.btnMuteSpk);
		btnMuteSpk.setOnCheckedChangeListener(onBtnMuteSpk);

		this.toolBar = this.findViewById(R.id.toolBar);
		this.topBar = this.findViewById(R.id.topBar);
		this.bottomBar = this.findViewById(R.id.bottomBar);

		this.titleView = (TextView) this.findViewById(R.id.titleView);
		this.mDocLayout=(FrameLayout) findViewById(R.id.doc_layout);
		mDocImg = null;
		mPageInfo=(TextView) findViewById(R.id.doc_page_info);
		sketchadview = (SketchpadView) findViewById(R.id.SketchadView);
		mDocViewMng=new DocViewMng(mDocLayout, mPageInfo, mDocImg,sketchadview);
		sketchadview.setOnTouchListener(new TouchListener());
		// Registered here and unregistered in Exit.
		headsetPlugReceiver = new HeadsetPlugReceiver(this);
		registerReceiver(headsetPlugReceiver, new android.content.IntentFilter(android.content.Intent.ACTION_HEADSET_PLUG));
        //初始化会话框
		chatDialog = new ChatDialog(MainActivity.this);
		mSharedPreferences = getSharedPreferences("VideoConfig",
				Context.MODE_PRIVATE);
		mServerConfigSp=getSharedPreferences("ServerConfig", Context.MODE_PRIVATE);
		
		powerManager = (PowerManager) getSystemService(Context.POWER_SERVICE);
		// Held between onResume and onPause.
		wakeLock = powerManager.newWakeLock(PowerManager.FULL_WAKE_LOCK,"My Lock");
		
		speechPatterns=mServerConfigSp.getBoolean("SpeechPatterns", false);
		videoCaptureDevice = new VideoCaptureDevice(mSharedPreferences,
				mHandleEncodeQuality);
		renderMgr.SetVideoRenderLayout(1, 1, 1, 1);
		renderMgr.Start();	
		this.m_IsPrivateChat = false;
		this.mSendVideoCount = 0;

		// 控制系统音量
		mAudioManager = (AudioManager) getSystemService(AUDIO_SERVICE);
		mSystemVol = mAudioManager.getStreamVolume(AudioManager.STREAM_MUSIC);
		mCulVol = mSharedPreferences.getInt("callVol", 10);
		mAudioManager.setStreamVolume(AudioManager.STREAM_MUSIC, mCulVol, 0);

		// 是否启动视觉动画，默认启动
		mVisualEffect = mSharedPreferences.getBoolean("visualEffect", true);
		mUsePcAudioLib = mSharedPreferences.getInt("webrtcEffect", 1);
		
		mediaManager = new MediaManager(mUsePcAudioLib);
		mediaManager.setSpeechPatterns(this.speechPatterns);
		this.isDestroyed = false;
		// DoLogin is posted 100 ms later, so it runs after onCreate has returned.
		new Handler().postDelayed(new Runnable() {
			@Override
			public void run() {
				DoLogin();
				
			}
		}, 100);
		hideToolBar();
	}

	
	@Override
	protected void onDestroy() {
		// flag set to false and saveFlag set to true stop both CanvasAsyncTask loops at their next
		// step. isDestroyed blocks new background tasks.
		flag = false;
		saveFlag = true;
		isDestroyed = true;
		super.onDestroy();
	}

	/**
	 * Returns the index of the first camera with the given facing, or -1 if there is none.
	 */
	private static int getCameraFacing(int facing) {
		int cameraCount = Camera.getNumberOfCameras();
		Camera.CameraInfo info = new Camera.CameraInfo();

		for (int i = 0; i < cameraCount; i++) {
			Camera.getCameraInfo(i, info);
			if (facing == info.facing) {
				return i;
			}
		}

		return -1;
	}

	/**
	 * Picks the camera from the "frontVideo" preference when there are several. With one camera it
	 * takes the front camera, or the back camera if there is no front one. Then it opens
	 * MediaManager with the capture handle, or with 0 when there is no camera or capture fails. It
	 * registers the handlers, logs the managers in, and applies the saved FEC, auto bit rate and
	 * quality.
	 */
	void DoLogin() {
		if (videoCaptureDevice != null) {
			if (videoCaptureDevice.NumberOfDevices() > 1) {
				btnSwitchVideo.setEnabled(true);
				boolean tag=mSharedPreferences.getBoolean("frontVideo", true);
				if(tag){
					currentCameraIndex = getCameraFacing(Camera.CameraInfo.CAMERA_FACING_FRONT);
				}else{
					currentCameraIndex = getCameraFacing(Camera.CameraInfo.CAMERA_FACING_BACK);
				}
			} else {
				btnSwitchVideo.setEnabled(false);
				currentCameraIndex = getCameraFacing(Camera.CameraInfo.CAMERA_FACING_FRONT);
				if (-1 == currentCameraIndex) {
					currentCameraIndex = getCameraFacing(Camera.CameraInfo.CAMERA_FACING_BACK);
				}
			}

			if (hasVideo()) {
				this.bLocalVideo = this.StartCapture();
				if (this.bLocalVideo) {
					if (!speechPatterns) {
						mediaManager.Open(this.getApplicationContext(),
								this.renderMgr.GetHandle(), videoCaptureDevice.GetHandle());
				
					} else {
						mediaManager.Open(this.getApplicationContext(),
								this.renderMgr.GetHandle(), 0);
						//执行黑屏
						this.renderMgr.setBackgroundColor(Color.BLACK);
					}
				} else {
					showModelError("无法启用摄像头，可能其他程序占用！");
					mediaManager.Open(this.getApplicationContext(),
							this.renderMgr.GetHandle(), 0);
				}
			} else {
				mediaManager.Open(this.getApplicationContext(),
						this.renderMgr.GetHandle(), 0);
			}

			// Handlers are registered before the Login calls, so early events are not lost.
			confManager.addHandler(ConfManagerHandler);
			String lamp = this.confManager.GetLampData();
			updateScrollText(lamp);

			mediaManager.addHandler(MediaManagerHandler);
			mediaManager.Login(confManager.GetHandle());
			screenManager.Login(confManager.GetHandle(),
					this.renderMgr.GetHandle());


			// Opens a screen share that was already running before this user joined.
			if (this.confManager.GetScreenShareUser() > 0) {
				this.OpenScreenShare(this.confManager.GetScreenShareUser(),
						this.confManager.GetScreenSharePassword());
			}
			AudioManager audioManager = (AudioManager) this.getSystemService(AUDIO_SERVICE);
			boolean isHead = audioManager.isWiredHeadsetOn();
			// The loud speaker is turned off when a wired headset is plugged in.
			mediaManager.SetLoudspeakerStatus(!isHead);

			int netStatus = mSharedPreferences.getInt("netStatus", 1);
			setVideoFec(netStatus);

			int videoBitRateAuto = mSharedPreferences.getInt("VideoBitRateAuto", 1);
			this.mediaManager.EnableVideoBitRateAuto(videoBitRateAuto);
			// ConfManager grades are one above the stored grade; the default grade 1 is sent as 2.
			int grade = mSharedPreferences.getInt("Quality", 1);
			this.confManager.setBitRateGrade((byte) (grade + 1));

			// Starts audio of users who were already speaking, 300 ms later.
			new Handler().postDelayed(sendInsertSpeek, 300);

			mDocShareManager = DocShareManager.getInstance();
			mDocShareManager.addHandler(mDocManagerHandler);
			mDocShareManager
			.Login(confManager.GetHandle(), this.renderMgr.GetHandle());
			if(mDocDataMng==null){
				mDocDataMng=DocDataMng.getInstance();
			}
			if(mDocDataMng!=null)
			{
				mDocDataMng.clearOpenDocLib();
				mDocDataMng.clearDocLib();
			}
			// A user with LeadingStatus 2 already holds the floor, so isExistSpeak is set before
			// any floor event arrives.
			UserInfo[] userInfo = this.confManager.GetUsers();
			for (int i = 0; i < userInfo.length; i++) {
				UserInfo tmp = userInfo[i];
				if (tmp.LeadingStatus == 2) {
					this.setExistSpeakMan(true);
				}

			}

		}

	}

	//布局管理
	public void setLayoutView(final int Winmode,
			final int DisplayMode, final short[] mUserIds, final int size) {
		// Only the floor holder publishes a layout; for anyone else the call does nothing.
		// RequestTransmitData runs on an AsyncTask, off the main thread, with final copies of the
		// arguments.
		if (getSpeakMan()) {
			if (!isDestroyed) {
				new AsyncTask<Void, Void, Void>() {
					@Override
					protected Void doInBackground(Void... params) {
						confManager.RequestTransmitData(Winmode,
								DisplayMode, mUserIds, size);
						return null;
					}

				}.execute();
			}
		}
	}
	/**
	 * Last audio status from STATE_CONF_AUDIOSTATUS.
	 */
	public int bSpeekStatus = 0;

	// 关于文档和会话
	private  DocDataMng mDocDataMng = DocDataMng.getInstance();
	ChatDialog chatDialog;

	/**
	 * False for null, empty or missing paths. A page counts as downloaded when its file exists.
	 */
	private boolean isFileValid(String path) {
		if (path == null || path.isEmpty()) {
			return false;
		}

		File fp = new File(path);
		return fp.exists();
	}

	/**
	 * Page files are named DOWN_PATH + the DocUtils name of the file id + "_" + page index; for
	 * current page 3 the name ends in "_3". Returns null when no document is current.
	 */
	private String getCurDocPath() {
		
		if (mCurDocItem == null) {
			return null;
		}
		byte[] fieldid = mCurDocItem.getFileID();
		String fieldIdName = DocUtils.getFileName(fieldid);
		return DocDownMng.DOWN_PATH + fieldIdName + "_"
				+ mCurDocItem.getCurPage();
	}
	/**
	 * With no open documents, falls back to OpenDocCountZero. Otherwise the page is laid out again
	 * for the new screen area. The stored matrix is moved by getTranslateForFullScreen before
	 * setMatrix reads it back. Nothing is laid out before mMatrixControl exists.
	 */
	private void showDocImgForFullScreen() {
		if (mDocDataMng.getDocOpenCount() <= 0) {
			OpenDocCountZero();
		}else
		{
			String path = getCurDocPath();
			if (path == null) {
				Log.e("docmng", "path is null in showDocImgd");
				return;
			}
			this.mDocViewMng.show();
			if (this.mMatrixControl != null) {
				this.mDocViewMng.updateScreenInfo();
				int ScreenW = this.mDocViewMng.getScreenWidth();
				int ScreenH = this.mDocViewMng.getScreenHeight();
				this.mMatrixControl.setScreenInfo(ScreenW, ScreenH);
				this.mMatrixControl.getInitScale();
				this.mPageInfo.setVisibility(View.VISIBLE);
				float[] curMatrix = this.mCurDocItem.getMatrix();
				curMatrix = this.mMatrixControl.getTranslateForFullScreen(curMatrix);
				this.mCurDocItem.setMatrix(curMatrix);
				this.mDocViewMng.setImage(path);
				this.mDocViewMng.setMatrix(DocViewMng.DOC_TYPE_ACTIVE);
				this.mDocViewMng.setPageInfo((this.mCurDocItem.getCurPage() + 1) + "/" + this.mCurDocItem.getPages());

			}			
		}

	}
	
	/**
	 * Closes the loading dialog that viewPage, activeView or PageLoading opened, then loads the
	 * page file and applies the stored matrix.
	 */
	private void showDocImg(int docType) {
		String path = getCurDocPath();
		if (path == null) {
			Log.e("docmng", "path is null in showDocImgd");
			return;
		}
		// 取消加载框
		pd.cancel();
		// 显示文档区域
		this.mDocViewMng.show();
		this.mDocViewMng.updateScreenInfo();
		this.mDocViewMng.setImage(path);
		this.mDocViewMng.setMatrix(docType);
		this.mDocViewMng.setPageInfo((this.mCurDocItem.getCurPage() + 1) + "/" + this.mCurDocItem.getPages());
	}
	/**
	 * Like showDocImg, but without closing the loading dialog. The bitmap slides in: type 1 uses
	 * push_left_in and any other type push_right_in.
	 */
	private void showDocImg(int docType,int type) {
		String path = getCurDocPath();
		if (path == null) {
			Log.e("docmng", "path is null in showDocImgd");
			return;
		}
		// 显示文档区域
		this.mDocViewMng.show();
		this.mDocViewMng.updateScreenInfo();
		//增加滑动式的效果
		this.mDocViewMng.setImageDirection(path,type);
		
		
		this.mDocViewMng.setMatrix(docType);
		this.mDocViewMng.setPageInfo((this.mCurDocItem.getCurPage() + 1) + "/" + this.mCurDocItem.getPages());
	}
	
	/**
	 * 清除当前画板
	 */
	
	public void clearSaveCanvas(List<DocItem> docList,int position){
		// Clears the sketch and removes every saved path of docList[position]'s view. The i--
		// after a removal checks the element that moved into slot i.
		if (mSaveCanvasPathList == null) {
			mSaveCanvasPathList = new ArrayList<SaveCanvasPath>();
		}
		if (mSaveCanvasPathList.size() > 0 && mSaveCanvasPathList != null) {
			sketchadview.clear();
			CanvasAsyncTaskCancel();
			for (int i = 0; i < mSaveCanvasPathList.size(); i++) {
				SaveCanvasPath clearAcp = mSaveCanvasPathList.get(i);
				if (clearAcp.getOpenDocId() == docList.get(position).getViewId()) {
					mSaveCanvasPathList.remove(i);
					i--;
				}
			}
		}
	}
	/**
	 * 再次创建文档
	 * @param docItem
	 */
	public void showReCreatDocImg(DocItem docItem) {
			/**
			 * 当页
			 */
			final int currentPage = docItem.getCurPage();
			/**
			 * 名称
			 */
			final String currentName = docItem.getName();
			final int totalPage = docItem.getTotalPage();
			final byte[] fileID = docItem.getFileID();
			
			// docItem must be current before CanvasAsyncTaskStart, which reads its view id.
			this.mCurDocItem = docItem;
			/**
			 * 异步启动画布
			 */
			CanvasAsyncTaskStart(currentPage);
			// A page file that is not on disk is queued for download, and the download callback
			// shows it. A page file that exists gets its translation reset for the stored scale
			// and is shown at once.
			if(!IsExistPage(currentPage)){
				if (mDocDownMng == null) {
						mDocDownMng = new DocDownMng(mDocDownCallback, mDocServerIsNull, MainActivity.this);
					}
				mDocDownMng.insert(currentName, currentPage, totalPage, fileID);
			}else{
				float[] values = this.mCurDocItem.getMatrix();
				if (values != null) {
					// values uses the android.graphics.Matrix index order: 0 is scale x, 2 is
					// translate x, 4 is scale y, 5 is translate y. Only the two translations are
					// replaced.
					PointF pf = this.mMatrixControl.getTranslate(values[0]);
					values[2] = pf.x;
					values[5] = pf.y;
					this.mCurDocItem.setMatrix(values);
					showDocImg(DocViewMng.DOC_TYPE_NEXT_PAGE);
				}
			}
	}
		
	/**
	 * 发言状态变为非发言人时，根据打开的文档数更新文档共享状态
	 */
	public void docRadioDisEnable(){
		// Called when the local user loses or applies for the floor. The document radio stays
		// enabled only while documents are open, and UpdateDataGroupForClose picks the view.
		if (mDocDataMng.getDocOpenCount() <= 0) {
			this.mDocShare = false;
			hideDocImg();
		}else {
			this.mDocShare = true;
		}
		UpdateDataGroupForClose();
	}
	/**
	 * 获得发言权时，根据打开的文档数更新文档共享按钮
	 */
	public void docRadioEnable(){
		// Called when the local user gains the floor. With no open document the radio is disabled
		// and unchecked, and the area is hidden.
		if(mDocDataMng.getDocOpenCount()<=0){
			this.radioDocShare.setEnabled(false);
			this.radioDocShare.setChecked(false);
			this.mDocShare = false;
			hideDocImg();
		} else {
			this.mDocShare = true;
		}
		UpdateDataGroupForClose();
	}
	
	/**
	 * 显示选择的图片
	 */
	public void showSelectDocImg(List<DocItem> docList, int type,
			final int position,final int docType) {
			// Called after a document is closed (type 0) or selected (type 1) in the list. With
			// none left, saved strokes and the sketch are cleared: a floor holder goes back to the
			// video tab, other users get the share radios updated. Otherwise the chosen document
			// becomes current and is shown or downloaded.
			if(mDocDataMng.getDocOpenCount() <= 0){
				//清除全部画布信息
				mSaveCanvasPathList.clear();
				sketchadview.clear();
				this.mDocShare = false;
				hideDocImg();
				if(getSpeakMan()){
					btnBarVideo.setChecked(true);
					btnBarData.setChecked(false);
					UpdateToolBar();
				} else {
					UpdateDataGroupForClose();
				}
			} else {
					int currentPosition;
					DocItem docItem = null;
					if (type == 0) {
						// 删除操作1.更改当前激活文档2.更改当前激活文档的当前页
						currentPosition = position == docList.size() ? docList
								.size() - 1 : position;
						if (currentPosition > docList.size()) {
							currentPosition = docList.size() - 1;
						}
						docItem = docList.get(currentPosition);
						if (mDocShareManager == null) {
							mDocShareManager = DocShareManager.getInstance();
						}
						final int viewId = docItem.getViewId();
						if (!isDestroyed) {
							// ExitOpenDoc for the item now at that position is sent on a
							// background task.
							new AsyncTask<Void, Void, Void>() {
								@Override
								protected void onPreExecute() {
									super.onPreExecute();
								}
								@Override
								protected Void doInBackground(Void... params) {
									if (!isDestroyed) {
										mDocShareManager.ExitOpenDoc(viewId, 1);
									}
									return null;
								}
		
								@Override
								protected void onPostExecute(Void result) {
									isDestroyed = false;
								}
							}.execute();
						}
					} else if (type == 1) {
						docItem = docList.get(position);
					}
				int currentPage =docItem.getCurPage();
				final String currentName = docItem.getName();
				final int totalPage = docItem
						.getTotalPage();
				final byte[] fileID = docItem.getFileID();
				this.mCurDocItem = docItem;
				/**
				 * 异步启动画布
				 */
				CanvasAsyncTaskStart(currentPage);
				/**
				 * 是否存在图片
				 */
					
				if(IsExistPage(currentPage)){
					float[] values = this.mCurDocItem.getMatrix();
					if (values != null) {
						PointF pf = this.mMatrixControl.getTranslate(values[0]);
						values[2] = pf.x;
						values[5] = pf.y;
						this.mCurDocItem.setMatrix(values);
						showDocImg(DocViewMng.DOC_TYPE_NEXT_PAGE);
					}
				} else {
					/**
					 * 本地不存在，从服务器下载
					 */
					if (mDocDownMng == null) {
						mDocDownMng = new DocDownMng(mDocDownCallback,mDocServerIsNull, MainActivity.this);
					}
					mDocDownMng.insert(currentName, currentPage,totalPage, fileID);
				}
		}
	}
	

	private void hideDocImg() {
		this.mDocViewMng.hide();
	}

	/**
	 * Wraps the document area: the frame visibility, the page label and the outer SketchpadView
	 * spView. Bitmaps are kept in the outer mDocBmp. The outer mWidth and mHeight keep the last
	 * bitmap size, and mScreenW and mScreenH keep the display size.
	 */
	private class DocViewMng {
		public static final int DOC_TYPE_NEXT_PAGE = 0;
		public static final int DOC_TYPE_ACTIVE = 1;
		private FrameLayout mFrameLayout;
		private TextView mPageInfo;
		private ImageView mImageView;
		private Bitmap bmp;
		public DocViewMng(FrameLayout flayout, TextView tv, ImageView imgView) {
			this.mFrameLayout = flayout;
			this.mPageInfo = tv;
			this.mImageView = imgView;
		}
		
		
		public DocViewMng(FrameLayout flayout, TextView tv, ImageView imgView,SketchpadView Sketchpad) {
			this.mFrameLayout = flayout;
			this.mPageInfo = tv;
			this.mImageView = imgView;
			spView=Sketchpad;
		}

		public void show() {
			// Changes only INVISIBLE to VISIBLE; a layout set to GONE stays GONE.
			if (View.INVISIBLE == mFrameLayout.getVisibility()) {
				mFrameLayout.setVisibility(View.VISIBLE);
			}
		}

		public void hide() {
			mFrameLayout.setVisibility(View.INVISIBLE);
		}
		/**
		 * 显示黑色背景
		 */
		public void hideColor(){
			// Frees the previous placeholder and decodes the black background again. spView shows
			// it in place of a page.
			if (bmp != null && !bmp.isRecycled()) {
				bmp.recycle();
				bmp = null;
				System.gc();
			}
			Resources res = getResources();
			if (bmp == null) {
				bmp = BitmapFactory.decodeResource(res, R.drawable.blackbg);
			}
			//设置黑底
			spView.setImageBitmap(bmp);
		}
		

		public void setImage(Drawable draw) {
			spView.setImageDrawable(draw);
		}

		public void setImage(String filePath) {
			// The size of the old bitmap is kept before it is recycled. If decoding the new file
			// fails, a blank RGB_565 bitmap of that size keeps setMatrix working; the first
			// fallback is 640x480.
			if (mDocBmp != null && !mDocBmp.isRecycled()) {
				mWidth = mDocBmp.getWidth();
				mHeight = mDocBmp.getHeight();
				mDocBmp.recycle();
				System.gc();
			}
			mDocBmp = DecodeBmp.decodeSampledBitmapFromSdcardFile(filePath,
					mScreenW, mScreenH);
			if (mDocBmp == null) {
				mDocBmp = Bitmap.createBitmap(mWidth, mHeight,
						Bitmap.Config.RGB_565);
				Log.e("docmng", "set image fail=====================");
			}
			spView.setImageBitmap(mDocBmp);
		}

		public void setImageDirection(String filePath,int type) {
			// Same decode and fallback as setImage(String). The extra step sets a slide-in
			// animation for the page flip direction.
			if (mDocBmp != null && !mDocBmp.isRecycled()) {
				mWidth = mDocBmp.getWidth();
				mHeight = mDocBmp.getHeight();
				mDocBmp.recycle();
				System.gc();
			}
			mDocBmp = DecodeBmp.decodeSampledBitmapFromSdcardFile(filePath,
					mScreenW, mScreenH);
			if (mDocBmp == null) {
				mDocBmp = Bitmap.createBitmap(mWidth, mHeight,
						Bitmap.Config.RGB_565);
				Log.e("docmng", "set image Diretion fail=====================");
			}
			spView.setImageBitmap(mDocBmp);
			
			if(type==1){
				Animation inAnim = AnimationUtils
						.loadAnimation(MainActivity.this.getApplicationContext(), R.anim.push_left_in);
				spView.setAnimation(inAnim);
			}else  {
				Animation inAnim = AnimationUtils
						.loadAnimation(MainActivity.this.getApplicationContext(), R.anim.push_right_in);
				spView.setAnimation(inAnim);	
			}
		}
		
		// 更新屏幕参数
		public void updateScreenInfo() {
			// Reads the display size into mScreenW and mScreenH for getScreenWidth and
			// getScreenHeight.
			WindowManager wm = (WindowManager) getSystemService(Context.WINDOW_SERVICE);
			Display display = wm.getDefaultDisplay();
			mScreenW = display.getWidth();
			mScreenH = display.getHeight();

			int screenW = mScreenW;
			int ScreenH = mScreenH;
			if (!mIsFullScreen) {
				ScreenH -= (topBar.getHeight() + bottomBar.getHeight());
			}
                     
		}

		public int getScreenWidth() {
			return mScreenW;
		}

		public int getScreenHeight() {
			return mScreenH;
		}
		public void setMatrix(int docType){
				// The area available below the bars excludes the top and bottom bar heights unless
				// in full screen. A new MatrixControl is built for each page.
				WindowManager wm = (WindowManager) getSystemService(Context.WINDOW_SERVICE);
				Display display = wm.getDefaultDisplay();
				mScreenW = display.getWidth();
				mScreenH = display.getHeight();
				
				int ScreenW = mScreenW;
				int ScreenH = mScreenH;
				if (!mIsFullScreen) {
					ScreenH -= (topBar.getHeight() + bottomBar.getHeight());
				}
				int bmpW = mDocBmp.getWidth();
				int bmpH = mDocBmp.getHeight();
				// needInit is true on the first page, or when the bitmap size differs from the
				// last one. The fitted values are then used and nothing is stored.
				boolean needInit = false;
				if (mMatrixControl == null) {
					needInit = true;
				} else {
					float oldBmpW = mMatrixControl.getBmpWidth();
					float oldBmpH = mMatrixControl.getBmpHeight();
					if (oldBmpW != bmpW || oldBmpH != bmpH) {
						needInit = true;
					}
				}

				mMatrixControl = new MatrixControl(0, 0, ScreenW, ScreenH, bmpW, bmpH);
				float[] values = mMatrixControl.getInitScale();
				float[] curMatrix = mCurDocItem.getMatrix();
				float scale=curMatrix[0];
				// With the same bitmap size, a stored scale of 0 means the page has no saved
				// matrix yet: the fitted values are stored in the item. Otherwise the stored zoom
				// and position are reused.
				if (docType==DOC_TYPE_NEXT_PAGE) //new
				{
					if (!needInit) {
						if(0==scale){
							mCurDocItem.setMatrix(values);
						}else{
							values = curMatrix;
						}
					}
				}else{//open
					if (!needInit) {
						if(0==scale){
							mCurDocItem.setMatrix(values);
						}else{
							values = curMatrix;
						}
					}
				}
				
				// The matrix is rebuilt from scale x, scale y, translate x and translate y only
				// (indices 0, 4, 2, 5), so any skew in values is dropped.
				Matrix matrix = new Matrix();
				matrix.postScale(values[0], values[4]);
				matrix.postTranslate(values[2], values[5]);
				spView.setImageMatrix(matrix);
			}
		public void setPageInfo(String pageInfo) {
			mPageInfo.setVisibility(View.VISIBLE);
			mPageInfo.setText(pageInfo);
		}
	}

	/**
	 * 文档管理
	 */
	private  MatrixControl mMatrixControl = null;
	/**
	 * mMatrixControl is rebuilt by setMatrix for each page shown, and the touch code and page code
	 * use it. mWidth and mHeight start at 640x480 so the first failed decode still gets a
	 * placeholder.
	 */
	private  int mScreenW = 0;
	private  int mScreenH = 0;
	private  int mWidth = 640;
	private  int mHeight = 480;

	// 文档的消息队列
	// 现在用来实现线程间通讯, 回主线程刷新UI
	private  Handler mDocManagerHandler = new Handler() {
		// viewId holds the last activated view; Eraser and MoveObjInfo redraw for it. The local
		// viewId in handleMessage hides this field. lock serialises Eraser.
		private int viewId;
		protected Object lock = new Object();
		// what 1001 and -1 come from mDocDownCallback. Any other message carries a DocShareManager
		// event: "event" is an ordinal of DocManagerState and param3 is the view id.
		public void handleMessage(Message msg) {
			if (1001 == msg.what) {
				Log.i("docmng", "down file success, show doc img");
				showDocImg(DocViewMng.DOC_TYPE_ACTIVE);// 这里是激活文档类型
			} else if (-1 == msg.what) {
				Log.i("docmng", "down file fail, show new  doc img");
				showDocImg(DocViewMng.DOC_TYPE_ACTIVE);
			} else {
				Bundle bun = msg.getData();
				int value = bun.getInt("event");
				int param1 = bun.getInt("param1");
				int param2 = bun.getInt("param2");
				int viewId = bun.getInt("param3");
				DocManagerState cmd = DocManagerState.values()[value];
				switch (cmd) {
					case STATE_CREATE_VIEW: {
						// 创建view
						if (mSaveCanvasPathList == null) {
							mSaveCanvasPathList = new ArrayList<SaveCanvasPath>();
						}
						// docMax is set only from the first STATE_CREATE_VIEW, while it is still
						// 0.
						if (getDocMax() == 0) {
							setDocMax(bun.getInt("param2"));
						}
						createView(viewId);
					}
						break;
					case STATE_ACTIVE_VIEW: {
						// 激活view
						// 清空画板
						sketchadview.clear();
						// Clearing both flags stops any live or replay loop before the new view is
						// drawn. activeView then replays saved strokes for that view.
						flag = false;
						saveFlag = false;
						this.viewId = viewId;
						activeView(viewId);
					}
						break;
					case STATE_DEL_VIEW: {
						// 清空画板
						sketchadview.clear();
						// 初始化画笔的线程状态
						flag = false;
						saveFlag = false;
						// 删除view
						delView(viewId);
						// 清除该view保存的画布轨迹
						CanvasAsyncTaskCancel();
						// The index is stepped back after each removal, so the element that moved
						// into that slot is checked too.
						for (int index = 0; index < mSaveCanvasPathList.size(); index++) {
							SaveCanvasPath clearAcp = mSaveCanvasPathList.get(index);
							if (clearAcp.getOpenDocId() == viewId) {
								mSaveCanvasPathList.remove(index);
								index--;
							}
						}
					}
						break;
					case STATE_VIEW_PAGE: {
						// 清空画板
						sketchadview.clear();
						// 初始化画笔的线程状态
						flag = false;
						saveFlag = false;
						viewPage(viewId, param2);
						/**
						 * 异步加载画板
						 */
						CanvasAsyncTaskCancel();
						// Replays all saved strokes that match the new page of this view.
						canvasAsyncTask = new CanvasAsyncTask(viewId, param2, 1);
						canvasAsyncTask.execute(mSaveCanvasPathList.size());
					}
						break;
					case STATE_LOGIN_RESULT: {
						// 登录结果回调
						loginCallback(param2);
					}
						break;
					case STATE_UPDATE_FILE_COUNT: {
						int pages = bun.getInt("pages", 1);
						byte[] fileId = bun.getByteArray("fileId");
						updateFileCnt(pages, fileId);
					}
						break;
					//实时画点和画线
					case STATE_POINT:
					case STATE_LINE: {
						// The bundle replaces both lists. The live task drains mLineItemList and
						// draws only items that match the current view and page. flag true keeps
						// the loop running.
						flag = true;
						mLineItemList = (ArrayList<LineItem>) bun
								.getSerializable("mLineItemList");
						mSaveCanvasPathList = (ArrayList<SaveCanvasPath>) bun.getSerializable("mSaveCanvasPathList");
						if (mLineItemList.size() > 0 && mCurDocItem != null) {
							int currentPage =mCurDocItem.getCurPage();
							int mViewId = mCurDocItem.getViewId();
							canvasAsyncTask = new CanvasAsyncTask(mViewId, currentPage, 0);
							canvasAsyncTask.execute(mLineItemList.size());
						}
					}
						break;
					case STATE_ERASER: {
						// 清空画板
						sketchadview.clear();
						// 初始化画笔的线程状态
						flag = false;
						// saveFlag stays true, so no replay runs, unless Eraser finds strokes left
						// to redraw.
						saveFlag = true;
						Eraser(bun);

					}
						break;
					case STATE_MOVEOBJINFO: {
						// 清空画板
						sketchadview.clear();
						// 初始化画笔的线程状态
						flag = false;
						saveFlag = false;
						MoveObjInfo(bun);
					}
						break;
					default:
						break;
				}
			}
		}

		// Removes every saved path whose object id is in the erase list, then replays what is left
		// for the active view and page. A running task is cancelled first, and the main thread
		// then sleeps 100 ms.
		private void Eraser(Bundle bun) {
			synchronized (lock) {
				if (mSaveCanvasPathList == null ||
						mSaveCanvasPathList.size() <= 0)
					return;
				ArrayList<EraserAndMoveObj> eraser = (ArrayList<EraserAndMoveObj>) bun
						.getSerializable("eraserAndMoveObjs");

				if (canvasAsyncTask != null) {
					canvasAsyncTask.cancel(true);
					if (canvasAsyncTask.isCancelled()) {
						SystemClock.sleep(100);
						sketchadview.clear();
					}
				}
				for (int j = 0; j < eraser.size(); j++) {
					EraserAndMoveObj eamb = eraser.get(j);
					for (int i = 0; i < mSaveCanvasPathList.size(); i++) {
						SaveCanvasPath acp = mSaveCanvasPathList.get(i);
						if (eamb.getDwObjID() == acp.getdObjectId()) {
							mSaveCanvasPathList.remove(i);
							i--;
						}
					}
				}
				eraser.clear();
				if (mSaveCanvasPathList != null &&
						mSaveCanvasPathList.size() > 0) {
					saveFlag = false;
					canvasAsyncTask = new CanvasAsyncTask(viewId, mCurDocItem.getCurPage(), 1);
					canvasAsyncTask.execute(mSaveCanvasPathList.size());
				}
			}
		}

		// Moves each matching saved path by the object offset. Example: a path from (10,20) to
		// (30,40) with cx = 5 and cy = -5 becomes (15,15) to (35,35). Then all paths are redrawn.
		// A zero offset leaves the path as it is.
		private void MoveObjInfo(Bundle bun) {
			if (mSaveCanvasPathList == null ||
					mSaveCanvasPathList.size() <= 0)
				return;

			ArrayList<EraserAndMoveObj> MoveObjs = (ArrayList<EraserAndMoveObj>) bun
					.getSerializable("eraserAndMoveObjs");
			for (int j = 0; j < MoveObjs.size(); j++) {
				EraserAndMoveObj moveEamb = MoveObjs.get(j);
				for (int i = 0; i < mSaveCanvasPathList.size(); i++) {
					SaveCanvasPath moveAcp = mSaveCanvasPathList.get(i);
					if (moveEamb.getDwObjID() != moveAcp.getdObjectId()) {
						continue;
					}
					int objCx = moveEamb.getObjCx();
					int objCy = moveEamb.getObjCy();
					if (objCx != 0 || objCy != 0) {
						moveAcp.setStartX(moveAcp.getStartX() + objCx);
						moveAcp.setStartY(moveAcp.getStartY() + objCy);
						moveAcp.setStopX(moveAcp.getStopX() + objCx);
						moveAcp.setStopY(moveAcp.getStopY() + objCy);
					}
				}
			}
			MoveObjs.clear();
			CanvasAsyncTaskCancel();
			canvasAsyncTask = new CanvasAsyncTask(viewId, mCurDocItem.getCurPage(), 1);
			canvasAsyncTask.execute(mSaveCanvasPathList.size());
		}


	};
	/**
	 * 异步批量进行画布
	 */

	private class CanvasAsyncTask extends AsyncTask<Integer, Integer, String> {
		/**
		 * type 1 replays mSaveCanvasPathList and type 0 drains mLineItemList. Only items whose
		 * view id and page match the task's viewId and currentPage are drawn.
		 */
		private int viewId;
		private int currentPage;
		private int type;
		private Path path = new Path();
		public CanvasAsyncTask(int viewId, int currentPage, int type) {
			this.viewId = viewId;
			this.currentPage = currentPage;
			this.type = type;
		}
		@Override
		protected String doInBackground(Integer... params) {
			// params[0] is the count of steps for a replay. A live task uses the list size at
			// start instead.
			int values = params[0];
			SaveCanvasPath canvasList = null;
			LineItem line = null;
			int size;
			if(type==1){
				size = values;
			}else {
				size= mLineItemList.size();
			}
			int i;
			for (i = 0; i < size; i++) {
				// Each step holds mDocShareManager.lock, so a step does not overlap other code
				// that holds the same lock. The task stops on cancel, on saveFlag for a replay, or
				// on a cleared flag for live drawing.
				synchronized (mDocShareManager.lock) {
					if (isCancelled()) {
						mLineItemList.clear();
						break;
					}
					if (type == 1) {
						if (saveFlag) {
							break;
						}
						SwitchCanvas(i, canvasList);
					}else {
						if(!flag){
							mLineItemList.clear();
							break;
						}
						StartCanvas(i, line);
					}
				}
			}
			// The result is params[0] plus the number of steps run; onPostExecute does not read
			// it.
			return String.valueOf(params[0] + i);
		}

		/**
		 * 实时画板
		 */
		private void StartCanvas(int i, LineItem line) {
			// The step index is not used: each step draws and removes the head item, so the list
			// drains in order. Null entries are removed without drawing.
			if (mLineItemList.size() > 0) {
				LineItem line1 = mLineItemList.get(0);
				if (line1 == null) {
					mLineItemList.remove(0);
				} else {
					int docViewId = line1.getViewId();
					int docCurrentPage = line1.getLinePage();
					int startx = line1.getStartx();
					int starty = line1.getStarty();
					int stopX = line1.getStopx();
					int stopY = line1.getStopy();
					String textName = line1.getTextName();
					int types = line1.getTypes();
					int MoveType = line1.getSizes();
					if (this.viewId == docViewId
							&& this.currentPage == docCurrentPage) {
						sketchadview.DrawView(textName, types, startx,starty,stopX,stopY, MoveType,path);
					}
					mLineItemList.remove(0);
				}
			}
		}

		/*
		 * 历史画板
		 */
		private void SwitchCanvas(int i, SaveCanvasPath canvasList) {
			// The index is checked against the current size, because Eraser and other code may
			// shorten the list while a replay runs.
			if (mSaveCanvasPathList.size() > 0 &&
					i < mSaveCanvasPathList.size()) {
				SaveCanvasPath canvasList1 = mSaveCanvasPathList.get(i);
				// 解析参数
				if (canvasList1 != null) {
					int type = canvasList1.getTypes();
					int docViewId = canvasList1.getOpenDocId();
					int currentPage = canvasList1.getLinePages();
					int MoveType = canvasList1.getMoveType();
					if (this.viewId == docViewId
							&& this.currentPage == currentPage) {
						int startx = canvasList1.getStartX();
						int starty = canvasList1.getStartY();
						int stopX = canvasList1.getStopX();
						int stopY = canvasList1.getStopY();
						String textName = canvasList1.getTextName();
						sketchadview.DrawView(textName, type, startx,starty,stopX,stopY, MoveType,path);
					}
				}
			}
		}

		@Override
		protected void onPreExecute() {
			/*
			 * 先清除画板
			 */
			if(type==1){
				// A replay redraws everything, so the sketch is cleared first. Live drawing adds
				// to what is already there.
				sketchadview.clear();
			}
			super.onPreExecute();
		}
		@Override
		protected void onProgressUpdate(Integer... values) {
			super.onProgressUpdate(values);
		}

		@Override
		protected void onPostExecute(String result) {
			// Repaints once with everything drawn, then clears the task field so later cancel
			// calls skip this finished task.
			sketchadview.invalidate();
			canvasAsyncTask = null;
			super.onPostExecute(result);
		}
	}

	/**
	 * Replays saved strokes for curPage of the current document. With no saved strokes nothing
	 * starts, and the sketch keeps what it has.
	 */
	private void CanvasAsyncTaskStart(final int curPage) {
		if (mSaveCanvasPathList == null) {
			mSaveCanvasPathList = new ArrayList<SaveCanvasPath>();
		}
		if (mSaveCanvasPathList != null && mSaveCanvasPathList.size() > 0) {
			saveFlag = false;
			CanvasAsyncTaskCancel();
			canvasAsyncTask = new CanvasAsyncTask(
					this.mCurDocItem.getViewId(), curPage, 1);
			canvasAsyncTask.execute(mSaveCanvasPathList.size());
		}
	}
	/**
	 * 判断当前是否存在该页的信息
	 * @param page
	 * @return
	 */
	private boolean IsExistPage(int page){
		// The page path is built like getCurDocPath but for the given page. If DocUtils returns an
		// empty name the path stays null and the result is false.
		String path=null;
		byte[] fieldid = mCurDocItem.getFileID();
		String fieldIdName = DocUtils.getFileName(fieldid);
		if(!fieldIdName.isEmpty()){
			path = DocDownMng.DOWN_PATH + fieldIdName + "_"+ page;
		}
		return path==null?false:isFileValid(path);
	}
	/**
	 * Only cancels when saved strokes exist. After cancel, the main thread sleeps 100 ms and then
	 * clears the sketch.
	 */
	private void CanvasAsyncTaskCancel() {
		if (mSaveCanvasPathList != null &&
				mSaveCanvasPathList.size() > 0) {
			if (canvasAsyncTask != null) {
				canvasAsyncTask.cancel(true);
				if (canvasAsyncTask.isCancelled()) {
					SystemClock.sleep(100);
					sketchadview.clear();
				}
			}
		}
	}

	/**
	 * Updates the page count in the document library, then the label of the current document.
	 */
	private void updateFileCnt(int pages, byte[] fileId) {
		if (mDocDataMng != null) {
			mDocDataMng.updateFileCnt(fileId, pages);
		}
		if(mDocViewMng!=null && mCurDocItem!=null)
		{
			this.mDocViewMng.setPageInfo((this.mCurDocItem.getCurPage() + 1) + "/" +
					this.mCurDocItem.getPages());
		}
	}

	/**
	 * Fills a new DocItem from DocShareManager for viewID and adds it to the open list. A null
	 * name becomes a single space. Open dialogs are refreshed, and document sharing is marked on.
	 */
	private void createView(int viewID) {
		Log.i("docmng", "create view viewId=" + viewID);
		if (selectDocDialog != null) {
			selectDocDialog.refreshDoc();
			selectDocDialog.refreshLibDoc();
		}
		this.mDocShare = true;
		DocItem item = new DocItem();
		if (item != null) {
			this.mDocShareManager.ReadCreateViewInfo(item, viewID);
			Log.i("docmng", "name=" + item.getName() + " in create view");
			if (item.getName() == null) {
				item.setName(" ");
			}
			mDocDataMng.addDocOpen(item);
		}else{
			Log.e("docmng", "doc item is null in create view");
		}
	}

	/**
	 * Makes the view's item current. A page already on disk is shown at once. A download is queued
	 * in every case, and a loading dialog is shown only when the page is missing. Then it switches
	 * to the data tab, checks the document radio and replays saved strokes for the item's page.
	 */
	private void activeView(int viewId) {
		Log.i("docmng", "active view viewId=" + viewId);
		if (selectDocDialog != null) {
			selectDocDialog.refreshDoc();
			selectDocDialog.refreshLibDoc();
		}
		DocItem item = mDocDataMng.findItemInDocOpenByViewId(viewId);
		if (item == null) {
			item = mDocDataMng.findItemInDocOpenByViewId(viewId);
			Log.e("docmng", "do not find item active view");
		} else {
			this.mCurDocItem = item;

			String filePath = getCurDocPath();
			if (isFileValid(filePath)) {
				Log.i("docmng", "bmp is exist in active view");
				showDocImg(DocViewMng.DOC_TYPE_ACTIVE);
			} else {
				Log.i("docmng", "down bmp in active view");
			}
			if (mDocDownMng == null) {
				mDocDownMng = new DocDownMng(mDocDownCallback, mDocServerIsNull, MainActivity.this);
			}
			if (!isFileValid(filePath)) {
				pd.setTitle("加载数据...");
				pd.show();
				pd.setContentView(R.layout.refresh_loading_dialog);
			}
			mDocDownMng.insert(item.getName(), item.getCurPage(), item.getPages(), item.getFileID());

			if (!btnBarData.isChecked()) {
				SwitchDataView();
			}
			radioDocShare.setEnabled(true);
			radioDocShare.setChecked(true);
			//有保存的画布轨迹时重新绘制
			if(mSaveCanvasPathList!=null && mSaveCanvasPathList.size()>0){
				if (canvasAsyncTask != null) {
					canvasAsyncTask.cancel(true);
					if (canvasAsyncTask.isCancelled()) {
						SystemClock.sleep(50);
						sketchadview.clear();
					}
				}
				canvasAsyncTask = new CanvasAsyncTask(viewId, item.getCurPage(), 1);
				canvasAsyncTask.execute(mSaveCanvasPathList.size());
			}
		}
	}
	
	private void UpdateDataGroupForClose() {
		// Each share radio is enabled only while its share is open, and a closed share's radio is
		// unchecked. The first open share is checked, in the order document, media, screen. Any
		// open share shows the data view; none shows the video view.
		if (this.mDocShare) {
			radioDocShare.setEnabled(true);
		} else {
			radioDocShare.setEnabled(false);
			radioDocShare.setChecked(false);
		}

		if (this.bMediaShare) {
			radioMediaShare.setEnabled(true);
		} else {
			radioMediaShare.setEnabled(false);
			radioMediaShare.setChecked(false);
		}
		if (this.bScreenShare) {
			radioScreenShare.setEnabled(true);
		} else {
			radioScreenShare.setEnabled(false);
			radioScreenShare.setChecked(false);
		}

		// 选中仍在共享的第一项
		if (this.mDocShare) {
			radioDocShare.setChecked(true);
		} else {
			if (bMediaShare) {
				radioMediaShare.setChecked(true);
			} else {
				if (bScreenShare) {
					radioScreenShare.setChecked(true);
				}
			}
		}

		if (this.mDocShare || this.bMediaShare || this.bScreenShare) {
			SwitchDataView();
		} else {
			SwitchVideoView();
		}
	}
	
	/**
	 * 删除打开的文档：
	 * 1.没有打开的文档时隐藏文档区域
	 * 2.清除当前文档的矩阵
	 * 3.刷新文档列表
	 */
	private void delView(int viewId) {
		// Removes the view from the open list. When none are left, the document area is hidden.
		// The current item's matrix is cleared, so its next display fits the page again.
		Log.i("docmng",
				"del view viewId=" + viewId
				+ ",mDocDataMng.getDocOpenCount() = "
				+ mDocDataMng.getDocOpenCount());
		mDocDataMng.removeDocOpenByViewId(viewId);

		if (mDocDataMng.getDocOpenCount() <= 0) {
			this.mDocShare = false;
			hideDocImg();
		}


		if (mCurDocItem != null) {
			mCurDocItem.cleanMatrix();
		}

		if (selectDocDialog != null) {
			selectDocDialog.refreshDoc();
			selectDocDialog.refreshLibDoc();
		}
		UpdateDataGroupForClose();
	}

	private void viewPage(int viewId, int pageIdx) {
		// Sets the view's current page and makes its item current. An unknown view or a missing
		// matrix ends the call. The translation is reset for the stored scale, the page is shown
		// if already on disk, and a download is queued anyway. The loading dialog appears only
		// while the page is missing.
		DocItem item = this.mDocDataMng.findItemInDocOpenByViewId(viewId);
		if (item != null) {
			item.setCurPage(pageIdx);
		} else {
			return;
		}
		this.mCurDocItem = item;
		if (mCurDocItem == null) {
			return;
		}
		float[] values = this.mCurDocItem.getMatrix();
		if (values == null) {
			return;
		}
		if (mMatrixControl != null) {
			PointF pf = this.mMatrixControl.getTranslate(values[0]);
			values[2] = pf.x;
			values[5] = pf.y;
			this.mCurDocItem.setMatrix(values);
		}

		String filePath = getCurDocPath();
		if (isFileValid(filePath)) {
			Log.i("docmng", "file is exist in view page");
			showDocImg(DocViewMng.DOC_TYPE_NEXT_PAGE);
		}

		if (mDocDownMng == null) {
			mDocDownMng = new DocDownMng(mDocDownCallback, mDocServerIsNull, MainActivity.this);
		}
		if (!isFileValid(filePath)) {
			pd.setTitle("加载数据...");
			pd.show();
			this.pd.setContentView(R.layout.refresh_loading_dialog);
		}
		mDocDownMng.insert(item.getName(), item.getCurPage(),
				item.getPages(), item.getFileID());
		if (!btnBarData.isChecked()) {
			SwitchDataView();
		}
		radioDocShare.setEnabled(true);
		radioDocShare.setChecked(true);
	}
	/**
	 * 登录失败时延时重新登录
	 * @param result
	 */
	private void loginCallback(int result) {
		// A non-zero result retries Login after 500 ms. Each retry reports through
		// STATE_LOGIN_RESULT again, so the retries go on until a result of 0.
		if (result != 0) {
			new Handler().postDelayed(new Runnable() {
				@Override
				public void run() {
					mDocShareManager.Login(
							confManager.GetHandle(),
							renderMgr.GetHandle());
				}
			}, 500);
		}
	}

	private DocServerIsNull mDocServerIsNull = new DocServerIsNull() {
		// The current DocShareManager is finalized, a fresh instance is fetched, and it is
		// registered and logged in again.
		@Override
		public void DocServerIpIsNullCallback() {
			if (mDocShareManager != null) {
				try {
					mDocShareManager.finalize();
				} catch (Throwable e) {
					e.printStackTrace();
				}
			}
			mDocShareManager = DocShareManager.getInstance();
			mDocShareManager.addHandler(mDocManagerHandler);
			mDocShareManager.Login(confManager.GetHandle(), renderMgr.GetHandle());
		}
	};

	private void getDocLibList(String param1, int param2) {
		// Splits param1 on spaces into at most param2 names and asks for the page count of each
		// index. Example: "a b c" with param2 2 gives ["a", "b c"]. A count of 0 or less leaves
		// the library as it is.
		if (param2 > 0) {
			mDocDataMng.clearDocLib();
			String[] name = param1.split(" ", param2);
			int[] pages = new int[param2];
			for (int i = 0; i < param2; i++) {
				 pages[i] = mDocShareManager.GetFilePages(i);
			 }
			mDocDataMng.addDocLib(name,pages);
		}
	}

	/**
	 * Sets the band for grade and clamps the ConfManager grade to 7. Before any window-size event
	 * (mGrade < 0) it encodes at the band's full rate. After one, WndSizeChange picks the rate for
	 * the last known window size.
	 */
	public void switchEncode(int grade) {
		// 兼容新的分辨率改变更改
		int bitRate = mCameraParams.getBitRateByGrade(grade);

		mCameraParams.initByBitRate(bitRate);
		mediaManager.setSystemBitRate(bitRate);
		grade = grade > 6 ? 6 : grade;
		this.confManager.setBitRateGrade((byte) (grade + 1));

		if (mCameraParams.mGrade < 0)
			switchEncode(mCameraParams, mCameraParams.mMaxBitRate);
		else
			WndSizeChange(mCameraParams.mGrade);
	}

	public void switchPcAudioLib(int usePcAudioLib) {
		mediaManager.SwitchAudioLib(usePcAudioLib);
	}

	/**
	 * Encoding is stopped before FEC is reopened at FecBitRate, then started again with the new
	 * scale, rate, frame rate, interval and hardware flag. mCurBitRate records the rate, so
	 * WndSizeChange can skip a re-encode to the same rate.
	 */
	private void switchEncode(CameraPreviewParams param, int FecBitRate) {
		videoCaptureDevice.stopEncode();

		if (this.mediaManager != null) {
			this.mediaManager.CloseVideoFEC();
			this.mediaManager.OpenVideoFEC(FecBitRate);
		}
		this.mediaManager.setCurrentBitRate(param.mMaxBitRate);
		mCameraParams.mCurBitRate = param.mMaxBitRate;
		videoCaptureDevice.startEncode(param.mScaleWidth, param.mScaleHeight,
				param.mMaxBitRate, param.mFrameRate, param.mFrameInterval,
				param.mUseHardware);
	}

	/**
	 * Rounds a rate down to the start of its band. Values up to and including BITRATE_1024K map to
	 * 768K; only values above it map to 1024K.
	 */
	private int getSupportBitRate(int bitrate) {
		int curBitRate;
		if ((bitrate >= VideoCaptureDevice.BITRATE_64K && bitrate < VideoCaptureDevice.BITRATE_128K) || bitrate < VideoCaptureDevice.BITRATE_64K) {
			curBitRate = VideoCaptureDevice.BITRATE_64K;
		} else if (bitrate >= VideoCaptureDevice.BITRATE_128K && bitrate < VideoCaptureDevice.BITRATE_256K) {
			curBitRate = VideoCaptureDevice.BITRATE_128K;
		} else if (bitrate >= VideoCaptureDevice.BITRATE_256K && bitrate < VideoCaptureDevice.BITRATE_384K) {
			curBitRate = VideoCaptureDevice.BITRATE_256K;
		} else if (bitrate >= VideoCaptureDevice.BITRATE_384K && bitrate < VideoCaptureDevice.BITRATE_512K) {
			curBitRate = VideoCaptureDevice.BITRATE_384K;
		} else if (bitrate >= VideoCaptureDevice.BITRATE_512K && bitrate < VideoCaptureDevice.BITRATE_768K) {
			curBitRate = VideoCaptureDevice.BITRATE_512K;
		} else if (bitrate >= VideoCaptureDevice.BITRATE_768K && bitrate <= VideoCaptureDevice.BITRATE_1024K) {
			curBitRate = VideoCaptureDevice.BITRATE_768K;
		} else {
			curBitRate = VideoCaptureDevice.BITRATE_1024K;
		}

		return curBitRate;
	}

	/**
	 * Runs only while the visual effect setting is on. The rate for the new window size is capped
	 * by the band maximum, then by any remote request. Example: maximum 512K, grade 6 gives 768K,
	 * capped to 512K. A remote request of 384K lowers it to 384K, and if the current rate is 512K
	 * encoding switches to 384K. If the rate equals the remote request and the camera is not being
	 * switched, nothing changes.
	 */
	private void WndSizeChange(int newGrade) {
		if (mCameraParams != null && mVisualEffect == true) {
			mCameraParams.mGrade = newGrade;
			int needBitRate = mCameraParams.getBitRateByWndSize(newGrade);
			if (needBitRate > mCameraParams.mMaxBitRate)
				needBitRate = mCameraParams.mMaxBitRate;

			if (mCameraParams.mRemoteNeedBitRate > 0) {
				if (needBitRate == mCameraParams.mRemoteNeedBitRate) {
					if (mSwitchCamera == false) {
						return;
					}
					needBitRate = mCameraParams.mRemoteNeedBitRate;
				} else if (needBitRate < mCameraParams.mRemoteNeedBitRate) {
					// 当前的分辨率还没有达到同步的分辨率
				} else if (needBitRate > mCameraParams.mRemoteNeedBitRate) {
					needBitRate = mCameraParams.mRemoteNeedBitRate;
				}
			}

			if (needBitRate != mCameraParams.mCurBitRate || mSwitchCamera) {
				CameraPreviewParams param;
				param = mCameraParams.getParam(needBitRate);
				switchEncode(param, param.mMaxBitRate);
			}

		}
	}

	/**
	 * A remote request builds a separate parameter set for that rate and records it as
	 * mRemoteNeedBitRate. Later window-size changes stay under it until ReloadVideo or message
	 * 1000 resets it to 0.
	 */
	public void switchEncodeBitRate(int bitrate) {
		CameraPreviewParams param = new CameraPreviewParams();
		param.initByBitRate(bitrate);
		param.mMaxBitRate = bitrate;
		mCameraParams.mRemoteNeedBitRate = bitrate;
		switchEncode(param, bitrate);
	}

	/**
	 * Passed to VideoCaptureDevice in onCreate. what 1000 resets the remote request and applies
	 * the stored "Quality" grade again.
	 */
	private Handler mHandleEncodeQuality = new Handler() {
		public void handleMessage(Message msg) {
			if (1000 == msg.what) {
				int value = mSharedPreferences.getInt("Quality", 1);
				mCameraParams.mRemoteNeedBitRate = 0;
				int bitRate = mCameraParams.getBitRateByGrade(value);

				mCameraParams.initByBitRate(bitRate);
				mediaManager.setSystemBitRate(bitRate);
				switchEncode(value);
			}
		}
	};

	/**
	 * False below API level 16 (JELLY_BEAN) or with no camera. Otherwise returns the result of the
	 * last StartCapture, which starts as true.
	 */
	boolean hasVideo() {
		if (Build.VERSION.SDK_INT < Build.VERSION_CODES.JELLY_BEAN) {
			return false;
		}

		if (this.videoCaptureDevice == null ||
				this.videoCaptureDevice.NumberOfDevices() == 0) {
			return false;
		}

		return this.bLocalVideo;
	}

	/**
	 * Opens the selected camera and runs ReloadVideo. If open fails, capture and encoding are
	 * stopped and the device closed. Any exception, including one from ReloadVideo, gives false.
	 */
	boolean StartCapture() {
		boolean ret = false;

		try {
			if (!this.videoCaptureDevice.Open(this.currentCameraIndex)) {
				this.videoCaptureDevice.StopCapture();
				this.videoCaptureDevice.stopEncode();
				this.videoCaptureDevice.Close();
			} else {
				this.ReloadVideo();
				ret = true;
			}
		} catch (RuntimeException e) {
			ret = false;
		} catch (Throwable e) {
			ret = false;
		}

		return ret;
	}

	/**
	 * Stops and finalizes the device and clears the field, so calls after this see null.
	 */
	void StopCapture() {
		if (this.videoCaptureDevice != null) {
			this.videoCaptureDevice.StopCapture();
			this.videoCaptureDevice.stopEncode();
			this.videoCaptureDevice.Close();
			try {
				this.videoCaptureDevice.finalize();
			} catch (Throwable e) {
				e.printStackTrace();
			}
			this.videoCaptureDevice = null;
		}
	}

	/**
	 * The handlers are removed first so no events arrive during teardown. Then the conference is
	 * left, downloads stop, and the document, media, capture, screen and render managers are shut
	 * down and cleared. The headset receiver is unregistered last, before finish. Because finish
	 * runs, the following onPause sees isFinishing() true and does not call Exit again.
	 */
	void Exit() {
		this.confManager.removeHandler(ConfManagerHandler);
		this.mediaManager.removeHandler(MediaManagerHandler);
		this.confManager.LogoutConf();
		//退出文档资源文档
		if(mDocDownMng!=null)
		{
			mDocDownMng.exitDownloadThread();
			mDocDownMng=null;
		}
		if (mDocShareManager != null) {
			try {
				mDocShareManager.finalize();
			} catch (Throwable e) {
				e.printStackTrace();
			}
			mDocShareManager = null;
		}
		if (this.mediaManager != null) {
			this.mediaManager.Logout();
			this.mediaManager.Close();
			try {
				this.mediaManager.finalize();
			} catch (Throwable e) {
				e.printStackTrace();
			}
			this.mediaManager = null;
		}
		this.StopCapture();
		if (this.screenManager != null) {
			this.screenManager.Close();
			try {
				this.screenManager.finalize();
			} catch (Throwable e) {
				e.printStackTrace();
			}

			this.screenManager = null;
		}

		if (renderMgr != null) {
			this.renderMgr.Stop();
			this.renderMgr = null;
		}
		if (this.headsetPlugReceiver != null) {
			unregisterReceiver(headsetPlugReceiver);
			headsetPlugReceiver = null;
		}
		this.finish();
	}

	@Override
	public void onResume() {
		super.onResume();
		// Paired with the release in onPause, so the screen stays on only while the activity is in
		// front.
		wakeLock.acquire();
		updateViewTitle();
	}

	@Override
	public void onPause() {
		super.onPause();
		wakeLock.release();
		// Leaving the foreground without finishing ends the meeting through Exit.
		if (!isFinishing()) {
			Exit();
		}
	}

	@Override
	protected void onStop() {
		// The call volume in use is saved as "callVol" for the next meeting, and the system volume
		// read in onCreate is restored.
		this.m_IsPrivateChat = false;
		if (mSharedPreferences != null) {
			// 保存当前的通话音量
			mCulVol = mAudioManager.getStreamVolume(AudioManager.STREAM_MUSIC);
			mSharedPreferences.edit().putInt("callVol", mCulVol).commit();
		}
		// 还原原先音量
		mAudioManager.setStreamVolume(AudioManager.STREAM_MUSIC, mSystemVol, 0);
		super.onStop();
	}
	/**
	 * 注销
	 */
	void Logout() {
		// Exit runs only when the dialog is confirmed. It first stops both canvas loops through
		// flag and saveFlag.
		ConfirmDialog dialog = new ConfirmDialog(this);
		dialog.setCancelable(true);
		dialog.setLeftBtn(android.R.string.ok);
		dialog.setRightBtn(android.R.string.no);
		dialog.setText("是否退出当前会议？");
		dialog.setCallback(new ConfirmDialog.DialogCallback() {
			@Override
			public void submit() {
				flag = false;
				saveFlag = true;
				Exit();
			}

			@Override
			public void cancel() {

			}
		});
		dialog.show();
	}


	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Back opens the logout confirmation instead of closing the activity. Repeated events from
		// a held key are passed on to the default handling.
		if (keyCode == KeyEvent.KEYCODE_BACK &&
				event.getRepeatCount() == 0) {
			Logout();
			return true;
		}
		return super.onKeyDown(keyCode, event);
	}

	private Handler MediaManagerHandler = new Handler() {
		public void handleMessage(Message msg) {
			// FADE_OUT and CLICK_DOUBLE come from this class. Any other message carries a
			// MediaManagerState ordinal in "event".
			if (msg.what == FADE_OUT) {
				hideToolBar();
			} else if (msg.what == CLICK_DOUBLE) {
				btnSwitchVideo.setEnabled(true);
			} else {
				int code = msg.getData().getInt("event");
				MediaManagerState event = MediaManagerState.values()[code];
				switch (event) {
					case STATE_MEDIA_CONNECT:
						int isok = msg.getData().getInt("param1");
						MainActivity.this.onMediaConnected(isok == 1);
						break;
					case STATE_MEDIA_STARTSEND_VIDEO:
						// Start and stop events are counted, and sending stops only when all
						// requests are gone. Example: two starts then one stop leaves 1, and the
						// device keeps sending.
						mSendVideoCount += 1;
						if (videoCaptureDevice != null) {
							videoCaptureDevice.setSendVideoFlag(true);
						}
						break;
					case STATE_MEDIA_STOPSEND_VIDEO:
						mSendVideoCount -= 1;
						if (mSendVideoCount <= 0) {
							mSendVideoCount = 0;
							videoCaptureDevice.setSendVideoFlag(false);
						}
						break;
					case STATE_MEDIA_SWITCH_ENCODE: {
						int newBitRate = msg.getData().getInt("param1");
						MainActivity.this.switchEncodeBitRate(newBitRate);
						break;
					}
					case STATE_MEDIA_SIZE_CHANGE: {
						int newSize = msg.getData().getInt("param1");
						MainActivity.this.WndSizeChange(newSize);
						break;
					}
					default:
						break;
				}
			}
		}
	};

	private Runnable sendInsertSpeek = new Runnable() {
		@Override
		public void run() {
			// Stops at the first null entry, so only the entries before it get audio.
			PreSpeak[] speakUsers = confManager.getAlreadySpeakUser();
			for (int i = 0; i < speakUsers.length; i++) {
				PreSpeak user = speakUsers[i];
				if (user == null) {
					break;
				}
				int userID = user.mUserId;
				long pwd = user.mPassword;
				mediaManager.StartRecvAudio(userID, (int) pwd);
			}
		}
	};

	private HeadsetPlugReceiver headsetPlugReceiver;

	/**
	 * Handles touches on the document sketch. One finger drags, two fingers zoom, and a fast
	 * horizontal swipe of more than 250 px flips the page. Changes build up in matrix and are
	 * applied to sketchadview. The zoom result is stored in the current DocItem on release.
	 */
	private final class TouchListener implements View.OnTouchListener {
		private static final int MODE_DRAG = 1;
		private static final int MODE_ZOOM = 2;
		private static final int MODE_DRAW = 3;

		/**
		 * 0 means idle, MODE_DRAG one finger and MODE_ZOOM two fingers; MODE_DRAW is not assigned
		 * here.
		 */
		private int mode = 0;
		private PointF startPoint = new PointF();
		private PointF midPoint;
		private float startDis;
		private Matrix matrix = new Matrix();
		private Matrix currentMatrix = new Matrix();
		private long mBeginTime; //用来计算移动的时间
		private PointF mBeginPoint=new PointF();
		private int distance=0;
		/**
		 * Cleared while zooming and set again on the next release. When the page fills the view,
		 * the first release after a zoom does not flip the page.
		 */
		private boolean isUp;
		
		private float mLastX, mLastY;
		private PointF mDragPoint=new PointF();
		@Override
		public boolean onTouch(View v, MotionEvent event) {
			// The action is masked, so ACTION_POINTER_DOWN and ACTION_POINTER_UP match for any
			// pointer index.
			switch (event.getAction() & MotionEvent.ACTION_MASK) {
			case MotionEvent.ACTION_DOWN: {
					// mTouchStartTime is set only when it is 0; onTouchEvent resets it. This
					// measures the whole press for the 400 ms tap test.
					if (0 == mTouchStartTime) {
						// 单击事件
						mTouchStartTime = System.currentTimeMillis();
					}
					mode = MODE_DRAG;
					currentMatrix.set(sketchadview.getImageMatrix());
					startPoint.set(event.getX(), event.getY());
					mBeginTime=System.currentTimeMillis();
					mBeginPoint.set(event.getX(), event.getY());
					matrix.set(currentMatrix);
					sketchadview.setImageMatrix(matrix);
					mDragPoint.set(event.getX(), event.getY());
					return true;
				}
			case MotionEvent.ACTION_POINTER_DOWN :
				{
					mode = MODE_ZOOM;
					startDis = distance(event);
					
					// Pinches where the fingers are 10 px apart or less do not update the midpoint
					// or the starting matrix.
					if (startDis > 10.0f) {
						midPoint = mid(event);
						currentMatrix.set(sketchadview.getImageMatrix());
					}
					sketchadview.setImageMatrix(matrix);
					return true;
				}
			case MotionEvent.ACTION_UP:
			case MotionEvent.ACTION_POINTER_UP:
				{
					// Movement is measured from the press point, not from the last drag point.
					float x = event.getX() - mBeginPoint.x;
					float y=event.getY() - mBeginPoint.y;
					if (mode == MODE_DRAG) {
						float move = FloatMath.sqrt(x*x);
						if (mMatrixControl != null) {
							// When the page fills the view, a horizontal move of more than 250 px
							// flips the page. Otherwise the finger only panned.
							if (mMatrixControl.docIsFull(matrix)) {
								// 此时可以进行上下拖动和横向翻页
								if (mMatrixControl.getIsFull()) {
									if (isUp&& move>250) {
										matrixTop();
										if (x < 0) {
											// 往左移动, 切换为下一页
											rightPage();
										} else if (x > 0) {
											// 往右移动, 切换为上一页
											leftPage();
										}	
									} 
									isUp=true;
								}
								mode = 0;
								return false;
							} else {
								// 判断是否为起始页或则结束页
								if ((mCurDocItem.getCurPage() == 0 && x >= 0)
										|| (mCurDocItem.getCurPage() + 1 == mCurDocItem
												.getTotalPage() && x <= 0)) {
									// 起始页或则最后一页
									// 只允许横向的位移
									PointF pf = mMatrixControl
											.getTranslate(matrix);
									// At the first page dragging right, or at the last page
									// dragging left, the page snaps back horizontally and does not
									// flip.
									matrix.postTranslate(pf.x, 0);
									sketchadview.setImageMatrix(matrix);
									return false;
								} else {
									
									// Example: press at x=600 and release at x=300 gives x = -300.
									// The move of 300 is more than 250 and x < 0, so the next page
									// is shown.
									if (move>250) {
										matrixTop();
										if (x < 0) {
											// 往左移动, 切换为下一页
											rightPage();
										} else if (x > 0) {
											// 往右移动, 切换为上一页
											leftPage();
										}										
										mode = 0;
										return true;
									}
								
									PointF pf = mMatrixControl.getTranslate(matrix);
									matrix.postTranslate(pf.x, 0);
									sketchadview.setImageMatrix(matrix);
									return false;
								}
							}
						}
					} else if (mode == MODE_ZOOM) {
						if (mMatrixControl != null) {
							// MatrixControl corrects the scale and position on release. The result
							// is stored in the DocItem so setMatrix uses it again.
							float[] values = mMatrixControl
									.getScaleByUpEvent(matrix);
							matrix.setValues(values);
							sketchadview.setImageMatrix(matrix);
							mCurDocItem.setMatrix(values);
						}
						mode = 0;
						return true;
					} else {
						mode = 0;
						// A release within 30 px in both directions is left for onTouchEvent to
						// treat as a tap.
						if(x>-30&&x<30&&y>-30&&y<30){
							return false;
						}
						
					}
					sketchadview.setImageMatrix(matrix);
				}
				return false;
			case MotionEvent.ACTION_MOVE: {
					if (mode == MODE_DRAG) {
						// The drag moves relative to the last drag point, and MatrixControl keeps
						// the page in bounds.
						float dx = event.getX() - mDragPoint.x;
						float dy = event.getY() - mDragPoint.y;
						if (mMatrixControl != null) {
						
							if (mMatrixControl.docIsFull(matrix)) {
								// 如果是全屏状态, 则判断偏移距离
								PointF pf = mMatrixControl.getTranslate(dx, dy, matrix);
								matrix.postTranslate(pf.x, pf.y);
								mDragPoint.set(event.getX(), event.getY());
							} else {
								// When the page does not fill the view, only a user with authority
								// may pan sideways. Other users are limited to vertical movement.
								if(getAuthorityManagement()){
									PointF pf = mMatrixControl.getTranslate(dx, dy, matrix);
									matrix.postTranslate(pf.x, pf.y);
									mDragPoint.set(event.getX(), event.getY());
								}else{
									PointF pf = mMatrixControl.getTranslate(0, dy, matrix);
									matrix.postTranslate(0, pf.y);
									mDragPoint.set(0, event.getY());
								}
							}	
						}
					} else {
						if (mode == MODE_ZOOM) {
							 isUp=false;
							 // Scale is the ratio of the current finger distance to the last one,
							 // applied around the screen midpoint after a bounds correction.
							 // Example: fingers from 100 to 120 px apart give a 1.2 step. startDis
							 // is then updated so each step compounds.
							 float endDis = distance(event);// 结束距离
							 if (endDis > 10f) { // 两个手指并拢在一起的时候像素大于10
								 float scale = endDis / startDis;// 得到缩放倍数
								 if (mMatrixControl != null) {
									 PointF pf = mMatrixControl.getScreenMidPoint();
									 PointF pf1=	mMatrixControl.getTranslate(matrix);
									 matrix.postTranslate(pf1.x,pf1.y);
									 matrix.postScale(scale, scale, pf.x, pf.y);
								 }
								 startDis = distance(event);
							}
						}
					}
				}
				sketchadview.setImageMatrix(matrix);
				return true;
			}
			return true;
		}

		/** 翻页的时候, 矩阵复位 */
		private void matrixTop() {
			// Resets the stored translation for the stored scale, so the new page starts from its
			// fitted position.
			float[] values = mCurDocItem.getMatrix();
			if (values != null) {
				PointF pf = mMatrixControl.getTranslate(values[0]);
				values[2] = pf.x;
				values[5] = pf.y;
				mCurDocItem.setMatrix(values);
			}
		}

		private void leftPage() {
			// Needs authority: otherwise an error is shown. Going back from page 0 does nothing.
			// The previous page slides in from the right, the loading dialog opens if the page is
			// missing, saved strokes are replayed, and preloading starts in the background.
			if(getAuthorityManagement()){
				if (mCurDocItem != null) {
					if (mCurDocItem.getPages() > 1) {
						int curPage = mCurDocItem.getCurPage();
						if (curPage > 0) {
							curPage--;
							mCurDocItem.setCurPage(curPage);
							showDocImg(DocViewMng.DOC_TYPE_NEXT_PAGE,0);
							PageLoading(curPage);
							CanvasAsyncTaskStart(curPage);// 异步
							flipPage(curPage, 0);
						}
					}
				}
			}else{
				showError("需要申请主讲权限才可翻页");
			}
		}

		/**
		 * Runs PerformPage on an AsyncTask, and only while the activity is not destroyed.
		 */
		private void flipPage(final int curpages, final int type) {
			if (!isDestroyed) {
				new AsyncTask<Void, Void, Void>() {
					@Override
					protected void onPreExecute() {
						super.onPreExecute();
					}

					@Override
					protected Void doInBackground(Void... params) {
						PerformPage(curpages,type);
						return null;
					}

					@Override
					protected void onPostExecute(Void result) {
						super.onPostExecute(result);
					}
				}.execute();
			}
		}

		/**
		 * Asks DocShareManager to preload pages around curPage. It then checks the page two steps
		 * further in the flip direction. Example: curPage 5 going forward checks page 7. If that
		 * page is missing, it queues a download starting at curPage.
		 */
		private void PerformPage(int curPage,int type) {
			/**
			 * 预加载接口
			 */
			if (mDocShareManager == null) {
				mDocShareManager = DocShareManager.getInstance();
			}
			mDocShareManager.GetNextPages(mCurDocItem.getViewId(), curPage);
			/**
			 * 获取下一页
			 */
			int currentPage=0;
			if (type == 0) {
				currentPage = curPage-2;
			} else if (type == 1) {
				currentPage=curPage+2;
			}
			/**
			 * 判断本地是否存在某一页
			 */
			boolean isExistPage = IsExistPage(currentPage);
			/**
			 * 如果不存在就从服务器异步加载
			 */
			if (!isExistPage) {
				
				if (mDocDownMng== null) {
					mDocDownMng = new DocDownMng(mDocDownCallback, mDocServerIsNull, MainActivity.this);
				}
				mDocDownMng.insert(mCurDocItem.getName(), curPage, mCurDocItem.getPages(), mCurDocItem.getFileID());
			}
		}


		private void rightPage() {
			// Mirror of leftPage. Forward from the last page does nothing, and the next page
			// slides in from the left.
			if(getAuthorityManagement()){
				if (mCurDocItem != null) {
					if (mCurDocItem.getPages() > 1) {
						int curPage = mCurDocItem.getCurPage();
						
						if (curPage < mCurDocItem.getPages() - 1) {
							curPage++;
							mCurDocItem.setCurPage(curPage);
							showDocImg(DocViewMng.DOC_TYPE_NEXT_PAGE,1);
							PageLoading(curPage);
							CanvasAsyncTaskStart(curPage);// 异步
							flipPage(curPage, 1);
						}
					}
				}
			}else{
				showError("需要申请主讲权限才可翻页");
			}
		}

		private void PageLoading(int curPage) {
			// The loading dialog opens only when the page file is missing. showDocImg(int) or the
			// download callback closes it.
			boolean isExist = IsExistPage(curPage);
			if (!isExist) {
				pd.setTitle("加载数据...");
				pd.show();
				pd.setContentView(R.layout.refresh_loading_dialog);
			}
		}

		// 触碰两点间距离
		private float distance(MotionEvent event) {
			// The distance between pointers 0 and 1. Callers use it only in two-finger modes,
			// where both pointers exist.
			float x = event.getX(1) - event.getX(0);
			float y = event.getY(1) - event.getY(0);
			return FloatMath.sqrt(x * x + y * y);
		}

		// 取手势中心点
		private PointF mid(MotionEvent event) {
			// The midpoint between pointers 0 and 1.
			float x = (event.getX(1) + event.getX(0)) / 2;
			float y = (event.getY(1) + event.getY(0)) / 2;
			return new PointF(x, y);
		}
	}
	/**
	 * Set by the four-argument DocViewMng constructor in onCreate. All page bitmaps and matrices
	 * are applied to this view.
	 */
	private SketchpadView spView;
}
