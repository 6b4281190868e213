/*
 * Settings screen that shows the chart style parameters held in the shared AppConfig.clientState
 * object and writes edits back. bindViews pairs each of 12 toggle buttons, 3 font-size text views
 * and 28 color swatches with a parameter key in keyNames, and titleViews holds the captions for
 * the swatches at matching indexes. Every onResume copies the parameters into the views through
 * loadSettings, and every onPause copies the views back and saves through showCycleIndexDialog.
 * Font sizes are picked from a list dialog and colors by launching a separate color activity,
 * while the reset button restores defaults and reloads the views.
 */
package com.QL.QLRYHAndroid.tzt.android.app;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.ListAdapter;
import android.widget.TextView;
import android.widget.ToggleButton;

import com.QL.QLRYHAndroid.tzt.android.common.AppConfig;
import com.QL.QLRYHAndroid.tzt.android.common.RgbaColor;
import com.QL.QLRYHAndroid.tzt.android.common.ThemeStyle;

import java.util.HashMap;

// 服务设置界面
public class tztActivityServiceSZ extends tztActivityTztHqBase {

	/**
	 * Color swatches. Each is keyed in keyNames, and its tag holds the opaque ARGB Integer set by
	 * setViewColor, which is the value saved and sent to the color activity.
	 */
	private TextView[] valueViews = new TextView[28];
	/**
	 * Captions for the swatches, indexed in step with valueViews. colorClickListener finds a
	 * swatch's index and sends the caption at that same index as the dialog title, so both arrays
	 * must stay aligned.
	 */
	private TextView[] titleViews = new TextView[28];
	private TextView[] fontViews = new TextView[3];
	/**
	 * Boolean parameters, saved as int 1 or 0 and read back with any nonzero value meaning
	 * checked.
	 */
	private ToggleButton[] toggleButtons = new ToggleButton[12];
	/**
	 * Maps each bound view object to its parameter key. Only views registered here are loaded,
	 * saved or sent as a key to the color activity.
	 */
	private HashMap<Object, String> keyNames = new HashMap<Object, String>();

	/**
	 * Choices offered by the font-size picker: the 21 values 10 through 30, kept as strings and
	 * stored verbatim in the parameters.
	 */
	private String[] fontSizes = new String[] { "10", "11", "12", "13", "14",
			"15", "16", "17", "18", "19", "20", "21", "22", "23", "24", "25",
			"26", "27", "28", "29", "30" };

	private ListAdapter adapter;
	/**
	 * Swatch clicked last; set at the start of each color click, before its tag and key are read.
	 */
	private TextView selectedView;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		setContentView(AppConfig.getLayoutId(tztActivityServiceSZ.instance,
				"tzt_servicesz"));	
		setDefaultTitle();
		// Reset button; clicking it restores the default parameters and reloads the views.
		Button toolButtonsold = (Button) findViewById(AppConfig.getViewId(instance, "tztdefault"));
		toolButtonsold.setOnClickListener(resetClickListener);
		

		// Views must be bound before the pickers and color listeners below are attached, because
		// those loops dereference the array entries.
		this.bindViews();

		// One adapter is shared by all three font pickers, so each list offers the same choices.
		adapter = new ArrayAdapter<String>(this,
				android.R.layout.select_dialog_item, fontSizes);
		for (int i = 0; i < fontViews.length; i++) {
			bindItemPicker(fontViews[i], adapter);
		}

		this.bindColorListeners();
	}

	@Override
	protected void onResume() {
		super.onResume();
		// Reloading on every resume also picks up any parameter changes made while another
		// activity was in front.
		this.loadSettings();
	}

	@Override
	protected void onPause() {
		super.onPause();
		// Persists the current view state whenever the screen leaves the foreground, including
		// when the color activity is launched.
		this.showCycleIndexDialog();
	}

	@Override
	protected void refreshToolButtons() {
		super.refreshToolButtons();
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
	}

	/**
	 * Writes every registered view back into settings.styleParams and then calls settings.init and
	 * save. Toggles go under their keys as 1 or 0, and font views as their displayed text. For a
	 * swatch, the tag Integer is turned into its decimal string, parsed back to an int (0 if
	 * unparsable) and stored in RgbaColor's RGB string form; a tag of 0xFFFF0000 gives the string
	 * -65536, which parses back to the same int. getTag().toString() is called unguarded, so each
	 * swatch must already carry a tag from loadSettings.
	 */
	public void showCycleIndexDialog()	{
		for (int i = 0; i < toggleButtons.length; i++) {
			if (keyNames.containsKey(toggleButtons[i])) {
				String key = keyNames.get(toggleButtons[i]);
				settings.styleParams.putInt(key, toggleButtons[i].isChecked() ? 1 : 0);
			}
		}

		for (int i = 0; i < fontViews.length; i++) {
			if (keyNames.containsKey(fontViews[i])) {
				String key = keyNames.get(fontViews[i]);
				settings.styleParams.putString(key, fontViews[i].getText().toString());
			}
		}

		for (int i = 0; i < valueViews.length; i++) {
			if (keyNames.containsKey(valueViews[i])) {
				String key = keyNames.get(valueViews[i]);
				String value = valueViews[i].getTag().toString();
				RgbaColor argbColor = new RgbaColor(AppConfig.parseIntOrDefault(value, 0));
				settings.styleParams.putString(key, argbColor.toRgbString());
			}
		}

		// All three loops finish before init and save, so one save covers every view.
		settings.init();
		settings.styleParams.save();
	}

	/**
	 * Copies settings.styleParams into the views, looking up each key upper-cased (Keyboard
	 * becomes KEYBOARD). A toggle is checked when its value parses to a nonzero int; an unparsable
	 * value counts as 0 and leaves it unchecked. Font views show the stored string as it is.
	 * Colors are parsed with RgbaColor.parse, stripped of alpha and painted through setViewColor,
	 * which also sets the tag that showCycleIndexDialog reads later.
	 */
	public void loadSettings() {
		for (int i = 0; i < toggleButtons.length; i++) {
			if (keyNames.containsKey(toggleButtons[i])) {
				String key = keyNames.get(toggleButtons[i]);
				String value = settings.styleParams.getString(key.toUpperCase());
				boolean isChecked = AppConfig.parseIntOrDefault(value, 0) != 0;
				toggleButtons[i].setChecked(isChecked);
			}
		}

		for (int i = 0; i < fontViews.length; i++) {
			if (keyNames.containsKey(fontViews[i])) {
				String key = keyNames.get(fontViews[i]);
				String value = settings.styleParams.getString(key.toUpperCase());
				fontViews[i].setText(value);
			}
		}

		for (int i = 0; i < valueViews.length; i++) {
			if (keyNames.containsKey(valueViews[i])) {
				String key = keyNames.get(valueViews[i]);
				String value = settings.styleParams.getString(key.toUpperCase()); 
				RgbaColor argbColor = RgbaColor.parse(value);
				this.setViewColor(valueViews[i], argbColor.toColorNoAlpha());
			}
		}
	}

	/**
	 * Restores the default parameters, runs init again and refreshes every view. Without the
	 * reload, the next onPause would write the old view values back over the defaults.
	 */
	public void resetSettings() {
		
		settings.styleParams.reset();
		settings.init();
		this.loadSettings();
	}

	/**
	 * Forces full alpha before using the color. For example, 0x00336699 becomes 0xFF336699 for
	 * both the background and the tag, so a swatch's tag holds an opaque color.
	 */
	private void setViewColor(View view, int argb) {
		view.setBackgroundColor(argb | 0xff000000);
		view.setTag(argb | 0xff000000);
	}

	/**
	 * Attaches the same listener to all 28 swatches; the listener tells them apart by the clicked
	 * view.
	 */
	public void bindColorListeners() {
		for (int i = 0; i < valueViews.length; i++) {
			valueViews[i].setOnClickListener(colorClickListener);
		}
	}

	/**
	 * Opens the color activity for the clicked swatch. The class name is the app package plus a
	 * fixed suffix. The extras carry navBarStyle, the caption at the swatch's index, the tag's
	 * decimal color string and the swatch's parameter key. startActivity is called without a
	 * result callback, so no chosen color is read here: onPause saves the current state as the
	 * activity opens, and onResume reloads the views when it closes.
	 */
	private View.OnClickListener colorClickListener = new View.OnClickListener() {
		public void onClick(final View view) {
			selectedView = (TextView) view;

			// A nonzero value is left as it is, and in either case colorRequest ends at 0 once
			// startActivity returns.
			if (colorRequest == 0) {
				colorRequest = 3588;
			}

			Intent intent = new Intent();
			intent.setClassName(
					ActivityLauncher.getAppPackageName(),
					ActivityLauncher.getAppPackageName()
							+ ".tzt.android.app.ColorDialogRGBText");
			intent.putExtra("mbWhite", navBarStyle);

			// Linear search for the swatch's index; if nothing matches, no title extra is added.
			for (int i = 0; i < valueViews.length; i++) {
				if (valueViews[i] == selectedView) {
					intent.putExtra("title", titleViews[i].getText().toString());
					break;
				}
			}

			intent.putExtra("color", selectedView.getTag().toString());
			intent.putExtra("textview", keyNames.get(selectedView));

			startActivity(intent);

			colorRequest = 0;
		}
	};

	/**
	 * Resets and then shows a confirmation message on every click.
	 */
	private View.OnClickListener resetClickListener = new View.OnClickListener() {
		public void onClick(final View view) {
			resetSettings();

			showMessage("还原设置成功!");
		}
	};

	/**
	 * Makes textView open a list dialog over adapter when clicked; choosing row pos puts that
	 * item's text into the view. The choice is saved only at the next onPause.
	 */
	public void bindItemPicker(final TextView textView, final ListAdapter adapter) {
		textView.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				new AlertDialog.Builder(tztActivityServiceSZ.this).setAdapter(
						adapter, new DialogInterface.OnClickListener() {
							public void onClick(DialogInterface d, int pos) {
								textView.setText(adapter.getItem(pos).toString());
							}
						}).show();
			}
		});
	}

	/**
	 * Looks up every control by resource name and registers its parameter key. Keys are written
	 * with the case shown here but read upper-cased by loadSettings. Swatch and caption lookups
	 * use matching indexes, which colorClickListener depends on.
	 */
	public void bindViews() {
		toggleButtons[0] = (ToggleButton) findViewById(AppConfig.getViewId(
				tztActivityServiceSZ.instance, "tztkeymodeltext"));
		keyNames.put(toggleButtons[0], "Keyboard");

		toggleButtons[1] = (ToggleButton) findViewById(AppConfig.getViewId(
				tztActivityServiceSZ.instance, "tztleftpricetext"));
		keyNames.put(toggleButtons[1], "PRICE");

		toggleButtons[2] = (ToggleButton) findViewById(AppConfig.getViewId(
				tztActivityServiceSZ.instance, "tztclocktext"));
		keyNames.put(toggleButtons[2], "CLOCK");

		toggleButtons[3] = (ToggleButton) findViewById(AppConfig.getViewId(
				tztActivityServiceSZ.instance, "tztjishutext"));
		keyNames.put(toggleButtons[3], "WANTANA");

		toggleButtons[4] = (ToggleButton) findViewById(AppConfig.getViewId(
				tztActivityServiceSZ.instance, "tztcommitcoutext"));
		keyNames.put(toggleButtons[4], "VOLUME");

		toggleButtons[5] = (ToggleButton) findViewById(AppConfig.getViewId(
				tztActivityServiceSZ.instance, "tztleftscaletext"));
		keyNames.put(toggleButtons[5], "DrawVerScale");

		toggleButtons[6] = (ToggleButton) findViewById(AppConfig.getViewId(
				tztActivityServiceSZ.instance, "tztpostlimitext"));
		keyNames.put(toggleButtons[6], "ChuQuan");

		toggleButtons[7] = (ToggleButton) findViewById(AppConfig.getViewId(
				tztActivityServiceSZ.instance, "tztjoumallogtext"));
		keyNames.put(toggleButtons[7], "DebugInfo");

		toggleButtons[8] = (ToggleButton) findViewById(AppConfig.getViewId(
				tztActivityServiceSZ.instance, "tztindierocktext"));
		keyNames.put(toggleButtons[8], "AutoPush");

		toggleButtons[9] = (ToggleButton) findViewById(AppConfig.getViewId(
				tztActivityServiceSZ.instance, "tztfenpingtext"));
		keyNames.put(toggleButtons[9], "REPORTSPLIT");
		// Disabled so the user can't change it, but it stays in keyNames, so its value is still
		// loaded and saved.
		toggleButtons[9].setEnabled(false);

		toggleButtons[10] = (ToggleButton) findViewById(AppConfig.getViewId(
				tztActivityServiceSZ.instance, "tztupdowntext"));
		keyNames.put(toggleButtons[10], "REPORTPOSITON");

		toggleButtons[11] = (ToggleButton) findViewById(AppConfig.getViewId(
				tztActivityServiceSZ.instance, "tztshengxutext"));
		keyNames.put(toggleButtons[11], "ASCENDING");

		fontViews[0] = (TextView) findViewById(AppConfig.getViewId(
				tztActivityServiceSZ.instance, "tzttitlefonttext"));
		keyNames.put(fontViews[0], "FONTSIZE");

		fontViews[1] = (TextView) findViewById(AppConfig.getViewId(
				tztActivityServiceSZ.instance, "tztcurrfonttext"));
		keyNames.put(fontViews[1], "CommFontSize");

		fontViews[2] = (TextView) findViewById(AppConfig.getViewId(
				tztActivityServiceSZ.instance, "tztdrawfonttext"));
		keyNames.put(fontViews[2], "ReportFontSize");

		valueViews[0] = (TextView) findViewById(AppConfig.getViewId(
				tztActivityServiceSZ.instance, "tztDayXYText"));
		keyNames.put(valueViews[0], "COORDINATECOLOR");

		valueViews[1] = (TextView) findViewById(AppConfig.getViewId(
				tztActivityServiceSZ.instance, "tztDayTextText"));
		keyNames.put(valueViews[1], "TECHTEXT");

		valueViews[2] = (TextView) findViewById(AppConfig.getViewId(
				tztActivityServiceSZ.instance, "tztGDTextText"));
		keyNames.put(valueViews[2], "FIXTEXTCOLOR");

		valueViews[3] = (TextView) findViewById(AppConfig.getViewId(
				tztActivityServiceSZ.instance, "tztShZhText"));
		keyNames.put(valueViews[3], "UPCOLOR");

		valueViews[4] = (TextView) findViewById(AppConfig.getViewId(
				tztActivityServiceSZ.instance, "tztXiaDieText"));
		keyNames.put(valueViews[4], "DOWNCOLOR");

		valueViews[5] = (TextView) findViewById(AppConfig.getViewId(
				tztActivityServiceSZ.instance, "tztBiaoTiText"));
		keyNames.put(valueViews[5], "TITLECOLOR");

		valueViews[6] = (TextView) findViewById(AppConfig.getViewId(
				tztActivityServiceSZ.instance, "tztTabXianText"));
		keyNames.put(valueViews[6], "GRIDCOLOR");

		valueViews[7] = (TextView) findViewById(AppConfig.getViewId(
				tztActivityServiceSZ.instance, "tztBGText"));
		keyNames.put(valueViews[7], "BACKCOLOR");

		valueViews[8] = (TextView) findViewById(AppConfig.getViewId(
				tztActivityServiceSZ.instance, "tzttraceBGText"));
		keyNames.put(valueViews[8], "TRACEBACKCOLOR");

		valueViews[9] = (TextView) findViewById(AppConfig.getViewId(
				tztActivityServiceSZ.instance, "tztPPText"));
		keyNames.put(valueViews[9], "WHITE");

		valueViews[10] = (TextView) findViewById(AppConfig.getViewId(
				tztActivityServiceSZ.instance, "tztBuyInText"));
		keyNames.put(valueViews[10], "BUY");

		valueViews[11] = (TextView) findViewById(AppConfig.getViewId(
				tztActivityServiceSZ.instance, "tztBuyOutText"));
		keyNames.put(valueViews[11], "SELL");

		valueViews[12] = (TextView) findViewById(AppConfig.getViewId(
				tztActivityServiceSZ.instance, "tztFSPriceText"));
		keyNames.put(valueViews[12], "FENSHIPRICE");

		valueViews[13] = (TextView) findViewById(AppConfig.getViewId(
				tztActivityServiceSZ.instance, "tztZSTText"));
		keyNames.put(valueViews[13], "AVGPRICE");

		valueViews[14] = (TextView) findViewById(AppConfig.getViewId(
				tztActivityServiceSZ.instance, "tztFSCenterText"));
		keyNames.put(valueViews[14], "FENSHIMID");

		valueViews[15] = (TextView) findViewById(AppConfig.getViewId(
				tztActivityServiceSZ.instance, "tztFSBotText"));
		keyNames.put(valueViews[15], "FENSHIBOTTOMHOR");

		valueViews[16] = (TextView) findViewById(AppConfig.getViewId(
				tztActivityServiceSZ.instance, "tztComXYText"));
		keyNames.put(valueViews[16], "VOLUMEAXIS");

		valueViews[17] = (TextView) findViewById(AppConfig.getViewId(
				tztActivityServiceSZ.instance, "tztZBJX1Text"));
		keyNames.put(valueViews[17], "AVG1");

		valueViews[18] = (TextView) findViewById(AppConfig.getViewId(
				tztActivityServiceSZ.instance, "tztZBJX2Text"));
		keyNames.put(valueViews[18], "AVG2");

		valueViews[19] = (TextView) findViewById(AppConfig.getViewId(
				tztActivityServiceSZ.instance, "tztZBJX3Text"));
		keyNames.put(valueViews[19], "AVG3");

		valueViews[20] = (TextView) findViewById(AppConfig.getViewId(
				tztActivityServiceSZ.instance, "tztZBJX4Text"));
		keyNames.put(valueViews[20], "AVG4");

		valueViews[21] = (TextView) findViewById(AppConfig.getViewId(
				tztActivityServiceSZ.instance, "tztZBJX5Text"));
		keyNames.put(valueViews[21], "AVG5");

		valueViews[22] = (TextView) findViewById(AppConfig.getViewId(
				tztActivityServiceSZ.instance, "tztInBGText"));
		keyNames.put(valueViews[22], "INSIDEBACK");

		valueViews[23] = (TextView) findViewById(AppConfig.getViewId(
				tztActivityServiceSZ.instance, "tztInBKText"));
		keyNames.put(valueViews[23], "INSIDEGRID");

		valueViews[24] = (TextView) findViewById(AppConfig.getViewId(
				tztActivityServiceSZ.instance, "tztKXTCText"));
		keyNames.put(valueViews[24], "SOLIDPKLINE");

		valueViews[25] = (TextView) findViewById(AppConfig.getViewId(
				tztActivityServiceSZ.instance, "tztMONText"));
		keyNames.put(valueViews[25], "JINE");

		valueViews[26] = (TextView) findViewById(AppConfig.getViewId(
				tztActivityServiceSZ.instance, "tztXSText"));
		keyNames.put(valueViews[26], "XIANSHOU");

		valueViews[27] = (TextView) findViewById(AppConfig.getViewId(
				tztActivityServiceSZ.instance, "tztZSText"));
		keyNames.put(valueViews[27], "TotalHand");

		// Captions follow the same index order as valueViews above. Adding a swatch needs a
		// caption at the same index, and both array sizes must grow together.
		titleViews[0] = (TextView) findViewById(AppConfig.getViewId(
				tztActivityServiceSZ.instance, "tztcolorDayXY"));

		titleViews[1] = (TextView) findViewById(AppConfig.getViewId(
				tztActivityServiceSZ.instance, "tztcolorDayText"));

		titleViews[2] = (TextView) findViewById(AppConfig.getViewId(
				tztActivityServiceSZ.instance, "tztcolorGDText"));

		titleViews[3] = (TextView) findViewById(AppConfig.getViewId(
				tztActivityServiceSZ.instance, "tztcolorShZh"));

		titleViews[4] = (TextView) findViewById(AppConfig.getViewId(
				tztActivityServiceSZ.instance, "tztcolorXiaDie"));

		titleViews[5] = (TextView) findViewById(AppConfig.getViewId(
				tztActivityServiceSZ.instance, "tztcolorBiaoTi"));

		titleViews[6] = (TextView) findViewById(AppConfig.getViewId(
				tztActivityServiceSZ.instance, "tztcolorTabXian"));

		titleViews[7] = (TextView) findViewById(AppConfig.getViewId(
				tztActivityServiceSZ.instance, "tztcolorBG"));

		titleViews[8] = (TextView) findViewById(AppConfig.getViewId(
				tztActivityServiceSZ.instance, "tztcolorTraceBG"));

		titleViews[9] = (TextView) findViewById(AppConfig.getViewId(
				tztActivityServiceSZ.instance, "tztcolorPP"));

		titleViews[10] = (TextView) findViewById(AppConfig.getViewId(
				tztActivityServiceSZ.instance, "tztcolorBuyIn"));

		titleViews[11] = (TextView) findViewById(AppConfig.getViewId(
				tztActivityServiceSZ.instance, "tztcolorBuyOut"));

		titleViews[12] = (TextView) findViewById(AppConfig.getViewId(
				tztActivityServiceSZ.instance, "tztcolorFSPrice"));

		titleViews[13] = (TextView) findViewById(AppConfig.getViewId(
				tztActivityServiceSZ.instance, "tztcolorZST"));

		titleViews[14] = (TextView) findViewById(AppConfig.getViewId(
				tztActivityServiceSZ.instance, "tztcolorFSCenter"));

		titleViews[15] = (TextView) findViewById(AppConfig.getViewId(
				tztActivityServiceSZ.instance, "tztcolorFSBot"));

		titleViews[16] = (TextView) findViewById(AppConfig.getViewId(
				tztActivityServiceSZ.instance, "tztcolorComXY"));

		titleViews[17] = (TextView) findViewById(AppConfig.getViewId(
				tztActivityServiceSZ.instance, "tztcolorZBJX1"));

		titleViews[18] = (TextView) findViewById(AppConfig.getViewId(
				tztActivityServiceSZ.instance, "tztcolorZBJX2"));

		titleViews[19] = (TextView) findViewById(AppConfig.getViewId(
				tztActivityServiceSZ.instance, "tztcolorZBJX3"));

		titleViews[20] = (TextView) findViewById(AppConfig.getViewId(
				tztActivityServiceSZ.instance, "tztcolorZBJX4"));

		titleViews[21] = (TextView) findViewById(AppConfig.getViewId(
				tztActivityServiceSZ.instance, "tztcolorZBJX5"));

		titleViews[22] = (TextView) findViewById(AppConfig.getViewId(
				tztActivityServiceSZ.instance, "tztcolorInBG"));

		titleViews[23] = (TextView) findViewById(AppConfig.getViewId(
				tztActivityServiceSZ.instance, "tztcolorInBK"));

		titleViews[24] = (TextView) findViewById(AppConfig.getViewId(
				tztActivityServiceSZ.instance, "tztcolorKXTC"));

		titleViews[25] = (TextView) findViewById(AppConfig.getViewId(
				tztActivityServiceSZ.instance, "tztcolorMON"));

		titleViews[26] = (TextView) findViewById(AppConfig.getViewId(
				tztActivityServiceSZ.instance, "tztcolorXS"));

		titleViews[27] = (TextView) findViewById(AppConfig.getViewId(
				tztActivityServiceSZ.instance, "tztcolorZS"));
	}

	/**
	 * Holds 3588 only while a color click is being handled; otherwise it is 0.
	 */
	int colorRequest = 0;
	/**
	 * Shared application style state. This screen edits it in place through this reference.
	 */
	private ThemeStyle settings = AppConfig.clientState;
}
