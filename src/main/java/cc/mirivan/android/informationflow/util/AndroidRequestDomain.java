/*
 * Holds the server paths and builds request URLs. Each URL joins a fixed scheme and host prefix
 * with one of two domains, chosen at random on every call, so requests spread over both.
 */
package cc.mirivan.android.informationflow.util;

import java.util.Arrays;
import java.util.List;
import java.util.Random;

/**
 * The SDK's server: every URL of it is built here.
 */
public final class AndroidRequestDomain {
	/** 离线数据上传路径 */
	public static final String offlinePath = "/offline";
	public static final String configPath = "/config";
	public static final String reportPath = "/request";
	public static final String clickPath = "/click";
	public static final String customPath = "/custom";

	private static final List<String> domains = Arrays.asList("mirivan.cc", "mirivan.net");

	public static List<String> getDomains() {
		return domains;
	}

	public static String getHostPrefix() {
		return "ads.";
	}

	/**
	 * The path on one of the domains, picked at random.
	 */
	public static String getUrl(String path) {
		// A new Random is made on each call. nextInt(size) gives index 0 or 1 for the two domains.
		String domain = domains.get(new Random().nextInt(domains.size()));
		return "http://cfg." + getHostPrefix() + domain + path;
	}
}
