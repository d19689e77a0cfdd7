/*
 * Java wrapper around a native media engine for sending and receiving audio and video; nearly
 * every operation is a native call. The constructor passes the audio library choice to Create.
 * Initialization counts only if Create returns true and mInstance is nonzero afterwards, and only
 * then does finalize call Close and then Destory. A speechPatterns flag, set through
 * setSpeechPatterns, makes StartRecvVideo do nothing. StartRecvVideoSelf always forwards to the
 * native receive call.
 */
package com.welrobex.meeting.sdk;

import android.content.Context;

public class MediaManager extends EventManager {

	private boolean mIsInitialized;
	private int mInstance;
	/**
	 * False by default; only StartRecvVideo reads it.
	 */
	private boolean speechPatterns;
	public static enum MediaManagerState {
		STATE_MEDIA_CONNECT, STATE_MEDIA_STARTSEND_VIDEO, STATE_MEDIA_STOPSEND_VIDEO, STATE_MEDIA_STARTSEND_AUDIO, STATE_MEDIA_STOPSEND_AUDIO, STATE_MEDIA_CONNECT_STREAMSERVER, STATE_MEDIA_SWITCH_ENCODE, STATE_MEDIA_SIZE_CHANGE
	}
	public boolean isSpeechPatterns() {
		return speechPatterns;
	}

	public void setSpeechPatterns(boolean speechPatterns) {
		this.speechPatterns = speechPatterns;
	}
	
	public MediaManager(int usePcAudioLib) {
		mIsInitialized = false;
		mInstance = 0;
		mIsInitialized = Create(usePcAudioLib);
		mIsInitialized = mIsInitialized && mInstance != 0;
	}

	public void finalize() throws Throwable {
		if (mIsInitialized) {
			// Close runs before Destory, and neither runs unless initialization succeeded.
			Close();
			Destory();
			mIsInitialized = false;
		}

		super.finalize();
	}


	public native boolean Create(int usePcAudioLib);

	public native void Destory();

	public native boolean Login(int confHandle);

	public native void Logout();

	// Open Video
	public native boolean Open(Context context, int renderHandle,
			int captureHandle);

	public native void Close();

	// Whether the speaker is turned on to play the sound
	public native boolean isEnableSpeaker();

	// Enable Speaker
	public native void EnableSpeaker(boolean bEnable);

	// Is the microphone on, you can send mic sound
	public native boolean isEnableMic();

	// Enable the microphone
	public native void EnableMic(boolean bEnable);

	// Receive a video stream; skipped while speech mode is on
	public void StartRecvVideo(int wUserID, int wMediaPassWord) {
		// When speech mode is on, nothing is started. In both cases the native boolean result is
		// dropped, since this method returns void.
		if (!speechPatterns) {
			StartRecvVideoMediaManage(wUserID, wMediaPassWord);
		}
	}
	// Receive a video stream regardless of speech mode
	public void StartRecvVideoSelf(int wUserID, int wMediaPassWord) {
		StartRecvVideoMediaManage(wUserID, wMediaPassWord);
	}
	
	/**
	 * Reachable only through StartRecvVideo and StartRecvVideoSelf.
	 */
	private native boolean StartRecvVideoMediaManage(int wUserID, int wMediaPassWord);

	public native void StopRecvVideo(int wUserID);

	// Receive audio stream
	public native boolean StartRecvAudio(int wUserID, int wMediaPassWord);

	public native void StopRecvAudio(int wUserID);

	// Start the video transmission error correction FEC
	public native void OpenVideoFEC(int fecBitRate);

	public native void CloseVideoFEC();

	public native void SwitchData(boolean isScreenShare, boolean isMediaShare,
			int mediaShareId);

	public native boolean SendRecvVideoGrade(int wUserID, int grade, int fps);

	public native void SetLoudspeakerStatus(boolean loudspeaker);

	public native boolean isEnableVideo();

	public native void EnableVideo(boolean bEnable);

	public native void EnableVideoFEC(boolean isFec);

	public native void EnableVideoBitRateAuto(int auto);

	public native int GetOpenVideoCount();

	public native void SendPauseRecvVideo(int numPlays, boolean b);

	public native int GetVideoRender(int wUserID);

	public native void setSystemBitRate(int iBitRate);

	public native void setCurrentBitRate(int iBitRate);

	public native void SwitchAudioLib(int audioLib);
}
