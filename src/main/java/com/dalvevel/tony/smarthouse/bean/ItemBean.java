/*
 * Stores an icon resource id, a title and a checked flag, all set once by the constructor.
 */
package com.dalvevel.tony.smarthouse.bean;

public class ItemBean {

    private int iconRes;
    private String title;
    private boolean checked;

    public ItemBean(int iconRes, String title, boolean checked) {
        this.iconRes = iconRes;
        this.title = title;
        this.checked = checked;
    }
}
