/*
 * Shows one row of a trade query result as a key/value list and lets the user step through the
 * rows and start actions on them. onCreate takes the current page's JyRequestHandler from
 * MessageDispatcher.displayState and keeps its title and row lists, then reads the starting row
 * and the query kind from the intent. The query kind decides which toolbar buttons and menu items
 * appear. refreshToolButtons rebuilds the list for the current position, and onNextPage and
 * onPrevPage move that position and rebuild it. Each action button or menu item passes an
 * ActionType to requestHandler.dispatchAction.
 */
package com.QL.QLRYHAndroid.tzt.android.jybase;

import android.content.DialogInterface;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.widget.ListView;
import android.widget.SimpleAdapter;

import com.QL.QLRYHAndroid.tzt.android.common.ActionType;
import com.QL.QLRYHAndroid.tzt.android.common.AppConfig;
import com.QL.QLRYHAndroid.tzt.android.common.MessageDispatcher;
import com.QL.QLRYHAndroid.tzt.android.common.ToolbarConstants;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;

public class tztActivityjyDetail extends tztActivityjyBase {
	/**
	 * Handler of the page that opened this screen; its titleList, rowList and sortColumn feed the
	 * list, and every action method calls it.
	 */
	JyRequestHandler requestHandler;
	/**
	 * Index into rows of the record shown; it is copied into JyRequestHandler.resultState on every
	 * rebuild.
	 */
	int position;
	ListView listView;

	/**
	 * Adapter keys, paired by position with columnViewIds: KEY fills the key view and VALUE the
	 * value view, so both arrays must stay in the same order.
	 */
	String[] columnNames = { "KEY", "VALUE" };

	/**
	 * Field initializer, so it runs when the activity is constructed, before onCreate.
	 */
	int[] columnViewIds = new int[] {
			AppConfig.getViewId(instance, "tzt_yj_detail_key"),
			AppConfig.getViewId(instance, "tzt_yj_detail_value") };

	/**
	 * References to the handler's own lists, not copies, so changes the handler makes to them show
	 * up on the next rebuild.
	 */
	LinkedList<String> titles = null;
	LinkedList<String[]> rows = null;
	int queryKind = 0;
	/**
	 * Number of rows that fit the screen height; it stays -1 until onCreate computes it, which
	 * turns padding off.
	 */
	private int visibleRowCount = -1;

	int itemLayoutId = 0;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		setContentView(AppConfig.getLayoutId(instance, "tzt_jy_detail"));

		itemLayoutId = AppConfig
				.getLayoutId(instance, "tzt_jy_detail_items");

		listView = (ListView) this.findViewById(AppConfig.getViewId(instance,
				"tzt_jy_detail_listview"));
		listView.setFocusable(false);

		requestHandler = MessageDispatcher.displayState.getCurrentPage();
		if (requestHandler != null) {
			titles = requestHandler.titleList;
			rows = requestHandler.rowList;
		}

		// Row height is taken from the item background's intrinsic height, with 50 px used when no
		// drawable is found.
		Drawable drawable = this.getResources().getDrawable(
				AppConfig.getDrawableId(instance, "tzt_jydetail_item_wxzk"));
		if (drawable == null) {
			visibleRowCount = AppConfig.screenHeight / 50;
		} else {
			visibleRowCount = AppConfig.screenHeight
					/ drawable.getIntrinsicHeight();
		}

		// With no extra, the first row (index 0) is shown.
		position = getIntent().getIntExtra("JYDETAILPOS", 0);
		activityKind = (short) getIntent().getIntExtra("tztActivityKind", 0);

		queryKind = getIntent().getIntExtra("tztQueryActivityKind", 0);
		// Each group of query kinds gets previous/next buttons plus its own action buttons at
		// fixed toolbar slots. The default case gets only previous at slot 1 and next at slot 6.
		// onPrepareOptionsMenu switches on the same groups, so the two switches must be changed
		// together.
		switch (queryKind) {
		case 3805:
		case 3823:
			setToolButtonDefault("上条",
					ToolbarConstants.TZTTBAR_LOCATION_1,
					ToolbarConstants.TZTTBAR_ACTION_PREVPAGE);
			setToolButtonDefault("下条",
					ToolbarConstants.TZTTBAR_LOCATION_3,
					ToolbarConstants.TZTTBAR_ACTION_NEXTPAGE);
			setToolButtonDefault("撤单",
					ToolbarConstants.TZTTBAR_LOCATION_4,
					ToolbarConstants.TZTTBAR_ACTION_REVOCATION);
			break;
		case 3822:
			setToolButtonDefault("上条",
					ToolbarConstants.TZTTBAR_LOCATION_1,
					ToolbarConstants.TZTTBAR_ACTION_PREVPAGE);
			setToolButtonDefault("下条",
					ToolbarConstants.TZTTBAR_LOCATION_3,
					ToolbarConstants.TZTTBAR_ACTION_NEXTPAGE);
			setToolButtonDefault("卖出",
					ToolbarConstants.TZTTBAR_LOCATION_5,
					ToolbarConstants.TZTTBAR_ACTION_SALE);
			break;
		case 4007:
		case 4008:
			setToolButtonDefault("上条",
					ToolbarConstants.TZTTBAR_LOCATION_1,
					ToolbarConstants.TZTTBAR_ACTION_PREVPAGE);
			setToolButtonDefault("下条",
					ToolbarConstants.TZTTBAR_LOCATION_2,
					ToolbarConstants.TZTTBAR_ACTION_NEXTPAGE);
			setToolButtonDefault("撤单",
					ToolbarConstants.TZTTBAR_LOCATION_3,
					ToolbarConstants.TZTTBAR_ACTION_REVOCATION);
			setToolButtonDefault("申购",
					ToolbarConstants.TZTTBAR_LOCATION_4,
					ToolbarConstants.TZTTBAR_ACTION_APPLY);
			break;
		case 4011:
		case 4022:
		case 4061:
			setToolButtonDefault("上条",
					ToolbarConstants.TZTTBAR_LOCATION_1,
					ToolbarConstants.TZTTBAR_ACTION_PREVPAGE);
			setToolButtonDefault("下条",
					ToolbarConstants.TZTTBAR_LOCATION_2,
					ToolbarConstants.TZTTBAR_ACTION_NEXTPAGE);
			setToolButtonDefault("赎回",
					ToolbarConstants.TZTTBAR_LOCATION_3,
					ToolbarConstants.TZTTBAR_ACTION_REDEMPTION);
			setToolButtonDefault("申购",
					ToolbarConstants.TZTTBAR_LOCATION_4,
					ToolbarConstants.TZTTBAR_ACTION_APPLY);
			break;
		case 4013:
			setToolButtonDefault("上条",
					ToolbarConstants.TZTTBAR_LOCATION_1,
					ToolbarConstants.TZTTBAR_ACTION_PREVPAGE);
			setToolButtonDefault("下条",
					ToolbarConstants.TZTTBAR_LOCATION_3,
					ToolbarConstants.TZTTBAR_ACTION_NEXTPAGE);
			setToolButtonDefault("开户",
					ToolbarConstants.TZTTBAR_LOCATION_5,
					ToolbarConstants.TZTTBAR_ACTION_NEWUSER);
			break;
		case 4015:
		case 4016:
		case 4065:
			setToolButtonDefault("上条",
					ToolbarConstants.TZTTBAR_LOCATION_1,
					ToolbarConstants.TZTTBAR_ACTION_PREVPAGE);
			setToolButtonDefault("下条",
					ToolbarConstants.TZTTBAR_LOCATION_3,
					ToolbarConstants.TZTTBAR_ACTION_NEXTPAGE);
			setToolButtonDefault("设置",
					ToolbarConstants.TZTTBAR_LOCATION_5,
					ToolbarConstants.TZTTBAR_ACTION_CONFIG);
			break;
		default:
			setToolButtonDefault("上条",
					ToolbarConstants.TZTTBAR_LOCATION_1,
					ToolbarConstants.TZTTBAR_ACTION_PREVPAGE);
			setToolButtonDefault("下条",
					ToolbarConstants.TZTTBAR_LOCATION_6,
					ToolbarConstants.TZTTBAR_ACTION_NEXTPAGE);
			break;
		}
		// Builds the list for the starting row once the toolbar is set up.
		refreshToolButtons();
		setTitleText(titleText);

	}

	@Override
	protected void refreshToolButtons() {
		super.refreshToolButtons();

		// With no titles the method stops after the base refresh, so the list keeps its old
		// adapter.
		if ((titles == null) || (titles.size() < 1)) {
			return;
		}
		JyRequestHandler.resultState = position;
		String[] rs;
		// An out-of-range position, or missing rows, leaves rs null, so every value shows as "-".
		if (position >= 0 && rows != null && rows.size() > position)
			rs = rows.get(position);
		else
			rs = null;

		// 设置基本表头
		List<Map<String, String>> users = new ArrayList<Map<String, String>>();
		// The sort column's title is skipped, but i still indexes rs, so each value stays under
		// its own title. For example, with 5 titles and sortColumn 2, the rows come from titles 0,
		// 1, 3 and 4.
		for (int i = 0; i < titles.size(); i++) {
			if (i == requestHandler.sortColumn) {
				continue;
			}
			HashMap<String, String> user = new HashMap<String, String>();
			user.put("KEY", titles.get(i));
			// A row shorter than the title list shows "-" for the missing columns.
			if (rs != null && i < rs.length) {
				user.put("VALUE", rs[i]);
			} else {
				user.put("VALUE", "-");
			}
			users.add(user);
		}
		// Pads the list with blank key/value rows up to visibleRowCount so it fills the screen.
		// For example, a height of 800 with 40 px rows gives 20, so 12 listed rows get 8 blank rows.
		// If there are already that many listed rows or more, no padding is added.
		for (int i = users.size(); i < visibleRowCount; i++) {
			HashMap<String, String> user = new HashMap<String, String>();
			user.put("KEY", "");
			user.put("VALUE", "");
			users.add(user);
		}

		// A new adapter is built on each refresh and replaces the old one on the list.
		SimpleAdapter adapter = new SimpleAdapter(this, users, itemLayoutId,
				columnNames, columnViewIds);
		listView.setAdapter(adapter);

	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {

		MenuInflater menuInflater = getMenuInflater();
		menuInflater.inflate(AppConfig.getMenuId(instance, "tztjydetailmenu"),
				menu);
		return super.onCreateOptionsMenu(menu);
	}

	@Override
	public boolean onPrepareOptionsMenu(Menu menu) {

		// The up item steps back and the down item steps forward; these two are only enabled or
		// disabled, never hidden.
		MenuItem quoteMenu = menu.findItem(AppConfig.getViewId(instance,
				"tzt_jy_detail_up"));
		MenuItem promptMenu = menu.findItem(AppConfig.getViewId(instance,
				"tzt_jy_detail_down"));
		// Next is allowed only while a later row exists. With 5 rows it is enabled for positions 0
		// to 3 and disabled at 4, or when rows is null.
		if (rows != null && position < rows.size() - 1) {
			promptMenu.setEnabled(true);
		} else {
			promptMenu.setEnabled(false);
		}

		if (position > 0) {
			quoteMenu.setEnabled(true);
		} else {
			quoteMenu.setEnabled(false);
		}

		MenuItem revocationMenu = menu.findItem(AppConfig.getViewId(instance,
				"tzt_jyquery_revocation"));
		MenuItem sellMenu = menu.findItem(AppConfig.getViewId(instance,
				"tzt_jyquery_sell"));
		MenuItem applyMenu = menu.findItem(AppConfig.getViewId(instance,
				"tzt_jyquery_apply"));
		MenuItem redemptionMenu = menu.findItem(AppConfig.getViewId(instance,
				"tzt_jyquery_redemption"));
		MenuItem SettingMenu = menu.findItem(AppConfig.getViewId(instance,
				"tzt_jyquery_setting"));
		MenuItem newuserMenu = menu.findItem(AppConfig.getViewId(instance,
				"tzt_jyquery_newuser"));

		// Shows only the action items that match the toolbar buttons chosen in onCreate for the
		// same query kind.
		switch (queryKind) {
		case 3805:
		case 3823:
			setItemEnabled(revocationMenu, true);
			setItemEnabled(sellMenu, false);
			setItemEnabled(applyMenu, false);
			setItemEnabled(redemptionMenu, false);
			setItemEnabled(SettingMenu, false);
			setItemEnabled(newuserMenu, false);
			break;
		case 3822:
			setItemEnabled(revocationMenu, false);
			setItemEnabled(sellMenu, true);
			setItemEnabled(applyMenu, false);
			setItemEnabled(redemptionMenu, false);
			setItemEnabled(SettingMenu, false);
			setItemEnabled(newuserMenu, false);
			break;
		case 4007:
		case 4008:
			setItemEnabled(revocationMenu, true);
			setItemEnabled(sellMenu, false);
			setItemEnabled(applyMenu, true);
			setItemEnabled(redemptionMenu, false);
			setItemEnabled(SettingMenu, false);
			setItemEnabled(newuserMenu, false);
			break;
		case 4011:
		case 4022:
		case 4061:
			setItemEnabled(revocationMenu, false);
			setItemEnabled(sellMenu, false);
			setItemEnabled(applyMenu, true);
			setItemEnabled(redemptionMenu, true);
			setItemEnabled(SettingMenu, false);
			setItemEnabled(newuserMenu, false);
			break;
		case 4013:
			setItemEnabled(revocationMenu, false);
			setItemEnabled(sellMenu, false);
			setItemEnabled(applyMenu, false);
			setItemEnabled(redemptionMenu, false);
			setItemEnabled(SettingMenu, false);
			setItemEnabled(newuserMenu, true);
			break;
		case 4015:
		case 4016:
		case 4065:
			setItemEnabled(revocationMenu, false);
			setItemEnabled(sellMenu, false);
			setItemEnabled(applyMenu, false);
			setItemEnabled(redemptionMenu, false);
			setItemEnabled(SettingMenu, true);
			setItemEnabled(newuserMenu, false);
			break;
		default:
			setItemEnabled(revocationMenu, false);
			setItemEnabled(sellMenu, false);
			setItemEnabled(applyMenu, false);
			setItemEnabled(redemptionMenu, false);
			setItemEnabled(SettingMenu, false);
			setItemEnabled(newuserMenu, false);
			break;
		}

		return super.onPrepareOptionsMenu(menu);
	}

	/**
	 * Enables and shows an item together, or disables and hides it, so unavailable actions drop
	 * out of the menu.
	 */
	private void setItemEnabled(MenuItem item, boolean flg) {
		item.setEnabled(flg);
		item.setVisible(flg);
	}

	@Override
	public void onNextPage() {

		// Without a row list the position stays unchanged and nothing is redrawn.
		if (rows == null) {
			return;
		}
		// Clamps at the last index. With an empty list this sets the position to -1, and the
		// rebuild then shows "-" for every value.
		if (position >= rows.size() - 1) {
			position = rows.size() - 1;
		} else {
			position++;
		}
		refreshToolButtons();
	}

	@Override
	public void onPrevPage() {
		// Clamps at 0 without checking rows, so stepping back from the first row just redraws it.
		if (position <= 0) {
			position = 0;
		} else {
			position--;
		}
		refreshToolButtons();
	}

	/**
	 * Each action method passes this activity and a fixed ActionType to the handler, which carries
	 * out the request.
	 */
	@Override
	protected void onRedemption() { // 赎回
		requestHandler.dispatchAction(this, ActionType.TActionJJREDEEMFUND);
	}

	@Override
	protected void onApply() { // 申购
		requestHandler.dispatchAction(this, ActionType.TActionJJAPPLYFUND);
	}

	@Override
	protected void openSwitch() { // 撤单
		requestHandler.dispatchAction(this, ActionType.TActionWITHDRAW);
	}

	@Override
	protected void openTradeAction() { // 卖出
		requestHandler.dispatchAction(this, ActionType.TActionBUYSALE);
	}

	@Override
	protected void onConfig() { // 设置
		requestHandler.dispatchAction(this, ActionType.TActionJJFHTypeChange);
	}

	@Override
	protected void onNewUser() { // 开户
		requestHandler
				.dispatchAction(this, ActionType.TActionJJINZHUCEACCOUNTEx);
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		// Each branch looks up a resource id by name and compares it with the chosen item.
		if (item.getItemId() == AppConfig.getViewId(instance,
				"tzt_jy_detail_up")) {
			onPrevPage();
		} else if (item.getItemId() == AppConfig.getViewId(instance,
				"tzt_jy_detail_down")) {
			onNextPage();
		} else if (item.getItemId() == AppConfig.getViewId(instance,
				"tzt_jyquery_redemption")) {
			onRedemption();
		} else if (item.getItemId() == AppConfig.getViewId(instance,
				"tzt_jyquery_apply")) {
			onApply();
		} else if (item.getItemId() == AppConfig.getViewId(instance,
				"tzt_jyquery_revocation")) {
			openSwitch();
		} else if (item.getItemId() == AppConfig.getViewId(instance,
				"tzt_jyquery_sell")) {
			openTradeAction();
		} else if (item.getItemId() == AppConfig.getViewId(instance,
				"tzt_jyquery_setting")) {
			onConfig();
		} else if (item.getItemId() == AppConfig.getViewId(instance,
				"tzt_jyquery_newuser")) {
			onNewUser();
		}
		// Returns true even for ids that match no branch, so every selection counts as handled
		// here.
		return true;
	}

	@Override
	protected void onDialogAction(DialogInterface dialog, ActionType action) {
		switch (action) {
		case TActionDlgOk:
			// Only OK on a dialog other than the progress dialog hands pendingAction to the
			// handler with -1, and the base class then handles every dialog action.
			if (requestHandler != null && !dialog.equals(progressDialog))
				requestHandler.onDialogResult(this, pendingAction, -1);
			break;
		default:
			break;
		}
		super.onDialogAction(dialog, action);
	}
}
