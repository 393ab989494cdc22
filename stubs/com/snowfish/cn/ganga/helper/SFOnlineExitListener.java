/*
 * Stand-in for the channel SDK's exit listener (plain).
 */
package com.snowfish.cn.ganga.helper;

public interface SFOnlineExitListener {
	void onSDKExit(boolean hasExit);

	void onNoExiterProvide();
}
