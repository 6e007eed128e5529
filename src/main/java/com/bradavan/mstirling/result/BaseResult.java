/*
 * Error code and message text shared by every reply type that extends it; both are null until set,
 * through the setters or directly, as the fields are public.
 */
package com.bradavan.mstirling.result;

public class BaseResult {
    public String errcode;
    public String errmsg;



    public  void setErrcode(String code){
        this.errcode = code;
    }
    public String getErrcode(){
        return errcode;
    }

    public  void setErrmsg(String msg){
        this.errmsg = msg;
    }
    public String getErrmsg(){
        return errmsg;
    }

}
