/*
 * Tests engine service requests that go through JNIInterface: payment actions that AppPayManager
 * records as orders, push registration that rewrites a version tag and keeps or renews the token,
 * and a device id that stays the same. It extends StartedApp, so each test runs on a freshly built
 * activity with an empty call log.
 */
package com.tencent.jni;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import com.tencent.android.tpush.XGPushManager;
import com.tencent.pay.AppPayManager;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.Arrays;
import java.util.HashSet;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class ServicesTest extends StartedApp {

    @Test
    public void everyPaymentRequestEndsUnpaid() {
        // Orders may remain from earlier tests, so only those past this count are checked.
        int before = AppPayManager.getinstance().orders().size();
        // Eight string arguments; the net request below gets only the first seven.
        String[] eight = {"offer", "openid", "openkey", "sid", "pf", "pfkey", "zone", "1"};
        // Switches the environment first; each order made after it records "test".
        jni.ufoRequestAction(ModelID.MODEL_ID_CHANGE_APPPAY_ENV, new String[] {"test"}, null);
        jni.ufoRequestAction(ModelID.MODEL_ID_APPPAY, eight, null);
        jni.ufoRequestAction(ModelID.MODEL_ID_APPPAY_QQVIP, eight, new int[] {3});
        jni.ufoRequestAction(ModelID.MODEL_ID_APPPAY_LaunchNet, Arrays.copyOf(eight, 7), null);
        List<AppPayManager.Order> orders = AppPayManager.getinstance().orders();
        // Three requests give three orders, checked in request order as "pay qqvip net".
        assertEquals(before + 3, orders.size());
        String kinds = "";
        for (AppPayManager.Order order : orders.subList(before, orders.size())) {
            assertFalse(order.paid);
            assertEquals("test", order.env);
            kinds += order.kind + " ";
        }
        assertEquals("pay qqvip net ", kinds);
    }

    @Test
    public void pushRegistrationSwapsTheVersionTag() {
        // Two older version tags and an unrelated tag are set before registering.
        XGPushManager.setTag(activity, "QQ_Ver40011");
        XGPushManager.setTag(activity, "WX_Ver40010");
        XGPushManager.setTag(activity, "club");
        // Registering version 40012 with type 2 drops both old version tags, adds the type-2
        // prefixed tag and keeps "club".
        assertTrue(jni.ufoXinGeRegister(40012, 2, "10001"));
        assertEquals(new HashSet<>(Arrays.asList("QQ_Ver40012", "club")), XGPushManager.getTags(activity));
        String token = XGPushManager.getToken(activity);
        assertNotNull(token);

        // Same account with type 1: only the tag prefix changes, and the token stays.
        jni.ufoXinGeRegister(40012, 1, "10001");
        assertEquals(new HashSet<>(Arrays.asList("WX_Ver40012", "club")), XGPushManager.getTags(activity));
        assertEquals(token, XGPushManager.getToken(activity));
        // A new account gets a new token; type 3 gives a tag with an empty prefix.
        jni.ufoXinGeRegister(40012, 3, "10002");
        assertEquals(new HashSet<>(Arrays.asList("_Ver40012", "club")), XGPushManager.getTags(activity));
        assertFalse(token.equals(XGPushManager.getToken(activity)));

        // Registering an older version does not bring back its old tag.
        jni.ufoXinGeRegister(40011, 2, "");
        assertFalse(XGPushManager.getTags(activity).contains("QQ_Ver40011"));
        // Unregistering clears the token.
        assertTrue(jni.ufoXinGeUnRegister());
        assertNull(XGPushManager.getToken(activity));
    }

    @Test
    public void qimeiStaysTheSame() {
        String qimei = jni.ufogetQIMEI();
        assertFalse(qimei.isEmpty());
        assertEquals(qimei, jni.ufogetQIMEI());
    }
}
