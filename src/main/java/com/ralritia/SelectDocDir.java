/*
 * Shows a dialog that lists documents in one of two modes: the documents currently open, kept by
 * DocDataMng, or a folder tree of library documents fetched through DocShareManager. While
 * mDocType equals STATUS_DOC_LIB, the list shows the open documents through DocAdapter. After the
 * type button sets it to STATUS_DOC_OPEN, the list shows library items through TreeViewAdapter,
 * moved 20 at a time from docElement into getNextPageDocList. Library data comes back
 * asynchronously: RequestRefreshFile runs on a background thread, and the result arrives as a
 * STATE_REFRESHFILE message to DocManagerHandler, which rebuilds the tree. Item clicks open,
 * reopen or close documents through DocShareManager and pass the result to MainActivity, while the
 * shared stopThread flag lets a new background task start only when no other one has set it.
 */
package com.ralritia;

import android.app.ProgressDialog;
import android.content.Context;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.os.SystemClock;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.welrobex.cloudmeeting.R;
import com.welrobex.meeting.BaseDialog;
import com.welrobex.meeting.MainActivity;
import com.welrobex.meeting.sdk.DocShareManager;

import java.text.Collator;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.Iterator;
import java.util.List;
import java.util.Locale;

/**
 * 选择多媒体文件文档目录
 *
 */
public class SelectDocDir extends BaseDialog {

    private RefreshableListView mDocList;                               //List列表
    private DocAdapter mDocAdapter;                                     //Docadapter
    private Button mBtnClose;                                   		//关闭按钮
    private TextView mTitleTip;                                 		//标题栏
    private Context mContext;                                   		//上下文
    /**
     * Holds the current mode and the button that toggles it; it is created in onCreate, so every
     * method that reads it assumes onCreate has run.
     */
    private DirType mDirType;

    /**
     * Added to each generated view id and incremented after each new-document click, so ids built
     * from the same clock readings still differ.
     */
    private int m_dwViewIDBase = 0;
    /**
     * Snapshot of DocDataMng's open documents, reloaded from getDocOpen before each open, reopen
     * or close action and after each close completes.
     */
    private List<DocItem> mDocOpenList;                         		//文档控制列表
    /**
     * Fetched lazily in the click and delete paths; it is separate from mDocLibManager, which is
     * the reference that carries the handler registration.
     */
    private DocShareManager mDocManager;                               //文档

    /**
     * Back bar shown only while a subfolder of the library is listed; it is hidden at top level
     * and in the open-documents mode.
     */
    private RelativeLayout headNavigation = null;
    private RelativeLayout headBar = null;
    private TextView tv_remark = null;
    private ImageView iv_remark = null;
    /**
     * Singleton store of open documents, shared with the rest of the app through getInstance.
     */
    private DocDataMng mDocDataMng;

    /**
     * The values run against their labels: STATUS_DOC_LIB is set while the open-documents list is
     * on screen, and STATUS_DOC_OPEN while the library tree is, with the button text naming the
     * other mode.
     */
    static class DirType {                              //定义文档两种状态：消息文档，所有文档
        public static final int STATUS_DOC_OPEN = 0;
        public static final int STATUS_DOC_LIB = 1;

        public Button mBtnDoc;
        public int mDocType;
    }

    /**
     * Backing list for DocAdapter; callers clear it before getDataOpenDoc appends, so each open
     * document appears once.
     */
    private List<DocItem> getOpenDocData;                               //消息文档数据
    /**
     * Page size for the library tree, and the threshold above which the open-documents footer is
     * not marked as finished.
     */
    private static final int page = 20;                                 //分页显示page条

    private TreeViewAdapter treeViewAdapter;
    /**
     * Full item list from the latest STATE_REFRESHFILE message; it stays null until the first one
     * arrives.
     */
    private ArrayList<DocItem> mDocItemList;
    /**
     * Every library item from the latest refresh, searched by rootID to find the children of a
     * folder.
     */
    private ArrayList<DocItem> docElementData;                          //向下一级数据
    /**
     * Parent id of the folder now listed, so clickBack knows where to go up to.
     */
    private byte[] rootIDs;
    /**
     * Id of the folder now listed; refreshCur uses it to re-list that folder after a pull refresh.
     */
    private byte[] fileIDs;
    /**
     * Only stored and read back through setFresh and getFresh.
     */
    private boolean refresh;
    /**
     * Items the tree adapter currently shows; it grows by up to one page per load-more.
     */
    private ArrayList<DocItem> getNextPageDocList;                      //分页后数组
    /**
     * Items of the current folder not yet shown; paging always takes from index 0 and removes what
     * it took.
     */
    private ArrayList<DocItem> docElement;                              //要遍历的数据
    /**
     * Item count of the current folder, taken before paging starts, so the footer can tell when
     * getNextPageDocList holds them all.
     */
    private int docElementSize;

    /**
     * False when the library was requested by the type button, true when by pull refresh; the
     * handler uses it to choose between resetting to top level and re-listing the current folder.
     */
    private boolean btnOrRefresh;
    /**
     * Passed to MainActivity.setLayoutView on each item click; it is replaced by an empty array
     * when unset.
     */
    protected short[] userids;
    private DocItemClick mCallback;
    /**
     * Maximum number of open documents; it is taken from MainActivity when still 0, and
     * overwritten by param2 of every handler message.
     */
    private int docMax;
    /**
     * Shown while library data is requested, and cancelled by the handler once a non-null list
     * arrives.
     */
    ProgressDialog pd;
    /**
     * Set in each task's onPreExecute and cleared in its onPostExecute; every task start and item
     * click checks it first, and onStop sets it to block new work.
     */
    private boolean stopThread;
    /**
     * Non-null only while DocManagerHandler is registered on it, which lets onStop detach the
     * handler and a later request register it again.
     */
    private DocShareManager mDocLibManager;

    public SelectDocDir(Context context) {
        super(context);
    }

    /**
     * The context is cast to MainActivity throughout, so it has to be one; this constructor also
     * fetches the shared DocDataMng.
     */
    public SelectDocDir(Context context, DocItemClick callback) {
        super(context);
        this.mContext = context;
        this.mCallback = callback;
        mDocDataMng = DocDataMng.getInstance();

    }

    /**
     * Builds the views, starts in open-documents mode (STATUS_DOC_LIB), and fills the list from
     * DocDataMng.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        View view = View.inflate(mContext, R.layout.select_doc_dir, null);
        setContentView(view);

        pd = new ProgressDialog(mContext);

        mBtnClose = (Button)findViewById(R.id.btn_close);
        mBtnClose.setOnClickListener(docClickListener);

        mTitleTip = (TextView)findViewById(R.id.txtTitle);

        mDirType = new DirType();
        mDirType.mDocType = DirType.STATUS_DOC_LIB;
        mDirType.mBtnDoc = (Button)findViewById(R.id.btn_doc_type);
        mDirType.mBtnDoc.setOnClickListener(docClickListener);

        headNavigation = (RelativeLayout) findViewById(R.id.headNavigation);
        headNavigation.setVisibility(View.GONE);

        headBar = (RelativeLayout) findViewById(R.id.headBar);
        headBar.setOnClickListener(docClickListener);

        tv_remark = (TextView) findViewById(R.id.tv_remark);
        iv_remark = (ImageView) findViewById(R.id.iv_remark);

        mDocList = (RefreshableListView)findViewById(R.id.doc_list);
        mDocList.setOnItemClickListener(mDocListItemListener);

        // setLayoutView needs an array, so a missing id list becomes an empty one.
        if (null == userids) {
            userids = new short[0];
        }
        // Without presenter authority, pull refresh is enabled only in open-documents mode; with
        // it, refresh is always enabled. Because the mode was just set to STATUS_DOC_LIB, both
        // branches enable it here.
        if (!((MainActivity)mContext).getAuthorityManagement()) {
            if (DirType.STATUS_DOC_LIB != mDirType.mDocType) {
                mDocList.setCanPullRefresh(false);
            } else {
                mDocList.setCanPullRefresh(true);
            }
        } else {
            mDocList.setCanPullRefresh(true);
        }

        stopThread = false;
        // Load-more at the list footer. In open-documents mode it clears and re-adds every open
        // document, with no paging; in library mode it moves the next page out of docElement.
        mDocList.setOnExplainListener(new RefreshableListView.OnExplainListener() {
            @Override
            public void onExplain() {
                if (DirType.STATUS_DOC_LIB == mDirType.mDocType) {
                    getOpenDocData.clear();
                    getDataOpenDoc(false);
                } else {
                    getDataLibDoc(false);
                }
            }
        });
        // Pull refresh. In open-documents mode it rebuilds the list locally and ends the refresh
        // at once. In library mode it marks the request as a refresh, empties the visible page and
        // asks the server; the pull animation ends when the handler answers.
        mDocList.setOnRefreshListener(new RefreshableListView.OnRefreshListener() {
            @Override
            public void onRefresh() {
                if (DirType.STATUS_DOC_LIB == mDirType.mDocType) {
                    getOpenDocData.clear();
                    getDataOpenDoc(true);
                } else {
                    btnOrRefresh = true;
                    getNextPageDocList.clear();
                    getDataLibDoc(true);
                }
            }
        });

        // getOpenDocData is still null here, so type 0 just creates it and fills it once.
        loadDocOpen(0);

    }

    @Override
    protected void onStart() {
        super.onStart();
        // Clears the flag left set by a previous onStop, so background tasks can start again.
        stopThread = false;
    }

    @Override
    protected void onStop() {
        // Blocks new tasks and detaches the handler, so late STATE_REFRESHFILE messages no longer
        // reach this dialog; the null lets the next request register the handler again.
        stopThread = true;
        if (mDocLibManager != null) {
            mDocLibManager.removeHandler(DocManagerHandler);
            mDocLibManager = null;
        }
        super.onStop();
    }

    /**
     * Without presenter authority a click only shows an error asking for presenter rights; with
     * it, clicks are ignored while a background task is pending.
     */
    private AdapterView.OnItemClickListener mDocListItemListener = new AdapterView.OnItemClickListener() {
        @Override
        public void onItemClick(AdapterView<?> arg0, View arg1, int position, long arg3) {
            if (!((MainActivity)mContext).getAuthorityManagement()) {
                ((MainActivity)mContext).showError("请先申请主讲权限");
            } else if(!stopThread) {
                getAsyItemClick(position);
            }
        }

        // Positions count one leading row that is not an item, so position 1 maps to index 0, and
        // position 0 or anything past the list size is ignored; with 5 items, position 3 selects
        // index 2.
        private void getAsyItemClick(int position) {

            if (null == mDocManager) {
                mDocManager = DocShareManager.getInstance();
            }
            if (null == userids) {
                userids = new short[0];
            }
            ((MainActivity) mContext).setLayoutView(0, 4, userids, 0);

            // Open-documents mode: picking an open document notifies the callback, runs
            // ExitOpenDoc for its view id with argument 1 in the background, shows its images in
            // MainActivity and closes the dialog.
            if (DirType.STATUS_DOC_LIB == mDirType.mDocType) {
                final List<DocItem> docList = mDocDataMng.getDocOpen();
                if (docList.size() > 0 && position <= docList.size() && position > 0) {
                    position = position - 1;
                    final DocItem item = docList.get(position);
                    if (item != null) {
                        if (mCallback != null) {
                            mCallback.OnSelectItem(position, item, mDocManager);
                        }
                        if (!stopThread) {
                            // onPreExecute runs on the UI thread before execute returns, so
                            // stopThread is already set when the following lines run.
                            new AsyncTask<Void, Void, Void>() {
                                @Override
                                protected void onPreExecute() {
                                    stopThread = true;
                                    super.onPreExecute();
                                }

                                @Override
                                protected Void doInBackground(Void... params) {
                                    mDocManager.ExitOpenDoc(item.getViewId(), 1);
                                    return null;
                                }

                                @Override
                                protected void onPostExecute(Void result) {
                                    stopThread = false;
                                }
                            }.execute();
                        }

                        ((MainActivity) mContext).showSelectDocImg(docList, 1, position, 0);
                        dismiss();
                    }
                }
                // mDocAdapter is always created in onCreate, so it is present here even when the
                // position was out of range.
                mDocAdapter.notifyDataSetChanged();
            } else {
                // Library mode: dir type 1 means a folder, which is entered; anything else is
                // treated as a file to open.
                List<DocItem> docList = treeViewAdapter.getElements();
                if (docList.size() > 0 && position <= docList.size() && position > 0) {
                    position = position - 1;
                    final DocItem docItem = (DocItem) treeViewAdapter.getItem(position);
                    if (docItem.getDirType() == 1) {
                        // Keeps the folder's parent id for clickBack and its own id for
                        // refreshCur, before the folder contents replace the list.
                        rootIDs = docItem.getRootID();
                        fileIDs = docItem.getFileID();
                        tv_remark.setText(docItem.getName());
                        ClickFolder(docItem);
                    } else {  //点击文件按钮
                        // Fresh snapshot, so the capacity check and getDoc see the current open
                        // list.
                        mDocOpenList = mDocDataMng.getDocOpen();
                        if (docItem != null) {
                            // The result picks the branch: false leads to creating a new open
                            // document, and true to reopening the matching entry already in the
                            // open list.
                            boolean flag = mDocDataMng
                                    .removePhoneItemInOpenDoc(docItem.getFileID());
                            if (!flag) {
                                // Asks MainActivity only once; after that, handler messages keep
                                // docMax current.
                                if (docMax == 0) {
                                    docMax = ((MainActivity)mContext).getDocMax(); //服务器配置的最大个数
                                }
                                // Each cast keeps only the low 32 bits of the shifted long, so the
                                // id holds the low 16 bits of the wall-clock milliseconds in its
                                // upper half, plus the thread CPU milliseconds shifted by 8, plus
                                // the counter; with counter 3, the id is the sum of the two
                                // shifted parts plus 3.
                                final int viewID = (int) (System.currentTimeMillis() << 16) + (int) (SystemClock.currentThreadTimeMillis() << 8)
                                        + m_dwViewIDBase;
                                if (!stopThread) {
                                    new AsyncTask<Void, Void, Void>(){
                                        @Override
                                        protected void onPreExecute() {
                                            // When the open list is full, its last entry is closed
                                            // and removed before the new one is added, so the
                                            // count stays at docMax; with docMax 5 and 5 open,
                                            // index 4 is closed and the new item makes 5 again.
                                            if (mDocOpenList.size() >= docMax) {
                                                DocItem item = mDocOpenList.get(mDocOpenList.size() - 1);
                                                mDocManager.ExitOpenDoc(item.getViewId(), 0);
                                                mDocDataMng.removeDocOpenByViewId(item.getViewId());
                                            }
                                            // Runs on the UI thread before execute returns, so
                                            // DocDataMng already holds the new entry when
                                            // showSelectDocImg runs.
                                            mDocDataMng.addPhoneDocOpen(docItem, viewID);
                                            stopThread = true;
                                            super.onPreExecute();
                                        }

                                        @Override
                                        protected Void doInBackground(Void... params) {
                                            String docName = docItem.getName();
                                            // The name's word count goes to NewCreateDoc together
                                            // with the name and the file's page, size, id and
                                            // server details.
                                            int len = FileOperator.getWordCount(docName);
                                            mDocManager.NewCreateDoc(viewID, docName, len, docItem.getRealFileCount(),
                                                    docItem.getPages(), (int) docItem.getFilePwd(), docItem.getFileID(),
                                                    docItem.getSerIp(), docItem.getPicWidth(), docItem.getPicHeight());
                                            return null;
                                        }

                                        @Override
                                        protected void onPostExecute(Void result) {
                                            stopThread = false;
                                        }
                                    }.execute();
                                }
                                // Moves the counter on so the next generated id differs even
                                // within the same millisecond.
                                m_dwViewIDBase++;
                                ((MainActivity) mContext)
                                        .showSelectDocImg(
                                                treeViewAdapter.getElements(),
                                                1, position, 0);
                            } else {
                                // Finds the open entry with the same file id; if none exists,
                                // nothing is reopened and the adapter is not refreshed.
                                final byte[] fileid = docItem.getFileID();
                                final DocItem item = getDoc(fileid);
                                if (item == null) {
                                    return;
                                }
                                if (!stopThread) {
                                    new AsyncTask<Void, Void, Void>(){
                                        @Override
                                        protected void onPreExecute() {
                                            stopThread = true;
                                            super.onPreExecute();
                                        }

                                        @Override
                                        protected Void doInBackground(Void... params) {
                                            mDocManager.ExitOpenDoc(item.getViewId(), 1);
                                            return null;
                                        }

                                        @Override
                                        protected void onPostExecute(Void result) {
                                            stopThread = false;
                                        }
                                    }.execute();
                                }
                                ((MainActivity) mContext).showReCreatDocImg(item);
                            }
                        }
                        // Redraws the tree so open state changes show, then has MainActivity
                        // re-enable its document radio control.
                        treeViewAdapter.notifyDataSetChanged();
                        ((MainActivity) mContext).docRadioEnable();
                    }
                }
            }
        }

        // Linear search over mDocOpenList, comparing as many bytes as the stored id has; it
        // returns the first match, or null. fileId therefore needs at least that many bytes.
        private DocItem getDoc(byte[] fileId) {
            for (DocItem item : mDocOpenList) {
                boolean equal = true;
                byte[] srcId = item.getFileID();
                for (int i = 0; i < srcId.length; i++) {
                    if (srcId[i] != fileId[i]) {
                        equal = false;
                        break;
                    }
                }
                if (equal) {
                    return item;
                }
            }
            return null;
        }

        // Gathers the children of the clicked folder, meaning items whose rootID starts with the
        // folder's fileID, into docElement, then shows their first page and the back bar.
        private void ClickFolder(DocItem docItem) {
            getNextPageDocList.clear();
            docElement.clear();
            byte[] fileID = docItem.getFileID();
            boolean flag = false;
            ArrayList<DocItem> elementsData = treeViewAdapter.getElementsData();
            for (DocItem e : elementsData) {
                byte[] rootID = e.getRootID();
                for (int j = 0; j < fileID.length; j++) {
                    if (fileID[j] == rootID[j]) {
                        flag = true;
                    } else {
                        flag = false;
                        break;
                    }
                }
                if (flag) {
                    docElement.add(e);
                }
            }
            // The total is taken before getDataLibDoc removes items from docElement, so the footer
            // can compare against the full folder size.
            docElementSize = docElement.size();
            getDataLibDoc(false);
            headNavigation.setVisibility(View.VISIBLE);

        }
    };

    /**
     * The head bar moves up one folder, the type button toggles modes, and the close button
     * dismisses the dialog.
     */
    private View.OnClickListener docClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            switch (v.getId()) {
                case R.id.headBar:
                    clickBack();
                    break;
                case R.id.btn_doc_type: {
                    switchDocType();
                    break;
                }
                case R.id.btn_close: {
                    dismiss();
                    break;
                }
                default: {
                    break;
                }
            }
        }
    };

    /**
     * Moves up one level: the parent becomes the current folder (fileIDs = rootIDs), its children
     * are collected from docElementData, and then either the back bar is hidden or rootIDs moves
     * up another level.
     */
    private void clickBack() {
        getNextPageDocList.clear();
        docElement.clear();
        fileIDs = rootIDs;
        boolean flag = false;
        for (int i = 0; i < docElementData.size(); i++) {
            DocItem docItem = docElementData.get(i);
            byte[] rootID = docItem.getRootID();
            for (int j = 0; j < rootIDs.length; j++) {
                if (rootIDs[j] == rootID[j]) {
                    flag = true;
                } else {
                    flag = false;
                    break;
                }
            }
            if (flag) {
                docElement.add(docItem);
            }
        }

        // Top level is detected from the first and last bytes of rootIDs only. Otherwise
        // getHeadBar sets the title and the next parent id.
        if (rootIDs[0] == 0x00 && rootIDs[rootIDs.length - 1] == 0x00) {
            headNavigation.setVisibility(View.GONE);
        } else {
            getHeadBar();
        }
        // Recounts after the list is rebuilt, so the footer reflects the new folder.
        docElementSize = docElement.size();
        getDataLibDoc(false);
    }

    /**
     * Finds the item whose fileID matches rootIDs, which is the folder now listed, shows its name
     * and sets rootIDs to its own parent so the next back goes one level higher. If nothing
     * matches, the title and rootIDs stay unchanged.
     */
    private void getHeadBar() {
        boolean flag = false;
        for (int i = 0; i < docElementData.size(); i++) {
            DocItem docItem = docElementData.get(i);
            byte[] fileID = docItem.getFileID();
            for (int j = 0; j < rootIDs.length; j++) {
                if (fileID[j] == rootIDs[j]) {
                    flag = true;
                } else {
                    flag = false;
                    break;
                }
            }
            if (flag) {
                rootIDs = docItem.getRootID();
                String docName = docItem.getName();
                tv_remark.setText(docName);
            }
        }
    }

    /**
     * Each message carries an event ordinal and docMax in param2. docMax is stored in MainActivity
     * only if still unset there, but always updates this dialog. Only STATE_REFRESHFILE is acted
     * on.
     */
    private Handler DocManagerHandler = new Handler(){
        @Override
        public void handleMessage(Message msg) {
            Bundle bun = msg.getData();
            int value = bun.getInt("event");   //get the event from server
            if(((MainActivity)mContext).getDocMax() == 0){
                ((MainActivity)mContext).setDocMax(bun.getInt("param2"));
            }
            docMax = bun.getInt("param2");   //get docMax
            DocShareManager.DocManagerState cmd = DocShareManager.DocManagerState.values()[value];
            switch (cmd)
            {
                //获取文件列表 获取文档层次结构
                case STATE_REFRESHFILE:
                {
                    // A null list leaves the tree, the mode and the progress dialog as they were.
                    mDocItemList = (ArrayList<DocItem>) bun.getSerializable("mDocItemList");
                    if (mDocItemList != null) {
                        getDocLibListElements(mDocItemList);
                        // Button path: switches to library mode at top level, with a new
                        // TreeViewAdapter. Refresh path: keeps the adapter, shows the first page
                        // of the current folder and ends the pull animation.
                        if (!btnOrRefresh) {
                            mTitleTip.setText(R.string.doc_lib_str);
                            mDirType.mBtnDoc.setText(R.string.doc_open_str);
                            mDirType.mDocType = DirType.STATUS_DOC_OPEN;
                            mDocList.setFootViewIsMore(null,0);
                            loadDocLib();
                        } else {
                            if (getNextPageDocList.size() >= docElementSize) {
                                mDocList.setFootViewIsOver();
                            } else {
                                mDocList.setFootViewIsMore(null, 0);
                            }
                            treeViewAdapter.reset(getNextPageDocList);
                            treeViewAdapter.notifyDataSetChanged();
                            if(btnOrRefresh) {
                                mDocList.completeRefreshing();
                            }
                        }
                        // Closes the loading dialog that the request task showed.
                        pd.cancel();
                    }
                    break;
                }
                default: {
                    break;
                }
            }
        }
    };

    /**
     * Closes an open document from the open-documents list; unlike item clicks, position is used
     * as-is with no header offset. It returns early for a missing name or a view id of 0, and the
     * list, canvas and MainActivity are updated only after ExitOpenDoc finishes in the background.
     */
    public void onDelButtonClick(int position) {
        if (!((MainActivity)mContext).getAuthorityManagement()) {
            ((MainActivity)mContext).showError("请先申请主讲权限");
            return;
        }
        mDocOpenList = mDocDataMng.getDocOpen();
        if (mDocOpenList != null && mDocOpenList.size() > 0) {
            DocItem item = (DocItem) mDocAdapter.getItem(position);
            if (item != null) {
                String docName = item.getName();
                if (docName == null || docName.isEmpty()) {
                    return;
                }
                final int viewId = item.getViewId();
                if (viewId == 0) {
                    return;
                }
                if (mDocManager == null) {
                    mDocManager = DocShareManager.getInstance();
                }
                if (!stopThread) {
                    new AsyncTask<Void, Void, Void>(){
                        @Override
                        protected void onPreExecute() {
                            stopThread = true;
                            super.onPreExecute();
                        }
                        @Override
                        protected Void doInBackground(Void... params) {
                            mDocManager.ExitOpenDoc(viewId, 0);
                            return null;
                        }
                        @Override
                        protected void onPostExecute(Void result) {
                            stopThread = false;
                            ((MainActivity) mContext).clearSaveCanvas(mDocOpenList,position);
                            mDocDataMng.removeDocOpenByViewId(viewId);
                            mDocOpenList = mDocDataMng.getDocOpen();
                            if (mDocAdapter != null) {
                                // Type 1 clears the backing list before re-adding, so the removed
                                // document disappears and no duplicates appear.
                                loadDocOpen(1);
                            }
                            mDocList.invalidate();
                            mDocList.setHeaderHeight(0);
                            ((MainActivity) mContext).showSelectDocImg(mDocOpenList, 0, position, 0);
                        }
                    }.execute();
                }
            }
        } else {
            mDocAdapter.notifyDataSetChanged();
        }
    }

    /**
     * Closes the open document that matches a library item. The open list is searched by file id,
     * and j ends as that entry's index, which is passed to MainActivity as the position.
     */
    public void onDelDocClick(int position) {
        if (!((MainActivity)mContext).getAuthorityManagement()) {
            ((MainActivity)mContext).showError("请先申请主讲权限");
            return;
        }
        mDocOpenList = mDocDataMng.getDocOpen();
        if (mDocOpenList != null && mDocOpenList.size() > 0) {
            DocItem item = (DocItem) treeViewAdapter.getItem(position);
            byte[] fileId = item.getFileID();
            String docName = item.getName();
            if (docName == null || docName.isEmpty()) {
                return;
            }

            int viewid = 0;
            int j=0;
            for (DocItem itemClose : mDocOpenList) {
                boolean equal = true;
                byte[] srcId = itemClose.getFileID();
                for (int i = 0; i < srcId.length; i++) {
                    if (srcId[i] != fileId[i]) {
                        equal = false;
                        break;
                    }
                }
                if (equal) {
                    viewid = itemClose.getViewId();
                    break;
                }
                j++;
            }

            // A view id of 0 means no open entry matched, so there is nothing to close.
            if (viewid == 0) {
                return;
            }
            final int vid = viewid;
            final int k = j;
            if (mDocManager == null) {
                mDocManager = DocShareManager.getInstance();
            }
            if(!stopThread){
                new AsyncTask<Void,Void,Void>(){
                    @Override
                    protected void onPreExecute() {
                        stopThread = true;
                        super.onPreExecute();
                    }
                    @Override
                    protected Void doInBackground(Void... params) {
                        mDocManager.ExitOpenDoc(vid, 0);
                        return null;
                    }

                    @Override
                    protected void onPostExecute(Void result) {
                        stopThread = false;
                        mDocDataMng.removeDocOpenByViewId(vid);
                        mDocOpenList = mDocDataMng.getDocOpen();
                        if (treeViewAdapter != null) {
                            treeViewAdapter.notifyDataSetChanged();
                        }
                        mDocList.invalidate();
                        ((MainActivity) mContext)
                                .showSelectDocImg(mDocOpenList, 0, k, 0);
                    }
                }.execute();

            }
        } else {
            treeViewAdapter.notifyDataSetChanged();
        }
    }

    /**
     * Works only once the library adapter exists; it reloads the open list so the tree can redraw
     * its open-state marks.
     */
    public void refreshLibDoc() {
        if (treeViewAdapter != null) {
            mDocOpenList = mDocDataMng.getDocOpen();
            treeViewAdapter.notifyDataSetChanged();
        }
    }

    /**
     * Rebuilds the open-documents list from DocDataMng, clearing first so entries are not doubled.
     */
    public void refreshDoc() {
        if (mDocAdapter != null) {
            mDocOpenList = mDocDataMng.getDocOpen();
            Log.w("tag","mDocAdapter mDocOpenList = " + mDocOpenList.size());
            getOpenDocData.clear();
            getDataOpenDoc(false);
        }
    }

    public void setFresh(boolean b) {  //刷新文档的Flag
        refresh = b;
    }
    public boolean getFresh() {
        return refresh;
    }

    /**
     * Enables pull refresh only while the open-documents list is shown.
     */
    public void setCanPullRefresh() {  //文档列表可否下来刷新
        if (DirType.STATUS_DOC_LIB != mDirType.mDocType) {
            mDocList.setCanPullRefresh(false);
        } else {
            mDocList.setCanPullRefresh(true);
        }
    }
    public void setPullRefresh() {
        mDocList.setCanPullRefresh(true);
    }
    /**
     * From library mode it returns to open documents. Otherwise it enters library mode: when
     * getConfMode is true it asks the server and waits for the handler, and when false it shows
     * whatever library data is already held, without a request.
     */
    private void switchDocType() {
        if (mDirType.mDocType == DirType.STATUS_DOC_OPEN) {
            mDocList.setCanPullRefresh(true);
            headNavigation.setVisibility(View.GONE);
            mTitleTip.setText(R.string.doc_open_str);
            mDirType.mBtnDoc.setText(R.string.doc_lib_str);
            loadDocOpen(1);
            // The mode changes only after loadDocOpen has swapped the adapter.
            mDirType.mDocType = DirType.STATUS_DOC_LIB;
        } else {
            if (!((MainActivity)mContext).getAuthorityManagement()) {
                mDocList.setCanPullRefresh(false);
            } else {
                mDocList.setCanPullRefresh(true);
            }
            if (((MainActivity)mContext).getConfMode()) {
                // Marks this as a button request, so the handler resets to top level and switches
                // the mode itself.
                btnOrRefresh = false;
                if (!stopThread) {
                    new AsyncTask<Void, Void, Void>(){
                        @Override
                        protected void onPreExecute() {
                            pd.setTitle("加载数据...");
                            pd.show();
                            pd.setContentView(R.layout.refresh_loading_dialog);
                            stopThread = true;
                            if (null == mDocLibManager) {
                                mDocLibManager = DocShareManager.getInstance();
                                mDocLibManager.addHandler(DocManagerHandler);
                            }
                            super.onPreExecute();
                        }
                        @Override
                        protected Void doInBackground(Void... params) {
                            mDocLibManager.RequestRefreshFile();
                            return null;
                        }
                        @Override
                        protected void onPostExecute(Void result) {
                            stopThread = false;
                        }
                    }.execute();
                }
            } else {
                // Creates the lists on first use, since no server answer may have built them yet.
                if (docElement == null || docElementData == null) {
                    docElement = new ArrayList<DocItem>();
                    docElementData = new ArrayList<DocItem>();
                }
                if (getNextPageDocList == null) {
                    getNextPageDocList = new ArrayList<DocItem>();
                }
                getNextPageDocList.clear();
                mTitleTip.setText(R.string.doc_lib_str);
                mDirType.mBtnDoc.setText(R.string.doc_open_str);
                mDirType.mDocType = DirType.STATUS_DOC_OPEN;
                // A first visit without server data starts from a 16-byte all-zero folder id, the
                // form isRoot counts as top level.
                if (fileIDs == null) {
                    fileIDs = new byte[16];
                    for (int i = 0;i < fileIDs.length;i++) {
                        fileIDs[i] = 0x0;
                    }
                }
                loadDocLib();
                // Overrides the footer that loadDocLib set, so no load-more is offered on this
                // path.
                mDocList.setFootViewIsOver();
            }
        }
    }

    /**
     * Type 1 clears the backing list first, while type 0 only appends. Each call builds a new
     * DocAdapter and selects row 1, the first item after the leading row that click handling
     * skips.
     */
    private void loadDocOpen(int type) {
        if (getOpenDocData == null) {
            getOpenDocData = new ArrayList<DocItem>();
        }

        if (type == 1) {
            getOpenDocData.clear();
        }

        getOpenDocData.addAll(mDocDataMng.getDocOpen());

        mDocAdapter = new DocAdapter(mContext, getOpenDocData, this);
        mDocList.setAdapter(mDocAdapter);
        mDocList.setSelection(1);
        // With 20 or fewer entries the footer is marked finished; with more, the footer state is
        // left as it was.
        if (page >= getOpenDocData.size()) {
            mDocList.setFootViewIsOver();
        }
    }

    /**
     * Appends every open document and resets the adapter; callers clear getOpenDocData first. With
     * isPull it also ends the pull animation.
     */
    private void getDataOpenDoc(boolean isPull) {
        getOpenDocData.addAll(mDocDataMng.getDocOpen());                                //获得消息文档数据
        if (page >= getOpenDocData.size()) {
            mDocList.setFootViewIsOver();
        } else {
            mDocList.setFootViewIsMore(null, 0);
        }
        mDocAdapter.reset(getOpenDocData);
        mDocAdapter.notifyDataSetChanged();

        if (isPull) {
            mDocList.completeRefreshing();
        }
    }

    /**
     * With isPull it only starts a server request, and the handler does the rest. Otherwise it
     * moves up to one page from the front of docElement; 45 items show as 20, then 40, then 45,
     * and the footer turns to finished when the count reaches docElementSize.
     */
    private void getDataLibDoc( final boolean isPull) {
        if (getNextPageDocList == null) {
            getNextPageDocList = new ArrayList<DocItem>();
        }
        if (isPull) {
            if (!stopThread) {
                new AsyncTask<Void, Void, Void>(){
                    @Override
                    protected void onPreExecute() {
                        pd.setTitle("加载数据...");
                        pd.show();
                        pd.setContentView(R.layout.refresh_loading_dialog);
                        stopThread = true;
                        if (null == mDocLibManager) {
                            mDocLibManager = DocShareManager.getInstance();
                            mDocLibManager.addHandler(DocManagerHandler);
                        }
                        super.onPreExecute();
                    }
                    @Override
                    protected Void doInBackground(Void... params) {
                        mDocLibManager.RequestRefreshFile();
                        return null;
                    }
                    @Override
                    protected void onPostExecute(Void result) {
                        stopThread = false;
                    }
                }.execute();
            }
        } else {
            int size;
            if (page <= docElement.size()) {
                for (int i = 0; i < page; i++) {
                    getNextPageDocList.add(docElement.get(0));
                    // Sorting after each addition keeps the visible page ordered as it grows.
                    DoOrder();
                    docElement.remove(0);
                }
            } else {
                size = docElement.size();
                for (int i = 0; i < size; i++) {
                    getNextPageDocList.add(docElement.get(0));
                    DoOrder();
                    docElement.remove(0);
                }
            }

            if (getNextPageDocList.size() >= docElementSize) {
                mDocList.setFootViewIsOver();
            } else {
                mDocList.setFootViewIsMore(null, 0);
            }
            treeViewAdapter.reset(getNextPageDocList);
            treeViewAdapter.notifyDataSetChanged();
        }
    }

    /**
     * The adapter receives both the visible page and the full data set, so the tree view can
     * consult all items.
     */
    private void loadDocLib() {
        LayoutInflater inflater = (LayoutInflater) mContext.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        treeViewAdapter = new TreeViewAdapter(mContext, getNextPageDocList, docElementData, inflater, this);

        mDocList.setAdapter(treeViewAdapter);
        if (getNextPageDocList.size() >= docElementSize) {
            mDocList.setFootViewIsOver();
        } else {
            mDocList.setFootViewIsMore(null, 0);
        }
    }

    /**
     * Replaces the library list in DocDataMng: the names are split on spaces into at most docCount
     * parts, and each index's page count is read from mDocManager. A count of 0 leaves the library
     * untouched.
     */
    private void getDocLibList(String docNameStr,int docCount) {
        int i;
        if (docCount > 0) {
            mDocDataMng.clearDocLib();

            int pages[] = new int[docCount];
            String name[] = docNameStr.split(" ",docCount);

            for (i = 0; i < docCount; i++) {
                pages[i] = mDocManager.GetFilePages(i);
            }
            mDocDataMng.addDocLib(name, pages);
        }
    }
    //生成文档层次结构
    private void getDocLibListElements(ArrayList<DocItem> mDocItemList) {
        if (docElement == null || docElementData == null) {
            docElement = new ArrayList<DocItem>();
            docElementData = new ArrayList<DocItem>();
        }
        if (docElement != null || docElement.size() > 0) {
            docElement.clear();
        }
        if (docElementData != null || docElementData.size() > 0) {
            docElementData.clear();
        }

        for (DocItem item : mDocItemList) {
            boolean flag = isRoot(item);
            if (flag) {
                if (!btnOrRefresh) {
                    // Only on the button path is navigation reset to the top-level parent id; a
                    // pull refresh keeps the folder the user is in.
                    rootIDs = item.getRootID();
                    fileIDs = rootIDs;
                }
                docElement.add(item);
            }
            docElementData.add(item);
        }

        // Refresh path: the top-level items are discarded and refreshCur re-lists the folder named
        // by fileIDs from the new data.
        if (!btnOrRefresh) {
            headNavigation.setVisibility(View.GONE);
            setNextPageDocList(docElement);
        } else {
            docElement.clear();
            refreshCur();  
        }
    }

    /**
     * Collects the items whose rootID begins with fileIDs, the children of the current folder, and
     * shows their first page.
     */
    private void refreshCur() {
        boolean flag = false;
        for (int i = 0; i < docElementData.size(); i++) {
            DocItem docItem = docElementData.get(i);
            byte[] rootID = docItem.getRootID();
            for (int j = 0; j < fileIDs.length; j++) {
                if (fileIDs[j] == rootID[j]) {
                    flag = true;
                } else {
                    flag = false;
                    break;
                }
            }
            if (flag) {
                docElement.add(docItem);
            }
        }
        setNextPageDocList(docElement);
    }

    /**
     * Resets the visible page, records the folder size before items are removed, then moves up to
     * one page out of docElement; with 7 items it moves all 7 and sets docElementSize to 7.
     */
    private void setNextPageDocList(ArrayList<DocItem> docElement) {
        if (getNextPageDocList == null) {
            getNextPageDocList = new ArrayList<DocItem>();
        }
        getNextPageDocList.clear();
        docElementSize = docElement.size();
        int size;

        if (docElementSize < page) {
            size = docElementSize;
        } else {
            size = page;
        }
        for (int i = 0; i < size; i++) {
            getNextPageDocList.add(docElement.get(0));
            DoOrder();
            docElement.remove(0);
        }
    }

    // 排序
    private void DoOrder() {
        Collections.sort(getNextPageDocList, new Comparator<DocItem>() {
            public int compare(DocItem lhs, DocItem rhs) {
                int result = 0;
                if (rhs.getDirType() == 1) {
                    //不做处理
                } else
                if (rhs.getDirType() == 2) {
                    Collator cn;
                    String str;
                    // Taking the first character needs a non-empty name on lhs.
                    str = lhs.getName().substring(0, 1);
                    if (IsEnglish(str)) {
                        cn = Collator.getInstance(Locale.getDefault());
                        result = cn.compare(lhs.getName(), rhs.getName());
                    } else {
                        cn = Collator.getInstance(Locale.CHINA);
                        result = cn.compare(lhs.getName(), rhs.getName());
                    }
                } else {
                    result = -1;
                }
                return result;
            }
        });
    }

    /**
     * True only when the first character is an ASCII letter, codes 65 to 90 or 97 to 122. "Report"
     * starts with 82 and gives true, "1abc" starts with 49 and gives false. An empty string
     * throws.
     */
    public static boolean IsEnglish(String s) {
        int i = s.charAt(0);
        if((i>=65 && i<=90)||(i>=97 && i<=122)){
            return true;
        }
        else{
            return false;
        }
    }

    /**
     * An item is top level when every byte of its rootID is zero; an empty rootID also counts.
     */
    private boolean isRoot(DocItem item) {
        boolean equal = true;
        byte[] rootID = item.getRootID();
        for (int i = 0; i < rootID.length; i++) {
            if (rootID[i] != 0) {
                equal = false;
                break;
            }
        }
        return equal;
    }

    /**
     * Returns the list from the last STATE_REFRESHFILE message, or null before any has arrived.
     */
    public List<DocItem> getListItem() {
        return mDocItemList;
    }
}
