/*
 * Holds an integer ret_code and a nested result carrying a username. It has no setters, so the
 * getters return 0 or null until the fields are filled.
 */
package com.dalvevel.tony.smarthouse.bean;

public class BindAddDeviceBean {

    private int ret_code;
    private ResultBean result;

    public int getRet_code() {
        return ret_code;
    }

    public ResultBean getResult() {
        return result;
    }

    public static class ResultBean {
        private String username;

        public String getUsername() {
            return username;
        }
    }
}
