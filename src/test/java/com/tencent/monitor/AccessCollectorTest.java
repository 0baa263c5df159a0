/*
 * Checks the access-report path end to end under Robolectric: records from
 * AccessCollector.collect, or from the MonitorReport engine calls, are posted to a local
 * ReportServer, and each test reads the decoded batch back with server.poll. setUp points the app
 * at a new server and flushes one "start" record through it, so records left by an earlier test
 * cannot mix into a later batch. The tests then change interval, count limit and frequency to show
 * when a batch is sent, which records a frequency keeps, and that a server that never answers does
 * not hold up collect.
 */
package com.tencent.monitor;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;

import com.tencent.jni.MonitorReport;
import com.tencent.main.ActivityMain;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowSystemClock;

import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.time.Duration;
import java.util.List;
import java.util.Map;

import reportserver.ReportServer;

@RunWith(RobolectricTestRunner.class)
public class AccessCollectorTest {
    private ReportServer server;
    /**
     * Obtained through getInstance, so its limits and pending records carry over from test to
     * test; setUp resets the limits before each body runs.
     */
    private AccessCollector collector;

    @Before
    public void setUp() throws Exception {
        // Port 0 lets the system pick a free port; url() then gives the address that pointAt
        // writes into the meta-data.
        server = new ReportServer(0);
        pointAt(server.url());
        collector = AccessCollector.getInstance();
        limits(60000, 1, 1); // sends whatever an earlier test left, and starts the interval now
        // With the count limit at 1, this single record is enough to send a batch to the new
        // server.
        collector.collect(record("start"));
        // Waiting for that batch shows the new address is in use before the body starts; poll
        // returns null when nothing arrives within the given milliseconds, which the assertNull
        // checks below rely on.
        assertNotNull(server.poll(5000));
    }

    @After
    public void tearDown() {
        server.stop();
    }

    /** Sets the report address in the app's meta-data, as the manifest would, starts the app, then reports as the engine does. */
    private static void pointAt(String url) {
        Application app = RuntimeEnvironment.getApplication();
        // Writes into the package info that Robolectric keeps for this app, and does so before the
        // activity and the report instance are created.
        shadowOf(app.getPackageManager()).getInternalMutablePackageInfo(app.getPackageName())
                .applicationInfo.metaData.putString(AccessCollector.META_REPORT_URL, url);
        Robolectric.buildActivity(ActivityMain.class).setup();
        MonitorReport.CreateReportInstance();
    }

    /**
     * Sets all three limits on the shared collector; setUp's (60000, 1, 1) sends every record at
     * once, and no test restores its own values because setUp runs again.
     */
    private void limits(long interval, int count, int frequency) {
        collector.setInterval(interval);
        collector.setCountLimit(count);
        collector.setFrequency(frequency);
    }

    private Statistic record(String cmd) {
        Statistic statistic = collector.create();
        statistic.setValue(Statistic.CommandId, cmd);
        return statistic;
    }

    /**
     * Joins each record's commandid with commas, for example records a, b, c give "a,b,c"; an
     * empty post gives "".
     */
    private String cmds(List<Map<String, String>> post) {
        StringBuilder sb = new StringBuilder();
        for (Map<String, String> record : post) sb.append(sb.length() > 0 ? "," : "").append(record.get("commandid"));
        return sb.toString();
    }

    @Test
    public void engineReportsReachServer() throws Exception {
        MonitorReport.SetQUA("V1_AND_TX_1.0");
        MonitorReport.SetAppID(1001);
        MonitorReport.SetReleaseVersion("2.3");
        MonitorReport.SetBuildVersion("456");
        MonitorReport.SetReportInterval(60000);
        // A count limit of 2 with sample rate 1 makes the two ReportData calls below arrive as a
        // single batch of two.
        MonitorReport.SetCountLimited(2);
        MonitorReport.SetSampleRate(1);
        MonitorReport.ReportData("login.qq.com", 0, 120, "login", 30, 40, 50, "wifi", "cmd_login", 1, "ok", 7, 12345L);
        // The arguments land as follows: the first is commandid, the second seq, the ninth
        // serverip, the eleventh detail and the last touin, as the assertions below trace.
        MonitorReport.ReportData("pay.qq.com", -3, 300, "pay", 31, 41, 51, "wifi", "cmd_pay", 2, "a b&c", 8, 678L);

        List<Map<String, String>> post = server.poll(5000);
        assertEquals(2, post.size());
        Map<String, String> first = post.get(0), second = post.get(1);
        assertEquals("1001", first.get("appid"));
        assertEquals("V1_AND_TX_1.0", first.get("qua"));
        assertEquals("2.3", first.get("releaseversion"));
        assertEquals("456", first.get("build"));
        // apn and dtype come from the device rather than from the call, so only that they are
        // non-empty is checked.
        assertTrue(first.get("apn").length() > 0 && first.get("dtype").length() > 0);
        assertTrue(Long.parseLong(first.get("stime")) > 0);
        assertEquals("login.qq.com", first.get("commandid"));
        assertEquals("12345", first.get("touin"));
        assertEquals("pay.qq.com", second.get("commandid"));
        assertEquals("-3", second.get("seq"));
        // The space and '&' come back unchanged, so whatever encoding the post uses is undone by
        // the server.
        assertEquals("a b&c", second.get("detail"));
        assertEquals("cmd_pay", second.get("serverip"));
    }

    @Test
    public void singleReportKeepsTheLastField() throws Exception {
        Statistic solo = record("solo");
        // A field set after the command id still reaches the server, since with count limit 1
        // collecting sends the record alone.
        solo.setValue(Statistic.RunMode, "debug");
        collector.collect(solo);
        assertEquals("debug", server.poll(5000).get(0).get("runmode"));
    }

    @Test
    public void countLimitAndIntervalTriggerReports() throws Exception {
        // Only the count limit changes; the 60000 ms interval set in setUp keeps running from
        // there.
        collector.setCountLimit(3);
        collector.collect(record("a"));
        collector.collect(record("b"));
        assertNull(server.poll(300));
        collector.collect(record("c"));
        assertEquals("a,b,c", cmds(server.poll(5000)));

        collector.collect(record("d"));
        // The interval is checked when a record is collected: at 59 s nothing is sent, and
        // collecting e at the full 60 s sends d and e together although the count limit of 3 is
        // not reached.
        ShadowSystemClock.advanceBy(Duration.ofSeconds(59));
        assertNull(server.poll(300));
        ShadowSystemClock.advanceBy(Duration.ofSeconds(1));
        collector.collect(record("e"));
        assertEquals("d,e", cmds(server.poll(5000)));
    }

    @Test
    public void keepsOneRecordInFrequency() throws Exception {
        limits(60000, 2, 3);
        // Frequency 3 keeps one record out of each group of three, so of r0 to r5 two are kept,
        // three apart, such as r1 and r4; which one of each group is kept is not fixed, so only
        // the gap is asserted.
        for (int i = 0; i < 6; i++) collector.collect(record("r" + i));
        List<Map<String, String>> post = server.poll(5000);
        assertEquals(2, post.size());
        int first = Integer.parseInt(post.get(0).get("commandid").substring(1));
        assertEquals("r" + (first + 3), post.get(1).get("commandid"));
        // Nothing more arrives, so the four records that were not kept are dropped rather than
        // queued.
        assertNull(server.poll(300));
    }

    @Test
    public void silentServerDoesNotHoldTheCaller() throws Exception {
        // A loopback socket, with backlog 5, that accepts a connection but never answers the
        // request.
        ServerSocket silent = new ServerSocket(0, 5, InetAddress.getLoopbackAddress());
        // sTimeout is static, so its old value is saved here and put back in finally for the other
        // tests.
        int timeout = AccessCollector.sTimeout;
        try {
            silent.setSoTimeout(5000);
            AccessCollector.sTimeout = 1500;
            pointAt("http://127.0.0.1:" + silent.getLocalPort() + "/report");
            long start = System.nanoTime();
            collector.collect(record("lost"));
            // 750_000_000 ns is 750 ms.
            assertTrue(System.nanoTime() - start < 750_000_000L); // did not wait for the answer
            // accept throws after the 5000 ms socket timeout if no report ever connected, so
            // returning proves the post was attempted.
            Socket held = silent.accept(); // the report connected, and gets no answer

            pointAt(server.url());
            // Only "after" arrives, so the collector still sends once pointed back, and the
            // stalled "lost" record is not resent in this batch.
            collector.collect(record("after"));
            assertEquals("after", cmds(server.poll(5000)));
            held.close();
        } finally {
            AccessCollector.sTimeout = timeout;
            silent.close();
        }
    }
}
