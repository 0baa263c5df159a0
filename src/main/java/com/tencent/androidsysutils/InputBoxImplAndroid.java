/*
 * Holds the settings and Unity callback names for one native input box and drives its
 * InputBoxDialog from calls that may come from outside the UI thread. create builds the object and
 * posts the dialog's construction to the UI thread. setObserver names the Unity object and methods
 * that receive messages, and showInputBox shows the dialog, then focuses the box and opens the
 * keyboard. The setters post their view changes to the UI thread and do nothing while dialog is
 * still null, as it is until the posted construction has run. getText and getDeltaY read the views
 * directly on the calling thread.
 */
package com.tencent.androidsysutils;

import android.graphics.Color;
import android.os.Handler;
import android.text.InputFilter;
import android.view.ViewGroup;
import android.widget.RelativeLayout;

import com.unity3d.player.UnityPlayer;

public class InputBoxImplAndroid {
	
	public String initHint = "";
	public String initText = "";
	
	/**
	 * Defaults to kKeyboardReturnTypeDone; Done, Send, Search and Go close the box on their key.
	 */
	public int mReturnType = InputBoxDialog.kKeyboardReturnTypeDone;
	public int mMaxLength = 0;
	public int mFontSize = 12;
	public boolean isMultiLine = false;
	
	//dialog的座标与大小
	public int x;
	public int y;
	public int w;
	public int h;
	
	
	//观察者对象
	public String strUnityObject;
	public String strTextChangeCallBack;//文字发生变化
	public String strKeyboardReturnCallBack;//输入键盘返回键
	public String strTouchSpaceCallBack;//点击非编辑框区域
	/**
	 * Assigned only by the runnable that create posts to the UI thread.
	 */
	private InputBoxDialog dialog;
	
	//支持传递自定义信息
	public static InputBoxImplAndroid create(int x, int y, int w, int h, int padding, String text, String hint, int pReturnType, int pMaxLength, int pFontSize, boolean isMultiLine)
	{
		final InputBoxImplAndroid impl = new InputBoxImplAndroid();
		// Padding shrinks the box on every side: x = 10, y = 20, w = 300, h = 100 with padding 5
		// give 15, 25, 290 and 90.
		impl.x = x + padding;
		impl.y = y + padding;
		impl.w = w - padding*2;
		impl.h = h - padding*2;
		impl.initHint = hint;
		impl.initText = text;
		impl.mReturnType = pReturnType;
		impl.mMaxLength = pMaxLength;
		impl.mFontSize = pFontSize;
		impl.isMultiLine = isMultiLine;
		
		// The dialog is built on the UI thread, and create may return before this runnable has
		// run.
		UnityPlayer.currentActivity.runOnUiThread(new Runnable() { public void run() {
		      impl.dialog = new InputBoxDialog(UnityPlayer.currentActivity,impl);
		      
		  }
		});
		
	    return impl;
	}   
	
	@Override
	protected void finalize() throws Throwable {
		System.out.println("finalized");
		super.finalize();
	}
	
	public void setObserver(String strUnityObject, String strTextChangeCallBack, String strKeyboardReturnCallBack, String strTouchSpaceCallBack)
	{
		this.strUnityObject = strUnityObject;
		this.strTextChangeCallBack = strTextChangeCallBack;
		this.strKeyboardReturnCallBack = strKeyboardReturnCallBack;
		this.strTouchSpaceCallBack = strTouchSpaceCallBack;
	}

	public void showInputBox()
	{
		UnityPlayer.currentActivity.runOnUiThread(new Runnable() { public void run() {
			dialog.show();
    		// The Handler is made inside run, so it posts to the UI thread. 200 ms after show() it
    		// focuses the box, moves the caret to the end and opens the keyboard.
    		Handler initHandler = new Handler();
    		initHandler.postDelayed(new Runnable(){ 
                public void run(){
                	dialog.mInputEditText.requestFocus();
                	// Selecting at the text length puts the caret after the last character; for
                	// "abc" that is position 3.
                	dialog.mInputEditText.setSelection(dialog.mInputEditText.getText().length());
                    dialog.openKeyboard();
                } 
             }, 200);
		    }
		});
		
	}
	
	//获取键盘的y座标
	public int getDeltaY()
	{
		int deltaY = 0;
		if(dialog != null && dialog.isShowing())
		{
			// Screen distance to the box top minus its requested top (y + h). With y = 25, h = 90
			// and a 1920 px screen, an unmoved box (top at 1805) gives 115 - 115 = 0. A box risen
			// to 1100 gives 820 - 115 = 705. When there is no dialog, or it is not showing, the
			// result is 0.
			deltaY = this.dialog.getTextBoxPositionY() - this.y - this.h;
		}
		return deltaY;
	}
	
	public void setText(final String str)
	{
		if(this.dialog != null)
		{
			UnityPlayer.currentActivity.runOnUiThread(new Runnable() { public void run() {
					dialog.mInputEditText.setText(str);
			    }
			});
		}
	}
	
	public String getText()
	{
		String str = "";
		if(this.dialog != null)
		{
			// Read directly on the calling thread rather than posted to the UI thread.
			str = this.dialog.mInputEditText.getText().toString();
		}
		return str;
	}
	
	public void setHint(final String str)
	{
		if(this.dialog != null)
		{
			UnityPlayer.currentActivity.runOnUiThread(new Runnable() { public void run() {
					dialog.mInputEditText.setHint(str);
			    }
			});
		}
	}
	
	public void setFontSize(final int size)
	{
		if(this.dialog != null)
		{
			UnityPlayer.currentActivity.runOnUiThread(new Runnable() { public void run() {
					dialog.mInputEditText.setTextSize(size);
			    }
			});
		}
	}
	
	public void setFontColor(final int r, final int g, final int b)
	{
		if(this.dialog != null)
		{
			UnityPlayer.currentActivity.runOnUiThread(new Runnable() { public void run() {
					dialog.mInputEditText.setTextColor(Color.rgb(r, g, b));
			    }
			});
		}
	}
	
	public void setBackGroundColor(final int r, final int g, final int b)
	{
		if(this.dialog != null)
		{
			UnityPlayer.currentActivity.runOnUiThread(new Runnable() { public void run() {
					dialog.mInputEditText.setBackgroundColor(Color.rgb(r, g, b));
			    }
			});
		}
	}
	

	public void setMaxLength(final int maxLength)
	{
		if(this.dialog != null)
		{
			UnityPlayer.currentActivity.runOnUiThread(new Runnable() { public void run() {
				
				// A value of 0 or less swaps in an empty filter array, which drops every filter,
				// not only a length limit.
				if(maxLength > 0)
		        {
		        	dialog.mInputEditText.setFilters(new InputFilter[]{new InputFilter.LengthFilter(maxLength)});
		        }
		        else
		        {
		        	//取消长度限制
		        	dialog.mInputEditText.setFilters(new InputFilter[0]);
		        }
			    }
			});
		}
	}
	
	public void setPosition(final int x,final int y)
	{
		if(this.dialog != null)
		{
			UnityPlayer.currentActivity.runOnUiThread(new Runnable() { public void run() {
				// The new x and y are applied to the view only, with the width and height from the
				// w and h fields. The x and y fields keep their values from create, and setBoxSize
				// and getDeltaY still use those.
				ViewGroup.MarginLayoutParams mp = new ViewGroup.MarginLayoutParams(w, h);
				mp.setMargins(x,0,0,y);
				RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams(mp);

				layoutParams.addRule(RelativeLayout.ALIGN_PARENT_LEFT);  //左对齐
				layoutParams.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);//底部对齐
			    
				dialog.mInputEditText.setLayoutParams(layoutParams);	
			    }
			});
		}
	}
	
	public void setBoxSize(final int w,final int h)
	{
		if(this.dialog != null)
		{
			UnityPlayer.currentActivity.runOnUiThread(new Runnable() { public void run() {
				// The new w and h are applied to the view only and the w and h fields are left
				// unchanged; the position comes from the x and y fields.
				ViewGroup.MarginLayoutParams mp = new ViewGroup.MarginLayoutParams(w, h);
				mp.setMargins(x,0,0,y);
				RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams(mp);

				layoutParams.addRule(RelativeLayout.ALIGN_PARENT_LEFT);  //左对齐
				layoutParams.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);//底部对齐
				  
				dialog.mInputEditText.setLayoutParams(layoutParams);	
			    }
			});
		}
	}
	
	public void openKeyboard()
	{
		if(this.dialog != null)
		{
			this.dialog.openKeyboard();
		}
	}
	
	public void closeKeyboard()
	{
		if(this.dialog != null)
		{
			this.dialog.closeKeyboard();
		}
	}
	
}
