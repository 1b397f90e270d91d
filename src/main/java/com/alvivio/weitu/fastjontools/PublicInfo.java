/*
 * Carries a Data string, an int Return code and Detail text through plain getters and setters.
 */
package com.alvivio.weitu.fastjontools;

public class PublicInfo {
	String Data;
	int Return;
	String Detail;

	public String getData() {
		return Data;
	}

	public void setData(String data) {
		Data = data;
	}

	public int getReturn() {
		return Return;
	}

	public void setReturn(int retur) {
		Return = retur;
	}

	public String getDetail() {
		return Detail;
	}

	public void setDetail(String detail) {
		Detail = detail;
	}

	/**
	 * Prints all three fields for logging; a null Data or Detail shows as null.
	 */
	@Override
	public String toString() {
		return "PublicInfo [Data=" + Data + ", Return=" + Return + ", Detail="
				+ Detail + "]";
	}

}
