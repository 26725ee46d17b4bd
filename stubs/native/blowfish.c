/*
 * Stand-in for the native library libblowfish behind com.talnemex.tele2.util.IviTaskHash: the
 * proof-of-work is the one the bundled SDK solves in Java, so solve hands the task on to
 * ru.valvonex.framework.model.VerimatrixRegistratorPOW and returns its "i,j,..." answer as numbers.
 */
#include <jni.h>
#include <stdlib.h>
#include <string.h>

JNIEXPORT jintArray JNICALL Java_com_talnemex_tele2_util_IviTaskHash_solve(JNIEnv *env, jobject self, jstring seed,
                                                                         jint size, jint count, jboolean xored) {
    jclass pow = (*env)->FindClass(env, "ru/valvonex/framework/model/VerimatrixRegistratorPOW");
    if (pow == NULL) return NULL;
    jmethodID solve = (*env)->GetStaticMethodID(env, pow, "solve", "(Ljava/lang/String;IIZ)Ljava/lang/String;");
    if (solve == NULL) return NULL;
    jstring answer = (jstring) (*env)->CallStaticObjectMethod(env, pow, solve, seed, size, count, xored);
    if (answer == NULL) return (*env)->NewIntArray(env, 0);

    const char *text = (*env)->GetStringUTFChars(env, answer, NULL);
    jsize n = text[0] ? 1 : 0;
    for (const char *c = text; *c; c++) if (*c == ',') n++;
    jint *values = malloc(sizeof(jint) * (n ? n : 1));
    const char *c = text;
    for (jsize i = 0; i < n; i++) {
        values[i] = (jint) strtol(c, (char **) &c, 10);
        if (*c == ',') c++;
    }
    (*env)->ReleaseStringUTFChars(env, answer, text);
    jintArray result = (*env)->NewIntArray(env, n);
    (*env)->SetIntArrayRegion(env, result, 0, n, values);
    free(values);
    return result;
}
