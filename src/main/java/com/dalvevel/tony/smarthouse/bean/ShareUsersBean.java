/*
 * Holds ret_code and a result with a list of share_users strings, read through getters only. The
 * list reads null until filled.
 */
package com.dalvevel.tony.smarthouse.bean;

import java.util.List;

public class ShareUsersBean {

    private int ret_code;
    private ResultBean result;

    public int getRet_code() {
        return ret_code;
    }

    public ResultBean getResult() {
        return result;
    }

    public static class ResultBean {
        private List<String> share_users;

        public List<String> getShare_users() {
            return share_users;
        }
    }
}
