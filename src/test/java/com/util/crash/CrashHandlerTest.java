/*
 * Checks that CrashApplication.onCreate installs a default uncaught-exception handler. That
 * handler must write exactly one log under the welrobex folder of external storage, containing
 * versionName=1.0.0 and the exception, and still pass the same exception on to the handler set
 * before it.
 */
package com.util.crash;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import android.os.Environment;

import com.CrashApplication;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.nio.file.Files;

/** A crash is written to a log before the app goes down. */
@RunWith(RobolectricTestRunner.class)
public class CrashHandlerTest {
    @Test
    public void uncaughtExceptionIsLoggedWithVersionAndHandedOn() throws Exception {
        final Throwable[] handedOn = new Throwable[1];
        Thread.UncaughtExceptionHandler system = new Thread.UncaughtExceptionHandler() {
            @Override
            public void uncaughtException(Thread t, Throwable e) {
                handedOn[0] = e;
            }
        };
        // Installed before onCreate so the app's handler has an earlier handler to forward to.
        Thread.setDefaultUncaughtExceptionHandler(system);
        try {
            ((CrashApplication) RuntimeEnvironment.getApplication()).onCreate();
            IllegalStateException crash = new IllegalStateException("boom");
            Thread.getDefaultUncaughtExceptionHandler().uncaughtException(Thread.currentThread(), crash);

            assertSame(crash, handedOn[0]);
            File[] logs = new File(Environment.getExternalStorageDirectory(), "welrobex").listFiles();
            assertEquals(1, logs.length);
            String log = new String(Files.readAllBytes(logs[0].toPath()), "UTF-8");
            assertTrue(log, log.contains("versionName=1.0.0") && log.contains("IllegalStateException: boom"));
        } finally {
            // Clears the default handler so the app's handler does not outlive this test.
            Thread.setDefaultUncaughtExceptionHandler(null);
        }
    }
}
