// Stand-in for Huawei HMS's ConnectionResult (the outcome of a failed HuaweiApiClient connect).
package com.huawei.hms.api;

public class ConnectionResult {
}
