/*
 * Carries out view commands sent as Message codes, with arguments in the message Bundle (mostly a
 * "viewFlag" string) or in msg.obj, to create and change edit fields, image buttons, web views and
 * a video surface inside ActivityMain. A view flag is the decimal index of a slot in a list.
 * allocViewFlag reserves a slot, a create command fills it through setViewByViewFlag, and the find
 * methods map between flags and views. Remove and close commands free the slot so the flag can be
 * reused. Text changes, done presses and button actions go back through static GLThread methods.
 * handleMessage holds the handler's monitor and calls notify() after every message, which wakes a
 * thread waiting on this handler.
 */
package com.tencent.jni;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.ClipboardManager;
import android.text.Editable;
import android.text.InputFilter;
import android.text.InputType;
import android.text.Selection;
import android.text.TextWatcher;
import android.util.Log;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.View.OnFocusChangeListener;
import android.view.View.OnTouchListener;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.RelativeLayout;
import android.widget.RelativeLayout.LayoutParams;
import android.widget.TextView;
import android.widget.TextView.OnEditorActionListener;
import android.widget.Toast;

import com.tencent.gles.GLThread;
import com.tencent.main.ActivityMain;
import com.tencent.util.BaseResUtill;

import java.io.IOException;
import java.io.InputStream;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.ListIterator;
import java.util.Map;
import java.util.Map.Entry;
import java.util.Timer;
import java.util.TimerTask;

/**
 * Handler that turns coded messages into view operations on the thread of the Looper it was built
 * on.
 */
public class UfoHandler extends Handler {
    /**
     * Owner of the layout that every created view is added to and removed from, and the source of
     * system services and the window.
     */
    private ActivityMain mActivityMain;

    /**
     * Same value as View.SYSTEM_UI_FLAG_HIDE_NAVIGATION; it is passed by reflection to the video
     * surface so the navigation bar is hidden while a video plays.
     */
    public final static int SYSTEM_UI_FLAG_HIDE_NAVIGATION = 2;

    /**
     * Values of msg.what handled by handleMessage. A code without a matching case falls to the
     * default branch and only triggers notify().
     */
    public final static int UFO_SHOW_VIEW           = 0;
    public final static int UFO_HIDE_VIEW           = 1;
    public final static int UFO_REMOVE_VIEW         = 2;
    public final static int UFO_SET_VIEW_POSITION   = 3;
    public final static int UFO_SET_VIEW_WIDTH      = 4;
    public final static int UFO_SET_VIEW_HEIGHT     = 5;
    public final static int UFO_CREATE_EDITTEXT     = 6;
    public final static int UFO_SHOW_SOFT_KEYBOARD	= 7;
    public final static int UFO_CLEAR_TEXT          = 8;
    public final static int UFO_SET_TEXT            = 9;
    public final static int UFO_GET_TEXT            = 10;
    public final static int UFO_SET_TEXTSIZE        = 11;
    public final static int UFO_SET_TEXTCOLOR		= 12;
    public final static int UFO_SET_BRIGHTNESS		= 13;
    public final static int UFO_HIDE_KEYBOARD       = 14;
    public final static int UFO_SET_MAXTEXT         = 15;
    public final static int UFO_WEBVIEW_CREATE              = 16;
    public final static int UFO_WEBVIEW_LOAD_URL            = 17;
    public final static int UFO_WEBVIEW_GOFORWARD           = 18;
    public final static int UFO_WEBVIEW_GOBACK              = 19;
    public final static int UFO_WEBVIEW_STOP                = 20;
    public final static int UFO_WEBVIEW_CLOSE               = 21;
    public final static int UFO_WEBVIEW_SET_BG              = 22;
    public final static int UFO_WEBVIEW_SET_SCROLLBAR       = 23;
    public final static int UFO_WEBVIEW_SET_VISIBLE         = 24;
    public final static int UFO_WEBVIEW_ISVISIBLE           = 25;
    public final static int UFO_WEBVIEW_REFRESH             = 26;
    public final static int UFO_WEBVIEW_REFRESH_WITHOUT_FOCUS		= 27;
    public final static int UFO_WEBVIEW_SET_CACHE_ENABLE    = 28;
    public final static int UFO_WEBVIEW_CAN_GOBACK			= 29;
    public final static int UFO_WEBVIEW_CAN_GOFORWARD		= 30;
    public final static int UFO_PLAY_VIDEO					= 31;
    public final static int UFO_REMOVE_VIEW_FROM_PARENT     = 32;
    public final static int UFO_WEBVIEW_TIMEOUT             = 33;
    public final static int UFO_CREATE_IMAGE_BUTTON         = 34;
    public final static int UFO_LAUNCH_BROWSER				= 35;
    public final static int UFO_COPY_TO_PASTEBOARD			= 36;

    /**
     * Values read from the "alignType" bundle key when an edit field is created. Any other value,
     * such as the default 0, adds no horizontal gravity.
     */
    public final static int UFO_ALIGN_HORIZONTAL_LEFT               = 1;
    public final static int UFO_ALIGN_HORIZONTAL_RIGHT              = 2;
    public final static int UFO_ALIGN_HORIZONTAL_CENTER             = 3;

    /**
     * Action codes passed to GLThread.ufoOnButtonAction by the image-button listeners. A normal
     * tap reports DOWN, then UP, then CLICKED.
     */
    public final static int UFO_BUTTON_DOWN     	= 0;
    public final static int UFO_BUTTON_UP       	= 1;
    public final static int UFO_BUTTON_CLICKED     	= 2;
    public final static int UFO_BUTTON_CANCEL     	= 3;

    /**
     * Values of the "keyboardType" bundle key. DEFAULT and ASCII both map to plain text input.
     */
    public final static int UFO_KEYBOARD_DEFAULT    		= 0;
    public final static int UFO_KEYBOARD_NUMBER     		= 1;
    public final static int UFO_KEYBOARD_ASCII      		= 2;
    public final static int UFO_KEYBOARD_PHONE      		= 3;

    /**
     * Edit fields created by UFO_CREATE_EDITTEXT, keyed by their view flag. An entry leaves the
     * map only through UFO_REMOVE_VIEW.
     */
    private Map<String, MyEditText> mMapEditTexts;
    /**
     * Slot table behind view flags: the flag "n" refers to the element at index n. Slots are never
     * removed, only marked free, so every issued flag keeps its index.
     */
    private ArrayList<MyView> mArrayListViews;
    /**
     * Hidden, disabled helper field. It is created by the first UFO_CREATE_EDITTEXT and reused by
     * every later one.
     */
    private EditText mEditTextForFocus;
    /**
     * Result of the last UFO_HIDE_KEYBOARD; it stays false until that command has run at least
     * once.
     */
    private boolean mHasKeyboardHided;

    /**
     * One slot of the view table: the view placed in it, and a state where 0 means free and 1
     * means reserved or in use.
     */
    class MyView {
        public View   mView;
        public int    mState;

        public MyView() {
            mView = null;
            mState = 0;
        }

        /**
         * A reserved slot can hold a null view. allocViewFlag adds slots this way before the
         * create command supplies the view.
         */
        public MyView(View view, int state) {
            mView = view;
            mState = state;
        }
    }

    /**
     * Attached to a single edit field. It forwards every text change with the old and new text,
     * marks the field as changed, and forwards IME done and next actions.
     */
    class MyTextWatcher implements TextWatcher, OnEditorActionListener {
        private EditText mEditText;
        /**
         * Text seen at the last onTextChanged call; it becomes the "old" text of the next call.
         */
        private String mNewText;
        private String mOldText;

        /**
         * The field's current text is taken as the starting "new" text, so the first change
         * reports it as old. For example, created on "ab", typing "c" reports new "abc" and old
         * "ab".
         */
        MyTextWatcher(EditText edittext) {
            mEditText = edittext;
            mOldText = "";
            mNewText = edittext.getText().toString();
        }

        /**
         * The watcher maps its field back to a flag, then to the map entry. A field that is not in
         * a slot gives "-1", which finds no entry, so nothing is marked.
         */
        @Override
        public void afterTextChanged(Editable s) {
            MyEditText myedittext = findMyEditText(findViewFlag(mEditText));
            if (myedittext != null) {
                myedittext.mTextChanged = true;
            }
        }

        @Override
        public void beforeTextChanged(CharSequence s, int start, int count,
                int after) {

        }

        /**
         * Called for each edit with the full current text. The previous snapshot is moved into
         * mOldText before s is read, and then both are reported with the field's flag.
         */
        @Override
        public void onTextChanged(CharSequence s, int start, int before,
                int count) {
            mOldText = mNewText;
            mNewText = s.toString();
            GLThread.ufoOnTextChanged(findViewFlag(mEditText), mNewText , mOldText);
        }

        /**
         * Done is reported to GLThread with the field's flag. Next only asks the activity to lay
         * out its sub-views again. Returning false lets the framework still apply its default
         * handling of the action.
         */
        @Override
        public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
            if (actionId == EditorInfo.IME_ACTION_DONE) {
                GLThread.ufoOnTextDone(findViewFlag(mEditText));
            } else if (actionId == EditorInfo.IME_ACTION_NEXT) {
                mActivityMain.requesSubViewLayout();
            }
            return false;
        }
    }

    /**
     * Map entry for an edit field. It keeps the watcher so UFO_SET_TEXT can detach and re-attach
     * it. mTextChanged is set by afterTextChanged and cleared when the text is set by command.
     */
    class MyEditText {
        public EditText     mEditText;
        public MyTextWatcher mTextWatcher;
        public boolean      mTextChanged;
    }

    /**
     * The argument must be an ActivityMain or the cast throws ClassCastException. The no-argument
     * super() binds the handler to the calling thread's Looper.
     */
    public UfoHandler(Context activityMain) {
        super();

        mActivityMain = (ActivityMain)activityMain;

        mMapEditTexts = new HashMap<String, UfoHandler.MyEditText>();

        mEditTextForFocus = null;

        // The 5 is only an initial capacity; the table starts empty and grows as allocViewFlag
        // appends slots.
        mArrayListViews = new ArrayList<MyView>(5);
    }

    /**
     * hasKeyboardHided
     * @desc 监测软键盘是否隐藏
     */
    public boolean hasKeyboardHided() {
        return mHasKeyboardHided;
    }

    /**
     * Fills a slot that already exists and marks it in use. A flag outside the table is ignored,
     * so the view is then not reachable by flag. A non-numeric flag makes Integer.parseInt throw
     * NumberFormatException.
     */
    public void setViewByViewFlag(String flag, View view) {

        int index = Integer.parseInt(flag);
        if (index > -1 && index < mArrayListViews.size()) {
            MyView myview = mArrayListViews.get(index);
            if (myview != null) {
                myview.mView = view;
                myview.mState = 1;//allocated
            }
        }
    }

    /**
     * A null flag, or a flag with no edit field behind it, gives null. Callers check for null
     * before they use the result.
     */
    public MyEditText findMyEditText(String flag) {
        MyEditText myedittext = null;
        if (flag != null) {
            myedittext = mMapEditTexts.get(flag);
        }
        return myedittext;
    }

    /**
     * Reserves the first free slot, or appends a new one when every slot is taken. For example,
     * with states [1, 0, 1] it marks index 1 and returns "1". With [1, 1, 1] it appends a slot and
     * returns "3".
     */
    public String allocViewFlag() {

        int position = -1;

        /*find existed null position*/
        ListIterator<MyView> it = mArrayListViews.listIterator();
        while (it.hasNext()) {
            MyView myview = it.next();
            if (myview.mState == 0) {//unallocated
                myview.mState = 1;//allocated
                // previousIndex() after next() gives the index of the element just returned, which
                // is the slot being reserved.
                position = it.previousIndex();
                break;
            }
        }

        /*no null position, create a new position*/
        if (position == -1) {
            mArrayListViews.add(new MyView(null, 1));
            position = mArrayListViews.size() - 1;
        }

        return Integer.toString(position);
    }

    /**
     * Turns a flag back into its view. A null or empty flag, an index outside the table, or a
     * freed slot all give null. A non-numeric, non-empty flag throws NumberFormatException.
     */
    public View findView(String flag) {

        View objView = null;

        if (flag != null && flag.length() > 0) {
            int index = Integer.parseInt(flag);
            if (index > -1 && index < mArrayListViews.size()) {
                MyView myview = mArrayListViews.get(index);
                if (myview != null) {
                    objView = myview.mView;
                }
            }
        }

        return objView;
    }

    /**
     * Reverse lookup by identity across the table; the first matching slot wins. The method
     * returns "-1" when the view is in no slot, and a null view matches the first slot whose view
     * is still null.
     */
    public String findViewFlag(View view) {

        int index = -1;

        ListIterator<MyView> it = mArrayListViews.listIterator();
        while (it.hasNext()) {
            MyView myview = it.next();
            if (myview.mView == view) {
                index = it.previousIndex();
                break;
            }
        }

        return Integer.toString(index);
    }

    /**
     * Clears the slot's view and marks it free, so the next allocViewFlag can hand out the same
     * flag again. An out-of-range flag is ignored.
     */
    public void freeViewFlag(String flag) {
        int index = Integer.parseInt(flag);
        if (index > -1 && index < mArrayListViews.size()) {
            MyView myview = mArrayListViews.get(index);
            if (myview != null) {
                myview.mView = null;
                myview.mState = 0;//unallocated
            }
        }
    }

    @Override
    public void handleMessage(Message msg) {
        // Every command runs while holding this handler's monitor. The notify() at the end needs
        // that monitor, or it would throw IllegalMonitorStateException.
        synchronized (this) {
        switch (msg.what) {
        case UFO_SHOW_VIEW: {
            View view = findView(msg.getData().getString("viewFlag"));
            if (view != null) {
                view.setVisibility(View.VISIBLE);
                view.requestLayout();
            }
        }
            break;
        case UFO_HIDE_VIEW: {
            View view = findView(msg.getData().getString("viewFlag"));
            if (view != null) {
                view.setVisibility(View.INVISIBLE);
            }
        }
            break;
        // The removal order matters: the keyboard is hidden while the field still has a window
        // token, the map entry goes, the view is hidden and detached, and only then is the flag
        // freed for reuse.
        case UFO_REMOVE_VIEW: {
            String viewflag = msg.getData().getString("viewFlag");
            View view = findView(viewflag);
            if (view != null) {

                /*hide keyboard*/
                if (view instanceof EditText) {
                    InputMethodManager imm = (InputMethodManager) mActivityMain.getSystemService(Context.INPUT_METHOD_SERVICE);
                    imm.hideSoftInputFromWindow(((EditText) view).getWindowToken(), 0);
                    mMapEditTexts.remove(viewflag);
                }

                view.setVisibility(View.INVISIBLE);
                mActivityMain.removeView(view);
                freeViewFlag(viewflag);
            }
        }
            break;
        // New params keep the current width and height but set only the two margins, so any other
        // layout rules on the old params are dropped.
        case UFO_SET_VIEW_POSITION: {
            Bundle bundle = msg.getData();
            View view = findView(bundle.getString("viewFlag"));
            if (view != null) {
                RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams(view.getLayoutParams().width, view.getLayoutParams().height);
                layoutParams.leftMargin = bundle.getInt("x", 0);
                layoutParams.topMargin = bundle.getInt("y", 0);
                view.setLayoutParams(layoutParams);
            }
        }
            break;
        // The old params are cast to RelativeLayout.LayoutParams to copy the margins, so the view
        // must have been added with that type, as the create commands here do.
        case UFO_SET_VIEW_WIDTH: {
            Bundle bundle = msg.getData();
            View view = findView(bundle.getString("viewFlag"));
            if (view != null) {
                RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams(bundle.getInt("viewWidth", 0), view.getLayoutParams().height);
                layoutParams.leftMargin = ((RelativeLayout.LayoutParams) view.getLayoutParams()).leftMargin;
                layoutParams.topMargin = ((RelativeLayout.LayoutParams) view.getLayoutParams()).topMargin;
                view.setLayoutParams(layoutParams);
            }
        }
            break;
        // Same approach as the width command: only the height changes, and the margins are copied
        // from the current params.
        case UFO_SET_VIEW_HEIGHT: {
            Bundle bundle = msg.getData();
            View view = findView(bundle.getString("viewFlag"));
            if (view != null) {
                RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams(view.getLayoutParams().width, bundle.getInt("viewHeight", 0));
                layoutParams.leftMargin = ((RelativeLayout.LayoutParams) view.getLayoutParams()).leftMargin;
                layoutParams.topMargin = ((RelativeLayout.LayoutParams) view.getLayoutParams()).topMargin;
                view.setLayoutParams(layoutParams);
            }
        }
            break;
        // Builds an edit field from the bundle and places it at (x, y) with size w by h. The field
        // is registered in its slot and in the edit map, the keyboard is kept down, and focus
        // moves to the hidden helper field.
        case UFO_CREATE_EDITTEXT: {
            Bundle bundle = msg.getData();
            int x = bundle.getInt("x", 0);
            int y = bundle.getInt("y", 0);
            int w = bundle.getInt("w", 0);
            int h = bundle.getInt("h", 0);
            int textSize = bundle.getInt("textSize", 12);
            // The default -1 as a colour int is 0xFFFFFFFF, opaque white.
            int textColor = bundle.getInt("textColor", -1);
            boolean bShow = bundle.getBoolean("isVisible", true);
            boolean bSingleLine = bundle.getBoolean("isSingleLine", false);
            String defaultStr = bundle.getString("defaultString");
            boolean bIsPassword = bundle.getBoolean("isPassword", false);
            int keyboardType = bundle.getInt("keyboardType", 0);
            int alignType = bundle.getInt("alignType", 0);
            String viewFlag = bundle.getString("viewFlag");
            String hint = bundle.getString("hint");

            // Password wins over keyboard type. For example, keyboardType 1 that is not
            // single-line gives TYPE_CLASS_NUMBER | TYPE_TEXT_FLAG_MULTI_LINE. An unknown keyboard
            // type leaves the class bits at 0.
            int inputType = 0;
            if (bIsPassword) {
                inputType = InputType.TYPE_TEXT_VARIATION_PASSWORD | InputType.TYPE_CLASS_TEXT;
            } else {
                if (keyboardType == UFO_KEYBOARD_DEFAULT || keyboardType == UFO_KEYBOARD_ASCII) {
                    inputType = InputType.TYPE_CLASS_TEXT;
                } else if (keyboardType == UFO_KEYBOARD_NUMBER) {
                    inputType = InputType.TYPE_CLASS_NUMBER;
                } else if (keyboardType == UFO_KEYBOARD_PHONE) {
                    inputType = InputType.TYPE_CLASS_PHONE;
                }
            }

            if (!bSingleLine) {
                inputType |= InputType.TYPE_TEXT_FLAG_MULTI_LINE;
            }

            // Each focus change, gained or lost, asks the activity to lay out its sub-views again.
            EditText edittext = new EditText(mActivityMain);
            edittext.setOnFocusChangeListener(new OnFocusChangeListener() {
                @Override
                public void onFocusChange(View v, boolean hasFocus) {
                    mActivityMain.requesSubViewLayout();
                }
            });
            // Alpha 0, so the field draws no background of its own over the content behind it.
            edittext.setBackgroundColor(0x00FFFFFF);
            // NO_EXTRACT_UI keeps the IME from opening a full-screen editor, and ACTION_DONE makes
            // the enter key send the done action that the watcher reports.
            edittext.setImeOptions(EditorInfo.IME_FLAG_NO_EXTRACT_UI | EditorInfo.IME_ACTION_DONE);
            edittext.setText(defaultStr);
            edittext.setSelection(defaultStr.length());
            // The size is taken in raw pixels here, unlike UFO_SET_TEXTSIZE, which uses the
            // single-argument setTextSize.
            edittext.setTextSize(TypedValue.COMPLEX_UNIT_PX, textSize);
            edittext.setTextColor(textColor);
            // The two masks combine to 0xFFFF0000, an opaque red used for the selected-text
            // highlight.
            edittext.setHighlightColor(0xFF000000 | 0xFF0000);
            if (hint != null && hint.length() > 0) {
                edittext.setHint(hint);
            }
            edittext.setSingleLine(bSingleLine);
            edittext.setPadding(0, 0, 0, 0);

            if (bSingleLine) {
                // single-line fields swallow move events so the text does not scroll
                edittext.setOnTouchListener(new OnTouchListener() {

                    @Override
                    public boolean onTouch(View v, MotionEvent event) {
                        if (event.getAction() == MotionEvent.ACTION_MOVE) {
                            return true;
                        }
                        return false;
                    }
                });
            }

            // The watcher is created after the default text is set, so its first "old" text is
            // that default and setting it sends no callback.
            MyTextWatcher mytextWatcher = new MyTextWatcher(edittext);

            edittext.setInputType(inputType);
            edittext.addTextChangedListener(mytextWatcher);
            edittext.setOnEditorActionListener(mytextWatcher);

            // The vertical part comes from the line mode and the horizontal part from alignType.
            // For example, single-line with align 3 gives CENTER_VERTICAL | CENTER_HORIZONTAL, and
            // align 0 gives only CENTER_VERTICAL.
            int gravity = 0;
            if (bSingleLine) {
                gravity |= Gravity.CENTER_VERTICAL;
            } else {
                gravity |= Gravity.TOP;
            }

            if (alignType == UFO_ALIGN_HORIZONTAL_LEFT) {
                gravity |= Gravity.LEFT;
            } else if (alignType == UFO_ALIGN_HORIZONTAL_RIGHT) {
                gravity |= Gravity.RIGHT;
            } else if (alignType == UFO_ALIGN_HORIZONTAL_CENTER) {
                gravity |= Gravity.CENTER_HORIZONTAL;
            }

            edittext.setGravity(gravity);

            if (bShow) {
                edittext.setVisibility(View.VISIBLE);
            } else {
                edittext.setVisibility(View.INVISIBLE);
            }

            RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams(w, h);
            layoutParams.leftMargin = x;
            layoutParams.topMargin = y;

            // The view is added to the layout before it is stored under its flag, so findView only
            // returns it once it is attached.
            mActivityMain.addView(edittext, layoutParams);
            setViewByViewFlag(viewFlag, edittext);

            MyEditText myedittext = new MyEditText();
            myedittext.mEditText = edittext;
            myedittext.mTextChanged = false;
            myedittext.mTextWatcher = mytextWatcher;

            mMapEditTexts.put(viewFlag, myedittext);

            /*defaulty hide soft keyboard*/
            InputMethodManager imm = (InputMethodManager) mActivityMain.getSystemService(Context.INPUT_METHOD_SERVICE);
            imm.hideSoftInputFromWindow(edittext.getWindowToken(), 0);

            // invisible, disabled field that takes the focus away from the real inputs
            if (mEditTextForFocus == null) {
                mEditTextForFocus = new EditText(mActivityMain);
                mEditTextForFocus.setBackgroundColor(0x00FFFFFF);
                mEditTextForFocus.setSingleLine(true);
                mEditTextForFocus.setPadding(0, 0, 0, 0);
                mEditTextForFocus.setVisibility(View.VISIBLE);
                mEditTextForFocus.setEnabled(false);
                mEditTextForFocus.setInputType(InputType.TYPE_NULL);

                RelativeLayout.LayoutParams layoutParamsForFocusEditText = new RelativeLayout.LayoutParams(0, 0);
                layoutParamsForFocusEditText.leftMargin = 0;
                layoutParamsForFocusEditText.topMargin = 0;

                mActivityMain.addView(mEditTextForFocus, layoutParamsForFocusEditText);
            }

            // This runs for every new field, not only the first, so a newly created field does not
            // start out focused.
            mEditTextForFocus.requestFocus();
        }
            break;
        // The field is focused right away, and the keyboard request follows after the delay.
        // Nothing happens if the flag has no edit field.
        case UFO_SHOW_SOFT_KEYBOARD: {
            final MyEditText myedittext = findMyEditText(msg.getData().getString("viewFlag"));
            if (myedittext != null) {
                myedittext.mEditText.requestFocus();
                // Showing the keyboard is delayed 100 ms after requestFocus. The delayed call runs
                // on the Timer's own thread, not on this handler's thread; the Timer ends after it.
                final Timer timer = new Timer();
                timer.schedule(new TimerTask() {
                    @Override
                    public void run() {
                        InputMethodManager m = (InputMethodManager) mActivityMain.getSystemService(Context.INPUT_METHOD_SERVICE);
                        m.showSoftInput(myedittext.mEditText, InputMethodManager.SHOW_FORCED);
                        m.toggleSoftInput(InputMethodManager.SHOW_FORCED, InputMethodManager.HIDE_IMPLICIT_ONLY);
                        timer.cancel();
                    }
                }, 100L);
            }
        }
            break;
        // The watcher stays attached here, so clearing reports a text change to GLThread and
        // afterTextChanged marks the field as changed, unlike UFO_SET_TEXT.
        case UFO_CLEAR_TEXT: {
            View view = findView(msg.getData().getString("viewFlag"));
            if (view != null) {
                ((EditText) view).setText("");
            }
        }
            break;
        // The watcher is detached around setText, so a text set by command is not reported back as
        // a user edit, and the changed mark is cleared. The cursor is then moved to the end of the
        // new text.
        case UFO_SET_TEXT: {
            Bundle bundle = msg.getData();

            String flag = bundle.getString("viewFlag");
            MyEditText myedittext = findMyEditText(flag);

            if (myedittext != null) {
                String strValue = bundle.getString("strValue");
                myedittext.mEditText.removeTextChangedListener(myedittext.mTextWatcher);
                myedittext.mEditText.setText(strValue);
                myedittext.mEditText.addTextChangedListener(myedittext.mTextWatcher);
                myedittext.mTextChanged = false;

                Editable etext = myedittext.mEditText.getText();
                Selection.setSelection(etext, etext.length());
            }
        }
            break;

        // The one-argument setTextSize reads the value in scaled pixels, while creation used raw
        // pixels. A missing key reads as 0.
        case UFO_SET_TEXTSIZE: {
            Bundle bundle = msg.getData();
            View view = findView(bundle.getString("viewFlag"));
            if (view != null) {
                ((EditText) view).setTextSize(bundle.getInt("textSize"));
            }
        }
            break;
        case UFO_SET_TEXTCOLOR: {
            Bundle bundle = msg.getData();
            View view = findView(bundle.getString("viewFlag"));
            if (view != null) {
                ((EditText) view).setTextColor(bundle.getInt("textColor"));
            }
        }
        break;
        // The value goes into the window's screenBrightness, where 0 to 1 sets the level and a
        // negative value falls back to the user's setting. It defaults to 1, which is full
        // brightness.
        case UFO_SET_BRIGHTNESS: {
            Bundle bundle = msg.getData();
            float brightness = bundle.getFloat("brightness", 1);
            WindowManager.LayoutParams wl = mActivityMain.getWindow().getAttributes();
            wl.screenBrightness = brightness;
            mActivityMain.getWindow().setAttributes(wl);
        }
        break;

        // The flag is cleared first and then set if any field's hide request returns true. With no
        // edit fields it ends as false.
        case UFO_HIDE_KEYBOARD: {
            InputMethodManager m = (InputMethodManager) mActivityMain.getSystemService(Context.INPUT_METHOD_SERVICE);
            Iterator<Entry<String, MyEditText>> iter = mMapEditTexts.entrySet().iterator();
            mHasKeyboardHided = false;
            while (iter.hasNext()) {
                Entry<String, MyEditText> entry = iter.next();
                MyEditText ed = entry.getValue();

                if (m.hideSoftInputFromWindow(ed.mEditText.getWindowToken(), 0)) {
                    mHasKeyboardHided = true;
                }
            }
        }
        break;
        // The maximum length comes from msg.arg1, not from the bundle. The new filter array
        // replaces any filters set before.
        case UFO_SET_MAXTEXT: {
            View view = findView(msg.getData().getString("viewFlag"));
            if (view != null) {
                ((EditText) view).setFilters(new InputFilter[] { new InputFilter.LengthFilter(msg.arg1) });
            }
        }

            break;
        // Builds a web view item from the bundle, passing this handler to it, and stores it under
        // the given flag.
        case UFO_WEBVIEW_CREATE: {
            Bundle bundle = msg.getData();

            int x = bundle.getInt("x", 0);
            int y = bundle.getInt("y", 0);
            int w = bundle.getInt("w", 0);
            int h = bundle.getInt("h", 0);
            int bgColor = bundle.getInt("bgColor", 0);
            boolean showScrollBar = bundle.getBoolean("bScrollbar", false);
            String url = bundle.getString("url");

            WebViewItem wv = new WebViewItem(mActivityMain, x, y, w, h, url, bgColor, showScrollBar, this);

            setViewByViewFlag(bundle.getString("viewFlag"), wv);
        }
            break;
        case UFO_WEBVIEW_LOAD_URL: {
            Bundle bundle = msg.getData();
            String flag = bundle.getString("viewFlag");
            String url = bundle.getString("url");
            View myView = findView(flag);
            if (myView != null && url != null) {
                // fall back to the bundled assets when the local file does not exist
                if (!BaseResUtill.isFileExist(url.substring(url.indexOf("file:///") + "file:///".length()))) {
                    if (mActivityMain.hasReadFromAssets()) {
                        url = url.replaceFirst("file:///", "file:///android_asset");
                    }
                }
                url = url.replaceFirst("file:////", "file:///");
                ((WebViewItem)myView).loadUrl(url);
            }
        }
            break;
        // Moving forward only happens when history allows it, and focus then returns to the web
        // view.
        case UFO_WEBVIEW_GOFORWARD: {
            String flag = msg.getData().getString("viewFlag");
            View myView = findView(flag);
            if (myView != null) {
                WebViewItem mwv = (WebViewItem)myView;
                if (mwv.canGoForward()) {
                    mwv.goForward();
                    mwv.requestFocus();
                }
            }
        }
            break;
        // Mirror of the forward command: a step back happens only when canGoBack is true.
        case UFO_WEBVIEW_GOBACK: {
            String flag = msg.getData().getString("viewFlag");
            View myView = findView(flag);
            if (myView != null) {
                WebViewItem mwv = (WebViewItem)myView;
                if (mwv.canGoBack()) {
                    mwv.goBack();
                    mwv.requestFocus();
                }
            }
        }
            break;
        case UFO_WEBVIEW_STOP: {
            String flag = msg.getData().getString("viewFlag");
            View myView = findView(flag);
            if (myView != null) {
                WebViewItem mwv = (WebViewItem)myView;
                mwv.stopLoading();
            }
        }
            break;
        // The item closes itself against the activity, and its flag is then freed for reuse.
        case UFO_WEBVIEW_CLOSE: {
            String flag = msg.getData().getString("viewFlag");
            View myView = findView(flag);
            if (myView != null) {
                WebViewItem mwv = (WebViewItem)myView;
                mwv.close(mActivityMain);
                freeViewFlag(flag);
            }
        }
            break;
        case UFO_WEBVIEW_SET_CACHE_ENABLE: {
            Bundle bundle = msg.getData();
            String flag = bundle.getString("viewFlag");
            boolean enable = bundle.getBoolean("cacheEnabled", true);
            View myView = findView(flag);
            if (myView != null) {
                WebViewItem mwv = (WebViewItem)myView;
                mwv.setCacheEnabled(enable);
            }
        }
            break;
        case UFO_WEBVIEW_REFRESH: {
            String flag = msg.getData().getString("viewFlag");
            View myView = findView(flag);
            if (myView != null) {
                WebViewItem mwv = (WebViewItem)myView;
                mwv.reload();
                mwv.requestFocus();
            }
        }
            break;
        // A missing "bVisible" key reads as false, so the web view is hidden.
        case UFO_WEBVIEW_SET_VISIBLE: {
            Bundle bundle = msg.getData();
            String flag = bundle.getString("viewFlag");
            int value = View.INVISIBLE;
            if (bundle.getBoolean("bVisible")) {
                value = View.VISIBLE;
            }
            View myView = findView(flag);
            if (myView != null) {
                WebViewItem mwv = (WebViewItem)myView;
                mwv.setVisibility(value);
            }

        }
        break;
        // Unlike the other web view commands, this one carries the item itself in msg.obj instead
        // of a flag.
        case UFO_WEBVIEW_TIMEOUT: {
            WebViewItem webview = (WebViewItem)msg.obj;
            if (webview != null) {
                webview.onTimeout(mActivityMain);
            }
        }
        break;
        // msg.obj must be a MyVideoMediaPlayer. It gets the new surface, and the callback added to
        // the holder is given the activity, the surface and the player. The surface fills the
        // parent and is centred, and setZOrderMediaOverlay places it above the normal surface
        // layer.
        case UFO_PLAY_VIDEO: {
            SurfaceView surfaceview = new SurfaceView(mActivityMain);
            SurfaceHolder sh = surfaceview.getHolder();
            sh.setType(SurfaceHolder.SURFACE_TYPE_PUSH_BUFFERS);

            MyVideoMediaPlayer mymp = (MyVideoMediaPlayer)msg.obj;
            mymp.mSurfaceView = surfaceview;
            MyVideoCallback myvc = new MyVideoCallback(mActivityMain, surfaceview, mymp);
            sh.addCallback(myvc);
            surfaceview.setVisibility(View.VISIBLE);
            surfaceview.setZOrderMediaOverlay(true);

            // setSystemUiVisibility is looked up reflectively since older APIs lack it
            try {
                Class clazz = Class.forName("android.view.SurfaceView");
                try {
                    Class[] argTypes = new Class[] { int.class };
                    Method method = clazz.getMethod("setSystemUiVisibility", argTypes);

                    Object[] argValues = new Object[] { Integer.valueOf(SYSTEM_UI_FLAG_HIDE_NAVIGATION) };

                    method.invoke(surfaceview, argValues);
                } catch (SecurityException e) {
                    e.printStackTrace();
                } catch (NoSuchMethodException e) {
                    e.printStackTrace();
                } catch (IllegalArgumentException e) {
                    e.printStackTrace();
                } catch (IllegalAccessException e) {
                    e.printStackTrace();
                } catch (InvocationTargetException e) {
                    e.printStackTrace();
                }

            } catch (ClassNotFoundException e) {
                e.printStackTrace();
            }

            LayoutParams layoutParams = new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
            layoutParams.addRule(RelativeLayout.CENTER_IN_PARENT);
            layoutParams.leftMargin = 0;
            layoutParams.topMargin = 0;
            mActivityMain.addView(surfaceview, layoutParams);
        }
            break;
        // msg.obj is the view itself rather than a flag, and its slot, if it has one, is not freed
        // here.
        case UFO_REMOVE_VIEW_FROM_PARENT: {
            View myview = (View)msg.obj;
            if (myview != null) {
                // A video view that ended or failed has already left its parent.
                ViewGroup parent = (ViewGroup)myview.getParent();
                if (parent != null)
                    parent.removeView(myview);
            }
        }
            break;


        // Builds an image button at (x, y) from a normal and a pressed bitmap. Each image is
        // looked up in the assets first, with any leading '/' removed, and if that fails it is
        // decoded from the file path as given. For example, "/img/a.png" is tried as asset
        // "img/a.png" and then as file "/img/a.png".
        case UFO_CREATE_IMAGE_BUTTON: {
            Bundle bundle = msg.getData();
            int x = bundle.getInt("x", 0);
            int y = bundle.getInt("y", 0);
            int w = bundle.getInt("w", 0);
            int h = bundle.getInt("h", 0);
            boolean bShow = bundle.getBoolean("isVisible", true);
            String imagePathNormal = bundle.getString("imagePathNormal");
            String imagePathPressed = bundle.getString("imagePathPressed");
            String viewFlag = bundle.getString("viewFlag");
            Bitmap imageButtonNormal = null;
            Bitmap imageButtonPressed = null;

            /*normal image button*/
            InputStream is = null;
            try {
                // charAt(0) needs a non-null path with at least one character.
                if (imagePathNormal.charAt(0) == '/') {
                    is = mActivityMain.getAssets().open(imagePathNormal.substring(1));
                } else {
                    is = mActivityMain.getAssets().open(
                        imagePathNormal);
                }
            } catch (IOException e) {
                e.printStackTrace();
            }
            // The stream is closed right after decoding. A close failure is only printed, because
            // the bitmap is already built.
            if (is != null) {
                imageButtonNormal = BitmapFactory.decodeStream(is);
                try {
                    is.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            } else {
                imageButtonNormal = BitmapFactory.decodeFile(imagePathNormal);
            }

            /*pressed image button*/
            try {
                // Here the variable still holds the closed stream from the normal image. The catch
                // resets it to null so that a failed open does not decode from that stream.
                if (imagePathPressed.charAt(0) == '/') {
                    is = mActivityMain.getAssets().open(imagePathPressed.substring(1));
                } else {
                    is = mActivityMain.getAssets().open(
                        imagePathPressed);
                }
            } catch (IOException e) {
                e.printStackTrace();
                is = null;
            }
            if (is != null) {
                imageButtonPressed = BitmapFactory.decodeStream(is);
                try {
                    is.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            } else {
                imageButtonPressed = BitmapFactory.decodeFile(imagePathPressed);
            }

            ImageButton ib = new ImageButton(mActivityMain);
            if (bShow) {
                ib.setVisibility(View.VISIBLE);
            } else {
                ib.setVisibility(View.INVISIBLE);
            }
            ib.setBackgroundColor(Color.TRANSPARENT);
            ib.setImageBitmap(imageButtonNormal);

            // Swaps the bitmap on press and release and reports DOWN, UP or CANCEL with the
            // button's flag. Returning false lets the button go on with its own handling, which
            // leads to the click listener.
            class ImageButtonTouchListener implements OnTouchListener {
                private String mViewFlag;
                private Bitmap mImageButtonNormal;
                private Bitmap mImageButtonPressed;

                public ImageButtonTouchListener(String viewFlag,
                        Bitmap imageButtonNormal, Bitmap imageButtonPressed) {
                    mViewFlag = viewFlag;
                    mImageButtonNormal = imageButtonNormal;
                    mImageButtonPressed = imageButtonPressed;
                }

                @Override
                public boolean onTouch(View v, MotionEvent event) {

                    if (event.getAction() == MotionEvent.ACTION_DOWN) {
                        ((ImageButton)v).setImageBitmap(mImageButtonPressed);
                        GLThread.ufoOnButtonAction(mViewFlag, UFO_BUTTON_DOWN);
                    } else if (event.getAction() == MotionEvent.ACTION_UP) {
                        ((ImageButton)v).setImageBitmap(mImageButtonNormal);
                        GLThread.ufoOnButtonAction(mViewFlag, UFO_BUTTON_UP);
                    } else if (event.getAction() == MotionEvent.ACTION_CANCEL) {
                        ((ImageButton)v).setImageBitmap(mImageButtonNormal);
                        GLThread.ufoOnButtonAction(mViewFlag, UFO_BUTTON_CANCEL);
                    }

                    return false;
                }
            }

            ImageButtonTouchListener imageButtonTouchListener
                = new ImageButtonTouchListener(viewFlag,
                        imageButtonNormal,
                        imageButtonPressed);

            ib.setOnTouchListener(imageButtonTouchListener);

            // Reports a completed click separately from the touch phases, so one tap reports DOWN,
            // UP and then CLICKED.
            class ImageButtonOnClickListener implements OnClickListener {
                private String mViewFlag;

                public ImageButtonOnClickListener(String viewFlag) {
                    mViewFlag = viewFlag;
                }

                @Override
                public void onClick(View v) {
                    GLThread.ufoOnButtonAction(mViewFlag, UFO_BUTTON_CLICKED);
                }
            }

            ImageButtonOnClickListener imageButtonOnClickListener
            = new ImageButtonOnClickListener(viewFlag);

            ib.setOnClickListener(imageButtonOnClickListener);

            // The button is pinned to the parent's top-left corner, so the margins give its
            // position directly.
            RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams(w, h);
            layoutParams.addRule(RelativeLayout.ALIGN_PARENT_TOP);
            layoutParams.addRule(RelativeLayout.ALIGN_PARENT_LEFT);
            layoutParams.leftMargin = x;
            layoutParams.topMargin = y;

            mActivityMain.addView(ib, layoutParams);
            setViewByViewFlag(viewFlag, ib);
        }
            break;
        // With nothing installed to handle the ACTION_VIEW intent, startActivity throws. The
        // exception is caught, logged, and a short toast is shown.
        case UFO_LAUNCH_BROWSER: {
            Bundle bundle = msg.getData();
            Uri uri = Uri.parse(bundle.getString("url"));
            Intent intent = new Intent(Intent.ACTION_VIEW,uri);
            try {
                mActivityMain.startActivity(intent);
            }
            catch (Exception e){
                Log.i("handleMessage", "missing browser");
                Toast.makeText(mActivityMain,
                        "您未安装任何浏览器,无法打开网页.请安装浏览器后,再重试.",
                        Toast.LENGTH_SHORT).show();
            }
        }
        break;
        // Any failure while reading the content or writing to the clipboard is caught and logged
        // with the command name, so the notify() below is still reached.
        case UFO_COPY_TO_PASTEBOARD:
        try {
            Bundle bundle = msg.getData();
            String text = bundle.getString("content");
            ClipboardManager clipboard = (ClipboardManager)mActivityMain.getSystemService(Context.CLIPBOARD_SERVICE);
            clipboard.setText(text);
        }
        catch (Exception e){
            Log.i("handleMessage", "UFO_COPY_TO_PASTEBOARD");
        }
        break;
        default:
            break;
        }
        // Runs after every message, including unknown codes, and wakes a thread waiting on this
        // handler. A waiting thread knows only that a command has finished, not which one.
        notify();
        }
    }

}
