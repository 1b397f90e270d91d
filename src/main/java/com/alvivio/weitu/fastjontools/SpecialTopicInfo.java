/*
 * Holds a special's reply flat: the Return code, collection state, name, description, path and
 * three list strings. Each list string needs its own parse into items and is null when missing.
 */
package com.alvivio.weitu.fastjontools;

/**
 * Reply of special2.app, all at the top level. zhuanti, fujin and suijizhuanti are JSON array strings.
 */
public class SpecialTopicInfo {
	/**
	 * No Detail text sits beside this code, unlike the CommonInfo envelope.
	 */
	int Return;
	/**
	 * An int, not a boolean; it stays 0 when unset.
	 */
	int isCollection;
	String name;
	String detailed;
	String path;
	String zhuanti;
	String fujin;
	String suijizhuanti;

	public int getReturn() {
		return Return;
	}

	public void setReturn(int aReturn) {
		Return = aReturn;
	}

	public int getIsCollection() {
		return isCollection;
	}

	public void setIsCollection(int isCollection) {
		this.isCollection = isCollection;
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public String getDetailed() {
		return detailed;
	}

	public void setDetailed(String detailed) {
		this.detailed = detailed;
	}

	public String getPath() {
		return path;
	}

	public void setPath(String path) {
		this.path = path;
	}

	public String getZhuanti() {
		return zhuanti;
	}

	public void setZhuanti(String zhuanti) {
		this.zhuanti = zhuanti;
	}

	public String getFujin() {
		return fujin;
	}

	public void setFujin(String fujin) {
		this.fujin = fujin;
	}

	public String getSuijizhuanti() {
		return suijizhuanti;
	}

	public void setSuijizhuanti(String suijizhuanti) {
		this.suijizhuanti = suijizhuanti;
	}
}
