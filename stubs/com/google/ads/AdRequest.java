/** Stand-in for the Google AdMob SDK: the targeting carried by an ad request. */
package com.google.ads;

import java.util.Collections;
import java.util.HashSet;
import java.util.Set;

public class AdRequest {

	public enum Gender {
		MALE, FEMALE
	}

	public enum ErrorCode {
		INVALID_REQUEST, NO_FILL, NETWORK_ERROR, INTERNAL_ERROR
	}

	private Gender mGender;

	private Set<String> mKeywords = new HashSet<String>();

	/** A null gender means the request carries none. */
	public AdRequest setGender(Gender gender) {
		mGender = gender;
		return this;
	}

	public Gender getGender() {
		return mGender;
	}

	public AdRequest setKeywords(Set<String> keywords) {
		mKeywords = new HashSet<String>();
		if (keywords != null) {
			mKeywords.addAll(keywords);
		}
		return this;
	}

	public Set<String> getKeywords() {
		return Collections.unmodifiableSet(mKeywords);
	}
}
