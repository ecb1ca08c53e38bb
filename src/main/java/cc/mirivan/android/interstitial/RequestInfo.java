/*
 * Holds one request report for RequestInfoSender: the ration, app id, config data, ad type,
 * request type, device id and SDK version.
 */
package cc.mirivan.android.interstitial;

import android.content.Context;

import cc.mirivan.android.model.obj.Ration;
import cc.mirivan.android.util.GetUserInfo;

public final class RequestInfo {
	private int sdkVersion;
	private String deviceId;
	private int adType;
	private String appId;
	private Ration ration;
	private int requestType;
	private String configData;

	/**
	 * Leaves device id and SDK version unset; clone uses it and then copies them.
	 */
	public RequestInfo() {
	}

	/**
	 * Reads the device id from the context and fixes the SDK version at 319.
	 */
	public RequestInfo(Context context) {
		this.deviceId = GetUserInfo.getDeviceID(context);
		this.sdkVersion = 319;
	}

	public final String getAppId() {
		return this.appId;
	}

	public final void setAdType(int adType) {
		this.adType = adType;
	}

	public final void setRation(Ration ration) {
		this.ration = ration;
	}

	public final void setAppId(String appId) {
		this.appId = appId;
	}

	public final String getConfigData() {
		return this.configData;
	}

	public final void setRequestType(int requestType) {
		this.requestType = requestType;
	}

	public final void setConfigData(String configData) {
		this.configData = configData;
	}

	public final String getDeviceId() {
		return this.deviceId;
	}

	/**
	 * Copies every field into a new instance. The ration is shared rather than cloned, so changes
	 * to it show in both.
	 */
	@Override
	public final Object clone() {
		RequestInfo copy = new RequestInfo();
		copy.adType = this.adType;
		copy.appId = this.appId;
		copy.configData = this.configData;
		copy.deviceId = this.deviceId;
		copy.sdkVersion = this.sdkVersion;
		copy.ration = this.ration;
		copy.requestType = this.requestType;
		return copy;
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
