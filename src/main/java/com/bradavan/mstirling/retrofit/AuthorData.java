/*
 * Plain mutable record for an author: a numeric id, nickname, admin and applier strings, an IMEI
 * string, a family id and a long time. Each field has a matching setter and getter with no checks,
 * so any value, including null or zero, is stored and returned as given.
 */
package com.bradavan.mstirling.retrofit;

public class AuthorData {


    String applier;
    String Imei;
    long time;
    int authorId;
    String nickname;
    String admin;
    int family_id;
    public void setAdmin(String stradmin){
        admin = stradmin;
    }

    public String getAdmin(){
        return admin;
    }

    public void setAuthorId(int id){
        authorId=id;
    }

    public int getAuthorId(){
        return authorId;
    }

    public void setNickname(String n){
        nickname = n;
    }

    public String getNickname(){
        return nickname;
    }

    public void setApplier(String applier){this.applier = applier;}

    public String getApplier(){return applier;}

    public void setImei(String imei){Imei = imei;}

    public String getImei(){
        return Imei;
    }

    public void setTime(long t){
        time= t;
    }

    public long gettime(){
        return time;
    }

    public void setFamily_id(int id){
        family_id = id;
    }

    public int getFamily_id(){
        return family_id;
    }

}
