/*
 * libseltazo: native side of com.seltazo.bm.jni.Java2CCrypt.
 * AES-128-CBC with PKCS#7 padding (OpenSSL), keyed by the 16-byte key that
 * AesCipher gives; the key also serves as the IV.
 */
#include <jni.h>
#include <stdlib.h>
#include <openssl/evp.h>

#define KEY_LEN 16

static jbyteArray aes_cbc(JNIEnv *env, jbyteArray data, jbyteArray key, int enc)
{
	if (data == NULL || key == NULL || (*env)->GetArrayLength(env, key) != KEY_LEN) {
		return NULL;
	}
	jsize len = (*env)->GetArrayLength(env, data);
	unsigned char k[KEY_LEN];
	(*env)->GetByteArrayRegion(env, key, 0, KEY_LEN, (jbyte *) k);
	unsigned char *in = malloc(len + 1);
	unsigned char *out = malloc(len + 2 * KEY_LEN);
	(*env)->GetByteArrayRegion(env, data, 0, len, (jbyte *) in);

	jbyteArray result = NULL;
	int n = 0, tail = 0;
	EVP_CIPHER_CTX *ctx = EVP_CIPHER_CTX_new();
	if (ctx != NULL
			&& EVP_CipherInit_ex(ctx, EVP_aes_128_cbc(), NULL, k, k, enc) == 1
			&& EVP_CipherUpdate(ctx, out, &n, in, len) == 1
			&& EVP_CipherFinal_ex(ctx, out + n, &tail) == 1) {
		result = (*env)->NewByteArray(env, n + tail);
		if (result != NULL) {
			(*env)->SetByteArrayRegion(env, result, 0, n + tail, (jbyte *) out);
		}
	}
	EVP_CIPHER_CTX_free(ctx);
	free(in);
	free(out);
	return result;
}

JNIEXPORT jbyteArray JNICALL Java_com_seltazo_bm_jni_Java2CCrypt_aesCbcEncrypt(JNIEnv *env, jclass clazz, jbyteArray data, jbyteArray key)
{
	return aes_cbc(env, data, key, 1);
}

JNIEXPORT jbyteArray JNICALL Java_com_seltazo_bm_jni_Java2CCrypt_aesCbcDecrypt(JNIEnv *env, jclass clazz, jbyteArray data, jbyteArray key)
{
	return aes_cbc(env, data, key, 0);
}
