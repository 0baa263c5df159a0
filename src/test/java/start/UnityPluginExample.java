package start;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Looper;
import com.sylebex.notch.NotchAdapter;
import com.tencent.androidsysutils.InputBoxImplAndroid;
import com.tencent.androidsysutils.PhotoMeneImplAndroid;
import com.tencent.sylebex.utils.MainAcitvityCallback;
import com.tencent.sylebex.utils.SyleBexUtil;
import com.unity3d.player.UnityPlayer;
import java.time.Duration;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/**
 * The Unity plug-in run as a Unity game would run it: the engine's part and no more. Robolectric is the
 * Android host; the game's activity is a plain one that becomes UnityPlayer.currentActivity, and the game
 * calls the plug-in's static methods and create() factories. Prints what each call answered and what the
 * plug-in sent to Unity. Run (README, "The Unity plug-in example"):
 * mvn -B -q test -Dtest=UnityPluginExample -Dsurefire.failIfNoSpecifiedTests=false
 */
@RunWith(RobolectricTestRunner.class)
public class UnityPluginExample {

    @Test
    public void runAsUnity() {
        // The engine's activity, handed to the plug-in, and the plug-in's start hook.
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        UnityPlayer.currentActivity = activity;
        MainAcitvityCallback.onCreate(activity);

        // Device facts.
        print("SyleBexUtil.GetDeviceIMEI()", SyleBexUtil.GetDeviceIMEI());
        SyleBexUtil.UpdateMemInfo();
        print("SyleBexUtil.GetTotalPssMemory()", SyleBexUtil.GetTotalPssMemory());
        print("SyleBexUtil.GetBatteryState()", SyleBexUtil.GetBatteryState());
        print("SyleBexUtil.GetBatteryLevel()", SyleBexUtil.GetBatteryLevel());
        print("SyleBexUtil.GetApnInfo(1)", SyleBexUtil.GetApnInfo(1));
        String dir = activity.getFilesDir().getPath();
        print("SyleBexUtil.GetAvailableSize(filesDir)", SyleBexUtil.GetAvailableSize(dir));
        print("SyleBexUtil.GetTotalSize(filesDir)", SyleBexUtil.GetTotalSize(dir));

        // Notch.
        NotchAdapter.setFullScreenDisplayNotch();
        print("NotchAdapter.isNotchScreen()", NotchAdapter.isNotchScreen());
        print("NotchAdapter.getNotchHeight()", NotchAdapter.getNotchHeight());

        // Input box: the plug-in reports its text changes to the observer object.
        InputBoxImplAndroid box = InputBoxImplAndroid.create(40, 300, 600, 90, 5, "", "Your name", 1, 16, 18, false);
        box.setObserver("InputBox", "OnTextChanged", "OnKeyboardReturn", "OnTouchOutside");
        box.showInputBox();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(200));
        box.setFontColor(20, 20, 20);
        box.setText("Hello from Unity");
        print("InputBoxImplAndroid.getText()", box.getText());
        box.closeKeyboard();

        // Photo menu: the plug-in opens its screen; the player's choice goes to the observer object.
        PhotoMeneImplAndroid photo = PhotoMeneImplAndroid.create(activity.getCacheDir().getPath(), "avatar.png", 128);
        photo.setObserver("PhotoMenu", "OnPhotoPicked", "OnPhotoCancel", "OnPhotoError");
        photo.showPhotoMenu();
        print("screen opened", shadowOf(activity).getNextStartedActivity().getComponent().getClassName());

        System.out.println("Sent to Unity:");
        for (String message : UnityPlayer.messages) {
            System.out.println("  UnitySendMessage " + message);
        }
    }

    private static void print(String call, Object answer) {
        System.out.println(call + " = " + answer);
    }
}
