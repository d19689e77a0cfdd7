/*
 * Lists the available conferences as swipeable pages of grids, logs into a chosen conference and
 * runs the app's update check and download. The conference array comes from the shared
 * ConfManager, and init() turns it into one GridView per page for the ViewPager. JoinConf picks a
 * login mode and may first ask for a password; DoLogin then logs in on a worker thread and hands
 * the result to the handler on the main thread. The update flow runs from checkUpdate through
 * onCheckResult and startUpdate to the download callbacks, which share downloadDialog, mProgress
 * and mForce.
 */
package com.welrobex.meeting;

import android.app.Dialog;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.view.ViewPager;
import android.view.Gravity;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.GridView;
import android.widget.ProgressBar;

import com.CrashApplication;
import com.ralritia.DocDownMng;
import com.ralritia.FileOperator;
import com.welrobex.cloudmeeting.R;
import com.welrobex.meeting.sdk.ConfManager;
import com.welrobex.meeting.sdk.ConferenceInfo;
import com.welrobex.meeting.update.UpdateManager;
import com.welrobex.meeting.update.UpdateManagerListen;
import com.viewpagerindicator.CirclePageIndicator;
import com.viewpagerindicator.PageIndicator;

import java.util.ArrayList;
import java.util.List;

public class ConfSelectActivity extends BaseActivity implements UpdateManagerListen {
	private ViewPager mViewPager;
	private List<GridView> mLists;
	private ConfViewPageAdapter adapter;
	private ConfManager mConfManager = null;
	/**
	 * Taken from ConfManager.mConfArray in onCreate, so it must be filled before this activity
	 * starts.
	 */
	private ConferenceInfo mConfArray[] = null;
	/**
	 * Value stored under the "event" key of a login result message, so the handler can tell that
	 * message apart.
	 */
	public static final int LOGIN_RESULT = 99;
	PageIndicator mIndicator;
	private UpdateManager updateManager;
	private String mLoginIp = "";
	private CrashApplication mApp = null;
	Dialog downloadDialog;
	private ProgressBar mProgress;
	/**
	 * Set in onCheckResult and read by both cancel paths of the download.
	 */
	private boolean mForce;

	private Runnable mDelFileRunnable = new Runnable() {
		@Override
		public void run() {
			FileOperator.mkDirs(DocDownMng.DOWN_PATH);
			FileOperator.delFileInDir(DocDownMng.DOWN_PATH);
		}
	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Clears the download folder, creating it first if it does not exist.
		setContentView(R.layout.activity_conf_select);

		mViewPager = (ViewPager) findViewById(R.id.pager);
		mViewPager.setOnPageChangeListener(new OnPageChanger());
		mConfManager = ConfManager.shareInstance();
		mConfArray = mConfManager.mConfArray;
		init();
		adapter = new ConfViewPageAdapter(this, mLists);
		mViewPager.setAdapter(adapter);
		mIndicator = (CirclePageIndicator) findViewById(R.id.indicator);
		mIndicator.setViewPager(mViewPager);
		Button leftBtn = (Button) findViewById(R.id.btn_left);
		leftBtn.setOnClickListener(onBtnLeftClick);
		mApp = (CrashApplication) getApplication();
		// Reset on every creation, so the first onResume always runs one update check.
		mApp.setUpdateFlag(false);
	}
	
	@Override
	protected void onResume() {
		// Empties the download folder on every return to this screen.
		FileOperator.mkDirs(DocDownMng.DOWN_PATH);
		FileOperator.delFileInDir(DocDownMng.DOWN_PATH);
		// onCheckResult sets the flag, so later resumes skip the check until the activity is
		// created again.
		if(!mApp.getUpdateFlag()){//如果没检查更新
			checkUpdate();
		}
		super.onResume();
	}

	private void checkUpdate() {
		mLoginIp = mApp.getLoginIp();
		updateManager = new UpdateManager(this);
		updateManager.setUpdateListen(this);
		updateManager.checkUpdate(mLoginIp, getPackageName());
	}

	class OnPageChanger implements ViewPager.OnPageChangeListener {
		@Override
		public void onPageScrollStateChanged(int arg0) {
		}

		@Override
		public void onPageScrolled(int arg0, float arg1, int arg2) {
		}

		@Override
		public void onPageSelected(int arg0) {
		}
	}

	public void init() {
		// With no conference array no pages are built and mLists stays null.
		if (mConfArray == null) {
			return;
		}
		// 每页 8 个会议
		int PageCount = (int) Math.ceil(mConfArray.length / (float) ConfGridAdapter.PAGE_SIZE);
		mLists = new ArrayList<GridView>();
		for (int i = 0; i < PageCount; i++) {
			GridView gv = new GridView(this);
			// Each adapter gets the whole array and its page index, and picks that page's items
			// from it.
			gv.setAdapter(new ConfGridAdapter(this, mConfArray, i));
			gv.setGravity(Gravity.CENTER);
			gv.setClickable(false);
			gv.setFocusable(false);
			gv.setEnabled(false);
			gv.setNumColumns(4);
			gv.setStretchMode(GridView.STRETCH_COLUMN_WIDTH);
			gv.setOnItemClickListener(new AdapterView.OnItemClickListener() {
				@Override
				public void onItemClick(AdapterView<?> parent,
						View view, int position, long id) {
				}
			});
			mLists.add(gv);
		}
	}

	private View.OnClickListener onBtnLeftClick = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			finish();
		}
	};

	public void JoinConf(ConferenceInfo info) {
		short mode;
		// Modes 1 and 5 use login mode 1 when public; otherwise a password dialog logs in with
		// mode 3 and the typed password. Other modes use mode 2 when NeedTransConf is set or Mode
		// is 2, and mode 0 otherwise.
		if (info.Mode == 1 || info.Mode == 5) {
			if (!info.isPublic) {
				final ConfPasswordDialog dialog = new ConfPasswordDialog(this);
				dialog.setCancelable(false);
				dialog.setCallback(new ConfPasswordDialog.DialogCallback() {
					@Override
					public void submit() {
						// An empty password shows an error and leaves the dialog open for another
						// try.
						if (dialog.getInputText().length() == 0) {
							showError("会议密码不能为空.");
						} else {
							dialog.dismiss();
							DoLogin(info, (short) 3, dialog.getInputText());
						}
					}
					
					@Override
					public void cancel() {
					}
				});
				dialog.show();
				// Login is started from the dialog's submit, so nothing more is done here.
				return;
			} else {
				mode = 1;// 直接登入会议
			}
		} else
		{
			if (info.NeedTransConf) {
				mode = 2;
			} else if (info.Mode == 2) {
				mode = 2;
			} else {
				mode = 0;
			}
		}
		DoLogin(info, mode, info.UserPassword);
	}

	/*
	 * 登入房间
	 */
	void DoLogin(final ConferenceInfo info, final short mode, final String pwd) {
		showWaitDialog("正在登录...");
		Runnable mRunnable = new Runnable() {
			@Override
			public void run() {
				// Stored before the login call so code that runs after a successful login can read
				// the chosen conference.
				mConfManager.mConfInfo = info;
				// A blocking call, so it runs on this worker thread; the result goes back through
				// the handler.
				int ret = mConfManager.LoginConf(info.UserName, pwd,info.ConfID, info.ServerIP, info.ServerPort, mode);
				
				Bundle b = new Bundle();
				b.putInt("event", LOGIN_RESULT);
				b.putInt("result", ret);
				Message msg = Message.obtain();
				msg.setData(b);
				handler.sendMessage(msg);
			}
		};
		new Thread(mRunnable).start();
	}

	private Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			int event = msg.getData().getInt("event");
			if (event == LOGIN_RESULT) {
				int ret = msg.getData().getInt("result");
				// Runs on the main thread, so it can close the wait dialog and start activities.
				removeWaitDialog();
				
				if (ret == 0) {
					// 登入成功,进入会议室
					startActivity(new Intent(getApplicationContext(),MainActivity.class));
				} else {//登入失败
					String error;
					// A kicked user gets a message with the seconds left before they may log in
					// again; any other code is turned into text by GetErrorDesc.
					if (ret == ConfManager.RESULT_KICKED) {// 被请出会议室
						error = String.format("你已被请出会议室，还需%d秒才可登陆!",
								mConfManager.GetKickLeftTime());
					} else {
						error = ConfManager.GetErrorDesc(ret);
					}
					showModelError(error);
				}
			}
		}
	};

	private void startUpdate() {
		downloadDialog = new Dialog(this, R.style.CommonDialog);
		downloadDialog.setContentView(R.layout.layout_download_dialog);
		downloadDialog.setCanceledOnTouchOutside(false);
		mProgress = (ProgressBar) downloadDialog
				.findViewById(R.id.progressBar);
		downloadDialog.findViewById(R.id.btn_cancel).setOnClickListener(
				new View.OnClickListener() {

					@Override
					public void onClick(View v) {
						downloadDialog.dismiss();
						// Clearing mProgress makes onDownloadProgress ignore any progress that
						// arrives after the cancel.
						mProgress = null;
						updateManager.cancelUpdate();
						if (!mForce) {// 如果不是必须升级
							updateManager.isMustUpdate();
						}
					}
				});
		// The download starts before the dialog is shown; its callbacks reach onDownloadProgress
		// and onDownloadResult.
		updateManager.startUpdate();
		downloadDialog.show();
	}

	@Override
	public void onCheckResult(Boolean mustUpdate, Boolean force, String tips) {
		// Marks the check as done even when no update is needed.
		mApp.setUpdateFlag(true);
		mForce = force;
		if (mustUpdate) {
			// The user is asked only when neither isMustUpdate() nor force is true; otherwise the
			// download starts at once.
			if (!updateManager.isMustUpdate() && !mForce) {
				ConfirmDialog dialog = new ConfirmDialog(this);
				dialog.setCancelable(true);
				dialog.setLeftBtn(android.R.string.ok);
				dialog.setRightBtn(android.R.string.no);
				dialog.setText(tips);
				dialog.setCallback(new ConfirmDialog.DialogCallback() {

					@Override
					public void submit() {
						startUpdate();
					}

					@Override
					public void cancel() {
					}
				});
				dialog.show();
			} else {
				startUpdate();
			}
		}
	}

	@Override
	public void onDownloadProgress(int val) {
		if (mProgress != null) {
			mProgress.setProgress(val);
		}
	}

	@Override
	public void onDownloadResult(boolean ok) {
		downloadDialog.dismiss();
		mProgress = null;
		if (ok) {
			updateManager.installApk();
			// Closes this screen once the installer has been launched.
			finish();
		} else {
			ConfirmDialog dialog = new ConfirmDialog(this);
			dialog.setCancelable(true);
			dialog.setLeftBtn(android.R.string.ok);
			dialog.setRightBtn(android.R.string.no);
			dialog.setText("下载更新安装包时出现错误，是否重试？");
			dialog.setCallback(new ConfirmDialog.DialogCallback() {

				@Override
				public void submit() {
					// Retrying builds a new download dialog and starts the download again.
					startUpdate();
				}

				@Override
				public void cancel() {
					if (!mForce) {// 如果不是必须升级
						updateManager.isMustUpdate();
					}
				}
			});
			dialog.show();
		}
	}
}
