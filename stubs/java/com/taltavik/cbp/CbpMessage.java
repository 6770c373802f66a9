// Stand-in for the Rvs SDK's native message: a source, a message id and numbered fields.
package com.taltavik.cbp;

import java.util.Map;
import java.util.TreeMap;

public class CbpMessage {
    private final int srcPid;
    private final int msgId;
    private final Map<Integer, Object> fields = new TreeMap<>();

    public CbpMessage(int srcPid, int msgId) {
        this.srcPid = srcPid;
        this.msgId = msgId;
    }

    public CbpMessage put(int field, Object value) {
        fields.put(field, value);
        return this;
    }

    public int getSrcPid() {
        return srcPid;
    }

    public int getMsgID() {
        return msgId;
    }

    public String getStr(int field) {
        return (String) fields.get(field);
    }

    public int getUI(int field, int def) {
        Object value = fields.get(field);
        return value == null ? def : ((Number) value).intValue();
    }

    public long getXXLSIZE(int field, long def) {
        Object value = fields.get(field);
        return value == null ? def : ((Number) value).longValue();
    }

    public long getHandle(int field) {
        return getXXLSIZE(field, 0);
    }

    @Override
    public String toString() {
        return "CbpMessage{pid=" + srcPid + ", msg=" + msgId + ", " + fields + "}";
    }
}
