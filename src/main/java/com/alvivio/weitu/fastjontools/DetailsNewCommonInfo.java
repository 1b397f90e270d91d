/*
 * Holds an int flag and two strings, zhengwen and tuijian, through plain getters and setters;
 * nothing here parses or checks them.
 */
package com.alvivio.weitu.fastjontools;

public class DetailsNewCommonInfo {
	private int flag;
	private String zhengwen;
	private String tuijian;
	public int getFlag() {
		return flag;
	}
	public void setFlag(int flag) {
		this.flag = flag;
	}
	public String getZhengwen() {
		return zhengwen;
	}
	public void setZhengwen(String zhengwen) {
		this.zhengwen = zhengwen;
	}
	public String getTuijian() {
		return tuijian;
	}
	public void setTuijian(String tuijian) {
		this.tuijian = tuijian;
	}
}
