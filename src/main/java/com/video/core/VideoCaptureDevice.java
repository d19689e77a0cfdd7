/*
 * Captures camera preview frames, hands each one to native code as planar or semi-planar YUV, and
 * sends a throttled subset to a background thread that encodes H.264. The encoder is either
 * MediaCodec or a native software encoder. Frames flow from onPreviewFrame into
 * EncodeThread.addData, then through the thread's run loop into onEncoder, then onH264Frame, then
 * WriteH264Data; the software path instead calls EncodeH264DataAndSend. mEncodeLock guards the
 * codec and the thread and scaler objects, captureLock guards camera preview setup, and a
 * per-thread lock guards the frame queue. A camera must be supplied or opened first, StartCapture
 * must precede startEncode because the scaler is sized from the chosen capture size, and
 * setSendVideoFlag(true) turns on queuing.
 */
package com.video.core;

import android.annotation.SuppressLint;
import android.content.SharedPreferences;
import android.graphics.ImageFormat;
import android.graphics.SurfaceTexture;
import android.hardware.Camera;
import android.media.MediaCodec;
import android.media.MediaCodecInfo;
import android.media.MediaCodecList;
import android.media.MediaFormat;
import android.os.Handler;
import android.util.Log;
import android.view.SurfaceHolder;

import java.io.IOException;
import java.io.OutputStream;
import java.nio.ByteBuffer;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.concurrent.locks.ReentrantLock;

import lombok.SneakyThrows;

/**
 * Registered as a SurfaceHolder callback by StartCapture, so the camera's preview display follows
 * the surface as it is created and destroyed.
 */
public class VideoCaptureDevice implements SurfaceHolder.Callback {
    
    private static final String TAG = "VideoCaptureDevice";
    
    /**
     * Held only in StopCapture, around clearing isCaptureRunning.
     */
    public ReentrantLock previewBufferLock = new ReentrantLock();
    /**
     * Serialises camera preview setup in StartCapture against the surfaceCreated and
     * surfaceDestroyed callbacks.
     */
    private ReentrantLock captureLock = new ReentrantLock();
    /**
     * Serialises creating, using and releasing the MediaCodec, and also creating and tearing down
     * the encode thread and scaler.
     */
    private ReentrantLock mEncodeLock = new ReentrantLock();
    
    /**
     * Starts as YV12; tryStartCapture replaces it with YV12 if the camera lists it, otherwise
     * NV21, and both colour-swap methods branch on it.
     */
    private int mImageFormat = ImageFormat.YV12;
    private boolean isCaptureStarted = false;
    private boolean isCaptureRunning = false;
    private boolean isSurfaceReady = false;
    private SurfaceHolder localPreview = null;
    private SurfaceTexture dummySurfaceTexture = null;
    /**
     * Stays -1 until tryStartCapture applies a preview size; StartCapture sizes every capture
     * buffer from these two fields.
     */
    private int mCaptureWidth = -1;
    private int mCaptureHeight = -1;
    /**
     * Set by startEncode; computePresentationTimeNsec divides by it.
     */
    private int mFrameRate = -1;
    private boolean mUseHardware = true;
    /**
     * Minimum gap in milliseconds between frames queued for encoding; startEncode sets it to
     * 1000/frameRate, for example 66 at 15 fps.
     */
    private int mAvgFrameTime = 100;
    private int mBitRate = 120*1000;
    private int mFrameInterval = 1;
    /**
     * Length of each callback buffer given back to the camera: one 4:2:0 frame plus 2048 bytes.
     */
    private int mInputYuvLen = 0;
    
    /**
     * Written by setSendVideoFlag; it gates both queuing in the preview callback and encoding in
     * the thread loop.
     */
    private boolean mNeedEncode = false;
    private EncodeThread mEncodeThread = null;
    private boolean mIsInitialized = false;
    
    public static final String MIME_TYPE_VIDEO_AVC = "video/avc";
    public static final int BITRATE_64K = 64 * 1000;
    public static final int BITRATE_128K = 128 * 1000;
    public static final int BITRATE_256K = 256 * 1000;
    public static final int BITRATE_384K = 384 * 1000;
    public static final int BITRATE_512K = 512 * 1000;
    public static final int BITRATE_768K = 768 * 1000;
    public static final int BITRATE_1024K = 1024 *1000;
    public static final int BITRATE_2048K = 2048 *1000;
    /**
     * 100000 microseconds, that is 100 ms, subtracted from the first timestamp after a flush.
     */
    private static final long MAX_PRESENTATION_TIMESTAMP_SHIFT_US = 100000;
    private static final int VIDEO_ControlRateVariable = 1;
    private static final int VIDEO_ControlRateConstant = 2;
    private static final int COLOR_QCOM_FORMATYUV420PackedSemiPlanar32m = 2141391876;

    protected MediaCodec mEncoder;
    /**
     * Wall-clock milliseconds captured when an encoder is opened.
     */
    protected long mStartTime;
    private MediaCodec.BufferInfo mBufferInfo;
    private long mLastPresentationTimeUs;
    /**
     * Set to true by StartCapture so the first encoded frame rebases mLastPresentationTimeUs.
     */
    private boolean mFlushed;
    
    private int mInstance = 0;
    /**
     * Holds the first output buffer the hardware encoder produces; onH264Frame prepends it to
     * every key frame, and CloseEncode clears it so the next session captures it again.
     */
    private byte[] sps_pps_header = null;
    /**
     * Encoder input layout picked by getSupportedEncodingVideoFormat; onEncoder may replace it
     * when the codec reports INFO_OUTPUT_FORMAT_CHANGED.
     */
    private int mColorFormat = 0;
    private Camera camera;
    private OutputStream mOutputStream = null;
    
    private EncodeVideoQuality mEncodeVideoQuality;
    
    private ScalePic mScalePic = null;
    private boolean mDocShare = false;
    
    /**
     * Consumer thread that drains a queue of at most three raw frames; the preview callback
     * produces into it and stopEncode interrupts it.
     */
    private class EncodeThread extends Thread {
        
        /**
         * Set from the preview callback through cleanList; the thread clears the queue at the top
         * of its next loop pass and then resets the flag.
         */
        private boolean mNeedCleanList;
        private int mEncodeWidth;
        private int mEncodeHeight;
        private int mCnt  = 0;
        private ReentrantLock mDataLock = new ReentrantLock();
        
        private List<byte[]> mRawDataList = new ArrayList<byte[]>();
        
        public void setWidthHeight(int width, int height) {
            mEncodeWidth = width;
            mEncodeHeight = height;
            mNeedCleanList = false;
        }
        
        public void cleanList() {
            mNeedCleanList = true;
        }
        
        /**
         * Keeps the queue at three frames or fewer. When it is full, the entry at index 2 is
         * dropped before the new one is appended, so the two oldest are kept: [A,B,C] plus D gives
         * [A,B,D]. A full queue also triggers a quality switch when the quality controller reports
         * that a check with argument 1 is due.
         */
        public void addData(byte[] rawData) {
            mDataLock.lock();
            
            if (mRawDataList.size() >= 3) {
                if (mEncodeVideoQuality != null && mEncodeVideoQuality.needCheckQuality((byte) 1)) {
                    mEncodeVideoQuality.switchQuality();
                }
                mRawDataList.remove(2);
            }
            mRawDataList.add(rawData);
            mDataLock.unlock();
        }
        
        /**
         * Sleeps 20 ms whenever there is nothing to do. The head frame is read under the lock but
         * encoded outside it, so the preview callback is not blocked during encoding, and it is
         * removed only afterwards, so the in-flight frame still counts toward the limit of three.
         * An interrupt during the sleep ends the loop.
         */
        public void run() {
            while (!this.isInterrupted()) {
                if (mNeedCleanList) {
                    mDataLock.lock();
                    if (!mRawDataList.isEmpty()) {
                        mRawDataList.clear();
                    }
                    mDataLock.unlock();
                    mNeedCleanList = false;
                }
                if (mNeedEncode && mRawDataList.size() > 0) {
                    
                    mDataLock.lock();
                    byte[] data = mRawDataList.get(0);
                    mDataLock.unlock();
                    // Null entries are discarded without being encoded.
                    if (null == data) {
                        mDataLock.lock();
                        mRawDataList.remove(0);
                        mDataLock.unlock();
                        continue;
                    }
                    
                    byte[] dataChange = data;
                    // startEncode creates mScalePic before it starts this thread. When scaling
                    // applies, the scaled result is its shared buffer, which is reused for every
                    // frame.
                    if (mScalePic.mNeedScale ) {
                        dataChange = mScalePic.scale(data);
                    }
                    
                    // The hardware path lets onEncoder do its own colour conversion. The software
                    // path converts into mSoftwareColorBuf and calls the native encoder only when
                    // the handle is nonzero and the format pair was recognised.
                    if (mUseHardware) {
                        onEncoder(dataChange, mEncodeWidth, mEncodeHeight);
                    } else {
                        dataChange = swapColorFormatForPreview(dataChange, mEncodeWidth, mEncodeHeight, mSoftwareColorBuf);
                        if (mInstance != 0 && dataChange != null) {
                            EncodeH264DataAndSend(mEncodeWidth, mEncodeHeight, dataChange, dataChange.length, mInstance);
                        }
                    }
                    
                    mDataLock.lock();
                    mRawDataList.remove(0);
                    mDataLock.unlock();
                } else {
                    try {
                        sleep(20);
                    } catch(InterruptedException e) {
                        break;
                    }
                }
            }
        }
    }
    
    /**
     * Wraps the native scaler; it downscales only when the source is larger than the destination
     * in at least one dimension.
     */
    private class ScalePic {
        public int mWidth;
        public int mHeight;
        
        public boolean mNeedScale = false;
        public byte[] mScaleYuvbuf;
        public int mScaleYuvLen;
        
        /**
         * Example: a 1280x720 source and a 640x480 destination set mNeedScale because 1280 > 640,
         * and allocate 640*480*3/2 = 460800 bytes. The format arguments go to the native scaler
         * unchanged; startEncode passes 0 for both.
         */
        public void open(int srcW, int srcH, int srcFmt, int dstW, int dstH, int dstFmt) {
            if (srcW > dstW || srcH > dstH) {
                mNeedScale = true;
            } else {
                mNeedScale = false;
            }
            mWidth = dstW;
            mHeight = dstH;
            // Size of a 4:2:0 frame: w*h luma bytes plus two quarter-size chroma planes.
            mScaleYuvLen = dstW * dstH * 3 / 2;
            
            mScaleYuvbuf = new byte[mScaleYuvLen];
            CreatePictureScale(srcW, srcH, srcFmt, dstW, dstH, dstFmt);
        }
        
        public void close() {
            DestoryPictureScale();
        }
        
        /**
         * Returns the same mScaleYuvbuf on every call, overwriting it, so a result must be used
         * before the next call; without scaling the input array comes back unchanged.
         */
        public byte[] scale(byte[] srcArray) {
            if (mNeedScale) {
                PictureScale(srcArray, mScaleYuvbuf);
                srcArray = mScaleYuvbuf;
            }
            return srcArray;
        }
    }
    
    /**
     * Scans every codec and returns the name of the last AVC encoder in the list, because the
     * break exits only the inner loop; it returns an empty string if there is none.
     */
    public static String getEncodeInfoName() {
        int mNumCodecs = MediaCodecList.getCodecCount();
        String retVal = "";
        for (int i = 0; i < mNumCodecs; i++) {
            MediaCodecInfo codecInfo = MediaCodecList.getCodecInfoAt(i);
            String[] types = codecInfo.getSupportedTypes();
            for (int j = 0; j < types.length; j++) {
                if (codecInfo.isEncoder() && types[j].equals(MIME_TYPE_VIDEO_AVC)) {
                    retVal = codecInfo.getName();
                    break;
                }
            }
        }
        return retVal;
    }
    
    /**
     * The handle passed to every native call; while it is zero, the preview callback, the software
     * path and onH264Frame all skip their native writes.
     */
    public int GetHandle() {
        return mInstance;
    }
    
    /**
     * Builds the quality controller from the preferences and handler, then runs native Create. A
     * failure is only logged and leaves mIsInitialized false; a camera must still be opened
     * through Open.
     */
    public VideoCaptureDevice(SharedPreferences pre, Handler hand) {  //EncodeVideoQuality init
        mEncodeVideoQuality = new EncodeVideoQuality(pre, hand);
        
        mIsInitialized = Create();
        if (!mIsInitialized) {
            Log.d(TAG, "VideoCaptureDevice failed");
        }
    }
    
    /**
     * Builds no quality controller, so addData skips quality switching and the software encoder
     * receives quality 0.
     */
    public VideoCaptureDevice( Camera in_camera) {
        camera = in_camera;
        mIsInitialized = Create();
        if (!mIsInitialized) {
            Log.d(TAG, "VideoCaptureDevice failed");
        }
    }

    /**
     * While true, preview frames skip WriteYUV420Data; queuing for encoding is unaffected.
     */
    public void setDocShareFlag(boolean flag) {   //when flag = true, preview frames are not written
        mDocShare = flag;
    }
    
    public int NumberOfDevices() {
        return android.hardware.Camera.getNumberOfCameras();
    }

    /**
     * Returns true unconditionally; Camera.open reports failure by throwing a RuntimeException
     * instead.
     */
    public boolean Open(int cameraIdx) {
        camera = Camera.open(cameraIdx);
        return true;
    }

    /**
     * Stops capture before releasing the camera; does nothing when no camera is held.
     */
    public void Close() {
        if (camera != null) {
            StopCapture();
            camera.release();
            camera = null;
        }
    }
    
    /**
     * Runs native Destory once, and only if Create succeeded.
     */
    @Override
    public void finalize() throws Throwable {
        if (mIsInitialized) {
            Destory();
            mIsInitialized = false;
        }
        super.finalize();
    }
    
    /**
     * Only for the first call after a flush, this sets the floor to 100 ms before the given time,
     * clamped at 0. For example, 66666 gives 0 and 500000 gives 400000.
     */
    private void resetLastPresentationTimeIfNeeded(long presentationTimeUs) {
        if (mFlushed) {
            mLastPresentationTimeUs = Math.max(presentationTimeUs - MAX_PRESENTATION_TIMESTAMP_SHIFT_US, 0);
            mFlushed = false;
        }
    }

    /**
     * Example: 128 gives 121600.
     */
    private static int bitRate(int kbps) {
        return kbps * 950;
    }
    
    /**
     * Returns the first listed colour format that the swap methods handle, checking only AVC
     * encoder types, or -1 so that startEncode fails.
     */
    private int getSupportedEncodingVideoFormat(MediaCodecInfo avcCodecInfo) {
        
        String[] types = avcCodecInfo.getSupportedTypes();
        for (int j = 0; j < types.length; j++) {
            if (avcCodecInfo.isEncoder() && types[j].equals(MIME_TYPE_VIDEO_AVC)) {
                MediaCodecInfo.CodecCapabilities capabilities = avcCodecInfo.getCapabilitiesForType(types[j]);
                for (int i = 0; i < capabilities.colorFormats.length; i++) {
                    int format = capabilities.colorFormats[i];
                    switch (format) {
                    case MediaCodecInfo.CodecCapabilities.COLOR_FormatYUV420Planar:
                        return MediaCodecInfo.CodecCapabilities.COLOR_FormatYUV420Planar;
                    case MediaCodecInfo.CodecCapabilities.COLOR_FormatYUV420PackedPlanar:
                        return MediaCodecInfo.CodecCapabilities.COLOR_FormatYUV420PackedPlanar;
                    case MediaCodecInfo.CodecCapabilities.COLOR_FormatYUV420SemiPlanar:
                    case MediaCodecInfo.CodecCapabilities.COLOR_TI_FormatYUV420PackedSemiPlanar:
                    case MediaCodecInfo.CodecCapabilities.COLOR_FormatYUV420PackedSemiPlanar:
                        return format;
                    default:
                        break;
                    }
                }
            }
        }
        
        return -1;
    }

    // returns microseconds
    private long computePresentationTimeNsec(long frameIndex) {
        final long ONE_MILLION = 1000000;
        // Multiplies before dividing to keep precision: frame 1 at 15 fps gives 1000000*1/15 =
        // 66666.
        return ONE_MILLION * frameIndex / mFrameRate;
    }
    
    /**
     * Writes the camera frame into outBuf in the encoder's input layout and returns outBuf, or
     * null for a format pair it does not handle. At 640x480, frameSize is 307200 and qFrameSize is
     * 76800.
     */
    private byte[] swapColorFormatForPreview(byte[] frameIn, int width, int height, byte[] outBuf) {
        byte[] frameOut = outBuf;
        int i = 0;
        int frameSize = height * width;
        int qFrameSize = frameSize / 4;
        
        switch (mImageFormat) {
        // NV21 interleaves chroma as V,U pairs, so the planar output takes its U plane from the
        // odd bytes and its V plane from the even bytes.
        case ImageFormat.NV21:
            switch (mColorFormat) {
            case MediaCodecInfo.CodecCapabilities.COLOR_FormatYUV420Planar:
            case MediaCodecInfo.CodecCapabilities.COLOR_FormatYUV420PackedPlanar:
                System.arraycopy(frameIn, 0, frameOut, 0, frameSize);
                for (i = 0; i < qFrameSize; i++) {
                    frameOut[frameSize + i] = frameIn[i*2 + frameSize  + 1];   //U
                    frameOut[frameSize + qFrameSize + i] = frameIn[i*2 + frameSize];  //V
                }
                return frameOut;
            // For semi-planar targets, each V,U pair is swapped to U,V.
            case MediaCodecInfo.CodecCapabilities.COLOR_FormatYUV420SemiPlanar:
            case MediaCodecInfo.CodecCapabilities.COLOR_FormatYUV420PackedSemiPlanar:
            case MediaCodecInfo.CodecCapabilities.COLOR_TI_FormatYUV420PackedSemiPlanar:
                System.arraycopy(frameIn, 0, frameOut, 0, frameSize);
                for (i = 0; i < qFrameSize; i++) {
                    frameOut[i*2 + frameSize] = frameIn[i*2 + frameSize + 1];
                    frameOut[i*2 + frameSize + 1] = frameIn[i*2 + frameSize];
                }
                return frameOut;
            default:
                return null;
            }
        // YV12 stores Y, then the V plane, then the U plane; planar targets need U first, so the
        // two chroma planes change places.
        case ImageFormat.YV12:
            switch (mColorFormat) {
            case MediaCodecInfo.CodecCapabilities.COLOR_FormatYUV420Planar:
            case MediaCodecInfo.CodecCapabilities.COLOR_FormatYUV420PackedPlanar:
                System.arraycopy(frameIn, 0, frameOut, 0, frameSize);   
                System.arraycopy(frameIn, frameSize, frameOut, frameSize + qFrameSize, qFrameSize);  //V
                System.arraycopy(frameIn, frameSize + qFrameSize, frameOut, frameSize, qFrameSize); //U
                return frameOut;
            case MediaCodecInfo.CodecCapabilities.COLOR_FormatYUV420SemiPlanar:
            case MediaCodecInfo.CodecCapabilities.COLOR_FormatYUV420PackedSemiPlanar:
            case MediaCodecInfo.CodecCapabilities.COLOR_TI_FormatYUV420PackedSemiPlanar:
                System.arraycopy(frameIn, 0, frameOut, 0, frameSize);
                for (i = 0; i < qFrameSize; i++) {
                    frameOut[frameSize + qFrameSize + i] = frameIn[frameSize + i]; //V
                    frameOut[frameSize + i] = frameIn[frameSize + i + qFrameSize];   //U
                }
                return frameOut;
            default:
                return null;
            }
        default:
            return null;
        }
    }
    
    /**
     * Performs the same conversions as swapColorFormatForPreview but into a fresh array of length
     * limit, the codec input buffer's limit. onEncoder queues that whole length, including any
     * bytes past the frame.
     */
    private byte[] swapColorFormatForEncode(byte[] frameIn, int imageFmt, int colorFormat, int width, int height, int limit) {
        byte[] frameOut = new byte[limit];
        int i = 0;
        int frameSize = height * width;
        int qFrameSize = frameSize >> 2;

        switch (imageFmt) {
        case ImageFormat.NV21:
            switch (colorFormat) {
            case MediaCodecInfo.CodecCapabilities.COLOR_FormatYUV420Planar:
            case MediaCodecInfo.CodecCapabilities.COLOR_FormatYUV420PackedPlanar:
                System.arraycopy(frameIn, 0, frameOut, 0, frameSize);
                for (i = 0; i < qFrameSize; i++) {
                    frameOut[frameSize + i] = frameIn[i*2 + frameSize  + 1];   //U
                    frameOut[frameSize + qFrameSize + i] = frameIn[i*2 + frameSize];  //V
                }
                return frameOut;
            case MediaCodecInfo.CodecCapabilities.COLOR_FormatYUV420SemiPlanar:
            case MediaCodecInfo.CodecCapabilities.COLOR_FormatYUV420PackedSemiPlanar:
            case MediaCodecInfo.CodecCapabilities.COLOR_TI_FormatYUV420PackedSemiPlanar:
                System.arraycopy(frameIn, 0, frameOut, 0, frameSize);
                for (i = 0; i < qFrameSize; i++) {
                    frameOut[i*2 + frameSize] = frameIn[i*2 + frameSize + 1];
                    frameOut[i*2 + frameSize + 1] = frameIn[i*2 + frameSize];
                }
                return frameOut;
            default:
                return null;
            }
        case ImageFormat.YV12:
            switch (colorFormat) {
            case MediaCodecInfo.CodecCapabilities.COLOR_FormatYUV420Planar:
            case MediaCodecInfo.CodecCapabilities.COLOR_FormatYUV420PackedPlanar:
                System.arraycopy(frameIn, 0, frameOut, 0, frameSize);
                System.arraycopy(frameIn, frameSize, frameOut, frameSize + qFrameSize, qFrameSize);  //V
                System.arraycopy(frameIn, frameSize + qFrameSize, frameOut, frameSize, qFrameSize); //U
                return frameOut;
            // Interleaves chroma from the two YV12 planes: for i=0, out[frameSize] is taken from
            // the U plane at frameSize+qFrameSize and out[frameSize+1] from the V plane at
            // frameSize.
            case MediaCodecInfo.CodecCapabilities.COLOR_FormatYUV420SemiPlanar:
            case MediaCodecInfo.CodecCapabilities.COLOR_FormatYUV420PackedSemiPlanar:
            case MediaCodecInfo.CodecCapabilities.COLOR_TI_FormatYUV420PackedSemiPlanar:
                System.arraycopy(frameIn, 0, frameOut, 0, frameSize);
                for (i = 0; i < qFrameSize ; i++) {
                    frameOut[frameSize + i*2] = frameIn[frameSize + i + qFrameSize];
                    frameOut[frameSize + i*2 + 1] = frameIn[frameSize + i];
                }
                return frameOut;
            default:
                return null;
            }
        default:
            return null;
        } 
    }
    
    /**
     * Waits without a timeout for an input buffer, converts and queues the frame with a timestamp
     * derived from the frame counter, then polls once for output without waiting, so output can
     * trail input by several frames. The first output buffer is stored as the header. Everything
     * runs under mEncodeLock, and any exception is logged and the frame is lost.
     */
    private void onEncoder(byte[] data, int width, int height) {
        mEncodeLock.lock();
        try {
            long time = System.currentTimeMillis() - mStartTime;
            
            ByteBuffer[] inputBuffers = mEncoder.getInputBuffers();
            ByteBuffer[] outputBuffers = mEncoder.getOutputBuffers();
            
            int inputBufferIndex = mEncoder.dequeueInputBuffer(-1);
            if (inputBufferIndex < 0) {
                return;
            }
            
            ByteBuffer inputBuffer = inputBuffers[inputBufferIndex];
            inputBuffer.clear();
            
            byte[] dataChange;
            // An unsupported format pair returns null, which makes put throw; the catch below logs
            // it.
            dataChange = swapColorFormatForEncode(data, mImageFormat, mColorFormat, width, height, inputBuffer.limit());
            inputBuffer.put(dataChange);
            
            frameIndex++;
            // The timestamp comes only from frameIndex and mFrameRate, not from the clock.
            long presentationTimeNs = computePresentationTimeNsec(frameIndex);
            resetLastPresentationTimeIfNeeded(presentationTimeNs);
            mEncoder.queueInputBuffer(inputBufferIndex, 0, dataChange.length, presentationTimeNs, 0);
            
            if (mBufferInfo.presentationTimeUs < mLastPresentationTimeUs) {
                mBufferInfo.presentationTimeUs = mLastPresentationTimeUs;
            }
            mLastPresentationTimeUs = mBufferInfo.presentationTimeUs;
            
            int outputBufferIndex = mEncoder.dequeueOutputBuffer(mBufferInfo, 0);
            if (outputBufferIndex >= 0) {   //获取每一帧压缩数据
                ByteBuffer outputBuffer = outputBuffers[outputBufferIndex];
                outputBuffer.position(mBufferInfo.offset);
                outputBuffer.limit(mBufferInfo.offset + mBufferInfo.size);
                
                // the first output buffer is kept as the SPS/PPS header
                if (sps_pps_header != null) {
                    onH264Frame(outputBuffer, mBufferInfo, width, height);
                } else {
                    byte[] outData = new byte[mBufferInfo.size];
                    outputBuffer.get(outData);
                    sps_pps_header = outData;
                }
                mEncoder.releaseOutputBuffer(outputBufferIndex, false);
            } else if (outputBufferIndex == MediaCodec.INFO_OUTPUT_FORMAT_CHANGED) {
                mColorFormat = mEncoder.getOutputFormat().getInteger(MediaFormat.KEY_COLOR_FORMAT);
            }
            
        } catch (Exception e) {
            Log.e(TAG, "Failed to encoder input buffer", e);
        } finally {
            mEncodeLock.unlock();
        }
        
    }
     
    /**
     * Pre-incremented in onEncoder, so the first frame gets index 1, which is 1/frameRate seconds.
     */
    long frameIndex = 0;
    /**
     * The four-byte Annex B start code, inserted before payloads that lack one.
     */
    static byte[] nalHeader = {00,00,00,01};
   
    /**
     * Accepts either a four-byte 00 00 00 01 or a three-byte 00 00 01 start code at offset, and
     * needs the array to be longer than 4. onH264Frame calls it on the first 8 bytes of the output
     * it copies.
     */
    public boolean isNalHeader(byte[] data, int offset) {
        boolean isHeader = false;
        if (data.length > 4) {
            if ((data[offset] == 0x00 && data[offset+1] == 0x00 && data[offset+2] == 0x00 && data[offset+3] == 0x01)) {
                isHeader = true;
            } else if (data[offset] == 0x00 && data[offset+1] == 0x00 && data[offset+2] == 0x01) {
                isHeader = true;
            }
        }
        return isHeader;
    }
    
    /**
     * 0x65 after the start code is an H.264 NAL header of type 5 (IDR slice) with nal_ref_idc 3;
     * both the four-byte and three-byte start codes are checked.
     */
    private boolean isIFrame(byte[] data, int offset) {
        boolean isIFrame = false;
        if (data.length > 4) {
            if ((data[offset] == 0x00 && data[offset + 1] == 0x00 && data[offset + 2] == 0x00 && data[offset + 3] == 0x01
                    && data[offset + 4]== 0x65)) {
                isIFrame = true;
            } else if ((data[offset] == 0x00
                    && data[offset + 1] == 0x00
                    && data[offset + 2] == 0x01
                    && data[offset + 3] == 0x65)) { // 隐式nalu
                isIFrame = true;
            }
        }
        return isIFrame;
    }
    
    /**
     * Running totals of the frames and bytes prepared for WriteH264Data.
     */
    int mFrameCnt = 0;
    int mSendCnt = 0;
    private byte[] mEncodebuf = null;
    private byte[] mDocBuf = null;
    
    /**
     * Lays out [SPS/PPS if key frame][start code if missing][payload] in a buffer of raw-frame
     * size that is allocated once and cleared by CloseEncode. Example: a key frame with a 30-byte
     * header and a 5000-byte payload that has a start code gives dataLen 5030; a non-key 1200-byte
     * payload without one gives 1204.
     */
    public void onH264Frame(ByteBuffer outByteBuf, MediaCodec.BufferInfo info, int width, int height) {
        if (mEncodebuf == null) {
            mEncodebuf = new byte[width * height * 3 /2];
        }
        
        // This probe advances the buffer's position, which is why position and limit are set again
        // before the full copy. Those reset lines use mBufferInfo, which is the same object
        // onEncoder passes in as info.
        outByteBuf.get(mEncodebuf, 0, 8);
        boolean isNalHead = isNalHeader(mEncodebuf, 0);
        boolean keyframe = ((info.flags & MediaCodec.BUFFER_FLAG_SYNC_FRAME) > 0);

        int offset = 0;
        if (!isNalHead) {  //reserve room for a start code
            offset = 4;
        }
        if (keyframe) {
            offset += sps_pps_header.length;
        }
        int dataLen = offset + info.size;
        outByteBuf.position(mBufferInfo.offset);
        outByteBuf.limit(mBufferInfo.offset+mBufferInfo.size);
        outByteBuf.get(mEncodebuf, offset, info.size);
        mFrameCnt++;
        mSendCnt += dataLen;
        // Second pass: fills the prefix space reserved above, with the header first and the start
        // code after it.
        offset = 0;
        if (keyframe) {
            System.arraycopy(sps_pps_header, 0, mEncodebuf, 0, sps_pps_header.length);
            offset = sps_pps_header.length;
        }
        if (!isNalHead) {
            System.arraycopy(nalHeader, 0, mEncodebuf, offset, 4);
        }
        if (mInstance != 0) {
            WriteH264Data(width, height, mEncodebuf, dataLen, keyframe, mInstance);
        }
    }
    
    /**
     * Returns the first encoder in the list that supports AVC, or null if there is none.
     */
    private MediaCodecInfo getVideoCodecInfo() {
        MediaCodecInfo foundInfo = null;  //后期优化，保存当前使用的编码器信息
        int mNumCodecs = MediaCodecList.getCodecCount();
        for (int i = 0; i < mNumCodecs; i++) {
            MediaCodecInfo codecInfo = MediaCodecList.getCodecInfoAt(i);
            if (!codecInfo.isEncoder()) {
                continue;
            }
            String[] types = codecInfo.getSupportedTypes();
            for (int j = 0; j < types.length; j++) {
                if (types[j].equals(MIME_TYPE_VIDEO_AVC)) {
                    return codecInfo;  //目前暂仅找出一个编码器
                }
            }
        }
        return foundInfo;
    }
    
    
    /**
     * Creates the scaler and encode thread only if they are absent, and they remain until
     * stopEncode. The thread is given the scaler's output size when scaling applies, otherwise the
     * capture size. Returns -1 when no AVC encoder or usable colour format is found; the software
     * path ignores CreateSoftwareEncoder's result and returns 0.
     */
    public int startEncode(int width, int height, int bitPerRate, int frameRate, int frameInterval, boolean useHardware) {
        mUseHardware = useHardware;
        mFrameRate = frameRate;
        mFrameInterval = frameInterval;
        if (!mUseHardware) {
            // Reused by the encode thread for every software-path conversion.
            mSoftwareColorBuf = new byte[width * height * 3 / 2];
        }
        mEncodeLock.lock();
        if (mScalePic == null) {
            mScalePic = new ScalePic();
            mScalePic.open(mCaptureWidth, mCaptureHeight, 0, width, height, 0);
       }
        //增加参数控制，设置是否需要缩放
        if (mEncodeThread == null) {
            int prevWidth = mCaptureWidth;
            int prevHeight = mCaptureHeight;
            mEncodeThread = new EncodeThread();
            
            if (mScalePic.mNeedScale) {
                prevWidth = mScalePic.mWidth;
                prevHeight = mScalePic.mHeight;
            }
            mEncodeThread.setWidthHeight(prevWidth, prevHeight);
            mEncodeThread.start();
        }
        mEncodeLock.unlock();
        
        int rtnVal = 0;
        MediaCodecInfo codecInfo = getVideoCodecInfo();
        if (codecInfo == null) {
            Log.e(TAG, "not find support video codec info");
            rtnVal = -1;
        } else {
            mColorFormat = getSupportedEncodingVideoFormat(codecInfo);
            if (mColorFormat < 0) {
                Log.e(TAG, "not find support video encode format");
                rtnVal = -1;
            } else {
                // Integer division: 15 fps gives 66 and 30 fps gives 33; a frame rate of 0 throws
                // ArithmeticException.
                mAvgFrameTime = 1000/mFrameRate;
                mBitRate = bitPerRate;
                if (mUseHardware) {
                    rtnVal = OpenEncode(width, height, bitPerRate, mFrameRate, mFrameInterval, mColorFormat);
                } else {
                    // Quality 0 is used when the object was built without a quality controller.
                    int quality = mEncodeVideoQuality != null ? mEncodeVideoQuality.getQuality() : 0;
                    
                    mStartTime = System.currentTimeMillis();
                    CreateSoftwareEncoder(width, height, mFrameRate, mFrameInterval, bitPerRate, 0, mInstance, quality);
                }
            }
        }
        return rtnVal;
    }
    
    /**
     * Interrupts the thread and waits up to 200 ms, closes the scaler, then releases the hardware
     * codec and the native software encoder. Both teardowns run whichever path was used.
     */
    public void stopEncode() {
        mEncodeLock.lock();
        if (mEncodeThread != null) {
            mEncodeThread.interrupt();
            try {
                mEncodeThread.join(200);
            } catch (InterruptedException e) {
            }
            mEncodeThread = null;
        }
        
        if (mScalePic != null) {
            mScalePic.close();
            mScalePic = null;
        }
        mEncodeLock.unlock();
        CloseEncode();
        DestorySoftwareEncoder(mInstance);
        mSoftwareColorBuf = null;
    }
    
    @SneakyThrows
    private int OpenEncode(int width, int height, int bitPerRate,int frameRate, int frameInterval, int inputColorFormat) {
        try {
            mEncodeLock.lock();
            mStartTime = System.currentTimeMillis();
            mBufferInfo = new MediaCodec.BufferInfo();
  
            mEncoder = MediaCodec.createEncoderByType(MIME_TYPE_VIDEO_AVC);
            MediaFormat mediaFormat = MediaFormat.createVideoFormat(MIME_TYPE_VIDEO_AVC, width, height);
            mediaFormat.setInteger(MediaFormat.KEY_WIDTH, width);
            mediaFormat.setInteger(MediaFormat.KEY_HEIGHT, height);
            mediaFormat.setInteger(MediaFormat.KEY_COLOR_FORMAT, inputColorFormat);
            mediaFormat.setInteger(MediaFormat.KEY_FRAME_RATE, frameRate);
            mediaFormat.setInteger(MediaFormat.KEY_I_FRAME_INTERVAL, frameInterval);
            mediaFormat.setInteger(MediaFormat.KEY_BIT_RATE, bitPerRate);
            mediaFormat.setInteger(MediaFormat.KEY_MAX_INPUT_SIZE, width*height*3/2);
            mEncoder.configure(mediaFormat, null, null, MediaCodec.CONFIGURE_FLAG_ENCODE);
            mEncoder.start();
            return 0;
        } finally {
            mEncodeLock.unlock();
        }
    }

    /**
     * Leaves the codec alone when none is open. Clearing the header and output buffer means the
     * first output of the next session becomes the header again.
     */
    private void CloseEncode() {
        mEncodeLock.lock();
        if (mEncoder != null) {
            mEncoder.stop();
            mEncoder.release();
            mEncoder = null;
        }
        
        if (sps_pps_header != null)
            sps_pps_header = null;
        mEncodebuf = null;
        mEncodeLock.unlock();
    }
    
    /**
     * Acts only when a start was requested and capture is not yet running. Returns -1 if there is
     * no camera or if setParameters or startPreview throws, otherwise 0.
     */
    private int tryStartCapture(int width, int height) {
        if (camera == null) {
            Log.e(TAG, "Camera not initialized");
            return -1;
        }
        
        int captureWidth = 0;
        int captureHeight = 0;
        int rtnVal = 0;
        
        if (!isCaptureRunning && isCaptureStarted) {
            Camera.Parameters parameters = camera.getParameters();
            
            List<Camera.Size> listSize = parameters.getSupportedPreviewSizes();
            Iterator<Camera.Size> iterator = listSize.iterator();
            while (iterator.hasNext()) {
                Camera.Size item = iterator.next();
                Log.i(TAG, "width="+item.width+" height="+item.height);
                // An exact match wins at once. Otherwise any size strictly smaller in both
                // dimensions replaces the current pick if it is wider or taller. For a 640x480
                // request, 320x240 is taken, 176x144 is skipped, and 352x288 then replaces it. If
                // nothing qualifies, the size stays 0x0.
                if (item.height == height && item.width == width) {
                    captureWidth = item.width;
                    captureHeight = item.height;
                    break;
                }
                if (item.height < height && item.width < width) {
                    if (item.height > captureHeight || item.width > captureWidth) {
                        captureWidth = item.width;
                        captureHeight = item.height;
                    }
                }
            }

            parameters.setPreviewSize(captureWidth, captureHeight);
            // Prefers YV12, otherwise NV21; the colour-swap methods handle both.
            List<Integer> list = parameters.getSupportedPreviewFormats();
            if (list.contains(ImageFormat.YV12)) {
                mImageFormat = ImageFormat.YV12;
            } else {
                mImageFormat = ImageFormat.NV21;
            }
            parameters.setPreviewFormat(mImageFormat);
            
            int[] fps = null;
            // Uses the first non-null range in the list.
            List<int[]> fpsRang = parameters.getSupportedPreviewFpsRange();  //just get the first mode
            Iterator<int[]> iter = fpsRang.iterator();
            while (iter.hasNext()) {
                fps = iter.next();
                if (fps != null) {
                    break;
                }
            }
            parameters.setPreviewFpsRange(fps[0], fps[1]);
            try {
                camera.setParameters(parameters);
                camera.startPreview();
            } catch (RuntimeException e) {
                Log.e(TAG, "setParameters failed", e);
                return -1;
            }  
            // Recorded only after the preview has started; StartCapture sizes its buffers from
            // these.
            mCaptureWidth = captureWidth;
            mCaptureHeight = captureHeight;
        }
        
        return rtnVal;
    }
    
    /**
     * Resets timestamp state and marks a flush, attaches the preview surface or an off-screen
     * texture, then under captureLock starts the camera, allocates buffers and registers the
     * callback. Only one buffer is queued here; the callback adds a new one each frame.
     */
    public int StartCapture(int width, int height, SurfaceHolder preview) {
        isCaptureStarted = false;
        mLastPresentationTimeUs = 0;
        mFlushed = true;
        
        localPreview = preview;
        if (localPreview != null) {
            // A surface that is already valid gets no further surfaceCreated from the holder, so
            // it is attached now; the registered callback handles any later re-creation.
            if (localPreview.getSurface() != null && localPreview.getSurface().isValid()) {
                surfaceCreated(localPreview);
            }
            localPreview.addCallback(this);
        } else {
            captureLock.lock();
            try {
                // With no display surface, the camera gets a SurfaceTexture as its preview target
                // so that preview can run; an IOException is rethrown unchecked.
                dummySurfaceTexture = new SurfaceTexture(42);
                camera.setPreviewTexture(dummySurfaceTexture);
            } catch (IOException e) {
                throw new RuntimeException(e);
            } finally {
                captureLock.unlock();
            }
        }
        
        captureLock.lock();
        isCaptureStarted = true;
        int rtnVal = tryStartCapture(width, height);
        // Room for one 4:2:0 frame plus 2048 bytes.
        mInputYuvLen = mCaptureWidth * mCaptureHeight * 3 / 2 + 2048;  //拓展一定空间
        mCaptureColorBuf = new byte[mCaptureWidth * mCaptureHeight * 3 / 2]; //仅缓存一帧数据，后期看情况优化
        mCaptureBuf = new byte[mCaptureWidth * mCaptureHeight * 3 / 2];
        camera.addCallbackBuffer(mCaptureBuf);
        camera.setPreviewCallbackWithBuffer(mPreviewCallback);
        isCaptureRunning = true;
        captureLock.unlock();
        
        return rtnVal;
    }

    /**
     * Clears the running flag under previewBufferLock, then stops the preview and detaches the
     * display and callback. isCaptureStarted is reset even when capture was not running. A
     * RuntimeException returns -1; an IOException from setPreviewDisplay is only printed, and the
     * method returns 0.
     */
    public int StopCapture() {
        Log.d(TAG, "StopCapture");
        int rtnVal = 0;
        try {
            if (isCaptureRunning) {
                previewBufferLock.lock();
                isCaptureRunning = false;
                previewBufferLock.unlock();
                camera.stopPreview();
                camera.setPreviewDisplay(null);
                camera.setPreviewCallbackWithBuffer(null);
            }
        } catch(RuntimeException e) {
            Log.e(TAG, "Failed to stop camera", e);
            return -1;
        } catch (IOException e) {
            e.printStackTrace();
        }
        isCaptureStarted = false;
        return rtnVal;
    }
    
    /**
     * Its result becomes mIsInitialized; finalize calls Destory when it is true.
     */
    native boolean Create();

    native void Destory();

    native void WriteYUV420Data(int width, int height, byte[] buf, int buflen, long instance);
    
    native void WriteH264Data(int width, int height, byte[] buf, int buflen, boolean keyframe, long instance);
    
    public native void EncodeH264DataAndSend(int width, int height, byte[] buf, int buflen, long instance);
    
    public native boolean CreateSoftwareEncoder(int width, int height, int frameRate, int frameInterval, int bitPerRate, int inputColorFmt, long instance, int Quality);
    
    public native void DestorySoftwareEncoder(long instance);
    
    public native void StartPreview(int cameraIdx);
    
    public native void StopPreview();
    
    public native boolean CreatePictureScale(int srcWidth, int srcHeight, int srcInputFmt, int dstWidth, int dstHeight, int dstInputFmt);
    
    public native void PictureScale(byte[] srcBuf, byte[] dstBuf);
    
    public native void DestoryPictureScale();
    
    /**
     * Zero means no frame has been seen yet, so the first frame is always queued.
     */
    private long mLastPreviewTime = 0;
    long TimeCnt = 0;

    private Camera.PreviewCallback mPreviewCallback = new Camera.PreviewCallback() {

        @Override
        @SuppressLint("InlinedApi")
        public void onPreviewFrame(byte[] data, Camera camera) {
            // a frame is handed to the encoder only once mAvgFrameTime has been reached
            boolean encode = false;
            long now = System.currentTimeMillis();
            if (0 == mLastPreviewTime) {
                TimeCnt = 0;
                encode = true;
                mLastPreviewTime = now;
            } else {
                TimeCnt = (now - mLastPreviewTime);
                if (TimeCnt >= mAvgFrameTime) {
                    TimeCnt = 0;
                    encode = true;
                    mLastPreviewTime = now;
                }
            }
            
            if (mInstance != 0 && mDocShare == false) {
                // Converts into mCaptureColorBuf, which is overwritten on every frame.
                byte[] dataChange = swapColorFormatForPreview(data, mCaptureWidth, mCaptureHeight, mCaptureColorBuf);
                if (dataChange != null) {
                    WriteYUV420Data(mCaptureWidth, mCaptureHeight, dataChange, dataChange.length, mInstance);
                }
            }
            
            if (mNeedEncode) {
                if (mEncodeThread != null && encode) {
                    // The queued array is the camera's own callback buffer. Because a fresh buffer
                    // is given back below instead of this one, the camera does not overwrite
                    // queued data.
                    mEncodeThread.addData(data);
                }
            } else {
                if (mEncodeThread != null) {
                    // With sending off, the encode thread empties its queue on its next pass.
                    mEncodeThread.cleanList();
                }
            }
            // A new buffer of mInputYuvLen bytes is supplied for the next frame.
            byte[] captureBuf = new byte[mInputYuvLen];
            camera.addCallbackBuffer(captureBuf);
        }
    };

    @Override
    public void surfaceChanged(SurfaceHolder holder, int format, int width, int height) {
    }

    /**
     * Attaches the holder as the display, and restarts preview only if capture is already running;
     * otherwise tryStartCapture starts it.
     */
    @Override
    public void surfaceCreated(SurfaceHolder holder) {
        captureLock.lock();
        try {
            if (camera != null) {
                camera.setPreviewDisplay(holder);
                if (isCaptureRunning) {
                    camera.startPreview();
                }
            }
        } catch (IOException e) {
            Log.e(TAG, "Failed to set preview surface!", e);
        }
        captureLock.unlock();
    }

    @Override
    public void surfaceDestroyed(final SurfaceHolder holder) {
        captureLock.lock();
        try {
            if (camera != null) {
                camera.setPreviewDisplay(null);
                camera.stopPreview();
            }
        } catch (IOException e) {
            Log.e(TAG, "Failed to clear preview surface!", e);
        }
        captureLock.unlock();
    }
    
    /**
     * True starts queuing throttled frames; false makes the callback ask the thread to clear its
     * queue.
     */
    public void setSendVideoFlag(boolean sendFlag) {
        mNeedEncode = sendFlag;
    }
    
    
    /**
     * Software-path conversion buffer, allocated by startEncode and dropped by stopEncode.
     */
    private byte[] mSoftwareColorBuf = null;
    /**
     * Output buffer for preview-frame conversion before WriteYUV420Data.
     */
    private byte[] mCaptureColorBuf = null;
    /**
     * The first callback buffer handed to the camera in StartCapture.
     */
    private byte[] mCaptureBuf = null;
  
}
