/*
 * Cannot be instantiated; its factory returns a new empty DevicesBean list on every call.
 */
package com.dalvevel.tony.smarthouse.bean;

import java.util.ArrayList;
import java.util.List;

public class DevicesBeanData {
    private DevicesBeanData(){
    }

    public static List<DevicesBean> getDevicesBean() {
        return new ArrayList<DevicesBean>();
    }
}
