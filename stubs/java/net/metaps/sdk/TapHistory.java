/*
 * Stand-in for the Metaps offer-wall SDK's TapHistory (an ad service, not rebuilt here):
 * the record of one offer that the SDK hands to a Receiver.
 */
package net.metaps.sdk;

public class TapHistory {
	private final String appId;
	private final String appName;
	private final int status;
	private final String errorCode;

	public TapHistory(String appId, String appName, int status, String errorCode) {
		this.appId = appId;
		this.appName = appName;
		this.status = status;
		this.errorCode = errorCode;
	}

	public String getAppId() {
		return appId;
	}

	public String getAppName() {
		return appName;
	}

	public int getStatus() {
		return status;
	}

	public String getErrorCode() {
		return errorCode;
	}
}
