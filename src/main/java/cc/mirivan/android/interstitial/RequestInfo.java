package cc.mirivan.android.interstitial;

import android.content.Context;

import cc.mirivan.android.model.obj.Ration;
import cc.mirivan.android.util.GetUserInfo;

/**
 * One request record built by reportRequest. The Context constructor reads the device id and sets
 * sdkVersion to 319. The no-arg constructor leaves both for clone to fill.
 */
public final class RequestInfo {
	private int sdkVersion;
	private String deviceId;
	private int adType;
	private String appId;
	private Ration ration;
	private int requestType;
	private String configData;

	public RequestInfo() {
	}

	public RequestInfo(Context pContext) {
		this.deviceId = GetUserInfo.getDeviceID(pContext);
		this.sdkVersion = 319;
	}

	public final String getAppId() {
		return this.appId;
	}

	public final void setAdType(int pAdType) {
		this.adType = pAdType;
	}

	public final void setRation(Ration pRation) {
		this.ration = pRation;
	}

	public final void setAppId(String pAppId) {
		this.appId = pAppId;
	}

	public final String getConfigData() {
		return this.configData;
	}

	public final void setRequestType(int pRequestType) {
		this.requestType = pRequestType;
	}

	public final void setConfigData(String pConfigData) {
		this.configData = pConfigData;
	}

	public final String getDeviceId() {
		return this.deviceId;
	}

	@Override
	public final Object clone() {
		RequestInfo lRequestInfo = new RequestInfo();
		lRequestInfo.adType = this.adType;
		lRequestInfo.appId = this.appId;
		lRequestInfo.configData = this.configData;
		lRequestInfo.deviceId = this.deviceId;
		lRequestInfo.sdkVersion = this.sdkVersion;
		lRequestInfo.ration = this.ration;
		lRequestInfo.requestType = this.requestType;
		return lRequestInfo;
	}

	public final int getAdType() {
		return this.adType;
	}

	public final Ration getRation() {
		return this.ration;
	}

	public final int getRequestType() {
		return this.requestType;
	}
}
