/*
 * Stand-in for the native screen/media share receiver of MediaShareManager.
 */
package com.welrobex.stubs;

import com.welrobex.meeting.sdk.MediaShareManager;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.annotation.RealObject;
import org.robolectric.util.ReflectionHelpers;

@Implements(value = MediaShareManager.class, isInAndroidSdk = false)
public class ShadowMediaShareManager {
    @RealObject
    private MediaShareManager real;
    public boolean loggedIn;
    public int sharingUser;
    public int render;

    @Implementation
    protected boolean Create() {
        ReflectionHelpers.setField(real, "mInstance", 0x3001);
        return true;
    }

    @Implementation
    protected void Destory() {
    }

    @Implementation
    protected void Login(int confHandle, int renderHandle) {
        loggedIn = confHandle != 0 && MeetingServer.get().room != null;
    }

    @Implementation
    protected void Close() {
        loggedIn = false;
        sharingUser = 0;
    }

    @Implementation
    protected void StartRecv(short userId, int mediaId) {
        if (loggedIn) {
            sharingUser = userId;
            render = mediaId;
        }
    }

    @Implementation
    protected void StopRecv() {
        sharingUser = 0;
    }

    @Implementation
    protected int GetRender() {
        return sharingUser == 0 ? 0 : render;
    }
}
