/*
 * Carries a Return code, Detail text and a Data string kept as raw text, plus two separate page
 * counts, guanggaoTotalPage and shujuTotalPage, through getters and setters with no checks.
 */
package com.alvivio.weitu.fastjontools;

public class AttractionsModuleInfo {
	int guanggaoTotalPage;
	int shujuTotalPage;
	String Data;
	int Return;
	String Detail;

	public String getData() {
		return Data;
	}

	public void setData(String data) {
		Data = data;
	}

	public String getDetail() {
		return Detail;
	}

	public void setDetail(String detail) {
		Detail = detail;
	}

	public int getShujuTotalPage() {
		return shujuTotalPage;
	}

	public void setShujuTotalPage(int shujuTotalPage) {
		this.shujuTotalPage = shujuTotalPage;
	}

	public int getReturn() {
		return Return;
	}

	/**
	 * The parameter is spelled retur because return is a reserved word in Java.
	 */
	public void setReturn(int retur) {
		Return = retur;
	}

	public int getGuanggaoTotalPage() {
		return guanggaoTotalPage;
	}

	public void setGuanggaoTotalPage(int guanggaoTotalPage) {
		this.guanggaoTotalPage = guanggaoTotalPage;
	}
}
