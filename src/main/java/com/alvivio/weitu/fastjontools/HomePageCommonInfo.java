/*
 * Envelope of a paged browse reply: the Return code, Detail text, page count, and Data as one
 * string that is parsed again into feed records. Accessors do no checks.
 */
package com.alvivio.weitu.fastjontools;

/**
 * 浏览页面请求返回的数据
 * @ClassName: HomePageCommonInfo
 */
public class HomePageCommonInfo {
	/**
	 * One page count for the whole response, unlike AttractionsModuleInfo, which keeps one count
	 * per list.
	 */
	int totalPage;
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

	public int getTotalPage() {
		return totalPage;
	}

	public void setTotalPage(int totalPage) {
		this.totalPage = totalPage;
	}
}
