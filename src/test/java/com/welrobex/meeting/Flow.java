package com.welrobex.meeting;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.os.Looper;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.TextView;

import com.welrobex.cloudmeeting.R;
import com.ralritia.DocDataMng;
import com.welrobex.meeting.sdk.ConfManager;
import com.welrobex.meeting.sdk.DocShareManager;
import com.welrobex.stubs.MeetingServer;

import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.util.ReflectionHelpers;

import java.time.Duration;

/** Drives the app the way a user does: from the launcher activity through its own screens. */
public final class Flow {
    /**
     * The meeting last entered, so leave can exit it.
     */
    private static MainActivity sMain;

    private Flow() {
    }

    public static void idle(long millis) {
        // Advances the paused main looper's clock and runs the tasks that fall due.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(millis));
    }

    /** Waits until the sign-in or join that a screen runs off its main thread has answered. */
    public static void answered(BaseActivity screen) {
        // Up to 500 x 10 ms = 5 s. It ends as soon as the screen's waitDialog field is null.
        for (int i = 0; i < 500 && ReflectionHelpers.getField(screen, "waitDialog") != null; i++) {
            try {
                Thread.sleep(10);
            } catch (InterruptedException e) {
                return;
            }
            idle(10);
        }
    }

    /** A new phone: no SDK singletons yet, the meeting server as its data file gives it. */
    /** Leaves the meeting a test entered, so that its download thread ends with the test. */
    public static void leave() {
        if (sMain != null && !sMain.isFinishing()) {
            sMain.Exit();
        }
        sMain = null;
    }

    public static void reset() {
        // Each login starts from new singletons. The field names must match the classes' own, or
        // reflection fails.
        ReflectionHelpers.setStaticField(ConfManager.class, "sInstance", null);
        ReflectionHelpers.setStaticField(DocShareManager.class, "mDocShareManager", null);
        ReflectionHelpers.setStaticField(DocDataMng.class, "mInstance", null);
        MeetingServer.set(null);
        // Zeroed so a time left by an earlier test does not carry over.
        ReflectionHelpers.setStaticField(UserListViewAdapter.class, "lastClickTime", 0L);
    }

    public static LoginActivity login(String server, String user, String password) {
        reset();
        LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
        ((EditText) login.findViewById(R.id.editServer)).setText(server);
        ((EditText) login.findViewById(R.id.editUser)).setText(user);
        ((EditText) login.findViewById(R.id.editPassword)).setText(password);
        login.findViewById(R.id.btnLogin).performClick();
        answered(login);
        return login;
    }

    static <T extends Activity> T next(Activity from, Class<T> type) {
        // Each call takes the next started intent off the queue, so a second call does not see the
        // same one.
        Intent intent = shadowOf(from).getNextStartedActivity();
        // Null when nothing or another screen was started. Callers read null as a refusal.
        if (intent == null || !intent.getComponent().getClassName().equals(type.getName())) {
            return null;
        }
        return Robolectric.buildActivity(type, intent).setup().get();
    }

    static ConfSelectActivity rooms() {
        return next(login("127.0.0.1", "demo", "demo123"), ConfSelectActivity.class);
    }

    /** The room card of the room list at that index (8 to a page), as its page's GridView shows it. */
    static View roomCard(ConfSelectActivity rooms, int index) {
        ViewPager pager = (ViewPager) rooms.findViewById(R.id.pager);
        // 8 rooms to a page: index 8 is page 1.
        pager.setCurrentItem(index / 8);
        idle(10);
        // The pager keeps neighbouring pages as children in no fixed order, so the page is found
        // by its first item, room index/8*8.
        Object first = ConfManager.shareInstance().mConfArray[index / 8 * 8];
        for (int i = 0; i < pager.getChildCount(); i++) {
            GridView gv = (GridView) pager.getChildAt(i);
            if (gv.getAdapter().getItem(0) == first) {
                // index%8 is the card's place within its page.
                return gv.getAdapter().getView(index % 8, null, gv);
            }
        }
        return null;
    }

    /** Signs in as demo and enters the room at that index of the room list (101, a free room, by default). */
    public static MainActivity enter(int index) {
        ConfSelectActivity rooms = rooms();
        roomCard(rooms, index).findViewById(R.id.btn_join).performClick();
        answered(rooms);
        sMain = next(rooms, MainActivity.class);
        // Gives MainActivity's start-up work 500 ms to run.
        idle(500);
        return sMain;
    }

    static String dialogText() {
        Dialog d = ShadowDialog.getLatestDialog();
        // Null when no dialog is up or the latest one was dismissed. The message is read from
        // txt_version.
        return d != null && d.isShowing() ? ((TextView) d.findViewById(R.id.txt_version)).getText().toString() : null;
    }
}
