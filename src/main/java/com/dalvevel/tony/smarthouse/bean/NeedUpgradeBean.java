/*
 * Holds an integer ret_code and a nested result with one integer need_upgrade, exposed through
 * getters only.
 */
package com.dalvevel.tony.smarthouse.bean;

public class NeedUpgradeBean {

    private int ret_code;
    private ResultBean result;

    public int getRet_code() {
        return ret_code;
    }

    public ResultBean getResult() {
        return result;
    }

    public static class ResultBean {
        private int need_upgrade;

        public int getNeed_upgrade() {
            return need_upgrade;
        }
    }
}
