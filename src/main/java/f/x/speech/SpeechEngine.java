/*
 * Shared entry point for recording and playing Speex audio. getSpeechEngine lazily creates the
 * instance and runs initSpeechEngine once; that copies the sample rate and audio format reported
 * by Speex into static fields, which SpeexRecorder reads. startRecord and stopRecord drive the one
 * SpeexRecorder held in recorderInstance. The recorder's thread reports loudness back through
 * setRecordingVoiceVolume, and getWriteOver reports whether that recorder's file is finished. play
 * hands a file to a SpeexTracker on its own thread.
 */
package f.x.speech;

import android.app.Activity;

import f.x.speech.recorder.SpeexRecorder;
import f.x.speech.recorder.SpeexTracker;

import org.json.JSONException;
import org.json.JSONObject;

public class SpeechEngine 
{
	/**
	 * Requested rate passed to Speex.init. It is then replaced by the rate Speex reports and given
	 * to every new SpeexRecorder.
	 */
	private static int m_sampleRate = 8000;
	
	private static final int DEFAULT_COMPRESSION = 4; // 压缩比

	private static SpeechEngine speechEngine = null;
	
	private int recordTimeLimit = 60000;// 默认最长录制时间（毫秒）
	
	private Activity curActivity = null;

	private String recordingFileName = "";

	private int recordingVoiceVolume = 0;

	public SpeexRecorder recorderInstance = null;
	
	public static boolean isWriterError = false;
	
	public static native int init(int version, int compression);
	public static native int open(int sampleRate);
    public static native byte[] encode( short[] lin );
    public static native short[] decode( byte[] encoded );
    public static native int    getFrameSize();
    public static native void destroy();
    public native int    dbEncode( short[] lin, int offset, byte[] encoded, int size );
    
    private SpeechEngine(){}
    
	public Activity getCurActivity()
	{
		return curActivity;
	}

	public String getRecordingFileName()
	{
		return recordingFileName;
	}

	public static float getRecordingVoiceVolume()
	{
		// The stored level runs from 0 to 5, so scaling by 0.2 maps it to 0.0 to 1.0; for example,
		// level 3 gives about 0.6.
		return (float) (getSpeechEngine().recordingVoiceVolume * 0.2);
	}

	/**
	 * 单例模式
	 * @return 返回一个是实例对象
	 */
	public static SpeechEngine getSpeechEngine()
	{
		// The instance is created on the first call only, so initSpeechEngine runs once for the
		// shared instance.
		if( speechEngine==null )
		{	
			speechEngine = new SpeechEngine();
			speechEngine.initSpeechEngine();
		}
		return speechEngine;
	}

	/**
	 * 为引擎的初始化准备环境并启动引擎
	 */
	public void initSpeechEngine()
	{
    	Speex.compression = Speex.getCompression();
        // Order matters: Speex is initialised with the requested rate before the rate and formats
        // are read back from it.
        Speex.init(m_sampleRate);

        m_sampleRate = Speex.getSampleRate();
        SpeexRecorder.audioEncoding = Speex.getAudioEncoding();
        SpeexRecorder.channelConfig = Speex.getChannelConfig();
	}  

	public String createRetJsonStr(int code, String ret)
	{
		JSONObject jsonInfo = new JSONObject();
		try {
			jsonInfo.put("code", code);
			jsonInfo.put("ret", ret);
		} catch (JSONException e) 
		{
			e.printStackTrace();
			// Fixed fallback text is returned instead of the JSON when a put fails.
			return "{\"code\"=0,\"ret\"=\"Json error !!!\"}";
		}
		
		return jsonInfo.toString();
	}
	
	/**
	 * 返回值说明：＝1成功（或尚未初始化录音）；＝0录音对象尚未完成文件保存
	 * */
	public static int getWriteOver()
	{
		int success = 0;
        // Returns 1 when there is no recorder at all, and also when the recorder's write state is
        // 1. Its initial -1 and any other value give 0.
        if( getSpeechEngine().recorderInstance!=null ) 
        {
            if (getSpeechEngine().recorderInstance.getWriteOverState() == 1)
            {
          	  success = 1;//当前已有录音文件已经完成了数据更新。
            }
            else
            {
          	  success = 0;
            }
        }
        else
        {
      	  success = 1;
        }
		return success;
	}
	
    /**
     * 开始录音；若已在录音则停止当前录音。
     * @param savePath  录音文件的存储路径。
     * @return "-1" 已开始录音；"1" 无法开启录音对象；"0" 已停止正在进行的录音
     * */
	public static String startRecord( String savePath )
	{
		int success = 0;
        // This works as a toggle. No instance, or one that is no longer recording, starts a new
        // recording; one still recording is stopped and dropped.
        if( getSpeechEngine().recorderInstance==null || !getSpeechEngine().recorderInstance.isRecording() ) 
        {
      	  getSpeechEngine().setRecordingFileName(savePath);

            // A new recorder is built on each start. checkCanRecorder opens and starts the
            // microphone that the recorder's run method later reads.
            getSpeechEngine().recorderInstance = new SpeexRecorder(savePath, m_sampleRate);
            boolean ret = getSpeechEngine().recorderInstance.checkCanRecorder();
            if( ret ) 
			{
				// The thread is started before setRecording(true), and run blocks on the
				// recorder's mutex until that call wakes it.
				Thread thread = new Thread(getSpeechEngine().recorderInstance);
				thread.start();
				getSpeechEngine().recorderInstance.setRecording(true);

				success = -1;
			}
            else
            {
        		success = 1;//无法开启录音对象。

        		if( getSpeechEngine().recorderInstance != null )
         	       {
         	    	   // A recorder that failed its check is closed and dropped, so the next call
         	    	   // starts afresh.
         	    	   getSpeechEngine().recorderInstance.closeRecorder();
         	    	   getSpeechEngine().recorderInstance = null;
         	       }
            }
        }
        else
        {
        	getSpeechEngine().recorderInstance.setRecording(false);
      	  	getSpeechEngine().recorderInstance = null;
        }
		// A success value of -1, 1 or 0 becomes the string "-1", "1" or "0".
		return success+"";
	}
	
	/**
	 * 暂停录音（尚未实现），返回 code 为 -1 的 JSON 字符串
	 * @return 
	 * */
	public String pauseRecord()
	{
		return createRetJsonStr(-1, "");
	}

	/**
	 * 停止录音
	 * */
	public static  String stopRecord()
	{
		int success = 1;
		// The instance is kept for getWriteOver; a following startRecord starts a new recording.
		if( getSpeechEngine().recorderInstance!=null ) 
        {
			// Clearing the flag ends the recorder's read loop after its current frame.
			getSpeechEngine().recorderInstance.setRecording(false);
		}
		 return success+"";
	}
	
	/**
	 * 播放指定的录音文件
	 * @param wavFile 录音文件的绝对存储路径
	 */
	public void play(String wavFile)
	{
       // An empty path is ignored. Every other call starts its own playback thread, so calls can
       // overlap.
       if( !"".equals(wavFile) )
       {
			Thread thread = new Thread(new SpeexTracker(wavFile));
			thread.start();
       }
	}
	
	public void setRecordingFileName(String recordingFileName)
	{
		this.recordingFileName = recordingFileName;
	}

	public static void setRecordingVoiceVolume(int recordingVoiceVolume)
	{
		getSpeechEngine().recordingVoiceVolume = recordingVoiceVolume;
	}
	
	public static void setRecordTimeLimit(int checkTime)
	{
		getSpeechEngine().recordTimeLimit = checkTime;
	}
}
