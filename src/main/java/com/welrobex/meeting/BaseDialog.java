/*
 * Base dialog that applies the shared CommonDialog style and gives subclasses a one-button confirm
 * dialog and two toast helpers. mContext keeps the context passed in, and subclasses use it to
 * inflate layouts.
 */
package com.welrobex.meeting;

import android.app.Dialog;
import android.content.Context;
import android.view.Gravity;
import android.widget.Toast;

import com.welrobex.cloudmeeting.R;

public class BaseDialog extends Dialog {
    Context mContext;
    private Toast mToast;

    public BaseDialog(Context context) {
        super(context, R.style.CommonDialog);
        mContext = context;
    }

    public void showModelError(String info) {
        ConfirmDialog dialog = new ConfirmDialog(getContext());
        dialog.setCancelable(true);
        dialog.setLeftBtn(android.R.string.ok);
        dialog.setRightBtnEnable(false);
        dialog.setText(info);
        dialog.show();
    }

    public void showError1(String msg) {
        Toast toast = Toast.makeText(getContext(), msg, Toast.LENGTH_SHORT);
        toast.setGravity(Gravity.BOTTOM, 0, 0);
        toast.show();
    }

    /**
     * Reuses one toast per dialog, so a new call replaces the text shown instead of queueing
     * another toast. showError1, by contrast, makes a new toast on each call.
     */
    public void showError(String msg) {
        if (mToast == null) {
            mToast = Toast.makeText(getContext(), msg, Toast.LENGTH_SHORT);
        } else {
            mToast.setText(msg);
            mToast.setDuration(Toast.LENGTH_SHORT);
        }

        mToast.setGravity(Gravity.BOTTOM, 0, 0);
        mToast.show();
    }
}
