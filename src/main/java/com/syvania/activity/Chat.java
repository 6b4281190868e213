/*
 * Runs one conversation screen, chosen by the "RoleID" intent extra, whose Quotations record comes
 * from the application instance. The user can send text with inline smiley keys or hold a button
 * to record voice clips. Outgoing messages are built by createMessage, queued on MessageSender and
 * appended to the shared messageList Vector, which MessageAdapter draws as left or right bubbles.
 * Broadcasts handled by MessageReceiver either reload queued messages through loadMessages or
 * change the broker shown in the title, and pull-down history requests prepend older messages
 * through showHistory. onCreate must set up the title, list and adapter before loadMessages,
 * because most helpers dereference quotations, adapter, listView and titleText.
 */
package com.syvania.activity;

import android.annotation.SuppressLint;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.drawable.AnimationDrawable;
import android.hardware.Sensor;
import android.hardware.SensorEvent;
import android.hardware.SensorEventListener;
import android.hardware.SensorManager;
import android.media.AudioManager;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.text.Editable;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.AbsListView;
import android.widget.BaseAdapter;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.PopupWindow;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import com.QL.QLRYHAndroid.QLRYHAndroidApp;
import com.QL.QLRYHAndroid.R;
import com.google.gson.reflect.TypeToken;
import com.stock.utils.AppManager;
import com.stock.utils.CommonUtils;
import com.syvania.base.BaseActivity;
import com.syvania.engine.messaging.MessageSender;
import com.syvania.engine.render.dialog.DialogHelper;
import com.syvania.engine.render.widget.VoiceRecordView;
import com.syvania.engine.render.imageview.SmartImageView;
import com.syvania.engine.render.view.ExpressionPanel;
import com.syvania.engine.render.view.MTitleBarView;
import com.syvania.engine.render.view.PullDownView;
import com.syvania.engine.render.view.ScrollOverListView;
import com.syvania.models.MessageBean;
import com.syvania.models.Quotations;
import com.syvania.models.SmileyParser;
import com.syvania.models.Smileys;
import com.syvania.util.ContentFormatter;
import com.syvania.util.TextUtil;
import com.syvania.util.VoiceManager;

import java.lang.reflect.Type;
import java.util.Iterator;
import java.util.List;
import java.util.Vector;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Activity that also serves as proximity-sensor listener, click listener for the expression panel
 * cells and touch listener for the hold-to-record voice button.
 */
public class Chat extends BaseActivity implements SensorEventListener,
		View.OnClickListener, View.OnTouchListener {
	private View voiceSwitchButton;
	private View textButton;
	private View voiceButton;
	private PullDownView pullDownView;
	private VoiceRecordView voiceRecordView;
	private Quotations quotations;
	private EditText msgInput;
	private TextView titleText;
	private boolean specialBackEvent;
	private ExpressionPanel expressionPanel;
	private ScrollOverListView listView;
	private MessageAdapter adapter;
	private LayoutInflater inflater = null;
	private MessageReceiver receiver;
	private SmileyParser smileyParser = null;
	/**
	 * Has no message handling of its own and is used only to post runnables; being created with
	 * the activity instance, it is bound to the main thread's looper.
	 */
	private Handler handler = new Handler() {
		
	};
	SensorManager sensorManager = null;
	Sensor proximitySensor = null;
	AudioManager audioManager = null;
	private boolean isNear = false;
	float sensorValue;
	/**
	 * Title-bar back action; it clears the MessageSender queue before finishing, just as the back
	 * key does in onKeyDown.
	 */
	private final View.OnClickListener backClickListener = new View.OnClickListener() {
		public void onClick(View v) {
			MessageSender.getInstance().clearQueue();
			finish();
		}
	};
	private View faceButton = null;
	private PopupWindow tipPopup = null;
	private TextView tipText = null;
	private ImageView tipImage = null;
	private View tipView = null;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_chat);
		AppManager.getInstance().addActivity(this);
		// The audio manager and proximity sensor are used together in onSensorChanged to route
		// voice playback between speaker and earpiece.
		audioManager = (AudioManager) getSystemService(Context.AUDIO_SERVICE);
		// 初始化寄感器
		sensorManager = (SensorManager) getSystemService(Context.SENSOR_SERVICE);
		proximitySensor = sensorManager.getDefaultSensor(Sensor.TYPE_PROXIMITY);

		try {
			// Hardware volume keys adjust the music stream while this screen is in front.
			setVolumeControlStream(AudioManager.STREAM_MUSIC);
			initVoiceButton();
			inflater = LayoutInflater.from(this);
			SmileyParser.init(this);
			smileyParser = SmileyParser.getInstance();
			// These four actions are dispatched in MessageReceiver; the receiver is unregistered
			// in onDestroy.
			IntentFilter filter = new IntentFilter();
			filter.addAction("com_syvania_send_new_message");
			filter.addAction("com_syvania_revice_new_message");
			filter.addAction("ISLOADED");
			filter.addAction("STARTLOADANDVIEWIT");
			receiver = new MessageReceiver();
			registerReceiver(receiver, filter);
			Intent intent = getIntent();
			specialBackEvent = intent.getBooleanExtra(
					"special_back_event", false);
			String roleId = intent.getStringExtra("RoleID");
			System.out.println("RoleID====haha===== " + roleId);
			quotations = QLRYHAndroidApp.instance.getQuotationByRoleId(
					roleId);
			// Without a matching Quotations record an error dialog is shown and the activity
			// finishes; no list, title or input views are set up in that case.
			if (quotations == null) {
				DialogHelper.show(this, "会话出现异常无法打开!");
				finish();
			} else {
				initTitleBar();
				msgInput = (EditText) findViewById(R.id.chat_msg_input);
				// Tapping the input while the expression panel is open brings back the keyboard,
				// long-press editing and the expression icon; returning false lets the EditText
				// still handle the touch itself.
				msgInput.setOnTouchListener(new View.OnTouchListener() {
					
					@Override
					public boolean onTouch(View v, MotionEvent event) {
						// expressionPanel only becomes non-null inside btn_face, after faceButton
						// has been stored, so updateFaceButton always has a button here.
						if (expressionPanel != null
								&& expressionPanel.getVisibility() == View.VISIBLE) {
							expressionPanel.setVisibility(View.GONE);
							showSoftKeyboard();
							msgInput.setLongClickable(true);
							updateFaceButton(true);
						}
						if (adapter != null) {
							adapter.notifyDataSetChanged();
							listView.setSelection(messageList.size() - 1);
						}
						return false;
					}
				});
				initListView();
				// Touching the message list closes whichever input surface is open: the expression
				// panel if it is showing, otherwise the soft keyboard.
				listView.setOnTouchListener(new View.OnTouchListener() {
					@Override
					public boolean onTouch(View v, MotionEvent event) {
						if (expressionPanel != null
								&& expressionPanel.getVisibility() == View.VISIBLE) {
							expressionPanel.setVisibility(View.GONE);
							updateFaceButton(true);
						} else {
							closeSoftKeyboard(msgInput);
						}
						return false;
					}
				});
				// The notification id is the numeric RoleID; a non-numeric value throws here, and
				// the catch below then skips the unread update and message loading.
				QLRYHAndroidApp.instance.getNotificationManager().cancel(
						Integer.parseInt(roleId));
				QLRYHAndroidApp.instance.updateUnreadMessageCount();
				loadMessages(false);
				msgInput.requestFocus();
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		if (receiver != null) {
			// Setting the field to null after unregistering keeps a second onDestroy pass from
			// unregistering twice.
			unregisterReceiver(receiver);
			receiver = null;
		}
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// A first back press with the expression panel open only closes the panel and consumes the
		// key; otherwise the send queue is cleared and default back handling runs. Key repeats
		// always go to the default handling.
		boolean result = true;
		if ((keyCode == KeyEvent.KEYCODE_BACK)
				&& (event.getRepeatCount() == 0)) {
			if (expressionPanel != null
					&& expressionPanel.getVisibility() == View.VISIBLE) {
				expressionPanel.setVisibility(View.GONE);
				updateFaceButton(true);
			} else {
				MessageSender.getInstance().clearQueue();
				result = super.onKeyDown(keyCode, event);
			}
		} else
			result = super.onKeyDown(keyCode, event);
		return result;
	}

	private void initTitleBar() {
		MTitleBarView titleBar = (MTitleBarView) findViewById(R.id.mTitleBar);
		// The broker's name is the title when a non-"0" broker with a name is assigned, or
		// whenever handleOnlineEvent is false; otherwise the title starts empty, which
		// MessageReceiver later checks to choose between a greeting and a switch notice.
		if (((!"0".equals(quotations.BrokerID))
				&& (!TextUtil.isEmpty(quotations.BrokerName)))
				|| (!quotations.handleOnlineEvent())) {
			titleText = titleBar.setTitle(quotations.BrokerName);
		} else {
			titleText = titleBar.setTitle("");
		}

		titleBar.setLeftListener(backClickListener).setBackgroundResource(
				R.drawable.back);
	}

	@SuppressLint("ResourceAsColor")
	private void initListView() {
		// Wires the pull-down list to MessageAdapter, and PullDownListener to history requests.
		this.pullDownView = ((PullDownView) findViewById(R.id.chat_list));
		this.pullDownView
				.setOnRefreshListener(new PullDownListener());
		this.listView = this.pullDownView.getListView();
		this.listView.setSelector(android.R.color.transparent);
		this.adapter = new MessageAdapter();
		this.listView.setAdapter(this.adapter);
		this.listView.setBackgroundColor(android.R.color.transparent);
		// A cache colour hint of 0 keeps the transparent background from being filled during
		// scrolling.
		this.listView.setCacheColorHint(0);
		this.listView.setSelector(android.R.color.transparent);
		this.listView.setDivider(null);
		// With normal transcript mode the list follows new items to the bottom only while the last
		// item is already visible, so explicit setSelection calls elsewhere force the scroll.
		this.listView.setTranscriptMode(AbsListView.TRANSCRIPT_MODE_NORMAL);
		this.pullDownView.setRefreshEnabled(false);
		this.pullDownView.setFooterEnabled(false);
		this.pullDownView.setBottomEnabled(true);
	}

	/**
	 * Ignores empty input; otherwise it clears the field, builds a text message (content type 0),
	 * queues it for sending and appends it at the end of messageList, then scrolls to it.
	 */
	public void btn_send(View v) {
		String messageContent = this.msgInput.getText().toString();
		if (!(TextUtil.isEmpty(messageContent))) {
			this.msgInput.setText("");
			MessageBean messageBean = createMessage(0, messageContent);
			MessageSender.getInstance().enqueue(messageBean);
			// Locks on the same Vector that the other writers to messageList lock.
			synchronized (this.messageList) {
				this.messageList.add(messageBean);
			}
			if (this.adapter != null) {
				this.adapter.notifyDataSetChanged();
				this.listView.setSelection(this.messageList.size() - 1);
			}
		}
	}

	/**
	 * Copies the conversation's broker and role fields into a new message marked as read. When
	 * handleOnlineEvent is true the broker id is forced to "0". Content type 0 carries text and 1
	 * carries a recorded file path. For every RoleID other than "10001", createData is called
	 * before the message is returned.
	 */
	private MessageBean createMessage(int contentType, String messageContent) {
		MessageBean messageBean = new MessageBean();
		messageBean.BrokerID = (quotations.handleOnlineEvent() ? "0"
				: quotations.BrokerID);
		messageBean.BrokerName = quotations.BrokerName;
		messageBean.BrokerType = quotations.BrokerType;
		messageBean.RoleID = quotations.RoleID;
		messageBean.RoleName = quotations.RoleName;
		messageBean.ContentType = contentType;
		messageBean.setReadState(true);
		messageBean.Content = messageContent;
		if (!messageBean.RoleID.equals("10001"))
			messageBean.createData();
		return messageBean;
	}

	/**
	 * Inserts the smiley's key text at the cursor; the key is turned into an image only when the
	 * adapter renders the message through addSmileySpans.
	 */
	private void insertSmiley(int index, int iconId) {
		int selectionStart = this.msgInput.getSelectionStart();
		String smileyKey = this.smileyParser.getSmileyKey(index);
		this.msgInput.getText().insert(selectionStart, smileyKey);
	}

	/**
	 * Toggles the expression panel, creating it and remembering the face button on first use.
	 * Opening it closes the keyboard first, and the posted runnable shows the panel only after
	 * that request has been handled plus a 100 ms pause. Closing it brings the keyboard back. In
	 * both cases a list refresh and scroll to the bottom is scheduled.
	 */
	public void btn_face(View v) {
		if (this.faceButton == null) {
			this.faceButton = v;
		}
		if (this.expressionPanel == null) {
			this.expressionPanel = ((ExpressionPanel) findViewById(R.id.expression_panel));
			this.expressionPanel.setListeners(this.smileyLongClickListener, this);
		}
		if (this.expressionPanel.getVisibility() == View.GONE) {
			closeSoftKeyboard(this.msgInput);
			this.handler.post(new Runnable() {
				public void run() {
					try {
						Thread.sleep(100L);
						Chat.this.expressionPanel.setVisibility(View.VISIBLE);
						Chat.this.msgInput.setLongClickable(false);
						Chat.this.updateFaceButton(false);
					} catch (InterruptedException e) {
						e.printStackTrace();
					}

				}
			});
		} else {
			this.expressionPanel.setVisibility(View.GONE);
			showSoftKeyboard();
			this.msgInput.setLongClickable(true);
			updateFaceButton(true);
		}
		this.msgInput.requestFocus();
		// After a 100 ms pause this sends what = 1 to a RefreshHandler on the main looper, which
		// redraws the list and selects the last message.
		handler.post(new Runnable() {
			@Override
			public void run() {
				try {
					Thread.sleep(100L);
					RefreshHandler refreshHandler = new RefreshHandler(
							Looper.getMainLooper());
					Message message = new Message();
					message.what = 1;
					refreshHandler.sendMessage(message);
				} catch (InterruptedException e) {
					e.printStackTrace();
				}
			}
		});
	}
	/**
	 * Handles only what = 1: it refreshes the adapter and scrolls to the newest message. Other
	 * codes are ignored.
	 */
	public class RefreshHandler extends Handler {

		public RefreshHandler(Looper mainLooper) {
			super(mainLooper);
		}

		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case 1:
				if (Chat.this.adapter != null) {
					Chat.this.adapter.notifyDataSetChanged();
					Chat.this.listView.setSelection(Chat.this.messageList
							.size() - 1);
				}
				break;

			default:
				break;
			}
		}
	}

	@SuppressWarnings("deprecation")
	private void updateFaceButton(boolean isFaceButton) {
		this.faceButton.setBackgroundDrawable(null);
		this.faceButton
				.setBackgroundResource(isFaceButton ? R.drawable.talk_btn_expression
						: R.drawable.talk_btn_text);
	}

	/**
	 * Long press on an expression cell. The cell tag is an index into Smileys.sIconIds. The delete
	 * icon erases backwards like onClick, and any other icon shows a preview popup with its key
	 * text and image above the cell for two seconds. Returning false lets the normal click still
	 * fire.
	 */
	private final View.OnLongClickListener smileyLongClickListener = new View.OnLongClickListener() {
		public boolean onLongClick(View v) {
			int index = (Integer) v.getTag();
			int iconId = Smileys.sIconIds[index];
			if (iconId == R.drawable.delete_expression) {
				int cursor = Chat.this.msgInput.getSelectionStart();
				if (cursor > 0) {
					Editable message = Chat.this.msgInput.getText();
					String str = message.toString();
					if (!(TextUtil.isEmpty(str))) {
						int start = Chat.this.findSmileyStart(str, cursor);
						if (start < cursor) {
							if (start == -1)
								message.delete(cursor - 1, cursor);
							else
								message.delete(start, cursor);
						}
					}
				}

			} else {
				// The popup and its views are created once and reused; later long presses dismiss
				// the previous preview before showing the new one.
				if (Chat.this.tipPopup == null) {
					Chat.this.tipPopup = new PopupWindow(
							Chat.this.findViewById(R.id.main_chat),
							WindowManager.LayoutParams.WRAP_CONTENT,
							WindowManager.LayoutParams.WRAP_CONTENT);
					if (Chat.this.tipView == null) {
						Chat.this.tipView = Chat.this.getLayoutInflater().inflate(
								R.layout.expression_tip, null);
					}
					Chat.this.tipPopup.setContentView(Chat.this.tipView);
					if (Chat.this.tipText == null) {
						Chat.this.tipText = ((TextView) Chat.this.tipView
								.findViewById(R.id.expression_tip_text));
					}
					if (Chat.this.tipImage == null) {
						Chat.this.tipImage = ((ImageView) Chat.this.tipView
								.findViewById(R.id.expression_tip_img));
					}
				} else {
					Chat.this.tipPopup.dismiss();
				}

				Chat.this.tipText.setText(Chat.this.smileyParser
						.getSmileyKey(index));
				Chat.this.tipImage.setBackgroundDrawable(Chat.this.getResources()
						.getDrawable(iconId));
				// Before its first layout the tip view reports height 0, so a scaled 100 is used
				// instead. The y offset lifts the popup above the cell: a cell 80 high with a tip
				// 100 high gives -180.
				int height = Chat.this.tipView.getHeight();
				if (height <= 0) {
					height = QLRYHAndroidApp.scaleSize(100);
				}
				Chat.this.tipPopup.showAsDropDown(v,
						QLRYHAndroidApp.scaleSize(8), -v.getHeight() - height);
				// Removing the pending dismiss first gives each long press its own full 2000 ms
				// before the preview closes.
				Chat.tipHandler.removeCallbacks(Chat.this.dismissTipTask);
				Chat.tipHandler.postDelayed(Chat.this.dismissTipTask, 2000L);
			}
			return false;
		}
	};
	/**
	 * Static and therefore shared by all instances; each posted dismissTipTask still refers to the
	 * activity that posted it.
	 */
	private static final Handler tipHandler = new Handler();
	private final Runnable dismissTipTask = new Runnable() {
		public void run() {
			try {
				if (Chat.this.tipPopup != null) {
					Chat.this.tipPopup.dismiss();
				}
			} catch (Exception e) {
			}
		}
	};

	/**
	 * Click on an expression cell, registered through setListeners. The delete icon removes a
	 * whole smiley key when the character before the cursor is ']', and otherwise one character.
	 * Any other icon inserts its key. Example: in "hi[smile]" with the cursor at 9, the key from
	 * index 2 to 9 is removed, leaving "hi".
	 */
	public void onClick(View v) {
		int index = (Integer) v.getTag();
		int iconId = Smileys.sIconIds[index];
		if (iconId == R.drawable.delete_expression) {
			int cursor = this.msgInput.getSelectionStart();
			if (cursor > 0) {
				Editable message = this.msgInput.getText();
				String str = message.toString();
				if (!(TextUtil.isEmpty(str))) {
					int start = findSmileyStart(str, cursor);
					if (start < cursor) {
						if (start == -1)
							message.delete(cursor - 1, cursor);
						else
							message.delete(start, cursor);
					}
				}
			}

		} else
			insertSmiley(index, iconId);
	}

	/**
	 * Precondition: start > 0, which both callers check. It returns the index of the nearest '['
	 * before a closing ']', -1 when there is none (the callers then delete one character), or
	 * start - 1 for a plain character.
	 */
	private int findSmileyStart(String str, int start) {
		return str.charAt(start - 1) == ']' ? str.lastIndexOf('[', start - 1)
				: start - 1;
	}

	/**
	 * Switches between the text row and the voice row by toggling the parents of the two switch
	 * buttons, closing the expression panel first. The text button shows the keyboard and focuses
	 * the input; any other id hides the keyboard.
	 */
	public void btn_text_voice(View v) {
		int id = v.getId();
		if (this.textButton == null) {
			this.textButton = findViewById(R.id.btn_text_button);
		}
		if (this.voiceSwitchButton == null) {
			this.voiceSwitchButton = findViewById(R.id.btn_voice_button);
		}
		if (this.expressionPanel != null
				&& this.expressionPanel.getVisibility() == View.VISIBLE) {
			this.expressionPanel.setVisibility(View.GONE);
			updateFaceButton(true);
		}

		if (id == R.id.btn_text_button) {
			((View) this.textButton.getParent()).setVisibility(View.GONE);
			((View) this.voiceSwitchButton.getParent())
					.setVisibility(View.VISIBLE);
			showSoftKeyboard();
			this.msgInput.requestFocus();
		} else {
			((View) this.textButton.getParent()).setVisibility(View.VISIBLE);
			((View) this.voiceSwitchButton.getParent()).setVisibility(View.GONE);
			closeSoftKeyboard(this.msgInput);
		}
	}

	/**
	 * Resets the icon of whichever bubble is currently playing and starts this bubble's animation.
	 * The first status poll is scheduled after one second. Playback starts only when the bubble's
	 * tag is a String; getView sets that tag to the voice content and sets it to null on text
	 * bubbles.
	 */
	public void playVoice(View v) {
		Object tag = VoiceManager.getInstance().getPlayingTag();
		if (tag != null) {
			setVoiceIcon((View) tag, true);
		}
		setVoiceIcon(v, false);
		voiceHandler.postDelayed(voiceCheckTask, 1000);
		tag = v.getTag();
		if ((tag != null) && ((tag instanceof String)))
			playVoiceFile(v, (String) tag);
	}

	private static final Handler voiceHandler = new Handler();
	/**
	 * Polls every 500 ms while VoiceManager reports playback. Once playback stops, it restores the
	 * static icon on the view stored as the playing tag. Any exception ends the polling silently.
	 */
	private final Runnable voiceCheckTask = new Runnable() {
		public void run() {
			try {
				boolean playing = VoiceManager.getInstance().isPlaying();
				Object tag = VoiceManager.getInstance().getPlayingTag();
				if (playing) {
					voiceHandler.postDelayed(Chat.this.voiceCheckTask, 500L);
				} else {
					Chat.this.setVoiceIcon((View) tag, true);
				}
			} catch (Exception e) {
			}
		}
	};

	private void playVoiceFile(Object tag, String path) {
		VoiceManager.getInstance().play(tag, path);
	}

	/**
	 * Stops any playback and unregisters the sensor, which onResume registers again. The audio
	 * mode is reset to normal so earpiece routing from onSensorChanged does not outlast the
	 * screen.
	 */
	protected void onPause() {
		super.onPause();
		try {
			VoiceManager.getInstance().stopPlaying();
		} catch (Exception e) {
		}
		this.sensorManager.unregisterListener(this);
		audioManager.setMode(AudioManager.MODE_NORMAL);
		com.umeng.a.a_2.a(this);
	}

	@SuppressWarnings("deprecation")
	private void setVoiceIcon(View view, boolean stopped) {
		if (view.getId() == R.id.left_message_container) {
			ImageView voiceImage = (ImageView) view
					.findViewById(R.id.left_message_voice);
			voiceImage.setBackgroundDrawable(null);
			voiceImage.setBackgroundResource(R.drawable.talk_left_voice_bg);
			AnimationDrawable animation = (AnimationDrawable) voiceImage
					.getBackground();
			animation.stop();
			if (stopped)
				voiceImage
						.setBackgroundResource(R.drawable.chatfrom_voice_playing);
			else
				animation.start();
		} else {
			ImageView voiceImage = (ImageView) view
					.findViewById(R.id.right_message_voice);
			voiceImage.setBackgroundDrawable(null);
			voiceImage.setBackgroundResource(R.drawable.talk_right_voice_bg);
			AnimationDrawable animation = (AnimationDrawable) voiceImage
					.getBackground();
			animation.stop();
			if (stopped)
				voiceImage
						.setBackgroundResource(R.drawable.chatto_voice_playing);
			else
				animation.start();
		}
	}

	/**
	 * Runs before the Quotations lookup, so the record overlay exists even when the screen then
	 * finishes. The view's own layout params must already be FrameLayout params for the cast.
	 * Gravity 1 is horizontal centre, and the top margin is in raw pixels.
	 */
	private void initVoiceButton() {
		FrameLayout.LayoutParams layoutParams;
		this.voiceButton = findViewById(R.id.btn_voice);
		this.voiceButton.setOnTouchListener(this);
		this.voiceRecordView = new VoiceRecordView(this);
		layoutParams = (FrameLayout.LayoutParams) this.voiceRecordView
				.getLayoutParams();
		layoutParams.gravity = 1;
		layoutParams.topMargin = 234;
		this.voiceRecordView.setLayoutParams(layoutParams);
		this.voiceRecordView.setVisibility(View.INVISIBLE);
		((FrameLayout) findViewById(R.id.main_chat))
				.addView(this.voiceRecordView);
	}

	public boolean onTouch(View v, MotionEvent event) {
		// Action 0 is ACTION_DOWN, which starts recording and shows the overlay; action 1 is
		// ACTION_UP, which stops it and hides the overlay. Returning false leaves the rest of the
		// touch handling to the view.
		if (event.getAction() == 0) {
			v.setBackgroundResource(R.drawable.talk_btn_press_act);
			if (this.voiceRecordView != null) {
				this.voiceRecordView.setVisibility(View.VISIBLE);
				startRecording();
			}
		} else if (event.getAction() == 1) {
			v.setBackgroundResource(R.drawable.talk_btn_press_def);
			if (this.voiceRecordView != null) {
				this.voiceRecordView.setVisibility(View.INVISIBLE);
				stopRecording();
			}
		}
		return false;
	}

	private long voiceStartTime;
	private String voiceFilePath;
	private Toast toast = null;

	/**
	 * Records the start time that stopRecording uses to reject clips that are too short; the
	 * returned path becomes the content of the voice message.
	 */
	private void startRecording() {
		this.voiceStartTime = System.currentTimeMillis();
		this.voiceFilePath = VoiceManager.getInstance().startRecording();
	}

	private void stopRecording() {
		VoiceManager.getInstance().stopRecording();
		long now = System.currentTimeMillis();
		// A clip shorter than one second is deleted and a reused toast is shown. Example:
		// releasing 800 ms after pressing discards the file, while 1500 ms sends it as content
		// type 1 with the file path as its content, appended to the list like a text message.
		if (now < this.voiceStartTime + 1000L) {
			if (this.toast == null) {
				this.toast = Toast.makeText(this, "", 3000);
			}
			this.toast.setText("录音时间太短!");
			this.toast.show();
			VoiceManager.getInstance().deleteVoice(this.voiceFilePath);
		} else if (this.voiceFilePath != null) {
			MessageBean messageBean = createMessage(1, this.voiceFilePath);
			MessageSender.getInstance().enqueue(messageBean);
			synchronized (this.messageList) {
				this.messageList.add(messageBean);
			}
			if (this.adapter != null) {
				this.adapter.notifyDataSetChanged();
				this.listView.setSelection(this.messageList.size() - 1);
			}

		}
	}

	/**
	 * Asks the server for older history through BaseActivity's addParam and sendRequest. messageid
	 * is the MessageID of the oldest loaded message (index 0), or -1 when the list is empty, so
	 * each pull fetches messages older than what is shown. The reply arrives in onRequestSuccess
	 * or onRequestFailure.
	 */
	private void requestHistory() {
		QLRYHAndroidApp app = (QLRYHAndroidApp) getApplicationContext();
		addParam("type", "gethistorybyid");
		addParam("brokerid", quotations.BrokerID);
		addParam("roleid", quotations.RoleID);
		addParam("version", CommonUtils.getAppVersionName(this));
		addParam(
				"messageid",
				String.valueOf(this.messageList != null
						&& this.messageList.size() > 0 ? this.messageList
						.firstElement().MessageID : -1));
		addParam("timelimit", "4");
		addParam("ryhclienttoken", app.userInfo.getTokenValue());
		sendRequest("http://service.example/AjaxHandler.androidclient");
	}

	@Override
	public void onRequestStart() {

	}

	@Override
	public void onRequestSuccess(String content) {
		// Only a reply whose "status" is "success" yields a list, parsed by Gson from the "List"
		// array. Parse errors leave messages null, and showHistory(null) then just stops the
		// refresh indicator.
		if (!(TextUtil.isEmpty(content))) {
			List<MessageBean> messages = null;
			try {
				JSONObject json = new JSONObject(content);
				if ("success".equals(json.getString("status"))) {
					JSONArray mJSONArray = json.getJSONArray("List");
					Type messageList = new TypeToken<List<MessageBean>>() {
					}.getType();
					messages = (List<MessageBean>) gson.fromJson(
							mJSONArray.toString(), messageList);
				}
			} catch (Exception e) {
			}
			showHistory(messages);
		}
	}

	@Override
	public void onRequestFailure(Throwable error) {
		showHistory(null);
	}

	private void showHistory(List<MessageBean> listMessage) {
		// Stops the refresh indicator first, whatever was received.
		this.pullDownView.setRefreshing(false);
		// Inserts the fetched messages at indexes 0, 1, 2 and so on, so they keep their own order
		// above the existing ones. Example: [A, B] plus fetched [X, Y] becomes [X, Y, A, B]. Text
		// messages get state 1; voice messages have their audio fetched on a new background
		// thread. The adapter is refreshed without scrolling, leaving the view near the old top.
		if ((listMessage != null) && (listMessage.size() > 0)) {
			int i = 0;
			Iterator iterator = listMessage.iterator();
			while (true) {
				if (!iterator.hasNext()) {
					if (this.adapter != null)
						this.adapter.notifyDataSetChanged();
					return;
				}
				final MessageBean message = (MessageBean) iterator.next();
				if (!message.isVoice()) {
					message.updateMsgState(1);
				} else {
					new Thread() {
						public void run() {
							message.getAuidoMessage(message);
						}
					}.start();
				}
				synchronized (this.messageList) {
					this.messageList.add(i++, message);
				}
			}
		}
	}

	/**
	 * Ordered oldest first: history is inserted at the front and new messages are appended at the
	 * end. Index 0 feeds requestHistory and removeMessageQueue.
	 */
	Vector<MessageBean> messageList = new Vector<MessageBean>();

	/**
	 * Brings the list up to date with the Quotations message queue. refresh = true also adopts a
	 * broker change found in the queue and posts a notice about it.
	 */
	private void loadMessages(boolean refresh) {
		int lastMsgId = -1;
		// Before fetching, entries whose stored copy has reached state 1 while the displayed copy
		// is still in state 0 are swapped for the stored copy, so their progress spinners stop.
		if ((this.messageList != null) && (this.messageList.size() > 0)) {
			// newest message that already has a server id
			for (int i = this.messageList.size() - 1; i > -1; --i) {
				int messageId = this.messageList.get(i).MessageID;
				if (messageId > 0) {
					lastMsgId = messageId;
					break;
				}
			}
			for (int i = 0; i < this.messageList.size(); ++i) {
				MessageBean storedMessage = MessageBean
						.getMessageBeanBymsgId(this.messageList.get(i)
								.getMessageID());
				if ((storedMessage != null)
						&& (storedMessage.msgState() == 1)
						&& (this.messageList.get(i).msgState() == 0)) {
					this.messageList.set(i, storedMessage);
					if (this.adapter != null) {
						this.adapter.notifyDataSetChanged();
						this.listView.setSelection(this.messageList.size() - 1);
					}
				}
			}
		}
		// Fetches queued messages relative to lastMsgId, which stays -1 when no message in the
		// list has a server id yet.
		Vector<MessageBean> queue = this.quotations
				.getMessageQueue(lastMsgId);
		if ((queue != null) && (queue.size() > 0)) {
			String brokerName = null;
			for (int i = 0; i < queue.size(); ++i) {
				MessageBean queuedMessage = queue
						.elementAt(i);
				// Unread messages are appended. Text ones are marked read at once, while voice
				// ones stay unread until an ISLOADED broadcast or the isUpdateUnReadCount branch
				// below marks them.
				if (!(queuedMessage.isRead())) {
					if (!queuedMessage.isVoice()) {
						queuedMessage.setReadState(true);
						queuedMessage.updateData();
					}
					this.messageList.add(queuedMessage);
				}
				// Messages flagged for resend are queued on MessageSender again, whether or not
				// they were just appended.
				if (queuedMessage.isResend()) {
					MessageSender.getInstance().enqueue(queuedMessage);
				}
				if (queuedMessage.isVoice()) {
					// Voice messages flagged for reload have their audio fetched again on a
					// VoicePlayThread, off the main thread.
					if (queuedMessage.isReload()) {
						new VoicePlayThread(queuedMessage.getMessageID())
								.start();
					}
					if (queuedMessage.isUpdateUnReadCount()) {
						queuedMessage.setReadState(true);
						queuedMessage.updateData();
						if (QLRYHAndroidApp.instance != null)
							QLRYHAndroidApp.instance
									.updateUnreadMessageCount();
					}
				}
				// On refresh, each queued message from a different broker updates the
				// conversation's broker; brokerName records the last change for the notice below.
				if ((refresh)
						&& (!(this.quotations.BrokerID
								.equals(queuedMessage.BrokerID)))) {
					brokerName = queuedMessage.BrokerName;
					this.quotations.BrokerID = queuedMessage.BrokerID;
					this.quotations.BrokerName = brokerName;
				}
			}
			// When no queued message was unread and the list is still empty, up to the last four
			// queue entries are shown. Each is inserted at index 0 while walking backwards, so
			// order is kept: with 10 entries, indexes 9, 8, 7, 6 end up as [6, 7, 8, 9].
			if ((this.messageList == null) || (this.messageList.isEmpty())) {
				int j = queue.size() - 1;
				for (int i = j; (i > j - 4 && i >= 0); --i) {
					MessageBean recentMessage = queue
							.elementAt(i);
					this.messageList.add(0, recentMessage);
					if ((refresh)
							&& (!(this.quotations.BrokerID
									.equals(recentMessage.BrokerID)))) {
						brokerName = recentMessage.BrokerName;
						this.quotations.BrokerID = recentMessage.BrokerID;
						this.quotations.BrokerName = brokerName;
					}
				}
			}
			// Broker "0" gets the offline notice; any other new broker gets the switch notice and
			// the title changes to its name.
			if ((refresh) && (brokerName != null)) {
				if ("0".equals(this.quotations.BrokerID)) {
					addSystemMessage("客服目前不在线,稍候将回复您的留言");
				} else {
					addSystemMessage("客服发生了切换");
					this.titleText.setText(brokerName);
				}
			}
			if (this.adapter != null) {
				this.adapter.notifyDataSetChanged();
				this.listView.setSelection(this.messageList.size() - 1);
			}
		}
		// Passes the mId of the oldest displayed message, or 0 for an empty list, to
		// removeMessageQueue.
		long k = this.messageList.size() > 0 ? this.messageList
				.elementAt(0).mId : 0L;
		this.quotations.removeMessageQueue(k);
	}

	/**
	 * Builds a local notice that is never sent. It is stamped with the current time, marked read
	 * and set to state 1 so no spinner shows, then appended at the end of the list with a scroll
	 * to it.
	 */
	private void addSystemMessage(String msgContext) {
		MessageBean messageBean = new MessageBean();
		messageBean.BrokerID = this.quotations.BrokerID;
		messageBean.BrokerName = this.quotations.BrokerName;
		messageBean.BrokerType = this.quotations.BrokerType;
		messageBean.RoleID = this.quotations.RoleID;
		messageBean.RoleName = this.quotations.RoleName;
		messageBean.SendFrom = "1";
		messageBean.PostTime = TextUtil.currentTimestamp();
		messageBean.setReadState(true);
		messageBean.updateMsgState(1);
		messageBean.Content = ContentFormatter.format(msgContext);
		synchronized (this.messageList) {
			this.messageList.add(messageBean);
		}
		if (this.adapter != null) {
			this.adapter.notifyDataSetChanged();
			this.listView.setSelection(this.messageList.size() - 1);
		}
	}

	/**
	 * Listens to the proximity sensor only while the screen is in front; onPause unregisters it.
	 */
	protected void onResume() {
		super.onResume();

		sensorManager.registerListener(this, proximitySensor,
				SensorManager.SENSOR_DELAY_NORMAL);
		com.umeng.a.a_2.b(this);
	}

	/**
	 * Fetches a stored voice message's audio off the main thread; an id of 0 or a message not
	 * found in storage does nothing.
	 */
	class VoicePlayThread extends Thread {
		int messageId;

		VoicePlayThread(int MessageId) {
			messageId = MessageId;
		}

		public void run() {
			if (messageId != 0) {
				MessageBean messageBean = MessageBean
						.getMessageBeanBymsgId(messageId);
				if (messageBean != null)
					messageBean.getAuidoMessage(messageBean);
			}
		}
	}

	/**
	 * Renders each message with the left or right layout according to leftLayout. The inflated
	 * resource id is stored as the row's tag, so a recycled row from the other side is inflated
	 * again instead of being reused.
	 */
	private final class MessageAdapter extends BaseAdapter {
		private MessageAdapter() {
		}

		public int getCount() {
			return Chat.this.messageList.size();
		}

		public Object getItem(int position) {
			return Chat.this.messageList.get(position);
		}

		public long getItemId(int position) {
			return position;
		}

		public View getView(int position, View convertView, ViewGroup parent) {
			MessageBean message = Chat.this.messageList.get(position);
			boolean leftLayout = message.leftLayout();
			int resource = leftLayout ? R.layout.chat_left_list_item
					: R.layout.chat_right_list_item;
			// Example: a row first inflated for a right-side message and offered again for a
			// left-side one has a tag that does not match, so a fresh left row is inflated.
			if (convertView == null) {
				convertView = Chat.this.inflater.inflate(resource, null);
				convertView.setTag(Integer.valueOf(resource));
			} else if (Integer.parseInt(convertView.getTag().toString()) != resource) {
				convertView = Chat.this.inflater.inflate(resource, null);
				convertView.setTag(Integer.valueOf(resource));
			}
			MessageBean preMessage = null;
			if (position > 0) {
				preMessage = Chat.this.messageList.get(position - 1);
			}

			// The time label is hidden when the previous message is within a minute of this one
			// according to TextUtil.isWithinMinute, or when the message has no time text.
			boolean isWithinMinute = false;
			if ((preMessage != null) && (!(TextUtil.isEmpty(preMessage.PostTime)))
					&& (!(TextUtil.isEmpty(message.PostTime)))) {
				isWithinMinute = TextUtil.isWithinMinute(preMessage.PostTime,
						message.PostTime);
			}
			TextView timerText;
			if (leftLayout) {
				SmartImageView leftImg = (SmartImageView) convertView
						.findViewById(R.id.left_message_pic);
				leftImg.setVisibility(View.VISIBLE);
				// Every left bubble shows the conversation's ImageUrl as its avatar; with no URL
				// the avatar is made invisible, so it still takes up space.
				if (TextUtil.isEmpty(Chat.this.quotations.ImageUrl)) {
					leftImg.setVisibility(View.INVISIBLE);
				} else {
					leftImg.setImageUrl(Chat.this.quotations.ImageUrl);
					System.out.println("mQuotations.ImageUrl ==== "
							+ quotations.ImageUrl);
				}

				timerText = (TextView) convertView
						.findViewById(R.id.left_message_create_time);
				if ((isWithinMinute)
						|| (TextUtil.isEmpty(message.getMessageTime()))) {
					timerText.setVisibility(View.GONE);
				} else {
					timerText.setVisibility(View.VISIBLE);
					timerText.setText(message.getMessageTime());
				}
				ProgressBar getIngBar = (ProgressBar) convertView
						.findViewById(R.id.message_get_ing);
				// State 0 shows the progress bar and state 1 hides it; any other state leaves
				// whatever visibility the recycled row already had.
				switch (message.msgState()) {
				case 0:
					getIngBar.setVisibility(View.VISIBLE);
					break;
				case 1:
					getIngBar.setVisibility(View.INVISIBLE);
					break;
				}

				TextView leftContent = (TextView) convertView
						.findViewById(R.id.left_message_content);
				TextView leftDuration = (TextView) convertView
						.findViewById(R.id.left_message_duration);
				View leftLayoutvv = convertView
						.findViewById(R.id.left_message_layout);
				View leftView = convertView
						.findViewById(R.id.left_message_container);
				// The bubble width comes from message.getLength() and is applied by setting the
				// layout params again.
				leftView.getLayoutParams().width = message.getLength();
				leftView.setLayoutParams(leftView.getLayoutParams());
				// A voice bubble's container tag holds its content, which playVoice plays as a
				// file path; a text bubble's tag is null, so playVoice starts no playback for it.
				if (message.isVoice()) {
					leftLayoutvv.setVisibility(View.VISIBLE);
					leftContent.setVisibility(View.GONE);
					leftDuration.setText(message.getAudioDuration());
					leftView.setTag(message.getContent(false));
				} else {
					leftLayoutvv.setVisibility(View.GONE);
					leftContent.setVisibility(View.VISIBLE);
					if (message.getContent(false) != null)
						leftContent.setText(Chat.this.smileyParser
								.addSmileySpans(message.getContent(false)));
					leftView.setTag(null);
				}
			} else {
				timerText = (TextView) convertView
						.findViewById(R.id.right_message_create_time);
				if ((isWithinMinute)
						|| (TextUtil.isEmpty(message.getMessageTime()))) {
					timerText.setVisibility(View.GONE);
				} else {
					timerText.setVisibility(View.VISIBLE);
					timerText.setText(message.getMessageTime());
				}

				ProgressBar success = (ProgressBar) convertView
						.findViewById(R.id.message_send_ing);
				switch (message.msgState()) {
				case 0:
					success.setVisibility(View.VISIBLE);

					break;
				case 1:
					success.setVisibility(View.INVISIBLE);
					break;
				}

				TextView rightContent = (TextView) convertView
						.findViewById(R.id.right_message_content);
				TextView rightDuration = (TextView) convertView
						.findViewById(R.id.right_message_duration);
				View rightLayoutvv = convertView
						.findViewById(R.id.right_message_layout);
				View rightView = convertView
						.findViewById(R.id.right_message_container);
				rightView.getLayoutParams().width = message.getLength();
				rightView.setLayoutParams(rightView.getLayoutParams());
				if (message.isVoice()) {
					rightLayoutvv.setVisibility(View.VISIBLE);
					rightContent.setVisibility(View.GONE);
					rightDuration.setText(message.getAudioDuration());
					rightView.setTag(message.getContent(false));
				} else {
					rightLayoutvv.setVisibility(View.GONE);
					rightContent.setVisibility(View.VISIBLE);
					rightContent.setText(Chat.this.smileyParser
							.addSmileySpans(message.getContent(false)));
					rightView.setTag(null);
				}
			}
			return convertView;
		}
	}

	/**
	 * Reacts to four broadcasts: a message was sent (refresh, and maybe a broker change), a new
	 * message arrived (reload from the queue), audio should be fetched, and audio has been loaded
	 * (mark read). The message id extra defaults to 0.
	 */
	private final class MessageReceiver extends BroadcastReceiver {
		private MessageReceiver() {
		}

		public void onReceive(Context context, Intent intent) {
			String action = intent.getAction();
			int messageId = intent.getIntExtra("MessageId", 0);
			if ("com_syvania_send_new_message".equals(action)) {
				if (Chat.this.adapter != null) {
					Chat.this.adapter.notifyDataSetChanged();
				}
				// Broker handling runs only when handleOnlineEvent is true. Broker "0" posts the
				// offline notice, and the same broker changes nothing. Otherwise, if the current
				// broker is not "0", a greeting is added when the title is empty and a switch
				// notice when it is not; then the broker and title are updated. Example: from "5"
				// titled "X" to "12" posts the switch notice; from "0" to "12" only changes the
				// title.
				if (!(Chat.this.quotations.handleOnlineEvent()))
					return;
				String brokerId = intent.getStringExtra("BrokerID");
				String brokerName = intent.getStringExtra("BrokerName");
				if ("0".equals(brokerId)) {
					Chat.this
							.addSystemMessage("客服目前不在线,稍候将回复您的留言");
					return;
				}
				if (Chat.this.quotations.BrokerID.equals(brokerId))
					return;
				if (!("0".equals(Chat.this.quotations.BrokerID))) {
					if (TextUtil.isEmpty(Chat.this.titleText.getText()
							.toString()))
						Chat.this.addSystemMessage("您好,有什么可以帮到您的呢？");
					else {
						Chat.this.addSystemMessage("客服发生了切换");
					}
				}
				Chat.this.quotations.BrokerName = brokerName;
				Chat.this.quotations.BrokerID = brokerId;
				Chat.this.titleText.setText(Chat.this.quotations.BrokerName);
				Chat.this.titleText.invalidate();
			} else if ("com_syvania_revice_new_message".equals(action)) {
				// New incoming messages are taken from the Quotations queue without the
				// broker-change handling.
				Chat.this.loadMessages(false);
			} else if ("STARTLOADANDVIEWIT".equals(action)) {
				if (messageId != 0)
					new VoicePlayThread(messageId).start();
			} else if ("ISLOADED".equals(action)) {
				// Marks the loaded voice message read, saves it, and recounts unread messages when
				// the application instance exists.
				MessageBean messageBean = MessageBean
						.getMessageBeanBymsgId(messageId);
				if (messageBean == null)
					return;
				messageBean.setReadState(true);
				messageBean.updateData();
				if (QLRYHAndroidApp.instance != null)
					QLRYHAndroidApp.instance.updateUnreadMessageCount();
			}
		}
	}

	/**
	 * Pulling down asks for older history; showHistory later stops the refresh indicator. Loading
	 * more at the bottom does nothing.
	 */
	private class PullDownListener implements PullDownView.OnRefreshListener {
		private PullDownListener() {
		}

		public void onRefresh() {
			Chat.this.requestHistory();
		}

		public void onLoadMore() {

		}
	}

	@Override
	public void onAccuracyChanged(Sensor sensor, int accuracy) {

	}

	@Override
	public void onSensorChanged(SensorEvent event) {
		// A reading equal to the sensor's maximum range means nothing is near, so the audio mode
		// goes back to normal, with a toast saying playback moved back to the speaker if a clip is
		// playing. Any smaller reading selects in-call mode, which routes playback to the
		// earpiece. Example: a sensor with maximum 5.0 reporting 0.0 switches to in-call mode.
		sensorValue = event.values[0];
		if (sensorValue == proximitySensor.getMaximumRange()) {
			audioManager.setMode(AudioManager.MODE_NORMAL);
			if (VoiceManager.getInstance().isPlaying()) {
				Toast.makeText(this, "已从听筒切换回扬声器播放", Toast.LENGTH_SHORT)
						.show();

			}
		} else {
			audioManager.setMode(AudioManager.MODE_IN_CALL);
			isNear = true;
		}
	}
}
