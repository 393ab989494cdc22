/*
 * Parses the game's payment JSON once, in the constructor, into three read-only strings.
 */
package f.x.pojo;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 游戏发来的支付信息：金额（元，字符串，如"6.00"）、商品名与支付参数
 */
public class PayInfo {
	private String amount;
	private String goodsName;
	private String payParam;

	public PayInfo(String infoStr) {
		try {
			JSONObject obj = new JSONObject(infoStr);
			// optString with a null fallback leaves absent keys as null. If the text is not a JSON
			// object, all three fields stay null and only a stack trace is printed.
			amount = obj.optString("amount", null);
			goodsName = obj.optString("goodsName", null);
			payParam = obj.optString("payParam", null);
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}

	public String getAmount() {
		return amount;
	}

	public String getGoodsName() {
		return goodsName;
	}

	public String getPayParam() {
		return payParam;
	}
}
