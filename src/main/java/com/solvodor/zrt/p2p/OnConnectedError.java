/*
 * Callback for a connection failure, carrying a numeric code and a message.
 */
package com.solvodor.zrt.p2p;

public interface OnConnectedError {

    void onConnectedError(int code, String msg);
}
