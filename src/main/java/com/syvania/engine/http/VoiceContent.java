/*
 * Collects the files of a voice upload under their keys, refusing a null or missing file with
 * FileNotFoundException and keeping the order they were added in.
 */
package com.syvania.engine.http;

import java.io.File;
import java.io.FileNotFoundException;
import java.util.LinkedHashMap;
import java.util.Map;

/**
 * 语音上传的文件参数
 */
public class VoiceContent {

	private final Map<String, File> files = new LinkedHashMap<String, File>();

	public void put(String key, File file) throws FileNotFoundException {
		if (file == null || !file.exists()) {
			throw new FileNotFoundException(String.valueOf(file));
		}
		// A repeated key replaces the earlier file but keeps the first position in the
		// LinkedHashMap.
		files.put(key, file);
	}

	public Map<String, File> getFiles() {
		return files;
	}
}
