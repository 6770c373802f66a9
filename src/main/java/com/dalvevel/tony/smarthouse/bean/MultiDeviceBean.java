/*
 * Holds ret_code and a result listing devices, each with a device_id string and an integer
 * on_line_status. Only getters exist, so result and devices read null until filled.
 */
package com.dalvevel.tony.smarthouse.bean;

import java.util.List;

public class MultiDeviceBean {

    private int ret_code;
    private ResultBean result;

    public int getRet_code() {
        return ret_code;
    }

    public ResultBean getResult() {
        return result;
    }

    public static class ResultBean {
        private List<DevicesBean> devices;

        public List<DevicesBean> getDevices() {
            // Returns the stored list itself, which may be null.
            return devices;
        }

        public static class DevicesBean {
            private String device_id;
            private int on_line_status;

            public String getDevice_id() {
                return device_id;
            }

            public int getOn_line_status() {
                return on_line_status;
            }
        }
    }
}
