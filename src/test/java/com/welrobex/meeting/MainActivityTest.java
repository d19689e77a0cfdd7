/*
 * Tests the meeting room activity under Robolectric. Flow.enter puts the user in a room, then
 * MeetingServer plays remote events such as joins, chat, speech awards, kicks and broadcasts. The
 * tests check MainActivity's views and what reached the media, render, screen-share and capture
 * shadows. Helpers click through the settings and user dialogs, running the main looper briefly
 * after each click so posted work lands before assertions. The After hook leaves the room, so each
 * test begins again from Flow.enter.
 */
package com.welrobex.meeting;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.hardware.Camera;
import android.media.AudioManager;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.SeekBar;
import android.widget.TextView;

import android.media.MediaCodecInfo;
import android.media.MediaFormat;

import com.video.core.VideoCaptureDevice;
import com.welrobex.cloudmeeting.R;
import com.welrobex.meeting.sdk.ConfManager;
import com.welrobex.meeting.sdk.ConfManager.ConfManagerState;
import com.welrobex.stubs.MeetingServer;
import com.welrobex.stubs.ShadowMediaManager;
import com.welrobex.stubs.ShadowMediaShareManager;
import com.welrobex.stubs.ShadowRenderManager;
import com.welrobex.stubs.ShadowVideoCaptureDevice;
import com.welrobex.meeting.sdk.MediaManager;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowCamera;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.MediaCodecInfoBuilder;
import org.robolectric.shadows.ShadowMediaCodecList;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.util.DataSource;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

import java.util.List;

/** In the meeting room, with the other participants played by the MeetingServer stand-in. */
@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {
    /**
     * Looks up by id under any root: a list row or a dialog's decor view as well as the activity
     * window.
     */
    static String text(View parent, int id) {
        return ((TextView) parent.findViewById(id)).getText().toString();
    }

    /**
     * The activity's mediaManager is shadowed by ShadowMediaManager, whose fields record what the
     * activity asked of the media client. Shadow.extract returns that shadow so tests can read
     * those fields.
     */
    static ShadowMediaManager media(MainActivity main) {
        return (ShadowMediaManager) Shadow.extract(main.mediaManager);
    }

    @After
    public void leave() {
        Flow.leave();
    }

    static MeetingServer server() {
        return MeetingServer.get();
    }

    /**
     * Maps a display name to the id MeetingServer gave that user. These ids are the keys of the
     * recvAudio and recvVideo maps.
     */
    static int id(String name) {
        return server().user(name).id;
    }

    /**
     * Clicks, runs 10 ms of main looper so listeners and posted work finish, then returns the
     * latest dialog. That is the one the click opened if it opened any, otherwise whichever dialog
     * was shown last.
     */
    static Dialog click(View root, int id) {
        root.findViewById(id).performClick();
        Flow.idle(10);
        return ShadowDialog.getLatestDialog();
    }

    /** Presses the right button of a user's row in a user dialog. */
    static void pressUser(Dialog dialog, String name) {
        // Rows are built straight from the adapter with getView, so every row can be reached
        // whether or not the ListView has laid it out.
        ListView list = (ListView) dialog.findViewById(R.id.listView);
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            View row = list.getAdapter().getView(i, null, list);
            if (text(row, R.id.txtName).equals(name)) {
                row.findViewById(R.id.btnCheckRight).performClick();
                // lastClickTime is static and so outlives dialogs. Zeroing it after each press
                // keeps one press from changing how the adapter treats the next.
                ReflectionHelpers.setStaticField(UserListViewAdapter.class, "lastClickTime", 0L);
                Flow.idle(10);
                return;
            }
        }
        // No row carries the name: the test fails, naming the user it looked for.
        throw new AssertionError(name);
    }

    /**
     * For work done off the main thread: ten rounds of 20 ms real sleep plus 10 ms of looper, 200
     * ms real and 100 ms looper time in all. An interrupt ends the wait early.
     */
    static void waitForTasks() {
        for (int i = 0; i < 10; i++) {
            try {
                Thread.sleep(20);
            } catch (InterruptedException e) {
                return;
            }
            Flow.idle(10);
        }
    }

    /**
     * Opens settings, then the chair-password dialog, types the room's chair password and
     * confirms. Returns the settings dialog so the caller can go on to chair-only buttons.
     */
    static Dialog becomeChair(MainActivity main) {
        Dialog settings = click(main.getWindow().getDecorView(), R.id.btnBarSet);
        Dialog pwd = click(settings.getWindow().getDecorView(), R.id.btnChairMan);
        ((EditText) pwd.findViewById(R.id.txtPassword)).setText(server().room.chairPassword);
        click(pwd.getWindow().getDecorView(), R.id.bn_left);
        return settings;
    }

    @Test
    public void enteringConnectsMediaShowsTitleLampAndReceivesSpeakersAndBroadcasts() {
        MainActivity main = Flow.enter(0);
        // The title shows the room name with the online count, 3 of 16 on entering.
        assertEquals("自由讨论室 (在线:3/16人)", text(main.getWindow().getDecorView(), R.id.titleView));
        assertEquals("欢迎参加维乐云会议", text(main.getWindow().getDecorView(), R.id.autoTxt));
        // Entering subscribes to both audio and video of one participant, but not to the audio of
        // the other.
        assertTrue(media(main).recvAudio.containsKey(id("张三")));
        assertTrue(media(main).recvVideo.containsKey(id("张三")));
        assertFalse(media(main).recvAudio.containsKey(id("李四")));

        // A join raises the count to 4; the leave brings it back to 3.
        int wang = server().join("王小明");
        Flow.idle(10);
        assertEquals("自由讨论室 (在线:4/16人)", text(main.getWindow().getDecorView(), R.id.titleView));
        server().leave(wang);
        // An empty lamp text hides the banner as INVISIBLE rather than showing an empty line.
        server().setLamp("");
        Flow.idle(10);
        assertEquals("自由讨论室 (在线:3/16人)", text(main.getWindow().getDecorView(), R.id.titleView));
        assertEquals(View.INVISIBLE, main.findViewById(R.id.autoTxt).getVisibility());
    }

    @Test
    public void chatSendsToTheChosenRecipientAndCountsWhatArrivesWhileClosed() {
        MainActivity main = Flow.enter(0);
        // Two messages arriving while chat is closed show the badge with the count "2".
        server().chat(id("张三"), 0, "大家好");
        server().chat(id("张三"), 0, "开始吧");
        Flow.idle(10);
        assertEquals(View.VISIBLE, main.badge.getVisibility());
        assertEquals("2", main.badge.getText().toString());

        // Opening chat hides the badge and lists both messages. A message arriving while chat is
        // open does not bring the badge back.
        Dialog chat = click(main.getWindow().getDecorView(), R.id.btnBarText);
        assertEquals(View.GONE, main.badge.getVisibility());
        assertEquals(2, ((ListView) chat.findViewById(R.id.listView)).getAdapter().getCount());
        server().chat(id("张三"), 0, "还在吗");
        Flow.idle(10);
        assertEquals(View.GONE, main.badge.getVisibility());

        ComboBox to = (ComboBox) chat.findViewById(R.id.comboBoxUser);
        // The default recipient is everyone.
        assertEquals("所有人", to.getEditText().getText().toString());
        ((ViewGroup) to).getChildAt(1).performClick();
        ShadowAlertDialog.getLatestAlertDialog().getListView().performItemClick(null, 3, 3);
        assertEquals("李四", to.getEditText().getText().toString());
        click(chat.getWindow().getDecorView(), R.id.btnSend);
        // The log already holds the three incoming messages, so this send, made with the message
        // box still empty, added nothing.
        assertEquals(3, server().chatLog.size());
        ((EditText) chat.findViewById(R.id.editMsg)).setText("收到");
        click(chat.getWindow().getDecorView(), R.id.btnSend);
        // Log entries read sender id, ">", recipient id, ":", text. This fourth entry is the first
        // message sent from this side.
        assertEquals(server().me.id + ">" + id("李四") + ":收到", server().chatLog.get(3));

        ListView talk = (ListView) chat.findViewById(R.id.listView);
        int lines = talk.getAdapter().getCount();
        // A typed recipient that matches no user: the send reaches no one (the log stays at 4) and
        // no line is added to the local chat list.
        to.getEditText().setText("无此人");
        ((EditText) chat.findViewById(R.id.editMsg)).setText("在吗");
        click(chat.getWindow().getDecorView(), R.id.btnSend);
        assertEquals(4, server().chatLog.size());
        assertEquals(lines, talk.getAdapter().getCount());
    }

    @Test
    public void chatRecipientsFollowTheChatRights() {
        MainActivity main = Flow.enter(0);
        // With public and private chat both off, the only recipient left is the
        // chair-and-presenter entry, and the picker lists just that one.
        server().room.publicChat = false;
        server().room.privateChat = false;
        Dialog chat = click(main.getWindow().getDecorView(), R.id.btnBarText);
        ComboBox to = (ComboBox) chat.findViewById(R.id.comboBoxUser);
        assertEquals("主席和主讲人", to.getEditText().getText().toString());
        ((ViewGroup) to).getChildAt(1).performClick();
        assertEquals(1, ShadowAlertDialog.getLatestAlertDialog().getListView().getCount());
    }

    @Test
    public void askingToSpeakWaitsForTheChairInAChairedRoom() {
        MainActivity main = Flow.enter(2);
        CheckBox mic = (CheckBox) main.findViewById(R.id.btnBarMic);
        // In this room a click only asks for speech: the server sees speek 1 and the button offers
        // to cancel the request.
        mic.performClick();
        Flow.idle(10);
        assertEquals("取消申请", mic.getText().toString());
        assertEquals(1, server().me.speek);
        // Once the server awards speech, the button offers to give it up and a toast confirms. The
        // next click gives it up and toasts again.
        server().awardSpeak(server().me.id, 2);
        Flow.idle(10);
        assertEquals("取消发言", mic.getText().toString());
        assertEquals("你已经获得发言权.", ShadowToast.getTextOfLatestToast());
        mic.performClick();
        Flow.idle(10);
        assertEquals("我要发言", mic.getText().toString());
        assertEquals("你已经放弃发言权.", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void chairControlsTheRoomAfterGivingItsPassword() {
        MainActivity main = Flow.enter(0);
        Dialog settings = click(main.getWindow().getDecorView(), R.id.btnBarSet);
        View s = settings.getWindow().getDecorView();
        // Room controls before chair rights only toast; the room stays unlocked.
        click(s, R.id.btnLockConf);
        assertEquals("请先获取主席权限.", ShadowToast.getTextOfLatestToast());
        assertFalse(server().room.locked);

        Dialog pwd = click(s, R.id.btnChairMan);
        // An empty password is refused before anything is checked against the room. A wrong one is
        // refused after.
        click(pwd.getWindow().getDecorView(), R.id.bn_left);
        assertEquals("主席密码不能为空.", ShadowToast.getTextOfLatestToast());
        ((EditText) pwd.findViewById(R.id.txtPassword)).setText("nope");
        click(pwd.getWindow().getDecorView(), R.id.bn_left);
        assertEquals("主席密码错误.", ShadowToast.getTextOfLatestToast());

        // A fresh password dialog is opened for the right password.
        pwd = click(s, R.id.btnChairMan);
        ((EditText) pwd.findViewById(R.id.txtPassword)).setText("chair101");
        click(pwd.getWindow().getDecorView(), R.id.bn_left);
        assertTrue(ConfManager.shareInstance().isChair());
        // The chair button's tag holds whether chair rights are held.
        assertEquals(Boolean.TRUE, s.findViewById(R.id.btnChairMan).getTag());
        // Each button toggles its room flag once. Lock and record end on; free, public chat and
        // private chat end off, so they started the other way.
        for (int b : new int[] {R.id.btnLockConf, R.id.btnFreeConf, R.id.btnRecord, R.id.btnPublicChat,
                R.id.btnPrivateChat}) {
            click(s, b);
        }
        MeetingServer.Room room = server().room;
        assertTrue(room.locked && room.record);
        assertFalse(room.free || room.publicChat || room.privateChat);
        // The free button's tag follows its room flag, false here.
        assertEquals(Boolean.FALSE, s.findViewById(R.id.btnFreeConf).getTag());

        // Clicking the chair button again gives chair rights back.
        click(s, R.id.btnChairMan);
        assertFalse(ConfManager.shareInstance().isChair());
    }

    @Test
    public void presenterRightsAreAskedForAndGivenUp() {
        MainActivity main = Flow.enter(0);
        Dialog settings = click(main.getWindow().getDecorView(), R.id.btnBarSet);
        // The presenter request finishes off the main thread, hence waitForTasks. After the grant
        // the server shows me.leading 2, and a second click gives it up.
        click(settings.getWindow().getDecorView(), R.id.btnSpeakerMan);
        waitForTasks();
        assertTrue(main.getSpeakMan());
        assertEquals(2, server().me.leading);
        click(settings.getWindow().getDecorView(), R.id.btnSpeakerMan);
        waitForTasks();
        assertFalse(main.getSpeakMan());
    }

    @Test
    public void mediaSettingsAndMuteButtonsReachTheMediaClient() {
        MainActivity main = Flow.enter(0);
        ShadowMediaManager media = media(main);
        Dialog settings = click(main.getWindow().getDecorView(), R.id.btnBarSet);
        View s = settings.getWindow().getDecorView();
        // Each settings click flips one field on the media shadow: FEC off, auto bit rate 0, audio
        // library 0, local video off.
        assertTrue(media.fec);
        click(s, R.id.lostVideo);
        assertFalse(media.fec);
        click(s, R.id.down_up_video);
        assertEquals(0, media.bitRateAuto);
        click(s, R.id.webrtc_effect);
        assertEquals(0, media.audioLib);
        click(s, R.id.btnLocalVideo);
        assertFalse(media.video);
        click(s, R.id.visual_effect);
        SeekBar quality = (SeekBar) s.findViewById(R.id.seekBarVideoSize);
        // setProgress alone does not end a drag, so onStopTrackingTouch is called directly. That
        // is where the quality is saved to the VideoConfig preferences.
        quality.setProgress(4);
        shadowOf(quality).getOnSeekBarChangeListener().onStopTrackingTouch(quality);
        assertEquals(4, main.getSharedPreferences("VideoConfig", Context.MODE_PRIVATE).getInt("Quality", 0));
        assertFalse(main.getSharedPreferences("VideoConfig", Context.MODE_PRIVATE).getBoolean("visualEffect", true));

        ((CheckBox) main.findViewById(R.id.btnMuteMic)).setChecked(true);
        ((CheckBox) main.findViewById(R.id.btnMuteSpk)).setChecked(true);
        assertFalse(media.mic);
        assertFalse(media.speaker);
    }

    @Test
    public void chairSetsSpeakersAndBroadcastsVideoOthersMayNot() {
        MainActivity main = Flow.enter(0);
        Dialog settings = click(main.getWindow().getDecorView(), R.id.btnBarSet);
        // Without presenter rights, the speaker list is refused with a toast.
        click(settings.getWindow().getDecorView(), R.id.btnSpeaker);
        assertEquals("请先申请主讲权限.", ShadowToast.getTextOfLatestToast());

        Dialog speakers = click(becomeChair(main).getWindow().getDecorView(), R.id.btnSpeaker);
        assertEquals("设置发言人", text(speakers.getWindow().getDecorView(), R.id.txtTitle));
        // Pressing a user's row in the speakers dialog gives that user speek 2 and subscribes to
        // their audio.
        pressUser(speakers, "李四");
        assertEquals(2, server().user("李四").speek);
        assertTrue(media(main).recvAudio.containsKey(id("李四")));

        // A fresh settings dialog is opened to reach the video broadcast list.
        Dialog video = click(click(main.getWindow().getDecorView(), R.id.btnBarSet).getWindow().getDecorView(),
                R.id.btnVideo);
        // The same press in the video list sets broadcast 1 for that user and subscribes to their
        // video.
        pressUser(video, "李四");
        assertEquals(1, server().user("李四").broadcast);
        assertTrue(media(main).recvVideo.containsKey(id("李四")));
    }

    @Test
    public void remoteVideosOpenAndCloseAndTheLayoutFollowsTheRadios() {
        MainActivity main = Flow.enter(0);
        // The RenderManager view is shadowed; its layout array records the last layout the
        // activity set.
        ShadowRenderManager render = (ShadowRenderManager) Shadow.extract(main.findViewById(R.id.renderManager));
        Dialog videos = click(main.getWindow().getDecorView(), R.id.btnOpenVideo);
        // Pressing a row toggles that user's video: one already open is closed, one not open is
        // opened.
        pressUser(videos, "张三");
        assertFalse(media(main).recvVideo.containsKey(id("张三")));
        pressUser(videos, "李四");
        assertTrue(media(main).recvVideo.containsKey(id("李四")));

        // The six-view radio sets 3 at index 0 and 2 at index 2 of the layout array. The P2P radio
        // sets index 0 to 0.
        main.findViewById(R.id.radioSix).performClick();
        assertEquals(3, render.layout[0]);
        assertEquals(2, render.layout[2]);
        main.findViewById(R.id.radioP2P).performClick();
        assertEquals(0, render.layout[0]);
    }

    @Test
    public void cameraSwitchesBetweenFrontAndBack() {
        Camera.CameraInfo back = new Camera.CameraInfo();
        back.facing = Camera.CameraInfo.CAMERA_FACING_BACK;
        Camera.CameraInfo front = new Camera.CameraInfo();
        front.facing = Camera.CameraInfo.CAMERA_FACING_FRONT;
        // Camera 0 faces back and camera 1 faces front. Entering opens the front one, and the
        // switch opens camera 0 and stores frontVideo false.
        ShadowCamera.addCameraInfo(0, back);
        ShadowCamera.addCameraInfo(1, front);
        MainActivity main = Flow.enter(0);
        Button switchCamera = (Button) main.findViewById(R.id.btnSwitchCamera);
        assertTrue(switchCamera.isEnabled());
        assertEquals(1, ShadowCamera.getLastOpenedCameraId());
        switchCamera.performClick();
        assertEquals(0, ShadowCamera.getLastOpenedCameraId());
        assertFalse(main.getSharedPreferences("VideoConfig", Context.MODE_PRIVATE).getBoolean("frontVideo", true));
    }

    /** A camera frame, then the time until the next one (10 ms); the encoder takes what it was given first. */
    static void frame(ShadowCamera camera, Thread encoder) {
        // 640 × 480 × 3 / 2 = 460800 bytes, the size of one 4:2:0 YUV frame: a full luma plane
        // plus two quarter-size chroma planes.
        camera.invokePreviewCallback(new byte[640 * 480 * 3 / 2]);
        List<?> queue = ReflectionHelpers.getField(encoder, "mRawDataList");
        // Waits in real time, up to 400 × 5 ms = 2 s, for the encode thread to empty its raw frame
        // queue. Only then does the looper advance by the 10 ms between frames.
        for (int i = 0; i < 400 && !queue.isEmpty(); i++) {
            try {
                Thread.sleep(5);
            } catch (InterruptedException e) {
                return;
            }
        }
        Flow.idle(10);
    }

    @Test
    public void localVideoIsPreviewedAndEncodedAtItsFrameRate() {
        ShadowCamera.addCameraInfo(0, new Camera.CameraInfo());
        MainActivity main = Flow.enter(0);
        // A start-send-video event from the server starts capture and the encode thread.
        server().mediaEvent(MediaManager.MediaManagerState.STATE_MEDIA_STARTSEND_VIDEO, 0);
        Flow.idle(10);
        VideoCaptureDevice device = main.videoCaptureDevice;
        ShadowVideoCaptureDevice capture = Shadow.extract(device);
        // The camera and encode thread are private to the capture device and are read through
        // reflection.
        ShadowCamera camera = shadowOf(ReflectionHelpers.<Camera>getField(device, "camera"));
        Thread encoder = ReflectionHelpers.getField(device, "mEncodeThread");
        // no encoder found yet, so no colour format: the frame is neither written nor kills the encode thread
        frame(camera, encoder);
        assertNull(capture.preview);
        assertTrue(encoder.isAlive());

        // Registers a single AVC encoder offering 200 × 160 and planar YUV 4:2:0 as its only
        // colour format. The switch-encode event below then has an encoder to open.
        ShadowMediaCodecList.reset();
        ShadowMediaCodecList.addCodec(MediaCodecInfoBuilder.newBuilder().setName("avc").setIsEncoder(true)
                .setCapabilities(MediaCodecInfoBuilder.CodecCapabilitiesBuilder.newBuilder().setIsEncoder(true)
                        .setMediaFormat(MediaFormat.createVideoFormat("video/avc", 200, 160))
                        .setColorFormats(new int[] {MediaCodecInfo.CodecCapabilities.COLOR_FormatYUV420Planar})
                        .build()).build());
        server().mediaEvent(MediaManager.MediaManagerState.STATE_MEDIA_SWITCH_ENCODE, 128000);
        Flow.idle(10);
        assertTrue(capture.encoderOpen);
        // The thread is read again after the switch so the frames go to the one now held in the
        // field.
        encoder = ReflectionHelpers.getField(device, "mEncodeThread");
        // 30 frames 10 ms apart, the first 20 ms after the last one encoded: at 15 fps one in every 70 ms is encoded
        for (int i = 0; i < 30; i++) {
            frame(camera, encoder);
        }
        // The preview holds the whole last frame. Of frames arriving 20 to 310 ms after the last
        // encoded one, those at 70, 140, 210 and 280 ms are handed on, giving 4.
        assertEquals(640 * 480 * 3 / 2, capture.preview.length);
        assertEquals(4, capture.framesHanded);
    }

    @Test
    public void screenShareAndMediaShareAreWatched() {
        MainActivity main = Flow.enter(0);
        // The screen-share manager is private; its shadow records the id of the user whose share
        // is being watched.
        ShadowMediaShareManager screen = (ShadowMediaShareManager) Shadow.extract(
                ReflectionHelpers.getField(main, "screenManager"));
        int zhang = id("张三");
        // Starting a share sets the watched user and checks the data button; stopping resets the
        // user to 0.
        server().shareScreen(zhang, true);
        Flow.idle(10);
        assertEquals(zhang, screen.sharingUser);
        assertTrue(((CheckBox) main.findViewById(R.id.btnBarData)).isChecked());
        server().shareScreen(zhang, false);
        Flow.idle(10);
        assertEquals(0, screen.sharingUser);

        // A video broadcast carrying an id other than the user's own, with that user's media
        // password, is received as video. It also switches the view to the media-share radio.
        server().send(ConfManagerState.STATE_VIDEO_BROADCAST, zhang + 7, 0, server().user(zhang).mediaPassword, 1);
        Flow.idle(10);
        assertTrue(media(main).recvVideo.containsKey(zhang + 7));
        assertTrue(((android.widget.RadioButton) main.findViewById(R.id.radioMediaShare)).isChecked());
    }

    @Test
    public void kickDismissAndServerLossLeaveTheRoom() {
        MainActivity main = Flow.enter(0);
        // Kick and network loss each toast and finish the activity; dismissal finishes it as well.
        // Each case enters a new room first.
        server().kick();
        Flow.idle(10);
        assertEquals("你已经被管理员请出会议室！", ShadowToast.getTextOfLatestToast());
        assertTrue(main.isFinishing());

        main = Flow.enter(0);
        server().disconnect();
        Flow.idle(10);
        assertEquals("网络状况不佳，和服务器连接已经断开！", ShadowToast.getTextOfLatestToast());
        assertTrue(main.isFinishing());

        main = Flow.enter(0);
        server().dismiss();
        Flow.idle(10);
        assertTrue(main.isFinishing());
    }

    @Test
    public void privateChatInsertSpeechClappingAndRemoteSettings() {
        MainActivity main = Flow.enter(0);
        ShadowMediaManager media = media(main);
        int li = id("李四");
        // Insert-speech with flag 1 subscribes to that user's audio; flag 0 removes it.
        server().send(ConfManagerState.STATE_INSERT_SPEEK, 0, li, 1, 0);
        Flow.idle(10);
        assertTrue(media.recvAudio.containsKey(li));
        server().send(ConfManagerState.STATE_INSERT_SPEEK, 0, li, 0, 0);
        Flow.idle(10);
        assertFalse(media.recvAudio.containsKey(li));

        // Joining a private chat subscribes to the partner's audio. Leaving it restores the room
        // speaker's audio, even after an insert-speech off for that speaker was sent just before.
        server().send(ConfManagerState.STATE_JOIN_PRIVATE_CHAT, li, 0, 0, 0);
        Flow.idle(10);
        assertTrue(media.recvAudio.containsKey(li));
        server().send(ConfManagerState.STATE_INSERT_SPEEK, 0, id("张三"), 0, 0);
        server().send(ConfManagerState.STATE_EXIT_PRIVATE_CHAT, server().me.id, 0, 0, 0);
        Flow.idle(10);
        assertTrue(media.recvAudio.containsKey(id("张三")));

        // After the remote info event, the remote settings event with value 9 turns auto bit rate
        // and FEC off and stores quality 6.
        server().send(ConfManagerState.STATE_REMOTE_INFO, li, 0, 0, 0);
        server().send(ConfManagerState.STATE_REMOTE_VIDEO_AUDIO_SET, li, 9, 0, 0);
        Flow.idle(10);
        assertEquals(0, media.bitRateAuto);
        assertFalse(media.fec);
        assertEquals(6, main.getSharedPreferences("VideoConfig", Context.MODE_PRIVATE).getInt("Quality", 0));

        // The media player shadow needs media info for any data source it is given. Here it is
        // 1500 ms long, so the clap sound can be prepared and the player field set.
        ShadowMediaPlayer.setMediaInfoProvider(new ShadowMediaPlayer.MediaInfoProvider() {
            @Override
            public ShadowMediaPlayer.MediaInfo get(DataSource source) {
                return new ShadowMediaPlayer.MediaInfo(1500, 0);
            }
        });
        server().clap();
        Flow.idle(10);
        assertNotNull(ReflectionHelpers.getField(main, "mMediaPlayer"));
    }

    @Test
    public void leavingAsksFirstAndCancelStays() {
        MainActivity main = Flow.enter(0);
        // The back key asks before leaving; the right button cancels and the activity stays.
        main.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        assertEquals("是否退出当前会议？", Flow.dialogText());
        click(ShadowDialog.getLatestDialog().getWindow().getDecorView(), R.id.bn_right);
        assertFalse(main.isFinishing());

        // The top bar's left button opens the same confirmation; its left button leaves. Room 101
        // is then down to 2 users on the server.
        Dialog confirm = click(main.getWindow().getDecorView(), R.id.btn_left);
        click(confirm.getWindow().getDecorView(), R.id.bn_left);
        assertTrue(main.isFinishing());
        assertEquals(2, server().rooms.get(101).users.size());
    }

    @Test
    public void fullScreenHidesTheBarsAndATouchBringsThemBackUntilTheToolbarTimesOut() {
        MainActivity main = Flow.enter(0);
        View top = main.findViewById(R.id.topBar);
        View tools = main.findViewById(R.id.toolBar);
        // Full screen hides the top bar. A touch brings back both bars, and after 3100 ms of
        // looper the toolbar has hidden again until the next touch.
        main.findViewById(R.id.btn_right).performClick();
        assertEquals(View.GONE, top.getVisibility());
        main.onTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_UP, 10, 10, 0));
        assertEquals(View.VISIBLE, top.getVisibility());
        assertEquals(View.VISIBLE, tools.getVisibility());
        Flow.idle(3100);
        assertEquals(View.INVISIBLE, tools.getVisibility());
        main.onTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_UP, 10, 10, 0));
        assertEquals(View.VISIBLE, tools.getVisibility());
    }

    @Test
    public void headsetSwitchesBetweenEarpieceAndLoudspeaker() {
        MainActivity main = Flow.enter(0);
        // Headset plug state 1 moves sound to the earpiece without changing the music volume;
        // state 0 moves it back to the loudspeaker.
        assertTrue(media(main).loudspeaker);
        AudioManager audio = (AudioManager) main.getSystemService(Context.AUDIO_SERVICE);
        int volume = audio.getStreamVolume(AudioManager.STREAM_MUSIC);
        assertTrue(volume > 0);
        RuntimeEnvironment.getApplication().sendBroadcast(new Intent(Intent.ACTION_HEADSET_PLUG).putExtra("state", 1));
        Flow.idle(10);
        assertFalse(media(main).loudspeaker);
        assertEquals(volume, audio.getStreamVolume(AudioManager.STREAM_MUSIC));
        RuntimeEnvironment.getApplication().sendBroadcast(new Intent(Intent.ACTION_HEADSET_PLUG).putExtra("state", 0));
        Flow.idle(10);
        assertTrue(media(main).loudspeaker);
    }
}
