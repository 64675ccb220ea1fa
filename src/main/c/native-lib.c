/* MainActivity's native methods: a greeting and the app version read from BuildConfig. */
#include <jni.h>

JNIEXPORT jstring JNICALL
Java_com_example_myapplication_MainActivity_stringFromJNI(JNIEnv *env, jobject thiz) {
    return (*env)->NewStringUTF(env, "Hello from C");
}

JNIEXPORT jstring JNICALL
Java_com_example_myapplication_MainActivity_getVersion(JNIEnv *env, jobject thiz) {
    jclass config = (*env)->FindClass(env, "com/example/myapplication/BuildConfig");
    if (config == NULL) {
        return NULL;
    }
    jfieldID field = (*env)->GetStaticFieldID(env, config, "VERSION_NAME", "Ljava/lang/String;");
    if (field == NULL) {
        return NULL;
    }
    return (jstring) (*env)->GetStaticObjectField(env, config, field);
}
