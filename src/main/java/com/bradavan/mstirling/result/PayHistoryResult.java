/*
 * Error fields plus an array of PayHistoryItem entries; the array is null until set, and getData
 * hands back the stored array reference itself.
 */
package com.bradavan.mstirling.result;

public class PayHistoryResult extends BaseResult {

    public static final String PAY_TYPE_ALIPAY = "alipay";
    public static final String PAY_TYPE_WX = "wechat";
    public static final int  PAY_FEE_ONE_YEAR = 2000;

    PayHistoryItem[] data;

    public void setData(PayHistoryItem[] data){
        this.data = data;
    }

    public PayHistoryItem[] getData(){
        return data;
    }


}
