/*
 * Hosts a web page inside the game activity as a positioned, sized WebView and routes its
 * custom-scheme links to native sharing or to other apps. The constructor rewrites the start URL,
 * installs the page and download callbacks, and adds the view at (x, y, w, h). Each page start
 * shows a centered spinner and arms a 5-second timer that posts UFO_WEBVIEW_TIMEOUT to the
 * supplied handler. Page finish, load error, auth request, close and onTimeout each remove the
 * spinner, and all but onTimeout also cancel the timer. mPsBar and mTimerForTimeout are shared by
 * these callbacks.
 */
package com.tencent.jni;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Picture;
import android.graphics.Rect;
import android.net.Uri;
import android.os.CountDownTimer;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.webkit.DownloadListener;
import android.webkit.HttpAuthHandler;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.Toast;

import com.tencent.gles.GLThread;
import com.tencent.main.ActivityMain;
import com.tencent.util.BaseResUtill;

import java.io.BufferedOutputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.net.URLDecoder;
import java.util.Timer;
import java.util.TimerTask;

import org.cocos2dx.lib.Cocos2dxGLSurfaceView;

public class WebViewItem extends WebView {
  ActivityMain mActivityMain;
  public static final int UFO_SHARE_PIC = 0;
  public static final int UFO_SHARE_URL = 1;
  
  /**
   * Delay in milliseconds before a page start that has not finished, failed or asked for auth
   * triggers the timeout message; static, so shared by every instance.
   */
  private static long timeout = 5000;
  private Timer mTimerForTimeout;
  private ProgressBar mPsBar;  
  private WebChromeClient webChromeClient;
  private Handler mHandler;
  /**
   * Encodes as PNG; the quality value 100 has no effect on PNG, which is lossless.
   */
  public byte[] Bitmap2Bytes(Bitmap bm) {
    ByteArrayOutputStream baos = new ByteArrayOutputStream();
    bm.compress(Bitmap.CompressFormat.PNG, 100, baos);
    return baos.toByteArray();
  }
  /**
   * Position of the previous touch event, used by onTouchEvent to measure how far a move has
   * travelled.
   */
  private float lastEventX = 0, lastEventY = 0;
  /**
   * Returns true only after write, flush and close all succeed. Setting stream to null after the
   * close keeps the finally block from closing it twice; on any exception the finally block closes
   * whatever was opened and false is returned.
   */
  private boolean saveFileFromBytes(byte[] b, String outputFile) {
    BufferedOutputStream stream = null;
    boolean bOK = false;
    File file = null;
    try {
      file = new File(outputFile);
      FileOutputStream fstream = new FileOutputStream(file);
      stream = new BufferedOutputStream(fstream);
      stream.write(b);
      stream.flush();
      stream.close();
      stream = null;
      bOK = true;
    } catch (Exception e) {
      e.printStackTrace();
    } finally {
      if (stream != null) {
        try {
          stream.close();
        } catch (IOException e1) {
          e1.printStackTrace();
        }
      }
    }
    return bOK;
  }

  public WebViewItem(final ActivityMain activityMain,
                     final int x, final int y, final int w, final int h, final String Url,
                     int backgroundColor, final boolean isShowScrollBar, Handler mHandler){
    super(activityMain);
    this.mHandler = mHandler;
    mTimerForTimeout = null;
    mPsBar = null;
    mActivityMain = activityMain;

    final String filePrefix = "file:///";
    String finalUrl = Url;
    // 本地文件不存在且从 assets 读取资源时，改用 file:///android_asset 前缀
    if(   (false == BaseResUtill.isFileExist( finalUrl.substring( finalUrl.indexOf(filePrefix) + filePrefix.length() ) )) ) {
      if(activityMain.hasReadFromAssets()) {
        finalUrl = finalUrl.replaceFirst(filePrefix, "file:///android_asset");
      }
    }
    finalUrl = finalUrl.replaceFirst("file:////", "file:///");

    //设置WebChromeClient类
    webChromeClient = new WebChromeClient();
    setWebChromeClient( webChromeClient );

    setWebViewClient( new WebViewClient() {
      public void onLoadResource( WebView view, String url ) {
        // Redraws as each resource arrives so partial content shows while the page loads.
        invalidate();
        super.onLoadResource(view, url);
      }

      public void onPageFinished( WebView view, String url ) {
        if(mPsBar != null){
          activityMain.removeView(mPsBar);
          mPsBar = null;
        }
        if(mTimerForTimeout != null ){
          mTimerForTimeout.cancel();
          mTimerForTimeout = null;
        }
        super.onPageFinished( view, url );
        view.invalidate();
      }

      // Replaces any earlier spinner so repeated page starts never stack spinners.
      public void onPageStarted(WebView view, String url, Bitmap favicon) {
        super.onPageStarted(view, url, favicon);
        if(WebViewItem.this != null) {
          if(WebViewItem.this.isShown()){
            if(mPsBar != null){
              activityMain.removeView(mPsBar);
              mPsBar = null;
            }
            mPsBar = new ProgressBar(activityMain);
            mPsBar.getIndeterminateDrawable().setColorFilter(0xff000000, android.graphics.PorterDuff.Mode.MULTIPLY);

            int progressWidth  = 40;
            int progressHeght  = 40;
            // Centers the 40x40 spinner over the view; with x=100 and w=200 the left margin is 100
            // + 100 - 20 = 180.
            int progressCenterX= x + (w>>1) - (progressWidth >>1);
            int progressCenterY= y + (h>>1) - (progressHeght >>1);

            RelativeLayout.LayoutParams psLayouParams = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
            psLayouParams.addRule(RelativeLayout.ALIGN_LEFT);
            psLayouParams.addRule(RelativeLayout.ALIGN_TOP);
            psLayouParams.leftMargin = progressCenterX;
            psLayouParams.topMargin = progressCenterY;
            psLayouParams.width = progressWidth;
            psLayouParams.height = progressHeght;
            activityMain.addView(mPsBar, psLayouParams);
            mPsBar.bringToFront();

            // The previous timer is cancelled before a new one is armed, so only the latest page
            // start can post a timeout.
            if (mTimerForTimeout != null) {
              mTimerForTimeout.cancel();
            }
            mTimerForTimeout  = new Timer();
            TimerTask timerTask = new TimerTask() {
              // Runs on the Timer's own thread, so it only posts a message to the handler instead
              // of touching views.
              public void run() {
                {
                  Message message = new Message();
                  message.what = UfoHandler.UFO_WEBVIEW_TIMEOUT;
                  message.obj = WebViewItem.this;
                  mHandler.sendMessage(message);
                }
              }
            };
            mTimerForTimeout.schedule(timerTask, timeout);
          }
        }
      }

      public void onReceivedError( WebView view, int errorCode, String description, String failingUrl ) {
        if(mPsBar != null){
          activityMain.removeView(mPsBar);
          mPsBar = null;
        }
        if(mTimerForTimeout != null ){
          mTimerForTimeout.cancel();
          mTimerForTimeout = null;
        }
        super.onReceivedError(view, errorCode, description, failingUrl);
      }

      public void onReceivedHttpAuthRequest(WebView view, HttpAuthHandler handler,
                                       String host, String realm) {
        super.onReceivedHttpAuthRequest(view, handler, host, realm);
        if(mPsBar != null){
          activityMain.removeView(mPsBar);
          mPsBar = null;
        }
        if(mTimerForTimeout != null ){
          mTimerForTimeout.cancel();
          mTimerForTimeout = null;
        }
      }
      // 截获自定义协议的 url，交给本地处理
      public boolean shouldOverrideUrlLoading(WebView view, String url) {
        // The do/while(false) lets a matched branch break out early. Returning true stops the
        // WebView from loading the URL; false lets it load normally.
        boolean bRet = false;
        do {
          if (    (url.equals("android:qqtexasShare(" + UFO_SHARE_PIC + ")"))
               || (url.equals("android:qqtexasShare(" + UFO_SHARE_URL + ")"))) {
            // Both share URLs go to qqtexasShare with type 0, which screenshots the page first.
            qqtexasShare(0, url);
            bRet = true;
            break;
          } else if (url.startsWith("ttdzapi://")) {
            // Returns true even if decoding fails, so the scheme is never loaded as a page.
            bRet = true;
            try {
              String decUrl = URLDecoder.decode(url, "utf-8");
              GLThread.qqtexasShare(1, decUrl);
            } catch (Exception e) {
              e.printStackTrace();
            }
          } else if (url.startsWith("mqqapi://")) {
              Uri uri = Uri.parse(url);
              Intent intent = new Intent(Intent.ACTION_VIEW, uri);
              intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK
                  | Intent.FLAG_ACTIVITY_SINGLE_TOP);
              // 开始启动Activity
              mActivityMain.startActivity(intent);
              bRet = true;
          } else if (url.startsWith("http://")) {
            Log.i("qqTexasOpenUrl", url);
            Uri uri = Uri.parse(url);
            //在网页中通过标志位 qqTexasOpenUrl=1 交给外部应用打开本页
            String openUrl = uri.getQueryParameter("qqTexasOpenUrl");
            if(openUrl != null  && openUrl.equals("1")) {
              uri = Uri.parse(url);
              Intent intent = new Intent(Intent.ACTION_VIEW, uri);
              // 开始启动Activity
              mActivityMain.startActivity(intent);
              bRet = true;
              break;
            }
          }else if(url.startsWith("texasscheme://")){
            bRet = true;
            try {
              int index = 14;
              String openUrl = url.substring(index, url.length());
              Log.i("qqtexasOpenOtherAppH_New sch", openUrl);
              Intent intent = new Intent(Intent.ACTION_VIEW);
              intent.setData(Uri.parse(openUrl));
              mActivityMain.startActivity(intent);
              break;
            }catch(Exception e){
              e.printStackTrace();
            }
          }
        } while (false);
        return bRet;
      }
    } );
    this.setPadding(0, 0, 0, 0);
    requestFocusFromTouch();
    settings();
    setBackgroundColor(backgroundColor);

    this.setHorizontalScrollBarEnabled(isShowScrollBar);
    this.setVerticalScrollBarEnabled(isShowScrollBar);

    // Downloads are not handled in the view; the URL is passed to an external ACTION_VIEW
    // activity.
    setDownloadListener(new DownloadListener() {
      @Override
      public void onDownloadStart(String url, String userAgent,String contentDisposition, String mimetype, long contentLength) {
        Uri uri = Uri.parse(url);
        Intent intent = new Intent(Intent.ACTION_VIEW, uri);
        activityMain.startActivity(intent);
      }
    });

    // Places the view at (x, y) with size w by h, in the same coordinates used for the spinner.
    RelativeLayout.LayoutParams layouParams = new RelativeLayout.LayoutParams(w, h);
    layouParams.leftMargin = x;
    layouParams.topMargin  = y;
    this.setLayoutParams( layouParams );
    this.setVisibility( View.VISIBLE );

    invalidate();
    if( Url != null ) loadUrl( finalUrl );
    activityMain.addView(this, layouParams );

    // Runs after the view is added, so these names are removed once the view is fully set up.
    removeJSinterface();
  }
  private void removeJSinterface() {
    try {
      // removeJavascriptInterface exists only from API level 11, hence the version check.
      if( android.os.Build.VERSION.SDK_INT >= 11 ) {
        this.removeJavascriptInterface("searchBoxJavaBridge_");
        this.removeJavascriptInterface("accessibility");
        this.removeJavascriptInterface("accessibilityTraversal");
      }
    } catch( Exception e ) {
      e.printStackTrace();
    }
  }

  private void settings(){
    WebSettings webSettings = this.getSettings(); 

    webSettings.setJavaScriptEnabled(true);   
    webSettings.setPluginsEnabled(true);
    webSettings.setAllowFileAccess(true);                
    webSettings.setJavaScriptCanOpenWindowsAutomatically(true); 
    webSettings.setLoadsImagesAutomatically(true);
    webSettings.setUseWideViewPort(false);

    webSettings.setDomStorageEnabled(true);
    webSettings.setSupportZoom(true);
    webSettings.supportMultipleWindows();
    // Starts with caching off; setCacheEnabled(true) switches to the default cache mode.
    webSettings.setCacheMode(WebSettings.LOAD_NO_CACHE);

    webSettings.setNeedInitialFocus(true);//允许WebView给一个合理的焦点
  }

  public void setCacheEnabled( boolean cacheEnabled ){
    final WebSettings webSettings = this.getSettings(); 

    if (cacheEnabled ){
      webSettings.setCacheMode( WebSettings.LOAD_DEFAULT);
    }else{
      // The true argument also deletes cached files on disk, not just the in-memory cache.
      this.clearCache(true);                    
      webSettings.setCacheMode(WebSettings.LOAD_NO_CACHE);
    }
  }

  protected void onSizeChanged(int w, int h, int ow, int oh) {
    super.onSizeChanged(w, h, ow, oh);
  }

  @Override
  protected void onFocusChanged(boolean focused, int direction, Rect previouslyFocusedRect) {
    super.onFocusChanged(focused, direction, previouslyFocusedRect);
    // Interval equals total time, so onTick does nothing useful and onFinish relayouts and redraws
    // about 800 ms after each focus change.
    CountDownTimer timer = new CountDownTimer( 800/* 毫秒*/, 800 ) {
      @Override
      public void onTick(long millisUntilFinished) { }

      @Override
      public void onFinish() {
        WebViewItem.this.requestLayout();
        WebViewItem.this.invalidate();
      }
    };
    timer.start();
  }

  public boolean onKeyDown( int keyCode, android.view.KeyEvent event ) {
    if( event.getAction() == KeyEvent.ACTION_DOWN ) {
      switch( keyCode ) {
        // Back is always consumed: it walks the page history, and only when there is none is the
        // key passed to Cocos2dxGLSurfaceView.
        case KeyEvent.KEYCODE_BACK:{
          if( canGoBack() ){
            goBack();
          }else{
            Cocos2dxGLSurfaceView.holdWebViewKeyDownEvent(keyCode);
          }
        }return true;
        default: break;
      }
    }
    return super.onKeyDown( keyCode, event);
  }

  @Override
  public boolean onTouchEvent(MotionEvent event) {
    if (event.getAction() == MotionEvent.ACTION_MOVE) {
      int touchSlop = ViewConfiguration.getTouchSlop();
      // 移动距离小于阈值时不重新布局
      if (Math.abs(event.getX() - lastEventX) < touchSlop && Math.abs(event.getY() - lastEventY) < touchSlop) {
        lastEventX = event.getX();
        lastEventY = event.getY();
        return super.onTouchEvent(event);
      }
    }
    requestLayout();
    invalidate();
    lastEventX = event.getX();
    lastEventY = event.getY();
    return super.onTouchEvent(event);
  }

  @Override  
  public void setVisibility(int visibility) {  
    super.setVisibility(visibility);  
    // Keeps the spinner's visibility in step with the view's.
    if(mPsBar != null) mPsBar.setVisibility(visibility);
  }  

  /**
   * Tears down in order: detach from the layout, drop the spinner and timer, blank the page, stop
   * loading, then detach both clients so no further callbacks reach this object.
   */
  public void close(ActivityMain activityMain) {
    activityMain.removeView( this );

    if(mPsBar != null) {
      activityMain.removeView(mPsBar);
      mPsBar = null;
    }
    if(mTimerForTimeout!=null) {
      mTimerForTimeout.cancel();
      mTimerForTimeout = null;
    }

    WebView.disablePlatformNotifications();
    loadUrl("about:blank");
    stopLoading();
    setWebChromeClient(null);
    setWebViewClient(null);
  }
  /**
   * Handles the timeout message's effect on this view. Progress is 0 to 100; below 20 the user
   * sees a toast and loading stops, otherwise the load is left running with only the spinner
   * removed. The timer has already fired, so its field is just cleared.
   */
  public void onTimeout(ActivityMain activityMain) {
    if(mPsBar != null){
      activityMain.removeView(mPsBar);
      mPsBar = null;
    }
    if (getProgress() < 20) {
      Toast.makeText(getContext(), "加载超时，请稍后重试！", Toast.LENGTH_SHORT).show();
      stopLoading();
    }
    mTimerForTimeout  = null;
  }

  public void qqtexasShare(int bType, String strOrginalUrl) {
    do {
      // Draws the whole page content, not only the visible area, into a bitmap the size of the
      // captured picture.
      Picture pc = capturePicture();
      Bitmap bm =
          Bitmap.createBitmap(pc.getWidth(), pc.getHeight(),
              Bitmap.Config.ARGB_8888);
      pc.draw(new Canvas(bm));
      String screenShotFilePath = GLThread.ufoGetAppDataRoot() + "/screenshot.jpg";
      // The shared call runs only when the screenshot file was written, so the native side can
      // read it from the app data root.
      if (saveFileFromBytes(Bitmap2Bytes(bm), screenShotFilePath)) {
        Log.i("qqtexasShare", "save file:" + screenShotFilePath);
        GLThread.qqtexasShare(bType, strOrginalUrl);
      } else {
        Log.i("qqtexasShare", "save file error");
      }
    } while (false);
  }
}
