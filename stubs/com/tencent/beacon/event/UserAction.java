// Stand-in for the analytics SDK's com.tencent.beacon.event.UserAction, of which JNIInterface.ufogetQIMEI
// calls getQIMEI(). It is not the analytics SDK and reports nothing: the device id it gives is made
// once for the installation and kept in the app's SharedPreferences.
package com.tencent.beacon.event;

import android.app.ActivityThread;
import android.content.Context;
import android.content.SharedPreferences;

import java.util.UUID;

public class UserAction {
    public static synchronized String getQIMEI() {
        SharedPreferences store = ActivityThread.currentApplication()
                .getSharedPreferences("UserAction", Context.MODE_PRIVATE);
        String qimei = store.getString("qimei", null);
        if (qimei == null) {
            qimei = UUID.randomUUID().toString().replace("-", "").substring(0, 16);
            store.edit().putString("qimei", qimei).apply();
        }
        return qimei;
    }
}
