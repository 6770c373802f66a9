/*
 * Contract for reporting an API call's start, progress, success and failure, each tagged with the
 * API's name.
 */
package com.dalvevel.tony.smarthouse.util;

public interface HttpResponceCallback {

    void onResponceStart(String apiName);

    void onLoading(String apiName, long count, long current);

    void onSuccess(String apiName, String base, Object result);

    void onFailure(String apiName, Throwable t, int errorNo, String msg);
}
