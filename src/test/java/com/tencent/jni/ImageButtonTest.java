/*
 * Checks that the engine's image buttons sit in the layout holding the GL surface view with the
 * asked position, size and visibility, swap to the pressed image while held, and report each touch
 * action back. Each test creates buttons through jni, idles the main looper so posted work runs,
 * then reads the views and the NativeEngine calls filtered by the button's flag.
 */
package com.tencent.jni;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.graphics.drawable.BitmapDrawable;
import android.os.Looper;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.RelativeLayout;

import java.awt.image.BufferedImage;
import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import javax.imageio.ImageIO;

import nativeengine.NativeEngine;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** The engine's image buttons: images from the assets or from files, touches reported back. */
@RunWith(RobolectricTestRunner.class)
public class ImageButtonTest extends StartedApp {

    /**
     * Only direct children of the GL surface view's parent are searched, in child order; the test
     * takes the first one found as the first button it created.
     */
    private List<ImageButton> buttons() {
        List<ImageButton> found = new ArrayList<>();
        ViewGroup layout = (ViewGroup) activity.getGLSurfaceView().getParent();
        for (int i = 0; i < layout.getChildCount(); i++) {
            if (layout.getChildAt(i) instanceof ImageButton) found.add((ImageButton) layout.getChildAt(i));
        }
        return found;
    }

    /**
     * The shown image is told apart by bitmap width: 8 for the asset image, 3 for the PNG the test
     * writes.
     */
    private static int imageWidth(ImageButton button) {
        return ((BitmapDrawable) button.getDrawable()).getBitmap().getWidth();
    }

    /** What the engine was told of its button, in order. */
    private static List<Integer> actions(String flag) {
        List<Integer> actions = new ArrayList<>();
        for (NativeEngine.Call call : NativeEngine.calls()) {
            // Keeps ufoOnButtonAction calls whose first argument is this flag, taking the second
            // argument as the action, in the order recorded.
            if (call.name.equals("ufoOnButtonAction") && flag.equals(call.args[0])) actions.add((Integer) call.args[1]);
        }
        return actions;
    }

    private static void touch(View view, int action) {
        // One event at (5, 5), inside both the 64x32 and the 16x16 button, with zero down and
        // event times.
        view.dispatchTouchEvent(MotionEvent.obtain(0, 0, action, 5, 5, 0));
    }

    @Test
    public void buttonsShowTheirImagesAndReportTouches() throws Exception {
        // normal image from the assets (8x8), pressed image from a file (3x3)
        File pressed = new File(activity.getFilesDir(), "pressed.png");
        // A real 3x3 PNG on disk, so the pressed image differs in width from the 8x8 asset.
        ImageIO.write(new BufferedImage(3, 3, BufferedImage.TYPE_INT_ARGB), "png", pressed);
        // The normal image is named with a leading slash here and without one for the second
        // button.
        String play = jni.createImageButton(10, 20, 64, 32, true, "/button.png", pressed.getPath());
        String hidden = jni.createImageButton(0, 0, 16, 16, false, "button.png", "button.png");
        shadowOf(Looper.getMainLooper()).idle();

        List<ImageButton> on = buttons();
        assertEquals(2, on.size());
        ImageButton button = on.get(0);
        assertEquals(View.VISIBLE, button.getVisibility());
        assertEquals(View.INVISIBLE, on.get(1).getVisibility());
        RelativeLayout.LayoutParams lp = (RelativeLayout.LayoutParams) button.getLayoutParams();
        assertEquals(Arrays.asList(10, 20, 64, 32), Arrays.asList(lp.leftMargin, lp.topMargin, lp.width, lp.height));
        assertEquals(8, imageWidth(button));

        // a tap: down shows the pressed image, up the normal one, then the click
        touch(button, MotionEvent.ACTION_DOWN);
        assertEquals(3, imageWidth(button));
        touch(button, MotionEvent.ACTION_UP);
        // Idling runs what the touches posted, so the click is recorded before the actions are
        // read.
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(8, imageWidth(button));
        assertEquals(Arrays.asList(UfoHandler.UFO_BUTTON_DOWN, UfoHandler.UFO_BUTTON_UP, UfoHandler.UFO_BUTTON_CLICKED),
                actions(play));

        // a touch the system cancels is no click
        jni.showView(hidden);
        shadowOf(Looper.getMainLooper()).idle();
        // The second button was created hidden, so it is shown before it is touched.
        touch(on.get(1), MotionEvent.ACTION_DOWN);
        touch(on.get(1), MotionEvent.ACTION_CANCEL);
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(Arrays.asList(UfoHandler.UFO_BUTTON_DOWN, UfoHandler.UFO_BUTTON_CANCEL), actions(hidden));
    }
}
