/*
 * Stand-in for the Welrobex meeting, media and document servers (they cannot be had here).
 * An in-process server that the SDK shadows of this folder talk to. Its data comes from
 * stubs/meeting-server.properties (or a test's own Properties); its public "other participant"
 * calls play the people in the room, and reach the app the way the native libraries do:
 * through the SDK objects' own Java callbacks.
 */
package com.welrobex.stubs;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;

import com.ralritia.DocItem;
import com.tornelia.PreSpeak;
import com.welrobex.meeting.sdk.ConfManager;
import com.welrobex.meeting.sdk.ConfManager.ConfManagerState;
import com.welrobex.meeting.sdk.ConferenceInfo;
import com.welrobex.meeting.sdk.DocShareManager;
import com.welrobex.meeting.sdk.DocShareManager.DocManagerState;
import com.welrobex.meeting.sdk.MediaManager;
import com.welrobex.meeting.sdk.UserInfo;

import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.InputStreamReader;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Properties;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

/**
 * Holds one process-wide meeting server state: accounts, rooms with their users, and a document
 * library, parsed from a properties file whose numbered room, user and doc entries start at 1 and
 * are split on '|'. get() loads DATA_FILE lazily on first use, and set() swaps in a server built
 * from other Properties. The package-private methods answer the ConfManager shadow's calls with
 * ConfManager result codes and track the app's own session in room and me. The public methods act
 * as the other participants: they change room state and push each change to the app through
 * ConfManager.callback, HandleChat or DocShareManager's callbacks. Events sent through event()
 * reach the app only while me is set, and those sent through docEvent() only while docLoggedIn is
 * true.
 */
public class MeetingServer {
    public static final String DATA_FILE = "stubs/meeting-server.properties";
    private static MeetingServer sServer;

    public static synchronized MeetingServer get() {
        if (sServer == null) {
            sServer = load(DATA_FILE);
        }
        return sServer;
    }

    public static synchronized void set(MeetingServer server) {
        sServer = server;
    }

    public static MeetingServer load(String file) {
        Properties p = new Properties();
        try (InputStreamReader in = new InputStreamReader(new FileInputStream(file), "UTF-8")) {
            p.load(in);
        } catch (Exception e) {
            throw new IllegalStateException("cannot read " + file, e);
        }
        return new MeetingServer(p);
    }

    public static class Room {
        public int id;
        public String name;
        public short mode;
        public boolean isPublic;
        public short max;
        public String password;
        public String chairPassword;
        public boolean locked;
        public boolean closed;
        public String lamp;
        public boolean free;
        public boolean record;
        public boolean publicChat = true;
        public boolean privateChat = true;
        public int screenUser;
        public int screenPassword;
        public final List<User> users = new ArrayList<User>();
        public final Map<String, Long> kicked = new HashMap<String, Long>();
        public final Map<Integer, View> views = new LinkedHashMap<Integer, View>();
        public int activeView;
    }

    public static class User {
        public int id;
        public String name;
        public short type = (short) ConfManager.USERTYPE.USERTYPE_ATTEND.ordinal();
        public short speek;
        public short leading;
        public short broadcast;
        public short hasVideo = 1;
        public int mediaPassword;
        public int group;
    }

    public static class Doc {
        public String name;
        public byte[] id = new byte[16];
        public byte[] parent = new byte[16];
        public int dirType;                // 1 folder, 2 document
        public int pages;
    }

    public static class View {
        public int viewId;
        public Doc doc;
        public int page;
    }

    public final String address;
    public final int maxOpenDocs;
    public final int kickSeconds;
    public final Map<String, String> accounts = new HashMap<String, String>();
    public final Map<Integer, Room> rooms = new LinkedHashMap<Integer, Room>();
    public final List<Doc> library = new ArrayList<Doc>();
    private int mNextUserId = 8;

    // the app's own session
    public Room room;
    public User me;
    public boolean docLoggedIn;
    public MediaManager media;
    public final Map<String, Object> deviceInfo = new HashMap<String, Object>();
    /** When set, a sign-in is answered only once it is counted down (at most 5 s): a slow network. */
    public volatile CountDownLatch answer;

    public MeetingServer(Properties p) {
        address = p.getProperty("server.address", "127.0.0.1");
        maxOpenDocs = Integer.parseInt(p.getProperty("server.maxOpenDocs", "3"));
        kickSeconds = Integer.parseInt(p.getProperty("server.kickSeconds", "60"));
        for (String key : p.stringPropertyNames()) {
            String v = p.getProperty(key);
            if (key.startsWith("account.")) {
                accounts.put(key.substring(8), v);
            }
        }
        for (int i = 1; p.getProperty("room." + i) != null; i++) {
            String[] f = p.getProperty("room." + i).split("\\|", -1);
            Room r = new Room();
            r.id = Integer.parseInt(f[0]);
            r.name = f[1];
            r.mode = Short.parseShort(f[2]);
            r.isPublic = Boolean.parseBoolean(f[3]);
            r.max = Short.parseShort(f[4]);
            r.password = f[5];
            r.chairPassword = f[6];
            r.locked = Boolean.parseBoolean(f[7]);
            r.closed = Boolean.parseBoolean(f[8]);
            r.lamp = f[9];
            r.free = r.mode == ConfManager.CONFMODE.CONFMODE_FREE.ordinal();
            rooms.put(r.id, r);
        }
        for (int i = 1; p.getProperty("user." + i) != null; i++) {
            String[] f = p.getProperty("user." + i).split("\\|", -1);
            User u = newUser(f[0]);
            u.speek = Short.parseShort(f[2]);
            u.broadcast = Short.parseShort(f[3]);
            rooms.get(Integer.parseInt(f[1])).users.add(u);
        }
        for (int i = 1; p.getProperty("doc." + i) != null; i++) {
            String[] f = p.getProperty("doc." + i).split("\\|", -1);
            Doc d = new Doc();
            d.name = f[0];
            d.id[0] = (byte) i;
            d.parent[0] = (byte) Integer.parseInt(f[1]);
            d.pages = Integer.parseInt(f[2]);
            d.dirType = d.pages == 0 ? 1 : 2;
            library.add(d);
        }
    }

    private User newUser(String name) {
        User u = new User();
        u.id = mNextUserId;
        mNextUserId += 8;                  // id+1..id+7 are the user's extra channels
        u.name = name;
        u.mediaPassword = u.id * 31 + 7;
        return u;
    }

    private ConfManager conf() {
        return ConfManager.shareInstance();
    }

    void event(ConfManagerState state, int p1, int p2, int p3, int p4) {
        if (me != null) {
            conf().callback(state.ordinal(), p1, p2, p3, p4);
        }
    }

    void docEvent(DocManagerState state, int p2, int viewId) {
        if (docLoggedIn) {
            DocShareManager.getInstance().callback(state.ordinal(), 0, p2, viewId);
        }
    }

    public User user(int id) {
        if (room != null) {
            for (User u : room.users) {
                if (u.id == id) {
                    return u;
                }
            }
        }
        return null;
    }

    public User user(String name) {
        for (User u : room.users) {
            if (u.name.equals(name)) {
                return u;
            }
        }
        return null;
    }

    // ---------------- conference client ----------------

    int refreshConfList(String serverIp, String userName, String pwd, ConfManager client) {
        if (answer != null) {
            try {
                answer.await(5, TimeUnit.SECONDS);
            } catch (InterruptedException e) {
                return ConfManager.RESULT_CONNECT_FAILED;
            }
        }
        if (!address.equals(serverIp)) {
            return ConfManager.RESULT_CONNECT_FAILED;
        }
        if (!accounts.containsKey(userName)) {
            return ConfManager.DBERR_USER_NOT_EXISTED;
        }
        if (!accounts.get(userName).equals(pwd)) {
            return ConfManager.DBERR_USER_PWD_ERR;
        }
        List<ConferenceInfo> list = new ArrayList<ConferenceInfo>();
        for (Room r : rooms.values()) {
            ConferenceInfo info = new ConferenceInfo();
            info.ConfName = r.name;
            info.DisplayName = r.name;
            info.ConfID = r.id;
            info.Mode = r.mode;
            info.isPublic = r.isPublic;
            info.MaxUser = r.max;
            info.CurCount = (short) r.users.size();
            info.ConfStatus = (short) (r.closed ? 1 : 0);
            info.ServerIP = address;
            info.ServerPort = (short) ConfManager.DEFAULT_CS_TCPPORT;
            info.UserName = userName;
            info.UserPassword = pwd;
            list.add(info);
        }
        client.mConfArray = list.toArray(new ConferenceInfo[list.size()]);
        return ConfManager.RESULT_SUCCESS;
    }

    int loginConf(String userName, String pwd, int confId, String serverIp, int mode) {
        if (!address.equals(serverIp)) {
            return ConfManager.RESULT_CONNECT_FAILED;
        }
        Room r = rooms.get(confId);
        if (r == null) {
            return ConfManager.DBERR_CONF_NOT_EXISTED;
        }
        if (mode == 3) {
            if (!r.password.equals(pwd)) {
                return ConfManager.RESULT_CONFPWDERROR;
            }
        } else if (mode != 1) {
            if (!accounts.containsKey(userName)) {
                return ConfManager.DBERR_USER_NOT_EXISTED;
            }
            if (!accounts.get(userName).equals(pwd)) {
                return ConfManager.DBERR_USER_PWD_ERR;
            }
        }
        if (r.closed) {
            return ConfManager.DBERR_CONF_CLOSED_OTHER;
        }
        if (r.locked) {
            return ConfManager.RESULT_MEETINGLOCKED;
        }
        if (r.users.size() >= r.max) {
            return ConfManager.RESULT_MEETINGFULL;
        }
        if (kickLeft(r, userName) > 0) {
            return ConfManager.RESULT_KICKED;
        }
        for (User u : r.users) {
            if (u.name.equals(userName)) {
                return ConfManager.RESULT_USEREXISTED;
            }
        }
        room = r;
        me = newUser(userName);
        me.speek = (short) (r.free ? ConfManager.SPEEKSTATUS.SPEEKSTATUS_ACTIVE.ordinal() : 0);
        r.users.add(me);
        return ConfManager.RESULT_SUCCESS;
    }

    int kickLeft(Room r, String userName) {
        Long at = r.kicked.get(userName);
        if (at == null) {
            return 0;
        }
        long left = at + kickSeconds * 1000L - System.currentTimeMillis();
        return left > 0 ? (int) ((left + 999) / 1000) : 0;
    }

    int kickLeft() {
        int left = 0;
        for (Room r : rooms.values()) {
            for (String name : r.kicked.keySet()) {
                left = Math.max(left, kickLeft(r, name));
            }
        }
        return left;
    }

    void logout() {
        if (room != null && me != null) {
            room.users.remove(me);
        }
        me = null;
        room = null;
        docLoggedIn = false;
    }

    UserInfo[] users() {
        if (room == null) {
            return new UserInfo[0];
        }
        UserInfo[] infos = new UserInfo[room.users.size()];
        for (int i = 0; i < infos.length; i++) {
            User u = room.users.get(i);
            UserInfo info = new UserInfo();
            info.UserID = u.id;
            info.UserName = u.name;
            info.UserType = u.type;
            info.LeadingStatus = u.leading;
            info.UserSpeek = u.speek;
            info.VideoBroadcast = u.broadcast;
            info.HasVideo = u.hasVideo;
            info.HasAudio = 1;
            info.VideoDevicesCount = u.hasVideo;
            info.AudioDevicesCount = 1;
            info.MediaPassword = u.mediaPassword;
            info.dwPrivateChatGroupID = u.group;
            infos[i] = info;
        }
        return infos;
    }

    PreSpeak[] speakers() {
        List<PreSpeak> list = new ArrayList<PreSpeak>();
        if (room != null) {
            for (User u : room.users) {
                if (u.speek == ConfManager.SPEEKSTATUS.SPEEKSTATUS_ACTIVE.ordinal()) {
                    PreSpeak s = new PreSpeak();
                    s.mUserId = u.id;
                    s.mPassword = u.mediaPassword;
                    list.add(s);
                }
            }
        }
        return list.toArray(new PreSpeak[list.size()]);
    }

    boolean isChair() {
        return me != null && me.type == ConfManager.USERTYPE.USERTYPE_CHAIR.ordinal();
    }

    boolean obtainChair(String pwd) {
        if (room == null) {
            return false;
        }
        if (!room.chairPassword.equals(pwd)) {
            event(ConfManagerState.STATE_CONF_PWSERROR, 0, 0, 0, 0);
            return false;
        }
        setType(me, ConfManager.USERTYPE.USERTYPE_CHAIR);
        return true;
    }

    void abandonChair() {
        if (isChair()) {
            setType(me, ConfManager.USERTYPE.USERTYPE_ATTEND);
        }
    }

    private void setType(User u, ConfManager.USERTYPE type) {
        u.type = (short) type.ordinal();
        event(ConfManagerState.STATE_USER_TYPE, u.id, u.type, 0, 0);
    }

    // chair-only switches of the room
    void setRoomFlag(String flag, boolean value) {
        if (!isChair()) {
            return;
        }
        if (flag.equals("free")) {
            room.free = value;
            event(ConfManagerState.STATE_CONF_MODE, value ? 0 : 1, 0, 0, 0);
        } else if (flag.equals("lock")) {
            room.locked = value;
            event(ConfManagerState.STATE_CONF_LOCK, value ? 1 : 0, 0, 0, 0);
        } else {
            if (flag.equals("record")) {
                room.record = value;
            } else if (flag.equals("public")) {
                room.publicChat = value;
            } else {
                room.privateChat = value;
            }
            event(ConfManagerState.STATE_CONF_PRIVATEDATA, 0, 0, 0, 0);
        }
    }

    void requestSpeak(User u, boolean speak) {
        int status = !speak ? 0 : room.free ? 2 : 1;
        awardSpeak(u.id, status);
    }

    void obtainLeading(boolean obtain) {
        int status = 0;
        if (obtain) {
            status = 2;
            for (User u : room.users) {
                if (u != me && u.leading == 2) {
                    status = 1;
                }
            }
        }
        int old = me.leading;
        me.leading = (short) status;
        event(ConfManagerState.STATE_USER_LEADINGSTATUS, me.id, status, old, 0);
    }

    void chatFromMe(int toId, String text) {
        deliverChat(me.id, toId, text);
    }

    // ---------------- the other participants ----------------

    public int join(String name) {
        User u = newUser(name);
        room.users.add(u);
        event(ConfManagerState.STATE_USER_ADD, u.id, 0, 0, 0);
        return u.id;
    }

    public void leave(int userId) {
        User u = user(userId);
        room.users.remove(u);
        event(ConfManagerState.STATE_USER_DEL, userId, 0, 0, 0);
    }

    public List<String> chatLog = new ArrayList<String>();

    public void chat(int fromId, int toId, String text) {
        deliverChat(fromId, toId, text);
    }

    private void deliverChat(int fromId, int toId, String text) {
        chatLog.add(fromId + ">" + toId + ":" + text);
        if (me == null || fromId == me.id) {
            return;
        }
        boolean chair = isChair();
        boolean presenter = me.leading == 2;
        boolean forMe = toId == 0 || toId == me.id || (toId == 1 && (chair || presenter))
                || (toId == 2 && chair) || (toId == 3 && presenter);
        if (forMe) {
            conf().HandleChat(fromId, toId, text);
        }
    }

    public void kick() {
        room.kicked.put(me.name, System.currentTimeMillis());
        event(ConfManagerState.STATE_USER_KICKOUT, me.id, 0, 0, 0);
    }

    public void dismiss() {
        event(ConfManagerState.STATE_DISMISS_CONF, 0, 0, 0, 0);
    }

    public void disconnect() {
        event(ConfManagerState.STATE_SERVER_DISCONNECT, 0, 0, 0, 0);
    }

    public void shareScreen(int userId, boolean on) {
        room.screenUser = on ? userId : 0;
        room.screenPassword = on ? user(userId).mediaPassword : 0;
        event(ConfManagerState.STATE_SCREEN_SHARE, userId, user(userId).mediaPassword, on ? 1 : 0, 0);
    }

    public void clap() {
        event(ConfManagerState.STATE_CONF_CLAPPING, 0, 0, 0, 0);
    }

    public void setLamp(String text) {
        room.lamp = text;
        event(ConfManagerState.STATE_CONF_PRIVATEDATA, 0, 0, 0, 0);
    }

    // new speaking status: 0 none, 1 waiting, 2 speaking
    public void awardSpeak(int userId, int status) {
        User u = user(userId);
        int old = u.speek;
        u.speek = (short) status;
        event(ConfManagerState.STATE_CONF_AUDIOSTATUS, userId, status, old, u.mediaPassword);
    }

    public void broadcastVideo(int userId, boolean on) {
        User u = user(userId);
        u.broadcast = (short) (on ? 1 : 0);
        event(ConfManagerState.STATE_VIDEO_BROADCAST, userId, 0, u.mediaPassword, on ? 1 : 0);
    }


    public void send(ConfManagerState state, int p1, int p2, int p3, int p4) {
        event(state, p1, p2, p3, p4);
    }

    // ---------------- media ----------------

    public void mediaEvent(MediaManager.MediaManagerState state, int p1) {
        if (media != null) {
            media.callback(state.ordinal(), p1, 0, 0, 0);
        }
    }

    // ---------------- documents ----------------

    void refreshFiles(DocShareManager client) {
        client.clearList(0);
        for (int i = 0; i < library.size(); i++) {
            Doc d = library.get(i);
            client.addDocItem(DocManagerState.STATE_REFRESHFILE.ordinal(), d.name, i, 0, d.id, d.dirType,
                    d.pages, d.pages, d.parent, 0, 400, 300, 0, me.id);
        }
        client.getFileRefreshFile(DocManagerState.STATE_REFRESHFILE.ordinal(), maxOpenDocs);
    }

    public Doc doc(String name) {
        for (Doc d : library) {
            if (d.name.equals(name)) {
                return d;
            }
        }
        return null;
    }

    Doc doc(byte[] id) {
        for (Doc d : library) {
            if (Arrays.equals(d.id, Arrays.copyOf(id, 16))) {
                return d;
            }
        }
        return null;
    }

    void createView(int viewId, Doc doc) {
        if (room.views.size() >= maxOpenDocs) {
            closeView(room.views.keySet().iterator().next());
        }
        View v = new View();
        v.viewId = viewId;
        v.doc = doc;
        room.views.put(viewId, v);
        docEvent(DocManagerState.STATE_CREATE_VIEW, maxOpenDocs, viewId);
        activateView(viewId);
    }

    public void activateView(int viewId) {
        room.activeView = viewId;
        docEvent(DocManagerState.STATE_ACTIVE_VIEW, 0, viewId);
    }

    public void closeView(int viewId) {
        room.views.remove(viewId);
        docEvent(DocManagerState.STATE_DEL_VIEW, 0, viewId);
    }

    public void setPage(int viewId, int page) {
        View v = room.views.get(viewId);
        if (v != null) {
            v.page = page;
            docEvent(DocManagerState.STATE_VIEW_PAGE, page, viewId);
        }
    }

    // writes a page of a document as an image; -1 unknown file or page, -2 not logged in
    int writePage(byte[] fileId, int page, String path) {
        if (!docLoggedIn) {
            return -2;
        }
        Doc d = doc(fileId);
        if (d == null || page < 0 || page >= d.pages) {
            return -1;
        }
        Bitmap bmp = Bitmap.createBitmap(400, 300, Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(bmp);
        canvas.drawColor(Color.WHITE);
        Paint paint = new Paint();
        paint.setTextSize(24);
        canvas.drawText(d.name + " " + (page + 1) + "/" + d.pages, 20, 150, paint);
        try {
            java.io.File file = new java.io.File(path);
            java.io.File part = new java.io.File(path + ".part");
            file.getParentFile().mkdirs();
            FileOutputStream out = new FileOutputStream(part);
            bmp.compress(Bitmap.CompressFormat.PNG, 100, out);
            out.close();
            part.renameTo(file);
        } catch (Exception e) {
            return -1;
        }
        return 0;
    }

    void fillView(DocItem item, int viewId) {
        View v = room.views.get(viewId);
        if (v != null) {
            item.setName(v.doc.name);
            item.setFileID(Arrays.copyOf(v.doc.id, 16));
            item.setPages(v.doc.pages);
            item.setTotalPage(v.doc.pages);
            item.setRealFileCount(v.doc.pages);
            item.setDirType(v.doc.dirType);
            item.setViewId(viewId);
            item.setCurPage(v.page);
            item.setPicWidth(400);
            item.setPicHeight(300);
            item.setSerIp(address);
        }
    }

    public int openDoc(String name) {
        int viewId = 0x7000 + room.views.size() + (int) (System.nanoTime() & 0xfff) * 16;
        createView(viewId, doc(name));
        return viewId;
    }




    // an annotation of another participant: type 1 line, 2 arrow, 3..8 shapes
    public void drawShape(int viewId, int page, int objId, int type, int sx, int sy, int ex, int ey, int color) {
        DocShareManager d = DocShareManager.getInstance();
        d.getLinePoint(0, viewId, objId, sx, sy, ex, ey, 0, 3, color, page, type);
        d.getLinePointPencilovered(1, 0, 0);
    }

    public void drawText(int viewId, int page, int objId, int x, int y, String text, int color) {
        DocShareManager d = DocShareManager.getInstance();
        d.getLineText(text);
        d.getLineText(0, viewId, objId, x, y, x, y, 0, color, page, 10);
        d.getLinePointPencilovered(1, 0, 0);
    }

    public void drawIcon(int viewId, int page, int objId, int x, int y) {
        DocShareManager d = DocShareManager.getInstance();
        d.getLinePointIcon(0, viewId, objId, x, y, 0, page, 13);
        d.getLinePointPencilovered(1, 0, 0);
    }

    // a pen stroke through the points x0,y0,x1,y1,...
    public void drawPen(int viewId, int page, int objId, int... xy) {
        DocShareManager d = DocShareManager.getInstance();
        for (int i = 0; i + 1 < xy.length; i += 2) {
            d.getLinePointPencil(0, viewId, objId, xy[i], xy[i + 1], 0, 3, page, i == 0 ? 0 : 1, 12);
        }
        d.getLinePointPencilovered(1, 0, 0);
    }

    public void erase(int viewId, int page, int objId) {
        DocShareManager d = DocShareManager.getInstance();
        d.getMessageEraser(0, viewId, objId, 1, page);
        d.getLinePointPencilovered(1, 1, 0);
    }

    public void move(int viewId, int page, int objId, int dx, int dy) {
        DocShareManager d = DocShareManager.getInstance();
        d.getMessageMoveObjInfo(0, viewId, objId, 1, page, dx, dy);
        d.getLinePointPencilovered(1, 2, 0);
    }
}
