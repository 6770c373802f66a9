/*
 * Records video and audio into an MP4 through a native muxer identified by a handle created in the
 * constructor. createRecordFile opens a temporary file under external storage, writeVideo and
 * writeAudio append frames, and closeRecord finalises the file and renames it to the requested
 * path. Audio is dropped until the first I-frame has been written, and incoming PCM is encoded to
 * AAC before it is written. All public methods are synchronized on the instance, so writes from
 * different threads do not interleave with opening or closing.
 */
package com.telrovik.video;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Environment;

import com.raldeza.FAAC;

import java.io.File;

public class MP4Record {
	
	static{
		System.loadLibrary("mp4V2");
	}
	
	private native boolean mp4init(long handle,String basePath,int frameRate,int width,int height);
	private native long init();
	private native void uninit(long handle);
	private native void mp4packVideo(long handle,byte[] buff,int length,int width,int height,int frameRate,int bIFrame,long nTimeStamp);
	private native void mp4packAudio(long handle,byte[] buff,int length);
	private native void mp4close(long handle);
	private native long getMp4RecordTime(long handle, String filePath);
	
	private String filePath = null;
	private String tempPath = Environment.getExternalStorageDirectory().getPath() + "/.tmp.mp4";
	private long handle = -1;
	
	/**
	 * Set by the first I-frame after each open and cleared on close, gating audio writes.
	 */
	private boolean IFrameWrite = false;
	private byte[] audioBuff = new byte[1024];
	private int audioLen = 0;
	private FAAC faac = null;
	
	public MP4Record(){
		handle = init();
		faac = new FAAC();
	}
	
	/**
	 * Must precede closeRecord, which needs filePath for the rename.
	 */
	public synchronized void createRecordFile(String file){
		mp4init(handle, tempPath, 1, 0, 0);
		filePath = file;
	}
	
	public synchronized void writeVideo(byte[] buff,int width,int height,int frameRate,int bIFrame,long nTimeStamp){
		if(bIFrame == 1){
			IFrameWrite = true;
		}
		mp4packVideo(handle,buff,buff.length,width,height,frameRate,bIFrame, nTimeStamp);
	}
	
	public synchronized void writeAudio(byte[] buff){
		if(IFrameWrite){
			byte[] data = null;
			if(faac != null){
				data = faac.PCMToAAC(buff);
			}
			// Chunks the encoder turns into no output are skipped, as is any audio after unInit
			// clears the encoder.
			if(data == null){
				return;
			}
			mp4packAudio(handle,data,data.length);
		}
	}
	
	public synchronized boolean closeRecord(){
		mp4close(handle);
		IFrameWrite = false;
		// Creates the target's parent directories so the rename has a place to land; renameTo
		// returns false rather than throwing on failure.
		new File(filePath).getAbsoluteFile().getParentFile().mkdirs();
		return new File(tempPath).renameTo(new File(filePath));
	}

	public synchronized boolean closeRecord(boolean isFinish, Context context){
		mp4close(handle);
		IFrameWrite = false;
		new File(filePath).getAbsoluteFile().getParentFile().mkdirs();
		boolean moved = new File(tempPath).renameTo(new File(filePath));
		System.out.println("basePath: " + tempPath + " to " + filePath + (moved ? "" : " failed"));
		// The media scan is requested only for a finished, moved recording when a context is given.
		if(isFinish && moved && context!=null){
			context.sendBroadcast(new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE, Uri.parse("file://" + filePath)));
		}
		return moved;
	}
	
	private String changeFile(){
		if(filePath != null){
			long mp4Time = getMp4RecordTime(handle, filePath);
			File file = new File(filePath);
			if(file != null){
				long totalFileSize = file.length();
				
				String baseName = filePath.substring(0, filePath.length() - 4);
				String jpgName = baseName + ".jpg";
				
				String stampPattern = "YYYYMMDDHHmmSS";
				String allName = baseName.substring(0, baseName.length() - stampPattern.length())
						+ "L" + totalFileSize + "_T" + mp4Time + "_" 
						+ baseName.substring(baseName.length() - stampPattern.length()) + ".jpg";
				
				file = new File(jpgName);
				file.renameTo(new File(allName));
				return allName;
			}
		}
		return null;
	}
	
	public synchronized void unInit(){
		uninit(handle);
		handle = -1;
		filePath = null;
		faac.Uninit();
		faac = null;
	}
}
