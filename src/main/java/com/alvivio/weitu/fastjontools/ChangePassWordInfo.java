/*
 * Holds an int Return code and a Detail string, each with a plain getter and setter and no other
 * logic.
 */
package com.alvivio.weitu.fastjontools;

public class ChangePassWordInfo {
	int Return;
	String Detail;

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
}
