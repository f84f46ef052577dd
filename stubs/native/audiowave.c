/*
 * Stand-in for libaudiowave, the SDK's sound modem behind
 * com.seltazo.sdk.bmpepper.config.jni.AudioWaveLogic. The real library (its
 * modulation) cannot be had. This plain stand-in keeps the AudioWaveLogic
 * handed to startLoop and, for each sendData, hands the frame
 * [cmd (1 byte)][len (2 bytes, big-endian)][data][0 pad to an even length]
 * to AudioWaveLogic.sendPcmData as the sound to play (16-bit PCM takes whole
 * samples). It listens to nothing: recvPcm/handleRecvData are never called.
 */
#include <jni.h>
#include <stdlib.h>

static jobject logic;

JNIEXPORT jint JNICALL
Java_com_seltazo_sdk_bmpepper_config_jni_AudioWaveLogic_startLoop(JNIEnv *env, jobject thiz, jobject jniObj)
{
	if (logic != NULL)
		(*env)->DeleteGlobalRef(env, logic);
	logic = (*env)->NewGlobalRef(env, jniObj);
	return 0;
}

JNIEXPORT void JNICALL
Java_com_seltazo_sdk_bmpepper_config_jni_AudioWaveLogic_stopLoop(JNIEnv *env, jobject thiz)
{
	if (logic != NULL)
		(*env)->DeleteGlobalRef(env, logic);
	logic = NULL;
}

JNIEXPORT jint JNICALL
Java_com_seltazo_sdk_bmpepper_config_jni_AudioWaveLogic_sendData(JNIEnv *env, jobject thiz, jint cmd, jbyteArray data, jint len)
{
	if (logic == NULL || data == NULL || len < 0 || len > 0xFFFF || len > (*env)->GetArrayLength(env, data))
		return -1;
	jint size = (3 + len + 1) & ~1;
	jbyte *frame = calloc(size, 1);
	if (frame == NULL)
		return -1;
	frame[0] = (jbyte) cmd;
	frame[1] = (jbyte) (len >> 8);
	frame[2] = (jbyte) len;
	(*env)->GetByteArrayRegion(env, data, 0, len, frame + 3);
	jbyteArray pcm = (*env)->NewByteArray(env, size);
	(*env)->SetByteArrayRegion(env, pcm, 0, size, frame);
	free(frame);
	jclass cls = (*env)->GetObjectClass(env, logic);
	jmethodID send = (*env)->GetMethodID(env, cls, "sendPcmData", "([BI)I");
	jint ret = (*env)->CallIntMethod(env, logic, send, pcm, size);
	(*env)->DeleteLocalRef(env, pcm);
	(*env)->DeleteLocalRef(env, cls);
	return ret;
}
