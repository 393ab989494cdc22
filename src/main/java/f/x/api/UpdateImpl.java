package f.x.api;

/**
 * 更新界面由游戏实现的接口
 */
public interface UpdateImpl {
	/** 初始化平台信息 */
	void initPlatform();
}
