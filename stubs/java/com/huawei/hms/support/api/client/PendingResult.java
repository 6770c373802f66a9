// Stand-in for Huawei HMS's PendingResult: await() runs the request and returns its result.
package com.huawei.hms.support.api.client;

public abstract class PendingResult<R> {
    public abstract R await();
}
