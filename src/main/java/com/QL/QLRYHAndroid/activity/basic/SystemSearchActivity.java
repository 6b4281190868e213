/*
 * Base activity for search screens that draws its own letter or number keyboard in code. onCreate
 * wires the screen by name much as ActivityBase does, then reads the "boo" extra and builds the
 * keyboard into the LinearLayout with id keyboardId. Keys are sized from the screen width by
 * createKeyButton, which makes this activity their click listener. onClick sends the search image,
 * close button and text view to handler methods named from their tags. Command keys go to
 * "onClick" plus their command tag, and every other key goes to the handler's onClickKeyborad.
 */
package com.QL.QLRYHAndroid.activity.basic;

import android.app.Activity;
import android.graphics.Typeface;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.Button;
import android.widget.LinearLayout;

import com.QL.QLRYHAndroid.R;
import com.QL.QLRYHAndroid.event.factory.EventFactory;
import com.QL.QLRYHAndroid.util.AppException;
import com.QL.QLRYHAndroid.util.ContextHolder;
import com.QL.QLRYHAndroid.util.StringUtil;

import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.HashMap;

public abstract class SystemSearchActivity extends Activity implements
		 View.OnClickListener {
	// 0：字母键盘，1：数字键盘
	private byte keyboardType = 0;
	/**
	 * Set from the "boo" intent extra in readExtras; false when the extra is absent.
	 */
	protected boolean showing = false; // 标识搜索框

	/**
	 * Font size for the keys; buildKeyboard sets it before any createKeyButton call reads it.
	 */
	private int textSize;
	

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		ContextHolder.setContext(this.getApplicationContext());
		ContextHolder.setActivity(this);
		try {
			requestWindowFeature(Window.FEATURE_NO_TITLE);
			setContentView(this.getResourceId("layout",getLayoutPrefix(this.getLayoutName())));
			viewMap = buildViewMap(this.getLayoutName());
			// Order matters: readExtras and initKeyboard come after viewMap is built, because
			// buildKeyboard returns without drawing while viewMap is null or empty.
			this.handler = createHandler();
			this.readExtras();
			this.initKeyboard();
			// 指定了button id后，都当作button绑定click事件
			bindListeners(this.getButtonIds());
			viewMap.put("activity", this);
		} catch (Exception ex) {
			throw new RuntimeException(ex);
		}
	}

	protected boolean bindListeners(String buttonNames) {
		boolean result = false;
		if (buttonNames != null) {
			for (String b : buttonNames.toString().split(",")) {
				try {
					Object obj = viewMap.get(b);
					if (obj instanceof View) {
						View v = (View) obj;
						if (v instanceof Button) {
							v.setOnClickListener(this);
						} else {
							v.setOnClickListener(this);
							// This class does not itself implement View.OnTouchListener. The cast
							// succeeds only when a subclass does; otherwise it throws after the
							// click listener is already set, and the catch moves on to the next
							// name.
							v.setOnTouchListener((View.OnTouchListener) this);
						}
					}
				} catch (Exception ex) {
				}
			}
			result = true;
		}
		return result;
	}

	public String getButtonIds() {
		String result = "btnzx,btnpm,btnzj,btnyb,btnmore,back,search";
		return result;
	}

	private String getLayoutPrefix(String val) {
		String[] tmp = this.getLayoutName().split("_");
		return tmp[0];
	}

	private HashMap<String, Object> buildViewMap(String viewName)throws Exception {

		HashMap<String, Object> hashMap = new HashMap<String, Object>();
		if (viewName.indexOf(",") > 0) {
			String[] viewNameParts = viewName.split(",");
			for (String viewname : viewNameParts) {
				hashMap = addViews(viewname, hashMap);
			}
		} else {
			addViews(viewName, hashMap);
		}
		return hashMap;
	}

	private HashMap<String, Object> addViews(String viewName,
			HashMap<String, Object> hashMap) throws Exception {
		ArrayList arrayList = ContextHolder.getTextList(new int[] { this.getResourceId("string", viewName) });
		String views = arrayList.get(0).toString();
		String[] viewNames = views.split(",");
		for (int i = 0, len = viewNames.length; i < len; i++) {
			ArrayList viewList = ContextHolder.getViewList(
					new int[] { this.getResourceId("id", viewNames[i]) },this);
			View v = (View) viewList.get(0);
			v.setTag(viewNames[i]);
			hashMap.put(viewNames[i], viewList.get(0));
		}
		return hashMap;
	}

	protected final int getResourceId(String targetClass, String fieldName)
			throws Exception {
		int r = -1;
		Class[] clzs = R.class.getClasses();
		String targetClassName = R.class.getPackage().getName() + ".R$"
				+ targetClass;
		for (Class<?> clz : clzs) {
			try {
				if (clz.getName().equals(targetClassName)) {
					// getInt ignores its argument for a static field; a missing field throws with
					// the resource name, and if no R$<targetClass> exists the result stays -1.
					r = clz.getField(fieldName).getInt(fieldName);
				}
			} catch (Exception ex) {
				throw new Exception("not find R." + targetClass + "."
						+ fieldName);
			}
		}
		return r;
	}

	public abstract String getLayoutName();

	protected HashMap<String, Object> viewMap = null;

	private Object handler = null;

	public Object getHandler() {
		return handler;
	}

	public abstract Object createHandler() throws AppException;

	/** Switches between the letter and the number keyboard (the 123 and ABC keys). */
	public void toggleKeyboard() {
		// 0 becomes 1 and any other value becomes 0, then the keyboard is redrawn from scratch.
		keyboardType = (byte) (keyboardType == 0 ? 1 : 0);
		buildKeyboard();
	}

	/**
	 * 读取其他本类之外的变量传入
	 */
	public void readExtras() {
		Bundle extras = this.getIntent().getExtras();
		if (null != extras) {
			showing = extras.getBoolean("boo");
		}
	}

	/**
	 * 画键盘
	 */
	public void buildKeyboard() {
		if (viewMap == null)
			return;

		if (viewMap.size() == 0)
			return;
		String[][] keys;

		try {

			LinearLayout keyboardId = (LinearLayout) findViewById(R.id.keyboardId);
			if (keyboardId.getRootView() != null) {
				// Clears the keys of a previous build, so toggling redraws the keyboard rather
				// than appending to it.
				keyboardId.removeAllViews();
			}
			// All key widths scale from the display width in pixels.
			int width = this.getWindowManager().getDefaultDisplay().getWidth();
			LinearLayout container = null;
			Button button = null;

			if (keyboardType != 0) {
			}
			int numberWidth = 0;
			int fWidth = 0;
			if (keyboardType == 0) {
				keys = AppState.letterKeys;
				textSize = 20;
				// 这一块是为了让软键盘中字母全部显示，对于高分辨率手机固定字母所占像素，屏幕越大各键变长
				numberWidth = width / 10;
				fWidth = width / 4;
				if (0 < keys.length) {
				}

			} else {
				// Number keys get a quarter of the width each; fWidth is not used in this mode.
				keys = AppState.numberKeys;
				textSize = 20;
				numberWidth = width / 4;
				fWidth = 0;
			}

			int plus = 0;
			int dibian = 0;
			// Widths over 300 up to 400 widen the last letter row by 3 and its delete key by a
			// further 20; all other widths use 4 and 30. Example at width 360: letter keys are 36,
			// last-row keys 39, the delete key 59 and the bottom keys 90.
			if (width > 300 && width <= 400) {
				plus = 3;
				dibian = 20;
			} else {
				plus = 4;
				dibian = 30;
			}

			// Each keys entry becomes one row; in letter mode numberWidth grows by plus before the
			// last row and stays enlarged for the delete key added after it.
			for (int i = 0; i < keys.length; i++) {
				container = new LinearLayout(this);
				container.setLayoutParams(new LinearLayout.LayoutParams(
						LinearLayout.LayoutParams.FILL_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT));
				// Gravity value 1 is Gravity.CENTER_HORIZONTAL, centring the keys in each row.
				container.setGravity(1);
				// 将border变长添加数字变短
				if (keyboardType == 0 && i == keys.length - 1)
					numberWidth += plus;

				for (int j = 0; j < keys[i].length; j++) {

					button = createKeyButton(keys[i][j], numberWidth);
					// In number mode, keys become commands by position: the last key of the
					// second-to-last row becomes COMMAND_DELETE, and the first four keys of the
					// last row become COMMAND_SEARCH_ABC, COMMAND_SEARCHCLOSE, COMMAND_DELETEALL
					// and COMMAND_SEARCH. The string resource id doubles as the view id, and its
					// text becomes the tag that onClick appends to "onClick".
					if (keyboardType == 1) {
						if (i == keys.length - 2) {
							if (j == keys[i].length - 1) {
								button.setId(R.string.COMMAND_DELETE);
								button.setTag(this.getResources().getText(R.string.COMMAND_DELETE));
							}
						} else if (i == keys.length - 1) {
							if (j == 0) {
								button
										.setId(R.string.COMMAND_SEARCH_ABC);
								button.setTag(this.getResources().getText(R.string.COMMAND_SEARCH_ABC));
							}
							if (j == 1) {
								button
										.setId(R.string.COMMAND_SEARCHCLOSE);
								button.setTag(this.getResources().getText(R.string.COMMAND_SEARCHCLOSE));
							}
							if (j == 2) {
								button.setId(R.string.COMMAND_DELETEALL);
								button.setTag(this.getResources().getText(R.string.COMMAND_DELETEALL));
							}
							if (j == 3) {
								button.setId(R.string.COMMAND_SEARCH);
								button.setTag(this.getResources().getText(R.string.COMMAND_SEARCH));
							}
						}
					}
					container.addView(button);
				}

				// The letter keyboard ends its last row with a wider delete key.
				if (i == keys.length - 1 && keyboardType == 0) {
					button = createKeyButton("删除", numberWidth + dibian);
					button.setId(R.string.COMMAND_DELETE);
					button.setTag(this.getResources().getText(R.string.COMMAND_DELETE).toString());
					container.addView(button);
				}
				keyboardId.addView(container);
			}

			// Letter mode adds a bottom row of 123, hide, clear and confirm, in that order, each a
			// quarter of the width.
			if (keyboardType == 0) {
				container = new LinearLayout(this);
				container.setLayoutParams(new LinearLayout.LayoutParams(
						LinearLayout.LayoutParams.FILL_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT));
				button = createKeyButton("123", fWidth);
				button.setId(R.string.COMMAND_SEARCH_123);
				button.setTag(this.getResources().getText(R.string.COMMAND_SEARCH_123).toString());

				Button clearButton = createKeyButton("清空", fWidth);
				clearButton.setId(R.string.COMMAND_DELETEALL);
				clearButton.setTag(this.getResources().getText(R.string.COMMAND_DELETEALL).toString());

				Button confirmButton = createKeyButton("确定", fWidth);
				confirmButton.setId(R.string.COMMAND_SEARCH);
				confirmButton.setTag(this.getResources().getText(R.string.COMMAND_SEARCH).toString());

				Button searchClose = createKeyButton("隐藏", fWidth);
				searchClose.setId(R.string.COMMAND_SEARCHCLOSE);
				searchClose.setTag(this.getResources().getText(R.string.COMMAND_SEARCHCLOSE).toString());

				container.addView(button);
				container.addView(searchClose);
				container.addView(clearButton);
				container.addView(confirmButton);
				keyboardId.addView(container);
			}
		} catch (Exception ex) {
			// Any failure, such as the layout lacking keyboardId, is printed and leaves the
			// keyboard partly drawn.
			ex.printStackTrace();
		}

	}

	// 生成键盘按钮
	private Button createKeyButton(String text, int textWidth) {
		Button tmpButton = new Button(this);
		tmpButton.setText(text);
		tmpButton.setTextSize(textSize);
		tmpButton.setTypeface(Typeface.DEFAULT_BOLD);
		// Default tag; command keys replace it with their command text right after creation.
		tmpButton.setTag("keyboard_" + text);
		tmpButton.setLayoutParams(new ViewGroup.LayoutParams(textWidth,ViewGroup.LayoutParams.WRAP_CONTENT));
		tmpButton.setPadding(0, 0, 0, 0);
		// Not focusable, so pressing a key does not take focus away from other views.
		tmpButton.setFocusable(false);
		tmpButton.setOnClickListener(this);

		return tmpButton;
	}

	@Override
	public void onClick(View v) {
		int key = v.getId();

		// These three views are dispatched like ActivityBase clicks, by their view-map tag.
		if (R.id.searchImage == key || R.id.searchCloseBtn == key || R.id.searchTextView == key) {
			try {
				if(isSearchButton(v.getTag().toString()))
						invokeClickHandler(v, viewMap, EventFactory.createMenuBasicActivityEvent());
				invokeClickHandler(v, viewMap, this.getHandler());
			} catch (Exception ex) {
				ex.printStackTrace();
			}
		} else {
			try {
				// Ordinary keys all go to the handler's onClickKeyborad, which receives the
				// pressed View.
				String action = "onClickKeyborad";
				if (R.string.COMMAND_SEARCH == key || R.string.COMMAND_SEARCH_123 == key
						|| R.string.COMMAND_SEARCH_ABC == key|| R.string.COMMAND_SEARCHCLOSE == key 
						|| R.string.COMMAND_DELETE == key|| R.string.COMMAND_DELETEALL == key) {
					// The command tag is used as is, without the capitalization that
					// invokeClickHandler applies.
					action = "onClick" + v.getTag().toString();
				}
				
				// invokeMethod reports a missing or failing handler method as an Exception, which
				// this catch discards.
				this.invokeMethod(v, action, viewMap, this.getHandler());
			} catch (Exception ex) {
			}
		}
	}

	private boolean isSearchButton(String value) 
	{
		String tmp="btn_zs,btn_hq,btn_zx,btn_cp,btn_dre,search";
		
		boolean result=tmp.indexOf(value)>=0?true:false;
		return result;
	}
	
	
	
	protected void invokeClickHandler(View v,HashMap vs,Object handler)
			throws AppException {
		String tag = v.getTag().toString();
		
		tag=StringUtil.capitalizeAt(tag, 0);
		// Example: tag "back" becomes "onClickBack"; lookup and invocation failures are discarded,
		// so an unmatched tag does nothing.
		String methodName="onClick"+tag;
		
		Method m = null;
		try {
			m = handler.getClass().getMethod(methodName,new Class[] { View.class, HashMap.class });
		}catch(Exception ex){}
		try {
			m.invoke(handler, new Object[] { v, vs });
		}catch(Exception ex){}
				
	}
	
	protected final void invokeMethod(View v, String action, HashMap<String, Object> vs, Object handler)
			throws Exception {
		Method m;
		try {
			// Unlike invokeClickHandler, failures are rethrown with the handler class and method
			// name placed before the cause's message.
			m = handler.getClass().getMethod(action,
					new Class[] { View.class, HashMap.class });
			m.invoke(handler, new Object[] { v, vs });
		} catch (Exception ex) {
			throw new Exception((new StringBuilder()).append(
					handler.getClass().getName()).append(".").append(
					action).append(" ").append(ex.getMessage()).toString());
		}
	}

	/**
	 * 初始化键盘
	 */
	public void initKeyboard() {
		// The first build shows the letter keyboard, since keyboardType starts at 0.
		buildKeyboard();
	}

}
