// Part of the native engine stand-in (see NativeEngine): records MultiTalk's native callbacks.
package nativeengine;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

/**
 * Instance shadows of MultiTalk's native callbacks. Each only logs its name and argument in
 * NativeEngine and keeps no state here.
 */
@Implements(className = "com.tencent.jni.MultiTalk")
public class ShadowMultiTalk {
    @Implementation
    protected void onErr(int arg) {
        NativeEngine.record("onErr", arg);
    }

    @Implementation
    protected void onEnterMultiTalk() {
        NativeEngine.record("onEnterMultiTalk");
    }

    @Implementation
    protected void onExitMultiTalk() {
        NativeEngine.record("onExitMultiTalk");
    }

    @Implementation
    protected void onMuteStateChange(boolean arg) {
        NativeEngine.record("onMuteStateChange", arg);
    }

    @Implementation
    protected void onSpeakerStateChange(boolean arg) {
        NativeEngine.record("onSpeakerStateChange", arg);
    }

    @Implementation
    protected void onTalkingMember(String[] openIdList) {
        NativeEngine.record("onTalkingMember", openIdList);
    }

    @Implementation
    protected void onMemberChange(String[] openIdList) {
        NativeEngine.record("onMemberChange", openIdList);
    }

    @Implementation
    protected void onAuthSucceed() {
        NativeEngine.record("onAuthSucceed");
    }

    @Implementation
    protected void onMultiTalkReady() {
        NativeEngine.record("onMultiTalkReady");
    }
}
