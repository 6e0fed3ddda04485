#include <jni.h>
#include <stdlib.h>
#include <string.h>

/* Second step of the API reply encoding: a keyed XOR over the bytes. zkDeFromArrJNI undoes it and
 * gives the Base64 text; zkEncJNI applies it. */
static const char KEY[] = "seal-jni-key";

static void xor_key(jbyte *buf, jsize len) {
    jsize k = (jsize) strlen(KEY);
    for (jsize i = 0; i < len; i++) {
        buf[i] = (jbyte) (buf[i] ^ KEY[i % k]);
    }
}

JNIEXPORT jstring JNICALL
Java_com_fennelio_zhuanke_AndroidApp_stringFromJNI(JNIEnv *env, jobject thiz) {
    return (*env)->NewStringUTF(env, "Hello from C");
}

JNIEXPORT jstring JNICALL
Java_com_fennelio_zhuanke_AndroidApp_zkDeFromArrJNI(JNIEnv *env, jobject thiz, jbyteArray bytes) {
    if (bytes == NULL) {
        return NULL;
    }
    jsize len = (*env)->GetArrayLength(env, bytes);
    char *buf = malloc((size_t) len + 1);
    (*env)->GetByteArrayRegion(env, bytes, 0, len, (jbyte *) buf);
    xor_key((jbyte *) buf, len);
    buf[len] = '\0';
    jstring out = (*env)->NewStringUTF(env, buf);
    free(buf);
    return out;
}

JNIEXPORT jbyteArray JNICALL
Java_com_fennelio_zhuanke_AndroidApp_zkEncJNI(JNIEnv *env, jobject thiz, jstring str) {
    if (str == NULL) {
        return NULL;
    }
    const char *chars = (*env)->GetStringUTFChars(env, str, NULL);
    jsize len = (jsize) strlen(chars);
    jbyteArray out = (*env)->NewByteArray(env, len);
    jbyte *buf = malloc((size_t) len + 1);
    memcpy(buf, chars, (size_t) len);
    xor_key(buf, len);
    (*env)->SetByteArrayRegion(env, out, 0, len, buf);
    free(buf);
    (*env)->ReleaseStringUTFChars(env, str, chars);
    return out;
}
