/*
 * Holds one system-message response as fastjson fills it: Return and Detail as sent, Data as a raw
 * JSON string that is parsed again into messages, and totalPage for paging.
 */
package com.velrinex.message;

public class SystemMsgInfo {
	int Return;
	String Detail, Data;
	int totalPage;

	public int getTotalPage() {
		return totalPage;
	}

	public void setTotalPage(int totalPage) {
		this.totalPage = totalPage;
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

	public String getData() {
		return Data;
	}

	public void setData(String data) {
		Data = data;
	}
}
