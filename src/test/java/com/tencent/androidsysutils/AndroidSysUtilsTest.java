/*
 * Drives the input box and the photo menu under Robolectric and checks the messages they send to
 * Unity, which are recorded as "Object.Method(text)" strings. show opens a box and returns its
 * dialog. open and pick start PhotoMenuDialogActivity from the intent showPhotoMenu fires, and
 * pick also feeds it a picker result.
 */
package com.tencent.androidsysutils;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.net.Uri;
import android.os.Looper;
import android.util.TypedValue;
import android.view.MotionEvent;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.RelativeLayout;
import com.unity3d.player.UnityPlayer;
import java.io.File;
import java.io.FileOutputStream;
import java.time.Duration;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;

@RunWith(RobolectricTestRunner.class)
public class AndroidSysUtilsTest {
    private Activity unity;

    @Before
    public void setUp() {
        unity = Robolectric.buildActivity(Activity.class).setup().get();
        // Each test gets a fresh current activity and an empty message list, so the assertions see
        // only that test's messages.
        UnityPlayer.currentActivity = unity;
        UnityPlayer.messages.clear();
    }

    @Test
    public void inputBoxFollowsUnityAndReportsToIt() {
        // Judging by the assertions, this box has rect (100, 200, 300x80), inset 10, text "hi",
        // hint "name", a Done key, max length 5 and font size 20.
        InputBoxImplAndroid box = InputBoxImplAndroid.create(100, 200, 300, 80, 10, "hi", "name",
                InputBoxDialog.kKeyboardReturnTypeDone, 5, 20, false);
        box.setObserver("Box", "OnChange", "OnReturn", "OnTouch");
        InputBoxDialog dialog = show(box);
        EditText edit = dialog.mInputEditText;
        InputMethodManager imm = (InputMethodManager) unity.getSystemService(Context.INPUT_METHOD_SERVICE);
        assertEquals("hi", box.getText());
        assertEquals("name", edit.getHint().toString());
        // The cursor starts after the initial text, at position 2 for "hi".
        assertEquals(2, edit.getSelectionStart());
        assertEquals(sp(20), edit.getTextSize(), 0.01f);
        assertEquals(EditorInfo.IME_ACTION_DONE, edit.getImeOptions() & EditorInfo.IME_MASK_ACTION);
        assertTrue(shadowOf(imm).isSoftInputVisible());
        // The inset of 10 moves the corner to 100+10 and 200+10 and shrinks the size to 300-20 by
        // 80-20.
        assertBox(edit, 110, 210, 280, 60);

        // The 8-letter text is cut to the limit of 5 and reported as OnChange(abcde); after
        // setMaxLength(0) the 7-letter text is kept whole.
        box.setText("abcdefgh");
        box.setMaxLength(0);
        box.setText("abcdefg");
        box.setHint("nick");
        box.setFontSize(30);
        box.setFontColor(1, 2, 3);
        assertEquals("abcdefg", box.getText());
        assertEquals("nick", edit.getHint().toString());
        assertEquals(sp(30), edit.getTextSize(), 0.01f);
        assertEquals(Color.rgb(1, 2, 3), edit.getCurrentTextColor());
        box.setPosition(5, 6);
        // setPosition moves the box to 5,6 but keeps its size. setBoxSize then gives back the
        // inset position 110,210 with an exact 50x40 size.
        assertBox(edit, 5, 6, 280, 60);
        box.setBoxSize(50, 40);
        assertBox(edit, 110, 210, 50, 40);
        box.closeKeyboard();
        assertFalse(shadowOf(imm).isSoftInputVisible());

        // The Done action closes the dialog and sends OnReturn. A reopened dialog is then closed
        // by a touch on its layout, which sends OnTouch. The final assertion fixes the order of
        // all four messages.
        edit.onEditorAction(EditorInfo.IME_ACTION_DONE);
        assertFalse(dialog.isShowing());
        show(box).mNewRelativeLayout.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 1, 1, 0));
        assertFalse(dialog.isShowing());
        assertEquals("[Box.OnChange(abcde), Box.OnChange(abcdefg), Box.OnReturn(abcdefg), Box.OnTouch(abcdefg)]",
                UnityPlayer.messages.toString());
    }

    @Test
    public void sendKeyReportsAndClosesABoxWhoseReturnTypeIsSend() {
        InputBoxImplAndroid box = InputBoxImplAndroid.create(0, 0, 300, 80, 0, "hi", "",
                InputBoxDialog.kKeyboardReturnTypeSend, 0, 20, false);
        box.setObserver("Box", "OnChange", "OnReturn", "OnTouch");
        InputBoxDialog dialog = show(box);
        // With the Send return type, the Send action alone closes the box and reports the
        // unchanged text.
        dialog.mInputEditText.onEditorAction(EditorInfo.IME_ACTION_SEND);
        assertFalse(dialog.isShowing());
        assertEquals("[Box.OnReturn(hi)]", UnityPlayer.messages.toString());
    }

    @Test
    public void photoMenuPicksCancelsAndFails() throws Exception {
        File dir = new File(unity.getCacheDir(), "photos");
        PhotoMeneImplAndroid menu = PhotoMeneImplAndroid.create(dir.getPath(), "head.png", 64);
        menu.setObserver("Photo", "OnPicked", "OnCancel", "OnError");
        File picture = new File(unity.getCacheDir(), "picked.png");
        try (FileOutputStream out = new FileOutputStream(picture)) {
            // A 200x100 source is not square, so reaching 64x64 needs both the centre crop and the
            // scaling.
            Bitmap.createBitmap(200, 100, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, out);
        }

        PhotoMenuDialogActivity screen = pick(menu, Uri.fromFile(picture));
        File saved = new File(dir, "head.png");
        assertEquals("Photo.OnPicked(" + saved.getAbsolutePath() + ")", last());
        Bitmap square = BitmapFactory.decodeFile(saved.getPath());
        assertEquals(64, square.getWidth());
        assertEquals(64, square.getHeight());
        assertTrue(screen.isFinishing());

        screen = open(menu);
        // Button 1 is the cancel button, so this sends OnCancel with empty text.
        button(screen, 1).performClick();
        assertEquals("Photo.OnCancel()", last());
        assertTrue(screen.isFinishing());

        // The file does not exist, so opening the stream throws and the screen reports OnError.
        pick(menu, Uri.fromFile(new File(dir, "missing.png")));
        assertTrue(last().startsWith("Photo.OnError("));
        // The three openings (pick, cancel, failed pick) send exactly three messages.
        assertEquals(3, UnityPlayer.messages.size());
    }

    private InputBoxDialog show(InputBoxImplAndroid box) {
        box.showInputBox();
        // Runs the main looper 200 ms ahead so that work showInputBox posts has finished before
        // the latest dialog is fetched.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(200));
        InputBoxDialog dialog = (InputBoxDialog) ShadowDialog.getLatestDialog();
        assertTrue(dialog.isShowing());
        return dialog;
    }

    private static void assertBox(EditText edit, int x, int y, int w, int h) {
        RelativeLayout.LayoutParams lp = (RelativeLayout.LayoutParams) edit.getLayoutParams();
        // Joining the four values into one string makes a failure show all of them at once.
        assertEquals(x + "," + y + " " + w + "x" + h, lp.leftMargin + "," + lp.bottomMargin + " " + lp.width + "x" + lp.height);
    }

    private float sp(int size) {
        return TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_SP, size, unity.getResources().getDisplayMetrics());
    }

    private PhotoMenuDialogActivity open(PhotoMeneImplAndroid menu) {
        menu.showPhotoMenu();
        // The screen is built from the intent that showPhotoMenu actually started, so it gets the
        // menu's serialized settings.
        Intent started = shadowOf(unity).getNextStartedActivity();
        return Robolectric.buildActivity(PhotoMenuDialogActivity.class, started).setup().get();
    }

    private PhotoMenuDialogActivity pick(PhotoMeneImplAndroid menu, Uri uri) {
        PhotoMenuDialogActivity screen = open(menu);
        button(screen, 0).performClick();
        ShadowActivity.IntentForResult picker = shadowOf(screen).getNextStartedActivityForResult();
        // Pressing button 0 must start a GET_CONTENT request for images. Its result is then
        // delivered as an OK result carrying the given URI.
        assertEquals(Intent.ACTION_GET_CONTENT + " image/*", picker.intent.getAction() + " " + picker.intent.getType());
        shadowOf(screen).receiveResult(picker.intent, Activity.RESULT_OK, new Intent().setData(uri));
        return screen;
    }

    private static android.view.View button(Activity screen, int index) {
        ViewGroup content = screen.findViewById(android.R.id.content);
        // The buttons are the children of the screen's only LinearLayout, in the order they were
        // added: 0 picks, 1 cancels.
        return ((ViewGroup) content.getChildAt(0)).getChildAt(index);
    }

    private static String last() {
        return UnityPlayer.messages.get(UnityPlayer.messages.size() - 1);
    }
}
