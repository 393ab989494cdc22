/*
 * Stand-in for the game's native library libf.so, which the update screen loads by the name "f"
 * (System.loadLibrary) or by its path (System.load). The real library holds the cocos2d-x game; this
 * one holds only the Speex codec behind f.x.speech.SpeechEngine's natives, on Debian's libspeex.
 */
#include <jni.h>
#include <pthread.h>
#include <speex/speex.h>

#define MAX_FRAME_BYTES 1024

static pthread_mutex_t lock = PTHREAD_MUTEX_INITIALIZER;
static void *enc_state = NULL;
static void *dec_state = NULL;
static SpeexBits enc_bits;
static SpeexBits dec_bits;
static int frame_size = 0;

static void destroy_states(void)
{
	if (enc_state) {
		speex_encoder_destroy(enc_state);
		speex_bits_destroy(&enc_bits);
		enc_state = NULL;
	}
	if (dec_state) {
		speex_decoder_destroy(dec_state);
		speex_bits_destroy(&dec_bits);
		dec_state = NULL;
	}
}

/* version: the Speex mode (0 narrowband, 1 wideband, 2 ultra-wideband); compression: the quality */
JNIEXPORT jint JNICALL Java_f_x_speech_SpeechEngine_init(JNIEnv *env, jclass cls, jint version, jint compression)
{
	const SpeexMode *mode = speex_lib_get_mode(version);
	int quality = compression;
	if (mode == NULL)
		return -1;
	pthread_mutex_lock(&lock);
	destroy_states();
	enc_state = speex_encoder_init(mode);
	dec_state = speex_decoder_init(mode);
	speex_bits_init(&enc_bits);
	speex_bits_init(&dec_bits);
	speex_encoder_ctl(enc_state, SPEEX_SET_QUALITY, &quality);
	speex_encoder_ctl(enc_state, SPEEX_GET_FRAME_SIZE, &frame_size);
	pthread_mutex_unlock(&lock);
	return 0;
}

JNIEXPORT jint JNICALL Java_f_x_speech_SpeechEngine_open(JNIEnv *env, jclass cls, jint sample_rate)
{
	int rate = sample_rate;
	if (enc_state == NULL)
		return -1;
	pthread_mutex_lock(&lock);
	speex_encoder_ctl(enc_state, SPEEX_SET_SAMPLING_RATE, &rate);
	speex_decoder_ctl(dec_state, SPEEX_SET_SAMPLING_RATE, &rate);
	pthread_mutex_unlock(&lock);
	return 0;
}

JNIEXPORT jint JNICALL Java_f_x_speech_SpeechEngine_getFrameSize(JNIEnv *env, jclass cls)
{
	return frame_size;
}

/* one frame of frame_size samples (a shorter array is padded with silence) to its encoded bytes */
JNIEXPORT jbyteArray JNICALL Java_f_x_speech_SpeechEngine_encode(JNIEnv *env, jclass cls, jshortArray lin)
{
	spx_int16_t pcm[640] = { 0 };
	char out[MAX_FRAME_BYTES];
	jsize len = (*env)->GetArrayLength(env, lin);
	int nbytes;
	jbyteArray result;
	if (enc_state == NULL || frame_size > 640)
		return NULL;
	(*env)->GetShortArrayRegion(env, lin, 0, len < frame_size ? len : frame_size, pcm);
	pthread_mutex_lock(&lock);
	speex_bits_reset(&enc_bits);
	speex_encode_int(enc_state, pcm, &enc_bits);
	nbytes = speex_bits_write(&enc_bits, out, MAX_FRAME_BYTES);
	pthread_mutex_unlock(&lock);
	result = (*env)->NewByteArray(env, nbytes);
	(*env)->SetByteArrayRegion(env, result, 0, nbytes, (jbyte *)out);
	return result;
}

/* the encoded bytes of one frame to frame_size samples */
JNIEXPORT jshortArray JNICALL Java_f_x_speech_SpeechEngine_decode(JNIEnv *env, jclass cls, jbyteArray encoded)
{
	char in[MAX_FRAME_BYTES];
	spx_int16_t pcm[640];
	jsize len = (*env)->GetArrayLength(env, encoded);
	jshortArray result;
	if (dec_state == NULL || len > MAX_FRAME_BYTES || frame_size > 640)
		return NULL;
	(*env)->GetByteArrayRegion(env, encoded, 0, len, (jbyte *)in);
	pthread_mutex_lock(&lock);
	speex_bits_read_from(&dec_bits, in, len);
	speex_decode_int(dec_state, &dec_bits, pcm);
	pthread_mutex_unlock(&lock);
	result = (*env)->NewShortArray(env, frame_size);
	(*env)->SetShortArrayRegion(env, result, 0, frame_size, pcm);
	return result;
}

JNIEXPORT void JNICALL Java_f_x_speech_SpeechEngine_destroy(JNIEnv *env, jclass cls)
{
	pthread_mutex_lock(&lock);
	destroy_states();
	pthread_mutex_unlock(&lock);
}
