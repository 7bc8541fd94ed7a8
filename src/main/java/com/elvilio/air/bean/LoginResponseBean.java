/*
 * Holds the login answer as Gson fills it by field name: a numeric code and a message, and under
 * data the card_id and ck strings.
 */
package com.elvilio.air.bean;

public class LoginResponseBean {

    private int code;
    private String message;
    private DataBean data;

    public int getCode() {
        return code;
    }

    public String getMessage() {
        return message;
    }

    public DataBean getData() {
        return data;
    }

    public static class DataBean {
        private String card_id;
        private String ck;

        public String getCard_id() {
            return card_id;
        }

        public String getCk() {
            return ck;
        }
    }
}
