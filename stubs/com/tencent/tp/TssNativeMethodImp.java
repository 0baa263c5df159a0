// Stand-in for the native protection library (the anti-cheat engine behind ITssNativeMethod), which
// NativeBridge loads by the name com.tencent.tp.TssNativeMethodImp: not the library, only the members
// NativeBridge calls. Each call is kept in calls so a run can read it back; the three answers detect
// nothing (0) unless a run sets them.
package com.tencent.tp;

import java.util.ArrayList;
import java.util.List;

public class TssNativeMethodImp implements ITssNativeMethod {
    /** Every call, as "name" or "name(argument)", oldest first. */
    public static final List<String> calls = new ArrayList<>();

    /** What hasMatchRate, isToastEnabled and isRookitRunning answer. */
    public static int matchRate = 0;
    public static int toastEnabled = 0;
    public static int rootkitRunning = 0;

    private static void record(String call) {
        synchronized (calls) {
            calls.add(call);
        }
    }

    @Override
    public void setcancelupdaterootkit() {
        record("setcancelupdaterootkit");
    }

    @Override
    public void setrootkittipstate(int state) {
        record("setrootkittipstate(" + state + ")");
    }

    @Override
    public void loadConfig(Object obj) {
        record("loadConfig(" + obj + ")");
    }

    @Override
    public int hasMatchRate(int value) {
        record("hasMatchRate(" + value + ")");
        return matchRate;
    }

    @Override
    public void forceExit() {
        record("forceExit");
    }

    @Override
    public void loadRootkitTipStr(Object obj) {
        record("loadRootkitTipStr(" + obj + ")");
    }

    @Override
    public void onRuntimeInfo(String s) {
        record("onRuntimeInfo(" + s + ")");
    }

    @Override
    public int isToastEnabled() {
        record("isToastEnabled");
        return toastEnabled;
    }

    @Override
    public void loadMessageBoxInfo(Object obj) {
        record("loadMessageBoxInfo(" + obj + ")");
    }

    @Override
    public void sendStringToSvr(String s) {
        record("sendStringToSvr(" + s + ")");
    }

    @Override
    public int isRookitRunning() {
        record("isRookitRunning");
        return rootkitRunning;
    }
}
