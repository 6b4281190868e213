/*
 * Wraps java.io file work for other helpers: writing byte ranges to a stream, resolving or
 * creating a file with its parent directories, and opening streams on a resolved file. Files are
 * passed around as Object, and the stream openers and fileExists return null or false unless given
 * a java.io.File. Failures come back as -1 or null rather than as exceptions.
 */
package com.syvania.util;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;

public class FileUtils {

	/**
	 * True only when the file connection version system property is set.
	 */
	public static boolean fileConnectionAvailable = false;

	static {
		String version = System
				.getProperty("microedition.io.file.FileConnection.version");

		if (version == null) {
			fileConnectionAvailable = false;
		} else {
			fileConnectionAvailable = true;
		}
	}

	public static int writeBytes(OutputStream os, byte[] buf, int offset,
			int length) {
		// Returns 0 once the range is written and flushed; -1 for null arguments, a failed size
		// check or any exception during the write.
		int result = -1;

		if ((buf != null) && (os != null)) {
			// A negative offset becomes 0, and a negative length means the rest of the buffer
			// after offset.
			if (offset <= -1) {
				offset = 0;
			}

			if (length <= -1) {
				length = buf.length - offset;
			}

			if (buf.length >= (length - offset)) {
				try {
					os.write(buf, offset, length);
					os.flush();
					result = 0;
				} catch (Exception e) {
				}
			}
		}
		return result;
	}

	public static int writeBytes(OutputStream os, byte[] buf) {
		int result = -1;

		if ((buf != null) && (os != null)) {
			result = writeBytes(os, buf, 0, buf.length);
		}
		return result;
	}

	public static Object getOrCreateFile(String path) {
		return resolveFile(path, true);
	}

	/**
	 * Returns the File for path, creating it and its parent directory when missing; if the parent
	 * cannot be made, the File is still returned uncreated. With autoCreate false an existing path
	 * is not reused: the name goes through TextUtil.incrementSuffix and is tried again until an
	 * unused one is found. A null or empty path, or any exception, gives null.
	 */
	public static Object resolveFile(String path, boolean autoCreate) {
		Object result = null;
		try {
			if ((path != null) && (path.length() != 0)) {
				File file = new File(path);
				result = file;
				if (!file.exists()) {
					int slash = path.lastIndexOf("/");
					String dirPath = slash < 0 ? null : path
							.substring(0, slash);
					// A path with no slash has no parent directory to make.
					if (dirPath == null || createDirectory(dirPath) == 0) {
						file.createNewFile();
					}
				} else if (!autoCreate) {
					path = TextUtil.incrementSuffix(path);
					result = resolveFile(path, autoCreate);
				}
			}
		} catch (Exception e) {
			result = null;
		}

		return result;
	}

	/**
	 * Returns 0 when the directory already exists or mkdirs succeeds, and -1 for an empty path, a
	 * failed mkdirs or an exception.
	 */
	public static int createDirectory(String path) {
		int result = 0;
		if (path != null && path.length() > 0) {
			try {
				File file = new File(path);
				boolean exists = file.exists();
				// Also tries mkdirs when the path exists as a plain file; mkdirs then returns
				// false, so the result is -1.
				if (!exists || (exists && !file.isDirectory())) {
					result = file.mkdirs() ? 0 : -1;
				}
			} catch (Exception e) {
				if (Logger.errorEnabled) {
					Logger.error("File", "exception in create dir " + path, e);
				}
				result = -1;
			}
		} else {
			result = -1;
		}
		return result;
	}

	public static OutputStream openOutputStream(Object file) {
		if (!(file instanceof File)) {
			return null;
		}

		FileOutputStream output;

		try {
			output = new FileOutputStream(((File) file));
		} catch (Exception e) {
			if (Logger.debugEnabled) {
				Logger.debug("File", System.currentTimeMillis() + ": open "
						+ "file" + " outputstream exception" + e.toString());
			}
			output = null;
		}

		return output;
	}

	public static InputStream openInputStream(Object file) {
		FileInputStream input = null;
		if ((file == null) || !(file instanceof File)) {
			return null;
		}
		try {
			input = new FileInputStream(((File) file));
		} catch (Exception e) {
			if (Logger.debugEnabled) {
				Logger.debug("File", System.currentTimeMillis() + ": open "
						+ "file" + " outputstream exception" + e.toString());
			}
			input = null;
		}

		return input;
	}

	public static boolean fileExists(Object file) {
		if ((file == null) || !(file instanceof File)) {
			return false;
		}
		return ((File) file).exists();
	}

}
