/*
 * Shows a two-button confirm dialog whose layout is inflated in the constructor, so the text and
 * button setters can fill it before the first show. The buttons are looked up and wired in
 * onCreate, which runs on the first show(). The left button calls submit on both callbacks, while
 * the right button and Back call cancel on the full callback only; each of these then closes the
 * dialog.
 */
package com.welrobex.meeting;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.util.TypedValue;
import android.view.KeyEvent;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.welrobex.cloudmeeting.R;

public class ConfirmDialog extends Dialog {
	private DialogCallback callback;
	private DialogSureCallback sureCallback;
	private Button btnleft;
	private Button btnRight;
	private Context mContext;
	private View view;
	/**
	 * Takes only the submit action; the left button calls it after the full callback.
	 */
	public interface DialogSureCallback {
		void submit();
	}

	public interface DialogCallback extends DialogSureCallback{
		void cancel();
	}

	public ConfirmDialog(Context context) {
		super(context, R.style.ErrorDialog);
		mContext = context;
		view = View.inflate(mContext, R.layout.layout_context_dialog, null);
		setCanceledOnTouchOutside(false);
	}

	/**
	 * When false, Back is still consumed, so the dialog cannot be closed with it.
	 */
	private boolean canBack = true;

	public void setCanBack(boolean canBack) {
		this.canBack = canBack;
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(view);
		init(view);
	}


	public void init(View view) {
		btnleft = (Button) findViewById(R.id.bn_left);
		btnRight = (Button) findViewById(R.id.bn_right);
		btnleft.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				// Disabled at once so a quick second tap cannot run submit twice; show() enables
				// it again.
				btnleft.setClickable(false);
				if (ConfirmDialog.this.callback != null) {
					ConfirmDialog.this.callback.submit();
				}
				if (ConfirmDialog.this.sureCallback != null) {
					ConfirmDialog.this.sureCallback.submit();
				}
				if (isShowing()) {
					ConfirmDialog.this.dismiss();
				}
			}
		});
		btnRight.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				btnRight.setClickable(false);
				if (ConfirmDialog.this.callback != null) {
					ConfirmDialog.this.callback.cancel();
				}
				if (isShowing()) {
					ConfirmDialog.this.dismiss();
				}
			}
		});
	}

	public void setCallback(DialogCallback callback) {
		this.callback = callback;
	}
	public void setSureCallback(DialogSureCallback sureCallback) {
		this.sureCallback = sureCallback;
	}

	@Override
	public void show() {
		// The buttons are first found in onCreate, which the first super.show() triggers, so they
		// can only be enabled after this call.
		super.show();
		btnleft.setClickable(true);
		btnRight.setClickable(true);
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			if (canBack) {
				if (callback != null) {
					callback.cancel();
				}
				if (isShowing()) {
					this.dismiss();
				}
			}
		} else {
			return super.onKeyDown(keyCode, event);
		}
		// Back is consumed whether or not it closed the dialog; other keys go to the default
		// handling.
		return true;
	}

	public void setTitleText(int resId) {
		((TextView) view.findViewById(R.id.msg_title)).setText(resId);
	}

	public void setTitleText(String text) {
		((TextView) view.findViewById(R.id.msg_title)).setText(text);
	}

	public void setText(int resId) {
		((TextView) view.findViewById(R.id.txt_version)).setText(resId);
	}

	public void setText(String text) {
		((TextView) view.findViewById(R.id.txt_version)).setText(text);
	}


	public void setTextSize(int textSizeRes) {
		TextView text = (TextView)view.findViewById(R.id.txt_version);
		// The resource is turned into pixels and set with the pixel unit, so its size is not
		// scaled a second time.
		text.setTextSize(TypedValue.COMPLEX_UNIT_PX, mContext.getResources().getDimensionPixelSize(textSizeRes));
	}

	public void setLeftBtn(int ok) {
		((Button) view.findViewById(R.id.bn_left)).setText(ok);
	}

	public void setRightBtnEnable(boolean enable) {
		if (enable) {
			// GONE hides the button and also frees its space in the layout.
			view.findViewById(R.id.layout_right).setVisibility(View.VISIBLE);
		} else {
			view.findViewById(R.id.layout_right).setVisibility(View.GONE);
		}
	}

	public void setLeftBtnEnable(boolean enable) {
		if (enable) {
			view.findViewById(R.id.layout_left).setVisibility(View.VISIBLE);
		} else {
			view.findViewById(R.id.layout_left).setVisibility(View.GONE);
		}
	}

	public void setRightBtn(int no) {
		((Button) view.findViewById(R.id.bn_right)).setText(no);
	}

}
