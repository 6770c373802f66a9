/*
 * Holds an error message and an integer ret_code, readable through getters only.
 */
package com.dalvevel.tony.smarthouse.bean;

public class CommonReturnBean {

    private String err_msg;
    private int ret_code;

    public String getErr_msg() {
        return err_msg;
    }

    public int getRet_code() {
        return ret_code;
    }
}
