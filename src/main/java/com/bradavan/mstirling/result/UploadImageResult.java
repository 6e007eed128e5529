/*
 * Upload-image reply: BaseResult's error fields plus an UrlDataBean holding one url string.
 */
package com.bradavan.mstirling.result;

/**
 * The setters, getErrcode and getErrmsg repeat BaseResult's behaviour on the inherited fields.
 */
public class UploadImageResult extends BaseResult{


    private UrlDataBean data;

    public void setErrcode(String code){
        this.errcode = code;
    }
    public void setErrmsg(String msg){
        this.errmsg = msg;
    }
    public void setData(UrlDataBean data){
        this.data = data;
    }

    public String getErrcode(){
        return errcode;
    }
    public String getErrmsg(){
        return errmsg;
    }

    public UrlDataBean getData(){
        return data;
    }



    /**
     * Holds the uploaded image's address in a package-private field; getUrl returns null until
     * setUrl is called.
     */
    public static class UrlDataBean {

        String url;

        public void setUrl(String url){
            this.url = url;
        }

        public String getUrl(){
            return url;
        }
    }
}
