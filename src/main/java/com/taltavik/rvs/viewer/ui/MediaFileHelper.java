/*
 * Wraps the viewer's asynchronous record-file, cloud-file and thumbnail requests so that each
 * caller can pass its own listener for a single request. Each request method sends the call to
 * Media or NativeMedia, which returns a request ID. The method stores the listener under that ID,
 * along with the page index or file name the reply will need. The callbacks that init registers on
 * this object look up those entries, notify the listener once and then remove the entries. Cloud
 * icons are the exception: no ID is returned for them, so they are keyed by eid. One shared
 * instance is handed out by getFileHelper.
 */
package com.taltavik.rvs.viewer.ui;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import com.taltavik.rvs.jni.NativeMedia;
import com.taltavik.rvs.viewer.Media;
import com.taltavik.rvs.viewer.Viewer;
import com.taltavik.rvs.viewer.bean.CloudFileInfo;
import com.taltavik.rvs.viewer.bean.RecordFileInfo;
import com.taltavik.rvs.viewer.callback.CloudFileIconCallback;
import com.taltavik.rvs.viewer.callback.CloudFileListCallback;
import com.taltavik.rvs.viewer.callback.RecordFileDeleteListener;
import com.taltavik.rvs.viewer.callback.RecordFileListCallback;
import com.taltavik.rvs.viewer.callback.RecvJpegListener;
import com.taltavik.rvs.viewer.constant.CloudResultCode;
import com.taltavik.rvs.viewer.constant.RvsRecordType;

import java.util.HashMap;
import java.util.Map;

public class MediaFileHelper implements RecordFileListCallback, RecordFileDeleteListener, CloudFileListCallback,RecvJpegListener,CloudFileIconCallback {

    /**
     * Created on the first call to getFileHelper and returned on every later call.
     */
    private static MediaFileHelper fileHelper;

    private Media media;
    private NativeMedia nativeMedia;

    /**
     * Page index for each pending list request. Timing, alarm and cloud list requests all share
     * this map, keyed by request ID.
     */
    private Map<Long, Integer> bindPageIndex;
    private Map<Long, RequestRemoteFilesListener> bindRequestRemoteFilesListener;
    private Map<Long, RequestRemoveRemoteFileListener> bindRequestRemoveRemoteFileListener;
    /**
     * File name for each pending request. Delete requests and remote-icon requests both store
     * entries here, told apart only by their request IDs.
     */
    private Map<Long, String> bindFiles;
    private Map<Long, RequestCloudFileListener> bindCloudFileListener;
    /**
     * Keyed by eid rather than request ID, so a second icon request for the same eid before the
     * reply arrives replaces the first listener.
     */
    private Map<String, RequestCloudIconListener> bindCloudIconListener;
    private Map<Long,RequestRemoteIconListener> bindRemoteIconListener;

    public static MediaFileHelper getFileHelper(Context context) {
        // The instance is built only on the first call. The context is never stored, so later
        // calls ignore their argument.
        if (fileHelper == null)
            fileHelper = new MediaFileHelper(context);

        return fileHelper;
    }

    private MediaFileHelper(Context context) {
        init();
    }

    private void init() {
        media = Viewer.getViewer().getMedia();
        nativeMedia=NativeMedia.getInstance();

        // This object is passed twice, once as the record-file list callback and once as the
        // delete listener, so both kinds of reply arrive here.
        media.setRecordFilesCallback(this, this);
        media.setCloudFileListCallback(this);
        media.setCloudFileIconCallback(this);
        nativeMedia.setRecvJpegListener(this);


        bindPageIndex = new HashMap<Long, Integer>();
        bindRequestRemoteFilesListener = new HashMap<Long, RequestRemoteFilesListener>();
        bindRequestRemoveRemoteFileListener = new HashMap<Long, RequestRemoveRemoteFileListener>();
        bindCloudIconListener = new HashMap<String, RequestCloudIconListener>();
        bindFiles = new HashMap<Long, String>();
        bindCloudFileListener = new HashMap<Long, RequestCloudFileListener>();
        bindRemoteIconListener=new HashMap<Long,RequestRemoteIconListener>();
    }

    /**
     * 请求定时录像文件列表
     * @param streamerCID
     * @param camIndex
     * @param pageIndex
     * @param countPerPage
     * @param requestRemoteFilesListener
     */
    public void requestTimingRecordFiles(long streamerCID, int camIndex, int pageIndex, int countPerPage, RequestRemoteFilesListener requestRemoteFilesListener) {

        // The date range runs from 1900 to 9999, so only the page, the camera and the record type
        // narrow the result.
        long requestID = media.requestStreamerRecordFiles(streamerCID, camIndex, pageIndex, countPerPage, "1900-01-01 00:00:00", "9999-12-31 23:59:59", RvsRecordType.TIMING);

        // Kept so that onRecordFileList can tell the listener which page the reply belongs to.
        bindPageIndex.put(requestID, pageIndex);
        bindRequestRemoteFilesListener.put(requestID, requestRemoteFilesListener);
    }

    /**
     * 根据文件名称删除对应定时录像
     * @param streamerCID
     * @param filename
     * @param requestRemoveRemoteFileListener
     */
    public void removeTimingRecordFile(long streamerCID, String filename, RequestRemoveRemoteFileListener requestRemoveRemoteFileListener) {
        // The name is stored so that onFileDeleteStatus can report it through removeSuccess,
        // because the reply carries only the request ID and a status.
        long requestID = media.removeRecordFileByName(streamerCID, filename, RvsRecordType.TIMING);
        bindFiles.put(requestID, filename);
        bindRequestRemoveRemoteFileListener.put(requestID, requestRemoveRemoteFileListener);
    }

    /**
     * 请求告警录像文件列表
     * @param streamerCID
     * @param camIndex
     * @param pageIndex
     * @param countPerPage
     * @param requestRemoteFilesListener
     */
    public void requestAlarmRecordFiles(long streamerCID, int camIndex, int pageIndex, int countPerPage, RequestRemoteFilesListener requestRemoteFilesListener) {

        // The same request as requestTimingRecordFiles but with the ALARM type. Its reply goes
        // through the same onRecordFileList.
        long requestID = media.requestStreamerRecordFiles(streamerCID, camIndex, pageIndex, countPerPage, "1900-01-01 00:00:00", "9999-12-31 23:59:59", RvsRecordType.ALARM);

        bindPageIndex.put(requestID, pageIndex);
        bindRequestRemoteFilesListener.put(requestID, requestRemoteFilesListener);
    }

    /**
     * 根据文件名称删除对应告警录像
     * @param streamerCID
     * @param filename
     * @param requestRemoveRemoteFileListener
     */
    public void removeAlarmRecordFile(long streamerCID, String filename, RequestRemoveRemoteFileListener requestRemoveRemoteFileListener) {
        long requestID = media.removeRecordFileByName(streamerCID, filename, RvsRecordType.ALARM);
        bindFiles.put(requestID, filename);
        bindRequestRemoveRemoteFileListener.put(requestID, requestRemoveRemoteFileListener);
    }

    /**
     * 获取远端录像文件的icon图片
     * @param streamerCID
     * @param fileName
     * @param remoteIconListener
     */
    public void requestRemoteFileIcon(long streamerCID, String fileName, RequestRemoteIconListener remoteIconListener)
    {
        // The ID comes from NativeMedia, and the reply arrives in onRecvJpeg. The file name is
        // stored so it can be passed back with the image.
        long requestID=nativeMedia.getJpegFile(streamerCID,fileName);
        bindRemoteIconListener.put(requestID,remoteIconListener);
        bindFiles.put(requestID,fileName);
    }

    /**
     * 根据日期请求指定的一天的云录像
     * @param streamerCID
     * @param camId
     * @param pageIndex
     * @param countPerPage
     * @param day
     * @param requestCloudFileListener
     */
    public void requestCloudFilesOneDay(long streamerCID, int camId, int pageIndex, int countPerPage, String day, RequestCloudFileListener requestCloudFileListener) {
        // The day string is passed through unchanged, with the PRERECORD type. The reply is
        // handled by onCloudFileList.
        long requestID = media.requestCloudRecordFiles(streamerCID, camId, pageIndex, countPerPage, day, RvsRecordType.PRERECORD);

        bindCloudFileListener.put(requestID, requestCloudFileListener);
        bindPageIndex.put(requestID, pageIndex);
    }

    /**
     * 获取托管云录像文件的icon图片
     * @param streamerCID
     * @param eid
     * @param cloudIconListener
     */
    public void requestCloudFileIcon(long streamerCID, String eid, RequestCloudIconListener cloudIconListener) {
        // This call returns no ID, so the listener can only be matched to the reply by eid.
        media.requestCloudFileIcon(streamerCID, eid);
        bindCloudIconListener.put(eid, cloudIconListener);

    }

    /**
     * 录像文件列表的回调
     * @param requestID
     * @param totalCount
     * @param currentCount
     * @param recordFiles
     */
    @Override
    public void onRecordFileList(long requestID, int totalCount, int currentCount, RecordFileInfo[] recordFiles) {

        // Replies whose ID has no entry in both maps are ignored, for example requests that were
        // not made through this helper.
        if (bindPageIndex.containsKey(requestID) && bindRequestRemoteFilesListener.containsKey(requestID)) {
            int pageIndex = bindPageIndex.get(requestID);

            RequestRemoteFilesListener requestRemoteFilesListener = bindRequestRemoteFilesListener.get(requestID);

            // Only currentCount decides the branch: zero gives noMoreFiles, anything else hands
            // over the array. totalCount is not used.
            if (currentCount != 0) {
                requestRemoteFilesListener.remoteFiles(pageIndex, recordFiles);
            } else {
                requestRemoteFilesListener.noMoreFiles();
            }

            // Removing both entries means each request notifies its listener at most once, and a
            // repeated reply with the same ID is ignored.
            bindPageIndex.remove(requestID);
            bindRequestRemoteFilesListener.remove(requestID);
        }
    }

    /**
     * 删除录像文件的状态回调
     * @param requestID
     * @param status
     */
    @Override
    public void onFileDeleteStatus(long requestID, boolean status) {
        if (bindRequestRemoveRemoteFileListener.containsKey(requestID) && bindFiles.containsKey(requestID)) {
            RequestRemoveRemoteFileListener removeRemoteListener = bindRequestRemoveRemoteFileListener.get(requestID);
            String deleteFileName = bindFiles.get(requestID);
            // A true status reports the file name stored by removeTimingRecordFile or
            // removeAlarmRecordFile. A false status reports no name.
            if (status) {
                removeRemoteListener.removeSuccess(deleteFileName);
            } else {
                removeRemoteListener.removeFail();
            }
            bindRequestRemoveRemoteFileListener.remove(requestID);
            bindFiles.remove(requestID);
        }
    }

    /**
     * 请求文件icon的byte数组回调
     * @param requestID
     * @param data
     */
    @Override
    public void onRecvJpeg(long requestID, byte[] data) {

        if(bindRemoteIconListener.containsKey(requestID)&&bindFiles.containsKey(requestID))
        {
            RequestRemoteIconListener remoteIconListener=bindRemoteIconListener.get(requestID);
            String fileName=bindFiles.get(requestID);
            // Both null and empty data count as failure. Remote icons also fail through the
            // listener's cloudIconFail method.
            if(data==null||data.length==0)
            {
                remoteIconListener.cloudIconFail();
            }else
            {
                // BitmapFactory.decodeByteArray returns null for bytes it cannot decode. In that
                // case remoteIconByBitmap may receive null even though remoteIconByByte received
                // data.
                Bitmap iconBmp= BitmapFactory.decodeByteArray(data,0,data.length);
                remoteIconListener.remoteIconByByte(fileName,data);
                remoteIconListener.remoteIconByBitmap(fileName,iconBmp);
            }
            bindRemoteIconListener.remove(requestID);
            bindFiles.remove(requestID);
        }
    }
    /**
     * 根据日期获取托管云录像的回调
     * @param requestID
     * @param streamerCID
     * @param fileInfo
     * @param resultCode
     */
    @Override
    public void onCloudFileList(long requestID, long streamerCID, CloudFileInfo[] fileInfo, CloudResultCode resultCode) {


        // resultCode is not checked here. Only whether any file entries came back decides which
        // listener method runs.
        if (bindPageIndex.containsKey(requestID) && bindCloudFileListener.containsKey(requestID)) {
            RequestCloudFileListener cloudFileListener = bindCloudFileListener.get(requestID);
            int pageIndex = bindPageIndex.get(requestID);

            // A null or zero-length array gives noCloudFiles. Otherwise the files are passed on
            // with the page index stored at request time.
            if (fileInfo == null || fileInfo.length <= 0) {
                cloudFileListener.noCloudFiles();
            } else {
                cloudFileListener.cloudFiles(pageIndex, fileInfo);
            }
            bindPageIndex.remove(requestID);
            bindCloudFileListener.remove(requestID);
        }

    }

    /**
     * 返回托管云端录像文件的icon图片
     * @param streamerCID
     * @param eid
     * @param iconData
     */
    @Override
    public void onRecvCloudFileIcon(long streamerCID, String eid, byte[] iconData) {

        // Lookup is by eid alone. streamerCID is not part of the key and is only forwarded to the
        // listener.
        if (bindCloudIconListener.containsKey(eid)) {
            RequestCloudIconListener iconListener = bindCloudIconListener.get(eid);

            if(iconData==null||iconData.length==0)
            {
                iconListener.cloudIconFail();

            }else
            {
                // The decoded bitmap can be null for bytes that cannot be decoded. Here the bitmap
                // is delivered before the bytes, the opposite order from onRecvJpeg.
                Bitmap iconBmp=BitmapFactory.decodeByteArray(iconData,0,iconData.length);
                iconListener.cloudIconByBitmap(streamerCID,eid,iconBmp);
                iconListener.cloudIconByByte(streamerCID,eid,iconData);

            }

            bindCloudIconListener.remove(eid);
        }
    }

    /**
     * 请求云端录像文件的icon回调
     */
    public interface RequestCloudIconListener {
        public void cloudIconByByte(long streamerCID, String eid, byte[] dataBytes);

        public void cloudIconByBitmap(long streamerCID, String strEid, Bitmap bmp);

        public void cloudIconFail();
    }

    /**
     * 请求云端录像的回调
     */
    public interface RequestCloudFileListener {
        public void noCloudFiles();

        public void cloudFiles(int pageIndex, CloudFileInfo[] fileInfo);
    }

    /**
     * Listener for thumbnails of remote record files. Its failure method is also named
     * cloudIconFail, and onRecvJpeg calls it for null or empty data.
     */
    public interface RequestRemoteIconListener
    {
        public void remoteIconByByte(String fileName,byte[] iconData);

        public void remoteIconByBitmap(String fileName,Bitmap iconBmp);

        public void cloudIconFail();
    }

    /**
     * 删除远端录像回调
     */
    public interface RequestRemoveRemoteFileListener {
        public void removeSuccess(String fileName);

        public void removeFail();
    }

    /**
     * 请求远端录像回调
     */
    public interface RequestRemoteFilesListener {
        /**
         * noMoreFiles is called when a page comes back with zero entries. remoteFiles receives the
         * page index that was requested.
         */
        public void noMoreFiles();

        public void remoteFiles(int pageIndex, RecordFileInfo[] remoteRecordFiles);
    }




}
