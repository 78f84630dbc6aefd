// Stand-in for com.google.android.vending.expansion.downloader.f, the obfuscated Helpers class of the APK
// expansion downloader library (field a = sRandom, a(Context,boolean,int) = getExpansionAPKFileName,
// a(Context,String,long,boolean) = doesFileExist, a(Context,String) = generateSaveFileName). No expansion file
// is downloaded here, so doesFileExist answers false unless a test puts a file in the OBB directory.
package com.google.android.vending.expansion.downloader;

import android.content.Context;
import android.os.SystemClock;

import java.io.File;
import java.util.Random;

public class f {
	public static final Random a = new Random(SystemClock.uptimeMillis());

	private f() {
	}

	/** getExpansionAPKFileName: "main.|patch." + versionCode + "." + package + ".obb". */
	public static String a(Context c, boolean mainFile, int versionCode) {
		return (mainFile ? "main." : "patch.") + versionCode + "." + c.getPackageName() + ".obb";
	}

	/** doesFileExist: whether the expansion file is in place with the expected size. */
	public static boolean a(Context c, String fileName, long fileSize, boolean deleteFileOnMismatch) {
		File fileForNewFile = new File(a(c, fileName));
		if (fileForNewFile.exists()) {
			if (fileForNewFile.length() == fileSize) {
				return true;
			}
			if (deleteFileOnMismatch) {
				fileForNewFile.delete();
			}
		}
		return false;
	}

	/** generateSaveFileName: the file's path in the application's OBB directory. */
	public static String a(Context c, String fileName) {
		return getSaveFilePath(c) + File.separator + fileName;
	}

	static String getSaveFilePath(Context c) {
		File obbDir = c.getObbDir();
		if (obbDir != null) {
			return obbDir.getPath();
		}
		return new File(c.getFilesDir(), "obb").getPath();
	}
}
