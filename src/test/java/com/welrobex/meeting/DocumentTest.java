/*
 * Tests the document features inside a meeting. Each test enters a room through Flow and drives
 * the documents dialog, page view and sketchpad by clicks and synthetic touches. settle lets
 * background work finish before the checks. These cover the dialog rows, page label, DocDataMng
 * counts, MeetingServer's open views and pixels of the sketchpad's m_foreBitmap. The After hook
 * leaves the meeting a test entered.
 */
package com.welrobex.meeting;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Dialog;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.ralritia.DocDataMng;
import com.ralritia.SelectDocDir;
import com.welrobex.meeting.sdk.DocShareManager;
import com.welrobex.cloudmeeting.R;
import com.welrobex.stubs.MeetingServer;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

import java.util.ArrayList;
import java.util.List;

/** The documents dialog, opening and following documents. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class DocumentTest {
    @After
    public void leave() {
        Flow.leave();
    }

    static MeetingServer server() {
        return MeetingServer.get();
    }

    /** Lets the background work (tasks, downloads) finish and its results reach the main thread. */
    static void settle() {
        // Forty rounds: 50 ms of real sleep lets other threads work, then 20 ms of looper time
        // runs what they posted; 2 s of wall time and 0.8 s of looper time in all.
        for (int i = 0; i < 40; i++) {
            try {
                Thread.sleep(50);
            } catch (InterruptedException e) {
                return;
            }
            Flow.idle(20);
        }
    }

    static Dialog openDocuments(MainActivity main) {
        main.findViewById(R.id.btnOpenDoc).performClick();
        // The latest shown dialog is taken as the one the button opened.
        return ShadowDialog.getLatestDialog();
    }

    static ListView list(Dialog docs) {
        return (ListView) docs.findViewById(R.id.doc_list);
    }

    static List<String> rows(Dialog docs) {
        ListAdapter a = list(docs).getAdapter();
        List<String> names = new ArrayList<String>();
        // Position 0 and the last position are skipped; the last is the load-more button.
        for (int i = 1; i < a.getCount() - 1; i++) {
            View row = a.getView(i, null, list(docs));
            names.add(((TextView) row.findViewById(R.id.doc_name)).getText().toString());
        }
        return names;
    }

    static void clickRow(Dialog docs, String name) {
        // indexOf gives -1 for a missing name, so i is 0 and the assertion fails naming it;
        // otherwise i is the adapter position past the skipped first row.
        int i = rows(docs).indexOf(name) + 1;
        assertTrue(name, i > 0);
        list(docs).performItemClick(null, i, i);
        settle();
    }

    static Dialog library(MainActivity main) {
        Dialog docs = openDocuments(main);
        docs.findViewById(R.id.btn_doc_type).performClick();
        settle();
        return docs;
    }

    static int handlers() {
        // Counts DocShareManager's registered event handlers by reflection, so a test can see
        // whether opening and closing the dialog leaves the count unchanged.
        return ReflectionHelpers.<List<?>>getField(DocShareManager.getInstance(), "mEventHandler").size();
    }

    @Test
    public void libraryShowsFoldersAndDocumentsAndWalksIntoFoldersAndBack() {
        MainActivity main = Flow.enter(0);
        int handlers = handlers();
        Dialog docs = library(main);
        assertEquals("文档库", ((TextView) docs.findViewById(R.id.txtTitle)).getText().toString());
        // The first listed item carries the signed-in user's ID as the server records it.
        assertEquals(server().me.id, ((SelectDocDir) docs).getListItem().get(0).getUserID());
        List<String> root = rows(docs);
        assertEquals(4, root.size());
        assertTrue(root.contains("培训资料/"));
        // Entering a folder shows the navigation header and its two entries; tapping the header
        // bar returns to the four root rows.
        clickRow(docs, "培训资料/");
        assertEquals(View.VISIBLE, docs.findViewById(R.id.headNavigation).getVisibility());
        assertEquals(2, rows(docs).size());
        assertTrue(rows(docs).contains("操作手册.doc"));
        docs.findViewById(R.id.headBar).performClick();
        settle();
        assertEquals(4, rows(docs).size());

        docs.findViewById(R.id.btn_close).performClick();
        assertEquals(handlers, handlers());
        docs.show();
        clickRow(docs, "培训资料/");
        assertEquals(View.VISIBLE, docs.findViewById(R.id.headNavigation).getVisibility());
    }

    @Test
    public void openingALibraryDocumentShowsItsFirstPage() {
        MainActivity main = Flow.enter(0);
        Dialog docs = library(main);
        clickRow(docs, "产品介绍.ppt");
        // One click makes one server view and one local open entry, and the label shows page 1 of
        // 3.
        assertEquals(1, server().room.views.size());
        assertEquals(1, DocDataMng.getInstance().getDocOpenCount());
        assertEquals("1/3", ((TextView) main.findViewById(R.id.doc_page_info)).getText().toString());
        assertEquals(View.VISIBLE, main.findViewById(R.id.doc_layout).getVisibility());
    }

    @Test
    public void withoutRightsTheListRefuses() {
        MainActivity main = Flow.enter(2);
        Dialog docs = openDocuments(main);
        // Room index 2 enters without presenter rights, so tapping the first row only gives a
        // toast.
        list(docs).performItemClick(null, 1, 1);
        assertEquals("请先申请主讲权限", ShadowToast.getTextOfLatestToast());
    }

    static String pageInfo(MainActivity main) {
        return ((TextView) main.findViewById(R.id.doc_page_info)).getText().toString();
    }

    static View row(Dialog docs, String name) {
        int i = rows(docs).indexOf(name) + 1;
        return list(docs).getAdapter().getView(i, null, list(docs));
    }

    /**
     * Dispatches one MotionEvent built from x,y pairs; pointer ids run 0..n-1 in argument order,
     * so two pairs make a two-finger event.
     */
    static void touch(View v, int action, float... xy) {
        int n = xy.length / 2;
        MotionEvent.PointerProperties[] props = new MotionEvent.PointerProperties[n];
        MotionEvent.PointerCoords[] coords = new MotionEvent.PointerCoords[n];
        for (int i = 0; i < n; i++) {
            props[i] = new MotionEvent.PointerProperties();
            props[i].id = i;
            coords[i] = new MotionEvent.PointerCoords();
            coords[i].x = xy[2 * i];
            coords[i].y = xy[2 * i + 1];
        }
        v.dispatchTouchEvent(MotionEvent.obtain(0, 0, action, n, props, coords, 0, 0, 1, 1, 0, 0, 0, 0));
    }

    @Test
    public void openDocumentsAreSwitchedClosedFromBothListsAndLimitedToTheServerMaximum() {
        MainActivity main = Flow.enter(0);
        Dialog docs = library(main);
        clickRow(docs, "产品介绍.ppt");
        clickRow(docs, "季度报告.pdf");
        // The last opened document becomes current, so the label shows its two pages.
        assertEquals("1/2", pageInfo(main));
        // Only open documents show their delete button.
        assertEquals(View.VISIBLE, row(docs, "季度报告.pdf").findViewById(R.id.del_btn).getVisibility());
        assertEquals(View.INVISIBLE, row(docs, "会议纪要.doc").findViewById(R.id.del_btn).getVisibility());
        // Four documents are clicked but only three stay open, both locally and on the server.
        clickRow(docs, "会议纪要.doc");
        clickRow(docs, "培训资料/");
        clickRow(docs, "操作手册.doc");
        assertEquals(3, DocDataMng.getInstance().getDocOpenCount());
        assertEquals(3, server().room.views.size());

        // Deleting from the library row also closes the view on the server.
        row(docs, "操作手册.doc").findViewById(R.id.del_btn).performClick();
        settle();
        assertEquals(2, DocDataMng.getInstance().getDocOpenCount());
        assertEquals(2, server().room.views.size());

        // Opened afresh, the dialog lists just the two open documents.
        docs = openDocuments(main);
        List<String> open = rows(docs);
        assertEquals(2, open.size());
        clickRow(docs, open.get(0));
        assertEquals(open.get(0), main.mCurDocItem.getName());
        docs = openDocuments(main);
        row(docs, open.get(1)).findViewById(R.id.del_btn).performClick();
        settle();
        assertEquals(1, server().room.views.size());
        assertEquals(open.get(0), rows(openDocuments(main)).get(0));
    }

    static void pull(Dialog docs) {
        // A 290 px downward drag on the list triggers pull-to-refresh.
        touch(list(docs), MotionEvent.ACTION_DOWN, 10, 10);
        touch(list(docs), MotionEvent.ACTION_MOVE, 10, 300);
        touch(list(docs), MotionEvent.ACTION_UP, 10, 300);
        settle();
    }

    @Test
    public void libraryIsPulledToRefreshAndLoadsTwentyMoreAtATime() {
        MainActivity main = Flow.enter(0);
        // Adds 25 entries with first ID bytes 100 to 124, making 29 root entries with the four
        // standard ones.
        for (int i = 0; i < 25; i++) {
            MeetingServer.Doc d = new MeetingServer.Doc();
            d.name = "附件" + i + ".doc";
            d.id[0] = (byte) (100 + i);
            d.dirType = 2;
            d.pages = 1;
            server().library.add(d);
        }
        Dialog docs = library(main);
        // The first load stops at 20 rows; the load-more button then fetches the other nine and
        // switches to its all-loaded label.
        assertEquals(20, rows(docs).size());
        ListAdapter a = list(docs).getAdapter();
        Button more = (Button) a.getView(a.getCount() - 1, null, list(docs));
        assertEquals("更多", more.getText().toString());
        more.performClick();
        settle();
        assertEquals(29, rows(docs).size());
        assertEquals("已全部加载", more.getText().toString());

        // After one entry is dropped, a pull reloads from the start: 20 rows again and the button
        // back to load-more.
        server().library.remove(server().library.size() - 1);
        pull(docs);
        assertEquals(20, rows(docs).size());
        assertEquals("更多", more.getText().toString());

        server().library.clear();
        pull(docs);
        assertEquals(0, rows(docs).size());
        // With an empty library the list is empty and the progress dialog in pd must not be left
        // showing.
        assertFalse(ReflectionHelpers.<Dialog>getField(docs, "pd").isShowing());
    }

    @Test
    public void pagesAreTurnedBySwipingAndZoomedWithTwoFingers() {
        MainActivity main = Flow.enter(0);
        clickRow(library(main), "产品介绍.ppt");
        View page = main.findViewById(R.id.SketchadView);
        touch(page, MotionEvent.ACTION_DOWN, 300, 200);
        // A 290 px leftward swipe turns to the next page: label 2/3 and the server view's
        // zero-based page 1.
        touch(page, MotionEvent.ACTION_MOVE, 10, 200);
        touch(page, MotionEvent.ACTION_UP, 10, 200);
        settle();
        assertEquals("2/3", pageInfo(main));
        assertEquals(1, server().room.views.values().iterator().next().page);

        float scale = main.mCurDocItem.getMatrix()[0];
        touch(page, MotionEvent.ACTION_DOWN, 100, 200);
        // The second finger goes down at 140,200, its pointer index in the action's index bits.
        touch(page, MotionEvent.ACTION_POINTER_DOWN | (1 << MotionEvent.ACTION_POINTER_INDEX_SHIFT), 100, 200, 140, 200);
        // The fingers spread from 40 to 180 px apart, so the matrix scale must grow.
        touch(page, MotionEvent.ACTION_MOVE, 60, 200, 240, 200);
        touch(page, MotionEvent.ACTION_POINTER_UP | (1 << MotionEvent.ACTION_POINTER_INDEX_SHIFT), 60, 200, 240, 200);
        assertTrue(main.mCurDocItem.getMatrix()[0] > scale);
    }

    @Test
    public void anotherPresentersDocumentsAreFollowedAndMayNotBePagedWithoutRights() {
        MainActivity main = Flow.enter(2);
        // Another presenter opens a document on the server, and this client shows it without any
        // click.
        int view = server().openDoc("操作手册.doc");
        settle();
        assertEquals("1/5", pageInfo(main));
        // Server page 3 shows as 4/5, since the labels are one-based.
        server().setPage(view, 3);
        settle();
        assertEquals("4/5", pageInfo(main));
        View page = main.findViewById(R.id.SketchadView);
        touch(page, MotionEvent.ACTION_DOWN, 300, 200);
        touch(page, MotionEvent.ACTION_MOVE, 10, 200);
        touch(page, MotionEvent.ACTION_UP, 10, 200);
        // Without presenter rights a swipe only gives a toast.
        assertEquals("需要申请主讲权限才可翻页", ShadowToast.getTextOfLatestToast());
        int second = server().openDoc("季度报告.pdf");
        settle();
        assertEquals("1/2", pageInfo(main));
        // Activating the first view again restores its page, 4/5.
        server().activateView(view);
        settle();
        assertEquals("4/5", pageInfo(main));
        server().closeView(view);
        server().closeView(second);
        settle();
        // Closing both views on the server removes them locally and hides the document area.
        assertEquals(0, DocDataMng.getInstance().getDocOpenCount());
        assertEquals(View.INVISIBLE, main.findViewById(R.id.doc_layout).getVisibility());
    }

    static boolean inked(Bitmap board, int x, int y) {
        return Color.alpha(board.getPixel(x, y)) != 0;
    }

    @Test
    public void annotationsOfOthersAreDrawnErasedAndMoved() {
        MainActivity main = Flow.enter(0);
        clickRow(library(main), "产品介绍.ppt");
        int view = main.mCurDocItem.getViewId();
        int blue = Color.BLUE;
        server().drawShape(view, 0, 1, 1, 10, 10, 60, 10, blue);
        server().drawShape(view, 0, 2, 2, 10, 30, 60, 30, blue);
        server().drawShape(view, 0, 3, 3, 10, 50, 60, 90, blue);
        server().drawShape(view, 0, 4, 4, 70, 50, 120, 90, blue);
        server().drawShape(view, 0, 5, 5, 130, 50, 180, 90, blue);
        server().drawShape(view, 0, 6, 6, 190, 50, 240, 90, blue);
        server().drawShape(view, 0, 7, 7, 10, 100, 60, 140, blue);
        server().drawShape(view, 0, 8, 8, 70, 100, 120, 140, blue);
        server().drawShape(view, 1, 9, 1, 10, 200, 60, 200, blue);
        server().drawText(view, 0, 10, 10, 150, "批注", blue);
        server().drawPen(view, 0, 11, 150, 150, 200, 150, 200, 200);
        server().drawIcon(view, 0, 12, 250, 250);
        settle();
        Bitmap board = ReflectionHelpers.getField(main.findViewById(R.id.SketchadView), "m_foreBitmap");
        assertTrue(inked(board, 35, 10) && inked(board, 35, 30));
        // Each row probes an edge, a centre and the next shape's centre: boxes 3, 5 and 7 are
        // empty inside, while 4, 6 and 8 are filled.
        assertTrue(inked(board, 10, 70) && !inked(board, 35, 70) && inked(board, 95, 70));
        assertTrue(inked(board, 130, 70) && !inked(board, 155, 70) && inked(board, 215, 70));
        assertTrue(inked(board, 10, 120) && !inked(board, 35, 120) && inked(board, 95, 120));
        // Shape 9 differs from shape 1 in its second argument and is expected to leave no ink.
        assertFalse(inked(board, 35, 200));
        boolean text = false;
        // The text's exact pixels are not fixed, so the 50x40 area from its anchor is scanned for
        // any ink.
        for (int x = 10; x < 60; x++) {
            for (int y = 150; y < 190; y++) {
                text |= inked(board, x, y);
            }
        }
        assertTrue(text);
        assertTrue(inked(board, 175, 150) && inked(board, 200, 175) && inked(board, 250, 250));

        // Erasing shape 1 clears its line but leaves shape 2.
        server().erase(view, 0, 1);
        settle();
        assertFalse(inked(board, 35, 10));
        assertTrue(inked(board, 35, 30));
        // Moving shape 4 by 100,100 clears its old centre 95,70 and inks 195,170.
        server().move(view, 0, 4, 100, 100);
        settle();
        assertFalse(inked(board, 95, 70));
        assertTrue(inked(board, 195, 170));
        // Moving shape 2 by 200,0 shifts its line from x 35 to 235.
        server().move(view, 0, 2, 200, 0);
        settle();
        assertFalse(inked(board, 35, 30));
        assertTrue(inked(board, 235, 30));

        View pad = main.findViewById(R.id.SketchadView);
        ViewGroup parent = (ViewGroup) pad.getParent();
        int index = parent.indexOfChild(pad);
        // After the sketchpad is detached and reattached it must still draw new shapes, so the
        // bitmap is read again.
        parent.removeView(pad);
        parent.addView(pad, index);
        server().drawShape(view, 0, 13, 1, 10, 300, 60, 300, blue);
        settle();
        board = ReflectionHelpers.getField(pad, "m_foreBitmap");
        assertTrue(inked(board, 35, 300));
        // Drawing the whole view into a spare bitmap must complete without throwing.
        pad.draw(new Canvas(Bitmap.createBitmap(pad.getWidth(), pad.getHeight(), Bitmap.Config.ARGB_8888)));
    }
}
