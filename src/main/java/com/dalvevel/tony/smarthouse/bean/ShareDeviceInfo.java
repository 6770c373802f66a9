/*
 * Holds a reply with an error message, a return code and a nested ResultBean of share details.
 * Those details are server addresses, device id, type, user, main user, password and alias, all
 * stored as strings. Both classes have only the implicit no-arg constructor, so values arrive
 * through setters.
 */
package com.dalvevel.tony.smarthouse.bean;

public class ShareDeviceInfo {

    private String err_msg;
    private int ret_code;

    /**
     * Stays null until setResult is called.
     */
    private ResultBean result;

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
     * Static nested class, so it can be created without an outer instance.
     */
    public static class ResultBean {
        private String device_dm_server;
        private String device_id;
        /**
         * Stored as a String here, while UserDeviceInfo.ResultBean holds the device type as an
         * int.
         */
        private String device_type;
        private String device_user;
        private String main_user;
        private String main_user_server;
        private String device_passwd;


        public String getDevice_passwd() {
            return device_passwd;
        }

        public void setDevice_passwd(String device_passwd) {
            this.device_passwd = device_passwd;
        }
        public String getMain_user_server() {
            return main_user_server;
        }

        public void setMain_user_server(String main_user_server) {
            this.main_user_server = main_user_server;
        }
        public String getMain_user() {
            return main_user;
        }

        public void setMain_user(String main_user) {
            this.main_user = main_user;
        }
        /**
         * Declared among the accessors, but it is an ordinary field like the others in this class.
         */
        private String device_alias;
        public String getDevice_alias() {
            return device_alias;
        }

        public void setDevice_alias(String device_alias) {
            this.device_alias = device_alias;
        }
        public String getDevice_dm_server() {
            return device_dm_server;
        }

        public void setDevice_dm_server(String device_dm_server) {
            this.device_dm_server = device_dm_server;
        }

        public String getDevice_type() {
            return device_type;
        }

        public void setDevice_type(String device_type) {
            this.device_type = device_type;
        }

        public String getDevice_user() {
            return device_user;
        }

        public void setDevice_user(String device_user) {
            this.device_user = device_user;
        }

        public String getDevice_id() {
            return device_id;
        }

        public void setDevice_id(String device_id) {
            this.device_id = device_id;
        }
    }
}
