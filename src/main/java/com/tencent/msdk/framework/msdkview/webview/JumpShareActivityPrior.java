/*
 * Runs one share or notify action for a short-lived activity and then finishes it. onCreate reads
 * the launching intent. With no "MsdkMethod" extra it does a button share chosen by "itemId";
 * otherwise it copies the share extras into the public fields and calls the method of that name on
 * this object by reflection. Each WG* method reads its scene and thumbnail from the intent, falls
 * back to loading the thumbnail bytes from "imgFilePath", and forwards to WGPlatform. The string
 * fields carry data only after getShareParameters has run.
 */
package com.tencent.msdk.framework.msdkview.webview;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;

import com.tencent.msdk.WeGame;
import com.tencent.msdk.WeGameNotifyGame;
import com.tencent.msdk.api.WGPlatform;
import com.tencent.msdk.api.eQQScene;
import com.tencent.msdk.api.eWechatScene;
import com.tencent.msdk.stat.eBuglyLogLevel;
import com.tencent.msdk.tools.Logger;
import com.tencent.msdk.tools.T;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.lang.reflect.Method;
import java.util.HashMap;

public class JumpShareActivityPrior {

    public Intent mIntent = null;

    public Activity activity;
    
    public int act;
    /**
     * These empty-string defaults last only until getShareParameters, which assigns getStringExtra
     * results, and those are null for any key missing from the intent.
     */
    public String title = "";
    public String desc = "";
    //qq分享的跳转地址和微信分享的客户端跳转地址
    public String url = "";
    public String musicUrl = "";
    public String musicDataUrl = "";
    public String fopenid = "";
    public String summary = "";
    public String targetUrl = "";
    public String previewText = "";
    public String gameTag = "";
    public String mediaTagName = "";
    public String messageExt = "";
    public String messageAction = "";
    public String fOpenId = "";
    public String description = "";
    public String mediaId = "";
    public String msdkExtInfo = "";
    public String imgUrl = "";
    public JumpShareActivityPrior(Activity activity){
        this.activity = activity;
    }

    /**
     * Runs the share method named by the "MsdkMethod" extra, or the button share
     * when none is given, then finishes the activity.
     */
    public void onCreate(Bundle savedInstanceState) {
        mIntent = activity.getIntent();
        Logger.d(mIntent);

        // With no launching intent there is nothing to share, so the activity is finished right
        // away.
        if (mIntent == null) {
            activity.finish();
        } else {
            String methodName = mIntent.getStringExtra("MsdkMethod");
            // The button path reads its own extras directly, so the fields keep their defaults in
            // that case.
            if (T.ckIsEmpty(methodName)){
                //没有指定方法时按分享按钮处理
                buttonShare();
            }else{
                try {
                    // Must run before the invoke, because the reflected share methods read title,
                    // desc, url, mediaTagName and the rest from the fields, not from the intent.
                    getShareParameters();
                    // getDeclaredMethod finds a no-argument method declared in this class, private
                    // ones included. An unknown name throws NoSuchMethodException, which is caught
                    // and printed below, so control still reaches finish.
                    Method method = JumpShareActivityPrior.class.getDeclaredMethod(methodName);
                    method.invoke(this);
                }catch (Exception e){
                    e.printStackTrace();
                }
            }

            // Finishing follows either dispatch branch, so the activity does not stay open after
            // the share call has been handed off.
            activity.finish();
        }
    }

    public void recordTbsVersion(){
        // The "Message" extra is passed to the Bugly log at info level; a missing or empty message
        // logs nothing.
        String message = mIntent.getStringExtra("Message");
        if (!T.ckIsEmpty(message)){
            WGPlatform.WGBuglyLog(eBuglyLogLevel.eBuglyLogLevel_I, message);
        }
    }

    public void notifyClose(){
        WeGameNotifyGame.getInstance().OnWebviewNotify(6001);
    }

    private void reportGameline(){
        WeGame.getInstance().reportFunction(true,"WGShareToWXGameline_Complete",null);
    }

    private void reportGamelineError(){
        HashMap<String, String> map = new HashMap<String, String>();
        map.put("error_type", "3");
        WeGame.getInstance().reportFunction(false, "WGShareToWXGameline", map);
    }

    public void buttonShare() {
        String itemId = mIntent.getStringExtra("itemId");
        // The string literal is the receiver of equals, so a null itemId is safe. Any value other
        // than the four names matches no branch, and nothing is shared.
        if ("shareToQQ".equals(itemId) || "shareToQzone".equals(itemId)) {
            String title = mIntent.getStringExtra("title");
            String summary = mIntent.getStringExtra("desc");
            // The QQ path takes its target from the "url" extra and sends an image URL with its
            // length. For example, itemId "shareToQzone" sends with the QZone scene.
            String targetUrl = mIntent.getStringExtra("url");
            String imgUrl = mIntent.getStringExtra("imgUrl");
            int imgUrlLen = mIntent.getIntExtra("imgUrlLen", 0);
            if ("shareToQQ".equals(itemId)) {
                Logger.d("shareToQQ...");
                WeGame.getInstance().sendToQQ(eQQScene.QQScene_Session.val(), title, summary, targetUrl, imgUrl, imgUrlLen, false);
            } else if ("shareToQzone".equals(itemId)) {
                Logger.d("shareToQzone...");
                WeGame.getInstance().sendToQQ(eQQScene.QQScene_QZone.val(), title, summary, targetUrl, imgUrl, imgUrlLen, false);
            }
        } else if ("shareToWxfriend".equals(itemId) || "shareToWx".equals(itemId)) {
            String title = mIntent.getStringExtra("title");
            String desc = mIntent.getStringExtra("desc");
            // The WeChat path takes its target from "webpageUrl" instead of "url" and sends raw
            // image bytes instead of an image URL.
            String targetUrl = mIntent.getStringExtra("webpageUrl");
            String mediaTagName = mIntent.getStringExtra("mediaTagName");
            byte[] imgData = mIntent.getByteArrayExtra("imgData");
            int imgDataLen = mIntent.getIntExtra("imgDataLen", 0);

            // "shareToWxfriend" goes to the WeChat timeline scene and "shareToWx" to the session
            // scene.
            if ("shareToWxfriend".equals(itemId)) {
                Logger.d("shareToWxfriend...");
                WeGame.getInstance().sendToWeixinWithUrl(eWechatScene.WechatScene_Timeline.val(),title,desc,targetUrl,mediaTagName,imgData,imgDataLen);
            } else if ("shareToWx".equals(itemId)) {
                Logger.d("shareToWx...");
                WeGame.getInstance().sendToWeixinWithUrl(eWechatScene.WechatScene_Session.val(),title,desc,targetUrl,mediaTagName,imgData,imgDataLen);
            }
        }
    }
    

    public void WGSendToQQ() {
        // A missing "scene" extra passes -1 to getEnum. A null result stops the share with an
        // error log before anything is sent.
        eQQScene scene = eQQScene.getEnum(mIntent.getIntExtra("scene", -1));
        if (scene == null) {
            Logger.e("Share parameter error, scene is invalid");
            return;
        }

        // imgUrl is read from the intent here, under the same key that getShareParameters stores
        // in the field.
        String imgUrl = mIntent.getStringExtra("imgUrl");
        int imgUrlLen = mIntent.getIntExtra("imgUrlLen",0);

        WGPlatform.WGSendToQQ(scene, title, desc, url, imgUrl, imgUrlLen);
    }

    public void WGSendToQQWithMusic() {
        eQQScene scene = eQQScene.getEnum(mIntent.getIntExtra("scene", -1));
        if (scene == null) {
            Logger.e("Share parameter error, scene is invalid");
            return;
        }

        WGPlatform.WGSendToQQWithMusic(scene, title, desc, musicUrl, musicDataUrl, imgUrl);
    }

    public void WGSendToQQWithPhoto() {
        eQQScene scene = eQQScene.getEnum(mIntent.getIntExtra("scene", -1));
        if (scene == null) {
            Logger.e("Share parameter error, scene is invalid");
            return;
        }

        // A photo share to QQ needs only the scene and a file path; no title or description is
        // sent.
        String imgFilePath = mIntent.getStringExtra("imgFilePath");
        WGPlatform.WGSendToQQWithPhoto(scene, imgFilePath);
    }

    private void WGSendToWeixin() {
        // Inline bytes are used when present and non-empty. Otherwise the file at "imgFilePath" is
        // read. For example, with no "thumbImgData" and a 2048-byte file, thumbImgData gets that
        // file's bytes and thumbImgDataLen becomes 2048.
        byte[] thumbImgData = mIntent.getByteArrayExtra("thumbImgData");
        int thumbImgDataLen = mIntent.getIntExtra("thumbImgDataLen", 0);
        if (thumbImgData == null || thumbImgDataLen == 0) {
            String imgPath = mIntent.getStringExtra("imgFilePath");
            if (!TextUtils.isEmpty(imgPath)) {
                thumbImgData = getShareImgData(imgPath);
                if (thumbImgData != null) {
                    thumbImgDataLen = thumbImgData.length;
                }
            }
        }

        // Nothing is sent unless thumbnail bytes were obtained one way or the other; a missing
        // file and an empty path both end here.
        if (thumbImgData != null && thumbImgDataLen != 0) {
            // This call takes no scene argument, so no scene extra is read or checked in this
            // method.
            WGPlatform.WGSendToWeixin(title, desc, mediaTagName, thumbImgData, thumbImgDataLen, messageExt);
        }else{
            Logger.d("thumbImgData is empty");
        }
    }

    private void WGSendToWeixinWithMusic() {
        eWechatScene scene = eWechatScene.getEnum(mIntent.getIntExtra("scene", -1));
        if (scene == null) {
            Logger.e("Share parameter error, scene is invalid");
            return;
        }

        byte[] thumbImgData = mIntent.getByteArrayExtra("thumbImgData");
        int thumbImgDataLen = mIntent.getIntExtra("thumbImgDataLen", 0);
        if (thumbImgData == null || thumbImgDataLen == 0) {
            String imgPath = mIntent.getStringExtra("imgFilePath");
            if (!TextUtils.isEmpty(imgPath)) {
                thumbImgData = getShareImgData(imgPath);
                if (thumbImgData != null) {
                    thumbImgDataLen = thumbImgData.length;
                }
            }
        }

        if (thumbImgData != null && thumbImgDataLen != 0) {
            WGPlatform.WGSendToWeixinWithMusic(scene, title, desc, musicUrl, musicDataUrl, mediaTagName, thumbImgData, thumbImgDataLen, messageExt, messageAction);
        }else{
            Logger.d("thumbImgData is empty");
        }
    }

    private void WGSendToWeixinWithPhoto() {
        eWechatScene scene = eWechatScene.getEnum(mIntent.getIntExtra("scene", -1));
        if (scene == null) {
            Logger.e("Share parameter error, scene is invalid");
            return;
        }

        byte[] thumbImgData = mIntent.getByteArrayExtra("thumbImgData");
        int thumbImgDataLen = mIntent.getIntExtra("thumbImgDataLen", 0);
        if (thumbImgData == null || thumbImgDataLen == 0) {
            String imgPath = mIntent.getStringExtra("imgFilePath");
            if (!TextUtils.isEmpty(imgPath)) {
                thumbImgData = getShareImgData(imgPath);
                if (thumbImgData != null) {
                    thumbImgDataLen = thumbImgData.length;
                }
            }
        }

        if (thumbImgData != null && thumbImgDataLen != 0) {
            Logger.d("thumbImgDataLen:" + thumbImgDataLen
                    + " scene:" + scene
            );
            // The photo share sends only the thumbnail bytes with the tag, ext and action strings;
            // title and desc are not passed.
            WGPlatform.WGSendToWeixinWithPhoto(scene, mediaTagName, thumbImgData, thumbImgDataLen, messageExt, messageAction);
        }else{
            Logger.d("thumbImgData is empty");
        }
    }

    private void WGSendToWeiXinWithUrl() {
        eWechatScene scene = eWechatScene.getEnum(mIntent.getIntExtra("scene", -1));
        if (scene == null) {
            Logger.e("Share parameter error, scene is invalid");
            return;
        }

        byte[] thumbImgData = mIntent.getByteArrayExtra("thumbImgData");
        int thumbImgDataLen = mIntent.getIntExtra("thumbImgDataLen", 0);
        if (thumbImgData == null || thumbImgDataLen == 0) {
            String imgPath = mIntent.getStringExtra("imgFilePath");
            if (!TextUtils.isEmpty(imgPath)) {
                thumbImgData = getShareImgData(imgPath);
                if (thumbImgData != null) {
                    thumbImgDataLen = thumbImgData.length;
                }
            }
        }

        if (thumbImgData != null && thumbImgDataLen != 0) {
            WGPlatform.WGSendToWeixinWithUrl(scene, title, desc, url, mediaTagName, thumbImgData, thumbImgDataLen, messageExt);
        }else{
            Logger.d("thumbImgData is empty");
        }
    }

    public void getShareParameters() {
        // act falls back to 0 when the extra is missing. The string fields below take whatever
        // getStringExtra returns, null included.
        act     		= mIntent.getIntExtra("act",0);
        title 			= mIntent.getStringExtra("title");
        desc  			= mIntent.getStringExtra("desc");
        url 			= mIntent.getStringExtra("url");
        musicUrl 		= mIntent.getStringExtra("musicUrl");
        musicDataUrl 	= mIntent.getStringExtra("musicDataUrl");
        fopenid  		= mIntent.getStringExtra("fopenid");
        summary 		= mIntent.getStringExtra("summary");
        targetUrl  		= mIntent.getStringExtra("targetUrl");
        previewText  	= mIntent.getStringExtra("previewText");
        gameTag  		= mIntent.getStringExtra("gameTag");
        mediaTagName   	= mIntent.getStringExtra("mediaTagName");
        messageExt  	= mIntent.getStringExtra("messageExt");
        messageAction  	= mIntent.getStringExtra("messageAction");
        fOpenId 		= mIntent.getStringExtra("fOpenId");
        description 	= mIntent.getStringExtra("description");
        mediaId 		= mIntent.getStringExtra("mediaId");
        msdkExtInfo 	= mIntent.getStringExtra("msdkExtInfo");
        imgUrl 			= mIntent.getStringExtra("imgUrl");
    }

    /**
     * Returns null for an empty path, a missing file or any read failure, so callers only need to
     * check for null.
     */
    private static byte[] getShareImgData(String imgPath) {
        if(!TextUtils.isEmpty(imgPath)){
            File datafile = new File(imgPath);
            if(!datafile.exists()){
                Logger.w("file is not exists");
                return null;
            }
            FileInputStream inputStream = null;
            byte[] buffer = null;
            try {
                inputStream = new FileInputStream(datafile);
                // The buffer is sized from available() on the fresh stream and filled by a single
                // read call.
                int length = inputStream.available();
                buffer = new byte[length];
                inputStream.read(buffer);
            } catch (Exception e) {
                e.printStackTrace();
                // Any failure while opening or reading discards the partial buffer, so null is
                // returned instead of a half-filled array.
                buffer = null;
            } finally {
                // The stream is closed in finally on both success and failure; an error on close
                // is only printed.
                if (inputStream != null) {
                    try {
                        inputStream.close();
                    } catch (IOException e) {
                        e.printStackTrace();
                    }
                }
            }
            return buffer;
        }
        return null;
    }
}
