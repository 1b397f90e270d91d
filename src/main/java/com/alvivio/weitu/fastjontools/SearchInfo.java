/*
 * Keeps both lists as raw strings; each must be parsed on its own, and either is null when unset.
 */
package com.alvivio.weitu.fastjontools;

/**
 * Map search result: two JSON array strings of SearchItemInfo, inside and outside the search radius.
 */
public class SearchInfo {
	String inside;
	String outside;

	public String getInside() {
		return inside;
	}

	public void setInside(String inside) {
		this.inside = inside;
	}

	public String getOutside() {
		return outside;
	}

	public void setOutside(String outside) {
		this.outside = outside;
	}
}
