/*
 * Plain holder for a Detail string and an int Return, read and written through getters and
 * setters.
 */
package com.velrinex.special;

public class SpecialCollectionInfo {
 String Detail;
 int Return;
public String getDetail() {
	return Detail;
}
public void setDetail(String detail) {
	Detail = detail;
}
public int getReturn() {
	return Return;
}
public void setReturn(int return1) {
	Return = return1;
}
}
