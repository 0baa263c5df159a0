// Stand-in for the payment SDK's com.tencent.pay.AppPayManager, which JNIInterface.ufoRequestAction
// calls for model ids 10 (pay), 11 (payment environment), 13 (QQ VIP) and 14 (launchNet). It is not
// the payment SDK and takes no money: it keeps each request and answers it unpaid, whatever the
// request and the environment. Only a test can make it answer paid, by putting its own subclass that
// overrides charge() into sInstance.
package com.tencent.pay;

import android.app.Activity;
import android.util.Log;

import java.util.ArrayList;
import java.util.List;

public class AppPayManager {
    /** One payment request and how it ended. */
    public static final class Order {
        public final String kind;
        public final String env;
        public final String[] args;
        public final boolean paid;

        Order(String kind, String env, String[] args, boolean paid) {
            this.kind = kind;
            this.env = env;
            this.args = args;
            this.paid = paid;
        }
    }

    static AppPayManager sInstance;

    private String mEnv = "release";
    private final List<Order> mOrders = new ArrayList<>();

    public static synchronized AppPayManager getinstance() {
        if (sInstance == null) {
            sInstance = new AppPayManager();
        }
        return sInstance;
    }

    public void launchPay(Activity activity, String a0, String a1, String a2, String a3,
            String a4, String a5, String a6, String a7) {
        end("pay", new String[] {a0, a1, a2, a3, a4, a5, a6, a7});
    }

    public void launchOpenQQVip(Activity activity, String a0, String a1, String a2, String a3,
            String a4, String a5, String a6, String a7, int months) {
        end("qqvip", new String[] {a0, a1, a2, a3, a4, a5, a6, a7, String.valueOf(months)});
    }

    public void launchNet(Activity activity, String a0, String a1, String a2, String a3,
            String a4, String a5, String a6) {
        end("net", new String[] {a0, a1, a2, a3, a4, a5, a6});
    }

    public void changeApppayEnv(String env) {
        mEnv = env;
    }

    /** Every request so far, oldest first. */
    public synchronized List<Order> orders() {
        return new ArrayList<>(mOrders);
    }

    /** Whether the request is paid: the stand-in takes no payment, so never. */
    protected boolean charge(String kind, String[] args) {
        return false;
    }

    private synchronized void end(String kind, String[] args) {
        boolean paid = charge(kind, args);
        mOrders.add(new Order(kind, mEnv, args, paid));
        Log.i("AppPayManager", kind + " in " + mEnv + ": " + (paid ? "paid" : "unpaid"));
    }
}
