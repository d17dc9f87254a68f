/*
 * Tests that the app's counters, crash log and exchange-app events reach the local server's
 * statistics endpoint. Each test starts the app, triggers the event, and polls the server's
 * received reports, a list of parameter maps in arrival order. The helpers search that list in
 * different ways: from the end for a key, from the start for the install event, or from a given
 * index for a signed-out counter report. A new server per test keeps one test's reports out of
 * another's.
 */
package com.youdao.note.reports;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;

import com.youdao.note.LogRecorder;
import com.youdao.note.StartTest;
import com.youdao.note.YNoteApplication;
import com.youdao.note.data.NeteaseExchangeAppInfo;
import com.youdao.note.logic.NeteaseExchangeHelper;
import com.youdao.note.stubserver.StubServer;
import com.youdao.note.utils.CrashHandler;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowApplication;

import java.io.File;
import java.util.List;
import java.util.Map;

/** Usage counters, crash logs and app-exchange events go to the server's statistics endpoints. */
@RunWith(RobolectricTestRunner.class)
public class ReportsTest {
    /**
     * Server for the current test; its report list grows as the app's reports arrive.
     */
    private StubServer mServer;

    @Before
    public void setUp() throws Exception {
        mServer = StartTest.startLocalServer();
    }

    @After
    public void tearDown() {
        StartTest.stop(mServer);
    }

    /**
     * Scans from the newest report back, so a key sent more than once returns its latest report,
     * or null when none has it.
     */
    private Map<String, String> lastReportWith(String key) {
        List<Map<String, String>> reports = mServer.getReports();
        for (int i = reports.size() - 1; i >= 0; i--) {
            if (reports.get(i).containsKey(key)) {
                return reports.get(i);
            }
        }
        return null;
    }

    /**
     * Returns the earliest report whose event is "install", or null while none has arrived.
     */
    private Map<String, String> installReport() {
        for (Map<String, String> report : mServer.getReports()) {
            if ("install".equals(report.get("event"))) {
                return report;
            }
        }
        return null;
    }

    /** The first counter report (LoginStatus signed out) received after the given count. */
    private Map<String, String> nextCounterReport(int after) {
        List<Map<String, String>> reports = mServer.getReports();
        // Starting at the given index skips reports already seen: with 5 reports taken before,
        // only index 5 and later are searched.
        for (int i = after; i < reports.size(); i++) {
            if (String.valueOf(LogRecorder.LOGIN_STATUS_UNLOGIN).equals(reports.get(i).get("LoginStatus"))) {
                return reports.get(i);
            }
        }
        return null;
    }

    @Test
    public void countersGoToTheServerOnceEach() throws Exception {
        StartTest.startToMain();
        final LogRecorder recorder = YNoteApplication.getInstance().getLogRecorder();
        // Counted twice, so the first report must carry "2".
        recorder.addTime("CopyURLTimes");
        recorder.addTime("CopyURLTimes");
        recorder.report();
        // Waits for both the server to receive the report and the recorder to mark that it has
        // reported.
        StartTest.waitFor("report", () -> nextCounterReport(0) != null && recorder.isEverReport());
        assertEquals("2", nextCounterReport(0).get("CopyURLTimes"));

        // what the server took is cleared: the next report counts from zero
        final int before = mServer.getReports().size();
        recorder.report();
        StartTest.waitFor("second report", () -> nextCounterReport(before) != null);
        // The second report starts after the first was cleared, so the count is "0", not "2"
        // again.
        assertEquals("0", nextCounterReport(before).get("CopyURLTimes"));
    }

    @Test
    public void crashIsCountedLoggedAndReported() throws Exception {
        StartTest.startToMain();
        final LogRecorder recorder = YNoteApplication.getInstance().getLogRecorder();
        // A one-element array lets the callback lambda set a flag the test can read.
        final boolean[] called = new boolean[1];
        // the handler that the app installed at its start; its callback stands in for ending the process
        ((CrashHandler) Thread.getDefaultUncaughtExceptionHandler()).setCallBack(() -> called[0] = true);
        // The exception is thrown on a new thread and never caught, so it goes to the default
        // handler the app installed.
        new Thread(() -> {
            throw new IllegalStateException("boom in a worker");
        }).start();
        StartTest.waitFor("crash handled", () -> called[0]);
        // The single crash is counted once.
        assertEquals(1, recorder.getCrashTimes());
        // Waits until the crash log has arrived and the recorder's count of crashes not yet
        // reported is back to zero.
        StartTest.waitFor("crash log sent", () -> lastReportWith("logType") != null && recorder.getNotReportCrashTimes() == 0);
        Map<String, String> report = lastReportWith("logType");
        assertEquals("crash", report.get("logType"));
        // The sent log carries the exception's message.
        assertTrue(report.get("log").contains("boom in a worker"));
    }

    @Test
    public void exchangeAppIsDownloadedInstalledAndReported() throws Exception {
        StartTest.startToMain();
        YNoteApplication app = YNoteApplication.getInstance();
        String url = mServer.putDownload("partner.apk", new byte[] {1, 2, 3});
        // Built from JSON with just an app id and the URL the server serves the three bytes at.
        NeteaseExchangeAppInfo info = NeteaseExchangeAppInfo.fromJsonObject(
                new JSONObject().put("appId", "partner").put("downloadUrl", url));
        new NeteaseExchangeHelper(app, info).downloadExchangeApp();
        final ShadowApplication shadow = shadowOf(app);
        StartTest.waitFor("install asked", () -> shadow.peekNextStartedActivity() != null);
        Intent install = shadow.getNextStartedActivity();
        // The helper opens the downloaded file with the view action and the Android package type.
        assertEquals(Intent.ACTION_VIEW, install.getAction());
        assertEquals("application/vnd.android.package-archive", install.getType());
        assertEquals(3, new File(install.getData().getPath()).length());
        // the events' reports go out each on its own, so they may arrive in any order
        StartTest.waitFor("events reported", () -> installReport() != null);
        // The install event's message names the app id given above.
        assertTrue(installReport().get("msg").contains("partner"));
    }
}
