/*
 * Writes one recording to a file, as a Runnable. Callers add PCM frames with putData while run
 * encodes them through SpeechEngine on its own thread. The file holds MAGIC, then rate, channels
 * and mode as ints, then each encoded frame behind a 2-byte length. The engine's current recorder
 * for the same file gets write state 0 at the start and 1 at the end, and errors set
 * SpeechEngine.isWriterError.
 */
package f.x.speech.recorder;

import f.x.speech.SpeechEngine;
import f.x.speech.SpeexHeaderInfo;

import java.io.BufferedOutputStream;
import java.io.DataOutputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.Arrays;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;

/**
 * 把录音帧编码后写入文件：文件头（"Speex   "、采样率、声道数、模式），然后每帧的长度与编码数据
 */
public class SpeexEncoder implements Runnable {
	public static final byte[] MAGIC = { 'S', 'p', 'e', 'e', 'x', ' ', ' ', ' ' };

	private final String fileName;
	private final SpeexHeaderInfo header;
	private final LinkedBlockingQueue<short[]> queue = new LinkedBlockingQueue<short[]>();
	private volatile boolean isRecording = false;

	public SpeexEncoder(String fileName, SpeexHeaderInfo header) {
		this.fileName = fileName;
		this.header = header;
	}

	public void setRecording(boolean isRecording) {
		this.isRecording = isRecording;
	}

	/** 复制一帧放入队列，不足一帧的部分补0 */
	public void putData(short[] data, int size) {
		if (size > 0) {
			short[] frame = Arrays.copyOf(data, data.length);
			// For example, with a 160-sample buffer and a size of 100, samples 100 to 159 are
			// zeroed; a size above the buffer length zeroes nothing.
			Arrays.fill(frame, Math.min(size, frame.length), frame.length, (short) 0);
			queue.add(frame);
		}
	}

	public void run() {
		setWriteOverState(0);
		DataOutputStream out = null;
		try {
			out = new DataOutputStream(new BufferedOutputStream(new FileOutputStream(fileName)));
			out.write(MAGIC);
			out.writeInt(header.getRate());
			out.writeInt(header.getChannels());
			out.writeInt(header.getMode());
			while (true) {
				// The loop exits only when a 20 ms poll finds the queue empty while recording is
				// off. Frames queued before setRecording(false) are therefore still written.
				// setRecording(true) must be called before run starts, or the first empty poll
				// ends the loop.
				short[] frame = queue.poll(20, TimeUnit.MILLISECONDS);
				if (frame != null) {
					byte[] encoded = SpeechEngine.encode(frame);
					out.writeShort(encoded.length);
					out.write(encoded);
				} else if (!isRecording) {
					break;
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
			SpeechEngine.isWriterError = true;
		} finally {
			try {
				if (out != null) {
					out.close();
				}
			} catch (IOException e) {
				SpeechEngine.isWriterError = true;
			}
		}
		// State 1 is set whether or not writing failed.
		setWriteOverState(1);
	}

	/** 写文件状态交给录这个文件的录音对象 */
	private void setWriteOverState(int state) {
		SpeexRecorder recorder = SpeechEngine.getSpeechEngine().recorderInstance;
		if (recorder != null && fileName.equals(recorder.fileName)) {
			recorder.setWriteOverState(state);
		}
	}
}
