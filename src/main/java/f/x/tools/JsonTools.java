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
		try {
			byte[] buffer = new byte[4096];
			int len;
			while ((len = in.read(buffer)) != -1) {
				out.write(buffer, 0, len);
			}
		} finally {
			in.close();
		}
		try {
			return new JSONObject(out.toString("UTF-8"));
		} catch (JSONException e) {
			e.printStackTrace();
			return null;
		}
	}
}
