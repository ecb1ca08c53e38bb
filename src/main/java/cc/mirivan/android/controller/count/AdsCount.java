/*
 * Counts the clicks on one ad. addClick is synchronized, so clicks that arrive at the same time
 * each get a distinct count.
 */
package cc.mirivan.android.controller.count;

/**
 * The clicks on one ad.
 */
public class AdsCount {
	private int clicks = 0;

	/**
	 * @return the number of clicks so far, this one included
	 */
	public synchronized int addClick() {
		return ++clicks;
	}
}
