/*
 * Same two fields as ChangePassWordInfo, an int Return and a String Detail, exposed only through
 * getters and setters.
 */
package com.alvivio.weitu.fastjontools;

public class CommonInfo_DetailReturn {
	int Return;
	String Detail;

	public String getDetail() {
		return Detail;
	}

	public void setDetail(String detail) {
		Detail = detail;
	}

	public int getReturn() {
		return Return;
	}

	public void setReturn(int retur) {
		Return = retur;
	}

}
