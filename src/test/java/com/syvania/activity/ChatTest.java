/*
 * Drives the Chat activity for RoleID 8 as the user ChatTesting signs in, and checks the requests
 * it sends to StubServer and the rows its adapter builds. Sending runs on other threads, so the
 * tests wait for a row's sending indicator to turn INVISIBLE before reading the request. Replies
 * queued with queueReply arrive only after app.startServices runs the poll.
 */
package com.syvania.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import java.time.Duration;
import java.util.Arrays;

import android.content.Intent;
import android.os.Looper;
import android.text.Spanned;
import android.text.style.ImageSpan;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.QL.QLRYHAndroid.R;
import com.syvania.ChatTesting;
import com.syvania.engine.render.view.PullDownView;
import com.syvania.util.VoiceManager;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAudioRecord;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowToast;

import stubserver.StubServer;

/** Chat with a broker: text with smileys, the reply, voice, older messages. */
@RunWith(RobolectricTestRunner.class)
public class ChatTest extends ChatTesting {

	/**
	 * RoleID chooses which of the signed-in user's brokers the screen chats with; role 8 sends
	 * with brokerid 201.
	 */
	private Chat open(String roleId) {
		Intent intent = new Intent(app, Chat.class).putExtra("RoleID", roleId);
		return Robolectric.buildActivity(Chat.class, intent).setup().get();
	}

	private static ListView list(Chat chat) {
		return ((PullDownView) chat.findViewById(R.id.chat_list)).getListView();
	}

	/** The bubble of row i, as the adapter builds it. */
	private static View row(Chat chat, int i) {
		// A null convertView makes the adapter build a fresh bubble on each call, so every
		// visibility read reflects the message's current state.
		ListView list = list(chat);
		return list.getAdapter().getView(i, null, list);
	}

	private static int rows(Chat chat) {
		return list(chat).getAdapter().getCount();
	}

	@Test
	public void textWithSmileyIsSentThenTheReplyShows() throws Exception {
		Chat chat = open("8");
		EditText input = (EditText) chat.findViewById(R.id.chat_msg_input);
		input.setText("hello [微笑]");
		chat.findViewById(R.id.btn_send).performClick();

		// The sent message appears at once, before the server answers, with its sending indicator
		// visible.
		assertEquals(1, rows(chat));
		assertEquals(View.VISIBLE, row(chat, 0).findViewById(R.id.message_send_ing).getVisibility());
		waitFor(() -> row(chat, 0).findViewById(R.id.message_send_ing).getVisibility() == View.INVISIBLE);
		StubServer.Request sent = received("/ybs/AjaxHandler.androidclient");
		assertEquals("sendmessage", sent.param("type"));
		assertEquals("hello [微笑]", sent.param("message"));
		assertEquals("201", sent.param("brokerid"));
		Spanned shown = (Spanned) ((TextView) row(chat, 0).findViewById(R.id.right_message_content)).getText();
		// The request keeps the bracketed code exactly as typed, while the bubble draws the one
		// smiley code as a single ImageSpan.
		assertEquals(1, shown.getSpans(0, shown.length(), ImageSpan.class).length);

		queueReply("8", 0, "您好，已收到");
		// startServices starts the poll that picks up the queued reply, which then appears as row
		// 1 on the left side.
		app.startServices();
		waitFor(() -> rows(chat) == 2);
		assertEquals("您好，已收到",
				((TextView) row(chat, 1).findViewById(R.id.left_message_content)).getText().toString());
	}

	@Test
	public void smileyKeyboardInsertsAndDeletesWholeSmileys() throws Exception {
		Chat chat = open("8");
		EditText input = (EditText) chat.findViewById(R.id.chat_msg_input);
		chat.findViewById(R.id.btn_face).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		ViewGroup panel = (ViewGroup) chat.findViewById(R.id.expression_panel);
		assertEquals(View.VISIBLE, panel.getVisibility());

		input.setText("ok");
		input.setSelection(2);
		// Tag 4 inserts [微笑] at the cursor, and tag 27 then removes the whole code at once rather
		// than one character, leaving "ok".
		panel.findViewWithTag(4).performClick();
		assertEquals("ok[微笑]", input.getText().toString());
		panel.findViewWithTag(27).performClick();
		assertEquals("ok", input.getText().toString());
	}

	@Test
	public void voiceIsRecordedUploadedAndPlayed() throws Exception {
		// the microphone: a tone, 320 bytes every 20 ms
		ShadowAudioRecord.setSource(new ShadowAudioRecord.AudioRecordSource() {
			// Sample counter kept across reads, so the tone continues without a jump from one read
			// to the next.
			private int t;

			// Each read sleeps before filling the buffer, so recording runs in real time; an
			// interrupt ends the read with 0 bytes.
			public int readInByteArray(byte[] b, int off, int len, boolean blocking) {
				try {
					Thread.sleep(20);
				} catch (InterruptedException e) {
					return 0;
				}
				// Samples are written low byte first. i + 1 < len leaves an odd final byte
				// unwritten, and t advances once per two-byte sample.
				for (int i = 0; i + 1 < len; i += 2, t++) {
					short s = (short) (8000 * Math.sin(t / 4.0));
					b[off + i] = (byte) s;
					b[off + i + 1] = (byte) (s >> 8);
				}
				return len;
			}
		});
		// Every media source reports a duration of 2000 ms, which the bubble shows as 2".
		ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo(2000, 0));
		Chat chat = open("8");
		chat.findViewById(R.id.btn_voice_button).performClick();
		View talk = chat.findViewById(R.id.btn_voice);
		assertEquals(View.VISIBLE, ((View) talk.getParent()).getVisibility());

		// a tap too short to keep leaves the next recording working
		talk.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 10, 10, 0));
		talk.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_UP, 10, 10, 0));
		// A release right after the press is rejected with this toast, and the half-second sleep
		// separates it from the next press.
		assertEquals("录音时间太短!", ShadowToast.getTextOfLatestToast());
		Thread.sleep(500);

		talk.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 10, 10, 0));
		// Holding the press for 2 s of real time while the main looper also advances 2 s yields a
		// recording of about two seconds.
		Thread.sleep(2000);
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
		talk.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_UP, 10, 10, 0));

		waitFor(() -> received("/audio/api/uploadaudio.ashx") != null);
		byte[] amr = received("/audio/api/uploadaudio.ashx").files.get("audio");
		assertEquals("#!AMR\n", new String(Arrays.copyOf(amr, 6)));
		// The file is a 6-byte AMR header followed by frames. Every frame here is 32 bytes, the
		// AMR-NB size at 12.2 kbit/s, and each covers 20 ms, so 50 to 150 frames means 1 to 3
		// seconds.
		assertEquals(0, (amr.length - 6) % 32);
		int frames = (amr.length - 6) / 32;
		assertTrue("frames: " + frames, frames >= 50 && frames <= 150);
		waitFor(() -> row(chat, 0).findViewById(R.id.message_send_ing).getVisibility() == View.INVISIBLE);

		View bubble = row(chat, 0).findViewById(R.id.right_message_container);
		assertEquals("2\"", ((TextView) bubble.findViewById(R.id.right_message_duration)).getText().toString());
		// playVoice takes the bubble view rather than the row, and playback is stopped afterwards
		// so it does not carry into later steps.
		chat.playVoice(bubble);
		assertTrue(VoiceManager.getInstance().isPlaying());
		VoiceManager.getInstance().stopPlaying();

		// a voice reply is fetched, then shows ready to play
		queueReply("8", 1, "chat_reply.amr");
		// A ContentType 1 reply names an audio file; its row appears first, and the loading
		// indicator turns INVISIBLE once the file is fetched.
		app.startServices();
		waitFor(() -> rows(chat) == 2
				&& row(chat, 1).findViewById(R.id.message_get_ing).getVisibility() == View.INVISIBLE);
		assertEquals(View.VISIBLE, row(chat, 1).findViewById(R.id.left_message_layout).getVisibility());
	}

	@Test
	public void pullingDownLoadsOlderMessages() throws Exception {
		Chat chat = open("8");
		// A freshly opened chat has no rows, so every row that appears after the pull comes from
		// the history request.
		assertEquals(0, rows(chat));
		PullDownView pull = (PullDownView) chat.findViewById(R.id.chat_list);
		// Dragging from y 10 down to y 300 between the down and up events counts as a pull, which
		// sends a gethistorybyid request.
		pull.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 10, 10, 0));
		pull.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_UP, 10, 300, 0));

		waitFor(() -> rows(chat) == 4);
		assertEquals("gethistorybyid", received("/AjaxHandler.androidclient").param("type"));
		ListAdapter adapter = list(chat).getAdapter();
		assertEquals("您好，我是您的投资顾问",
				((TextView) row(chat, 0).findViewById(R.id.left_message_content)).getText().toString());
		assertNotNull(adapter.getItem(3));
		// the voice message among them is fetched
		waitFor(() -> received("/ybs/api/GetAudioFile.ashx") != null);
	}
}
