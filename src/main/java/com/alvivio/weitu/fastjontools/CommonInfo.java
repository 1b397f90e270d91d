/*
 * Generic reply envelope: a Return code, Detail text and a Data string that callers parse again,
 * plus the echoed search centre. Accessors only read or write their fields.
 */
package com.alvivio.weitu.fastjontools;

public class CommonInfo {
    /**
     * Return stays 0, and the other fields null or 0.0, when nothing sets them.
     */
    int Return;
    String Data, Detail;
    // The search reply echoes the centre it searched around (userx = longitude, usery = latitude).
    double userx, usery;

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

    public double getUserx() {
        return userx;
    }

    public void setUserx(double userx) {
        this.userx = userx;
    }

    public double getUsery() {
        return usery;
    }

    public void setUsery(double usery) {
        this.usery = usery;
    }

}
