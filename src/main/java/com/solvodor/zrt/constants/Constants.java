/*
 * Defines a folder path ending in /zrt under the external storage root.
 */
package com.solvodor.zrt.constants;

import android.os.Environment;

public class Constants {
	public static final String MEDIA_PATH = Environment.getExternalStorageDirectory().getPath() + "/zrt";
}
