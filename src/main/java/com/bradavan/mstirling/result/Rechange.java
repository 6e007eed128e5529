/*
 * Serializable package option: name, months and id as text, plus two int amounts, user_amount and
 * tele_amount, which read 0 until set. Months is kept as text rather than a number. The fields are
 * package-private, so code in this package can read and write them without the accessors.
 */
package com.bradavan.mstirling.result;

import java.io.Serializable;

public class Rechange implements Serializable {
    String name;
    String months;
    String id;
    int user_amount;
    int tele_amount;

    public void setId(String id){
        this.id = id;
    }

    public void setName(String name){
        this.name = name;
    }

    public void setMonths(String months){
        this.months = months;
    }

    public void setUser_amount(int user_amount){
        this.user_amount = user_amount;
    }

    public void setTele_amount(int tele_amount){
        this.tele_amount = tele_amount;
    }


    public String getId() {
        return id;
    }

    public String getName() {
        return name;
    }

    public String getMonths() {
        return months;
    }

    public int getUser_amount() {
        return user_amount;
    }

    public int getTele_amount() {
        return tele_amount;
    }

}
