/*
 * Signs in through Flow and drives the room list. Covers card contents and paging, the details
 * dialog, password prompts and refused joins. Each case is checked through the card views,
 * dialogs, toasts and the next started activity.
 */
package com.welrobex.meeting;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Dialog;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.welrobex.cloudmeeting.R;
import com.welrobex.stubs.MeetingServer;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/** Browse the rooms, see a room's details, join rooms. */
@RunWith(RobolectricTestRunner.class)
public class ConfSelectActivityTest {
    private static String text(View v, int id) {
        return ((TextView) v.findViewById(id)).getText().toString();
    }

    /**
     * Presses the join button, waits for the background answer, and returns the started
     * MainActivity, or null when no such activity was started because the join was refused.
     */
    private static MainActivity join(ConfSelectActivity rooms, int index) {
        Flow.roomCard(rooms, index).findViewById(R.id.btn_join).performClick();
        Flow.answered(rooms);
        return Flow.next(rooms, MainActivity.class);
    }

    @Test
    public void roomsAreShownEightToAPageWithCountsAndLockMark() {
        ConfSelectActivity rooms = Flow.rooms();
        // Rooms go eight to a page, so two pages hold nine to sixteen rooms; index 8 is the first
        // card of page two.
        assertEquals(2, ((ViewPager) rooms.findViewById(R.id.pager)).getAdapter().getCount());

        View free = Flow.roomCard(rooms, 0);
        assertEquals("自由讨论室", text(free, R.id.txtName));
        assertEquals("ID：101", text(free, R.id.txtId));
        assertEquals("在线：2/16人", text(free, R.id.txtState));
        assertEquals(View.INVISIBLE, free.findViewById(R.id.btnLock).getVisibility());
        assertEquals(View.VISIBLE, Flow.roomCard(rooms, 1).findViewById(R.id.btnLock).getVisibility());
        assertEquals("客户交流", text(Flow.roomCard(rooms, 8), R.id.txtName));
    }

    @Test
    public void roomDetailsDialogJoinsTheRoom() {
        ConfSelectActivity rooms = Flow.rooms();
        Flow.roomCard(rooms, 0).findViewById(R.id.btnInfo).performClick();
        Dialog info = ShadowDialog.getLatestDialog();
        assertEquals("会议名称：自由讨论室", ((TextView) info.findViewById(R.id.txtConfName)).getText().toString());
        assertEquals("当前在线：：2", ((TextView) info.findViewById(R.id.txtOnline)).getText().toString());
        info.findViewById(R.id.btn_right).performClick();
        Flow.answered(rooms);
        MainActivity main = Flow.next(rooms, MainActivity.class);
        assertNotNull(main);
        // Joining through the dialog is expected to leave three users in the room.
        assertEquals(3, MeetingServer.get().room.users.size());
    }

    @Test
    public void privateRoomAsksItsPassword() {
        ConfSelectActivity rooms = Flow.rooms();
        Flow.roomCard(rooms, 1).findViewById(R.id.btn_join).performClick();
        Dialog pwd = ShadowDialog.getLatestDialog();
        // An empty password is expected to be refused with a toast.
        pwd.findViewById(R.id.bn_left).performClick();
        assertEquals("会议密码不能为空.", ShadowToast.getTextOfLatestToast());

        ((EditText) pwd.findViewById(R.id.txtPassword)).setText("nope");
        pwd.findViewById(R.id.bn_left).performClick();
        Flow.answered(rooms);
        assertEquals("会议室密码错误!", Flow.dialogText());
        // A wrong password starts no MainActivity.
        assertNull(Flow.next(rooms, MainActivity.class));

        // The card is pressed again to reopen the password dialog for the right password.
        Flow.roomCard(rooms, 1).findViewById(R.id.btn_join).performClick();
        pwd = ShadowDialog.getLatestDialog();
        ((EditText) pwd.findViewById(R.id.txtPassword)).setText("board");
        pwd.findViewById(R.id.bn_left).performClick();
        Flow.answered(rooms);
        assertNotNull(Flow.next(rooms, MainActivity.class));
    }

    @Test
    public void lockedFullClosedAndKickedRoomsRefuseWithTheirMessage() {
        ConfSelectActivity rooms = Flow.rooms();
        assertNull(join(rooms, 3));
        assertEquals("会议室已经被锁定!", Flow.dialogText());
        assertNull(join(rooms, 4));
        assertEquals("会议室已经满员!", Flow.dialogText());
        assertNull(join(rooms, 5));
        assertEquals("会议室因其它原因已经被关闭!", Flow.dialogText());

        assertNotNull(join(rooms, 6));
        // After joining room 6, a kick and 100 ms of main-looper time should make the next join be
        // refused with a countdown.
        MeetingServer.get().kick();
        Flow.idle(100);
        assertNull(join(rooms, 6));
        // The countdown may already have ticked a second, so both 59 and 60 are accepted.
        assertTrue(Flow.dialogText(), Flow.dialogText().matches("你已被请出会议室，还需(59|60)秒才可登陆!"));
    }
}
