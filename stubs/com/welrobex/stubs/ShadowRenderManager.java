/*
 * Stand-in for the native video renderer behind RenderManager: keeps the layout and render state.
 */
package com.welrobex.stubs;

import android.view.Surface;

import com.video.core.RenderManager;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.annotation.RealObject;
import org.robolectric.shadows.ShadowSurfaceView;
import org.robolectric.util.ReflectionHelpers;

import java.util.ArrayList;
import java.util.List;

@Implements(value = RenderManager.class, isInAndroidSdk = false)
public class ShadowRenderManager extends ShadowSurfaceView {
    @RealObject
    private RenderManager real;
    public boolean started;
    public int[] layout = new int[4];
    public boolean keepAspectRatio;
    public Surface surface;
    public final List<Integer> order = new ArrayList<Integer>();
    public final List<Integer> enabled = new ArrayList<Integer>();

    @Implementation
    protected boolean Create() {
        ReflectionHelpers.setField(real, "mInstance", 0x5001);
        return true;
    }

    @Implementation
    protected void Destory() {
    }

    @Implementation
    protected void Start() {
        started = true;
    }

    @Implementation
    protected void Stop() {
        started = false;
    }

    @Implementation
    protected void SetRenderEnable(int index, boolean enable) {
        enabled.remove(Integer.valueOf(index));
        if (enable) {
            enabled.add(index);
        }
    }

    @Implementation
    protected void SetRenderToFirst(int index) {
        order.remove(Integer.valueOf(index));
        order.add(0, index);
    }

    @Implementation
    protected void SetRenderToLast(int index) {
        order.remove(Integer.valueOf(index));
        order.add(index);
    }

    @Implementation
    protected void SetVideoRenderLayout(int xPos, int yPos, int width, int height) {
        layout = new int[] {xPos, yPos, width, height};
    }

    @Implementation
    protected void SetKeepAspectRatio(boolean keep) {
        keepAspectRatio = keep;
    }

    @Implementation
    protected void attachSurface(Surface s) {
        surface = s;
    }

    @Implementation
    protected void detachSurface() {
        surface = null;
    }
}
