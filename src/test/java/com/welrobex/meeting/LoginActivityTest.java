/*
 * Drives the login screen under Robolectric against MeetingServer. Each test fills in the server,
 * user and password, and clicks sign-in. It then checks either the room list activity the login
 * starts or the error dialog left on screen. Flow helpers build, sign in and advance the screens
 * between checks.
 */
package com.welrobex.meeting;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;

import android.widget.EditText;

import com.CrashApplication;
import com.welrobex.cloudmeeting.R;
import com.welrobex.stubs.MeetingServer;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.util.ReflectionHelpers;

import java.util.concurrent.CountDownLatch;

/** Sign in to a meeting server and get its rooms. */
@RunWith(RobolectricTestRunner.class)
public class LoginActivityTest {
    @Test
    public void signInOpensTheRoomListOfThatServer() {
        ConfSelectActivity rooms = Flow.rooms();
        assertNotNull(rooms);
        assertEquals("127.0.0.1", ((CrashApplication) RuntimeEnvironment.getApplication()).getLoginIp());
    }

    @Test
    public void signInWaitsForASlowServerWithoutHoldingTheScreen() {
        Flow.reset();
        // The latch is counted down only after the dialog check below, so the server's sign-in
        // answer is held until then.
        MeetingServer.get().answer = new CountDownLatch(1);
        LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
        ((EditText) login.findViewById(R.id.editServer)).setText("127.0.0.1");
        ((EditText) login.findViewById(R.id.editUser)).setText("demo");
        ((EditText) login.findViewById(R.id.editPassword)).setText("demo123");
        login.findViewById(R.id.btnLogin).performClick();
        // Running 200 ms of main looper while the answer is held shows the UI thread is not
        // blocked. The wait dialog is already up, read through reflection because the field is
        // private.
        Flow.idle(200);
        assertNotNull(ReflectionHelpers.getField(login, "waitDialog"));
        MeetingServer.get().answer.countDown();
        // After the latch is released, Flow.answered lets the reply reach the screen before the
        // next activity is looked for.
        Flow.answered(login);
        assertNotNull(Flow.next(login, ConfSelectActivity.class));
    }

    @Test
    public void wrongPasswordUnknownUserAndUnreachableServerAreShownAndStayOnLogin() {
        // Each failure leaves a dialog with the matching message and starts no room list.
        LoginActivity login = Flow.login("127.0.0.1", "demo", "wrong");
        assertEquals("用户密码错误!", Flow.dialogText());
        assertNull(Flow.next(login, ConfSelectActivity.class));

        Flow.login("127.0.0.1", "nobody", "x");
        assertEquals("用户不存在!", Flow.dialogText());

        // A different address from the one that signs in above gives the cannot-connect message
        // instead.
        login = Flow.login("127.0.0.2", "demo", "demo123");
        assertEquals("无法连接到指定的服务器!", Flow.dialogText());
        assertNull(Flow.next(login, ConfSelectActivity.class));
    }
}
