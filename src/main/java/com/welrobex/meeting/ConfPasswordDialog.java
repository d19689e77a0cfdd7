/*
 * Password input dialog with a submit button on the left and a cancel button on the right, which
 * report taps through optional callbacks. The layout is inflated in the constructor, so
 * getInputText and setTitleText work before or after show; onCreate installs the layout and wires
 * the buttons. Each button stops taking clicks after its first tap, and show makes both clickable
 * again.
 */
package com.welrobex.meeting;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import com.welrobex.cloudmeeting.R;

public class ConfPasswordDialog extends Dialog {

    private Button btnleft;
    private Button btnRight;
    private DialogCallback callback;
    private DialogSureCallback sureCallback;
    /**
     * Defaults to true, which lets the back key cancel and close the dialog.
     */
    private boolean canBack = true;

    /**
     * Extends DialogSureCallback, so one object set through setCallback receives both submit and
     * cancel.
     */
    public interface DialogCallback extends DialogSureCallback {
        public void cancel();
    }

    public interface DialogSureCallback {
        public void submit();
    }

    private Context mContext;
    private View view;

    public ConfPasswordDialog(Context context) {
        super(context, R.style.ErrorDialog);
        this.mContext = context;
        view = View.inflate(mContext, R.layout.input_pwd_dlg, null);
        // Touches outside the dialog do not close it.
        setCanceledOnTouchOutside(false);
    }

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

        // When both callbacks are set, both receive submit, the full callback first.
        btnleft.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                btnleft.setClickable(false);
                if (callback != null)
                    callback.submit();

                if (sureCallback != null)
                    sureCallback.submit();

                if (isShowing())
                    dismiss();
            }
        });
        btnRight.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                btnRight.setClickable(false);
                if (callback != null)
                    callback.cancel();

                if (isShowing())
                    dismiss();
            }
        });
    }

    public void setCallback(DialogCallback callback) {
        this.callback = callback;
    }

    public void setSureCallback(DialogSureCallback sureCallback) {
        this.sureCallback = sureCallback;
    }

    public String getInputText() {
        EditText v = (EditText) view.findViewById(R.id.txtPassword);
        return v.getText().toString();
    }

    @Override
    public void show() {
        super.show();
        // Runs after super.show because the first show triggers onCreate, which assigns these
        // buttons.
        btnleft.setClickable(true);
        btnRight.setClickable(true);
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // The back key is always consumed; with canBack false it neither cancels nor closes the
        // dialog.
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            if (canBack) {
                if (callback != null)
                    callback.cancel();
                if (isShowing()) {
                    dismiss();
                }
            }
        } else {
            return super.onKeyDown(keyCode, event);
        }
        return true;
    }

    public void setTitleText(int textId) {
        ((TextView) view.findViewById(R.id.msg_title)).setText(textId);
    }

    public void setTitleText(String s) {
        ((TextView) view.findViewById(R.id.msg_title)).setText(s);
    }
}
