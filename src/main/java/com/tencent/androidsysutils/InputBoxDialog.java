/*
 * Shows a single edit box for a Unity game inside a full-screen translucent dialog and reports its
 * text back to Unity through UnityPlayer.UnitySendMessage. The constructor copies the text, hint,
 * font size, multi-line flag and length limit from an InputBoxImplAndroid. onCreate later uses
 * that object's x, y, w, h and return type to place the box and pick the keyboard action. Three
 * paths send messages: each text change, the Done/Send/Search/Go key, and a press on the
 * surrounding layout; the last two also hide the keyboard and dismiss the dialog.
 * getTextBoxPositionY only gives a useful answer once the box has been laid out on screen.
 */
package com.tencent.androidsysutils;

import android.app.Dialog;
import android.content.Context;
import android.graphics.Color;
import android.os.Bundle;
import android.text.Editable;
import android.text.InputFilter;
import android.text.InputType;
import android.text.TextWatcher;
import android.util.DisplayMetrics;
import android.view.Display;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.unity3d.player.UnityPlayer;

import java.lang.reflect.Method;

/**
 * Dialog whose only visible content is one EditText, positioned by margins inside a full-screen
 * RelativeLayout.
 */
public class InputBoxDialog extends Dialog{
	
	public EditText mInputEditText;
	public RelativeLayout mNewRelativeLayout;

	/**
	 * Return-type codes read in onCreate; any value outside 1 to 4 gets IME_ACTION_NONE, the same
	 * as 0.
	 */
	public static final int kKeyboardReturnTypeDefault = 0;
	public static final int kKeyboardReturnTypeDone = 1;
	public static final int kKeyboardReturnTypeSend = 2;
	public static final int kKeyboardReturnTypeSearch = 3;
	public static final int kKeyboardReturnTypeGo = 4;

	
	public InputBoxDialog(Context context, InputBoxImplAndroid im_impl) {  
		// The translucent, title-less full-screen theme leaves the game visible everywhere except
		// under the edit box.
		super(context, android.R.style.Theme_Translucent_NoTitleBar_Fullscreen);  
        // The EditText is built on UnityPlayer.currentActivity, not on the context passed to this
        // constructor.
        this.mInputEditText  = new EditText(UnityPlayer.currentActivity);
        this.mInputEditText.setBackgroundColor(Color.WHITE);
        this.mInputEditText.setTextSize(im_impl.mFontSize);
        
        int inputConstraints = InputType.TYPE_CLASS_TEXT;
        if(im_impl.isMultiLine)
        {
        	inputConstraints |= InputType.TYPE_TEXT_FLAG_MULTI_LINE;
        }
        this.mInputEditText.setInputType(inputConstraints);
        this.mInputEditText.setText(im_impl.initText);
        this.mInputEditText.setHint(im_impl.initHint);
        // A limit of 0 or less installs no filter, so input is unlimited; a limit of 20 cuts typed
        // or pasted text at 20 characters.
        if(im_impl.mMaxLength > 0)
        {
        	this.mInputEditText.setFilters(new InputFilter[]{new InputFilter.LengthFilter(im_impl.mMaxLength)});
        }
        
        // The listeners read the callback names from impl when an event fires, so names set by
        // setObserver after construction still take effect.
        this.impl = im_impl;
    }

	private InputBoxImplAndroid impl;
	
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {  
        super.onCreate(savedInstanceState);  
        int windowWidth = impl.w;
        int windowHeight = impl.h;

        //使用setMargin动态指定座标位置
        ViewGroup.MarginLayoutParams mp = new ViewGroup.MarginLayoutParams(windowWidth, windowHeight);
        // Margins are left = x and bottom = y, and the two rules below anchor the box to the left
        // and bottom edges. For example, x = 15 and y = 25 put its lower-left corner 15 px from
        // the left and 25 px above the bottom.
        mp.setMargins(impl.x,0,0,impl.y);
        RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams(mp);

        layoutParams.addRule(RelativeLayout.ALIGN_PARENT_LEFT);  //左对齐
        layoutParams.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);//底部对齐
        
        //实例化新布局
        mNewRelativeLayout = new RelativeLayout(UnityPlayer.currentActivity);
        //把自定义的v加载到新布局中
        mNewRelativeLayout.addView(mInputEditText, layoutParams);
        
        
        // The old options are ORed in so that flags already set survive. IME_FLAG_NO_EXTRACT_UI
        // keeps the keyboard from replacing the screen with its own full-screen editor, so the box
        // stays visible.
        int oldImeOptions = mInputEditText.getImeOptions();
        switch (this.impl.mReturnType) {
        	 case kKeyboardReturnTypeDefault:
        		 mInputEditText.setImeOptions(oldImeOptions | EditorInfo.IME_FLAG_NO_EXTRACT_UI | EditorInfo.IME_ACTION_NONE);
        		 break;
        	 case kKeyboardReturnTypeDone:
        		 mInputEditText.setImeOptions(oldImeOptions | EditorInfo.IME_FLAG_NO_EXTRACT_UI | EditorInfo.IME_ACTION_DONE);
        		 break;
        	 case kKeyboardReturnTypeSend:
        		 mInputEditText.setImeOptions(oldImeOptions | EditorInfo.IME_FLAG_NO_EXTRACT_UI | EditorInfo.IME_ACTION_SEND);
        		 break;
        	 case kKeyboardReturnTypeSearch:
        		 mInputEditText.setImeOptions(oldImeOptions | EditorInfo.IME_FLAG_NO_EXTRACT_UI | EditorInfo.IME_ACTION_SEARCH);
        		 break;
        	 case kKeyboardReturnTypeGo:
        		 mInputEditText.setImeOptions(oldImeOptions | EditorInfo.IME_FLAG_NO_EXTRACT_UI | EditorInfo.IME_ACTION_GO);
        		 break;
        	 default:
        		 mInputEditText.setImeOptions(oldImeOptions | EditorInfo.IME_FLAG_NO_EXTRACT_UI | EditorInfo.IME_ACTION_NONE);
            	 break;
        }

        //这里为触摸对点击Edit外的触摸事件
        mNewRelativeLayout.setOnTouchListener(new View.OnTouchListener() {

			@Override
			public boolean onTouch(View v, MotionEvent event) {
				// Only ACTION_DOWN acts, so one press sends one message; returning false leaves
				// the event unconsumed.
				if(event.getAction() == MotionEvent.ACTION_DOWN)
				{
					// The text is sent first, then the keyboard is hidden while the edit text is
					// still attached, and only then is the dialog dismissed.
					UnityPlayer.UnitySendMessage(impl.strUnityObject, impl.strTouchSpaceCallBack, mInputEditText.getText().toString());
					closeKeyboard();
					dismiss();
				}
				return false;
			}
		});
        
        //监听文字改变
        mInputEditText.addTextChangedListener(new TextWatcher() {
			
			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {
				// Text-change messages are sent only once both the object and the method name are
				// set.
				if(impl.strUnityObject != null && impl.strTextChangeCallBack != null)
				{
					UnityPlayer.UnitySendMessage(impl.strUnityObject, impl.strTextChangeCallBack, s.toString());
				}
			}
			
			@Override
			public void beforeTextChanged(CharSequence s, int start, int count, int after) {
				
			}
			
			@Override
			public void afterTextChanged(Editable s) {
				
			}
		});
        
        //这里监听键盘的”完成“键
        mInputEditText.setOnEditorActionListener(new TextView.OnEditorActionListener() {

            @Override
            public boolean onEditorAction(TextView v, int actionID, KeyEvent event) {
                // The Done, Send, Search and Go keys each report the text and close the box.
                if(actionID == EditorInfo.IME_ACTION_DONE || actionID == EditorInfo.IME_ACTION_SEND
                		|| actionID == EditorInfo.IME_ACTION_SEARCH || actionID == EditorInfo.IME_ACTION_GO)
                {
                	UnityPlayer.UnitySendMessage(impl.strUnityObject, impl.strKeyboardReturnCallBack, mInputEditText.getText().toString());
                	closeKeyboard();
					dismiss();
                }
                // Returning false also lets the TextView run its default handling for the action.
                return false;
            }
        });
        
        //设置主布局
        setContentView(mNewRelativeLayout, new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.MATCH_PARENT));
        // The resize mode is set on the Unity activity's window, not on this dialog's window.
        UnityPlayer.currentActivity.getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE);//这里设置调整界面的方式
        
  } 
	
	/**
	 * Returns the distance in pixels from the top of the box to the bottom of the screen. For
	 * example, a real height of 1920 and a box top at 1740 give 180.
	 */
	public int getTextBoxPositionY()
	{
		int[] location = new int[2];
		mInputEditText.getLocationOnScreen(location);
		int boxY = location[1];
		
		WindowManager wm =(WindowManager) UnityPlayer.currentActivity.getSystemService(Context.WINDOW_SERVICE);

		Display display = wm.getDefaultDisplay();

		// This value is only a fallback, kept if the reflective real-metrics call below fails.
		int height = display.getHeight();    //　这里获取的高度应该是去除状态栏部分，而且不包括底部虚拟菜单条
		System.out.println(height);
		
		
		
		DisplayMetrics dm = new DisplayMetrics();
		try {
		    @SuppressWarnings("rawtypes")
		    Class c = Class.forName("android.view.Display");
		    @SuppressWarnings("unchecked")
		    Method method = c.getMethod("getRealMetrics", DisplayMetrics.class);
		    method.invoke(display, dm);
		    height = dm.heightPixels;
		    System.out.println(height);
		} catch(Exception e) {
		    e.printStackTrace();
		}
		
		return height - boxY;
	}

	//打开键盘
    public void openKeyboard() {
    	// The keyboard only appears for a focused edit text, which is why showInputBox requests
    	// focus before calling this.
    	InputMethodManager imm = (InputMethodManager) UnityPlayer.currentActivity.getSystemService(Context.INPUT_METHOD_SERVICE);
    	imm.showSoftInput(mInputEditText, 0);
    }
    //关掉键盘
    public void closeKeyboard() {
    	InputMethodManager imm = (InputMethodManager) UnityPlayer.currentActivity.getSystemService(Context.INPUT_METHOD_SERVICE);
    	// Uses the edit text's window token, so it hides the keyboard for the dialog window that
    	// holds the box.
    	imm.hideSoftInputFromWindow(mInputEditText.getWindowToken(), 0);
    }
    
}
