/*
 * Shows the host and port entries of AppConfig.serverConfig as deletable rows and opens an add
 * screen from two address buttons. Each row view is tagged with a one-letter kind, "H" or "P",
 * followed by its text. Its delete button is tagged with the row, so the shared delete listener
 * can recover both. A delete checks that the entry is not in use, removes it from the config and
 * saves. onResume adds a row left in tztActivityUserAddDialog's static fields, and onDestroy saves
 * the config again.
 */
package com.QL.QLRYHAndroid.tzt.android.jybase;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.QL.QLRYHAndroid.tzt.android.app.ActivityLauncher;
import com.QL.QLRYHAndroid.tzt.android.app.tztActivityTztHqBase;
import com.QL.QLRYHAndroid.tzt.android.common.AppConfig;

/**
 * @说明 平台地址设置界面
 */
public class tztActivityUser extends tztActivityTztHqBase {
	/**
	 * Holds the same object as AppConfig.serverConfig, so a removal here changes the shared
	 * configuration.
	 */
	private ConnectionConfig config = null;
	private LinearLayout hostListLayout;
	private LinearLayout portListLayout;
	private ImageButton serviceAddressButton;
	private ImageButton portAddressButton;
	private TextView serviceAddressText;
	private TextView portAddressText;

	private tztActivityUserAddDialog addDialog = null;

	/**
	 * The parsed address and type are kept in listener fields so the dialog's confirm callback can
	 * read them after onClick has returned.
	 */
	private View.OnClickListener deleteClickListener = new View.OnClickListener() {
		String selectedAddress = "";
		int selectedType = 0;

		@Override
		public void onClick(View v) {
			View layout = (View) v.getTag();
			if (layout != null && layout instanceof LinearLayout) {
				Object tag = layout.getTag();
				if (tag != null && tag instanceof String) {
					// A tag of one character or less has no address after the kind letter.
					if (((String) tag).length() <= 1)
						return;

					// Example: tag "P8002" gives type 1 and address "8002"; a first letter other
					// than H or P returns without a dialog.
					String type = ((String) tag).substring(0, 1);
					if (type.startsWith("H")) {
						selectedType = 0;
					} else if (type.startsWith("P")) {
						selectedType = 1;
					} else
						return;
					selectedAddress = layout.getTag().toString().substring(1);
				}
			}
			if (!canDelete(selectedAddress, selectedType)) {
				return;
			}
			new AlertDialog.Builder(tztActivityUser.this).setTitle("删除")
					.setMessage("    确定删除:" + selectedAddress)
					.setPositiveButton("确定", new DialogInterface.OnClickListener() {
						@Override
						public void onClick(DialogInterface dialog,
								int whichButton) {
							// The row is emptied, squeezed to zeroLayoutParams and hidden rather
							// than detached. The list's child count therefore still includes it,
							// and later rows keep the center background.
							removeItem(selectedAddress, selectedType);
							
							((LinearLayout)layout).removeAllViews();
							((LinearLayout)layout).setLayoutParams(zeroLayoutParams);
							((LinearLayout)layout).setVisibility(LinearLayout.INVISIBLE);
						}
					}).setNegativeButton("取消", new DialogInterface.OnClickListener() {
						@Override
						public void onClick(DialogInterface dialog,
								int which) {

						}
					}).show();
		}
	};

	/**
	 * Both buttons and both labels open activity kind 3589. Only the title extra differs, taken
	 * from the matching label, and navBarStyle is passed as "mbWhite".
	 */
	private View.OnClickListener addressClickListener = new View.OnClickListener() {

		@Override
		public void onClick(View v) {
			Intent intent = null;
			if (v.getId() == AppConfig.getViewId(instance,
					"tzt_addressbtn_service")
					|| v.getId() == AppConfig.getViewId(instance,
							"tzt_addresstext_service")) {
				intent = ActivityLauncher.createIntent(3589, "");
				intent.putExtra("tztHostTextTitle", serviceAddressText.getText().toString());
				intent.putExtra("mbWhite", navBarStyle);
				startActivity(intent);
			} else if (v.getId() == AppConfig.getViewId(instance,
					"tzt_addressbtn_duankou")
					|| v.getId() == AppConfig.getViewId(instance,
							"tzt_addresstext_duankou")) {
				intent = ActivityLauncher.createIntent(3589, "");
				intent.putExtra("tztHostTextTitle", portAddressText.getText().toString());
				intent.putExtra("mbWhite", navBarStyle);
				startActivity(intent);
			}
		}
	};

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		setContentView(AppConfig.getLayoutId(instance, "tzt_jyandhq_add"));

		// 设置默认titlebar
		setDefaultTitle();

		hostListLayout = (LinearLayout) this.findViewById(AppConfig.getViewId(
				instance, "tzt_config_listhost"));
		portListLayout = (LinearLayout) this.findViewById(AppConfig.getViewId(
				instance, "tzt_config_listport"));
		serviceAddressButton = (ImageButton) this.findViewById(AppConfig
				.getViewId(instance, "tzt_addressbtn_service"));
		portAddressButton = (ImageButton) this.findViewById(AppConfig
				.getViewId(instance, "tzt_addressbtn_duankou"));
		serviceAddressText = (TextView) this.findViewById(AppConfig.getViewId(
				instance, "tzt_addresstext_service"));
		portAddressText = (TextView) this.findViewById(AppConfig.getViewId(
				instance, "tzt_addresstext_duankou"));
		
		// navBarStyle 1 selects dark gray text; any other value selects white.
		serviceAddressText.setTextColor(navBarStyle == 1 ? Color.DKGRAY : Color.WHITE);
		portAddressText.setTextColor(navBarStyle == 1 ?  Color.DKGRAY : Color.WHITE);

		config = AppConfig.serverConfig;

		// 删除所有已有项目
		if (hostListLayout.getChildCount() > 0)
			hostListLayout.removeAllViews();
		// 删除所有已有项目
		if (portListLayout.getChildCount() > 0)
			portListLayout.removeAllViews();
		// 主机地址
		for (int i = 0; i < config.hosts.size(); i++) {
			// Hosts are added in config order, so the first one gets the header background in
			// addItemView.
			addItemView("H", config.hosts.get(i).toString());
		}
		// 端口
		for (int i = 0; i < config.ports.size(); i++) {
			addItemView("P", config.ports.get(i).toString());
		}
		serviceAddressButton.setOnClickListener(addressClickListener);
		serviceAddressText.setOnClickListener(addressClickListener);
		portAddressButton.setOnClickListener(addressClickListener);
		portAddressText.setOnClickListener(addressClickListener);
	}

	@Override
	protected void onPause() {
		super.onPause();
	}

	@Override
	protected void onResume() {
		super.onResume();
		// 添加了新地址～
		if (tztActivityUserAddDialog.addSucceeded) {
			// 新主机地址
			if (tztActivityUserAddDialog.hostAccountText.length() > 4) {
				addItemView("H", tztActivityUserAddDialog.hostAccountText);
				tztActivityUserAddDialog.hostAccountText = "";
				addDialog = new tztActivityUserAddDialog();
				addDialog.finish();
			}
			// 新端口
			else if (tztActivityUserAddDialog.plainAccountText.length() != 0) {
				addItemView("P", tztActivityUserAddDialog.plainAccountText);
				tztActivityUserAddDialog.plainAccountText = "";
				addDialog = new tztActivityUserAddDialog();
				addDialog.finish();
			}
			tztActivityUserAddDialog.addSucceeded = false;
		}
	}

	@Override
	protected void refreshToolButtons() {
		super.refreshToolButtons();
	}

	/**
	 * Silently refuses a missing config or empty text. It refuses with a message a host equal to
	 * jyHost or backupHost (type 0), or a port equal to jyPort or hqPort (type 1). Any other type
	 * passes.
	 */
	boolean canDelete(String itemText, int type) {
		if (config == null || itemText.length() <= 0)
			return false;

		if (type == 0) {
			if (config.jyHost.compareTo(itemText) == 0
					|| config.backupHost.compareTo(itemText) == 0) {
				showMessage("服务器" + itemText + "正在使用,不允许删除!");
				return false;
			}
		}
		else if (type == 1) {
			if (config.jyPort.compareTo(itemText) == 0
					|| config.hqPort.compareTo(itemText) == 0) {
				showMessage("端口" + itemText + "正在使用,不允许删除!");
				return false;
			}
		}
		return true;
	}

	/**
	 * Removes the matching text from the hosts or ports list and then saves. Any other type saves
	 * the config unchanged.
	 */
	void removeItem(String itemText, int type) {
		if (type == 0) {
			config.hosts.remove(itemText);
		}
		else if (type == 1) {
			config.ports.remove(itemText);
		}
		// 保存修改
		config.save();
	}

	/**
	 * The background depends on the target list's current child count: the first row gets the
	 * header drawable and later rows the center drawable. A type other than "H" or "P" inflates a
	 * row but never attaches it.
	 */
	private void addItemView(String type, String text) {
		View view = LayoutInflater.from(this).inflate(
				AppConfig.getLayoutId(instance, "tzt_webuserlayout"), null);
		// The kind letter plus text, e.g. "H" + "example", is what the delete listener later
		// splits apart.
		view.setTag(type + text);
		ImageButton delButton = (ImageButton) view.findViewById(AppConfig
				.getViewId(instance, "tzt_webuserdel"));
		// Tagging the button with its row lets one shared listener reach the row's tag and hide
		// the row after a delete.
		delButton.setTag(view);
		delButton.setOnClickListener(deleteClickListener);
		LinearLayout ll = (LinearLayout) view.findViewById(AppConfig
				.getViewId(instance, "tztjyhqadddellayout"));
		TextView textview = (TextView) view.findViewById(AppConfig.getViewId(
				instance, "tzt_webusertext"));

		if (textview != null)
			textview.setText(text);
		
		textview.setTextColor(navBarStyle == 1 ? Color.DKGRAY : Color.WHITE);

		if (type.equals("H")) {
			Log.e("HING", type);
			if (hostListLayout.getChildCount() == 0) {
				ll.setBackgroundResource(AppConfig.getDrawableId(instance,
						"tzttablegroupcellheader"));
			} else
				ll.setBackgroundResource(AppConfig.getDrawableId(instance,
						"tzttablegroupcellcenter"));
			hostListLayout.addView(view);
		} else if (type.equals("P")) {
			if (portListLayout.getChildCount() == 0) {
				ll.setBackgroundResource(AppConfig.getDrawableId(instance,
						"tzttablegroupcellheader"));
			} else
				ll.setBackgroundResource(AppConfig.getDrawableId(instance,
						"tzttablegroupcellcenter"));
			portListLayout.addView(view);
		}
	}

	/**
	 * 析构函数
	 * */
	@Override
	protected void onDestroy() {
		// The shared config is written once more before the activity is torn down.
		config.save();
		super.onDestroy();
	}
}
