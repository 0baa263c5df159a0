/*
 * Checks what JNIInterface reports about the device and the network, and how it drives device
 * services, all through Robolectric shadows of the app that StartedApp starts. Battery, phone ids,
 * Wi-Fi, connectivity, screen, files and other packages are set up on shadows and read back
 * through jni. The signal and SMS checks instead read the calls made to NativeEngine, filtered by
 * told. The helpers network and gsm build the active network and the GSM signal strength a test
 * needs.
 */
package com.tencent.jni;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageInfo;
import android.hardware.Sensor;
import android.hardware.SensorManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.BatteryManager;
import android.os.Looper;
import android.os.Vibrator;
import android.telephony.CellInfo;
import android.telephony.SignalStrength;
import android.telephony.SmsManager;
import android.telephony.TelephonyManager;
import android.util.DisplayMetrics;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import nativeengine.NativeEngine;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.CellSignalStrengthGsmBuilder;
import org.robolectric.shadows.ShadowBuild;
import org.robolectric.shadows.ShadowNetworkInfo;
import org.robolectric.shadows.ShadowPowerManager;
import org.robolectric.shadows.ShadowSensor;
import org.robolectric.shadows.ShadowTelephonyManager;
import org.robolectric.shadows.ShadowWifiInfo;
import org.robolectric.shadows.SignalStrengthBuilder;
import org.robolectric.util.ReflectionHelpers;

/** What the engine asks of the device and the network, and the device controls it drives. */
@RunWith(RobolectricTestRunner.class)
public class DeviceTest extends StartedApp {
    /**
     * The activity's Wi-Fi manager; the signal test switches it off and on to choose which signal
     * gets forwarded.
     */
    private WifiManager wifi;
    /**
     * Shadow of the telephony manager, used to set the ids and the signal strength and to reach
     * the phone-state listener that was registered with it.
     */
    private ShadowTelephonyManager phone;

    @Before
    public void setUp() {
        wifi = (WifiManager) activity.getSystemService(Context.WIFI_SERVICE);
        phone = shadowOf((TelephonyManager) activity.getSystemService(Context.TELEPHONY_SERVICE));
    }

    /**
     * Makes a network of the given ConnectivityManager type the active one, or leaves none when
     * type is negative. The type name is set by reflection to WIFI or MOBILE, so code that reads
     * getTypeName finds a name. extraInfo is what getExtraInfo returns, e.g. CMNET.
     */
    private void network(int type, String extraInfo) {
        NetworkInfo info = type < 0 ? null : ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED, type, 0, true, NetworkInfo.State.CONNECTED);
        if (info != null) {
            ReflectionHelpers.setField(info, "mTypeName", type == ConnectivityManager.TYPE_WIFI ? "WIFI" : "MOBILE");
            shadowOf(info).setExtraInfo(extraInfo);
        }
        shadowOf((ConnectivityManager) activity.getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(info);
    }

    /**
     * Lists, in call order, the arguments of each recorded NativeEngine call with this name as
     * Arrays.toString text, e.g. "[1, 0]" for ufoOnWirelessSignalChanged(1, 0).
     */
    private static List<String> told(String name) {
        List<String> calls = new ArrayList<>();
        for (NativeEngine.Call call : NativeEngine.calls()) if (call.name.equals(name)) calls.add(Arrays.toString(call.args));
        return calls;
    }

    @Test
    public void deviceAndNetworkFacts() {
        // half charged, charging over USB: per mille plus 10000
        activity.sendStickyBroadcast(new Intent(Intent.ACTION_BATTERY_CHANGED).putExtra(BatteryManager.EXTRA_LEVEL, 50)
                .putExtra(BatteryManager.EXTRA_SCALE, 100).putExtra(BatteryManager.EXTRA_STATUS, BatteryManager.BATTERY_STATUS_CHARGING)
                .putExtra(BatteryManager.EXTRA_PLUGGED, BatteryManager.BATTERY_PLUGGED_USB));
        // 50 of 100 is 500 per mille, and charging adds 10000, giving 10500.
        assertEquals(10500, jni.ufoGetPowerStatus());

        phone.setDeviceId("861234567890123");
        phone.setSubscriberId("460001234567890");
        assertEquals("861234567890123", jni.ufoGetDeviceIMEI());
        assertEquals("460001234567890", jni.ufoGetDeviceIMSI());
        // Only the low four bits are compared; with this IMEI and the default build they are 0.
        assertEquals(0, jni.ufoCheckSimulatorDevice() & 0xF);
        phone.setDeviceId("000000000000000");
        ShadowBuild.setFingerprint("generic/sdk/generic:35");
        // After both the device id and the fingerprint are changed, the low bits read 3.
        assertEquals(3, jni.ufoCheckSimulatorDevice() & 0xF);
        phone.setDeviceId(null);
        // Without a device id the IMEI getter still returns exactly 16 digits rather than null or
        // an empty string.
        assertTrue(jni.ufoGetDeviceIMEI().matches("\\d{16}"));

        WifiInfo info = ShadowWifiInfo.newInstance();
        shadowOf(info).setMacAddress("0a:1b:2c:3d:4e:5f");
        shadowOf(info).setBSSID("aa:bb:cc:dd:ee:ff");
        shadowOf(info).setSSID("home");
        shadowOf(wifi).setConnectionInfo(info);
        wifi.setWifiEnabled(true);
        assertTrue(jni.ufoIsWifiEnabled());
        // The MAC address and the BSSID come back upper-cased; ufoGetApnInfo(0) gives the BSSID in
        // its stored case and ufoGetApnInfo(1) the SSID with its quotes.
        assertEquals("0A:1B:2C:3D:4E:5F", jni.ufoGetMacAddress());
        assertEquals("AA:BB:CC:DD:EE:FF", jni.ufoGetMacAddressWIFI());
        assertEquals("aa:bb:cc:dd:ee:ff", jni.ufoGetApnInfo(0));
        assertEquals("\"home\"", jni.ufoGetApnInfo(1));
        assertTrue(jni.ufoSetWifiEnabled(false, false));
        assertFalse(jni.ufoIsWifiEnabled());
        // Once Wi-Fi is off, the BSSID query answers UNKNOWN.
        assertEquals("UNKNOWN", jni.ufoGetApnInfo(0));

        network(ConnectivityManager.TYPE_WIFI, null);
        // The APN type is 8 for Wi-Fi, 2 for a mobile network named CMNET, and 0 with no active
        // network, where ufoNetWorkAvailable also turns false.
        assertEquals(8, jni.getApnType());
        assertTrue(jni.ufoNetWorkAvailable());
        network(ConnectivityManager.TYPE_MOBILE, "CMNET");
        assertEquals(2, jni.getApnType());
        network(-1, null);
        assertEquals(0, jni.getApnType());
        assertFalse(jni.ufoNetWorkAvailable());

        DisplayMetrics screen = activity.getResources().getDisplayMetrics();
        assertEquals(screen.widthPixels, jni.getScreenWidth());
        assertEquals(screen.heightPixels, jni.getScreenHeight());
        assertEquals(activity.getFilesDir().getPath(), jni.ufoGetDataDirectory());
        // The source dir must name an existing file, not a folder.
        assertTrue(new File(jni.ufoGetApplicationSourceDir()).isFile());

        // other apps: found, started, installed
        assertFalse(jni.ufoIsApplicationExist("com.tencent.qqgame"));
        PackageInfo hall = new PackageInfo();
        hall.packageName = "com.tencent.qqgame";
        shadowOf(activity.getPackageManager()).installPackage(hall);
        ComponentName main = new ComponentName("com.tencent.qqgame", "com.tencent.qqgame.Main");
        shadowOf(activity.getPackageManager()).addActivityIfNotPresent(main);
        IntentFilter launcher = new IntentFilter(Intent.ACTION_MAIN);
        launcher.addCategory(Intent.CATEGORY_LAUNCHER);
        shadowOf(activity.getPackageManager()).addIntentFilterForActivity(main, launcher);
        assertTrue(jni.ufoIsApplicationExist("com.tencent.qqgame"));
        assertTrue(jni.ufoStartApplication("com.tencent.qqgame"));
        assertEquals(main, shadowOf(activity).getNextStartedActivity().getComponent());
        // A package that is not installed cannot be started and gives false.
        assertFalse(jni.ufoStartApplication("com.tencent.none"));
        jni.ufoInstallPackage("/sdcard/game.apk");
        Intent install = shadowOf(activity).getNextStartedActivity();
        // Installing from a path starts an intent with a file URI for that path and the APK MIME
        // type.
        assertEquals("file:///sdcard/game.apk", install.getDataString());
        assertEquals("application/vnd.android.package-archive", install.getType());
    }

    /**
     * A signal strength holding one GSM cell with the given RSSI in dBm.
     */
    private SignalStrength gsm(int rssi) {
        return SignalStrengthBuilder.newBuilder()
                .setCellSignalStrengths(Arrays.asList(CellSignalStrengthGsmBuilder.newBuilder().setRssi(rssi).build())).build();
    }

    @Test
    public void signalChangesReachTheEngine() {
        // level 0 strongest to 5 none; type 1 the mobile network, 2 Wi-Fi
        network(ConnectivityManager.TYPE_MOBILE, "cmnet");
        // Wi-Fi is off, so mobile signal changes are forwarded to the engine.
        wifi.setWifiEnabled(false);
        assertTrue(jni.ufoRegisterWirelessSignalCallback());
        phone.setSignalStrength(gsm(-60));
        phone.setSignalStrength(gsm(-95));
        // Expected levels: -60 dBm gives 0, -95 gives 2, and an unavailable RSSI gives 5, as does
        // losing the data connection. For Wi-Fi, ActivityMain's receiver turns -50 into 5 -
        // calculateSignalLevel(-50, 6), which is expected to be 0.
        phone.setSignalStrength(gsm(CellInfo.UNAVAILABLE)); // unknown
        phone.getListener().onDataConnectionStateChanged(TelephonyManager.DATA_DISCONNECTED, TelephonyManager.NETWORK_TYPE_LTE);
        Intent rssi = new Intent(WifiManager.RSSI_CHANGED_ACTION).putExtra(WifiManager.EXTRA_NEW_RSSI, -50);
        activity.sendBroadcast(rssi);
        // Broadcasts and listener callbacks are delivered on the main looper, so it is run before
        // the calls are read.
        shadowOf(Looper.getMainLooper()).idle();
        List<String> expected = Arrays.asList("[1, 0]", "[1, 2]", "[1, 5]", "[1, 5]", "[2, 0]");
        assertEquals(expected, told("ufoOnWirelessSignalChanged"));

        // with Wi-Fi on the mobile signal is not told; after unregistering nothing is
        wifi.setWifiEnabled(true);
        // With Wi-Fi on, this mobile change is not forwarded. After unregistering, the same RSSI
        // broadcast is not forwarded either, so the list stays as before.
        phone.setSignalStrength(gsm(-60));
        jni.ufoUnregisterWirelessSignalCallback();
        activity.sendBroadcast(rssi);
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(expected, told("ufoOnWirelessSignalChanged"));
    }

    @Test
    public void deviceControls() throws Exception {
        Vibrator vibrator = (Vibrator) activity.getSystemService(Context.VIBRATOR_SERVICE);
        jni.vibrate(300);
        assertTrue(shadowOf(vibrator).isVibrating());
        // The vibrator runs for exactly the requested 300 milliseconds.
        assertEquals(300, shadowOf(vibrator).getMilliseconds());
        jni.vibrateCancel();
        assertTrue(shadowOf(vibrator).isCancelled());

        // 5 to 255 of the full range, at most 1
        jni.setBrightness(0.5f);
        // The brightness reaches the window's attributes only after the main looper runs; 0.5
        // lands at 0.52 and 1 stays at 1.
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(0.52f, activity.getWindow().getAttributes().screenBrightness, 1e-6f);
        jni.setBrightness(1f);
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(1f, activity.getWindow().getAttributes().screenBrightness, 0f);

        jni.ufoSetKeepScreenOn(true);
        // Keeping the screen on is done with a wake lock, held on true and released on false.
        assertTrue(ShadowPowerManager.getLatestWakeLock().isHeld());
        jni.ufoSetKeepScreenOn(false);
        assertFalse(ShadowPowerManager.getLatestWakeLock().isHeld());

        jni.setOrientation(true);
        assertEquals(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE, activity.getRequestedOrientation());
        jni.setOrientation(false);
        assertEquals(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT, activity.getRequestedOrientation());

        SensorManager sensors = (SensorManager) activity.getSystemService(Context.SENSOR_SERVICE);
        Sensor accelerometer = ShadowSensor.newInstance(Sensor.TYPE_ACCELEROMETER);
        // The accelerometer is added to the shadow first so that getDefaultSensor finds one.
        // Enabling registers the activity itself as the listener, and disabling removes it from
        // every sensor.
        shadowOf(sensors).addSensor(accelerometer);
        jni.ufoSetAccelerometer(true);
        assertTrue(shadowOf(sensors).hasListener(activity, accelerometer));
        jni.ufoSetAccelerometer(false);
        assertFalse(shadowOf(sensors).hasListener(activity));

        // callPhone is expected to start ACTION_CALL with a tel: URI of the number.
        jni.callPhone("10086");
        Intent call = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_CALL, call.getAction());
        assertEquals("tel:10086", call.getDataString());

        // the first message goes out, the second finds the radio off
        jni.ufoSendMessage("10086", "hello");
        SmsManager sms = SmsManager.getDefault();
        assertEquals("hello", shadowOf(sms).getLastSentTextMessageParams().getText());
        // The sent PendingIntent is fired by hand with a result code: RESULT_OK becomes
        // ufoOnMessageSent(true) and radio off becomes ufoOnMessageSent(false), each after the
        // main looper runs.
        shadowOf(sms).getLastSentTextMessageParams().getSentIntent().send(activity, Activity.RESULT_OK, null);
        shadowOf(Looper.getMainLooper()).idle();
        jni.ufoSendMessage("10086", "again");
        shadowOf(sms).getLastSentTextMessageParams().getSentIntent().send(activity, SmsManager.RESULT_ERROR_RADIO_OFF, null);
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(Arrays.asList("[true]", "[false]"), told("ufoOnMessageSent"));
    }
}
