/*
 * Stand-in for the game's C++ side (the engine is not rebuilt): every native method of
 * com.velsavio.* reports its call and arguments to com.velsavio.stub.NativeGame, and answers
 * nothing itself.
 */
#include <jni.h>
#include <stdio.h>

static void report(JNIEnv *env, const char *call) {
    jclass game = (*env)->FindClass(env, "com/velsavio/stub/NativeGame");
    jmethodID record = (*env)->GetStaticMethodID(env, game, "record", "(Ljava/lang/String;)V");
    (*env)->CallStaticVoidMethod(env, game, record, (*env)->NewStringUTF(env, call));
}

static void text(JNIEnv *env, jstring string, char *out, size_t size) {
    if (string == NULL) {
        snprintf(out, size, "null");
        return;
    }
    const char *chars = (*env)->GetStringUTFChars(env, string, NULL);
    snprintf(out, size, "%s", chars);
    (*env)->ReleaseStringUTFChars(env, string, chars);
}

/* a call with no arguments */
#define CALL0(pkg, cls, name, self) \
    JNIEXPORT void JNICALL Java_com_velsavio_##pkg##_##cls##_##name(JNIEnv *env, self) { \
        report(env, #cls "." #name "()"); }

/* a call with one string */
#define CALL_S(pkg, cls, name, self) \
    JNIEXPORT void JNICALL Java_com_velsavio_##pkg##_##cls##_##name(JNIEnv *env, self, jstring a) { \
        char s[1024], call[1200]; text(env, a, s, sizeof s); \
        snprintf(call, sizeof call, #cls "." #name "(%s)", s); report(env, call); }

/* a call with a long */
#define CALL_J(pkg, cls, name) \
    JNIEXPORT void JNICALL Java_com_velsavio_##pkg##_##cls##_##name(JNIEnv *env, jobject self, jlong a) { \
        char call[256]; snprintf(call, sizeof call, #cls "." #name "(%lld)", (long long) a); report(env, call); }

/* a call with a long and a string */
#define CALL_JS(pkg, cls, name) \
    JNIEXPORT void JNICALL Java_com_velsavio_##pkg##_##cls##_##name(JNIEnv *env, jobject self, jlong a, jstring b) { \
        char s[1024], call[1200]; text(env, b, s, sizeof s); \
        snprintf(call, sizeof call, #cls "." #name "(%lld, %s)", (long long) a, s); report(env, call); }

/* a call with two strings */
#define CALL_SS(pkg, cls, name) \
    JNIEXPORT void JNICALL Java_com_velsavio_##pkg##_##cls##_##name(JNIEnv *env, jclass self, jstring a, jstring b) { \
        char s[1024], t[1024], call[2200]; text(env, a, s, sizeof s); text(env, b, t, sizeof t); \
        snprintf(call, sizeof call, #cls "." #name "(%s, %s)", s, t); report(env, call); }

JNIEXPORT void JNICALL Java_com_velsavio_rate_MessageBox_handleButtonPressNative(
        JNIEnv *env, jobject self, jlong reference, jint dialogId, jint button) {
    char call[256];
    snprintf(call, sizeof call, "MessageBox.handleButtonPressNative(%lld, %d, %d)", (long long) reference, dialogId, button);
    report(env, call);
}
CALL_J(rate, MessageBox, ratePopupWillAppear)
CALL_J(rate, MessageBox, ratePopupDidAppear)
CALL_J(rate, MessageBox, ratePopupWillDisappear)
CALL_J(rate, MessageBox, ratePopupDidDisappear)

CALL0(ads, NativeFyberListener, onSDKInitialized, jclass self)
CALL0(ads, NativeFyberListener, onAdAvailable, jclass self)
CALL0(ads, NativeFyberListener, onAdNotAvailable, jclass self)
CALL_S(ads, NativeFyberListener, onRequestError, jclass self)
CALL0(ads, NativeFyberListener, onAdDisplayFinished, jclass self)
CALL0(ads, NativeFyberListener, onAdDisplayError, jclass self)
CALL0(ads, NativeFyberListener, onAdDisplayAborted, jclass self)

CALL0(ads, MoPubWrapper, onSDKInitialized, jclass self)

CALL_JS(ads, MoPubInterstitialWrapper, onInterstitialLoaded)
CALL_JS(ads, MoPubInterstitialWrapper, onInterstitialLoadFailed)
CALL_JS(ads, MoPubInterstitialWrapper, onInterstitialShown)
CALL_JS(ads, MoPubInterstitialWrapper, onInterstitialClicked)
CALL_JS(ads, MoPubInterstitialWrapper, onInterstitialDismissed)

CALL_S(ads, MoPubRewardedVideosWrapper, onRewardedVideoLoadSuccess, jclass self)
CALL_SS(ads, MoPubRewardedVideosWrapper, onRewardedVideoLoadFailure)
CALL_S(ads, MoPubRewardedVideosWrapper, onRewardedVideoStarted, jclass self)
CALL_SS(ads, MoPubRewardedVideosWrapper, onRewardedVideoPlaybackError)
CALL_S(ads, MoPubRewardedVideosWrapper, onRewardedVideoClosed, jclass self)
CALL_S(ads, MoPubRewardedVideosWrapper, onRewardedVideoClicked, jclass self)

JNIEXPORT void JNICALL Java_com_velsavio_ads_MoPubRewardedVideosWrapper_onRewardedVideoCompleted(
        JNIEnv *env, jclass self, jstring adUnitId, jstring rewardLabel, jint rewardAmount) {
    char unit[1024], label[1024], call[2200];
    text(env, adUnitId, unit, sizeof unit);
    text(env, rewardLabel, label, sizeof label);
    snprintf(call, sizeof call, "MoPubRewardedVideosWrapper.onRewardedVideoCompleted(%s, %s, %d)", unit, label, rewardAmount);
    report(env, call);
}
