package com.galsalix.beautyof3kingdoms.tw;

/**
 * The game's log file.
 */
public class FJLog {
	// where FileUtil.saveLogcatToFile writes
	static final String LOG_FILE = "/mnt/sdcard/FromStarLog.txt";

	/**
	 * Deletes the log file that an earlier run left.
	 */
	public static void delFile() {
		// LOG_FILE is the path saveLogcatToFile writes, so this removes that output.
		FileUtil.deleteFile(LOG_FILE);
	}
}
