/*
 * Callback that delivers one page of cloud files with its request ID and result code.
 */
package com.taltavik.rvs.viewer.callback;

import com.taltavik.rvs.viewer.bean.CloudFileInfo;
import com.taltavik.rvs.viewer.constant.CloudResultCode;

public interface CloudFileListCallback {
    void onCloudFileList(long requestID, long streamerCID, CloudFileInfo[] fileInfo, CloudResultCode resultCode);
}
