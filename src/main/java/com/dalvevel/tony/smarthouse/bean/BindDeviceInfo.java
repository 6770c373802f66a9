/*
 * Holds err_msg, ret_code and a result that lists devices, each with a device_id string and an
 * integer manage_type. There are only getters, so each object field reads null until it is filled.
 */
package com.dalvevel.tony.smarthouse.bean;

import java.util.List;

public class BindDeviceInfo {

    private String err_msg;
    private int ret_code;
    private ResultBean result;

    public String getErr_msg() {
        return err_msg;
    }

    public int getRet_code() {
        return ret_code;
    }

    public ResultBean getResult() {
        return result;
    }

    public static class ResultBean {
        private List<DevicesBean> devices;

        /**
         * Returns the stored list itself, which may be null.
         */
        public List<DevicesBean> getDevices() {
            return devices;
        }

        public static class DevicesBean {
            private String device_id;
            private int manage_type;

            public String getDevice_id() {
                return device_id;
            }

            public int getManage_type() {
                return manage_type;
            }
        }
    }
}
