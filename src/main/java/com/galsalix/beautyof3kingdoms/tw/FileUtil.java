/*
 * Static file helpers: list a directory's entries, delete one file, delete the files in a
 * directory whose names match a regex, and copy logcat output to a file on a background thread.
 * The capture thread loops while the shared static flag isWritingLog is true; saveLogcatToFile
 * sets it before starting the thread and stopSaveLogcatToFile clears it.
 */
package com.galsalix.beautyof3kingdoms.tw;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileWriter;
import java.io.IOException;
import java.io.InputStreamReader;

/**
 * 文件操作类
 * 
 */
public class FileUtil {
	private static boolean isWritingLog;

	/**
	 * 列出目录下所有文件
	 */
	public static String[] listFiles(String folderName) {
		File folder = new File(folderName);
		if (folder.exists() && folder.isDirectory()) {
			return folder.list();
		}
		// Null, not an empty array, when the path is missing or is not a directory.
		return null;
	}

	public static boolean deleteFile(String fileName) {
		File file = new File(fileName);
		return file.delete();
	}

	public static void deleteFilesByRegex(String directory, String regex) {
		try {
			// The trailing slash lets directory + fileName below form a full path.
			if (!directory.endsWith("/")) {
				directory += "/";
			}
			String[] zipFileNames = listFiles(directory);

			// A null listing throws NullPointerException here; it is caught below, so nothing is
			// deleted.
			int len = zipFileNames.length;
			for (int i = 0; i < len; i++) {
				String fileName = zipFileNames[i];
				File f = new File(directory + fileName);
				// String.matches needs the regex to match the whole name, and subdirectories are
				// skipped.
				if (f.exists() && f.isFile() && fileName.matches(regex)) {
					System.out.println("delete: " + fileName);
					f.delete();
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * 将Logcat内容保存到手机
	 * 
	 */
	public static void saveLogcatToFile() {
		isWritingLog = true;
		new Thread(new Runnable() {
			@Override
			public void run() {

				BufferedReader bufferedReader = null;
				// Each capture has its own writer, so a second capture neither loses nor closes it.
				FileWriter fw = null;
				try {

					String cmd = "logcat -d -v time";
					Process process = Runtime.getRuntime().exec(cmd);
					String logFile = "/mnt/sdcard/FromStarLog.txt";
					File file = new File(logFile);
					fw = new FileWriter(file);

					bufferedReader = new BufferedReader(new InputStreamReader(
							process.getInputStream()));

					// logcat -d dumps the buffer and exits, so the first pass reads to end of
					// stream; later passes read nothing and just sleep a second until the flag is
					// cleared.
					while (isWritingLog) {
						String line = null;
						while ((line = bufferedReader.readLine()) != null) {
							fw.write(line);
							fw.write('\n');
						}
						try {
							Thread.sleep(1000);
						} catch (Exception e) {
							e.printStackTrace();
						}
					}
				} catch (IOException e) {
					e.printStackTrace();
				} finally {
					try {
						bufferedReader.close();
						fw.close();
					} catch (Exception e) {
						// reader or writer may not have been opened
					}

				}
			}

		}).start();
	}
	
	/**
	 * The capture thread sees this on its next check, up to about a second later, and then closes
	 * the file.
	 */
	public static void stopSaveLogcatToFile() {
		isWritingLog = false;
	}
}
