/*
 * Requests the device's coarse location for a numbered request type, asking for the location
 * permission first when it is missing. getLocationInfo either starts LocationService with a
 * listener bound to that type, or issues a permission request that carries the type in both the
 * request code and the extra string. onRequestPermissionResult reads the type back from the extra
 * and retries getLocationInfo when the permission is granted, or shows a tip when it is denied.
 * The listener reads coordinates, phone identifiers and the cell and Wi-Fi lists from
 * LocationService and passes them to the Lbs wrapper under the same request type; on failure it
 * passes a mapped failure code instead.
 */
package com.tencent.msdk.lbs;

import android.Manifest;
import android.app.Activity;
import android.content.Context;
import android.content.pm.PackageManager;
import android.content.res.Resources;
import android.telephony.TelephonyManager;
import android.text.TextUtils;
import android.widget.Toast;

import com.tencent.msdk.framework.MSDKEnv;
import com.tencent.msdk.framework.mlog.MLog;
import com.tencent.msdk.framework.permission.PermissionChecker;

import java.util.Vector;

import org.json.JSONArray;
import org.json.JSONObject;

public class LbsRefactor {
    /**
     * Offset added to the request type to form the permission request code, e.g. type 3 gives
     * 10101003, and the result callback recomputes the same sum to recognise its own requests.
     */
    private static int request_code_base = 10101000;

    /**
     * 请求地理位置信息，带权限检查
     */
    public static void getLocationInfo(int reqType) {
        Activity activity = com.tencent.msdk.framework.MSDKEnv.getInstance().currentActivity;
        String permission = Manifest.permission.ACCESS_COARSE_LOCATION;
        boolean hasPermission = PermissionChecker.checkPermission(activity, permission);
        MLog.i("hasPermission=" + hasPermission);
        if (hasPermission) {
            // Init must run before getInstance so the service is bound to the current activity;
            // each call creates a fresh listener carrying this request's type.
            LocationService.Init(activity);
            LocationService.getInstance().startLocating(new LocationListener(reqType));
        } else {
            // The type is sent twice, offset in the request code and as plain text in the extra,
            // so the result callback can recover it and then check that the code matches.
            PermissionChecker.requestPermissions(activity, permission, request_code_base
                    + reqType, "" + reqType);
        }
    }

    /**
     * 权限确认结果回调处理
     */
    public static void onRequestPermissionResult(int requestCode, String resultFromMSDK,
            String[] permissions, int[] grantResults) {
        MLog.i("onRequestPermissionResult:requestCode=" + requestCode + " extra="
                + resultFromMSDK);
        try {
            // The extra is the type string written by getLocationInfo; a non-numeric extra throws
            // NumberFormatException, which is only logged.
            int reqtype = Integer.valueOf(resultFromMSDK);
            // Results for other request codes are ignored, e.g. extra "3" only matches requestCode
            // 10101003.
            if (requestCode == request_code_base + reqtype) {
                // An empty grantResults array counts as a denial, the same as an explicit refusal.
                if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                    // Calling back into getLocationInfo rechecks the permission, which now passes,
                    // so locating starts.
                    getLocationInfo(reqtype);
                } else {// 用户不允许获取权限
                    Activity activity = com.tencent.msdk.framework.MSDKEnv.getInstance().currentActivity;
                    Toast.makeText(activity, getLbsTips(activity), Toast.LENGTH_SHORT).show();
                }
            }
        } catch (NumberFormatException ex) {
            MLog.i("onRequestPermissionResult NumberFormatException");
            MLog.e(ex);
        }
    }

    /**
     * 获取Lbs tips
     */
    private static String getLbsTips(Context context) {
        // Looks up the string resource msdk_open_lbs_tips by name at runtime so the host app can
        // supply its own text; getIdentifier returns 0 when no such resource exists.
        String msdkOpenLBSTips = null;
        // 非空检查
        if (context != null) {
            // 从资源读取提示用户的tips
            Resources resources = context.getResources();
            int open_lbs_tips_id = resources.getIdentifier("msdk_open_lbs_tips",
                    "string", context.getPackageName());
            if (open_lbs_tips_id != 0) {
                msdkOpenLBSTips = resources.getString(open_lbs_tips_id);
            }
        } else {
            MLog.w("context is null");
        }

        // 默认tips
        if (TextUtils.isEmpty(msdkOpenLBSTips)) {
            // Built-in text used when the context is null, the resource is missing or its value is
            // empty.
            msdkOpenLBSTips = "请在设置中开启位置权限";
        }
        return msdkOpenLBSTips;
    }

    /**
     * LocationListener 对象
     */
    static class LocationListener implements LocationService.LocatorListener {
        /**
         * Request type echoed back with every success or failure result.
         */
        private int reqType = -1;

        public LocationListener(int type) {
            this.reqType = type;
        }

        @Override
        public void onSuccess(int resultCode) {
            MLog.i("Get phone location success, resultCode:" + resultCode);

            // Coordinates are read from the shared LocationService singleton after it reports
            // success, not passed in the callback.
            double latitude = LocationService.getInstance().getLatitude();
            double longtitude = LocationService.getInstance().getLongitude();

            // 设备基本信息，qq 传入默认值
            // extra json对象
            JSONObject extra = new JSONObject();
            // The TelephonyManager comes from the current activity; an exception thrown while
            // reading the identifiers, such as a SecurityException, is caught, leaving the later
            // keys unset in extra.
            TelephonyManager tm = (TelephonyManager) MSDKEnv.getInstance().currentActivity.getSystemService(Activity.TELEPHONY_SERVICE);
            try {
                extra.put("imei", tm.getDeviceId());
                extra.put("imsi", tm.getSubscriberId());
                extra.put("phonenum", tm.getLine1Number());
                extra.put("qq", 10000);
            } catch (Exception e) {
                e.printStackTrace();
            }

            // cell
            JSONArray cellJsonArray = new JSONArray();
            Vector<CellIDInfo> list4cell = LocationService.getInstance().getCellInfoList();
            // Locking the Vector is needed because its iterator is not synchronized; holding the
            // monitor blocks other synchronized Vector calls from changing it during the loop.
            synchronized (list4cell) {
                for (CellIDInfo info : list4cell) {
                    LocationInfo.Cell cell = new LocationInfo.Cell();
                    cell.setCellid(info.cellId);
                    cell.setLac(info.locationAreaCode);
                    cell.setMcc(info.mobileCountryCode);
                    cell.setMnc(info.mobileNetworkCode);
                    cell.setRssi(info.rssi);
                    cellJsonArray.put(cell);
                }
            }

            // wifi
            JSONArray wifiJsonArray = new JSONArray();
            Vector<WifiInfo> list4wifi = LocationService.getInstance().getWifiInfoList();
            synchronized (list4wifi) {
                for (WifiInfo info : list4wifi) {
                    LocationInfo.Wifi wifi = new LocationInfo.Wifi();
                    wifi.setMac(info.mac);
                    wifi.setRssi(info.rssi);
                    wifiJsonArray.put(wifi);
                }
            }

            // Longitude is passed before latitude.
            com.tencent.msdk.sdkwrapper.lbs.Lbs.locationSucceed(reqType, longtitude, latitude, extra.toString(),
                    cellJsonArray.toString(), wifiJsonArray.toString());
        }

        @Override
        public void onFail(int errorCode) {
            MLog.i("Get phone location success, errorCode:" + errorCode);
            // Maps the locator's error code to the wrapper's result: 0 becomes -4, 1 becomes -5,
            // and any other code is reported as 0.
            int locrettype = 0;
            if (errorCode == 0) {
                locrettype = -4;
            } else if (errorCode == 1) {
                locrettype = -5;
            }
            com.tencent.msdk.sdkwrapper.lbs.Lbs.locationFail(reqType, locrettype);
        }
    }

}
