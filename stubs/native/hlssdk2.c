/*
 * Stand-in for the native HLS player library libhlssdk2 behind com.galbero.sdkhls.BradburyPlayer:
 * it decodes and draws nothing. It keeps the settings it is given, counts the playback position,
 * answers silence for audio and reports state changes to the Java class named at start.
 */
#include <jni.h>
#include <stdint.h>
#include <stdio.h>
#include <stdlib.h>
#include <string.h>
#include <sys/time.h>

enum { IDLE = 0, STARTING = 1, PLAYING = 2, PAUSED = 3 };

typedef struct {
    char url[2048];
    char listener[256];
    int paused;
    int stopped;
    long long started_ms;
    long long position_ms;
} Player;

static char token[1024];
static int scale_mode;

static long long now_ms(void) {
    struct timeval tv;
    gettimeofday(&tv, NULL);
    return (long long) tv.tv_sec * 1000 + tv.tv_usec / 1000;
}

static long long position(Player *p) {
    if (p->paused || p->stopped) return p->position_ms;
    return p->position_ms + now_ms() - p->started_ms;
}

static void copy_string(JNIEnv *env, jstring from, char *to, size_t size) {
    to[0] = 0;
    if (from == NULL) return;
    const char *chars = (*env)->GetStringUTFChars(env, from, NULL);
    snprintf(to, size, "%s", chars);
    (*env)->ReleaseStringUTFChars(env, from, chars);
}

static void report_state(JNIEnv *env, Player *p, int state) {
    if (p->listener[0] == 0) return;
    jclass cls = (*env)->FindClass(env, p->listener);
    if (cls == NULL) {
        (*env)->ExceptionClear(env);
        return;
    }
    jmethodID method = (*env)->GetStaticMethodID(env, cls, "sendOnStateChange", "(I)V");
    if (method == NULL) {
        (*env)->ExceptionClear(env);
        return;
    }
    (*env)->CallStaticVoidMethod(env, cls, method, state);
}

#define PLAYER(name) Java_com_galbero_sdkhls_BradburyPlayer_##name

JNIEXPORT jlong JNICALL PLAYER(start)(JNIEnv *env, jclass cls, jstring url, jstring listener, jint mode, jstring codec) {
    Player *p = calloc(1, sizeof(Player));
    copy_string(env, url, p->url, sizeof(p->url));
    copy_string(env, listener, p->listener, sizeof(p->listener));
    p->started_ms = now_ms();
    report_state(env, p, STARTING);
    report_state(env, p, PLAYING);
    return (jlong) (intptr_t) p;
}

JNIEXPORT jint JNICALL PLAYER(nativeGetCurrentPosition)(JNIEnv *env, jobject self, jlong handle) {
    return handle ? (jint) position((Player *) (intptr_t) handle) : 0;
}

JNIEXPORT void JNICALL PLAYER(release)(JNIEnv *env, jclass cls, jlong handle) {
    free((Player *) (intptr_t) handle);
}

JNIEXPORT void JNICALL PLAYER(audioCallback)(JNIEnv *env, jobject self, jlong handle, jbyteArray buf) {
    jsize size = (*env)->GetArrayLength(env, buf);
    jbyte *bytes = (*env)->GetByteArrayElements(env, buf, NULL);
    memset(bytes, 0, size);
    (*env)->ReleaseByteArrayElements(env, buf, bytes, 0);
}

JNIEXPORT void JNICALL PLAYER(nativeSeekTo)(JNIEnv *env, jobject self, jlong handle, jint ms) {
    if (!handle) return;
    Player *p = (Player *) (intptr_t) handle;
    p->position_ms = ms;
    p->started_ms = now_ms();
}

JNIEXPORT jboolean JNICALL PLAYER(nativeTogglePause)(JNIEnv *env, jobject self, jlong handle) {
    if (!handle) return JNI_FALSE;
    Player *p = (Player *) (intptr_t) handle;
    p->position_ms = position(p);
    p->started_ms = now_ms();
    p->paused = !p->paused;
    report_state(env, p, p->paused ? PAUSED : PLAYING);
    return p->paused ? JNI_TRUE : JNI_FALSE;
}

JNIEXPORT void JNICALL PLAYER(nativeStop)(JNIEnv *env, jobject self, jlong handle) {
    if (!handle) return;
    Player *p = (Player *) (intptr_t) handle;
    p->position_ms = position(p);
    p->stopped = 1;
    report_state(env, p, IDLE);
}

JNIEXPORT jbyteArray JNICALL PLAYER(nativeGetVideoInfo)(JNIEnv *env, jobject self, jlong handle) {
    char info[256] = "";
    if (handle) {
        snprintf(info, sizeof(info), "{\"width\":0,\"height\":0,\"isVod\":0,\"buffered\":%lld}",
                 position((Player *) (intptr_t) handle));
    }
    jsize size = (jsize) strlen(info);
    jbyteArray result = (*env)->NewByteArray(env, size);
    (*env)->SetByteArrayRegion(env, result, 0, size, (const jbyte *) info);
    return result;
}

JNIEXPORT jint JNICALL PLAYER(nativeGetDuration)(JNIEnv *env, jobject self, jlong handle) {
    return 0;
}

JNIEXPORT void JNICALL PLAYER(setAudioAPI)(JNIEnv *env, jclass cls, jint api, jint rate) {}

JNIEXPORT void JNICALL PLAYER(setToken)(JNIEnv *env, jclass cls, jstring value) {
    copy_string(env, value, token, sizeof(token));
}

JNIEXPORT void JNICALL PLAYER(setDebugLevel)(JNIEnv *env, jclass cls, jint level) {}
JNIEXPORT void JNICALL PLAYER(bwMode)(JNIEnv *env, jclass cls, jint mode, jint first, jint last) {}
JNIEXPORT jint JNICALL PLAYER(getScaleMode)(JNIEnv *env, jclass cls) { return scale_mode; }
JNIEXPORT void JNICALL PLAYER(setScaleMode)(JNIEnv *env, jclass cls, jint scale) { scale_mode = scale; }
JNIEXPORT void JNICALL PLAYER(renderInit)(JNIEnv *env, jclass cls, jint width, jint height) {}
JNIEXPORT void JNICALL PLAYER(render)(JNIEnv *env, jclass cls) {}
JNIEXPORT void JNICALL PLAYER(setAutoBw)(JNIEnv *env, jclass cls, jboolean value) {}
JNIEXPORT void JNICALL PLAYER(setBwReserve)(JNIEnv *env, jclass cls, jint reserve) {}
JNIEXPORT void JNICALL PLAYER(setCorrectionSpeed)(JNIEnv *env, jclass cls, jint speed) {}
JNIEXPORT void JNICALL PLAYER(addHttpHeader)(JNIEnv *env, jclass cls, jstring header, jstring value) {}
JNIEXPORT void JNICALL PLAYER(setProxy)(JNIEnv *env, jclass cls, jstring address, jint port) {}
JNIEXPORT void JNICALL PLAYER(setAudioNormalize)(JNIEnv *env, jclass cls, jint to) {}
JNIEXPORT void JNICALL PLAYER(clearHttpHeaders)(JNIEnv *env, jclass cls) {}
JNIEXPORT void JNICALL PLAYER(setCacheSize)(JNIEnv *env, jclass cls, jint size) {}
JNIEXPORT void JNICALL PLAYER(setTimeoutConfig)(JNIEnv *env, jclass cls, jint second, jint microsecond) {}
