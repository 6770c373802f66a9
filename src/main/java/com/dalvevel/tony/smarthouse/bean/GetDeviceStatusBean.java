/*
 * Holds an integer ret_code and a nested result with one integer on_line_status, all exposed
 * through getters only.
 */
package com.dalvevel.tony.smarthouse.bean;

public class GetDeviceStatusBean {

    private int ret_code;
    private ResultBean result;

    public int getRet_code() {
        return ret_code;
    }

    public ResultBean getResult() {
        return result;
    }

    public static class ResultBean {
        private int on_line_status;

        public int getOn_line_status() {
            return on_line_status;
        }
    }
}
