package com.alvivio.weitu.fastjontools;

public class CommontInfo {
    int Return;
    String Data, Detail;

    public String getData() {
        return Data;
    }

    public void setData(String data) {
        Data = data;
    }

    public int getReturn() {
        return Return;
    }

    public void setReturn(int aReturn) {
        Return = aReturn;
    }

    public String getDetail() {
        return Detail;
    }

    public void setDetail(String detail) {
        Detail = detail;
    }

}
