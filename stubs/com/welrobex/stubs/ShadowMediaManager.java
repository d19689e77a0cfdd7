/*
 * Stand-in for the native media client of MediaManager (audio/video transport and codecs):
 * keeps the state the calls set, answers Login from the MeetingServer.
 */
package com.welrobex.stubs;

import com.welrobex.meeting.sdk.MediaManager;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.annotation.RealObject;
import org.robolectric.util.ReflectionHelpers;

import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.Map;

@Implements(value = MediaManager.class, isInAndroidSdk = false)
public class ShadowMediaManager {
    @RealObject
    private MediaManager real;
    public int audioLib;
    public boolean opened;
    public boolean speaker = true;
    public boolean mic = true;
    public boolean video = true;
    public boolean loudspeaker;
    public boolean fec;
    public int fecBitRate;
    public int bitRateAuto;
    public int systemBitRate;
    public int currentBitRate;
    public final Map<Integer, Integer> recvAudio = new HashMap<Integer, Integer>();
    public final Map<Integer, Integer> recvVideo = new LinkedHashMap<Integer, Integer>();

    @Implementation
    protected boolean Create(int usePcAudioLib) {
        audioLib = usePcAudioLib;
        ReflectionHelpers.setField(real, "mInstance", 0x2001);
        return true;
    }

    @Implementation
    protected void Destory() {
    }

    @Implementation
    protected boolean Login(int confHandle) {
        MeetingServer server = MeetingServer.get();
        server.media = real;
        boolean inRoom = confHandle != 0 && server.room != null;
        server.mediaEvent(MediaManager.MediaManagerState.STATE_MEDIA_CONNECT, inRoom ? 1 : 0);
        return inRoom;
    }

    @Implementation
    protected void Logout() {
        MeetingServer.get().media = null;
    }

    @Implementation
    protected boolean Open(android.content.Context context, int renderHandle, int captureHandle) {
        opened = true;
        return true;
    }

    @Implementation
    protected void Close() {
        opened = false;
        recvAudio.clear();
        recvVideo.clear();
    }

    @Implementation
    protected boolean isEnableSpeaker() {
        return speaker;
    }

    @Implementation
    protected void EnableSpeaker(boolean enable) {
        speaker = enable;
    }

    @Implementation
    protected boolean isEnableMic() {
        return mic;
    }

    @Implementation
    protected void EnableMic(boolean enable) {
        mic = enable;
    }

    @Implementation
    protected boolean isEnableVideo() {
        return video;
    }

    @Implementation
    protected void EnableVideo(boolean enable) {
        video = enable;
    }

    @Implementation
    protected boolean StartRecvVideoMediaManage(int userId, int password) {
        recvVideo.put(userId, recvVideo.size() + 1);
        return true;
    }

    @Implementation
    protected void StopRecvVideo(int userId) {
        recvVideo.remove(userId);
    }

    // audio is received only with the speaker's media password
    @Implementation
    protected boolean StartRecvAudio(int userId, int password) {
        MeetingServer.User u = MeetingServer.get().user(userId);
        if (u == null || u.mediaPassword != password) {
            return false;
        }
        recvAudio.put(userId, password);
        return true;
    }

    @Implementation
    protected void StopRecvAudio(int userId) {
        recvAudio.remove(userId);
    }

    @Implementation
    protected void OpenVideoFEC(int bitRate) {
        fecBitRate = bitRate;
    }

    @Implementation
    protected void CloseVideoFEC() {
        fecBitRate = 0;
    }

    @Implementation
    protected void EnableVideoFEC(boolean isFec) {
        fec = isFec;
    }

    @Implementation
    protected void SwitchData(boolean isScreenShare, boolean isMediaShare, int mediaShareId) {
    }

    @Implementation
    protected boolean SendRecvVideoGrade(int userId, int grade, int fps) {
        return recvVideo.containsKey(userId);
    }

    @Implementation
    protected void SetLoudspeakerStatus(boolean on) {
        loudspeaker = on;
    }

    @Implementation
    protected void EnableVideoBitRateAuto(int auto) {
        bitRateAuto = auto;
    }

    @Implementation
    protected int GetVideoRender(int userId) {
        Integer render = recvVideo.get(userId);
        return render == null ? -1 : render;
    }

    @Implementation
    protected void setSystemBitRate(int bitRate) {
        systemBitRate = bitRate;
    }

    @Implementation
    protected void setCurrentBitRate(int bitRate) {
        currentBitRate = bitRate;
    }

    @Implementation
    protected void SwitchAudioLib(int lib) {
        audioLib = lib;
    }
}
