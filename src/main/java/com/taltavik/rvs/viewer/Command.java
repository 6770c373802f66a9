/*
 * Bridges custom data and command traffic between this viewer and remote peers. Outgoing calls go
 * straight to the NativeCommand singleton; incoming messages reach onRecvMsg after init registers
 * this object with CbpSys under channel 27 and stop after destroy unregisters it. onRecvMsg routes
 * each message by ID to whichever listeners are set, and a null listener simply drops that
 * message.
 */
package com.taltavik.rvs.viewer;

import com.taltavik.cbp.CbpMessage;
import com.taltavik.cbp.CbpSys;
import com.taltavik.cbp.CbpSysCb;
import com.taltavik.rvs.jni.NativeCommand;
import com.taltavik.rvs.viewer.callback.CustomCommandListener;
import com.taltavik.rvs.viewer.callback.CustomDataReceiveListener;
import com.taltavik.rvs.viewer.callback.CustomDataRecvCallback;

public final class Command implements CbpSysCb {

    private NativeCommand nativeCommand = NativeCommand.getInstance();

    private CustomCommandListener internalCommandListener;

    private CustomDataRecvCallback customDataRecvCallback;

    private CustomDataReceiveListener customDataReceiveListener;

    /**
     * Must be paired with destroy using the same channel number, or this object stays registered.
     */
    void init() {
        CbpSys.registerCallBack(27, this);
    }

    void destroy() {
        CbpSys.unregisterCallBack(27, this);
    }

    void setInternalCommandListener(CustomCommandListener listener) {
        internalCommandListener = listener;
    }

    public void setCustomDataRecvCallback(CustomDataRecvCallback callback) {
        customDataRecvCallback = callback;
    }

    public void setOnCustomDataReceiveListener(CustomDataReceiveListener listener) {
        customDataReceiveListener = listener;
    }

    /**
     * The send methods report true only when the native call returns 0.
     */
    public boolean sendInternalCommand(long remoteCID, int commandId, int type, byte[] data, String description) {
        return nativeCommand.sendInternalCommand(remoteCID, commandId, type, data, description) == 0;
    }

    public boolean sendCustomData(long remoteCID, byte[] data) {
        return nativeCommand.sendCustomData(remoteCID, data) == 0;
    }

    public boolean sendInternalCustomCommand(long remoteCID, int commandId, String value) {
        return nativeCommand.sendInternalCustomCommand(remoteCID, commandId, value) == 0;
    }

    @Override
    public int onRecvMsg(CbpMessage msg) {
        // Field 0 carries the remote CID for every message type.
        long remoteCID = msg.getXXLSIZE(0, 0);
        switch (msg.getMsgID()) {
            // Message 0: raw custom bytes, fetched from native memory using the handle in field 2
            // and the value in field 1.
            case 0:
                if (customDataRecvCallback != null) {
                    customDataRecvCallback.onReceiveCustomData(remoteCID,
                            nativeCommand.getDataByAddress(msg.getHandle(2), msg.getUI(1, 0)));
                }
                break;
            // Message 1: a command ID and string, delivered to both the internal listener and the
            // data callback when both are set.
            case 1:
                if (internalCommandListener != null) {
                    internalCommandListener.onCustomCommandListener(remoteCID, msg.getUI(1, 0), msg.getStr(3));
                }
                if (customDataRecvCallback != null) {
                    customDataRecvCallback.onCustomCommandListener(remoteCID, msg.getUI(1, 0), msg.getStr(3));
                }
                break;
            // Message 2: described custom data, which carries the string in field 3 along with the
            // fetched bytes.
            case 2:
                if (customDataReceiveListener != null) {
                    customDataReceiveListener.onReceiveCustomData(remoteCID, msg.getStr(3),
                            nativeCommand.getDataByAddress(msg.getHandle(2), msg.getUI(1, 0)));
                }
                break;
            default:
                break;
        }
        // Always returns 0, whether or not the message ID matched.
        return 0;
    }
}
