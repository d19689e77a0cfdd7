/*
 * Runs the sign-in screen. The login button reads server, user and password, shows a wait dialog
 * and calls ConfManager.RefershConfList on a new worker thread. The worker posts the returned code
 * back as a Message to the main-thread handler. The handler removes the dialog, then either
 * records the server address on the application and opens ConfSelectActivity or shows the error
 * text for the code.
 */
package com.welrobex.meeting;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;

import com.CrashApplication;
import com.welrobex.cloudmeeting.R;
import com.welrobex.meeting.sdk.ConfManager;

public class LoginActivity extends BaseActivity {
	public static final int LOGIN_RESULT = 98;
	private EditText mServerEdit;
	private EditText mUserEdit;
	private EditText mPasswordEdit;
	private ConfManager mConfManager = null;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_login);
		mServerEdit = (EditText) findViewById(R.id.editServer);
		mUserEdit = (EditText) findViewById(R.id.editUser);
		mPasswordEdit = (EditText) findViewById(R.id.editPassword);
		Button loginBtn = (Button) findViewById(R.id.btnLogin);
		loginBtn.setOnClickListener(onBtnLoginClick);
		mConfManager = ConfManager.shareInstance();
	}

	private View.OnClickListener onBtnLoginClick = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			// Server and user are trimmed but the password is passed as typed, so spaces around it
			// count.
			DoLogin(mServerEdit.getText().toString().trim(), mUserEdit.getText().toString().trim(),
					mPasswordEdit.getText().toString());
		}
	};

	/*
	 * 登录服务器，获取会议室列表
	 */
	void DoLogin(final String serverIp, final String userName, final String pwd) {
		showWaitDialog("正在登录...");
		Runnable mRunnable = new Runnable() {
			@Override
			public void run() {
				// Runs on the worker thread so the screen is not held while this synchronous call
				// returns its code; both ports are cast to short for the call.
				int ret = mConfManager.RefershConfList(serverIp, userName, 0, pwd,
						(short) ConfManager.DEFAULT_CS_TCPPORT, (short) ConfManager.DEFAULT_MS_TCPPORT);

				Bundle b = new Bundle();
				b.putInt("event", LOGIN_RESULT);
				b.putInt("result", ret);
				b.putString("serverIp", serverIp);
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
			// Only messages tagged LOGIN_RESULT are acted on; any other message is ignored.
			if (msg.getData().getInt("event") == LOGIN_RESULT) {
				int ret = msg.getData().getInt("result");
				removeWaitDialog();
				if (ret == ConfManager.RESULT_SUCCESS) {
					((CrashApplication) getApplication()).setLoginIp(msg.getData().getString("serverIp"));
					startActivity(new Intent(getApplicationContext(), ConfSelectActivity.class));
				} else {
					showModelError(ConfManager.GetErrorDesc(ret));
				}
			}
		}
	};
}
