/*
 * Base activity for search screens that drives layout, view lookup and event handling from names
 * through reflection, paired with a custom on-screen keyboard. onCreate resolves the layout from
 * the prefix of getLayoutName, collects views named in a string resource of the same name, creates
 * the controller, reads extras, calls initViews and binds clicks. Later steps read what earlier
 * ones set. Clicks become calls to controller methods taking (View, HashMap), chosen from the
 * view's tag or id. The keyboard is rebuilt into keyboardId whenever keyboardState switches
 * between letters and numbers.
 */
package com.stock.ui.search;

import android.content.Intent;
import android.graphics.Typeface;
import android.os.Bundle;
import android.view.Display;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.Button;
import android.widget.LinearLayout;

import com.QL.QLRYHAndroid.R;
import com.QL.QLRYHAndroid.activity.basic.AppState;
import com.QL.QLRYHAndroid.event.factory.EventFactory;
import com.QL.QLRYHAndroid.util.AppException;
import com.QL.QLRYHAndroid.util.ContextHolder;
import com.QL.QLRYHAndroid.util.StringUtil;
import com.stock.activity.QiLuBaseActivity;

import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.HashMap;

public abstract class SystemSearchActivity extends QiLuBaseActivity implements
		View.OnClickListener {

	/**
	 * Key text size, set by buildKeyboard before createKeyButton reads it.
	 */
	private int textSize;

	private byte keyboardState = 0;
	protected boolean fromSearch = false;
	/**
	 * Maps each id name from the layout's string resource to its view, whose tag holds that same
	 * name; null until onCreate fills it.
	 */
	protected HashMap<String, Object> views = null;
	private Object controller = null;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		ContextHolder.setContext(this.getApplicationContext());
		ContextHolder.setActivity(this);
		try {
			this.requestWindowFeature(Window.FEATURE_NO_TITLE);
			this.setContentView(findResId("layout",
					this.getLayoutPrefix(getLayoutName())));
			// 收集布局中的控件
			views = buildViewMap(this.getLayoutName());
			// 构建控制器
			controller = createController();
			// 取得intent输入参数
			readExtras();
			// 初始化数据显示
			initViews();
			// 绑定控件事件
			bindClicks(getIds());
			views.put("activity", this);
		} catch (Exception e) {
			// Any failure, such as a missing resource name, aborts creation.
			throw new RuntimeException(e);
		}
	};

	public abstract Object createController() throws AppException;

	public abstract String getLayoutName();

	public String getIds() {
		return "btnzx,btnpm,btnzj,btnyb,btnmore,back,search";
	}

	/**
	 * 绑定点击事件
	 */
	protected boolean bindClicks(String ids) {
		if (ids == null) {
			return false;
		}
		String[] ss = ids.toString().split(",");
		for (int i = 0, l = ss.length; i < l; i++) {
			try {
				Object o = views.get(ss[i]);
				if (o instanceof View) {
					View view = (View) o;
					if (view instanceof android.widget.Button) {
						view.setOnClickListener(this);
					} else {
						view.setOnClickListener(this);
						view.setOnTouchListener((View.OnTouchListener) this);
					}
				}
			} catch (Exception e) {
			}
		}
		return true;
	}

	/**
	 * Ignores its argument and takes the text before the first underscore of getLayoutName():
	 * "search_layout" gives "search", so the layout is R.layout.search.
	 */
	private String getLayoutPrefix(final String layoutName) {
		final String s = getLayoutName().split("_")[0];
		return s;
	}

	/**
	 * A name containing a comma after its first character merges views from several string
	 * resources into one map.
	 */
	private HashMap<String, Object> buildViewMap(final String layoutName)
			throws Exception {
		HashMap<String, Object> map = new HashMap<String, Object>();
		if (layoutName.indexOf(",") > 0) {
			for (String ss : layoutName.split(",")) {
				map = collectViews(ss, map);
			}
		} else {
			map = collectViews(layoutName, map);
		}
		return map;
	}

	private HashMap<String, Object> collectViews(final String layoutName,
			HashMap<String, Object> _l) throws Exception {
		// The string resource named after the layout, such as R.string.search_layout, holds the
		// comma-separated view id names.
		final String[] idStrings = ContextHolder
				.getTextList(
						new int[] { this.findResId("string", layoutName) })
				.get(0).toString().split(",");
		// Each view is tagged with its id name, which dispatchClick later turns into a handler
		// name.
		for (String j : idStrings) {
			ArrayList<Object> l = ContextHolder.getViewList(
					new int[] { this.findResId("id", j) }, this);
			((View) l.get(0)).setTag(j);
			_l.put(j, l.get(0));
		}
		return _l;
	}

	protected final int findResId(final String type, final String layoutName)
			throws Exception {
		// Finds the nested R class named R$type and reads its static int field by name; the
		// argument to getInt is ignored for static fields. Returns -1 when no such class exists; a
		// missing field throws "not find R.type.name".
		Class<?>[] flds = R.class.getClasses();
		int resId = -1;
		String idName = R.class.getPackage().getName() + ".R$" + type;
		for (Class<?> clazz : flds) {
			try {
				if (clazz.getName().equals(idName)) {
					resId = clazz.getField(layoutName).getInt(layoutName);
				}
			} catch (Exception e) {
				throw new Exception("not find R." + type + "." + layoutName);
			}
		}
		return resId;
	}

	/**
	 * size is the key width in pixels. Keys are not focusable, and their "keyboard_"+title tag
	 * leads onClick to onClickKeyborad unless a command id is set later.
	 */
	private Button createKeyButton(String title, int size) {
		final Button button = new Button(this);
		button.setText(title);
		button.setTextSize(textSize);
		button.setTypeface(Typeface.DEFAULT_BOLD);
		button.setTag("keyboard_" + title);
		button.setLayoutParams(new ViewGroup.LayoutParams(size,
				ViewGroup.LayoutParams.WRAP_CONTENT));
		button.setPadding(0, 0, 0, 0);
		button.setFocusable(false);
		button.setOnClickListener(this);// 添加事件监听器
		return button;
	}

	/**
	 * Does nothing before views is filled; each flip rebuilds the whole keyboard.
	 */
	public void toggleKeyboard() {
		if (views == null || views.size() == 0) {
			return;
		}
		// 0代表abc 1代表123
		if (keyboardState == 0) {
			keyboardState = 1;
		} else {
			keyboardState = 0;
		}
		buildKeyboard();
	}

	/**
	 * fromSearch comes from the boolean extra "boo", false when absent.
	 */
	public void readExtras() {
		Bundle bundle = getIntent().getExtras();
		if (bundle != null) {
			fromSearch = bundle.getBoolean("boo");
		}
	}

	public void readIntent(Intent intent) {
		if (intent != null) {
			Bundle bundle = intent.getExtras();
			if (bundle != null) {
				fromSearch = bundle.getBoolean("boo");
			}
		}
	}

	/**
	 * 生成键盘
	 */
	public void buildKeyboard() {
		if (views == null) {
			return;
		}
		int size = views.size();
		if (size == 0) {
			return;
		}
		try {
			// 获取键盘上的LinearLayout
			LinearLayout layout = (LinearLayout) findViewById(R.id.keyboardId);
			// 如果View已经有一个父亲,即View已经画出,需要转换
			if (layout.getRootView() != null) {
				// Clears existing keys so a rebuild replaces rows rather than appending them.
				layout.removeAllViews();
			}
			// 获取分辨率的宽度，按键的宽度，由键盘的布局个数决定的，有宽度多少来均分
			Display display = getWindowManager().getDefaultDisplay();
			int width = display.getWidth();
			String[][] keyBoardBtns;
			int len;
			int bottomKeyWidth = 0;
			// Letter widths: on a 720 px display keys are 72, last-row keys 76 (72+numKey), its
			// delete key 106 (76+keyPadding) and bottom-row keys 180; number keys are width/4
			// each.
			if (keyboardState == 0) {
				keyBoardBtns = AppState.letterKeys;
				textSize = 20;
				len = width / 10;// abc键盘默认10个按键宽度
				bottomKeyWidth = width / 4;
			} else {
				keyBoardBtns = AppState.numberKeys;
				textSize = 20;
				len = width / 4;// 数字键盘默认
			}

			int numKey = 4;
			int keyPadding = 30;
			// Displays wider than 300 and up to 400 px get smaller extras; at 360 px letter keys
			// are 36, last-row keys 39, delete 59 and bottom keys 90.
			if (width > 300 && width <= 400) {
				numKey = 3;
				keyPadding = 20;
			}
			for (int i = 0; i < keyBoardBtns.length; i++) {
				LinearLayout row = new LinearLayout(this);
				LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(
						LinearLayout.LayoutParams.MATCH_PARENT,
						LinearLayout.LayoutParams.WRAP_CONTENT);
				row.setLayoutParams(params);
				row.setGravity(Gravity.CENTER_HORIZONTAL);

				int _len = len;
				if (keyboardState == 0 && i == keyBoardBtns.length - 1) {// 最后一行按键加宽
					_len = len + numKey;
				}

				for (int j = 0; j < keyBoardBtns[i].length; j++) {
					Button button = createKeyButton(keyBoardBtns[i][j], _len);
					// On the number keyboard the last key of the second-to-last row and the first
					// four keys of the last row become commands; the resource text set as tag
					// later forms the handler name "onClick"+tag.
					if (keyboardState == 1) {
						if (i == keyBoardBtns.length - 2) {
							if (j == keyBoardBtns[i].length - 1) {
								button.setId(R.string.COMMAND_DELETE);
								button.setTag(getResources().getText(
										R.string.COMMAND_DELETE));
							}
						}
						if (i == keyBoardBtns.length - 1) {
							if (j == 0) {
								button.setId(R.string.COMMAND_SEARCH_ABC);
								button.setTag(getResources().getText(
										R.string.COMMAND_SEARCH_ABC));
							}
							if (j == 1) {
								button.setId(R.string.COMMAND_SEARCHCLOSE);
								button.setTag(getResources().getText(
										R.string.COMMAND_SEARCHCLOSE));
							}
							if (j == 2) {
								button.setId(R.string.COMMAND_DELETEALL);
								button.setTag(getResources().getText(
										R.string.COMMAND_DELETEALL));
							}
							if (j == 3) {
								button.setId(R.string.COMMAND_SEARCH);
								button.setTag(getResources().getText(
										R.string.COMMAND_SEARCH));
							}
						}
					}
					row.addView(button);
				}
				if (i == keyBoardBtns.length - 1 && keyboardState == 0) {
					// 在键盘最后一行添加删除按钮
					Button button = createKeyButton("删除", _len + keyPadding);
					button.setId(R.string.COMMAND_DELETE);
					button.setTag(getResources().getText(R.string.COMMAND_DELETE)
							.toString());
					row.addView(button);
				}
				layout.addView(row);
			}

			// The letter keyboard gets an extra bottom row, added in the order 123, hide, clear,
			// confirm.
			if (keyboardState == 0) {
				LinearLayout row = new LinearLayout(this);
				LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(
						LinearLayout.LayoutParams.MATCH_PARENT,
						LinearLayout.LayoutParams.WRAP_CONTENT);
				row.setLayoutParams(params);
				Button button = createKeyButton("123", bottomKeyWidth);
				button.setId(R.string.COMMAND_SEARCH_123);
				button.setTag(getResources().getText(R.string.COMMAND_SEARCH_123)
						.toString());
				Button clearButton = createKeyButton("清空", bottomKeyWidth);
				clearButton.setId(R.string.COMMAND_DELETEALL);
				clearButton.setTag(getResources().getText(R.string.COMMAND_DELETEALL)
						.toString());
				Button confirmButton = createKeyButton("确定", bottomKeyWidth);
				confirmButton.setId(R.string.COMMAND_SEARCH);
				confirmButton.setTag(getResources().getText(R.string.COMMAND_SEARCH)
						.toString());
				Button hideButton = createKeyButton("隐藏", bottomKeyWidth);
				hideButton.setId(R.string.COMMAND_SEARCHCLOSE);
				hideButton.setTag(getResources().getText(R.string.COMMAND_SEARCHCLOSE)
						.toString());

				row.addView(button);
				row.addView(hideButton);
				row.addView(clearButton);
				row.addView(confirmButton);

				layout.addView(row);
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * 是否显示键盘
	 */
	public boolean isKeyboardVisible() {
		if (views == null || views.size() == 0) {
			return false;
		}
		LinearLayout layout = (LinearLayout) views.get("keyboardId");
		// 0 is View.VISIBLE.
		if (layout.getVisibility() == 0) {
			return true;
		}
		return false;
	}

	private boolean isGlobalKey(final String tag) {
		// Substring test against the list, so any part of a listed tag also matches, such as
		// "btn_h" as well as "btn_hq".
		return "btn_zs,btn_hq,btn_zx,btn_cp,btn_dre,search".indexOf(tag) >= 0;
	}

	@Override
	public void onClick(View v) {
		// The three search views go through dispatchClick, and global tags reach the menu
		// controller first. Other views are keyboard keys: command ids call "onClick"+tag and
		// other keys call onClickKeyborad with the views map; exceptions are ignored.
		final int id = v.getId();
		if (R.id.searchImage == id || R.id.searchCloseBtn == id
				|| R.id.searchTextView == id) {
			try {
				if (isGlobalKey(v.getTag().toString())) {
					dispatchClick(v, views, EventFactory
							.createMenuBasicActivityEvent());
				}
				dispatchClick(v, views, getController());
			} catch (Exception e) {
				e.printStackTrace();
			}
		} else {
			try {
				invokeHandler(v, R.string.COMMAND_SEARCH == id
						|| R.string.COMMAND_SEARCH_123 == id
						|| R.string.COMMAND_SEARCH_ABC == id
						|| R.string.COMMAND_SEARCHCLOSE == id
						|| R.string.COMMAND_DELETE == id
						|| R.string.COMMAND_DELETEALL == id ? "onClick"
						+ v.getTag().toString() : "onClickKeyborad",
						views, getController());
			} catch (Exception e) {
			}
		}
	}

	/**
	 * Calls the controller method named "onClick" plus StringUtil.capitalizeAt(tag, 0), taking
	 * (View, HashMap); a missing or failing method is silently ignored.
	 */
	protected void dispatchClick(View v, HashMap map, Object controller)
			throws AppException {
		final String key = "onClick"
				+ StringUtil.capitalizeAt(v.getTag().toString(), 0);
		Method event = null;
		try {
			event = controller.getClass().getMethod(key, View.class,
					HashMap.class);
		} catch (Exception e) {
		}
		try {
			event.invoke(controller, v, map);
		} catch (Exception e) {
		}
	}

	/**
	 * 通过反射调用控制器中对应的方法
	 */
	protected final void invokeHandler(View v, final String action,
			HashMap<String, Object> viewHashMapObj, Object controller)
			throws Exception {
		// Unlike dispatchClick, failures are rethrown with the controller class and action name in
		// the message.
		Method handler = null;
		try {
			handler = controller.getClass().getMethod(action, View.class,
					HashMap.class);
			handler.invoke(controller, v, viewHashMapObj);
		} catch (Exception e) {
			throw new Exception(controller.getClass().getName() + "."
					+ action + " " + e.getMessage());
		}
	}

	public Object getController() {
		return this.controller;
	}

	/**
	 * Showing always switches to the number keyboard, rebuilding it if needed, so the first
	 * display is numeric; views must already be filled to find keyboardId.
	 */
	public void setKeyboardVisible(boolean visible) {
		LinearLayout layout=null;
		if (views != null && views.size() != 0) {
			layout = (LinearLayout) views.get("keyboardId");
		}
		if (visible) {
			if (keyboardState != 1) {
				keyboardState = 1;
				buildKeyboard();
			}
			layout.setVisibility(View.VISIBLE);
		} else {
			layout.setVisibility(View.GONE);
		}
	}
	
	/**
	 * LocalSearchActivity calls this through super first, so the keyboard exists before its own
	 * setup.
	 */
	public void initViews() {
		buildKeyboard();
	}
}
