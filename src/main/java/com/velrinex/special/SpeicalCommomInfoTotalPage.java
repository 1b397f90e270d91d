/*
 * Holds the paged list reply, which fastjson fills through these setters: totalPage, Data (a JSON
 * array string that SpecialListFragment parses again), Return and Detail.
 */
package com.velrinex.special;

public class SpeicalCommomInfoTotalPage {
	int totalPage;
	int Return;
	String Detail;
	String Data;
	
	
	public String getData() {
		return Data;
	}
	public void setData(String data) {
		Data = data;
	}
	public int getReturn() {
		return Return;
	}
	public void setReturn(int return1) {
		Return = return1;
	}
	public String getDetail() {
		return Detail;
	}
	public void setDetail(String detail) {
		Detail = detail;
	}
	public int getTotalPage() {
		return totalPage;
	}
	public void setTotalPage(int totalPage) {
		this.totalPage = totalPage;
	}

}
