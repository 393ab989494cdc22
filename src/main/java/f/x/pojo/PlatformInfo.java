/*
 * Mutable holder for the channel platform's configuration, filled in through setters and stored in
 * AppManager. LoginHelper.isDebug reads its debug flag. Apart from subChannel, every field keeps
 * the Java default of null, 0 or false until its setter runs, so readers see those defaults before
 * configuration.
 */
package f.x.pojo;

/**
 * 渠道平台信息
 */
public class PlatformInfo {
	private String gameMark;
	private String gameFlag;
	private String name;
	private String login_url;
	private int sdkType;
	private String version;
	private String appID;
	private String cpID;
	private String serverID;
	private boolean debug;
	private boolean needBackKey;
	/**
	 * subChannel is the only field given an initial value.
	 */
	private String subChannel = "";

	public String getGameMark() {
		return gameMark;
	}

	public void setGameMark(String gameMark) {
		this.gameMark = gameMark;
	}

	public String getGameFlag() {
		return gameFlag;
	}

	public void setGameFlag(String gameFlag) {
		this.gameFlag = gameFlag;
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public String getLogin_url() {
		return login_url;
	}

	public void setLogin_url(String login_url) {
		this.login_url = login_url;
	}

	public int getSdkType() {
		return sdkType;
	}

	public void setSdkType(int sdkType) {
		this.sdkType = sdkType;
	}

	public String getVersion() {
		return version;
	}

	public void setVersion(String version) {
		this.version = version;
	}

	public void setAppID(String appID) {
		this.appID = appID;
	}

	public void setCpID(String cpID) {
		this.cpID = cpID;
	}

	public void setServerID(String serverID) {
		this.serverID = serverID;
	}

	public boolean isDebug() {
		return debug;
	}

	public void setDebug(boolean debug) {
		this.debug = debug;
	}

	public boolean isNeedBackKey() {
		return needBackKey;
	}

	public void setNeedBackKey(boolean needBackKey) {
		this.needBackKey = needBackKey;
	}

	public String getSubChannel() {
		return subChannel;
	}

	public void setSubChannel(String subChannel) {
		this.subChannel = subChannel;
	}
}
