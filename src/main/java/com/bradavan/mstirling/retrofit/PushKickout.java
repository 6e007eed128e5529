/*
 * Holds a push payload with a push type, a device string and a nested result carrying a status and
 * a cause. Access goes through plain getters and setters with no checks, so unset fields keep
 * Java's defaults of 0 and null.
 */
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

    public void setPush_type(int pushType) {
        push_type = pushType;
    }

    public void setDevice(String device) {
        this.device = device;
    }

    public void setData(AuthorResult data) {
        this.data = data;
    }

    /**
     * Non-static inner class, so creating one in code needs an enclosing PushKickout instance.
     */
    public class AuthorResult {
        String status;
        String cause;

        public AuthorResult() {

        }

        public void setStatus(String status) {
            this.status = status;
        }

        public String getStatus() {
            return status;
        }

        public void setCause(String cause) {
            this.cause = cause;
        }

        public String getCause() {
            return cause;
        }
    }
}
