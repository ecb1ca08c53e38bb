/** Stand-in for the Google AdMob SDK: the marker interface shared by every ad. */
package com.google.ads;

public interface Ad {

	boolean isReady();
}
