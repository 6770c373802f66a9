/*
 * Declares an activity that adds nothing to BaseActivity's behavior.
 */
package com.dalvevel.tony.smarthouse.activity;

import com.dalvevel.tony.smarthouse.base.BaseActivity;

public class HomeActivity extends BaseActivity {
}
