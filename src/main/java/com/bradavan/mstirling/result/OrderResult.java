/*
 * Holds an order reply: its own error code and message, order and prepay identifiers, expiry time,
 * and the nonce, timestamp and signature values, all as text with paired getters and setters. It
 * does not extend BaseResult. The payment type names and the one-year fee are public constants
 * that PayHistoryResult repeats with the same values.
 */
package com.bradavan.mstirling.result;

public class OrderResult {
    private String errcode;
    private String errmsg;
    private String order_no;
    private String prepay_id;
    private String expire_time;
    private String nonceStr;
    private String timeStamp;
    private String paySign;

    /**
     * PayHistoryResult declares these same two names, so a change here has to be made there as
     * well.
     */
    public static final String PAY_TYPE_ALIPAY = "alipay";
    public static final String PAY_TYPE_WX = "wechat";
    public static final int  PAY_FEE_ONE_YEAR = 2000;



    public String getErrcode() {
        return errcode;
    }

    public void setErrcode(String code) {
        this.errcode = code;
    }

    public String getErrmsg() {
        return errmsg;
    }

    public void setErrmsg(String msg) {
        this.errmsg = msg;
    }


    public void setPrepay_id(String prepay_id){
        this.prepay_id = prepay_id;
    }

    public void setExpire_time(String expire_time){
        this.expire_time = expire_time;
    }

    public String getPrepay_Id(){
        return prepay_id;
    }

    public String getExpire_time(){
        return expire_time;
    }

    public void setNonceStr(String nonceStr){
        this.nonceStr = nonceStr;
    }

    public void setPaySign(String paySign){
        this.paySign = paySign;
    }

    public void setTimeStamp(String timeStamp){
        this.timeStamp = timeStamp;
    }

    public String getNonceStr(){
        return  nonceStr;
    }

    public String getPaySign(){
        return  paySign;
    }
    public String getTimeStamp(){
        return  timeStamp;
    }


}
