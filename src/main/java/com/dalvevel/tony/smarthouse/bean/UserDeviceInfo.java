/*
 * Holds a reply with an error message, a return code and a ResultBean carrying a device's user
 * name, password, numeric type and alias. The outer class has only its implicit constructor, while
 * ResultBean needs all four values up front and has setters for later changes.
 */
package com.dalvevel.tony.smarthouse.bean;

public class UserDeviceInfo {

    private String err_msg;
    private ResultBean result;
    /**
     * As an int, this defaults to 0 when it is never set.
     */
    private int ret_code;

    public String getErr_msg() {
        return err_msg;
    }

    public void setErr_msg(String err_msg) {
        this.err_msg = err_msg;
    }

    public ResultBean getResult() {
        return result;
    }

    public void setResult(ResultBean result) {
        this.result = result;
    }

    public int getRet_code() {
        return ret_code;
    }

    public void setRet_code(int ret_code) {
        this.ret_code = ret_code;
    }

    /**
     * Declaring the four-argument constructor removes the implicit no-arg one, so every ResultBean
     * must be built with all four values.
     */
    public static class ResultBean {
        private String device_username;
        private String device_passwd;
        private int device_type;
        private String device_alias;

        public ResultBean(String device_username, String device_passwd, int device_type, String device_alias) {
            this.device_username = device_username;
            this.device_passwd = device_passwd;
            this.device_type = device_type;
            this.device_alias = device_alias;
        }

        public String getDevice_username() {
            return device_username;
        }

        public void setDevice_username(String device_username) {
            this.device_username = device_username;
        }

        public String getDevice_passwd() {
            return device_passwd;
        }

        public void setDevice_passwd(String device_passwd) {
            this.device_passwd = device_passwd;
        }

        public int getDevice_type() {
            return device_type;
        }

        public void setDevice_type(int device_type) {
            this.device_type = device_type;
        }

        public String getDevice_alias() {
            return device_alias;
        }

        public void setDevice_alias(String device_alias) {
            this.device_alias = device_alias;
        }
    }
}
