/*
 * Callback that reports whether video data is currently available.
 */
package com.taltavik.rvs.viewer.dual.callback;

public interface VideoCallback {
    void onVideoDataNotify(boolean hasData);
}
