/*
 * Manages two custom on-screen keyboards held in popup windows: a full keyboard and a numeric
 * keypad, both created once in onCreate. Input fields are routed by their String tag: NUM,
 * DIALOGNUM and POINTNUM go to the keypad, and STOCK and WTSTOCK go to the full keyboard. When
 * such a field gains focus or is clicked, the matching controller is attached with the layout id
 * from getKeyboardResId. The popup is then shown at the bottom of keyboardAnchor, raised by the
 * toolbar height. Any other tag hides both popups, and onCustomClick, onBeforeToolAction and
 * onDestroy also dismiss them.
 */
package com.QL.QLRYHAndroid.tzt.android.app;

import android.os.Bundle;
import android.view.Gravity;
import android.view.View;
import android.widget.EditText;
import android.widget.PopupWindow;

import com.QL.QLRYHAndroid.tzt.android.common.AppConfig;
import com.QL.QLRYHAndroid.tzt.android.common.KeyboardController;

//带自定义软键盘弹出窗口的基类
public class tztActivityKeyboardBase extends tztActivityBase {

	/**
	 * This is the parent view passed to showAtLocation. Nothing in this class assigns it, so it
	 * must point to an attached view before any tagged field gains focus or is clicked.
	 */
	protected View keyboardAnchor;
	protected View keyboardView = null;
	protected PopupWindow keyboardPopup = null;
	protected View numKeyboardView = null;
	protected PopupWindow numKeyboardPopup = null;
	protected KeyboardController keyboardController = null;
	protected KeyboardController numKeyboardController = null;

	// 辅助获取获取或失去焦点以及软键盘的显示
	protected View.OnFocusChangeListener focusChangeListener = new View.OnFocusChangeListener() {

		public void onFocusChange(View view, boolean hasFocus) {

			String type = "";
			// A tag must be a String or absent. A missing tag becomes an empty type, which falls
			// through to hiding both keyboards.
			Object tag = view.getTag();
			if (tag == null) {
				type = "";
			} else {
				type = (String) tag;
			}

			View toolBar = tztActivityKeyboardBase.this.findViewById(AppConfig
					.getViewId(instance, "tzttoolbar"));
			int height = 0;
			if (toolBar != null) {
				// With a toolbar present, the popup's y offset is its height, so the keyboard sits
				// above the toolbar instead of covering it.
				height = toolBar.getHeight();
			}
			if ("DIALOGNUM".equals(type)) {
				// This offset scales with the screen width: -200 px at 320 wide and -300 px at 480
				// wide. It replaces the toolbar height for dialog fields.
				height = AppConfig.screenWidth * -200 / 320;
			}

			if ("NUM".equals(type) || "DIALOGNUM".equals(type) || "POINTNUM".equals(type)) {
				if (hasFocus) {
					if (numKeyboardController != null) {
						// Tagged views are cast to EditText, so only edit fields may carry these
						// tags.
						numKeyboardController.attach((EditText) view,
								instance,
								getKeyboardResId(type));
					}
					// numKeyboardPopup is not null-checked because onCreate always creates it.
					numKeyboardPopup.showAtLocation(keyboardAnchor, Gravity.BOTTOM, 0, height);

				} else {
					numKeyboardPopup.dismiss();
				}
			} else if ("STOCK".equals(type) || "WTSTOCK".equals(type)) {
				if (hasFocus) {
					if (keyboardController != null) {
						keyboardController
								.attach((EditText) view, instance,
										getKeyboardResId(type));
					}
					keyboardPopup.showAtLocation(keyboardAnchor, Gravity.BOTTOM, 0, height);
				} else {
					keyboardPopup.dismiss();
				}
			} else {
				if (keyboardPopup != null) {
					keyboardPopup.dismiss();
				}
				if (numKeyboardPopup != null) {
					numKeyboardPopup.dismiss();
				}
			}
		}
	};

	// 根据输入字段的属性关联keyboard布局文件
	// 1. 查询，普通输入框
	// 2. 交易，下单输入框
	// 3. 数字，没有字母的输入框
	public int getKeyboardResId(String type) {
		int keybordResId = 0;
		// DIALOGNUM and POINTNUM share the keypad with a decimal point, and NUM gets the plain
		// digit keypad. Any other type returns 0.
		if ("NUM".equals(type)) {
			keybordResId = AppConfig.getStringId(instance,
					"tztkeyboardnum");
		} else if ("DIALOGNUM".equals(type)) {
			keybordResId = AppConfig.getStringId(instance,
					"tztkeyboardnumdot");
		} else if ("POINTNUM".equals(type)) {
			keybordResId = AppConfig.getStringId(instance,
					"tztkeyboardnumdot");
		} else if ("STOCK".equals(type)) {
			keybordResId = AppConfig.getStringId(instance,
					"tztkeyboardquery");
		} else if ("WTSTOCK".equals(type)) {
			keybordResId = AppConfig.getStringId(instance,
					"tztkeyboardstock");
		}
		return keybordResId;
	}

	public View.OnClickListener keyClickListener = new View.OnClickListener() {

		public void onClick(View view) {

			String type = "";
			Object tag = view.getTag();
			if (tag == null) {
				type = "";
			} else {
				type = (String) tag;
			}
			
			View toolBar = tztActivityKeyboardBase.this.findViewById(AppConfig
					.getViewId(instance, "tzttoolbar"));
			int height = 0;
			if (toolBar != null) {
				height = toolBar.getHeight();
			}
			// The routing is the same as in the focus listener, except that a click always shows
			// the keyboard, so tapping a field that already has focus brings back a dismissed
			// keyboard.
			if ("NUM".equals(type) || "DIALOGNUM".equals(type) || "POINTNUM".equals(type)) {
				if (numKeyboardController != null) {
					numKeyboardController.attach((EditText) view,
							instance, getKeyboardResId(type));
				}
				numKeyboardPopup.showAtLocation(keyboardAnchor,
						Gravity.BOTTOM, 0, height);
			} else if ("STOCK".equals(type) || "WTSTOCK".equals(type)) {
				if (keyboardController != null) {
					keyboardController
							.attach((EditText) view, instance,
									getKeyboardResId(type));
				}
				keyboardPopup.showAtLocation(keyboardAnchor, Gravity.BOTTOM, 0, height);
			} else {
				if (keyboardPopup != null) {
					keyboardPopup.dismiss();
				}
				if (numKeyboardPopup != null) {
					numKeyboardPopup.dismiss();
				}

			}
		}
	};

	// 初始化键盘窗口对象和键盘的适配器
	@Override
	protected void onCreate(Bundle savedInstanceState) {

			super.onCreate(savedInstanceState);

		// Both null checks make sure each keyboard is built only once per activity instance.
		if (keyboardView == null) {
			keyboardView = this.getLayoutInflater().inflate(
					AppConfig.getLayoutId(instance, "tzt_vk_keyviewnew"), null);
			keyboardController = new KeyboardController(keyboardView);
			// The height is scaled to the width at 230/320; for example, a 480 px wide screen
			// gives 480*230/320 = 345 px.
			keyboardPopup = new PopupWindow(keyboardView, AppConfig.screenWidth, AppConfig.screenWidth*230/320);	
		}

		if (numKeyboardView == null) {
			// This is the keypad height ratio over 320, and it depends on the layout chosen below.
			// On a 320x480 screen in these activities the ratio is 186, giving a 186 px keypad. In
			// other activities the ratio is 225, which on a 480 px wide screen gives 337 px after
			// integer division.
			int nNumiParn=225;
			if (activityKind == 3803 || activityKind == 3804 || activityKind == 3813) {
				// Activities 3803, 3804 and 3813 use a lower keypad. With a light background on
				// any screen other than 320x480 they get the low layout at ratio 230; otherwise
				// they get the lp layout at ratio 186 or 190.
				if (!AppConfig.blackBackground&&(AppConfig.screenWidth != 320||AppConfig.screenHeight != 480)) {
					numKeyboardView = this.getLayoutInflater().inflate(
							AppConfig.getLayoutId(instance,
									"tzt_vk_keyviewnumlow"), null);
					nNumiParn=230;
				}
				else
				{
					if (AppConfig.screenWidth == 320&&AppConfig.screenHeight == 480)
					{
						nNumiParn=186;
					}
					else
					{
						nNumiParn=190;
					}
					
					numKeyboardView = this.getLayoutInflater().inflate(
							AppConfig.getLayoutId(instance,
									"tzt_vk_keyviewnumlowlp"), null);
				}
			} else {
				numKeyboardView = this.getLayoutInflater().inflate(
						AppConfig.getLayoutId(instance, "tzt_vk_keyviewnum"),
						null);
			}
			
			numKeyboardController = new KeyboardController(numKeyboardView);
			
			numKeyboardPopup = new PopupWindow(numKeyboardView,
					AppConfig.screenWidth, AppConfig.screenWidth*nNumiParn/320);
			
		}
	}

	@Override
	public boolean onCustomClick(View view) {
		boolean bHandle = false;
		// Every non-null view counts as handled after its matching popup is dismissed, so
		// super.onCustomClick runs only when view is null.
		if (view != null) {
			String type = "";
			Object tag = view.getTag();
			if (tag == null) {
				type = "";
			} else {
				type = (String) tag;
			}
			int keyboardId = getKeyboardResId(type);
			if (keyboardId == AppConfig.getStringId(instance,
					"tztkeyboardnum")
					|| keyboardId == AppConfig.getStringId(instance,
							"tztkeyboardnumdot")) {
				if (numKeyboardPopup != null) {
					numKeyboardPopup.dismiss();
				}
				bHandle = true;
			} else {
				if (keyboardPopup != null) {
					keyboardPopup.dismiss();
				}
				bHandle = true;
			}
		}

		if (!bHandle) {
			bHandle = super.onCustomClick(view);
		}
		return bHandle;
	}

	@Override
	protected void onDestroy() {
		if (keyboardPopup != null) {
			keyboardPopup.dismiss();
		}

		if (numKeyboardPopup != null) {
			numKeyboardPopup.dismiss();
		}

		super.onDestroy();
	}

	@Override
	protected void onPause() {

		super.onPause();
	}

	@Override
	protected void onResume() {


		super.onResume();

	}

	@Override
	protected void onBeforeToolAction() {
		// Both keyboards are hidden before a toolbar action runs, so neither one stays over the
		// next screen or dialog.
		if (keyboardPopup != null) {
			keyboardPopup.dismiss();
		}

		if (numKeyboardPopup != null) {
			numKeyboardPopup.dismiss();
		}
	}
}
