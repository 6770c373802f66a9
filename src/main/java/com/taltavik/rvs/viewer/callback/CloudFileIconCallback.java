/*
 * Callback that receives a cloud file's icon bytes, identified by its eid.
 */
package com.taltavik.rvs.viewer.callback;

public interface CloudFileIconCallback {
    void onRecvCloudFileIcon(long streamerCID, String eid, byte[] iconData);
}
