/*
 * Holds ret_code and a result listing devices, each pairing a device_id with an alias string. Only
 * getters exist, so result and devices read null until filled.
 */
package com.dalvevel.tony.smarthouse.bean;

import java.util.List;

public class DeviceAliasListBean {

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

        /**
         * Returns the stored list itself, not a copy, so changes to it are seen by every holder of
         * this bean.
         */
        public List<DevicesBean> getDevices() {
            return devices;
        }

        public static class DevicesBean {
            private String device_id;
            private String alias;

            public String getDevice_id() {
                return device_id;
            }

            public String getAlias() {
                return alias;
            }
        }
    }
}
