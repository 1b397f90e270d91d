/*
 * Holds the echoed keyword and the raw result string; Data must be parsed again into SoundInfo
 * items and is null when unset.
 */
package com.alvivio.weitu.fastjontools;

/**
 * Keyword search reply: tag echoes the keyword, Data is a JSON array string of SoundInfo.
 */
public class SearchSoundInfo {
	String tag;
	String Data;

	public String getTag() {
		return tag;
	}

	public void setTag(String tag) {
		this.tag = tag;
	}

	public String getData() {
		return Data;
	}

	public void setData(String data) {
		Data = data;
	}
}
