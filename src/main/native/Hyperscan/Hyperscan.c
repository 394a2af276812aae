// JNI glue of Common.Regex.HyperscanRegex over Hyperscan's libhs (stream mode)
#include <jni.h>
#include <stdint.h>
#include <stdio.h>
#include <stdlib.h>
#include <string.h>
#include <hs/hs.h>

typedef struct {
    hs_database_t *db;
    hs_scratch_t *scratch;
    hs_stream_t *stream;
} Regex;

typedef struct {
    JNIEnv *env;
    jobject self;
    jmethodID onEvent;
} Context;

static void Throw(JNIEnv *env, const char *message) {
    (*env)->ThrowNew(env, (*env)->FindClass(env, "Common/Regex/HyperscanException"), message);
}

static void ThrowCode(JNIEnv *env, const char *what, hs_error_t code) {
    char message[64];
    snprintf(message, sizeof(message), "%s failed: %d", what, code);
    Throw(env, message);
}

static int OnMatch(unsigned int id, unsigned long long from, unsigned long long to, unsigned int flags, void *ctx) {
    Context *c = ctx;
    jboolean stop = (*c->env)->CallBooleanMethod(c->env, c->self, c->onEvent, (jint) id, (jlong) from, (jlong) to);
    return stop || (*c->env)->ExceptionCheck(c->env);
}

static void Finish(JNIEnv *env, hs_error_t code, const char *what) {
    if (code != HS_SUCCESS && code != HS_SCAN_TERMINATED && !(*env)->ExceptionCheck(env)) {
        ThrowCode(env, what, code);
    }
}

static Context MakeContext(JNIEnv *env, jobject self) {
    Context c = {env, self, (*env)->GetMethodID(env, (*env)->GetObjectClass(env, self), "OnEvent", "(IJJ)Z")};
    return c;
}

static void Free(Regex *r) {
    if (r->stream) hs_close_stream(r->stream, NULL, NULL, NULL);
    if (r->scratch) hs_free_scratch(r->scratch);
    if (r->db) hs_free_database(r->db);
    free(r);
}

JNIEXPORT jlong JNICALL Java_Common_Regex_HyperscanRegex_NativeCompile(JNIEnv *env, jclass cls, jobjectArray patterns, jintArray flags, jlongArray extensions) {
    jsize n = (*env)->GetArrayLength(env, patterns);
    const char **expressions = calloc(n, sizeof(char *));
    unsigned *ids = calloc(n, sizeof(unsigned));
    hs_expr_ext_t *ext = calloc(n, sizeof(hs_expr_ext_t));
    const hs_expr_ext_t **extPointers = calloc(n, sizeof(hs_expr_ext_t *));
    jint *f = (*env)->GetIntArrayElements(env, flags, NULL);
    jlong *e = (*env)->GetLongArrayElements(env, extensions, NULL);
    for (jsize i = 0; i < n; ++i) {
        jstring s = (*env)->GetObjectArrayElement(env, patterns, i);
        const char *chars = (*env)->GetStringUTFChars(env, s, NULL);
        expressions[i] = strdup(chars);
        (*env)->ReleaseStringUTFChars(env, s, chars);
        (*env)->DeleteLocalRef(env, s);
        ids[i] = i;
        jlong *v = e + i * 5;
        ext[i].min_offset = v[0];
        ext[i].max_offset = v[1];
        ext[i].min_length = v[2];
        ext[i].edit_distance = v[3];
        ext[i].hamming_distance = v[4];
        for (int k = 0; k < 5; ++k) {
            if (v[k]) ext[i].flags |= 1ULL << k;
        }
        extPointers[i] = &ext[i];
    }
    Regex *r = calloc(1, sizeof(Regex));
    hs_compile_error_t *error = NULL;
    hs_error_t code = hs_compile_ext_multi(expressions, (const unsigned *) f, ids, extPointers, n, HS_MODE_STREAM, NULL, &r->db, &error);
    if (code != HS_SUCCESS) {
        char message[512];
        snprintf(message, sizeof(message), "Pattern %d: %s", error ? error->expression : -1, error ? error->message : "compile failed");
        Throw(env, message);
        hs_free_compile_error(error);
    } else if ((code = hs_alloc_scratch(r->db, &r->scratch)) != HS_SUCCESS) {
        ThrowCode(env, "hs_alloc_scratch", code);
    } else if ((code = hs_open_stream(r->db, 0, &r->stream)) != HS_SUCCESS) {
        ThrowCode(env, "hs_open_stream", code);
    }
    for (jsize i = 0; i < n; ++i) {
        free((char *) expressions[i]);
    }
    (*env)->ReleaseIntArrayElements(env, flags, f, JNI_ABORT);
    (*env)->ReleaseLongArrayElements(env, extensions, e, JNI_ABORT);
    free(expressions);
    free(ids);
    free(ext);
    free(extPointers);
    if (code != HS_SUCCESS) {
        Free(r);
        return 0;
    }
    return (jlong) (intptr_t) r;
}

JNIEXPORT void JNICALL Java_Common_Regex_HyperscanRegex_NativeScan(JNIEnv *env, jobject self, jlong handle, jobject data, jint offset, jint length) {
    Regex *r = (Regex *) (intptr_t) handle;
    Context c = MakeContext(env, self);
    const char *bytes = (*env)->GetDirectBufferAddress(env, data);
    Finish(env, hs_scan_stream(r->stream, bytes + offset, length, 0, r->scratch, OnMatch, &c), "hs_scan_stream");
}

JNIEXPORT void JNICALL Java_Common_Regex_HyperscanRegex_NativeReset(JNIEnv *env, jobject self, jlong handle) {
    Regex *r = (Regex *) (intptr_t) handle;
    Context c = MakeContext(env, self);
    Finish(env, hs_reset_stream(r->stream, 0, r->scratch, OnMatch, &c), "hs_reset_stream");
}

JNIEXPORT void JNICALL Java_Common_Regex_HyperscanRegex_NativeClose(JNIEnv *env, jclass cls, jlong handle) {
    Free((Regex *) (intptr_t) handle);
}
