/*
 * Callback contract with three update hooks named after speak, record and func fragments.
 */
package com.dalvevel.tony.smarthouse.fragment;

public interface IStatusListener {
    void updateSpeakFg();

    void updateRecordFg();

    void updateFuncFg();
}
