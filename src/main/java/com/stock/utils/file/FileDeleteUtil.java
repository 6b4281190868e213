/*
 * Deletes a single file or a whole directory tree, logging each outcome. Each method returns true
 * only when the target itself was removed. deleteFile picks the single-file or directory path
 * using isFile. deleteDirectory removes the children depth-first and stops at the first failure.
 * It deletes the directory itself only after every child is gone.
 */
package com.stock.utils.file;

import android.util.Log;

import java.io.File;

public class FileDeleteUtil {
	public static String lastPath = "";
	public static String TAG = "DeleteFileUtil";
	/**
	 * 删除单个文件或目录
	 * 
	 * @param filePath
	 *            文件路径
	 * @return 文件是否删除
	 */
	public static boolean deleteFile(String filePath) {
		File file = new File(filePath);
		boolean retFlag = false;

		if (!file.exists()) {
			Log.d(TAG, "Del File Fail: " + filePath + " Not exits! ");
		} else {
			retFlag = file.isFile()?deleteSingleFile(filePath):deleteDirectory(filePath);
		}
		return retFlag;
	}

	/**
	 * 删除单个文件
	 * 
	 * @param filePath
	 *            文件路径
	 * @return 文件是否删除
	 */
	public static boolean deleteSingleFile(String filePath) {
		File file = new File(filePath);
		boolean retFlag = false;

		if (file.isFile() && file.exists() && file.delete()) {
			Log.d(TAG, "Del File " + filePath + " OK");
			retFlag = true;
		} else {
			Log.d(TAG, "Del File " + filePath + " Fail");
		}
		return retFlag;
	}

	/**
	 * 删除目录
	 * 
	 * @param dirPath
	 *            文件目录路径
	 * @return 目录是否删除
	 */
	public static boolean deleteDirectory(String dirPath) {
		boolean retFlag = false;

		// java.io.File drops the trailing separator, so the path still names the same directory.
		if (!dirPath.endsWith(File.separator)) {
			dirPath = dirPath + File.separator;
		}

		File dir = new File(dirPath);
		if ((dir.exists()) && dir.isDirectory()) {
			File[] files = dir.listFiles();

			// listFiles returns null on an I/O error. That case counts as failure, so the
			// directory is kept.
			boolean subFileFlag = files != null;// 子目录是否都删除成功

			// The loop stops at the first child that cannot be deleted; children removed before it
			// stay removed.
			for (int i = 0; subFileFlag && i < files.length; i++) {
				if (files[i].isFile()) {
					subFileFlag = deleteSingleFile(files[i].getAbsolutePath());
					if (!subFileFlag)
						break;
				} else {
					subFileFlag = deleteDirectory(files[i].getAbsolutePath());
					if (!subFileFlag)
						break;
				}
			}

			if (!subFileFlag) {
				Log.d(TAG, "Del Dir fail ");
			} else {
				// File.delete succeeds on a directory only when it is empty, which the loop above
				// has ensured.
				if (dir.delete()) {
					retFlag = true;
					Log.d(TAG, "Del Dir " + dirPath + " OK");
				} else {
					Log.d(TAG, "Del Dir " + dirPath + " Fail");
				}
			}
		} else {
			Log.d(TAG, "Del DIR Fail: " + dirPath + " Not exits!");
		}

		return retFlag;
	}
}
