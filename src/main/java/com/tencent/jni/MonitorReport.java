/*
 * Keeps one collector client and a context in static fields, and routes settings and reports to
 * the collector singleton. Call setContext first, because CreateReportInstance passes the stored
 * context to the collector. CreateReportInstance must run before any client getter or setter,
 * since those dereference mClientInfo. Report interval, count limit and sample rate go to the
 * collector itself. ReportData builds one statistic per call and hands it to collect.
 */
package com.tencent.jni;

import android.content.Context;
import android.util.Log;

import com.tencent.monitor.AccessCollector;
import com.tencent.monitor.Statistic;

public class MonitorReport {

    private static Context mContext = null;
    private static AccessCollector.Client mClientInfo = null;
    private static Statistic mStatTable = null;


    /**
     * Creates the client only on the first call, so later calls keep its QUA, app id and versions.
     * Each call still re-sends the current context, re-attaches the client and refreshes device
     * info.
     */
    public static void CreateReportInstance() {
        if (mClientInfo == null) {
            mClientInfo = new AccessCollector.Client();
            Log.i("CreateReportInstance", "CreateReportInstance: new Client();");
        }
        AccessCollector.setContext(mContext);
        if (mClientInfo != null) {
            AccessCollector.getInstance().setClient(mClientInfo);
        } else
            Log.e("setContext", "CreateReportInstance: AccessCollector.getInstance().setClient(null);");

        AccessCollector.getInstance().updateDeviceInfo();

    }


    /**
     * Each client accessor dereferences mClientInfo, so calling it before CreateReportInstance
     * throws NullPointerException.
     */
    public static void SetQUA(String qua) {
        mClientInfo.setQUA(qua);
    }

    public static String GetQUA() {
        return mClientInfo.getQUA();
    }

    public static void SetAppID(int appID) {
        mClientInfo.setAppId(appID);
    }

    public static int GetAppID() {
        return mClientInfo.getAppId();
    }

    public static void SetReleaseVersion(String version) {
        mClientInfo.setVersion(version);
    }

    public static String GetReleaseVersion() {
        return mClientInfo.getVersion();
    }

    public static void SetBuildVersion(String build) {
        mClientInfo.setBuild(build);
    }

    public static String GetBuildVersion() {
        return mClientInfo.getBuild();
    }


    public static void SetReportInterval(long interval) {
        AccessCollector.getInstance().setInterval(interval);
    }

    public static long GetReportInterval() {
        return AccessCollector.getInstance().getInterval();

    }


    public static void SetCountLimited(int count) {
        AccessCollector.getInstance().setCountLimit(count);
    }

    public static int GetCountLimited() {
        return AccessCollector.getInstance().getCountLimit();

    }

    public static void SetSampleRate(int samplerate) {
        AccessCollector.getInstance().setFrequency(samplerate);
    }

    public static int GetSampleRate() {
        return AccessCollector.getInstance().getFrequency();
    }


    public static void ReportData(String urlHost, int resultCode, int timeCost, String function_name,
                                  int edge_cost, int app_cost, int webZone_cost, String logicNet, String cmd,
                                  int start, String message, int module, long uin) {
        // Every call gets a new Statistic from the collector, fills it under the collector's
        // numeric column keys and hands the record over with collect.
        Statistic statistic = AccessCollector.getInstance().create();

        // statistic column keys
        statistic.setValue(9, uin);
        statistic.setValue(11, timeCost);    //调用接口的时间
        statistic.setValue(12, edge_cost);
        statistic.setValue(13, app_cost);
        statistic.setValue(14, webZone_cost);
        statistic.setValue(16, start);
        statistic.setValue(18, resultCode);  //返回码
        statistic.setValue(10, urlHost);
        statistic.setValue(15, cmd);            //统计命令字
        statistic.setValue(17, message);
        statistic.setValue(8, module);

        AccessCollector.getInstance().collect(statistic);
        Log.i("ReportData", "ReportData: flush;");
        // The log reads the app id back through GetAppID, so it also needs the client to exist.
        Log.i("ReportData", String.format("--------key:AppID= %d, nUin=%d,CommandId = %s, Detail = %s,TimeCost=%d", GetAppID(), uin, urlHost, message, edge_cost));

    }

    public static void setContext(Context ctx) {
        mContext = ctx;
    }

}
