/*
 * Settings of a configuration other than its rations, kept as public int fields that default to 0.
 */
package cc.mirivan.android.model.obj;

/**
 * Settings of one configuration that are not rations.
 */
public class Extra {
	/** 切换动画：0 无，1-7、9、10 动画，8 随机 */
	public int transition;
	public int transitionResult;
	/** 1：显示关闭按钮 */
	public int closeAdOn;
	/** 横幅刷新时间（秒），0 不刷新 */
	public int refreshTime;
}
