/*
 * Adds the target phone and the code to the inherited reply fields; code is an int and stays 0
 * when unset.
 */
package com.alvivio.weitu.fastjontools;

/**
 * Verification-code reply: the phone it was sent to and the code, beside Return and Detail.
 */
public class YzmInfo extends CommonInfo_DetailReturn {
	String phone;
	int code;

	public String getPhone() {
		return phone;
	}

	public void setPhone(String phone) {
		this.phone = phone;
	}

	public int getCode() {
		return code;
	}

	public void setCode(int code) {
		this.code = code;
	}
}
