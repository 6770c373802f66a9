// Stand-in for Huawei push's TokenResult (the token itself arrives through PushReceiver.onToken).
package com.huawei.hms.support.api.push;

public class TokenResult {
}
