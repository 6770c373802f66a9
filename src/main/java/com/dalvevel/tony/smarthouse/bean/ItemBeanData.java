/*
 * Static factory for side menu entries that cannot be instantiated; each call builds a new list.
 */
package com.dalvevel.tony.smarthouse.bean;

import com.dalvevel.tony.smarthouse.R;

import java.util.ArrayList;
import java.util.List;

public class ItemBeanData {

	private ItemBeanData(){
	}

	public static List<ItemBean> getItemBeans() {
		List<ItemBean> beanList = new ArrayList<ItemBean>();
		// The five entries share one icon and all start false; their order (messages, device
		// management, feedback, settings, about) gives them list indexes 0 to 4.
		beanList.add(new ItemBean(R.drawable.sidebar_favorit, "消息",false));
		beanList.add(new ItemBean(R.drawable.sidebar_favorit, "设备管理",false));
		beanList.add(new ItemBean(R.drawable.sidebar_favorit, "反馈",false));
		beanList.add(new ItemBean(R.drawable.sidebar_favorit, "设置",false));
		beanList.add(new ItemBean(R.drawable.sidebar_favorit, "关于",false));
		return beanList;
	}

	/**
	 * Returns a new empty list.
	 */
	public static List<ItemBean> getDevicesItemBeans(){
		return new ArrayList<>();

	}
}
