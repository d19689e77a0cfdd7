/*
 * Robolectric tests for open-document bookkeeping in DocDataMng, the fit and zoom arithmetic of
 * MatrixControl, and the page order DocDownMng downloads in against MeetingServer; Flow.reset
 * clears the singletons first.
 */
package com.ralritia;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import android.graphics.Matrix;
import android.graphics.PointF;

import com.welrobex.meeting.Flow;
import com.welrobex.stubs.MeetingServer;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/** The rules the documents rest on: open-document bookkeeping, page zoom and the download order. */
@RunWith(RobolectricTestRunner.class)
public class DocRulesTest {
    /**
     * File IDs differ only in byte 0, so equal id values give equal file IDs; the view ID is set
     * separately.
     */
    private static DocItem doc(int id, int viewId, String name) {
        byte[] fileId = new byte[16];
        fileId[0] = (byte) id;
        DocItem item = new DocItem(name, 0, fileId, 2, 3, 3, new byte[16], 0, 400, 300, 0, 0, "");
        item.setViewId(viewId);
        return item;
    }

    @Test
    public void openDocumentsAreKeptOncePerFileAndViewAndFoundByFileOrView() {
        Flow.reset();
        DocDataMng mng = DocDataMng.getInstance();
        mng.addDocOpen(doc(1, 10, "a"));
        DocItem again = doc(1, 10, "a");
        mng.addDocOpen(again);
        mng.addDocOpen(doc(2, 20, "b"));
        // Adding the same file and view twice replaces rather than duplicates: two items, and
        // lookup by view 10 returns the later object.
        assertEquals(2, mng.getDocOpenCount());
        assertSame(again, mng.findItemInDocOpenByViewId(10));
        assertTrue(mng.removePhoneItemInOpenDoc(doc(2, 0, "").getFileID()));
        assertFalse(mng.removePhoneItemInOpenDoc(doc(3, 0, "").getFileID()));
        mng.updateFileCnt(doc(2, 0, "").getFileID(), 7);
        assertEquals(7, mng.findItemInDocOpenByViewId(20).getPages());
        mng.removeDocOpenByViewId(10);
        assertEquals(1, mng.getDocOpenCount());
        // addDocOpen is expected to return false for this new file and view, although only one
        // item is open.
        assertFalse(mng.addDocOpen(doc(4, 40, "")));
    }

    @Test
    public void pageFitsTheScreenAndZoomStaysBetweenFitAndFiveTimes() {
        // With 400x300 and 800x400 the fit scale is min(400/800, 300/400) = 0.5, so the page
        // becomes 400x200, x offset 0 and y offset (300-200)/2 = 50.
        MatrixControl control = new MatrixControl(0, 0, 400, 300, 800, 400);
        float[] fit = control.getInitScale();
        assertEquals(0.5f, fit[0], 0.001f);
        assertEquals(0f, fit[2], 0.001f);
        assertEquals(50f, fit[5], 0.001f);

        Matrix m = new Matrix();
        m.setScale(8, 8);
        // Scale 8 is clamped to 5 and centred: (400 - 800*5)/2 = -1800.
        float[] max = control.getScaleByUpEvent(m);
        assertEquals(5f, max[0], 0.001f);
        assertEquals((400 - 800 * 5) / 2f, max[2], 0.001f);
        m.setScale(0.2f, 0.2f);
        // Below the fit scale the zoom snaps back to 0.5; scale 2 is in range and kept.
        assertEquals(0.5f, control.getScaleByUpEvent(m)[0], 0.001f);
        m.setScale(2, 2);
        assertEquals(2f, control.getScaleByUpEvent(m)[0], 0.001f);
        assertTrue(control.docIsFull(m));

        PointF back = control.getTranslate(m);
        // At scale 2 the 1600-wide page overflows 400, so the x translation centres it at -600.
        assertEquals((400 - 1600) / 2f, back.x, 0.001f);
    }

    @Test
    public void pagesDownloadFromTheCurrentOneOutwards() throws Exception {
        Flow.reset();
        MeetingServer server = MeetingServer.get();
        server.docLoggedIn = true;
        MeetingServer.Doc d = new MeetingServer.Doc();
        d.name = "order";
        d.id[0] = 99;
        // Two ID bytes come from System.nanoTime, so each run uses a fresh file ID.
        d.id[1] = (byte) System.nanoTime();
        d.id[2] = (byte) (System.nanoTime() >> 8);
        d.pages = 5;
        server.library.add(d);
        final List<Integer> order = new ArrayList<Integer>();
        DocDownMng mng = new DocDownMng(new DocDownCallback() {
            @Override
            public void DownCallBack(int pageIdx) {
                synchronized (order) {
                    order.add(pageIdx);
                }
            }

            @Override
            public void DownFailBack(int pageIdx) {
            }
        }, null, RuntimeEnvironment.getApplication());
        // Starts at page index 2 of 5; callbacks should report 2, 3, 4, then 1 and 0.
        mng.insert(d.name, 2, 5, d.id);
        // Polls up to 100 times 50 ms, 5 s in all, for all five callbacks; the list is locked
        // because the callbacks may run on another thread.
        for (int i = 0; i < 100 && order.size() < 5; i++) {
            Thread.sleep(50);
        }
        // The download thread is stopped before the assertion so it does not outlive the test.
        mng.exitDownloadThread();
        assertEquals(Arrays.asList(2, 3, 4, 1, 0), order);
    }
}
