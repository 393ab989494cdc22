/*
 * Reads bytes in order from one file, which start opens and stop closes; read returns nothing
 * until start succeeds.
 */
package f.x.speech.recorder;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;

public class SpeexReader {
	private String m_fileName = null;
	private InputStream m_inputStream = null;
	private boolean m_isRunning = false;	

	public SpeexReader (String filename)
	{
		m_fileName = filename;
		m_isRunning = false;
	}
	
	public boolean isRunning()
	{
		return m_isRunning;
	}
	
	public int read(byte[] data,int offset,int size)
	{
		int r = 0;
		// Returns 0 when not started or when the stream throws; otherwise it returns the stream's
		// count, which is -1 at end of file.
		if (m_inputStream != null && m_isRunning){
			try {
				r = m_inputStream.read(data, offset, size);
			} catch (IOException e) {
				e.printStackTrace();
			}
		}
		return r;
	}
	
	public boolean start()
	{
		// A second start while the file is open keeps the existing stream.
		if (m_isRunning)
			return true;
		
		File file = new File(m_fileName);		
		if (!file.exists())
			return false;
		try {
			m_inputStream = new FileInputStream(file);
			m_isRunning = true;
			return true;
		} catch (FileNotFoundException e) {
			e.printStackTrace();
			return false;
		}
	}
	
	public void stop()
	{
		try {
			// Must follow a successful start, since the stream is closed without a null check.
			m_inputStream.close();
		} catch (IOException e) {
			e.printStackTrace();
		}
		m_inputStream = null;
		
		m_isRunning = false;
	}
}
