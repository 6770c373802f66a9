/*
 * Holds ret_code and a result with two strings, firmware_verion and descript. Only getters exist,
 * so each field reads 0 or null until filled.
 */
package com.dalvevel.tony.smarthouse.bean;

public class UpgradeDataBean {

    private int ret_code;
    private ResultBean result;

    public int getRet_code() {
        return ret_code;
    }

    public ResultBean getResult() {
        return result;
    }

    public static class ResultBean {
        private String firmware_verion;
        private String descript;

        public String getFirmware_verion() {
            return firmware_verion;
        }

        public String getDescript() {
            return descript;
        }
    }
}
