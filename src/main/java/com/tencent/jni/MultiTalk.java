/*
 * Declares native entry points that pass multi-talk events to native code: errors, entering and
 * leaving, mute and speaker changes, member lists, authentication and readiness.
 */
package com.tencent.jni;

public class MultiTalk
{
    public native void onErr(int arg);
    public native void onEnterMultiTalk();
    public native void onExitMultiTalk();
    public native void onMuteStateChange(boolean arg);
    public native void onSpeakerStateChange(boolean arg);
    public native void onTalkingMember(String[] openIdList);
    public native void onMemberChange(String[] openIdList);
    public native void onAuthSucceed();
    public native void onMultiTalkReady();
}
