/*
 * Callback that delivers per-day cloud file counts, starting from startDay and spanning dayCount
 * days.
 */
package com.taltavik.rvs.viewer.callback;

import com.taltavik.rvs.viewer.constant.CloudResultCode;

public interface CloudFilePerdayCallback {
    void onCloudFilePerday(long requestID, long streamerCID, int[] fileCountOfDay, int dayCount, String startDay,
                           CloudResultCode resultCode);
}
