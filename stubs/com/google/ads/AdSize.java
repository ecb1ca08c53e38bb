/** Stand-in for the Google AdMob SDK: an ad's size in dp. */
package com.google.ads;

public class AdSize {

	public static final AdSize BANNER = new AdSize(320, 50);

	private final int mWidth;

	private final int mHeight;

	public AdSize(int width, int height) {
		mWidth = width;
		mHeight = height;
	}

	/** Width in dp. */
	public int getWidth() {
		return mWidth;
	}

	/** Height in dp. */
	public int getHeight() {
		return mHeight;
	}

	@Override
	public String toString() {
		return mWidth + "x" + mHeight;
	}
}
