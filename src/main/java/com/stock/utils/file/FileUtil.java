/*
 * Small file helpers: read a whole stream into memory, list the names in a directory that end with
 * a given suffix, and save a Bitmap as a JPEG in the application's picture directory.
 */
package com.stock.utils.file;

import android.graphics.Bitmap;

import com.QL.QLRYHAndroid.QLRYHAndroidApp;
import com.stock.utils.SdCardNotFoundException;

import java.io.BufferedOutputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.FilenameFilter;
import java.io.IOException;
import java.io.InputStream;

public class FileUtil {
	/**
	 * Copies the stream in 1024-byte chunks until read returns -1; the input stream is left open
	 * for the caller to close.
	 */
	public static byte[] readStream(InputStream inputStream) throws Throwable {
		byte[] buffer = new byte[1024];
		int len = -1;
		ByteArrayOutputStream byteArrayOutputStream = new ByteArrayOutputStream();
		while ((len = inputStream.read(buffer)) != -1) {
			byteArrayOutputStream.write(buffer, 0, len);
		}
		byteArrayOutputStream.close();
		return byteArrayOutputStream.toByteArray();
	}

	public static String[] listFilesWithSuffix(String path, final String suffix) {
		File dir = new File(path);
		// Returns null when the path does not exist; File.list also returns null when the path is
		// not a directory.
		if (!dir.exists()) {
			return null;
		}

		String[] files = dir.list(new FilenameFilter() {
			@Override
			public boolean accept(File dir, String name) {
				return name.endsWith(suffix);
			}
		});

		return files;
	}

	/**
	 * 描述:将图片写入sdcard卡中
	 */
	public static void saveBitmap(Bitmap bitmap, String fileName)
			throws IOException {
		// 建立路径
		String strPath = "";

		try {
			strPath = QLRYHAndroidApp.instance.getPicDir()
					+ File.separator;// 设定保存位置
		} catch (SdCardNotFoundException e) {
			// The SD card exception is rethrown as an IOException so that callers handle a single
			// exception type.
			throw new IOException(e);
		}
		// 如果不存在路径则建立该文件夹
		File dir = new File(strPath);
		if (!dir.exists()) {
			// mkdir creates only the last path level, and its result is not checked; if creation
			// fails, the FileOutputStream constructor below throws.
			dir.mkdir(); // 如果不存在目录则创建该目录
		}

		String fullFileName = strPath + fileName;
		File fullFile = new File(fullFileName);
		BufferedOutputStream out = new BufferedOutputStream(
				new FileOutputStream(fullFile));
		try {
			// Quality 100 is the highest JPEG setting, and an existing file with the same name is
			// overwritten.
			bitmap.compress(Bitmap.CompressFormat.JPEG, 100, out);// 保存图片
			out.flush();
		} finally {
			out.close();
		}
	}
}
