/*
 * Decodes a file written by SpeexEncoder, as a Runnable. run blocks until setIsRunning(true),
 * reads the header, then reads length-prefixed frames, decodes each one through SpeechEngine and
 * queues the samples for getData. When the file ends or breaks off, isRunning goes back to false,
 * and frames already queued can still be polled.
 */
package f.x.speech.recorder;

import f.x.speech.SpeechEngine;
import f.x.speech.SpeexHeaderInfo;

import java.nio.ByteBuffer;
import java.util.Arrays;
import java.util.concurrent.ConcurrentLinkedQueue;

/**
 * 读取SpeexEncoder写的文件并逐帧解码
 */
public class SpeexDecoder implements Runnable {
	private final Object mutex = new Object();
	private final SpeexReader reader;
	private final ConcurrentLinkedQueue<short[]> queue = new ConcurrentLinkedQueue<short[]>();
	private volatile boolean isRunning = false;
	private SpeexHeaderInfo header = null;

	public SpeexDecoder(String fileName) {
		reader = new SpeexReader(fileName);
	}

	/** 文件头；文件不存在或不可读时为null */
	public synchronized SpeexHeaderInfo getHeaderInfo() {
		// The header is read once and cached. A wrong magic stops the reader and leaves the header
		// null, and a later call tries again.
		if (header == null && reader.start()) {
			// The header is 8 magic bytes plus three 4-byte big-endian ints, in the byte order
			// DataOutputStream.writeInt uses.
			byte[] data = new byte[SpeexEncoder.MAGIC.length + 12];
			if (readFully(data) && Arrays.equals(Arrays.copyOf(data, SpeexEncoder.MAGIC.length), SpeexEncoder.MAGIC)) {
				ByteBuffer buffer = ByteBuffer.wrap(data, SpeexEncoder.MAGIC.length, 12);
				header = new SpeexHeaderInfo(buffer.getInt(), buffer.getInt(), buffer.getInt());
			} else {
				reader.stop();
			}
		}
		return header;
	}

	public void setIsRunning(boolean isRunning) {
		synchronized (mutex) {
			this.isRunning = isRunning;
			if (isRunning) {
				mutex.notify();
			}
		}
	}

	public boolean isRunning() {
		return isRunning;
	}

	/** 下一帧解码数据，没有时为null */
	public short[] getData() {
		return queue.poll();
	}

	private boolean readFully(byte[] data) {
		int offset = 0;
		while (offset < data.length) {
			int r = reader.read(data, offset, data.length - offset);
			if (r <= 0) {
				return false;
			}
			offset += r;
		}
		return true;
	}

	public void run() {
		synchronized (mutex) {
			while (!isRunning) {
				try {
					mutex.wait();
				} catch (InterruptedException e) {
					throw new IllegalStateException("Wait() interrupted!", e);
				}
			}
		}
		try {
			// If a caller has already fetched the header, the reader is past it and decoding
			// starts at the first frame.
			if (getHeaderInfo() != null) {
				byte[] length = new byte[2];
				while (readFully(length)) {
					// The length is a two-byte big-endian unsigned value matching writeShort; for
					// example, bytes 0x01 0x2C give a 300-byte frame.
					byte[] encoded = new byte[((length[0] & 0xff) << 8) | (length[1] & 0xff)];
					if (!readFully(encoded)) {
						break;
					}
					queue.add(SpeechEngine.decode(encoded));
				}
				reader.stop();
			}
		} finally {
			setIsRunning(false);
		}
	}
}
