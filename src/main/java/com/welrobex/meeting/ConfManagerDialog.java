/*
 * Lets the user manage a conference and local media settings from one dialog of toggle buttons:
 * chair and speaker rights, free mode, lock, recording, public and private chat, local video, and
 * several video and audio options. Conference toggles read and write state through the shared
 * ConfManager singleton. Media toggles persist to the "VideoConfig" SharedPreferences and forward
 * the new value to MainActivity. updateState repaints every button from those two sources; it runs
 * at creation and again whenever the registered handler receives a private-data or user-type
 * event. The handler is registered in onStart and removed in onStop, so events are only processed
 * while the dialog is showing.
 */
package com.welrobex.meeting;

import android.content.Context;
import android.content.SharedPreferences;
import android.content.SharedPreferences.Editor;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.Button;
import android.widget.EditText;
import android.widget.SeekBar;
import android.widget.SeekBar.OnSeekBarChangeListener;
import android.widget.TextView;
import android.widget.Toast;

import com.welrobex.cloudmeeting.R;
import com.welrobex.meeting.ConfPasswordDialog.DialogCallback;
import com.welrobex.meeting.sdk.ConfManager;
import com.welrobex.meeting.sdk.ConfManager.ConfManagerState;

/**
 * 会议操作
 */

public class ConfManagerDialog extends BaseDialog {
	private static final String TAG = "ConfManagerDialog";
	/**
	 * The same ConfManager instance backs every is/Set call below, so button state always mirrors
	 * the shared conference state.
	 */
	private ConfManager confManager = ConfManager.shareInstance();
	Button btnChairMan;
	Button btnFreeConf;
	Button btnRecord;
	Button btnLockConf;
	Button btnPublicChat;
	Button btnPrivateChat;
	Button btnLocalVideo;
	Button btnLostVideo;
	Button btnVisualEffect;
	Button btnWebrtcEffect;
	Button downUpVideo;
	SharedPreferences pref;
	MainActivity mainActivity;
	private Button btnSpeakerMan;
	private TextView tvSpeakerMan;
	/**
	 * Runs on the thread that created the dialog, so updateState can touch views directly. The
	 * "event" int is treated as an ordinal of ConfManagerState, and values past the last constant
	 * are ignored.
	 */
	private Handler ConfManagerHandler = new Handler() {
		public void handleMessage(Message msg) {
			int event = msg.getData().getInt("event");
			if (event < ConfManagerState.values().length) {
				ConfManagerState eState = ConfManagerState.values()[event];
				switch (eState) {
				case STATE_CONF_PWSERROR:
					showError("主席密码错误.");
					break;
				case STATE_CONF_PRIVATEDATA:
				case STATE_USER_TYPE:
					updateState();
					break;
				default:
					break;
				}
			}
		}
	};

	public ConfManagerDialog(MainActivity context) {
		super(context);
		this.mainActivity = context;
	}

	// 设置各个按钮的状态
	private void setButtonState(Button btn, boolean b) {
		// The boolean is kept in the tag as well as shown by the background drawable: on uses
		// setting_on and off uses setting_off.
		btn.setTag(b);
		if (b) {
			btn.setBackground(getContext().getResources().getDrawable(
					R.drawable.setting_on));
		} else {
			btn.setBackground(getContext().getResources().getDrawable(
					R.drawable.setting_off));
		}
	}

	/***
	 * 更新主讲权限按钮的文字和状态
	 * 
	 * @param bSpeekStatus
	 *            值为0时，当前用户没有权限，按钮值为false；值为1时，当前用户正在申请主讲，按钮值为true；
	 *            值为2时，当前用户拥有主讲权限，按钮值为true。
	 */
	public void getSpeakerMan(int bSpeekStatus) {
		// Any value other than 0, 1 or 2 leaves the label and button unchanged. The views are only
		// assigned in onCreate, so calling this before the dialog is created would dereference
		// null.
		if (bSpeekStatus == 0) {
			tvSpeakerMan.setText("主讲权限");
			setButtonState(btnSpeakerMan, false);
		} else if (bSpeekStatus == 1) {
			tvSpeakerMan.setText("正在申请");
			setButtonState(btnSpeakerMan, true);
		} else if (bSpeekStatus == 2) {
			tvSpeakerMan.setText("主讲权限");
			setButtonState(btnSpeakerMan, true);
		}
	}

	public boolean isSpeakerMan;
	private boolean stopThread;

	private void docEnable() {
		((MainActivity) mContext).docRadioEnable();
	}

	private void docDisEnable() {
		((MainActivity) mContext).docRadioDisEnable();
	}

	@Override
	protected void onStop() {
		// Paired with onStart so that ConfManager stops delivering events to a dialog that is no
		// longer visible.
		confManager.removeHandler(ConfManagerHandler);
	}

	@Override
	protected void onStart() {
		confManager.addHandler(ConfManagerHandler);
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// The layout is inflated into a local view. The lookups that use findViewById on the
		// dialog itself resolve only because setContentView has already run.
		View view = View.inflate(mContext, R.layout.conf_manager_dlg, null);
		setContentView(view);

		btnChairMan = (Button) view.findViewById(R.id.btnChairMan);
		btnChairMan.setOnClickListener(onBtnChairMan);
		Button btnLeft = (Button) findViewById(R.id.btn_left);
		btnLeft.setOnClickListener(onBtnLeftClick);
		view.findViewById(R.id.btnSpeaker).setOnClickListener(
				onGuangAndShouClick);
		view.findViewById(R.id.btnVideo).setOnClickListener(
				onGuangAndShouClick);
		btnFreeConf = (Button) view.findViewById(R.id.btnFreeConf);
		btnRecord = (Button) view.findViewById(R.id.btnRecord);
		btnLockConf = (Button) view.findViewById(R.id.btnLockConf);
		btnPublicChat = (Button) view.findViewById(R.id.btnPublicChat);
		btnPrivateChat = (Button) view.findViewById(R.id.btnPrivateChat);
		btnLocalVideo = (Button) view.findViewById(R.id.btnLocalVideo);
		btnLostVideo = (Button) view.findViewById(R.id.lostVideo);
		btnLostVideo.setOnClickListener(onLostVideoListener);
		btnVisualEffect = (Button) view.findViewById(R.id.visual_effect);
		btnVisualEffect.setOnClickListener(onVisualEffectListener);
		btnWebrtcEffect = (Button) view.findViewById(R.id.webrtc_effect);
		btnWebrtcEffect.setOnClickListener(onWebRtcEffectListener);
		downUpVideo = (Button) view.findViewById(R.id.down_up_video);
		downUpVideo.setOnClickListener(onUpDownVideoListener);

		btnFreeConf.setOnClickListener(onOperationClick);
		btnRecord.setOnClickListener(onOperationClick);
		btnLockConf.setOnClickListener(onOperationClick);
		btnPublicChat.setOnClickListener(onOperationClick);
		btnPrivateChat.setOnClickListener(onOperationClick);
		btnLocalVideo.setOnClickListener(onLocalVideo);
		btnSpeakerMan = (Button) findViewById(R.id.btnSpeakerMan);
		btnSpeakerMan.setOnClickListener(onBtnSpeakerMan);

		tvSpeakerMan = (TextView) findViewById(R.id.tvSpeakerMan);
		mSeekBar = (SeekBar) view.findViewById(R.id.seekBarVideoSize);
		mSeekBar.setOnSeekBarChangeListener(onSeekBarChange);

		// pref must be assigned before updateState, because updateState and every preference
		// listener read it.
		pref = mContext.getSharedPreferences("VideoConfig", Context.MODE_PRIVATE);
		updateState();

		// This runs after updateState and repeats its special case: a "first" user who is not yet
		// the speaker sees "正在申请" with the button on.
		if (((MainActivity) mContext).getIsFirst()) {
			if (!((MainActivity) mContext).getWhetherIsTheSpeaker()) {
				tvSpeakerMan.setText("正在申请");
				setButtonState(btnSpeakerMan, true);
			}
		}
	}

	private View.OnClickListener onLostVideoListener = new View.OnClickListener() {

		@Override
		public void onClick(View v) {
			Editor edit = pref.edit();
			// A missing key counts as 1, meaning enabled. For example, on first use isLost is 1,
			// so the click stores 0, turns the button off and calls setVideoFec(0). The next click
			// restores 1.
			int isLost = pref.getInt("netStatus", 1);
			int enable = 0;
			if (isLost > 0) {
				setButtonState(btnLostVideo, false);
				edit.putInt("netStatus", enable);
				mainActivity.setVideoFec(enable);
			} else {
				enable = 1;
				setButtonState(btnLostVideo, true);
				edit.putInt("netStatus", enable);
				mainActivity.setVideoFec(enable);
			}
			edit.commit();
		}

	};
	private View.OnClickListener onUpDownVideoListener = new View.OnClickListener() {

		@Override
		public void onClick(View v) {
			Editor edit = pref.edit();
			// Works the same way as netStatus: an absent "VideoBitRateAuto" counts as 1, and each
			// click flips between 1 and 0 while keeping the button and setDownVideo in step.
			int isEnable = pref.getInt("VideoBitRateAuto", 1);
			if (isEnable > 0) {
				edit.putInt("VideoBitRateAuto", 0);
				setButtonState(downUpVideo, false);
				mainActivity.setDownVideo(0);
			} else {
				edit.putInt("VideoBitRateAuto", 1);
				setButtonState(downUpVideo, true);
				mainActivity.setDownVideo(1);
			}
			edit.commit();
		}
	};
	private View.OnClickListener onVisualEffectListener = new View.OnClickListener() {

		@Override
		public void onClick(View v) {
			Editor edit = pref.edit();
			// Stored as a boolean rather than an int, defaulting to true. The button shows the new
			// value directly.
			boolean isEnable = pref.getBoolean("visualEffect", true);
			if (isEnable) {
				edit.putBoolean("visualEffect", false);
				setButtonState(btnVisualEffect, false);
				mainActivity.setVisualEffect(false);
			} else {
				edit.putBoolean("visualEffect", true);
				setButtonState(btnVisualEffect, true);
				mainActivity.setVisualEffect(true);
			}
			edit.commit();
		}
	};
	private View.OnClickListener onWebRtcEffectListener = new View.OnClickListener() {

		@Override
		public void onClick(View v) {
			Editor edit = pref.edit();
			// The stored value and the button are inverted: 1 shows the button off and 0 shows it
			// on, matching updateState. With no key, status reads 1, so the click stores 0, lights
			// the button and passes 0 to switchPcAudioLib.
			int status = pref.getInt("webrtcEffect", 1);
			if (status == 0) {
				edit.putInt("webrtcEffect", 1);
				setButtonState(btnWebrtcEffect, false);
				status = 1;
			} else {
				edit.putInt("webrtcEffect", 0);
				setButtonState(btnWebrtcEffect, true);
				status = 0;
			}
			mainActivity.switchPcAudioLib(status);
			edit.commit();
		}
	};

	private OnSeekBarChangeListener onSeekBarChange = new OnSeekBarChangeListener() {

		@Override
		public void onStopTrackingTouch(SeekBar seekBar) {
			// The bitrate is applied only when the user releases the thumb. Progress changes made
			// from code, such as setProgress in updateState, never reach setBitRate.
			int position = seekBar.getProgress();
			setBitRate(position);
		}

		@Override
		public void onStartTrackingTouch(SeekBar seekBar) {
		}

		@Override
		public void onProgressChanged(SeekBar seekBar, int progress,
				boolean fromUser) {
		}
	};
	SeekBar mSeekBar;

	private void saveFBL(int width, int height) {
		Editor edit = pref.edit();
		// Each of the three save helpers forces "Quality" to 10 alongside its own value. The toast
		// tells the user the new resolution applies the next time they enter a meeting.
		edit.putInt("Quality", 10);
		edit.putInt("width", width);
		edit.putInt("height", height);
		edit.commit();
		Toast.makeText(getContext(), "设置成功，下次进入会议室生效.",
				Toast.LENGTH_LONG).show();
	}

	private void saveZL(int frameRate) {
		Editor edit = pref.edit();
		edit.putInt("Quality", 10);
		edit.putInt("frameRate", frameRate);
		edit.commit();
	}

	private void saveML(int bitRate) {
		Editor edit = pref.edit();
		edit.putInt("Quality", 10);
		edit.putInt("bitRate", bitRate);
		edit.commit();
		// Unlike saveFBL and saveZL, this also applies the change at once by passing the raw
		// bitrate to switchEncode.
		mainActivity.switchEncode(bitRate);
	}

	private void setBitRate(int progress) {
		Editor edit = pref.edit();
		// The seek bar position is stored as "Quality", the same key updateState later reads back
		// into the seek bar, and the same number goes to switchEncode.
		edit.putInt("Quality", progress);
		edit.commit();
		mainActivity.switchEncode(progress);
	}

	private EditText mEdit = null;
	private View.OnClickListener onLocalVideo = new View.OnClickListener() {

		@Override
		public void onClick(View v) {
			// The next state comes from the media manager, not from the button tag, so the button
			// resynchronises even if video was toggled elsewhere.
			if (mainActivity.mediaManager.isEnableVideo()) {
				setButtonState(btnLocalVideo, false);
				mainActivity.mediaManager.EnableVideo(false);
			} else {
				setButtonState(btnLocalVideo, true);
				mainActivity.mediaManager.EnableVideo(true);
			}
		}
	};

	View.OnClickListener onGuangAndShouClick = new View.OnClickListener() {

		@Override
		public void onClick(View v) {
			// Both sub-dialogs require chair rights or the speaker role. This dialog is dismissed
			// before the next one is shown, so the two never appear together.
			if (confManager.isChair() || ((MainActivity) mContext).getSpeakMan()) {
				switch (v.getId()) {
				case R.id.btnSpeaker:
					SetSpeakerDialog dialog = new SetSpeakerDialog(mainActivity);
					dismiss();
					dialog.show();
					break;
				case R.id.btnVideo:
					BroadcastVideoDialog dialog1 = new BroadcastVideoDialog(
							mainActivity);
					dismiss();
					dialog1.show();
					break;
				default:
					break;
				}
			} else {
				showError("请先申请主讲权限.");
			}

		}
	};

	View.OnClickListener onOperationClick = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			// All five operations require chair rights. Without them the click only reports an
			// error and no button changes.
			if (!confManager.isChair()) {
				showError("请先获取主席权限.");
				return;
			}
			switch (v.getId()) {
			case R.id.btnFreeConf:
				// Each case reads the current flag from ConfManager, then flips both the button
				// and the flag. The button is repainted before the Set call returns, whatever the
				// outcome of that call.
				if (confManager.isFreeMode()) {
					setButtonState(btnFreeConf, false);
					confManager.SetFreeMode(false);
				} else {
					setButtonState(btnFreeConf, true);
					confManager.SetFreeMode(true);
				}
				break;
			case R.id.btnLockConf:
				if (confManager.isLock()) {
					setButtonState(btnLockConf, false);
					confManager.SetLock(false);
				} else {
					setButtonState(btnLockConf, true);
					confManager.SetLock(true);
				}
				break;
			case R.id.btnRecord:
				if (confManager.isRecordConfRight()) {
					setButtonState(btnRecord, false);
					confManager.SetRecordConfRight(false);
				} else {
					setButtonState(btnRecord, true);
					confManager.SetRecordConfRight(true);
				}
				break;
			case R.id.btnPublicChat:
				if (confManager.isPublicChat()) {
					setButtonState(btnPublicChat, false);
					confManager.SetPublicChat(false);
				} else {
					setButtonState(btnPublicChat, true);
					confManager.SetPublicChat(true);
				}
				break;
			case R.id.btnPrivateChat:
				if (confManager.isPrivateChat()) {
					setButtonState(btnPrivateChat, false);
					confManager.SetPrivateChat(false);
				} else {
					setButtonState(btnPrivateChat, true);
					confManager.SetPrivateChat(true);
				}
				break;
			default:
				break;
			}
		}
	};

	private View.OnClickListener onBtnLeftClick = new View.OnClickListener() {

		@Override
		public void onClick(View v) {
			dismiss();
		}
	};

	private View.OnClickListener onBtnSpeakerMan = new View.OnClickListener() {

		@Override
		public void onClick(View v) {
			// There are three paths: a "first" user or a current speaker requests to abandon
			// leading, and anyone else requests to obtain it. Each path runs the ConfManager call
			// on an AsyncTask worker.
			if (((MainActivity) mContext).getIsFirst()) {
				// stopThread is set in onPreExecute and cleared in onPostExecute, both on the UI
				// thread. This blocks a second request while one is still running, so repeated
				// taps are ignored.
				if (!stopThread) {
					new AsyncTask<Void, Void, Void>() {
						@Override
						protected void onPreExecute() {
							stopThread = true;
						}

						@Override
						protected Void doInBackground(Void... args) {
							confManager.RequestAbandonLeading();
							return null;
						}

						@Override
						protected void onPostExecute(Void result) {
							stopThread = false;
						}
					}.execute();
				}
			} else {
				if (((MainActivity) mContext).getSpeakMan()) {
					if (!stopThread) {
						new AsyncTask<Void, Void, Void>() {

							@Override
							protected void onPreExecute() {
								stopThread = true;
							}

							@Override
							protected Void doInBackground(Void... args) {
								confManager.RequestAbandonLeading();
								return null;
							}

							@Override
							protected void onPostExecute(Void result) {
								stopThread = false;
							}
						}.execute();
					}
				} else {
					if (!stopThread) {
						new AsyncTask<Void, Void, Void>() {

							@Override
							protected void onPreExecute() {
								stopThread = true;
							}

							@Override
							protected Void doInBackground(Void... args) {
								confManager.RequestObtainLeading();
								return null;
							}

							@Override
							protected void onPostExecute(Void result) {
								stopThread = false;
							}
						}.execute();
					}
				}
			}
		}
	};

	private void onstop() {
		// Setting stopThread keeps any later speaker-button tap from starting another request
		// before Dialog.onStop runs.
		stopThread = true;
		super.onStop();
	}

	View.OnClickListener onBtnChairMan = new View.OnClickListener() {

		@Override
		public void onClick(View v) {
			// Giving up the chair turns the button off right away. Obtaining it goes through a
			// password prompt instead, and the button is only repainted later by updateState.
			if (confManager.isChair()) {
				confManager.RequestAbandonChair();
				setButtonState(btnChairMan, false);
			} else {
				final ConfPasswordDialog dialog = new ConfPasswordDialog(mContext);
				// The prompt cannot be cancelled by back or outside touch. It closes only through
				// submit or the callback's cancel path.
				dialog.setCancelable(false);
				dialog.setTitleText("请输入主席密码");
				dialog.setCallback(new DialogCallback() {
					@Override
					public void submit() {
						// An empty password reports an error and keeps the prompt open. Otherwise
						// the request is sent, document controls are enabled straight away without
						// waiting for the result, and the prompt is dismissed. A wrong password
						// comes back later as STATE_CONF_PWSERROR through the handler.
						if (dialog.getInputText().length() == 0) {
							showError("主席密码不能为空.");
							return;
						} else {
							confManager.RequestObtainChair(dialog.getInputText());
							docEnable();
							dialog.dismiss();
						}
					}

					@Override
					public void cancel() {

					}
				});
				dialog.show();
			}
		}
	};

	/**
	 * 根据当前会议状态和本地设置刷新各按钮
	 * 
	 */
	void updateState() {
		// The speaker button is on for the current speaker, or for a "first" user who is not yet
		// the speaker, which is the pending-request case.
		if (((MainActivity) mContext).getSpeakMan()) {
			setButtonState(btnSpeakerMan, true);
		} else {
			setButtonState(btnSpeakerMan, false);
			if (((MainActivity) mContext).getIsFirst()) {
				if (!((MainActivity) mContext).getWhetherIsTheSpeaker()) {
					setButtonState(btnSpeakerMan, true);
				}
			}
		}
		boolean b = false;
		b = confManager.isChair();
		if (b) {
			setButtonState(btnChairMan, true);
		} else {
			setButtonState(btnChairMan, false);
		}
		b = confManager.isFreeMode();
		if (b) {
			setButtonState(btnFreeConf, true);
		} else {
			setButtonState(btnFreeConf, false);
		}

		b = confManager.isRecordConfRight();
		if (b) {
			setButtonState(btnRecord, true);
		} else {
			setButtonState(btnRecord, false);
		}

		b = confManager.isLock();
		if (b) {
			setButtonState(btnLockConf, true);
		} else {
			setButtonState(btnLockConf, false);
		}

		b = confManager.isPublicChat();
		if (b) {
			setButtonState(btnPublicChat, true);
		} else {
			setButtonState(btnPublicChat, false);
		}

		b = confManager.isPrivateChat();
		if (b) {
			setButtonState(btnPrivateChat, true);
		} else {
			setButtonState(btnPrivateChat, false);
		}

		// In speech mode, and also when there is no video, the seek bar is disabled and parked at
		// 1 and local video is forced off. Only when video is available does the seek bar show the
		// stored "Quality", defaulting to 1.
		if (mainActivity.speechPatterns) {
			mSeekBar.setEnabled(false);
			mSeekBar.setProgress(1);
			btnLocalVideo.setEnabled(false);
			setButtonState(btnLocalVideo, false);
		} else {
			if (mainActivity.hasVideo()) {
				mSeekBar.setEnabled(true);
				btnLocalVideo.setEnabled(true);
				if (mainActivity.mediaManager.isEnableVideo()) {
					setButtonState(btnLocalVideo, true);
				} else {
					setButtonState(btnLocalVideo, false);
				}
				int type = pref.getInt("Quality", 1);
				mSeekBar.setProgress(type);
			} else {
				mSeekBar.setEnabled(false);
				mSeekBar.setProgress(1);
				btnLocalVideo.setEnabled(false);
				setButtonState(btnLocalVideo, false);
			}
		}
		// The preference-backed buttons use the same defaults as their click listeners, so a fresh
		// install shows netStatus, auto bitrate and visual effect on, and the webrtc button off.
		int isLost = pref.getInt("netStatus", 1);
		if (isLost > 0) {
			setButtonState(btnLostVideo, true);
		} else {
			setButtonState(btnLostVideo, false);
		}

		int isEnable = pref.getInt("VideoBitRateAuto", 1);
		if (isEnable > 0) {
			setButtonState(downUpVideo, true);
		} else {
			setButtonState(downUpVideo, false);
		}
		boolean isShowVisual = pref.getBoolean("visualEffect", true);
		setButtonState(btnVisualEffect, isShowVisual);
		int status = pref.getInt("webrtcEffect", 1);
		if (1 == status) {
			setButtonState(btnWebrtcEffect, false);
		} else {
			setButtonState(btnWebrtcEffect, true);
		}
	}
}
