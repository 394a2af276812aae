// The natives of Hashing.JniOpenSSL: OpenSSL's digests, their whole state kept in the caller's direct ByteBuffer
#define OPENSSL_SUPPRESS_DEPRECATED
#include <jni.h>
#include <openssl/md5.h>
#include <openssl/sha.h>

// In the order of Hashing.HashType: MD5, SHA1, SHA224, SHA256, SHA384, SHA512
static const int StateSizes[] = { sizeof(MD5_CTX), sizeof(SHA_CTX), sizeof(SHA256_CTX), sizeof(SHA256_CTX), sizeof(SHA512_CTX), sizeof(SHA512_CTX) };
static const int DigestSizes[] = { MD5_DIGEST_LENGTH, SHA_DIGEST_LENGTH, SHA224_DIGEST_LENGTH, SHA256_DIGEST_LENGTH, SHA384_DIGEST_LENGTH, SHA512_DIGEST_LENGTH };

static int Valid(jint type) { return type >= 0 && type < 6; }

JNIEXPORT void JNICALL Java_Hashing_JniOpenSSL_Init(JNIEnv *env, jobject self, jobject hashState, jint type) {
    void *s = (*env)->GetDirectBufferAddress(env, hashState);
    switch (type) {
        case 0: MD5_Init(s); break;
        case 1: SHA1_Init(s); break;
        case 2: SHA224_Init(s); break;
        case 3: SHA256_Init(s); break;
        case 4: SHA384_Init(s); break;
        case 5: SHA512_Init(s); break;
    }
}

JNIEXPORT void JNICALL Java_Hashing_JniOpenSSL_Update(JNIEnv *env, jobject self, jobject hashState, jobject data, jint type) {
    void *s = (*env)->GetDirectBufferAddress(env, hashState);
    jclass buffer = (*env)->FindClass(env, "java/nio/Buffer");
    jint position = (*env)->CallIntMethod(env, data, (*env)->GetMethodID(env, buffer, "position", "()I"));
    jint limit = (*env)->CallIntMethod(env, data, (*env)->GetMethodID(env, buffer, "limit", "()I"));
    const unsigned char *d = (unsigned char *)(*env)->GetDirectBufferAddress(env, data) + position;
    size_t n = limit - position;
    switch (type) {
        case 0: MD5_Update(s, d, n); break;
        case 1: SHA1_Update(s, d, n); break;
        case 2: SHA224_Update(s, d, n); break;
        case 3: SHA256_Update(s, d, n); break;
        case 4: SHA384_Update(s, d, n); break;
        case 5: SHA512_Update(s, d, n); break;
    }
}

JNIEXPORT jint JNICALL Java_Hashing_JniOpenSSL_GetFinalResult(JNIEnv *env, jobject self, jobject hashState, jobject result, jint type) {
    void *s = (*env)->GetDirectBufferAddress(env, hashState);
    unsigned char *r = (*env)->GetDirectBufferAddress(env, result);
    if (!Valid(type) || r == NULL || (*env)->GetDirectBufferCapacity(env, result) < DigestSizes[type])
        return 0;
    switch (type) {
        case 0: return MD5_Final(r, s);
        case 1: return SHA1_Final(r, s);
        case 2: return SHA224_Final(r, s);
        case 3: return SHA256_Final(r, s);
        case 4: return SHA384_Final(r, s);
        default: return SHA512_Final(r, s);
    }
}

JNIEXPORT jint JNICALL Java_Hashing_JniOpenSSL_GetDigestSize(JNIEnv *env, jobject self, jint type) {
    return Valid(type) ? DigestSizes[type] : 0;
}

JNIEXPORT jint JNICALL Java_Hashing_JniOpenSSL_GetFullStateSize(JNIEnv *env, jobject self, jint type) {
    return Valid(type) ? StateSizes[type] : 0;
}
