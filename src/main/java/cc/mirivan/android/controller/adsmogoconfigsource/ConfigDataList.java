/*
 * Holds one configuration at a time. The field is volatile, so a configuration set on one thread
 * is seen by readers on other threads.
 */
package cc.mirivan.android.controller.adsmogoconfigsource;

/**
 * Holds the configuration in use.
 */
public class ConfigDataList {
	private volatile ConfigData curConfigData;

	public ConfigData getCurConfigData() {
		return curConfigData;
	}

	public void setCurConfigData(ConfigData configData) {
		this.curConfigData = configData;
	}
}
