/*
 * Reads a whole stream as UTF-8 text and parses it as a JSONObject.
 */
package f.x.tools;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;

import org.json.JSONException;
import org.json.JSONObject;

public class JsonTools {
	/**
	 * 读取输入流中的JSON对象并关闭流；内容不是JSON对象时返回null
	 */
	public static JSONObject inputStream2Json(InputStream in) throws IOException {
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		FileTools.copyStream(in, out);
		try {
			return new JSONObject(out.toString("UTF-8"));
		} catch (JSONException e) {
			e.printStackTrace();
			return null;
		}
	}
}
