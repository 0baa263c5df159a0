// Stand-in for the Unity engine's com.unity3d.player.UnityPlayer: not the engine, only the members the
// plug-in calls. The host sets currentActivity; each UnitySendMessage is recorded so a run can print it.
package com.unity3d.player;

import android.app.Activity;
import java.util.ArrayList;
import java.util.List;

public class UnityPlayer {
    public static Activity currentActivity;

    /** Every message sent to the game, as "object.method(text)", oldest first. */
    public static final List<String> messages = new ArrayList<>();

    public static void UnitySendMessage(String object, String method, String text) {
        synchronized (messages) {
            messages.add(object + "." + method + "(" + text + ")");
        }
    }
}
