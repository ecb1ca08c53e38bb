/*
 * A house ad's content and display settings as public fields. Strings default to null, closeDelay
 * to 0 and fullScreen to false.
 */
package cc.mirivan.android.model.obj;

/**
 * 自有广告（house ad）
 */
public class PublicCustom {
	/** 1、7 图片，6 html */
	public int type;
	/** 竖屏图片 */
	public String imageLink;
	/** 横屏图片 */
	public String imageLink1;
	/** html 内容 */
	public String adText;
	/** 点击地址 */
	public String link;
	/** 视频地址 */
	public String videoLink;
	public boolean fullScreen;
	/** 自动关闭倒计时（毫秒），0 不自动关闭 */
	public int closeDelay;
	public int closeMode;
}
