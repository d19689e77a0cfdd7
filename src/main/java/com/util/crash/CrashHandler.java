/*
 * A process-wide singleton that installs itself as the default handler for uncaught exceptions.
 * init must run before a crash: it stores the context and directory name and remembers the
 * previous default handler. On a crash, uncaughtException first writes a report with a timestamp,
 * the app version name and the stack trace to a file under external storage. It then passes the
 * exception to the remembered handler, so the usual crash handling still happens.
 */
package com.util.crash;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Environment;
import android.util.Log;

import java.io.File;
import java.io.FileOutputStream;
import java.io.PrintWriter;
import java.io.StringWriter;
import java.text.SimpleDateFormat;
import java.util.Date;

/**
 * 未捕获异常处理：把异常信息写入SD卡上的日志文件，再交给系统默认处理。
 */
public class CrashHandler implements Thread.UncaughtExceptionHandler {
	private static final String TAG = "CrashHandler";
	private static CrashHandler sInstance = null;

	private Thread.UncaughtExceptionHandler mDefaultHandler;
	private Context mContext;
	private String mDirName;

	private CrashHandler() {
	}

	/**
	 * Synchronized so that concurrent first calls still create only one instance.
	 */
	public static synchronized CrashHandler getInstance() {
		if (sInstance == null) {
			sInstance = new CrashHandler();
		}
		return sInstance;
	}

	public void init(Context context, String dirName) {
		mContext = context;
		mDirName = dirName;
		// The previous handler is saved before it is replaced so that uncaughtException can still
		// pass crashes on to it.
		mDefaultHandler = Thread.getDefaultUncaughtExceptionHandler();
		Thread.setDefaultUncaughtExceptionHandler(this);
	}

	@Override
	public void uncaughtException(Thread thread, Throwable ex) {
		saveCrashInfo(ex);
		if (mDefaultHandler != null) {
			mDefaultHandler.uncaughtException(thread, ex);
		}
	}

	// 保存错误信息到文件中
	private void saveCrashInfo(Throwable ex) {
		// The same timestamp goes into the report and the file name, so two crashes in the same
		// second write to one name and the later one replaces the earlier file.
		String time = new SimpleDateFormat("yyyy-MM-dd-HH-mm-ss").format(new Date());
		StringWriter writer = new StringWriter();
		PrintWriter printWriter = new PrintWriter(writer);
		printWriter.println("time=" + time);
		printWriter.println("versionName=" + getVersionName());
		ex.printStackTrace(printWriter);
		// The whole report is built in memory before any file is touched, so building it does not
		// depend on storage being writable.
		printWriter.close();
		try {
			File dir = new File(Environment.getExternalStorageDirectory(), mDirName);
			// The result of mkdirs is not checked; if the directory is missing, opening the stream
			// throws and the catch below logs it.
			dir.mkdirs();
			FileOutputStream fos = new FileOutputStream(new File(dir, "crash-" + time + ".log"));
			fos.write(writer.toString().getBytes("UTF-8"));
			fos.close();
		} catch (Exception e) {
			Log.e(TAG, "an error occured while writing file...", e);
		}
	}

	private String getVersionName() {
		try {
			PackageInfo pi = mContext.getPackageManager().getPackageInfo(mContext.getPackageName(), 0);
			return pi.versionName;
		} catch (PackageManager.NameNotFoundException e) {
			// An empty string replaces the version name when the package lookup fails, so the
			// handler itself does not throw.
			return "";
		}
	}
}
