/*
 * One payment history entry: order id, amount, payment type and time, each a private text field
 * with its own getter and setter. The amount is text, so any arithmetic needs parsing first.
 */
package com.bradavan.mstirling.result;

public class PayHistoryItem {
    private String order_id;
    private String amount;
    private String pay_type;
    private String time;



    public void setAmount(String amount){
        this.amount = amount;
    }

    public String getAmount(){
        return amount;
    }

    public void setPay_type(String type){
        this.pay_type = type;
    }
    public String getPay_type(){
        return pay_type;
    }

    public void setOrder_id(String id){
        this.order_id = id;
    }

    public String getOrder_id(){
        return order_id;
    }


    public void setTime(String time){
        this.time = time;
    }

    public String getTime(){
        return time;
    }


}
