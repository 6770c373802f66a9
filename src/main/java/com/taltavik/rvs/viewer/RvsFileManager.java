/*
 * Sends file-browsing requests (root folder, folder listing, delete) to a remote peer through the
 * Command owned by the Viewer singleton, and turns the replies into RvsFile objects or a delete
 * result. Replies arrive in onReceiveCustomData, which reads the command id from the description
 * and parses the JSON payload with the matching private parser. Results and parse errors go to the
 * single RequestRvsFileManagerListener. The listener should be set before any request is sent,
 * because the file-list and delete paths call it without checking for null. The two static
 * FormetFileSize methods are independent helpers for showing byte counts.
 */
package com.taltavik.rvs.viewer;

import com.taltavik.rvs.internal.AvsLog;
import com.taltavik.rvs.viewer.bean.RvsFile;
import com.taltavik.rvs.viewer.callback.CustomDataReceiveListener;

import java.text.DecimalFormat;
import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 远程文件管理类
 */
public class RvsFileManager implements CustomDataReceiveListener {

	public static final String ROOTPATHKEY = "kRootPathKey";

	/**
	 * Command ids are sent as the custom command type and matched against the number before '=' in
	 * each reply description.
	 */
	public static final int QUERYFILEID = 4; // 请求文件类型
	public static final int DELETEFILEID = 5; // 删除文件
	public static final int QUERYROOTFILE = 6; // 请求根目录

	/**
	 * JSON keys read from reply payloads; a missing key falls back to an empty string, 0 or false.
	 */
	public static final String FILENAMEKEY = "zy_file_name";
	public static final String FILEPATHKEY = "zy_file_path";
	public static final String FILESIZEKEY = "zy_file_size";
	public static final String FILEISFOLDERKEY = "zy_file_is_folder";
	public static final String FILECREATETIMEKEY = "zy_file_create_time";
	public static final String DELFILENAME = "zy_del_file_name";
	public static final String ISSUCCESS = "zy_is_success";

	/**
	 * Unit selectors for the two-argument FormetFileSize; any other value yields an empty string.
	 */
	public static final int SIZETYPE_B = 1;
	public static final int SIZETYPE_KB = 2;
	public static final int SIZETYPE_MB = 3;
	public static final int SIZETYPE_GB = 4;

	private RequestRvsFileManagerListener requestFileManagerListener;
	private Command mCommand;
	/**
	 * Created by the first getInstance call, whose constructor registers this object with the
	 * Viewer's Command.
	 */
	private static RvsFileManager rvsFileManager;

	public static RvsFileManager getInstance() {
		if (rvsFileManager == null)
			rvsFileManager = new RvsFileManager();
		return rvsFileManager;
	}

	private RvsFileManager() {
		init();
	}

	/**
	 * Gets the Command from the Viewer singleton and registers this object as its custom-data
	 * listener, so replies to the requests below are delivered here.
	 */
	private void init() {
		mCommand = Viewer.getViewer().getCommand();
		mCommand.setOnCustomDataReceiveListener(this);
	}

	/**
	 * 请求根部文件夹</br>
	 *
	 * @param remoteCID
	 */
	public void requestRootFolder(long remoteCID) {
		AvsLog.d(RvsFileManager.class, "requestRootFolder()");
		// The root query always sends "/" as its value.
		mCommand.sendInternalCustomCommand(remoteCID, QUERYROOTFILE, "/");
	}

	/**
	 * 请求文件</br>
	 *
	 * @param filePath
	 *          文件路径（文件夹路径）
	 *
	 * @param remoteCID
	 */
	public void requestFiles(long remoteCID, String filePath) {
		AvsLog.d(RvsFileManager.class, "requestFiles()", "requestFiles -- " + remoteCID + " -- " + filePath);
		mCommand.sendInternalCustomCommand(remoteCID, QUERYFILEID, filePath);
	}

	/**
	 * 删除文件</br>
	 *
	 * @param delFilePath
	 *
	 * @param remoteCID
	 */
	public void requestDelFile(long remoteCID, String delFilePath) {
		AvsLog.d(RvsFileManager.class, "requestDelFile()", "requestDelFile -- " + remoteCID + " -- " + delFilePath);
		mCommand.sendInternalCustomCommand(remoteCID, DELETEFILEID, delFilePath);
	}

	/**
	 * 格式化文件大小单位</br>
	 *
	 * @param fileS
	 *
	 * @return
	 */
	public static String FormetFileSize(long fileS) {// 转换文件大小
		// Picks the largest unit the size reaches using powers of 1024, e.g. 1536 is at least 1024
		// but below 1048576, so 1536/1024 = 1.5 gives "1.50KB"; 512 gives "512.00B".
		DecimalFormat df = new DecimalFormat("#.00");
		String fileSizeString = "0B";
		// Zero skips formatting and returns "0B".
		if (fileS != 0) {
			if (fileS < 1024) {
				fileSizeString = df.format((double) fileS) + "B";
			} else if (fileS < 1048576) {
				fileSizeString = df.format((double) fileS / 1024) + "KB";
			} else if (fileS < 1073741824) {
				fileSizeString = df.format((double) fileS / 1048576) + "MB";
			} else {
				fileSizeString = df.format((double) fileS / 1073741824) + "GB";
			}
		}
		return fileSizeString;
	}

	/**
	 * 格式化文件大小单位</br>
	 *
	 * <p/>
	 * sizeType 该参数请使用RvsFileManager类中的静态变量 <br/>
	 *
	 * @param fileS
	 * @param sizeType
	 * @return
	 */
	public static String FormetFileSize(long fileS, int sizeType) {// 转换文件大小
		// The pattern "#0.00" keeps a leading zero, so 512 bytes as SIZETYPE_MB gives "0.00MB"
		// instead of ".00MB".
		DecimalFormat df = new DecimalFormat("#0.00");
		String fileSizeString = "";
		switch (sizeType) {
			case SIZETYPE_B:
				if (fileS == 0) {
					fileSizeString = "0B";
				} else {
					fileSizeString = df.format((double) fileS) + "B";
				}
				break;
			case SIZETYPE_KB:
				if (fileS == 0) {
					fileSizeString = "0KB";
				} else {
					fileSizeString = df.format((double) fileS / 1024) + "KB";
				}
				break;
			case SIZETYPE_MB:
				if (fileS == 0) {
					fileSizeString = "0MB";
				} else {
					fileSizeString = df.format((double) fileS / 1048576) + "MB";
				}
				break;
			case SIZETYPE_GB:
				if (fileS == 0) {
					fileSizeString = "0GB";
				} else {
					fileSizeString = df.format((double) fileS / 1073741824) + "GB";
				}
				break;
			default:
				break;
		}
		return fileSizeString;
	}

	@Override
	public void onReceiveCustomData(long remoteCID, String dataDescription, byte[] data) {
		AvsLog.d(
			RvsFileManager.class,
			"onReceiveCustomData()",
			"remoteCID = " + remoteCID + " --dataDescription = " + dataDescription + " -- data = " + new String(data));
		// Strips spaces before splitting, so a description of "4 = /a" gives ["4", "/a"] and
		// command id 4.
		String[] descStr = dataDescription.replace(" ", "").split("=");
		int commandId = Integer.parseInt(descStr[0]);
		String value = descStr[1];

		// The payload bytes are decoded with the platform default charset.
		String dataJson = new String(data);
		if (QUERYFILEID == commandId) {
			// getFiles returns a list even when the array is empty or parsing fails, so the
			// listener may receive an empty list.
			ArrayList<RvsFile> files = getFiles(dataJson);
			if (files != null)
				requestFileManagerListener.rvsFileListsMsg(files);

		} else if (DELETEFILEID == commandId) {
			delFile(dataJson);
		} else if (QUERYROOTFILE == commandId) {
			// The root file is delivered only when a listener is set; after a parse failure it
			// holds default field values.
			RvsFile file = getRootFile(dataJson);
			if (requestFileManagerListener != null && file != null)
				requestFileManagerListener.rootFileMsg(file);
		}
	}

	public void setRequestRvsFilemanagerListener(RequestRvsFileManagerListener requestRvsFileManagerListener) {
		this.requestFileManagerListener = requestRvsFileManagerListener;
	}

	public interface RequestRvsFileManagerListener {
		public void error(String error);

		public void rvsFileListsMsg(ArrayList<RvsFile> Rvsfiles);

		public void deleteFileMsg(boolean isSuccess, String delName);

		public void rootFileMsg(RvsFile fileR);
	}

	/**
	 * Parses a single JSON object. On JSONException the listener's error is called and the partly
	 * filled RvsFile is still returned.
	 */
	private RvsFile getRootFile(String json) {
		RvsFile file = new RvsFile();
		JSONObject jsonObj;
		try {
			jsonObj = new JSONObject(json);

			file.setFileName(jsonObj.has(FILENAMEKEY) ? jsonObj.getString(FILENAMEKEY) : "");
			file.setCreateTime(jsonObj.has(FILECREATETIMEKEY) ? jsonObj.getString(FILECREATETIMEKEY) : "");
			file.setFilePath(jsonObj.has(FILEPATHKEY) ? jsonObj.getString(FILEPATHKEY) : "");
			file.setFileSize(jsonObj.has(FILESIZEKEY) ? jsonObj.getLong(FILESIZEKEY) : 0);
			file.setFolder(jsonObj.has(FILEISFOLDERKEY) ? jsonObj.getBoolean(FILEISFOLDERKEY) : false);

		} catch (JSONException e) {
			requestFileManagerListener.error("Root File jsonParser fail");
			e.printStackTrace();
		}

		return file;
	}

	/**
	 * Expects a JSON array of objects with the same keys as the root reply. If parsing fails
	 * partway, the error is reported and the files already added are kept.
	 */
	private ArrayList<RvsFile> getFiles(String json) {
		ArrayList<RvsFile> files = new ArrayList<RvsFile>();
		try {
			JSONArray jsonArray = new JSONArray(json);
			if (jsonArray.length() > 0) {
				for (int i = 0; i < jsonArray.length(); i++) {
					JSONObject jsonObj = jsonArray.getJSONObject(i);
					RvsFile file = new RvsFile();
					file.setFileName(jsonObj.has(FILENAMEKEY) ? jsonObj.getString(FILENAMEKEY) : "");
					file.setCreateTime(jsonObj.has(FILECREATETIMEKEY) ? jsonObj.getString(FILECREATETIMEKEY) : "");
					file.setFilePath(jsonObj.has(FILEPATHKEY) ? jsonObj.getString(FILEPATHKEY) : "");
					file.setFileSize(jsonObj.has(FILESIZEKEY) ? jsonObj.getLong(FILESIZEKEY) : 0);
					file.setFolder(jsonObj.has(FILEISFOLDERKEY) ? jsonObj.getBoolean(FILEISFOLDERKEY) : false);
					files.add(file);
				}
			} else {
				return files;
			}
		} catch (JSONException e) {
			requestFileManagerListener.error("Files jsonParser fail");
			e.printStackTrace();
		}
		return files;
	}

	/**
	 * Reads the success flag and deleted name from a JSON object and passes both to deleteFileMsg,
	 * defaulting to false and "".
	 */
	private void delFile(String json) {
		try {
			JSONObject jsonObj = new JSONObject(json);

			boolean isDel = jsonObj.has(ISSUCCESS) ? jsonObj.getBoolean(ISSUCCESS) : false;
			String deletedName = jsonObj.has(DELFILENAME) ? jsonObj.getString(DELFILENAME) : "";
			requestFileManagerListener.deleteFileMsg(isDel, deletedName);
		} catch (JSONException e) {
			requestFileManagerListener.error("DelFile jsonParser fail");
			e.printStackTrace();
		}
	}

}
