/*
 * Stand-in for the native document client of DocShareManager: library, views, pages and
 * downloads come from the MeetingServer; events reach the app through the real object's callbacks.
 */
package com.welrobex.stubs;

import com.ralritia.DocItem;
import com.welrobex.meeting.sdk.DocShareManager;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.annotation.RealObject;
import org.robolectric.util.ReflectionHelpers;

@Implements(value = DocShareManager.class, isInAndroidSdk = false)
public class ShadowDocShareManager {
    @RealObject
    private DocShareManager real;


    private static MeetingServer server() {
        return MeetingServer.get();
    }

    @Implementation
    protected boolean Create() {
        ReflectionHelpers.setField(real, "mInstance", 0x4001);
        return true;
    }

    @Implementation
    protected void Destory() {
    }

    @Implementation
    protected int Login(int confHandle, int renderHandle) {
        MeetingServer s = server();
        s.docLoggedIn = confHandle != 0 && s.room != null;
        real.callback(DocShareManager.DocManagerState.STATE_LOGIN_RESULT.ordinal(), 0, s.docLoggedIn ? 0 : 1, 0);
        return s.docLoggedIn ? 0 : 1;
    }

    @Implementation
    protected void RequestRefreshFile() {
        if (server().docLoggedIn) {
            server().refreshFiles(real);
        }
    }

    // as SelectDocDir calls it: (viewId, name, nameLen, realFileCount, pages, filePwd, fileId, serverIp, picW, picH)
    @Implementation
    protected boolean NewCreateDoc(int viewId, String name, int nameLen, int realFileCount, int pages, int filePwd,
            byte[] fileId, String serverIp, int picW, int picH) {
        MeetingServer.Doc doc = server().doc(fileId);
        if (!server().docLoggedIn || doc == null) {
            return false;
        }
        server().createView(viewId, doc);
        return true;
    }

    @Implementation
    protected boolean ReadCreateViewInfo(DocItem item, long viewId) {
        server().fillView(item, (int) viewId);
        return server().room.views.containsKey((int) viewId);
    }

    // 0 closes the view, 1 makes it the active one
    @Implementation
    protected boolean ExitOpenDoc(int viewId, int type) {
        if (!server().room.views.containsKey(viewId)) {
            return false;
        }
        if (type == 0) {
            server().closeView(viewId);
        } else {
            server().activateView(viewId);
        }
        return true;
    }

    // as MainActivity calls it: (viewId, page)
    @Implementation
    protected boolean GetNextPages(int viewId, int page) {
        server().setPage(viewId, page);
        return true;
    }

    @Implementation
    protected int GetFilePages(int index) {
        return index < server().library.size() ? server().library.get(index).pages : 0;
    }

    @Implementation
    protected int RecFileByIndex(byte[] fileId, int page, String path) {
        return server().writePage(fileId, page, path);
    }

    @Implementation
    protected void ExitDownDoc() {
    }
}
