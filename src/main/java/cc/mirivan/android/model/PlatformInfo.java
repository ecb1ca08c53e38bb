/*
 * Plain holder with public fields giving, for each ad type, the adapter class names and the type
 * code that chooses between them. Banner and splash have no option field; full-screen and video
 * do.
 */
package cc.mirivan.android.model;

/**
 * 平台信息：各广告类型使用的适配器类名。
 * type: 0 SDK适配器，1 API适配器，2 两者皆有（s2s或SDK类不存在时用API），3 自定义平台。
 * 未设置的字段保持默认值：类型0、类名为空、选项0。
 */
public class PlatformInfo {
	public int bannerType = 0;
	public String bannerApiAdapter = "";
	public String bannerSdkAdapter = "";

	public int fullScreenType = 0;
	public String fullScreenApiAdapter = "";
	public String fullScreenSdkAdapter = "";
	public int fullScreenOption = 0;

	public int videoType = 0;
	public String videoApiAdapter = "";
	public String videoSdkAdapter = "";
	public int videoOption = 0;

	public int splashType = 0;
	public String splashApiAdapter = "";
	public String splashSdkAdapter = "";
}
