/*
 * Stand-in for the native capture/encoder half of VideoCaptureDevice: keeps the preview and
 * encoder state, reads each preview frame it is given and counts the encoded frames handed over;
 * PictureScale really scales the YUV420 frame.
 */
package com.welrobex.stubs;

import com.video.core.VideoCaptureDevice;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.annotation.RealObject;
import org.robolectric.util.ReflectionHelpers;

@Implements(value = VideoCaptureDevice.class, isInAndroidSdk = false)
public class ShadowVideoCaptureDevice {
    @RealObject
    private VideoCaptureDevice real;
    public int previewCamera = -1;
    public boolean encoderOpen;
    public int framesHanded;
    public byte[] preview;
    private int[] scale;

    @Implementation
    protected boolean Create() {
        ReflectionHelpers.setField(real, "mInstance", 0x6001);
        return true;
    }

    @Implementation
    protected void Destory() {
    }

    @Implementation
    protected void StartPreview(int cameraIdx) {
        previewCamera = cameraIdx;
    }

    @Implementation
    protected void StopPreview() {
        previewCamera = -1;
    }

    @Implementation
    protected void WriteYUV420Data(int width, int height, byte[] buf, int len, long instance) {
        preview = new byte[len];
        System.arraycopy(buf, 0, preview, 0, len);
    }

    @Implementation
    protected void WriteH264Data(int width, int height, byte[] buf, int len, boolean key, long instance) {
        framesHanded++;
    }

    @Implementation
    protected void EncodeH264DataAndSend(int width, int height, byte[] buf, int len, long instance) {
        framesHanded++;
    }

    @Implementation
    protected boolean CreateSoftwareEncoder(int width, int height, int frameRate, int frameInterval, int bitPerRate,
            int inputColorFmt, long instance, int quality) {
        encoderOpen = true;
        return true;
    }

    @Implementation
    protected void DestorySoftwareEncoder(long instance) {
        encoderOpen = false;
    }

    @Implementation
    protected boolean CreatePictureScale(int srcW, int srcH, int srcFmt, int dstW, int dstH, int dstFmt) {
        scale = new int[] {srcW, srcH, dstW, dstH};
        return true;
    }

    // nearest-neighbour scaling of each plane of a YUV420 planar frame
    @Implementation
    protected void PictureScale(byte[] src, byte[] dst) {
        if (scale == null) {
            return;
        }
        int sw = scale[0], sh = scale[1], dw = scale[2], dh = scale[3];
        scalePlane(src, 0, sw, sh, dst, 0, dw, dh);
        scalePlane(src, sw * sh, sw / 2, sh / 2, dst, dw * dh, dw / 2, dh / 2);
        scalePlane(src, sw * sh * 5 / 4, sw / 2, sh / 2, dst, dw * dh * 5 / 4, dw / 2, dh / 2);
    }

    private static void scalePlane(byte[] src, int so, int sw, int sh, byte[] dst, int d0, int dw, int dh) {
        for (int y = 0; y < dh; y++) {
            for (int x = 0; x < dw; x++) {
                dst[d0 + y * dw + x] = src[so + (y * sh / dh) * sw + x * sw / dw];
            }
        }
    }

    @Implementation
    protected void DestoryPictureScale() {
        scale = null;
    }
}
