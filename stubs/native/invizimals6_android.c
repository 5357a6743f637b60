/*
 * Stand-in for libinvizimals6_android, the game's native engine. Each native method of NovaLib
 * reports its call and arguments through android.util.Log (tag NovaLib), the way native code logs
 * on Android, so runs and tests see what reached the engine. No game logic and no calls back.
 */
#include <jni.h>
#include <stdarg.h>
#include <stdio.h>
#include <string.h>

#define NOVALIB(name) JNIEXPORT void JNICALL Java_com_ralverio_invizimalsboth_NovaLib_##name
#define S(value) text(env, value)

static void report(JNIEnv *env, const char *format, ...)
{
    char line[4096];
    va_list args;
    va_start(args, format);
    vsnprintf(line, sizeof line, format, args);
    va_end(args);
    jclass log = (*env)->FindClass(env, "android/util/Log");
    jmethodID info = (*env)->GetStaticMethodID(env, log, "i", "(Ljava/lang/String;Ljava/lang/String;)I");
    (*env)->CallStaticIntMethod(env, log, info, (*env)->NewStringUTF(env, "NovaLib"), (*env)->NewStringUTF(env, line));
}

/* String.valueOf(value), copied into one of a few buffers so that one report can hold several */
static const char *text(JNIEnv *env, jobject value)
{
    static __thread char buffers[16][1024];
    static __thread int next = 0;
    char *out = buffers[next++ % 16];
    jclass string = (*env)->FindClass(env, "java/lang/String");
    jmethodID value_of = (*env)->GetStaticMethodID(env, string, "valueOf", "(Ljava/lang/Object;)Ljava/lang/String;");
    jstring described = (jstring)(*env)->CallStaticObjectMethod(env, string, value_of, value);
    const char *utf = (*env)->GetStringUTFChars(env, described, NULL);
    snprintf(out, 1024, "%s", utf);
    (*env)->ReleaseStringUTFChars(env, described, utf);
    return out;
}

NOVALIB(initGraphics)(JNIEnv *env, jclass c, jint w, jint h) { report(env, "initGraphics(%d, %d)", w, h); }
NOVALIB(step)(JNIEnv *env, jclass c) { report(env, "step()"); }
NOVALIB(onPause)(JNIEnv *env, jclass c) { report(env, "onPause()"); }
NOVALIB(onResume)(JNIEnv *env, jclass c) { report(env, "onResume()"); }
NOVALIB(enableRewardFromAdWatching)(JNIEnv *env, jclass c, jboolean enable) { report(env, "enableRewardFromAdWatching(%d)", enable); }
NOVALIB(reloadGraphics)(JNIEnv *env, jclass c) { report(env, "reloadGraphics()"); }
NOVALIB(destroyGraphics)(JNIEnv *env, jclass c) { report(env, "destroyGraphics()"); }
NOVALIB(onTouchEvent)(JNIEnv *env, jclass c, jint type, jint index, jfloat x, jfloat y)
{
    report(env, "onTouchEvent(%d, %d, %.1f, %.1f)", type, index, x, y);
}
NOVALIB(initApp)(JNIEnv *env, jclass c, jstring a1, jstring a2, jstring a3, jstring a4, jobject assets,
                 jstring a6, jstring a7, jstring a8, jstring a9, jstring a10, jstring a11, jint a12, jint a13, jstring a14)
{
    report(env, "initApp(%s, %s, %s, %s, %s, %s, %s, %s, %s, %s, %s, %d, %d, %s)", S(a1), S(a2), S(a3), S(a4),
           S(assets), S(a6), S(a7), S(a8), S(a9), S(a10), S(a11), a12, a13, S(a14));
}
NOVALIB(sendNotification)(JNIEnv *env, jclass c, jstring id) { report(env, "sendNotification(%s)", S(id)); }
NOVALIB(onKeyboardClosed)(JNIEnv *env, jclass c) { report(env, "onKeyboardClosed()"); }
NOVALIB(sendRegistrationToServer)(JNIEnv *env, jclass c, jstring id) { report(env, "sendRegistrationToServer(%s)", S(id)); }
NOVALIB(initDownloaderInvizimals6)(JNIEnv *env, jclass c) { report(env, "initDownloaderInvizimals6()"); }
NOVALIB(stepDownloader)(JNIEnv *env, jclass c) { report(env, "stepDownloader()"); }
NOVALIB(logicBoxPostMsg)(JNIEnv *env, jclass c, jstring msg) { report(env, "logicBoxPostMsg(%s)", S(msg)); }
NOVALIB(logicBoxPostMsgWithString)(JNIEnv *env, jclass c, jstring msg, jstring data)
{
    report(env, "logicBoxPostMsgWithString(%s, %s)", S(msg), S(data));
}
NOVALIB(initProfile)(JNIEnv *env, jclass c, jstring a1, jstring a2, jint a3, jint a4, jint a5, jlong a6, jlong a7, jlong a8)
{
    report(env, "initProfile(%s, %s, %d, %d, %d, %lld, %lld, %lld)", S(a1), S(a2), a3, a4, a5,
           (long long)a6, (long long)a7, (long long)a8);
}
NOVALIB(sendTextInputResult)(JNIEnv *env, jclass c, jlong id, jstring value)
{
    report(env, "sendTextInputResult(%lld, %s)", (long long)id, S(value));
}
/* reads one of NovaProductIAP's String fields */
static const char *field(JNIEnv *env, jobject item, const char *name)
{
    jfieldID id = (*env)->GetFieldID(env, (*env)->GetObjectClass(env, item), name, "Ljava/lang/String;");
    return S((*env)->GetObjectField(env, item, id));
}
NOVALIB(registerIAPItems)(JNIEnv *env, jclass c, jobjectArray items, jint length)
{
    char list[3072] = "";
    for (jint i = 0; i < length; i++) {
        jobject item = (*env)->GetObjectArrayElement(env, items, i);
        size_t used = strlen(list);
        snprintf(list + used, sizeof list - used, "%s%s %s %s", i > 0 ? "; " : "", field(env, item, "item_id"),
                 field(env, item, "item_price"), field(env, item, "currency_code"));
    }
    report(env, "registerIAPItems(%d: %s)", length, list);
}
NOVALIB(initContext)(JNIEnv *env, jclass c, jobject context) { report(env, "initContext(%s)", S(context)); }
NOVALIB(purchaseSuccess)(JNIEnv *env, jclass c, jstring id, jstring type, jstring sign, jboolean is_test)
{
    report(env, "purchaseSuccess(%s, %s, %s, %s)", S(id), S(type), S(sign), is_test ? "true" : "false");
}
NOVALIB(purchaseFailure)(JNIEnv *env, jclass c, jint code) { report(env, "purchaseFailure(%d)", code); }
