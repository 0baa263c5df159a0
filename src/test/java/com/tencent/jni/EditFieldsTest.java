package com.tencent.jni;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.text.InputType;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.RelativeLayout;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.atomic.AtomicBoolean;

import nativeengine.NativeEngine;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** The engine's edit fields, driven through JNIInterface and read on the screen. */
@RunWith(RobolectricTestRunner.class)
public class EditFieldsTest extends StartedApp {

    /** The engine's fields on the screen, oldest first (the disabled focus keeper left out). */
    private List<EditText> fields() {
        List<EditText> found = new ArrayList<>();
        collect(activity.getWindow().getDecorView(), found);
        return found;
    }

    private static void collect(View view, List<EditText> found) {
        if (view instanceof EditText && view.isEnabled()) found.add((EditText) view);
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                collect(((ViewGroup) view).getChildAt(i), found);
            }
        }
    }

    private static Object[] last(String name) {
        NativeEngine.Call call = NativeEngine.last(name);
        return call == null ? null : call.args;
    }

    @Test
    public void fieldsTakeTextAndReportTyping() {
        String name = jni.createEditText(10, 20, 200, 40, 18, 0xFF00FF00, true, true, "Tom", false, 0, 1, "name");
        String code = jni.createEditText(10, 70, 200, 40, 18, -1, true, true, "", true, 1, 3, "");
        idle();
        List<EditText> on = fields();
        assertEquals(2, on.size());
        EditText nameField = on.get(0);
        EditText codeField = on.get(1);
        assertEquals("Tom", jni.getText(name));
        assertEquals("name", nameField.getHint().toString());
        assertEquals(18f, nameField.getTextSize(), 0f);
        assertEquals(0xFF00FF00, nameField.getCurrentTextColor());
        // a password field is text with the password variation, whatever keyboard was asked for
        assertEquals(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_PASSWORD, codeField.getInputType());

        // text the engine sets is no user edit
        jni.setText(name, "Jerry");
        idle();
        assertEquals("Jerry", nameField.getText().toString());
        assertFalse(jni.isEditTextChanged(name));
        assertNull(last("ufoOnTextChanged"));

        // the colour is set, and the size stays
        jni.setTextColor(name, 0xFFFF0000);
        idle();
        assertEquals(0xFFFF0000, nameField.getCurrentTextColor());
        assertEquals(18f, nameField.getTextSize(), 0f);
        jni.setTextSize(name, 24);
        idle();
        assertEquals(24f * activity.getResources().getDisplayMetrics().scaledDensity, nameField.getTextSize(), 0.01f);

        // typing is cut at the maximum length and reported to the engine, then the done key
        jni.setTextMaxLength(code, 4);
        idle();
        codeField.getText().append("123456");
        assertEquals("1234", jni.getText(code));
        assertTrue(jni.isEditTextChanged(code));
        assertEquals(Arrays.asList(code, "1234", ""), Arrays.asList(last("ufoOnTextChanged")));
        codeField.onEditorAction(EditorInfo.IME_ACTION_DONE);
        assertEquals(code, last("ufoOnTextDone")[0]);

        jni.clearText(code);
        idle();
        assertEquals("", codeField.getText().toString());

        // a removed field leaves the screen, and its flag is handed out again
        jni.removeView(name);
        idle();
        assertEquals(1, fields().size());
        assertEquals("", jni.getText(name));
        assertEquals(name, jni.createEditText(0, 0, 10, 10, 12, -1, true, true, "", false, 0, 0, ""));
    }

    @Test
    public void fieldsMoveShowAndTakeTheKeyboard() throws Exception {
        assertFalse(hideKeyboardFromEngineThread());
        String flag = jni.createEditText(0, 0, 100, 30, 12, -1, false, false, "", false, 0, 0, "");
        idle();
        EditText field = fields().get(0);
        assertEquals(View.INVISIBLE, field.getVisibility());
        jni.showView(flag);
        jni.setViewPosition(flag, 40, 50);
        jni.setViewWidth(flag, 300);
        jni.setViewHeight(flag, 60);
        idle();
        assertEquals(View.VISIBLE, field.getVisibility());
        RelativeLayout.LayoutParams lp = (RelativeLayout.LayoutParams) field.getLayoutParams();
        assertEquals(40, lp.leftMargin);
        assertEquals(50, lp.topMargin);
        assertEquals(300, lp.width);
        assertEquals(60, lp.height);
        jni.hideView(flag);
        idle();
        assertEquals(View.INVISIBLE, field.getVisibility());

        // the player opens the keyboard on the field; the engine's thread asks to hide it and
        // waits for the UI thread's answer (with no field at all it was false)
        InputMethodManager imm = (InputMethodManager) activity.getSystemService(Context.INPUT_METHOD_SERVICE);
        jni.showView(flag);
        idle();
        imm.showSoftInput(field, 0);
        assertTrue(hideKeyboardFromEngineThread());
        assertFalse(shadowOf(imm).isSoftInputVisible());

        // the engine gives the keyboard to the field it asks for
        String other = jni.createEditText(0, 40, 100, 30, 12, -1, true, true, "", false, 0, 0, "");
        jni.showSoftKeyboard(other);
        idle();
        assertTrue(jni.isEditTextFocused(other));
        assertFalse(jni.isEditTextFocused(flag));
        jni.showSoftKeyboard(flag);
        idle();
        assertTrue(jni.isEditTextFocused(flag));
    }

    private boolean hideKeyboardFromEngineThread() throws InterruptedException {
        AtomicBoolean hidden = new AtomicBoolean();
        Thread engine = new Thread(() -> hidden.set(jni.ufoHideKeyboard()));
        engine.start();
        for (int i = 0; i < 1000 && engine.isAlive(); i++) {
            idle();
            engine.join(10);
        }
        return hidden.get();
    }
}
