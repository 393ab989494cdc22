/*
 * Records from a simulated microphone through SpeechEngine into a Speex file, then reads the file
 * back with SpeexDecoder and plays it with SpeexTracker. The AudioRecord shadow's source writes a
 * 500 Hz sine at 8000 samples per second and counts every sample in given, which the tests wait on
 * and measure against. startRecord answers -1 when it starts and 0 when a recording is already
 * running, stopRecord answers 1, and getWriteOver reads 1 once the file is written. After each
 * test the engine's recorder is dropped, so the next test's startRecord begins a new one.
 */
package com.qn.dmxy.yijie;

import static com.qn.dmxy.yijie.LaunchTest.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.media.AudioRecord;

import f.x.speech.SpeechEngine;
import f.x.speech.SpeexHeaderInfo;
import f.x.speech.recorder.SpeexDecoder;
import f.x.speech.recorder.SpeexRecorder;
import f.x.speech.recorder.SpeexTracker;

import java.io.File;
import java.lang.reflect.Field;
import java.util.concurrent.atomic.AtomicLong;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAudioRecord;

@RunWith(RobolectricTestRunner.class)
public class VoiceTest {
	/** Samples that the microphone has given: a 500 Hz tone. */
	private final AtomicLong given = new AtomicLong();
	private String path;

	@Before
	public void toneIntoTheMicrophone() {
		LaunchTest.game();
		path = new File(RuntimeEnvironment.getApplication().getFilesDir(), "voice/a.spx").getPath();
		ShadowAudioRecord.setSource(new ShadowAudioRecord.AudioRecordSource() {
			@Override
			public int readInShortArray(short[] data, int offset, int size, boolean blocking) {
				for (int i = 0; i < size; i++) {
					// Sample n is 8000·sin(2π·500·n/8000), a 16-sample period peaking at 8000; its
					// RMS is about 5657, well above the 2000 checked after decoding.
					data[offset + i] = (short) (8000 * Math.sin(2 * Math.PI * 500 * given.getAndIncrement() / 8000));
				}
				try {
					// Sleeping size/8 ms keeps pace with real time: 160 samples take 20 ms at 8
					// kHz.
					Thread.sleep(size / 8);
				} catch (InterruptedException e) {
					throw new AssertionError(e);
				}
				return size;
			}
		});
	}

	@After
	public void stop() {
		SpeechEngine.getSpeechEngine().recorderInstance = null;
	}

	/** Every frame of the file, decoded. */
	private short[] decode() {
		// run() with the running flag set decodes the file on this thread; getData then hands out
		// the frames one by one until null.
		SpeexDecoder decoder = new SpeexDecoder(path);
		decoder.setIsRunning(true);
		decoder.run();
		short[] all = new short[0];
		for (short[] frame; (frame = decoder.getData()) != null;) {
			// Each frame is appended by copying everything into an array one frame longer.
			short[] more = java.util.Arrays.copyOf(all, all.length + frame.length);
			System.arraycopy(frame, 0, more, all.length, frame.length);
			all = more;
		}
		return all;
	}

	@Test
	public void aRecordingIsSavedAndPlaysBack() throws ReflectiveOperationException {
		assertEquals("-1", SpeechEngine.startRecord(path));
		// Waits for a nonzero volume and for more than one second of samples, 8000, before
		// stopping.
		waitFor(() -> SpeechEngine.getRecordingVoiceVolume() > 0 && given.get() > 8000);
		assertEquals("1", SpeechEngine.stopRecord());
		waitFor(() -> SpeechEngine.getWriteOver() == 1);
		// Reflection reads SpeexRecorder's private recordInstance to check that stopping released
		// the AudioRecord, leaving it uninitialized.
		Field microphone = SpeexRecorder.class.getDeclaredField("recordInstance");
		microphone.setAccessible(true);
		assertEquals(AudioRecord.STATE_UNINITIALIZED, ((AudioRecord) microphone.get(SpeechEngine.getSpeechEngine().recorderInstance)).getState());
		SpeexHeaderInfo header = new SpeexDecoder(path).getHeaderInfo();
		// The header must record 8000 Hz mono.
		assertEquals(8000, header.getRate());
		assertEquals(1, header.getChannels());

		short[] decoded = decode();
		// One frame's worth of samples is taken off what the microphone gave, and the decoded
		// length may differ from that by up to two frames.
		long recorded = given.get() - SpeechEngine.getFrameSize();
		assertTrue(decoded.length + " of " + recorded, Math.abs(decoded.length - recorded) <= 2 * SpeechEngine.getFrameSize());
		double energy = 0;
		for (short s : decoded) {
			energy += s * (double) s;
		}
		// An RMS above 2000 shows decoding gives the tone back, not silence.
		assertTrue(Math.sqrt(energy / decoded.length) > 2000);
		// Playing the file only has to run without throwing.
		new SpeexTracker(path).run();

		// A second recording into b.spx, of at least 4000 more samples, checks that the engine
		// records again after a finished recording.
		path = path.replace("a.spx", "b.spx");
		long first = given.get();
		assertEquals("-1", SpeechEngine.startRecord(path));
		waitFor(() -> given.get() > first + 4000);
		SpeechEngine.stopRecord();
		waitFor(() -> SpeechEngine.getWriteOver() == 1);
		assertTrue(decode().length > 0);
	}

	@Test
	public void startRecordAgainStopsAndSaves() {
		assertEquals("-1", SpeechEngine.startRecord(path));
		waitFor(() -> given.get() > 4000);
		// Starting again during a recording answers 0; the wait that follows passes only once the
		// file at path decodes to samples.
		assertEquals("0", SpeechEngine.startRecord(path));
		waitFor(() -> decode().length > 0);
	}

	@Test
	public void aMissingFilePlaysNothing() {
		// A path with no file gives no header; playing it, and playing an empty path, must not
		// throw.
		assertNull(new SpeexDecoder(path + ".none").getHeaderInfo());
		new SpeexTracker(path + ".none").run();
		SpeechEngine.getSpeechEngine().play("");
	}
}
