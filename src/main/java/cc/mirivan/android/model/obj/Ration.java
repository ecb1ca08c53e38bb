/*
 * One ad network entry. clone gives a shallow copy whose only shared references are immutable
 * strings, so AndroidSplashCore can give each adapter its own copy.
 */
package cc.mirivan.android.model.obj;

/**
 * One ad network entry of the configuration.
 */
public class Ration implements Cloneable {
	public String nid = "";
	/** 平台类型 */
	public int type;
	public String name = "";
	public String key = "";
	/** 超时时间（毫秒），0 为默认 */
	public int timeOut;
	public boolean isS2s;
	/** 随机选择的权重 */
	public double weight;
	/** 失败后按优先级（小的在前）选择 */
	public int priority;

	@Override
	public Object clone() {
		try {
			return super.clone();
		} catch (CloneNotSupportedException e) {
			// Not reached, because the class implements Cloneable.
			return null;
		}
	}

	@Override
	public String toString() {
		return "Ration[name:" + name + ",type:" + type + ",weight:" + weight + ",priority:" + priority + "]";
	}
}
