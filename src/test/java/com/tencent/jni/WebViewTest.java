/*
 * Tests the web view that JNIInterface places on the engine's layout. webViewCreate returns a flag
 * string that names the view in every later call; each call posts its work to the main thread, so
 * the tests call idle() and then inspect the WebViewItem through Robolectric's ShadowWebView. Two
 * nested shadows change behaviour for single tests: one makes the engine report that it reads from
 * the assets, the other lets capturePicture return a blank page. The tests cover loading and
 * navigation, how file URLs map to storage or assets, the load timeout, and which link schemes the
 * web view client takes over.
 */
package com.tencent.jni;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.content.res.AssetManager;
import android.graphics.Picture;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;

import java.io.File;
import java.io.FileWriter;
import java.util.Arrays;

import nativeengine.NativeEngine;
import nativeengine.ShadowGLThread;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.ShadowWebView;

/** The engine's web view, driven through JNIInterface. */
@RunWith(RobolectricTestRunner.class)
public class WebViewTest extends StartedApp {

    /** The first view of that class on the engine's layout, or null. */
    private <T extends View> T onScreen(Class<T> type) {
        // The engine's layout is the parent of the GL view.
        ViewGroup layout = (ViewGroup) activity.getGLSurfaceView().getParent();
        for (int i = 0; i < layout.getChildCount(); i++) {
            // The first child of that class wins.
            if (type.isInstance(layout.getChildAt(i))) return type.cast(layout.getChildAt(i));
        }
        return null;
    }

    private WebViewItem create(String url) {
        // Position 10, 20 and size 300 by 200, with an opaque white background.
        jni.webViewCreate(10, 20, 300, 200, url, 0xFFFFFFFF, false);
        idle();
        return onScreen(WebViewItem.class);
    }

    @Test
    public void webViewLoadsNavigatesAndCloses() {
        // The returned flag names this view in every call below.
        String flag = jni.webViewCreate(10, 20, 300, 200, "http://127.0.0.1/", 0xFFFFFFFF, false);
        idle();
        WebViewItem web = onScreen(WebViewItem.class);
        ShadowWebView shadow = shadowOf(web);
        assertEquals("http://127.0.0.1/", shadow.getLastLoadedUrl());
        RelativeLayout.LayoutParams lp = (RelativeLayout.LayoutParams) web.getLayoutParams();
        // Position goes into the left and top margins, size into the layout width and height.
        assertEquals(Arrays.asList(10, 20, 300, 200), Arrays.asList(lp.leftMargin, lp.topMargin, lp.width, lp.height));
        // the engine names a file as "file:///" and its path; this engine reads from storage
        jni.webViewLoadUrl(flag, "file:////html/help.html");
        idle();
        assertEquals("file:///html/help.html", shadow.getLastLoadedUrl());

        // The history now ends at b, so going back reaches a.
        shadow.pushEntryToHistory("http://127.0.0.1/a");
        shadow.pushEntryToHistory("http://127.0.0.1/b");
        assertTrue(jni.webViewCanGoBack(flag));
        jni.webViewGoBack(flag);
        idle();
        assertEquals("http://127.0.0.1/a", web.getOriginalUrl());
        // At the first history entry there is nothing further back.
        assertFalse(jni.webViewCanGoBack(flag));
        assertTrue(jni.webViewCanGoForward(flag));
        jni.webViewGoForward(flag);
        jni.webViewRefresh(flag);
        jni.webViewStop(flag);
        idle();
        assertEquals("http://127.0.0.1/b", web.getOriginalUrl());
        // Only the refresh counts as a reload; the stop adds none.
        assertEquals(1, shadow.getReloadInvocations());

        jni.webViewSetVisible(flag, false);
        idle();
        // Hiding gives INVISIBLE, so the view keeps its place in the layout.
        assertEquals(View.INVISIBLE, web.getVisibility());
        jni.webViewSetVisible(flag, true);
        jni.webViewSetCacheEnabled(flag, true);
        idle();
        assertEquals(View.VISIBLE, web.getVisibility());
        // Cache on uses the default cache mode.
        assertEquals(WebSettings.LOAD_DEFAULT, web.getSettings().getCacheMode());
        jni.webViewSetCacheEnabled(flag, false);
        idle();
        assertEquals(WebSettings.LOAD_NO_CACHE, web.getSettings().getCacheMode());
        // Cache off switches to no-cache and clears the cache.
        assertTrue(shadow.wasClearCacheCalled());

        jni.webViewClose(flag);
        idle();
        assertNull(onScreen(WebViewItem.class));
        // Closing removes the view and loads about:blank into it.
        assertEquals("about:blank", shadow.getLastLoadedUrl());
        // a flag that names no view (closed, or never handed out) is let go
        assertFalse(jni.webViewCanGoBack(flag));
        // A closed flag and the unknown "7" are ignored without an exception, and the removed view
        // loads nothing more.
        jni.webViewGoBack(flag);
        jni.webViewLoadUrl("7", "http://127.0.0.1/");
        jni.webViewClose("7");
        idle();
        assertEquals("about:blank", shadow.getLastLoadedUrl());
    }

    /** An engine that reads its resources from the assets (the stand-in reads them from storage). */
    @Implements(className = "com.tencent.gles.GLThread")
    public static class ShadowAssetEngine extends ShadowGLThread {
        @Implementation
        protected static boolean ufoAndroidSetAasset(AssetManager assetManager) {
            // Returning true makes the activity read its resources from the assets.
            return true;
        }
    }

    @Test
    @Config(shadows = ShadowAssetEngine.class)
    public void pageMissingOnTheDeviceComesFromTheAssets() throws Exception {
        File page = new File(activity.getFilesDir(), "notice.html");
        try (FileWriter out = new FileWriter(page)) {
            out.write("<html><body>notice</body></html>");
        }
        // "/html/help.html" is not on the device, so it loads from the asset folder.
        String flag = jni.webViewCreate(0, 0, 300, 200, "file:////html/help.html", 0, false);
        idle();
        ShadowWebView shadow = shadowOf(onScreen(WebViewItem.class));
        assertEquals("file:///android_asset/html/help.html", shadow.getLastLoadedUrl());
        jni.webViewLoadUrl(flag, "file:///" + page.getPath());
        idle();
        assertEquals("file://" + page.getPath(), shadow.getLastLoadedUrl());
        jni.webViewLoadUrl(flag, "file:////html/rules.html");
        idle();
        assertEquals("file:///android_asset/html/rules.html", shadow.getLastLoadedUrl());
    }

    @Test
    public void pageThatDoesNotLoadTimesOut() throws Exception {
        WebViewItem web = create("http://127.0.0.1:9/");
        // Called directly so the item shows its progress bar as a real page start would.
        shadowOf(web).getWebViewClient().onPageStarted(web, "http://127.0.0.1:9/", null);
        assertTrue(onScreen(ProgressBar.class) != null);
        // after 5 s the timer tells the UI thread, which gives up on the page
        for (int i = 0; i < 200 && onScreen(ProgressBar.class) != null; i++) {
            // Real sleeps, as the 5 s timer runs off the main thread; idle() then runs what it
            // posted. 200 rounds allow up to 20 s.
            Thread.sleep(100);
            idle();
        }
        assertEquals("加载超时，请稍后重试！", ShadowToast.getTextOfLatestToast());
        assertNull(onScreen(ProgressBar.class));
    }

    /** Robolectric draws no pages; this one gives a blank page's picture, as a device would. */
    @Implements(WebView.class)
    public static class ShadowDrawnWebView extends ShadowWebView {
        @Implementation
        protected Picture capturePicture() {
            Picture page = new Picture();
            // An empty recording the size of the created view.
            page.beginRecording(300, 200);
            page.endRecording();
            return page;
        }
    }

    @Test
    @Config(shadows = ShadowDrawnWebView.class)
    public void pageLinksAreTakenOver() {
        WebViewItem web = create("http://127.0.0.1/");
        WebViewClient client = shadowOf(web).getWebViewClient();

        // share: a screenshot of the page for the engine, then the engine is told
        assertTrue(client.shouldOverrideUrlLoading(web, "android:qqtexasShare(0)"));
        // Sharing writes a screenshot of the page to screenshot.jpg in the files dir.
        assertTrue(new File(activity.getFilesDir(), "screenshot.jpg").length() > 0);
        // The engine gets share type 0 and the link as given.
        assertEquals(Arrays.asList(0, "android:qqtexasShare(0)"), Arrays.asList(NativeEngine.last("ufoShare").args));

        assertTrue(client.shouldOverrideUrlLoading(web, "ttdzapi://share?title=%E5%A5%BD"));
        // This scheme gives share type 1, with the link percent-decoded as UTF-8.
        assertEquals(Arrays.asList(1, "ttdzapi://share?title=好"), Arrays.asList(NativeEngine.last("ufoShare").args));

        assertTrue(client.shouldOverrideUrlLoading(web, "mqqapi://card/show_pslcard?uin=1"));
        Intent qq = shadowOf(activity).getNextStartedActivity();
        assertEquals("mqqapi://card/show_pslcard?uin=1", qq.getDataString());
        // This link scheme is opened as an activity in a new task, reusing a top instance.
        assertEquals(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_SINGLE_TOP, qq.getFlags());

        assertTrue(client.shouldOverrideUrlLoading(web, "texasscheme://weixin://dl/moments"));
        assertEquals("weixin://dl/moments", shadowOf(activity).getNextStartedActivity().getDataString());

        assertTrue(client.shouldOverrideUrlLoading(web, "http://127.0.0.1/act?qqTexasOpenUrl=1"));
        Intent outside = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, outside.getAction());
        // qqTexasOpenUrl=1 sends the page out to an ACTION_VIEW activity.
        assertEquals("http://127.0.0.1/act?qqTexasOpenUrl=1", outside.getDataString());

        // other pages stay in the web view
        assertFalse(client.shouldOverrideUrlLoading(web, "http://127.0.0.1/act?qqTexasOpenUrl=0"));
        // Plain http and https links stay in the web view.
        assertFalse(client.shouldOverrideUrlLoading(web, "https://127.0.0.1/"));
        // None of the links the web view kept started an activity.
        assertNull(shadowOf(activity).getNextStartedActivity());
    }
}
