/*
 * Stand-in for libsygamehelper.cy.so, the native hook engine behind com.cydator.sdk.gamehelper.Jni.
 * It hooks nothing: it keeps what it is told (hook type, library path, on/off, multiplier) and
 * getTime() gives a millisecond clock that runs at the multiplier while enabled and at 1x
 * otherwise, continuous across changes. HookState.* lets a host or test read what it was told.
 */
#include <jni.h>
#include <string.h>
#include <time.h>

static int hook_type = -1;
static char lib_path[1024];
static int enabled = 0;
static float multiplier = 1.0f;
static double anchor_real = -1;
static double anchor_game = 0;

static double real_ms(void) {
    struct timespec ts;
    clock_gettime(CLOCK_REALTIME, &ts);
    return ts.tv_sec * 1000.0 + ts.tv_nsec / 1000000.0;
}

static double rate(void) { return enabled ? multiplier : 1.0; }

static double game_ms(void) {
    double now = real_ms();
    if (anchor_real < 0) {
        anchor_real = now;
        anchor_game = now;
    }
    return anchor_game + (now - anchor_real) * rate();
}

/* Starts a new segment at the current game time, so a change of rate never makes the clock jump. */
static void rebase(void) {
    anchor_game = game_ms();
    anchor_real = real_ms();
}

JNIEXPORT jint JNICALL Java_com_cydator_sdk_gamehelper_Jni_setHH(JNIEnv *env, jobject self, jint type) {
    hook_type = type;
    return type;
}

JNIEXPORT jfloat JNICALL Java_com_cydator_sdk_gamehelper_Jni_setM(JNIEnv *env, jobject self, jfloat speed) {
    rebase();
    multiplier = speed;
    return speed;
}

JNIEXPORT jboolean JNICALL Java_com_cydator_sdk_gamehelper_Jni_setEE(JNIEnv *env, jobject self, jboolean enable) {
    rebase();
    enabled = enable ? 1 : 0;
    return enable;
}

JNIEXPORT void JNICALL Java_com_cydator_sdk_gamehelper_Jni_setLL(JNIEnv *env, jobject self, jstring so) {
    lib_path[0] = 0;
    if (so == NULL) return;
    const char *s = (*env)->GetStringUTFChars(env, so, NULL);
    strncpy(lib_path, s, sizeof(lib_path) - 1);
    lib_path[sizeof(lib_path) - 1] = 0;
    (*env)->ReleaseStringUTFChars(env, so, s);
}

JNIEXPORT jlong JNICALL Java_com_cydator_sdk_gamehelper_Jni_getTime(JNIEnv *env, jobject self) {
    return (jlong) game_ms();
}

JNIEXPORT jint JNICALL Java_com_cydator_sdk_gamehelper_HookState_hookType(JNIEnv *env, jclass cls) {
    return hook_type;
}

JNIEXPORT jstring JNICALL Java_com_cydator_sdk_gamehelper_HookState_libraryPath(JNIEnv *env, jclass cls) {
    return (*env)->NewStringUTF(env, lib_path);
}

JNIEXPORT jboolean JNICALL Java_com_cydator_sdk_gamehelper_HookState_enabled(JNIEnv *env, jclass cls) {
    return enabled ? JNI_TRUE : JNI_FALSE;
}

JNIEXPORT jfloat JNICALL Java_com_cydator_sdk_gamehelper_HookState_multiplier(JNIEnv *env, jclass cls) {
    return multiplier;
}
