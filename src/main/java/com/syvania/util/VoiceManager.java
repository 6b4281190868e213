/*
 * Records microphone audio to AMR files and plays or measures them, with every file kept under the
 * app's AMR directory. startRecording starts a RecordThread that reads 16-bit mono PCM at 8000 Hz,
 * encodes it with AmrEncoder and appends the frames after a fixed header. stopRecording clears the
 * thread's running flag, so its loop ends and the file is closed. Playback keeps a single
 * MediaPlayer plus a tag for the clip it plays, so asking to play the same tag while it plays acts
 * as a stop. Callers get a lazily created shared instance.
 */
package com.syvania.util;

import android.media.AudioFormat;
import android.media.AudioRecord;
import android.media.MediaPlayer;
import android.media.MediaRecorder.AudioSource;

import com.QL.QLRYHAndroid.QLRYHAndroidApp;
import com.bambuser.broadcaster.AmrEncoder;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.OutputStream;

public class VoiceManager {

	private static VoiceManager instance;

	/**
	 * True from startRecording until stopRecording; a second start while it is true returns null
	 * and starts nothing.
	 */
	private volatile boolean recording = false;
	private RecordThread recordThread;
	/**
	 * Written once at the start of each file, before any encoded frames.
	 */
	private static final byte[] amrHeader = { (byte) 0x23, (byte) 0x21,
			(byte) 0x41, (byte) 0x4D, (byte) 0x52, (byte) 0x0A };

	private AmrEncoder encoder;
	private AudioRecord audioRecord;
	private MediaPlayer player;

	/**
	 * Compared by reference in play to detect a repeated request for the clip now playing.
	 */
	private Object playingTag;

	private static String voiceDir = QLRYHAndroidApp.amrDir + "/";

	private VoiceManager() {

	}

	public static VoiceManager getInstance() {
		if (instance == null) {
			instance = new VoiceManager();
		}
		return instance;
	}

	private class RecordThread extends Thread {

		private String fileName;
		/**
		 * Volatile so the recording loop sees the write made by stopRecording on another thread.
		 */
		private volatile boolean running = true;

		public void setFileName(String fileName) {
			this.fileName = fileName;
		}

		@Override
		public void run() {
			encoder = new AmrEncoder();

			int minBufferSize = AudioRecord.getMinBufferSize(8000,
					AudioFormat.CHANNEL_CONFIGURATION_MONO,
					AudioFormat.ENCODING_PCM_16BIT);

			if (Logger.debugEnabled) {
				Logger.debug("AudioUtil", "MinBufferSize - "
						+ minBufferSize);
			}

			// The recorder buffer is 2560 bytes, or the device minimum when that is larger.
			int recBufSize = Math.max(2560, minBufferSize);

			final AudioRecord record = new AudioRecord(AudioSource.MIC, 8000,
					AudioFormat.CHANNEL_CONFIGURATION_MONO,
					AudioFormat.ENCODING_PCM_16BIT, recBufSize);
			audioRecord = record;

			byte[] inBuffer = new byte[2560];
			byte[] outBuffer = new byte[1280];
			int readLength, encodeLength;

			OutputStream os = null;

			// If the file cannot be resolved, the recorder is released and the thread ends without
			// writing anything.
			Object output = FileUtils.getOrCreateFile(voiceDir + fileName);

			if (output != null) {
				os = FileUtils.openOutputStream(output);
				FileUtils.writeBytes(os, amrHeader);
			} else {
				record.release();
				return;
			}

			try {
				record.startRecording();
				while (running) {
					// Reads 320 bytes per call into the 2560-byte buffer; each read is encoded
					// into outBuffer and only encodeLength bytes are written.
					readLength = record.read(inBuffer, 0, 320);
					if (readLength >= 0) {
						encodeLength = encoder.encode(inBuffer, 0, readLength,
								outBuffer, 0);

						if (Logger.debugEnabled) {
							Logger.debug("AudioUtil",
									"readLength: " + readLength
											+ "; encodeLength: " + encodeLength);
						}
						FileUtils.writeBytes(os, outBuffer, 0, encodeLength);
					}
				}
				// An exception in the loop ends the recording silently; finally releases the
				// recorder and closes the file in both cases.
				record.stop();
			} catch (Exception e) {

			} finally {
				record.release();
				try {
					os.close();
				} catch (Exception e) {

				}
			}
		}
	}

	public String startRecording() {
		String fileName = null;
		if (!recording) {
			recording = true;
			// The name is the current time in milliseconds plus ".amr" and is returned so callers
			// can later play, measure or delete the file.
			fileName = System.currentTimeMillis() + ".amr";
			RecordThread rt = new RecordThread();
			rt.setFileName(fileName);
			recordThread = rt;
			rt.start();
		}
		return fileName;
	}

	/**
	 * Does not wait for the thread; the last frames are written and the file closed on the thread
	 * after this returns.
	 */
	public void stopRecording() {
		recording = false;
		if (recordThread != null) {
			recordThread.running = false;
			recordThread = null;
		}
		audioRecord = null;
	}

	public boolean isPlaying() {
		return player == null ? false : player.isPlaying();
	}

	public Object getPlayingTag() {
		return this.playingTag;
	}

	public void deleteVoice(String fileName) {
		try {
			if (!TextUtil.isEmpty(fileName)) {
				Object local = FileUtils.getOrCreateFile(voiceDir + fileName);
				if (FileUtils.fileExists(local)) {
					((File) local).delete();
				}
			}
		} catch (Exception e) {
			// ignore
		}
	}

	/**
	 * Returns whole seconds by integer division of the millisecond duration, so 3700 ms gives 3.
	 * It returns 0 when the player cannot prepare the file. getOrCreateFile creates an empty file
	 * if none exists.
	 */
	public int getVoiceDuration(String fileName) {
		int sum = 0;
		MediaPlayer mediaPlayer = new MediaPlayer();
		FileInputStream is = null;
		try {
			Object file = FileUtils.getOrCreateFile(voiceDir + fileName);
			if (FileUtils.fileExists(file)) {
				is = (FileInputStream) FileUtils.openInputStream(file);
				if (is != null && is.getFD() != null) {
					mediaPlayer.setDataSource(is.getFD());
				}
				mediaPlayer.prepare();
				sum = mediaPlayer.getDuration() / 1000;
			}
		} catch (IllegalArgumentException e) {
		} catch (SecurityException e) {
		} catch (IllegalStateException e) {
		} catch (IOException e) {
		} finally {
			try {
				if (is != null) {
					is.close();
				}
			} catch (Exception e) {
			}

			if (mediaPlayer != null) {
				try {
					mediaPlayer.stop();
				} catch (IllegalStateException e) {
				}
				mediaPlayer.release();
			}
		}
		return sum;
	}

	/**
	 * If a clip is playing it is stopped, and when the tag matches the playing one play returns
	 * there, acting as a toggle. In every other case a new MediaPlayer is made before the file is
	 * loaded.
	 */
	public void play(Object tag, String fileName) {
		if (fileName != null) {
			if (player == null) {
				player = new MediaPlayer();
			} else {
				if (player.isPlaying()) {
					stopPlaying();
					if (playingTag == tag) {
						return;
					}
					player = new MediaPlayer();
				} else {
					player.release();
					player = null;
					player = new MediaPlayer();
					player.reset();
				}
			}
			playingTag = tag;
			FileInputStream is = null;
			try {
				Object file = FileUtils.getOrCreateFile(voiceDir + fileName);
				if (FileUtils.fileExists(file)) {
					is = (FileInputStream) FileUtils.openInputStream(file);
					player.setDataSource(is.getFD());
					player.prepare();
					player.start();
				}
			} catch (IllegalArgumentException e) {
				// Any setup failure drops the player so the next play starts with a new one;
				// playingTag keeps the failed tag.
				releaseFailedPlayer();
			} catch (SecurityException e) {
				releaseFailedPlayer();
			} catch (IllegalStateException e) {
				releaseFailedPlayer();
			} catch (IOException e) {
				releaseFailedPlayer();
			} finally {
				try {
					if (is != null) {
						is.close();
					}
				} catch (Exception e) {
				}
			}
		}
	}

	private void releaseFailedPlayer() {
		if (player != null) {
			player.release();
			player = null;
		}
	}

	public void stopPlaying() {
		if (player != null) {
			player.stop();
			player.release();
			player = null;
		}
	}

	/**
	 * Goes through getOrCreateFile, so asking for a name with no file creates an empty one;
	 * returns null if resolving fails.
	 */
	public File getVoiceFile(String fileName) {
		File tempFile = null;
		try {
			tempFile = (File) FileUtils.getOrCreateFile(voiceDir + fileName);
		} catch (Exception e) {
		}
		return tempFile;
	}

}
