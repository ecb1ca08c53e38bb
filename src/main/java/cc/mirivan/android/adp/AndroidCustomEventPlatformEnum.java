/*
 * Names the slots for developer-defined custom ad platforms, three in all.
 */
package cc.mirivan.android.adp;

public enum AndroidCustomEventPlatformEnum {
	/**
	 * 自定第三方平台枚举定义
	 */

	//如果第三方需要开发者自定义平台，把平台名字定义在该枚举中
	AndroidCustomEventPlatform_1,
	AndroidCustomEventPlatform_2,
	AndroidCustomEventPlatform_3
}
