/*
 * Runs the update check that starts when the room list opens, against an UpdateServer serving
 * files from a temporary folder. serve writes the version XML and optionally the package.
 * openRooms signs in and builds the room list from the intent the login started. settle
 * interleaves real sleeps with main looper time so work on other threads can answer. Tests then
 * read the dialog shown, the install intent started, or the application's update flag. The last
 * test checks VersionInfo and ParseVersionXml directly.
 */
package com.welrobex.meeting.update;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Intent;
import android.os.Environment;
import android.os.Looper;
import android.widget.TextView;

import com.CrashApplication;
import com.welrobex.cloudmeeting.R;
import com.welrobex.meeting.ConfSelectActivity;
import com.welrobex.meeting.Flow;
import com.welrobex.meeting.LoginActivity;
import com.welrobex.stubs.UpdateServer;

import org.junit.After;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowEnvironment;

import java.io.ByteArrayInputStream;
import java.io.File;
import java.nio.file.Files;
import java.time.Duration;

/** The update check when the room list opens. */
@RunWith(RobolectricTestRunner.class)
public class UpdateManagerTest {
    /**
     * Each test gets a new temporary root, removed afterwards, so files written by serve never
     * reach another test.
     */
    @Rule
    public TemporaryFolder folder = new TemporaryFolder();
    private UpdateServer server;

    @After
    public void stop() {
        // server stays null when a test never calls serve, as in the no-server case.
        if (server != null) {
            server.stop();
        }
    }

    /**
     * The XML sits under android/ and is named after the application package. It gives the
     * version, tips text, force flag and one item for any cpu ("*"). The package, when written, is
     * 5000 zero bytes.
     */
    private void serve(String version, boolean force, boolean withApk) throws Exception {
        File android = folder.newFolder("android");
        Files.write(new File(android, "com.welrobex.cloudmeeting.xml").toPath(), ("<update><version>" + version
                + "</version><tips>有新版本</tips><force>" + force + "</force><package><item cpu=\"*\">new.apk</item>"
                + "</package></update>").getBytes("UTF-8"));
        if (withApk) {
            Files.write(new File(android, "new.apk").toPath(), new byte[5000]);
        }
        server = new UpdateServer(folder.getRoot());
    }

    /** Signs in and opens the room list, then waits for the check (and a download) to answer. */
    private ConfSelectActivity openRooms() {
        // External storage is reported as mounted before the room list opens.
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        LoginActivity login = Flow.login("127.0.0.1", "demo", "demo123");
        // The room list is built from the intent the login actually started, so it gets whatever
        // extras the login put there.
        Intent next = shadowOf(login).getNextStartedActivity();
        ConfSelectActivity rooms = Robolectric.buildActivity(ConfSelectActivity.class, next).setup().get();
        settle();
        return rooms;
    }

    /**
     * Thirty rounds of 50 ms real sleep plus 50 ms of main looper: 1.5 s of each.
     */
    private static void settle() {
        for (int i = 0; i < 30; i++) {
            try {
                Thread.sleep(50);
            } catch (InterruptedException e) {
                return;
            }
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
        }
    }

    private static String latestText() {
        Dialog d = ShadowDialog.getLatestDialog();
        // Null when no dialog is showing. Otherwise the text of its txt_version view, which
        // carries the tips from the XML.
        return d == null || !d.isShowing() ? null : ((TextView) d.findViewById(R.id.txt_version)).getText().toString();
    }

    @Test
    public void newerVersionAsksDownloadsAndHandsTheApkToTheInstaller() throws Exception {
        // Version 1.0.1 brings up the tips dialog. Its left button downloads and starts an
        // ACTION_VIEW intent with the package MIME type for the 5000-byte file, and the room list
        // finishes.
        serve("1.0.1", false, true);
        ConfSelectActivity rooms = openRooms();
        assertEquals("有新版本", latestText());
        ShadowDialog.getLatestDialog().findViewById(R.id.bn_left).performClick();
        settle();
        Intent install = shadowOf(rooms).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, install.getAction());
        assertEquals("application/vnd.android.package-archive", install.getType());
        assertEquals(5000, new File(install.getData().getPath()).length());
        assertTrue(rooms.isFinishing());
    }

    @Test
    public void forcedUpdateDownloadsWithoutAsking() throws Exception {
        // With force true, the install intent is started without any dialog click.
        serve("2.0.0", true, true);
        ConfSelectActivity rooms = openRooms();
        assertEquals(Intent.ACTION_VIEW, shadowOf(rooms).getNextStartedActivity().getAction());
    }

    @Test
    public void sameVersionOrNoServerDoesNothing() throws Exception {
        // With no server answering, no dialog shows.
        ConfSelectActivity rooms = openRooms();
        assertNull(latestText());
        // Version 1.0.0 also shows nothing and leaves the room list running. The application's
        // update flag reads true afterwards.
        serve("1.0.0", false, true);
        rooms = openRooms();
        assertNull(latestText());
        assertFalse(rooms.isFinishing());
        assertTrue(((CrashApplication) rooms.getApplication()).getUpdateFlag());
    }

    @Test
    public void failedDownloadAsksToRetry() throws Exception {
        // With no package file the download fails, and the dialog asks whether to retry.
        serve("1.0.1", false, false);
        openRooms();
        ShadowDialog.getLatestDialog().findViewById(R.id.bn_left).performClick();
        settle();
        assertEquals("下载更新安装包时出现错误，是否重试？", latestText());
    }

    @Test
    public void versionsCompareByTheirThreeNumbersAndTheXmlGivesTheFirstPackage() throws Exception {
        // Each part is parsed as a number, so "2.10.3" gives 10, not 1. An empty string gives 0, a
        // two-part "1.1" still gives sub 1, and "-beta" after the third part is dropped.
        VersionInfo v = new VersionInfo("2.10.3");
        assertEquals(2, v.getMainVersion());
        assertEquals(10, v.getSubVersion());
        assertEquals(3, v.getSmallVersion());
        assertEquals(0, new VersionInfo("").getMainVersion());
        assertEquals(1, new VersionInfo("1.1").getSubVersion());
        assertEquals(2, new VersionInfo("1.0.2-beta").getSmallVersion());
        ParseVersionXml xml = new ParseVersionXml();
        // Of two items, the first one's address is taken, and force "true" is read as true.
        assertTrue(xml.parseXml(new ByteArrayInputStream(("<u><version>1.2.3</version><force>true</force>"
                + "<package><item cpu=\"arm*\">a.apk</item><item>b.apk</item></package></u>").getBytes("UTF-8"))));
        assertEquals("a.apk", xml.getDownloadAddress());
        assertTrue(xml.isForce());
        // Without a package element, parseXml returns false.
        assertFalse(new ParseVersionXml().parseXml(new ByteArrayInputStream("<u><version>1</version></u>".getBytes())));
        xml = new ParseVersionXml();
        // A missing force element reads as false; empty tips do not fail the parse.
        assertTrue(xml.parseXml(new ByteArrayInputStream(
                "<u><version>1.0.1</version><tips></tips><package><item>c.apk</item></package></u>".getBytes())));
        assertFalse(xml.isForce());
    }
}
