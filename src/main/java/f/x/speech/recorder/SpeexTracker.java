/*
 * Plays a Speex file. The decoder supplies the header and the decoded frames, and run streams
 * those frames into an AudioTrack until the decoder finishes. Decoding runs on its own thread
 * while this one polls the decoder for data and writes it out.
 */
package f.x.speech.recorder;

import android.media.AudioFormat;
import android.media.AudioManager;
import android.media.AudioTrack;

import f.x.speech.SpeexHeaderInfo;

public class SpeexTracker implements Runnable
{
	private SpeexDecoder m_decoder = null;
	private AudioTrack m_tracker = null;
	
	public SpeexTracker(String filename)
	{
		m_decoder = new SpeexDecoder(filename);
	}
	
	@Override
	public void run()
	{
		SpeexHeaderInfo header = m_decoder.getHeaderInfo();
		// Without a header, nothing is played.
		if (header != null) {
			int sampleRate = header.getRate();
			int channelConfig = AudioFormat.CHANNEL_OUT_MONO;
			// Any channel count other than 1 plays as stereo.
			if (header.getChannels() != 1)
			{
					channelConfig = AudioFormat.CHANNEL_OUT_STEREO;
			}
			
			// 16-bit PCM matches the short frames the decoder returns. The minimum buffer size for
			// the header's rate and channels sets the size of the stream.
			int bufferSize = AudioTrack.getMinBufferSize(sampleRate,channelConfig, AudioFormat.ENCODING_PCM_16BIT);
		    m_tracker = new AudioTrack(AudioManager.STREAM_MUSIC, sampleRate, channelConfig,
		    					AudioFormat.ENCODING_PCM_16BIT, bufferSize,AudioTrack.MODE_STREAM);
			if (m_tracker != null)
			{
				Thread decodeThread = new Thread(m_decoder);
				decodeThread.start();
				m_decoder.setIsRunning(true);
				
				android.os.Process.setThreadPriority(android.os.Process.THREAD_PRIORITY_URGENT_AUDIO );
				
				m_tracker.play();
				short[] data = null;
				
				while(true)
				{
					// Frames are written as they are decoded. Playback ends only when the decoder
					// had stopped before its queue was found empty, so no frame is lost.
					boolean running = m_decoder.isRunning();
					if ((data = m_decoder.getData()) == null && !running)
						break;
					if (data != null)
					{
						m_tracker.write(data, 0, data.length);
					}
					else
					{
						try {
							// The decoder is still running but has no frame ready, so the thread
							// waits briefly instead of spinning.
							Thread.sleep(50);
						} catch (InterruptedException e) {
							e.printStackTrace();
						}
					}
				}
				// Reached only after the decoder has stopped and its data has been drained.
				m_tracker.stop();
				m_tracker.release();
			}
		}
	}
}
