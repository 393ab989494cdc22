/*
 * Immutable triple of sample rate, channel count and band mode, which SpeexEncoder writes after
 * the magic bytes and SpeexDecoder reads back.
 */
package f.x.speech;

/**
 * 录音文件头：采样率、声道数与模式
 */
public class SpeexHeaderInfo {
	private int rate;
	private int channels;
	private int mode;

	public SpeexHeaderInfo(int rate, int channels, int mode) {
		this.rate = rate;
		this.channels = channels;
		this.mode = mode;
	}

	public int getRate() {
		return rate;
	}

	public int getChannels() {
		return channels;
	}

	public int getMode() {
		return mode;
	}
}
