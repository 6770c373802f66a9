/*
 * Holds ret_code and a result with three integers: enable, start_time and end_time. Only getters
 * exist, and each int reads 0 until it is filled.
 */
package com.dalvevel.tony.smarthouse.bean;

public class InterruptMsgBean {

    private int ret_code;
    private ResultBean result;

    public int getRet_code() {
        return ret_code;
    }

    public ResultBean getResult() {
        return result;
    }

    public static class ResultBean {
        private int enable;
        private int start_time;
        private int end_time;

        public int getEnable() {
            return enable;
        }

        public int getStart_time() {
            return start_time;
        }

        public int getEnd_time() {
            return end_time;
        }
    }
}
