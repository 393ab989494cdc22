/*
 * Captures microphone audio frame by frame, measures its loudness and passes each frame to a
 * SpeexEncoder. checkCanRecorder must succeed first, because it creates and starts the AudioRecord
 * that run later reads from. run starts the encoder thread, then blocks on mutex until
 * setRecording(true) wakes it, and loops while isRecording holds. A setRecording(false) from
 * another thread ends the loop, after which the microphone is released and the encoder is told to
 * stop. writeOverState starts at -1 and changes only through setWriteOverState.
 */
package f.x.speech.recorder;

import android.media.AudioFormat;
import android.media.AudioRecord;
import android.media.MediaRecorder;

import f.x.speech.SpeechEngine;
import f.x.speech.Speex;
import f.x.speech.SpeexHeaderInfo;

import java.io.File;

public class SpeexRecorder implements Runnable
{
	public static int channelConfig = AudioFormat.CHANNEL_IN_MONO;
	public static int audioEncoding = AudioFormat.ENCODING_PCM_16BIT;

	private final Object mutex = new Object();
	/**
	 * Volatile so the read loop in run sees a stop without taking mutex; the wait and notify go
	 * through mutex.
	 */
	private volatile boolean isRecording;
	private int sampleRate;
	/**
	 * Frame size from Speex, in samples; every read asks for exactly one frame.
	 */
	private int packagesize = 0;
    private AudioRecord recordInstance;
    public String fileName = null;
    private int writeOverState = -1;

    public SpeexRecorder(String fileName, int sampleRate)
    {
    	super();
        this.fileName = fileName;

        // 创建录音文件路径对应的目录
		File localFile = new File(fileName);
		File filePath = localFile.getAbsoluteFile().getParentFile();

		// Creates any missing parent directories before anything writes to the path.
		if(!filePath.exists())
		{
			filePath.mkdirs();
		}

        this.sampleRate = sampleRate;
        packagesize = Speex.getFrameSize();
        
        writeOverState = -1;
    }

    public boolean checkCanRecorder()
    {
		try
		{
			int bufferRead = 0;
			// The minimum buffer size the platform reports for this rate and format sets the size
			// of the AudioRecord.
			int bufferSize = AudioRecord.getMinBufferSize( sampleRate, channelConfig, audioEncoding );

			short[] tempBuffer = new short[packagesize];

			recordInstance = new AudioRecord( MediaRecorder.AudioSource.MIC, sampleRate,
					channelConfig, audioEncoding, bufferSize );
			recordInstance.startRecording();

			// One trial read. An error code counts as failure, and so do a recorder that is not in
			// the recording state and any exception.
			bufferRead = recordInstance.read(tempBuffer, 0, packagesize);
			if ( bufferRead == AudioRecord.ERROR_INVALID_OPERATION )
			{
				return false;
			}
			else if ( bufferRead == AudioRecord.ERROR_BAD_VALUE )
			{
				return false;
            }
			else if ( bufferRead == AudioRecord.ERROR_INVALID_OPERATION )
			{
				return false;
			}

			if ( recordInstance.getRecordingState() != AudioRecord.RECORDSTATE_RECORDING )
			{
				return false;
			}
		}
		catch( Exception e )
		{
			return false;
		}
		return true;
    }
	
	public void closeRecorder()
	{
		if( recordInstance != null )
		{
			// stop is only called while recording; release frees the recorder either way.
			if ( recordInstance.getRecordingState() == AudioRecord.RECORDSTATE_RECORDING )
			{
				recordInstance.stop();
			}
			recordInstance.release();
		}
    }

	//返回值：＝1成功；＝0录音对象尚未完成文件保存；＜0未初始化录音
	public int getWriteOverState()
	{
		return writeOverState;
	}
    
	public boolean isRecording()
	{
		synchronized ( mutex )
		{
			return isRecording;
		}
	}

	public void run()
	{
		int channel;
		// Any configuration other than mono input is written to the header as two channels.
		if (channelConfig == AudioFormat.CHANNEL_IN_MONO)
		{
			channel = 1;
		}
		else
		{
				channel = 2;
		}

		// The header carries the rate and channel count. The encoder runs on its own thread and
		// receives frames through putData.
		SpeexEncoder rawEncoder = new SpeexEncoder(this.fileName, new SpeexHeaderInfo(this.sampleRate,channel,0));
		Thread encodeThread = new Thread(rawEncoder);
		rawEncoder.setRecording(true);
		encodeThread.start();

		// Wait for start
		synchronized( mutex )
		{
			// The loop guards against spurious wakeups; only setRecording(true) notifies.
			while (!this.isRecording) 
			{
				try 
				{
				  mutex.wait();
				}
				catch ( InterruptedException e ) 
				{
					throw new IllegalStateException( "Wait() interrupted!", e );
				}
			}
		}
        
		//提高线程的优先级在执行本线程的需求中 
		android.os.Process.setThreadPriority( android.os.Process.THREAD_PRIORITY_URGENT_AUDIO );

		try
		{
			int bufferRead = 0;

			AudioRecord.getMinBufferSize( sampleRate, channelConfig, audioEncoding );

			//声明一个临时缓冲区
			short[] tempBuffer = new short[packagesize];
			while( isRecording )  //从硬件设备录制的采样数据读入指定的数组并交给编码器写入音频文件(磁盘)
			{
				//读取实际的采样数据（实际就是内部已经录好的一段数据）
				bufferRead = recordInstance.read( tempBuffer, 0, packagesize );
				if ( bufferRead == AudioRecord.ERROR_INVALID_OPERATION )
				{
					throw new IllegalStateException( "read() returned AudioRecord.ERROR_INVALID_OPERATION" );
				}
				else if ( bufferRead == AudioRecord.ERROR_BAD_VALUE )
				{
					throw new IllegalStateException( "read() returned AudioRecord.ERROR_BAD_VALUE" );
                }
				else if ( bufferRead == AudioRecord.ERROR_INVALID_OPERATION )
				{
					throw new IllegalStateException( "read() returned AudioRecord.ERROR_INVALID_OPERATION" );
                }

                long v = 0;
                // The squared samples are averaged, divided by 10000 and sorted into levels 1 to
                // 5. For example, every sample at 1000 gives 1,000,000, then 100 after division,
                // so level 1. Every sample at 8000 gives 6400, so level 4.
                for (int i = 0; i < bufferRead; i++) 
                {
                    v += tempBuffer[i] * tempBuffer[i];
                }

                if(bufferRead>0)
                {
	                long volum = v / bufferRead;
	                volum = volum/10000;
	                
	                if (volum < 500) 
                 	{
                     	SpeechEngine.setRecordingVoiceVolume(1);
                 	}
                 	else if (volum < 1000) 
                 	{
                 		SpeechEngine.setRecordingVoiceVolume(2);
                 	}
                 	else if (volum < 5000) 
                 	{
                 		SpeechEngine.setRecordingVoiceVolume(3);
                 	}
                 	else if (volum < 8000) 
                 	{
                 		SpeechEngine.setRecordingVoiceVolume(4);
                 	}
                 	else 
                 	{
                 		SpeechEngine.setRecordingVoiceVolume(5);
                 	}
                }
                else
                {
                	// A read of zero samples reports level 0.
                	SpeechEngine.setRecordingVoiceVolume(0);
                }

				// bufferRead tells the encoder how many samples of the reused buffer are valid.
				rawEncoder.putData(tempBuffer, bufferRead);
			} //end while
		} //end try
		catch ( Exception e ) 
		{
			e.printStackTrace();
		} 
		finally 
		{
           // Runs on a normal stop and after any read error, so the microphone is released and
           // the encoder is always told to finish.
           if (recordInstance != null) 
           {
        	   recordInstance.stop();
        	   recordInstance.release();
           }

		   rawEncoder.setRecording(false);
		}
	}
	
	public void setRecording(boolean isRecording) 
	{
		synchronized (mutex) 
		{
			this.isRecording = isRecording;
			if (this.isRecording) 
			{
				mutex.notify();
			}
		}
	}

	public void setWriteOverState(int writeOverState)
	{
		this.writeOverState = writeOverState;
	}
}
