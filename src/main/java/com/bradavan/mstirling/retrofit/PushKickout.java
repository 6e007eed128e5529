package com.bradavan.mstirling.retrofit;

public class PushKickout {
    int push_type;
    String device;
    AuthorResult data;

    public int getPush_type() {
        return push_type;
    }

    public String getDevice() {
        return device;
    }

    public AuthorResult getData() {
        return data;
    }

    public void setPush_type(int i) {
        push_type = i;
    }

    public void setDevice(String i) {
        device = i;
    }

    public void setData(AuthorResult i) {
        data = i;
    }

    public class AuthorResult {
        String status;
        String cause;

        public AuthorResult() {

        }

        public void setStatus(String i) {
            status = i;
        }

        public String getStatus() {
            return status;
        }

        public void setCause(String i) {
            cause = i;
        }

        public String getCause() {
            return cause;
        }
    }
}
