/*
 * Base activity that gives screens three kinds of feedback: a confirm dialog with only an OK
 * button, a short toast at the bottom, and a wait dialog that cannot be cancelled and shows a
 * spinning image with a message. The wait dialog lives in one field. It is built on the first
 * showWaitDialog call, reused and given new text on later calls, and dropped by removeWaitDialog.
 */
package com.welrobex.meeting;

import android.app.Activity;
import android.app.Dialog;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.LinearLayout.LayoutParams;
import android.widget.TextView;
import android.widget.Toast;

import com.welrobex.cloudmeeting.R;

public class BaseActivity extends Activity {
    /**
     * Null whenever no wait dialog exists. removeWaitDialog resets it, so the next showWaitDialog
     * builds a new dialog and restarts the animation.
     */
    Dialog waitDialog;

    public void showModelError(String info) {
        ConfirmDialog dialog = new ConfirmDialog(this);
        dialog.setCancelable(true);
        dialog.setLeftBtn(android.R.string.ok);
        // With the right button disabled, OK is the only button left in the dialog.
        dialog.setRightBtnEnable(false);
        dialog.setText(info);
        dialog.show();
    }

    public void showError(String msg) {
        Toast toast = Toast.makeText(this, msg, Toast.LENGTH_SHORT);
        toast.setGravity(Gravity.BOTTOM, 0, 0);
        toast.show();
    }

    public void removeWaitDialog() {
        if (waitDialog != null) {
            waitDialog.dismiss();
            waitDialog = null;
        }
    }

    public void showWaitDialog(String msg) {
        if (waitDialog == null) {
            View v = LayoutInflater.from(this).inflate(
                    R.layout.loading_dialog, null);

            LinearLayout layout = (LinearLayout) v
                    .findViewById(R.id.dialog_view);
            ImageView waitImage = (ImageView) v
                    .findViewById(R.id.imgWait);
            // 加载动画
            Animation loadingAnimation = AnimationUtils.loadAnimation(
                    this, R.anim.loading_animation);
            // 使用ImageView显示动画
            waitImage.startAnimation(loadingAnimation);

            waitDialog = new Dialog(this, R.style.ErrorDialog);
            // Not cancelable, so the back key cannot close it; removeWaitDialog is what closes it.
            waitDialog.setCancelable(false);
            waitDialog.setContentView(layout, new LayoutParams(
                    LayoutParams.FILL_PARENT, LayoutParams.FILL_PARENT));

        }
        updateWaitMessage(msg);
        waitDialog.show();
    }

    public void updateWaitMessage(String msg) {
        if (waitDialog != null) {
            TextView tipTextView = (TextView) waitDialog
                    .findViewById(R.id.tipTextView);
            tipTextView.setText(msg);
        }
    }
}
