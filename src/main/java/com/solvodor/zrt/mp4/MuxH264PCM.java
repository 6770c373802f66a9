/*
 * Buffers raw H.264 and PCM streams into two cache files, then muxes them into a timestamped MP4
 * by passing an ffmpeg argument list to MuxerMp4.muxer. One shared instance holds both streams.
 * The write methods open their file on first use. startMux closes both streams, runs the mux and
 * deletes the files, so the next write starts a fresh recording. Every public method is
 * synchronized, so writes cannot interleave with a mux.
 */
package com.solvodor.zrt.mp4;

import android.content.Context;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.List;
import java.util.Locale;

import encode.MuxerMp4;

public class MuxH264PCM {
	private static MuxH264PCM instance;

	private final File h264File;
	private final File pcmFile;
	private FileOutputStream h264Out;
	private FileOutputStream pcmOut;

	private MuxH264PCM(Context context) {
		h264File = new File(context.getCacheDir(), "record.h264");
		pcmFile = new File(context.getCacheDir(), "record.pcm");
	}

	public static synchronized MuxH264PCM getInstance(Context context) {
		if (instance == null) {
			instance = new MuxH264PCM(context);
		}
		return instance;
	}

	public synchronized int writeH264Data(byte[] data, int len) {
		try {
			if (h264Out == null) {
				h264Out = new FileOutputStream(h264File);
			}
			h264Out.write(data, 0, len);
			return len;
		} catch (IOException e) {
			e.printStackTrace();
			return -1;
		}
	}

	public synchronized int writePCMData(byte[] data, int len) {
		try {
			if (pcmOut == null) {
				pcmOut = new FileOutputStream(pcmFile);
			}
			pcmOut.write(data, 0, len);
			return len;
		} catch (IOException e) {
			e.printStackTrace();
			return -1;
		}
	}

	public synchronized int startMux(String dir) {
		// Closing first flushes both files before muxing. It also nulls the fields, so later
		// writes reopen and truncate the files.
		h264Out = close(h264Out);
		pcmOut = close(pcmOut);
		if (!h264File.exists()) {
			return -1;
		}
		new File(dir).mkdirs();
		List<String> args = new ArrayList<String>(Arrays.asList("ffmpeg", "-f", "h264", "-i", h264File.getPath()));
		if (pcmFile.exists()) {
			// Audio is optional: the PCM input is declared as 16-bit little-endian mono at 8000
			// Hz, and it is left out when no audio was written.
			args.addAll(Arrays.asList("-f", "s16le", "-ar", "8000", "-ac", "1", "-i", pcmFile.getPath()));
		}
		args.addAll(Arrays.asList("-y", dir + "/" + new SimpleDateFormat("yyyyMMddHHmmss", Locale.US).format(new Date()) + ".mp4"));
		int ret = MuxerMp4.muxer(args.toArray(new String[0]));
		h264File.delete();
		pcmFile.delete();
		return ret;
	}

	private static FileOutputStream close(FileOutputStream out) {
		if (out != null) {
			try {
				out.close();
			} catch (IOException e) {
				e.printStackTrace();
			}
		}
		return null;
	}
}
