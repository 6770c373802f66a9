/*
 * Holds an integer ret_code and a nested result with a share_code string, both exposed through
 * getters only.
 */
package com.dalvevel.tony.smarthouse.bean;

public class ShareDeviceBean {

    private int ret_code;
    private ResultBean result;

    public int getRet_code() {
        return ret_code;
    }

    public ResultBean getResult() {
        return result;
    }

    public static class ResultBean {
        private String share_code;

        public String getShare_code() {
            return share_code;
        }
    }
}
