/*
 * Callback that delivers one batch of record files, with the total and current counts.
 */
package com.taltavik.rvs.viewer.callback;

import com.taltavik.rvs.viewer.bean.RecordFileInfo;

public interface RecordFileListCallback {
    void onRecordFileList(long requestID, int totalCount, int currentCount, RecordFileInfo[] recordFiles);
}
