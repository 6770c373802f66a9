/*
 * An empty class with no fields or methods, so it carries no data.
 */
package com.dalvevel.tony.smarthouse.bean;

public class UserBaseInfo {
}
