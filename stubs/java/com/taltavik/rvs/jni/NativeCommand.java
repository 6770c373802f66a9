// Stand-in for the Rvs SDK's native command layer: carries commands and custom data to the stand-in streamers and asks them for, or deletes, their record files.
package com.taltavik.rvs.jni;

import com.taltavik.rvs.viewer.bean.RecordFileInfo;

import java.util.List;

public class NativeCommand {
    private static final NativeCommand instance = new NativeCommand();

    public static NativeCommand getInstance() {
        return instance;
    }

    public int sendCustomData(long cid, byte[] data) {
        StandInStreamer streamer = StandInService.connected(cid);
        if (streamer == null) {
            return -1;
        }
        streamer.onCustomData(data);
        return 0;
    }

    public int sendInternalCommand(long cid, int commandId, int type, byte[] data, String description) {
        StandInStreamer streamer = StandInService.connected(cid);
        if (streamer == null) {
            return -1;
        }
        streamer.onInternalCommand(commandId, data);
        return 0;
    }

    public int sendInternalCustomCommand(long cid, int commandId, String value) {
        StandInStreamer streamer = StandInService.connected(cid);
        if (streamer == null) {
            return -1;
        }
        streamer.onFileCommand(commandId, value);
        return 0;
    }

    public byte[] getDataByAddress(long address, int length) {
        return (byte[]) StandInService.take(address);
    }

    public long searchRmtRecordFileList(long cid, int camIndex, int pageIndex, int num, String startTime,
                                        String endTime, int type) {
        long req = StandInService.nextId();
        StandInStreamer streamer = StandInService.connected(cid);
        int pid = pid(streamer);
        if (streamer == null) {
            StandInService.post(pid, 30, 0, req, 1, -1);
            return req;
        }
        List<RecordFileInfo> files = streamer.recordFiles(camIndex, type, startTime, endTime);
        int from = Math.min(files.size(), pageIndex * num);
        RecordFileInfo[] page = files.subList(from, Math.min(files.size(), from + num)).toArray(new RecordFileInfo[0]);
        StandInService.post(pid, 30, 0, req, 1, 0, 202, pid == 26 ? files.size() : page.length, 203, page.length,
                200, StandInService.handle(page));
        return req;
    }

    public long delRmtRecordFileByName(long cid, String fileName, int type) {
        StandInStreamer streamer = StandInService.connected(cid);
        return deleted(streamer, streamer != null && streamer.removeRecord(fileName, type));
    }

    public long delRmtRecordFileByTime(long cid, int camIndex, String startTime, String endTime, int type) {
        StandInStreamer streamer = StandInService.connected(cid);
        return deleted(streamer, streamer != null && streamer.removeRecords(camIndex, type, startTime, endTime));
    }

    public RecordFileInfo[] getRecordFileByAddress(long address, int count) {
        return (RecordFileInfo[]) StandInService.take(address);
    }

    public RecordFileInfo[] getRecordFileByAddress2(long address, int count) {
        return (RecordFileInfo[]) StandInService.take(address);
    }

    private long deleted(StandInStreamer streamer, boolean success) {
        long req = StandInService.nextId();
        StandInService.post(pid(streamer), 20, 0, req, 1, success ? 0 : -1);
        return req;
    }

    private static int pid(StandInStreamer streamer) {
        return streamer != null && streamer.sdkVersion.compareTo("3.0.0") < 0 ? 28 : 26;
    }
}
