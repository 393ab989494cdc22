/*
 * Holds static settings for the Speex codec that SpeechEngine's native functions run. init picks a
 * band mode from the sample rate and opens the codec, and the audio getters describe the 16-bit
 * mono PCM the codec takes.
 */
package f.x.speech;

import android.media.AudioFormat;

/**
 * Speex编解码的参数，编解码本身在游戏的so库（SpeechEngine的native方法）中
 */
public class Speex {
	/** 压缩质量（0-10） */
	public static int compression = 4;

	private static int sampleRate = 8000;

	public static int getCompression() {
		return compression;
	}

	/** 按采样率选择窄带(8000)、宽带(16000)或超宽带模式并打开编解码器 */
	public static void init(int rate) {
		// For example, 22050 Hz gives mode 1, 44100 Hz gives mode 2, and any rate below 16000
		// gives mode 0.
		int mode = rate >= 32000 ? 2 : rate >= 16000 ? 1 : 0;
		SpeechEngine.init(mode, compression);
		SpeechEngine.open(rate);
		// The rate is stored only after open returns, so if open throws, the previous rate is
		// kept.
		sampleRate = rate;
	}

	public static int getSampleRate() {
		return sampleRate;
	}

	public static int getAudioEncoding() {
		return AudioFormat.ENCODING_PCM_16BIT;
	}

	public static int getChannelConfig() {
		return AudioFormat.CHANNEL_IN_MONO;
	}

	/** 一帧的采样数 */
	public static int getFrameSize() {
		return SpeechEngine.getFrameSize();
	}
}
