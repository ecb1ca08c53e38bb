/*
 * Holds one slot's settings, filled in by InitRunnable, together with the ConfigDataList that
 * holds the configuration in use. AndroidCore and RationManager read the configuration from here.
 * AndroidCore also reads the app id and ad type for its reports.
 */
package cc.mirivan.android.controller.adsmogoconfigsource;

import android.view.ViewGroup;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

/**
 * The settings of one ad slot and the configuration fetched for it.
 */
public class AndroidConfigCenter {
	/**
	 * Fetched configurations by "appid_adtype", used when the server can't be reached.
	 */
	public static Map<String, ConfigData> configCache = new ConcurrentHashMap<String, ConfigData>();

	/**
	 * Made together with the center, so it is never null. The configuration inside it stays null
	 * until one is set.
	 */
	public ConfigDataList adsMogoConfigDataList = new ConfigDataList();

	private String appid;
	private int adType;
	private boolean rotate;
	private boolean expressMode;
	/**
	 * Empty by default rather than null.
	 */
	private String countryCode = "";
	private int pngSize;
	/**
	 * The layout that shows the ads. InitRunnable sets it to the AndroidLayout.
	 */
	private ViewGroup view;
	/**
	 * There is no setter, so this always stays empty.
	 */
	private String latitudeAndlongitude = "";

	public String getAppid() {
		return appid;
	}

	public void setAppid(String appid) {
		this.appid = appid;
	}

	public int getAdType() {
		return adType;
	}

	public void setAdType(int adType) {
		this.adType = adType;
	}

	public boolean isRotate() {
		return rotate;
	}

	public void setRotate(boolean rotate) {
		this.rotate = rotate;
	}

	public boolean isExpressMode() {
		return expressMode;
	}

	public void setExpressMode(boolean expressMode) {
		this.expressMode = expressMode;
	}

	public String getCountryCode() {
		return countryCode;
	}

	public void setCountryCode(String countryCode) {
		this.countryCode = countryCode;
	}

	public int getPngSize() {
		return pngSize;
	}

	public void setPngSize(int pngSize) {
		this.pngSize = pngSize;
	}

	public ViewGroup getView() {
		return view;
	}

	public void setView(ViewGroup view) {
		this.view = view;
	}

	/**
	 * "latitude,longitude", "" when unknown.
	 */
	public String getLatitudeAndlongitude() {
		return latitudeAndlongitude;
	}
}
