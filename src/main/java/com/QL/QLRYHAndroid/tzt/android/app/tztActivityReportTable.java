/*
 * Shows a table of securities in a ListView: the user stock list when activityKind is 3404, a
 * ranked list selected by nineCellCode when it is 3407, or the kind-3406 list. Above the list is
 * an optional row of ViewPrice panels for the selected stock that the user can flip. onResume
 * calls reloadData, which asks the shared dataCenter for the report. onDataChanged then takes the
 * ChartController page and its StockGrid and posts a refresh, and refreshToolButtons binds the
 * grid's CellGrid to ReportAdapter. selectedRow and selectedView are shared by the adapter, the
 * click and touch listeners, and the context and options menus. Cell tags of the form "row|flag"
 * let highlight code repaint rows without rebinding them. Vertical flings at the list ends send
 * paging commands to reportTable, and horizontal flings on the activity flip the panels.
 */
package com.QL.QLRYHAndroid.tzt.android.app;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.view.ContextMenu;
import android.view.GestureDetector;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.view.animation.TranslateAnimation;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.ViewFlipper;

import com.QL.QLRYHAndroid.tzt.android.chart.CellGrid;
import com.QL.QLRYHAndroid.tzt.android.chart.ChartController;
import com.QL.QLRYHAndroid.tzt.android.chart.SecurityInfo;
import com.QL.QLRYHAndroid.tzt.android.chart.SeriesHolder;
import com.QL.QLRYHAndroid.tzt.android.chart.StockGrid;
import com.QL.QLRYHAndroid.tzt.android.chart.StockListStore;
import com.QL.QLRYHAndroid.tzt.android.common.ActionType;
import com.QL.QLRYHAndroid.tzt.android.common.AppConfig;
import com.QL.QLRYHAndroid.tzt.android.common.DisplayController;
import com.QL.QLRYHAndroid.tzt.android.common.Logger;
import com.QL.QLRYHAndroid.tzt.android.common.MessageDispatcher;
import com.QL.QLRYHAndroid.tzt.android.common.PacketBits;
import com.QL.QLRYHAndroid.tzt.android.common.Region;
import com.QL.QLRYHAndroid.tzt.android.common.ToolbarConstants;
import com.QL.QLRYHAndroid.tzt.android.protocol.DisplayType;
import com.QL.QLRYHAndroid.tzt.android.protocol.QueryResponse;

import java.util.ArrayList;
import java.util.Date;

/**
 * Implements OnGestureListener only so that onTouchEvent can feed a GestureDetector. onFling is
 * the only callback that does any work.
 */
public class tztActivityReportTable extends tztActivityTztHqBase implements
		GestureDetector.OnGestureListener {

	/**
	 * Gets activity-level touch events from onTouchEvent. Built in onCreate with this activity as
	 * its listener.
	 */
	private GestureDetector gestureDetector;
	private ListView listView;
	private ReportAdapter adapter;
	/**
	 * The grid of cell text and colour that the adapter draws from. refreshToolButtons copies it
	 * from reportTable.painter. It stays null until the first bound refresh, and getView then
	 * leaves rows empty.
	 */
	public CellGrid reportData;
	/**
	 * Derived from activityKind in onCreate and again in reloadData. For kind 3407 it is parsed
	 * from nineCellCode with 4353 as the fallback. It picks the row layout in getView and decides
	 * whether the title header is shown.
	 */
	short dataKind;
	/**
	 * The shared display state. reloadData asks it to show the report, and onDataChanged reads the
	 * resulting page back from it.
	 */
	public DisplayController dataCenter = MessageDispatcher.displayState;

	/**
	 * The page grid of the main chart. onDataChanged sets it. Until then it is null, so every
	 * handler checks it before paging, sorting or reading rows.
	 */
	public StockGrid reportTable = null;
	/**
	 * Read from the "tztNineCell" intent extra and upper-cased when present. For kind 3407 it is
	 * parsed into dataKind.
	 */
	public String nineCellCode = "";
	public SeriesHolder[] rankParams = null;
	/**
	 * Index of the highlighted row in reportTable. It is reset to 0 after a reload or a page
	 * change. onPrepareOptionsMenu treats -1 as "use the first visible row".
	 */
	public int selectedRow = 0;
	/**
	 * Set after a fling requests another page and by onRefresh. The next bound refresh moves the
	 * list to selectedRow and clears the flag. getView also clears it, and zeroes the selection,
	 * when it binds into an empty list.
	 */
	private boolean resetSelection = false;
	/**
	 * True when activityKind is 3404 as onCreate begins. It chooses the user-stock layout and the
	 * extra toolbar buttons.
	 */
	private boolean userStockMode = false;
	/**
	 * The report page taken from dataCenter in onDataChanged. It is told about each newly selected
	 * stock and cleared in onRefreshDone.
	 */
	ChartController reportHolder = null;
	/**
	 * True while refreshToolButtons is running, so that onDataChanged ignores data callbacks that
	 * arrive during binding.
	 */
	boolean refreshing = false;
	/**
	 * The row view currently painted with the selected background. getView and the touch handlers
	 * compare against it to avoid repainting a row that is already highlighted.
	 */
	View selectedView = null;
	/**
	 * Rebuilt by getRankNames. The rank dialog maps the clicked index straight into this list, so
	 * its order must match the labels shown.
	 */
	ArrayList<RankOption> rankOptions = new ArrayList<RankOption>();
	/**
	 * True from the start of a touch scroll until a fling begins. While it is true, the per-row
	 * touch listener in htc mode ignores touches.
	 */
	private boolean scrolling = false;
	/**
	 * Timing for the panel indicator slide. In onCreate it is replaced by the duration of the
	 * tzt_pushleftin animation when flipping is enabled.
	 */
	private long animDuration = 500; // milliseconds
	/**
	 * Vertical distance in pixels from the last ACTION_DOWN to the latest move. Positive means the
	 * finger moved down. Fling paging reads its sign.
	 */
	private int scrollOffset = 0;
	/**
	 * Holds the ViewPrice panels for the selected stock. Its child tags carry the panel index.
	 */
	ViewFlipper mainFlipper = null;
	/**
	 * Holds the single indicator image showing which panel is in front.
	 */
	ViewFlipper splitFlipper = null;
	ImageView splitImage;
	private TranslateAnimation slideAnimation;
	/**
	 * False when the report split style is not 1, or for special-code ranked tables. In that case
	 * the flippers are stretched to full size and applyStockChange is never called.
	 */
	private boolean flipEnabled = true;
	
	/**
	 * Set by reloadData. The next bound refresh then selects row 0 and pushes that stock to
	 * reportHolder and to the panels.
	 */
	private boolean needReload = true;
	/** Set at first and when a stock is added through another screen, so the list loads on resume. */
	private boolean reloadPending = true;
	/**
	 * Used to stretch both flippers when the panel row is not used.
	 */
	private LinearLayout.LayoutParams fullLayoutParams = new LinearLayout.LayoutParams(
			LinearLayout.LayoutParams.FILL_PARENT, LinearLayout.LayoutParams.FILL_PARENT);
	private LinearLayout titleLayout = null;
	private TextView titleView1 = null;
	private TextView titleView2 = null;
	private TextView titleView3 = null;
	private TextView titleView4 = null;
	/**
	 * Number of panels built for the current stock, or 0 after a null stock. It names the
	 * indicator drawables and divides the indicator slide distance.
	 */
	private int splitCount = 4;
	/**
	 * The stock the panels currently show. Its header is compared with each new stock so that
	 * panels are rebuilt only on a real change.
	 */
	private QueryResponse selectedStock = null;
	/**
	 * Set to true only when applyStockChange rebuilt the panels for a different stock.
	 */
	private boolean selectionChanged = false;
	private int lastPosition = -1;
	/**
	 * Caches of the four panel layouts and their ViewPrice children. createSplitLayout fills them
	 * lazily, and they are reused for every later stock.
	 */
	private LinearLayout[] splitLayouts = null;
	private ViewPrice[] splitViews = null;
	
	/**
	 * Pairs a rank label with the command code that the rank dialog passes to
	 * reportTable.onCommand.
	 */
	class RankOption {
		String name = "";
		int code = 0;
		public RankOption(String nameStr, int codeIndex) {
			name = nameStr;
			code = codeIndex;
		}
	}

	/**
	 * Fills the toolbar. In user stock mode it adds five list-editing buttons and defaults for the
	 * hide and back actions at locations 4 and 5. In both modes it sets defaults for options,
	 * orders and refresh at locations 1 to 3. The back default goes to location 4 only outside
	 * user stock mode.
	 */
	void showCycleIndexDialog() {
		if (userStockMode) {
			setToolButton("添加", ToolbarConstants.TZTTBAR_LOCATION_1,
					ToolbarConstants.TZTTBAR_ACTION_USERSTOCKADD, true);
			setToolButton("删除", ToolbarConstants.TZTTBAR_LOCATION_2,
					ToolbarConstants.TZTTBAR_ACTION_USERSTOCKDEL, true);
			setToolButton("上移", ToolbarConstants.TZTTBAR_LOCATION_3,
					ToolbarConstants.TZTTBAR_ACTION_USERSTOCKUP, true);
			setToolButton("下移", ToolbarConstants.TZTTBAR_LOCATION_4,
					ToolbarConstants.TZTTBAR_ACTION_USERSTOCKDOWN, true);
			setToolButton("清空", ToolbarConstants.TZTTBAR_LOCATION_5,
					ToolbarConstants.TZTTBAR_ACTION_USERSTOCKCLEAR, true);
			setToolButtonDefault("隐藏", ToolbarConstants.TZTTBAR_LOCATION_4,
				ToolbarConstants.TZTTBAR_ACTION_USERSTOCKHIDE);
			setToolButtonDefault("返回", ToolbarConstants.TZTTBAR_LOCATION_5,
				ToolbarConstants.TZTTBAR_ACTION_BACK);
		}
		setToolButtonDefault("选项", ToolbarConstants.TZTTBAR_LOCATION_1,
				ToolbarConstants.TZTTBAR_ACTION_OPTION);
		setToolButtonDefault("下单", ToolbarConstants.TZTTBAR_LOCATION_2,
				ToolbarConstants.TZTTBAR_ACTION_ORDERS);
		setToolButtonDefault("刷新", ToolbarConstants.TZTTBAR_LOCATION_3,
				ToolbarConstants.TZTTBAR_ACTION_REFRESH);
		if (!userStockMode) {
			setToolButtonDefault("返回", ToolbarConstants.TZTTBAR_LOCATION_4,
				ToolbarConstants.TZTTBAR_ACTION_BACK);
		}
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// 3404 is the user stock list
		userStockMode = (activityKind == 3404);
		if (userStockMode) {
			setContentView(AppConfig
					.getLayoutId(instance, "tzt_tableuserstocklist"));
		} else {
			setContentView(AppConfig.getLayoutId(instance, "tzt_tablelist"));
		}
		// The layout must be set before this lookup, because both layout variants supply
		// tzt_rt_listview.
		listView = (ListView) findViewById(AppConfig.getViewId(instance,
				"tzt_rt_listview"));
		gestureDetector = new GestureDetector(this);
		showCycleIndexDialog();
		adapter = new ReportAdapter(this);
		listView.setAdapter(adapter);
		// The intent value replaces activityKind, with 3407 as the default. Everything after this
		// point, including dataKind, uses it.
		activityKind = (short) getIntent().getIntExtra("tztActivityKind",
				3407);
		nineCellCode = getIntent().getStringExtra("tztNineCell");
		if (nineCellCode != null) {
			nineCellCode = nineCellCode.toUpperCase();
		} 
		titleLayout = (LinearLayout) findViewById(AppConfig.getViewId(instance,
				"tzt_rt_layout_title"));
		titleView1 = (TextView) findViewById(AppConfig.getViewId(instance,
				"tzt_rt_title1"));
		titleView2 = (TextView) findViewById(AppConfig.getViewId(instance,
				"tzt_rt_title2"));
		titleView3 = (TextView) findViewById(AppConfig.getViewId(instance,
				"tzt_rt_title3"));
		titleView4 = (TextView) findViewById(AppConfig.getViewId(instance,
				"tzt_rt_title4"));
		setTitleText(titleText);
		// Any kind other than these three leaves dataKind at its field default of 0.
		if (activityKind == 3407) {
			dataKind = (short) AppConfig.parseIntOrDefault(nineCellCode,
					4353);
		} else if (activityKind == 3404) {
			dataKind = 2048;
		} else if (activityKind == 3406) {
			dataKind = 0;
		}
		mainFlipper = (ViewFlipper) findViewById(AppConfig.getViewId(
				instance, "tztgallery"));
		splitFlipper = (ViewFlipper) findViewById(AppConfig.getViewId(
				instance, "tztimagegallery"));
		// When the report split style is anything but 1, both flippers fill the screen and panel
		// flipping is switched off.
		if (AppConfig.clientState.styleParams.getReportSplit() != 1) {
			mainFlipper.setLayoutParams(fullLayoutParams);
			splitFlipper.setLayoutParams(fullLayoutParams);
			flipEnabled = false;
		}
		// The animation is loaded only to borrow its duration for the indicator slide.
		if (mainFlipper != null && flipEnabled) {
			Animation animation = AnimationUtils.loadAnimation(this,
					AppConfig.getAnimId(instance, "tzt_pushleftin"));
			animDuration = animation.getDuration();
		}
		// Special-code ranked tables show a four-column title header instead of the panels, so the
		// flippers are stretched and flipping is disabled.
		if (activityKind == 3407
				&& PacketBits.isSpecialCode(dataKind)) {
			titleLayout.setVisibility(View.VISIBLE);
			if (mainFlipper != null) {
				mainFlipper.setLayoutParams(fullLayoutParams);
			}
			if (splitFlipper != null) {
				splitFlipper.setLayoutParams(fullLayoutParams);
			}
			flipEnabled = false;
		} else {
			titleLayout.setVisibility(View.GONE);
		}
		listView.setOnItemClickListener(itemClickListener);
		listView.setOnScrollListener(scrollListener);
		// This listener feeds scrollOffset. In htc mode it is not installed, scrollOffset stays 0,
		// and so the sign checks in fling paging always pass.
		if (!AppConfig.htcEnabled) {
			listView.setOnTouchListener(scrollTouchListener);
		}
		// A long press on a row opens the quick buy and sell menu built in onCreateContextMenu.
		registerForContextMenu(listView);
	}
	
	/**
	 * Returns the stock at selectedRow, or null when no table has arrived yet. It always passes
	 * the result to the inherited setStock, even when null, so the inherited actions act on the
	 * current selection.
	 */
	QueryResponse getSelectedStock() {
		QueryResponse stock = null;
		if (reportTable != null) {
			stock = reportTable.getItemAt(selectedRow);
		}
		setStock(stock);
		return stock;
	}

	/**
	 * Collects up to six items to hide in delme, and later assignments replace earlier ones. For
	 * kind 3406 the block below overwrites every slot, including the screen-switch slot chosen
	 * above. Null slots are items that the inflated menu lacks.
	 */
	@Override
	public boolean onPrepareOptionsMenu(Menu menu) {
		Logger.log("htappdebug", "onPrepareOptionsMenu" + activityKind
				+ menu.size());
		MenuItem item = null;
		MenuItem delme[] = new MenuItem[6];
		QueryResponse stock = getSelectedStock();
		if (activityKind == 3407) {
			// A selection of -1 becomes the first visible row. This happens only for kind 3407,
			// and only after the stock for the old selectedRow has already been fetched.
			selectedRow = (selectedRow == -1 ? listView.getFirstVisiblePosition() : selectedRow);
			delme[0] = menu.findItem(AppConfig.getViewId(instance,
					"tzt_rt_selfstockconfig"));
			delme[1] = menu.findItem(AppConfig.getViewId(instance,
					"tzt_rt_revocation"));
			delme[2] = menu.findItem(AppConfig.getViewId(instance,
					"tzt_rt_index"));
			// Exactly one of the add and remove items is forced visible, depending on whether
			// StockListStore already holds the stock. The other one is queued for hiding.
			if (stock != null) {
				if (StockListStore.isSelected(stock)) {
					item = menu.findItem(AppConfig.getViewId(instance,
							"tzt_rt_outselfstock"));
					delme[3] = menu.findItem(AppConfig.getViewId(instance,
						"tzt_rt_inselfstock"));
				} else {
					item = menu.findItem(AppConfig.getViewId(instance,
							"tzt_rt_inselfstock"));
					delme[3] = menu.findItem(AppConfig.getViewId(instance,
						"tzt_rt_outselfstock"));
				}
				if (item != null) {
					item.setEnabled(true);
					item.setVisible(true);
				}
			}
		} else {
			delme[0] = menu.findItem(AppConfig.getViewId(instance,
					"tzt_rt_selfstock"));
			delme[1] = menu.findItem(AppConfig.getViewId(instance,
					"tzt_rt_inselfstock"));
			delme[2] = menu.findItem(AppConfig.getViewId(instance,
					"tzt_rt_rankparam"));
			delme[3] = menu.findItem(AppConfig.getViewId(instance,
					"tzt_rt_reversesequence"));

		}
		// Special-code stocks lose the screen-switch item, which leads to pages that need a full
		// quote.
		if (stock != null && PacketBits.isSpecialCode(stock.header.code)) {
			delme[4] = menu.findItem(AppConfig.getViewId(instance,
					"tzt_rt_screenswitch"));
		}

		if (activityKind == 3406) {
				delme[0] = menu.findItem(AppConfig.getViewId(instance,
						"tzt_rt_selfstockconfig"));
				delme[1] = menu.findItem(AppConfig.getViewId(instance,
						"tzt_rt_selfstock"));
				delme[2] = menu.findItem(AppConfig.getViewId(instance,
						"tzt_rt_inselfstock"));
				delme[3] = menu.findItem(AppConfig.getViewId(instance,
						"tzt_rt_outselfstock"));
				delme[4] = menu.findItem(AppConfig.getViewId(instance,
						"tzt_rt_rankparam"));
				delme[5] = menu.findItem(AppConfig.getViewId(instance,
						"tzt_rt_reversesequence"));
		}

		// The clean item is hidden for every kind except 3406.
		if (activityKind != 3406) {
			delme[5] = menu.findItem(AppConfig.getViewId(instance,
					"tzt_rt_clean"));
		}

		// Hiding rather than removing the items keeps the inflated menu intact for the next
		// preparation.
		for (int i = 0; i < delme.length; i++) {
			if (delme[i] != null) {
				delme[i].setEnabled(false);
				delme[i].setVisible(false);
				Logger.log("htappdebug",
						"onPrepareOptionsMenu dele" + delme[i].getTitle().toString());
			}
		}
		Logger.log("htappdebug", "onPrepareOptionsMenu end" + menu.size());
		return super.onPrepareOptionsMenu(menu);
	}

	/**
	 * Inflates the full tztreporttablemenu. onPrepareOptionsMenu then hides the items that do not
	 * fit the current kind and stock.
	 */
	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
			Logger.log("htappdebug", "onCreateOptionsMenu");
			getMenuInflater().inflate(
					AppConfig.getMenuId(instance, "tztreporttablemenu"), menu);
			if (menu != null) {
				Logger.log("htappdebug", "onCreateOptionsMenu" + menu.size());
			} else {
				Logger.log("htappdebug", "onCreateOptionsMenu" + "  menu is null");
			}
		return super.onCreateOptionsMenu(menu);
	}

	/**
	 * Calls getSelectedStock first so that every inherited action here, such as buying or adding,
	 * works on the highlighted row.
	 */
	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		Logger.log("htappdebug", "onOptionsItemSelected:" + item.getItemId());
		getSelectedStock();
		// The options item has no action of its own here. openMenu triggers it, and only the
		// superclass handles it.
		if (item.getItemId() == AppConfig.getViewId(instance,"tzt_rt_options")) {
		} else if (item.getItemId() == AppConfig.getViewId(instance,"tzt_rt_orders")) {
			buyStock();
		} else if (item.getItemId() == AppConfig.getViewId(instance,"tzt_rt_refresh")) {
			onRefresh();
		} else if (item.getItemId() == AppConfig.getViewId(instance,
				"tzt_rt_selfstock")) {
			openWatchlist();
		}else if (item.getItemId() == AppConfig.getViewId(instance,
				"tzt_rt_inselfstock")) {
			addUserStock();
		} else if (item.getItemId() == AppConfig.getViewId(instance,
				"tzt_rt_outselfstock")) {
			removeUserStock();
		} else if (item.getItemId() == AppConfig.getViewId(instance,
				"tzt_rt_screenswitch")) {
			// handled in onCreateDialog
			showDialog(AppConfig.getViewId(instance, "tzt_rt_screenswitch"));
		} else if (item.getItemId() == AppConfig.getViewId(instance,
				"tzt_rt_rankparam")) {
			// The rank and screen-switch dialogs are built by onCreateDialog under the same
			// resource ids.
			showDialog(AppConfig.getViewId(instance, "tzt_rt_rankparam"));
		} else if (item.getItemId() == AppConfig.getViewId(instance,
				"tzt_rt_reversesequence")) {
			// Reversing the sort needs a table. Without one the event is reported as not handled.
			if (reportTable == null)
				return false;
			reportTable.onCommand(1740);
		} else if (item.getItemId() == AppConfig.getViewId(instance,
				"tzt_rt_agencytransaction")) {
			buyStock();
		} else if (item.getItemId() == AppConfig.getViewId(instance,
				"tzt_rt_selfstockconfig")) {
			// Toggles the user stock bar between VISIBLE and GONE, and swaps the toolbar
			// location-4 button to the matching show or hide action that onToolAction handles.
			LinearLayout linearLayout = (LinearLayout)findViewById(
					AppConfig.getViewId(instance, "tzt_userstockbarlayout"));
			if(linearLayout.getVisibility() == View.VISIBLE) {
				linearLayout.setVisibility(View.GONE);
				setToolButtonDefault("显示", ToolbarConstants.TZTTBAR_LOCATION_4,
				ToolbarConstants.TZTTBAR_ACTION_USERSTOCKSHOW);
			} else {
				linearLayout.setVisibility(View.VISIBLE);
				setToolButtonDefault("隐藏", ToolbarConstants.TZTTBAR_LOCATION_4,
				ToolbarConstants.TZTTBAR_ACTION_USERSTOCKHIDE);
			}
		} else if (item.getItemId() == AppConfig.getViewId(instance,
				"tzt_rt_index")) {
			openHome();
		} else if (item.getItemId() == AppConfig.getViewId(instance,
			"tzt_rt_revocation")) {
			openSwitch();
		} else if (item.getItemId() == AppConfig.getViewId(instance,
				"tzt_ic_return")) {
			goBack();
		} else if (item.getItemId() == AppConfig.getViewId(instance,
				"tzt_rt_clean")) {
			// Clearing goes through a confirmation; onDialogDone handles the list after the user
			// confirms.
			runActionWithType("确定清空自选股?", 2, ActionType.TActionUserStockClear);
		}
		// Handled items still return the superclass result rather than true.
		return super.onOptionsItemSelected(item);
	}

	// Rank options offered for the market type of the current table
	public String[] getRankNames() {
		// Builds the options from the top nibble of reportTable.stockType. The types -32768 and
		// 20480 get two options. Type 16384 gets two for special codes with low nibble 4, three
		// for other special codes, and four otherwise. Special packets get four, and all other
		// types get seven. With no table the result is an empty array.
		if (rankOptions == null) {
			rankOptions = new ArrayList<RankOption>();
		}
		rankOptions.clear();
		if (reportTable != null) {
			short type = ((short) (PacketBits.getTopNibble(reportTable.stockType)&0xffff));
			if (type != -32768 && type != 20480) {
				if (type == 16384) {
					if (PacketBits.isSpecialCode(reportTable.stockType) && 0x04 == PacketBits.getLowNibble(reportTable.stockType)) {
						RankOption option = new RankOption("最新净值", 1749);
						rankOptions.add(option);
						option = new RankOption("七日增长率", 1750);
						rankOptions.add(option);
					} else if (PacketBits.isSpecialCode(reportTable.stockType)) {
						RankOption option = new RankOption("涨幅", 1741);
						rankOptions.add(option);
						option = new RankOption("累计净值", 1751);
						rankOptions.add(option);
						option = new RankOption("30日增长率", 1752);
						rankOptions.add(option);
					} else {
						RankOption option = new RankOption("涨幅", 1741);
						rankOptions.add(option);
						option = new RankOption("振幅", 1742);
						rankOptions.add(option);
						option = new RankOption("成交量", 1743);
						rankOptions.add(option);
						option = new RankOption("总值", 1745);
						rankOptions.add(option);
					}		
				} else if (PacketBits.isSpecialPacket(reportTable.stockType)) {
					RankOption option = new RankOption("涨幅", 1741);
					rankOptions.add(option);
					option = new RankOption("振幅", 1742);
					rankOptions.add(option);
					option = new RankOption("成交量", 1743);
					rankOptions.add(option);
					option = new RankOption("总值", 1745);
					rankOptions.add(option);
				} else {
					RankOption option = new RankOption("涨幅", 1741);
					rankOptions.add(option);
					option = new RankOption("振幅", 1742);
					rankOptions.add(option);
					option = new RankOption("成交量", 1743);
					rankOptions.add(option);
					option = new RankOption("量比", 1744);
					rankOptions.add(option);
					option = new RankOption("总值", 1745);
					rankOptions.add(option);
					option =new RankOption("委比", 1746);
					rankOptions.add(option);
					option = new RankOption("换手率", 1747);
					rankOptions.add(option);
				}
			} else {
				RankOption option = new RankOption("涨幅", 1741);
				rankOptions.add(option);
				option = new RankOption("振幅", 1742);
				rankOptions.add(option);
			}
		}
		// Index i of the returned labels matches rankOptions.get(i). The rank dialog click handler
		// depends on this.
		final String rankNames[] = new String[rankOptions.size()];
		for (int i = 0; i < rankOptions.size(); i++) {
			rankNames[i] = rankOptions.get(i).name;
		}
		return rankNames;
	}

	@Override
	protected Dialog onCreateDialog(int id) {
		Dialog dialog = null;
		if (id == AppConfig.getViewId(instance, "tzt_rt_rankparam")) {
			final String rankNames[] = getRankNames();
			AlertDialog.Builder builder = new AlertDialog.Builder(this)
					.setTitle(
							AppConfig
									.getStringId(instance,
											"tzt_rt_dialog_rankparam_title"))
					.setItems(
							rankNames,
							new DialogInterface.OnClickListener() {
								@Override
								public void onClick(DialogInterface dialog,
										int which) {
									// A click before any table arrives does nothing.
									if (reportTable == null) {
										return;
									}
									// Each chosen code goes to reportTable.onCommand unchanged.
									// The table re-sorts itself, and the result comes back through
									// a data refresh.
									switch (rankOptions.get(which).code) {
									case 1741:{
										reportTable.onCommand(1741);
										break;
									}
									case 1742:{
										reportTable.onCommand(1742);
										break;
									}
									case 1743:{
										reportTable.onCommand(1743);
										break;
									}
									case 1744:{
										reportTable.onCommand(1744);
										break;
									}
									case 1745:{
										reportTable.onCommand(1745);
										break;
									}
									case 1746:{
										reportTable.onCommand(1746);
										break;
									}
									case 1747:{
										reportTable.onCommand(1747);
										break;
									}
									case 1748:{
										reportTable.onCommand(1748);
										break;
									}
									case 1749:{
										reportTable.onCommand(1749);
										break;
									}
									case 1750:{
										reportTable.onCommand(1750);
										break;
									}
									case 1751:{
										reportTable.onCommand(1751);
										break;
									}
									case 1752:{
										reportTable.onCommand(1752);
										break;
									}
									}
								}
							});
			dialog = builder.create();
		} else if (id == AppConfig.getViewId(instance, "tzt_rt_screenswitch")) {
			AlertDialog.Builder builder = new AlertDialog.Builder(this)
					.setTitle(
							AppConfig
									.getStringId(instance,
											"tzt_rt_dialog_screenswitch_title"))
					.setItems(
							AppConfig.getArrayId(instance,
									"tzt_rt_dialog_screenswitch_items"),
							new DialogInterface.OnClickListener() {
								@Override
								public void onClick(DialogInterface dialog,
										int which) {
									// Refreshes the selection before acting. The index follows the
									// order of the tzt_rt_dialog_screenswitch_items array
									// resource.
									getSelectedStock();
									switch (which) {
									case 0:
										openStockMenu();
										break;
									case 1:
										openDetailPage();
										break;
									case 2:
										MessageDispatcher.postMessage(3447, currentStock, 1);
										break;
									case 3:
										openTransferQuery();
										break;
									case 4:
										openTransfer();
										break;
									}
								}
							});
			dialog = builder.create();
		} else if (id == AppConfig
				.getViewId(instance, "tzt_rt_selfstockconfig")) {
			AlertDialog.Builder builder = new AlertDialog.Builder(this)
					.setTitle(
							AppConfig
									.getStringId(instance,
											"tzt_rt_dialog_selfstockconfig_title"))
					.setItems(
							AppConfig.getArrayId(instance,
									"tzt_rt_dialog_selfstockconfig_items"),
							new DialogInterface.OnClickListener() {
								@Override
								public void onClick(DialogInterface dialog,
										int which) {
									// Option 0 requests the add screen and sets reloadPending, so
									// the list reloads when this activity resumes. Every option,
									// including the clear that still waits for confirmation, ends
									// in an immediate reloadData.
									switch (which) {
									case 0:
										MessageDispatcher.postMessage(3456,
												Integer.valueOf(activityKind), 3);
										reloadPending = true;
										break;
									case 1:
										removeUserStock();
										break;
									case 2:
										StockListStore.moveUp(getSelectedStock());
										break;
									case 3:
										StockListStore.moveDown(getSelectedStock());
										break;
									case 4:
										runActionWithType("确定清空自选股?", 2,
												ActionType.TActionUserStockClear);
										break;
									}
									reloadData();
								}
							});

			dialog = builder.create();
		} else {
			dialog = super.onCreateDialog(id);
		}
		return dialog;
	}

	@Override
	protected void refreshToolButtons() {
		refreshing = true;
		Logger.d("tztActivityReportTable", "OnRefreshUI m_bRefresh=true");
		switch(refreshType){
			case TRefreshNone:
			case TRefreshDealResult:
			    Logger.log("OnRefreshUI TIME",String.valueOf(new Date().getTime()));
			    if (reportTable != null) {
			        // Both values are re-read on every refresh, because the table replaces them
			        // whenever a page or sort changes.
			        reportData = reportTable.painter;
			        rankParams = reportTable.items;
					if (reportData != null) {
						// The adapter is created only if it is missing. Otherwise notifying it
						// rebinds the visible rows from the new reportData.
						if (adapter == null) {
							adapter = new ReportAdapter(this);
							listView.setAdapter(adapter);
						} else {
							adapter.notifyDataSetChanged();
						}
						Logger.log("OnRefreshUI TIME", String.valueOf(new Date()
								.getTime()));
						if (activityKind == 3407
								&& PacketBits.isSpecialCode(dataKind)) {
							// The header needs at least four column titles, otherwise it is
							// hidden.
							if (reportTable != null && reportTable.columnTitles != null
									&& reportTable.columnTitles.length >= 4) {
								// For special codes with low nibble 4 the header has three
								// columns. Column one is fixed at 120 px and column three is
								// hidden. Column two gets the remaining width, for example 480 -
								// 120 - 100 = 260 when the screen is 480 px wide and column four
								// is 100 px wide.
								if (PacketBits.isSpecialCode(dataKind) && 0x04 == PacketBits.getLowNibble(dataKind)) {
									titleView1.setWidth(120);
									int width = AppConfig.screenWidth - 120 - titleView4.getWidth();
									LinearLayout.LayoutParams lpParams = new LinearLayout.LayoutParams(width,
											LinearLayout.LayoutParams.FILL_PARENT);
									titleView2.setGravity(Gravity.CENTER);
									titleView2.setLayoutParams(lpParams);
									titleView3.setVisibility(View.GONE);
								}
								
								titleView1.setText(reportTable.columnTitles[0]);
								titleView2.setText(reportTable.columnTitles[1]);
								titleView3.setText(reportTable.columnTitles[2]);
								titleView4.setText(reportTable.columnTitles[3]);
							} else {
								titleLayout.setVisibility(View.GONE);
							}
						}
						// After a reload or a page change, row 0 becomes the selection if the
						// table has rows. Its stock then goes to reportHolder and, when flipping
						// is enabled, to the panels.
						if (needReload || resetSelection) {
							needReload = false;
							if (reportTable != null) {
								if (reportTable.getCurrentRowSize() > 0) {
									selectedRow = 0;
								}
							}
							QueryResponse stock = getSelectedStock();
							reportHolder.setStock(stock);
							if (flipEnabled && mainFlipper != null) {
								applyStockChange(stock);
							}
						}
						if (resetSelection) {
							listView.smoothScrollBy(0, 0); // ends the fling that asked for the page, which would carry the list on past its rows
							listView.setSelection(selectedRow);
							resetSelection = false;
						}
						// The break leaves the switch, so the base refresh and the flag reset
						// below run only when data was bound. With no table or data, refreshing
						// is cleared before the return.
						break;
					}
			    }
			    refreshing = false;
			    return;
			default:
				break;
		}
		super.refreshToolButtons();
		refreshing = false;
		Logger.d("tztActivityReportTable","OnRefreshUI m_bRefresh=false");
	}

	/**
	 * Handles the user stock toolbar. Move up and move down change both StockListStore and the
	 * table in memory, so the list redraws at once without waiting for a server reload.
	 */
	@Override
	protected void onToolAction(ToolbarConstants action) {
		switch (action) {
		case TZTTBAR_ACTION_USERSTOCKADD:
			MessageDispatcher.postMessage(3456,
					Integer.valueOf(activityKind), 3);
			reloadPending = true;
			break;
		case TZTTBAR_ACTION_USERSTOCKDEL:
			removeUserStock();
			break;
		case TZTTBAR_ACTION_USERSTOCKUP:
			// Moving up needs a row above the selection, so selectedRow must be at least 1. The
			// selection follows the moved row.
			if (reportTable != null && selectedRow >= 1) {
				StockListStore.moveUp(getSelectedStock());
				reportTable.moveItem(selectedRow, true);
				selectedRow--;
				adapter.notifyDataSetChanged();
			}
			break;
		case TZTTBAR_ACTION_USERSTOCKDOWN:
			// Moving down needs a row below the selection. With 10 rows, selectedRow may be at
			// most 8.
			if (reportTable != null && selectedRow <= reportTable.getCurrentRowSize() -2) {
				StockListStore.moveDown(getSelectedStock());
				reportTable.moveItem(selectedRow, false);
				selectedRow++;
				adapter.notifyDataSetChanged();
			}
			break;
		case TZTTBAR_ACTION_USERSTOCKCLEAR:
			runActionWithType("确定清空自选股?", 2, ActionType.TActionUserStockClear);
			break;
		case TZTTBAR_ACTION_USERSTOCKHIDE: {
			setToolButtonDefault("显示", ToolbarConstants.TZTTBAR_LOCATION_4,
				ToolbarConstants.TZTTBAR_ACTION_USERSTOCKSHOW);
			LinearLayout linearLayout = (LinearLayout)findViewById(
					AppConfig.getViewId(instance, "tzt_userstockbarlayout"));
			if(linearLayout != null) {
				// INVISIBLE keeps the bar's space in the layout, unlike the GONE used by the
				// options-menu toggle.
				linearLayout.setVisibility(View.INVISIBLE);
			}
			break;
		}
		case TZTTBAR_ACTION_USERSTOCKSHOW: {
			setToolButtonDefault("隐藏", ToolbarConstants.TZTTBAR_LOCATION_4,
				ToolbarConstants.TZTTBAR_ACTION_USERSTOCKHIDE);
			LinearLayout linearLayout = (LinearLayout)findViewById(
					AppConfig.getViewId(instance, "tzt_userstockbarlayout"));
			if(linearLayout != null) {
				linearLayout.setVisibility(View.VISIBLE);
			}
			break;
		}
		default:
			break;
		}

	}

	/**
	 * A long press first selects the row the same way a tap does, then shows the quick buy and
	 * sell menu. Rows past the table's data get no menu items.
	 */
	@Override
	public void onCreateContextMenu(ContextMenu menu, View v,
			ContextMenu.ContextMenuInfo menuInfo) {
		super.onCreateContextMenu(menu, v, menuInfo);
		AdapterView.AdapterContextMenuInfo info = (AdapterView.AdapterContextMenuInfo) menuInfo;
		if (reportTable != null) {
			QueryResponse stock = reportTable.getItemAt(info.position);
			if (stock != null) {
				if (selectedRow != info.position) {
					selectedRow = info.position;
					// Every on-screen row is reset to the plain background. updateRowBackgrounds
					// then gives the cells of the newly selected row their strong fourth-column
					// variant.
					for (int i = 0; i < listView.getChildCount(); i++) {
						LinearLayout linearLayout = (LinearLayout) listView
								.getChildAt(i);
						linearLayout.setBackgroundResource(AppConfig
								.getDrawableId(instance, "tzt_table_xk"));
						updateRowBackgrounds(linearLayout, selectedRow);
					}
					info.targetView.setBackgroundResource(AppConfig
							.getDrawableId(instance, "tzt_table_xkz"));
					selectedView = info.targetView;
					reportHolder.setStock(stock);
				}
				menu.setHeaderTitle(AppConfig.getStringId(instance,
						"tzt_quick_buysell"));
				getMenuInflater().inflate(
						AppConfig.getMenuId(instance, "tztquickbuysell"),
						menu);
				MenuItem item = null;
				MenuItem menuItem = null;
				// Shows the add or remove item that fits the stock's current membership in
				// StockListStore and hides the other one.
				if (stock != null) {
					if (StockListStore.isSelected(stock)) {
						menuItem = menu.findItem(AppConfig.getViewId(instance,
								"tzt_quick_outselfstock"));
						item = menu.findItem(AppConfig.getViewId(instance,
							"tzt_quick_inselfstock"));
					} else {
						menuItem = menu.findItem(AppConfig.getViewId(instance,
								"tzt_quick_inselfstock"));
						item = menu.findItem(AppConfig.getViewId(instance,
							"tzt_quick_outselfstock"));
					}
					if (menuItem != null) {
						menuItem.setEnabled(true);
						menuItem.setVisible(true);
					}
				} else {
					menuItem = menu.findItem(AppConfig.getViewId(instance,
							"tzt_quick_outselfstock"));
					item = menu.findItem(AppConfig.getViewId(instance,
							"tzt_quick_inselfstock"));
					if (menuItem != null) {
						menuItem.setEnabled(false);
						menuItem.setVisible(false);
					}
				}
				if(item != null) {
					item.setEnabled(false);
					item.setVisible(false);
				}
			}
		}

	}

	/**
	 * Refreshes the selection, then returns true only for the four quick items, so other items
	 * fall through to other handlers.
	 */
	@Override
	public boolean onContextItemSelected(MenuItem item) {
		getSelectedStock();
		if (item.getItemId() == AppConfig.getViewId(instance, "tzt_quick_buy")) {
			buyStock();
			return true;
		} else if (item.getItemId() == AppConfig.getViewId(instance,
				"tzt_quick_sell")) {
			openTradeAction();
			return true;
		} else if (item.getItemId() == AppConfig.getViewId(instance,
		"tzt_quick_inselfstock")) {
			addUserStock();
			return true;
		} else if (item.getItemId() == AppConfig.getViewId(instance,
				"tzt_quick_outselfstock")) {
			removeUserStock();
			return true;
		}
		return false;
	}
	
	/**
	 * Tells data rows from blank padding rows by whether column 2 holds text. The absolute
	 * position is converted to a child index, for example position 25 with first visible 20 gives
	 * child 5. The row must therefore be on screen.
	 */
	private boolean hasPriceText(int pos) {
		int morePos = pos - listView.getFirstVisiblePosition();
		LinearLayout linearLayout = (LinearLayout) listView.getChildAt(morePos);
		TextView textView = (TextView) linearLayout.findViewById(AppConfig
				.getViewId(instance, "tzt_rt_col2"));
		return !textView.getText().toString().trim().equals("");
	}
	
	/**
	 * The first tap on a row selects it and repaints the highlights. A second tap on the already
	 * selected row posts message 3401 with its stock, but only when the row shows a price. Taps on
	 * padding rows past the table's rows are ignored.
	 */
	private AdapterView.OnItemClickListener itemClickListener = new AdapterView.OnItemClickListener() {

		@Override
		public void onItemClick(AdapterView<?> parent, View view, int pos,
				long id) {
			if (reportTable == null || pos >= reportTable.getCurrentRowSize())
				return;
			if (selectedRow != pos) {
				LinearLayout linearLayout = null;
				// remove the highlight of the old selection
				for (int i = 0; i < parent.getChildCount(); ++i) {
					linearLayout = (LinearLayout) parent.getChildAt(i);
					linearLayout.setBackgroundResource(AppConfig.getDrawableId(
							instance, "tzt_table_xk"));
					// pos is the row about to be selected, so its fourth-column cell gets the
					// strong variant.
					updateRowBackgrounds(linearLayout, pos);
				}
				selectedRow = pos;
				view.setBackgroundResource(AppConfig.getDrawableId(instance,
						"tzt_table_xkz"));
				selectedView = view;
				reportHolder.setStock(getSelectedStock());
				// The panels are rebuilt only when flipping is on. applyStockChange skips the
				// rebuild if the stock is unchanged.
				if (flipEnabled && mainFlipper != null) {
					applyStockChange(getSelectedStock());
				}
			} else {
				if (hasPriceText(pos)) {
					MessageDispatcher.postMessage(3401,
							reportTable.getItemAt(selectedRow),
							1);
				}
			}
		}
	};

	/**
	 * Handles taps on the fourth-column cell. Unlike a row tap, a single tap both selects the row
	 * and posts message 3401. The row index comes from the "row|flag" tag that bindColumn set.
	 */
	private View.OnClickListener buttonClickListener = new View.OnClickListener() {

		@Override
		public void onClick(View v) {
			if (reportTable == null || listView == null || v == null) {
				return;
			}
			// A missing tag, an unparsable one, or the "-1" tag given to blank padding cells ends
			// the click without any change.
			int pos = -1;
			String tags[] = { "-1", "-1" };
			try {
				Object tagObj = v.getTag();
				if (tagObj != null) {
					tags = AppConfig.split(tagObj.toString(), "|");
					if (tags != null && tags.length >= 1) {
						pos = Integer.parseInt(tags[0]);
						if (pos == -1)
							return;
					} else {
						return;
					}
				} else {
					return;
				}
			} catch (Exception e) {
				return;
			}
			if (pos != selectedRow) {
				int morePos = pos;
				// remove the highlight of the old selection
				for (int i = 0; i < listView.getChildCount(); ++i) {
					LinearLayout linearLayout = (LinearLayout) listView
							.getChildAt(i);
					if (linearLayout != null) {
						linearLayout.setBackgroundResource(AppConfig
								.getDrawableId(instance, "tzt_table_xk"));
						updateRowBackgrounds(linearLayout, morePos);
					}
				}
				// The cell's parent is the row, so the highlight goes on the row rather than on
				// the cell.
				View parentLayout = (View) v.getParent();
				if (parentLayout != null) {
					parentLayout.setBackgroundResource(AppConfig.getDrawableId(
							instance, "tzt_table_xkz"));
					selectedView = parentLayout;
				}
				selectedRow = pos;
			}
			if (hasPriceText(pos)) {
				QueryResponse stock = reportTable
						.getItemAt(selectedRow);
				if (stock != null) {
					setStock(stock);
					MessageDispatcher.postMessage(3401,
							stock, 1);
				}
			}
		}
	};

	/**
	 * Repaints the tagged cells of one row from their "row|flag" tags. A cell tagged with row pos
	 * gets the selected variant of its up or down background, and other tagged cells get the plain
	 * variant. For example, tag "7|1" gives tztreportdownbg1 when pos is 7 and tztreportdownbg
	 * when pos is 3. Cells tagged "-1" and untagged cells are left alone. Every child is assumed
	 * to be a TextView.
	 */
	private void updateRowBackgrounds(LinearLayout linearLayout, int pos) {
		for (int i = 0; i < linearLayout.getChildCount(); i++) {
			TextView txtCol = (TextView) linearLayout.getChildAt(i);
			if (txtCol != null) {
				String tags[] = { "-1", "-1" };
				try {
					Object tagObj = txtCol.getTag();
					if (tagObj != null) {
						tags = AppConfig.split(tagObj.toString(), "|");
					} else {
						continue;
					}
				} catch (Exception e) {
					return;
				}
				if (tags != null && tags.length >= 2) {
					if (tags[0].equals(String.valueOf(pos))) {
						// This background is replaced straight away whenever the flag is 0 or 1.
						txtCol.setBackgroundResource(AppConfig.getDrawableId(
								instance, "tzt_table_xkz"));
						if (tags[1].equals("0")) {
							txtCol.setBackgroundResource(AppConfig
									.getDrawableId(instance, "tztreportupbg1"));
						} else if (tags[1].equals("1")) {
							txtCol.setBackgroundResource(AppConfig
									.getDrawableId(instance, "tztreportdownbg1"));
						}
					} else if (!tags[0].equals("-1")) {
						if (tags[1].equals("0")) {
							txtCol.setBackgroundResource(AppConfig.getDrawableId(
									instance, "tztreportupbg"));
						} else if (tags[1].equals("1")) {
							txtCol.setBackgroundResource(AppConfig.getDrawableId(
									instance, "tztreportdownbg"));
						}
					}
				}
			}
		}
	}
	/**
	 * Turns flings at either end of the list into page requests. m_iFirstItem remembers the first
	 * visible row at the previous fling.
	 */
	private AbsListView.OnScrollListener scrollListener = new AbsListView.OnScrollListener() {
		private int m_iFirstItem = 0;
		@Override
		public void onScroll(AbsListView view, int firstVisibleItem,
				int visibleItemCount, int totalItemCount) {

		}

		@Override
		public void onScrollStateChanged(AbsListView view, int scrollState) {
			switch (scrollState) {
			case AbsListView.OnScrollListener.SCROLL_STATE_TOUCH_SCROLL:
				scrolling = true;
				// In htc mode a touch scroll clears the pressed highlight from every on-screen row
				// except the selected one.
				if (AppConfig.htcEnabled) {
					for (int i = 0; i < view.getChildCount(); i++) {
						if (view.getFirstVisiblePosition() + i != selectedRow) {
							LinearLayout v = (LinearLayout) view.getChildAt(i);
							v.setBackgroundResource(AppConfig.getDrawableId(
									instance, "tzt_table_xk"));
							selectedView = null;
						}
					}
				}
				break;
			case AbsListView.OnScrollListener.SCROLL_STATE_FLING:
				scrolling = false;
				// Paging needs a table with more than one item.
				if (reportTable != null && reportTable.getItemCount() > 1) {
					
					// This is the top case: the list was at row 0 and still is, and the drag went
					// down or stayed still. It sends command 1739, which the log labels as
					// previous page. For example, m_iFirstItem 0, first visible 0 and scrollOffset
					// 40 all qualify.
					if (view.getFirstVisiblePosition() == 0
							&& m_iFirstItem == 0 && scrollOffset >= 0) {
						
						Logger.log("SCROLL_STATE_FLING", "上一页view.getFirstVisiblePosition() m_iFirstItem"
								+ m_iFirstItem + "m_nScroll" + scrollOffset);
						reportTable.onCommand(1739);
						resetSelection = true;
					} else if (m_iFirstItem == view.getFirstVisiblePosition()
							&& m_iFirstItem
									+ view.getVerticalFadingEdgeLength() >= view
									.getChildCount() && scrollOffset <= 0) {
						Logger.log("SCROLL_STATE_FLING", "下一页  m_iFirstItem"
								+ m_iFirstItem + "view.getFirstVisiblePosition()"
								+ view.getFirstVisiblePosition() + "view.getChildCount()" + view.getChildCount() + "m_nScroll" + scrollOffset);
						reportTable.onCommand(1738);
						resetSelection = true;
					}
					// Updated after every fling on a table with more than one item, so the next
					// fling compares against this position.
					m_iFirstItem = view.getFirstVisiblePosition();
				}
				break;
			}
		}
	};
	/**
	 * Measures vertical drag for fling paging. Returning false lets the list scroll as usual. For
	 * example, a down at y 300 and a move to y 260 give scrollOffset -40, an upward drag.
	 */
	private View.OnTouchListener scrollTouchListener = new View.OnTouchListener() {
		int downY = -1;

		@Override
		public boolean onTouch(View v, MotionEvent event) {
			switch (event.getAction()) {
			case MotionEvent.ACTION_DOWN:
				downY = (int) event.getY();
				break;
			case MotionEvent.ACTION_MOVE:
				scrollOffset = (int) (event.getY() - downY);
				Logger.log("---- m_nScroll ----", scrollOffset + "");
				break;
			}
			return false;
		}
	};

	/**
	 * Binds four text columns per row from reportData. It pads the list with blank rows so the
	 * screen is always full.
	 */
	private class ReportAdapter extends BaseAdapter {

		private LayoutInflater inflater;
		private int visibleRows = -1;

		public ReportAdapter(Context context) {
			inflater = LayoutInflater.from(context);
		}

		@Override
		public int getCount() {
			// In htc mode the count is the grid's rows, or 20 before data arrives. Otherwise
			// visibleRows is computed once as screen height divided by the highlight drawable's
			// height, capped at 20; for example 800 / 60 gives 13. With data, the count is the
			// larger of the table's visible count and that value.
			int size = 20;			
			if (AppConfig.htcEnabled) {				
				// null is ok, means no data
				if (reportData != null) {
					size = reportData.getRows();
				}
			} else {
				if (visibleRows == -1) {
					Drawable backgroudDrawable = getResources().getDrawable(
							AppConfig.getDrawableId(instance, "tzt_table_xkz"));
					int rowHeight = backgroudDrawable.getIntrinsicHeight();
					visibleRows = Math.min(AppConfig.screenHeight / rowHeight, 20);
				}
				if (reportData != null && reportTable != null) {
					size = Math.max(reportTable.getVisibleCount(), visibleRows);
					
				} else {
					size = visibleRows;
				}
			}
			return size;
		}

		/**
		 * Rows are not backed by objects, so the position stands in for both the item and its id.
		 */
		@Override
		public Object getItem(int position) {
			return position;
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		/**
		 * A recycled row keeps the layout chosen when it was inflated: tzt_table_item3 for special
		 * codes with low nibble 4, tztreportlistactivitynew otherwise.
		 */
		@Override
		public View getView(final int position, View convertView, ViewGroup parent) {
			ViewHolder holder = null; // view cache
			View rowView = convertView; // reuse
			try {
				if (rowView != null) {
					holder = (ViewHolder) rowView.getTag();
				} else { // no cached view
					if (PacketBits.isSpecialCode(dataKind) && 0x04 == PacketBits.getLowNibble(dataKind)) {
						rowView = inflater.inflate(AppConfig.getLayoutId(instance, "tzt_table_item3"), null);
					} else {
						rowView = inflater.inflate(AppConfig.getLayoutId(
								instance, "tztreportlistactivitynew"), null);
					}
					holder = new ViewHolder();
					holder.col1 = (TextView) rowView.findViewById(AppConfig
							.getViewId(instance, "tzt_rt_col1"));
					holder.col2 = (TextView) rowView.findViewById(AppConfig
							.getViewId(instance, "tzt_rt_col2"));
					holder.col3 = (TextView) rowView.findViewById(AppConfig
							.getViewId(instance, "tzt_rt_col3"));
					holder.col4 = (TextView) rowView.findViewById(AppConfig
							.getViewId(instance, "tzt_rt_col4"));
					rowView.setTag(holder); // cache view
				}
			} catch (NullPointerException e) {
				return rowView;
			}
			if (holder != null) {
				try {
					if (reportData != null) {
						// All four columns are read before binding, because column 4's colour
						// depends on whether every column is blank.
						String[] texts = new String[4];
						int[] colors = new int[4];
						for (int i = 0; i < 4; i++) {
							texts[i] = reportData.getText(position, i);
							colors[i] = reportData.getValue(position, i);
						}
						
						bindColumn(1, holder.col1, texts[0], colors[0], position);
						bindColumn(2, holder.col2, texts[1], colors[1], position);
						bindColumn(3, holder.col3, texts[2], colors[2], position);
						// A row with all four columns blank is a padding row. It sends colour -2
						// so bindColumn makes the fourth cell transparent and tags it "-1", which
						// makes click and highlight code skip it.
						if(texts[0].equals("") && texts[1].equals("") && texts[2].equals("") && texts[3].equals("")) {
							bindColumn(4, holder.col4, texts[3], -2, position);
						}else {
							bindColumn(4, holder.col4, texts[3], colors[3], position);
						}
					}
					// When the list has no children and a page change is pending, the first row
					// bound resets the selection to 0.
					if(parent.getChildCount() == 0 && resetSelection) {
						selectedRow = 0;
						resetSelection = false;
					}
		            if (selectedRow == position) {
		            	// A row that is already the selectedView is not repainted.
		            	if(selectedView == null || !selectedView.equals(rowView)) {
		            		rowView.setBackgroundResource(AppConfig.getDrawableId(instance, "tzt_table_xkz"));
		            		selectedView = rowView;
		            	}
		            } else {
		            	rowView.setBackgroundResource(AppConfig.getDrawableId(instance,"tzt_table_xk"));
					}
		            
					// Padding rows past the table's data are disabled.
					if (reportTable != null && position < reportTable.getCurrentRowSize()) {
						rowView.setEnabled(true);
					} else {
						rowView.setEnabled(false);
					}
					// The fourth cell gets the shared click listener, which reads the row from the
					// tag that bindColumn just set.
					holder.col4.setOnClickListener(buttonClickListener);
					
					if(AppConfig.htcEnabled) {
						// In htc mode each bind installs a new touch listener. It paints a pressed
						// highlight on ACTION_DOWN, clears it on ACTION_UP, and then hands the
						// event to the row's own handling so clicks still fire.
						rowView.setOnTouchListener(new View.OnTouchListener(){

							@Override
							public boolean onTouch(View view, MotionEvent event) {
								boolean reValue = false;
								if (reportTable == null || position >= reportTable.getCurrentRowSize()
										|| scrolling)
									return reValue;
								switch (event.getAction()) {
								case MotionEvent.ACTION_DOWN:
									if(selectedView == null || !selectedView.equals(view)) {
										view.setBackgroundResource(AppConfig.getDrawableId(instance, "tzt_table_xkz"));
										if (selectedView!=null) {
											selectedView.setBackgroundResource(AppConfig.getDrawableId(instance,"tzt_table_xk"));
										}
										selectedView = view;
									}
									
									break;
								case MotionEvent.ACTION_UP:
									view.setBackgroundResource(AppConfig.getDrawableId(instance,"tzt_table_xk"));
									selectedView = null;
									break;
								}
								reValue = view.onTouchEvent(event);
								return reValue;
							}
				        
				        });
					}
			    } catch (NullPointerException e) {
			    	// a partly bound row is still returned
			    }
			}
		    return rowView;
		}
		
		/**
		 * Null views or text are skipped. A colour of -1 stays -1, which as an ARGB int is opaque
		 * white, and any other value gets full alpha, for example 0x00FF00 becomes 0xFF00FF00.
		 * Column 2 is white unless the table type is a special code. Column 4 is white on a
		 * coloured background, and the other columns take the colour as text colour.
		 */
		private void bindColumn(int col, TextView textView, String value,
				int unsigned24RGB, int row) {
			int color = -1;
			if (textView == null || value == null)
				return;
			value = value.trim();
			boolean isEqual = (value.compareTo("") == 0);
			// -1 keeps the default colour, -2 marks a row without any text
			if (unsigned24RGB != -1) {
				color = unsigned24RGB | 0xFF000000;
			} 
			if (2 == col && !PacketBits.isSpecialCode(reportTable.stockType)) {
				textView.setTextColor(getResources().getColor((AppConfig.getColorId(instance,
						"tzt_white"))));
			} else if (4 == col) {
				textView.setTextColor(getResources().getColor((AppConfig.getColorId(instance,
						"tzt_white"))));
				// For non-blank text, any colour other than the client's up colour gets the up
				// background and flag 0. The up colour itself gets the down background and flag 1.
				// Selected rows use the variants ending in 1. The flag is what
				// updateRowBackgrounds reads later.
				if (!isEqual) {
					if (color != (0xFF000000 | AppConfig.clientState.upColor)) {
						if(selectedRow == row) {
							textView.setBackgroundResource(AppConfig.getDrawableId(instance, "tztreportupbg1"));							
						} else {
							textView.setBackgroundResource(AppConfig.getDrawableId(instance, "tztreportupbg"));
						}
						textView.setTag(row + "|" + 0);
					} else {
						if(selectedRow == row) {
							textView.setBackgroundResource(AppConfig.getDrawableId(instance, "tztreportdownbg1"));	
						} else {
							textView.setBackgroundResource(AppConfig.getDrawableId(instance, "tztreportdownbg"));
					    }
						textView.setTag(row + "|" + 1);
					}
				 } else {
					 // Blank text in a data row keeps an up background tagged with its row. Blank
					 // text in a padding row, marked -2, turns transparent with the "-1" row tag.
					 if(unsigned24RGB != -2) {
						 textView.setBackgroundResource(AppConfig.getDrawableId(instance, "tztreportupbg"));
						 textView.setTag(row + "|" + 0);
					 } else {
					     textView.setBackgroundColor(Color.TRANSPARENT);
					     textView.setTag("-1" + "|" + 0);
					 }
	             }
			} else {
				textView.setTextColor(color);
			}
			// Every column gets the client's minimum font size on each bind.
			textView.setTextSize(AppConfig.clientState.minFontSize);
			
			textView.setText(value);
		}
	}

	/**
	 * Cached as the row's tag. The column views carry their own separate tags, which bindColumn
	 * uses for "row|flag" strings.
	 */
	class ViewHolder {
		TextView col1;
		TextView col2;
		TextView col3;
		TextView col4;
	}

	public void reloadData() {
		// Each supported kind sets up its own SecurityInfo and dataKind. Any other kind returns
		// without a request and leaves needReload untouched.
		SecurityInfo si = new SecurityInfo();
		if (activityKind == 3407) {
			dataKind = (short) AppConfig.parseIntOrDefault(nineCellCode,
					4353);
			si.set("", dataKind, (short) 0,
					(short) 1,
					(short) 0);
		} else if (activityKind == 3404) {
			dataKind = 2048;
			si.set("", (short) 0, (short) 0,
					(short) 3, (short) 0);
		} else if (activityKind == 3406) {
			dataKind = 0;
			si.set("", (short) 0, (short) 0,
					(short) 4,
					(short) 3);
		} else {
			return;
		}
		// Marked before the request so that the refresh that binds the new data resets the
		// selection to row 0.
		needReload = true;
		Logger.d("tztActivityReportTable", "ForceReloadData");
		dataCenter.showReport(si, activityKind, this, 1);
	}

	@Override
	public void onDataChanged() {
		// Callbacks that arrive while refreshToolButtons runs are dropped rather than queued.
		if (refreshing) {
			Logger.d("tztActivityReportTable", "LoadData m_bRefresh=true");
		} else { 
			Object page = dataCenter.getPageFor(DisplayType.TDisReport);
			// The table is taken only when the report page is a ChartController with a main chart
			// and a grid. Only then is this activity registered with ActivityLauncher and a
			// refresh posted.
			if (page != null && page instanceof ChartController) {
				reportHolder = (ChartController) page;
				if (reportHolder != null && reportHolder.getMainChart() != null
						&& reportHolder.getMainChart().getAdlPage() != null) {
					reportTable = reportHolder.getMainChart().getAdlPage();
					if (reportTable != null) {
						ActivityLauncher.getInstance().addActivity(tztActivityReportTable.this);
						postRefresh();
					}
				}
			}
		}

	}

	/**
	 * After the superclass opens the menu, it fires the options item directly.
	 */
	@Override
	protected void openMenu() {
		super.openMenu();
		optionsMenu.performIdentifierAction(
				AppConfig.getViewId(instance, "tzt_rt_options"), 0);
	}

	/**
	 * Clears the holder's selected stock each time the activity resumes without a reload.
	 */
	@Override
	public void onRefreshDone() {
		if (reportHolder != null) {
			reportHolder.selectStock((QueryResponse)null);
		}
	}

	/**
	 * Only user-stock tables and kind 3406 reload on refresh. For other kinds the refresh action
	 * does nothing here. A reload starts again at row 0 and jumps the list there.
	 */
	@Override
	public void onRefresh() {
		if (reportTable != null && (reportTable.isUserStockMode() || activityKind == 3406)) {
	   	    resetSelection = true;
	   	    selectedRow = 0;
	   	    reloadData();
		}
	}
	
	@Override
	public void onDialogDone() {
		// A confirmed add, delete or clear changed the stored list: the user stock (or recent) list shows it.
		onRefresh();
	}

	@Override
	protected void onPause() {
		super.onPause();
	}

	/**
	 * reloadPending starts true, so the first resume loads the list. Later resumes reload only
	 * after the add screen was requested.
	 */
	@Override
	protected void onResume() {
		super.onResume();
		if (reloadPending) {
			reloadData();
			reloadPending = false;
		} else {
	        onRefreshDone();
		}
	}
	
	/**
	 * Returns whether the stock differs from the one the panels last showed, comparing headers. A
	 * null stock only clears selectedStock and sets splitCount to 0, leaving the panels in place.
	 * A changed stock rebuilds mainFlipper with 1 panel for special codes, 3 for special packets
	 * and 4 otherwise.
	 */
	public boolean applyStockChange(QueryResponse stock) {
		boolean changed = true;
		int newCount = 4;
		int lastSelected = 0;
		selectionChanged = false;
		if (stock == null) {
			changed = (selectedStock != null);
			splitCount = 0;
			selectedStock = stock;
		} else {
			changed = (selectedStock != null) ? !(selectedStock.header.matches(stock.header)) : true;
			selectedStock = stock;
			if (changed) {
				if (PacketBits.isSpecialCode(selectedStock.header.code)) {
					newCount = 1;
				} else if (PacketBits.isSpecialPacket(selectedStock.header.code))  {	
					newCount = 3;
				} else {
					newCount = 4;
				}
				if (changed) { 
					// The tag of the front panel gives its index, so the same panel stays in front
					// after the rebuild.
					if (mainFlipper.getChildCount() > 0) {
						lastSelected = AppConfig.parseIntOrDefault(mainFlipper.getCurrentView().getTag().toString(), 0);
					}
					mainFlipper.removeAllViews();
					if (newCount != 1) {
						// Panels are added starting at the previous front index and then wrap
						// around. For example, lastSelected 2 with 4 panels gives the order 2, 3,
						// 0, 1. lastSelected 3 with only 3 panels resets to 0 and gives 0, 1, 2.
						if (lastSelected >= newCount) {
							lastSelected = 0;
						}
						for (int i = lastSelected; i< newCount; i++) {
							ViewPrice view = getSplitView(i);
							view.setPageData(selectedStock);
							mainFlipper.addView(createSplitLayout(i, newCount));
						}
						for (int i = 0; i< lastSelected; i++) {
							ViewPrice view = getSplitView(i);
							view.setPageData(selectedStock);
							mainFlipper.addView(createSplitLayout(i, newCount));
					    }
					} else { // one single view
						// A single-panel stock always uses panel index 1.
						ViewPrice view = getSplitView(1);
						view.setPageData(selectedStock);
						mainFlipper.addView(createSplitLayout(1, newCount));
						lastSelected = 1;
					}
					splitCount = newCount;
					// The indicator and the front panel's data are refreshed once, after all
					// panels are in place.
					showSplitImage(lastSelected);
					ViewPrice view = getSplitView(lastSelected);
					view.refreshPageData(selectedStock);
				}
				selectionChanged = true;
			}
		}
		return changed;
	}
	
	/**
	 * The zero-distance animation only delays the new indicator by animDuration. The image is
	 * looked up by name as tztstat<index>_<splitCount>, so index 2 with 4 panels gives tztstat2_4.
	 * A missing drawable leaves the layout's default image. The image view is kept in splitImage
	 * for onFling.
	 */
	private void showSplitImage(int splitIndex) {
		slideAnimation = new TranslateAnimation(0,0,0,0);
		slideAnimation.setDuration(animDuration);
    	splitFlipper.removeAllViews();
    	LinearLayout layout = (LinearLayout) getLayoutInflater().inflate(
    			AppConfig.getLayoutId(instance, "tztreportimagespilt"), null);
    	splitImage = (ImageView) layout.findViewById(
    			AppConfig.getViewId(instance, "tztsplitImage"));
    	if (splitImage != null) {
    		int resId = getResources().getIdentifier("tztstat" + splitIndex+"_"+splitCount, 
    				"drawable" , getPackageName()) ;
    		if (resId > 0) {
	    		Drawable drawable = getResources().getDrawable(resId);
	    		splitImage.setImageDrawable(drawable);
    		}
    	}
    	splitFlipper.startAnimation(slideAnimation);
    	splitFlipper.addView(layout);
	}

	/**
	 * Returns the cached layout for panels 0 to 3 and null for any other index. The first use of
	 * an index inflates the layout, tags it and its ViewPrice with the index, sets the view's mode
	 * to index + 6, loads empty content and disables it. Each call renames the panel's own image
	 * to tztstat<index % count>_<count>, for example index 1 with count 3 gives tztstat1_3, so
	 * count must be positive.
	 */
	private LinearLayout createSplitLayout(int splitIndex, int count) {
		LinearLayout linearLayout = null;
		if (splitViews == null) {
			splitViews = new ViewPrice[4];
			splitLayouts = new LinearLayout[4];
		}
		ViewPrice view = null;
		if (splitIndex >= 0 && splitIndex < 4) {
			if (splitViews[splitIndex] == null) {
				linearLayout = (LinearLayout) getLayoutInflater().inflate(
						AppConfig.getLayoutId(instance, "tztreportspilt"), null);
				splitLayouts[splitIndex] = linearLayout;
				splitViews[splitIndex] = (ViewPrice)splitLayouts[splitIndex].findViewById(
						AppConfig.getViewId(instance, "tztsplitview"));
				
				splitViews[splitIndex].setTag(splitIndex % 4 + "");
				splitLayouts[splitIndex].setTag(splitIndex % 4 + "");
				view = splitViews[splitIndex];
				view.mode = splitIndex % 4 + 6;
				view.loadContent(new Region(0,0,0,0), 0);
				view.setEnabled(false);
			} 
			if (splitLayouts[splitIndex] != null) {
				ImageView splitImage = (ImageView) splitLayouts[splitIndex].findViewById(
						AppConfig.getViewId(instance, "tztsplitImage"));
				if ( splitImage != null) {
					int resId = getResources().getIdentifier("tztstat" + splitIndex % count+"_"+count, 
							"drawable" , getPackageName());
					if (resId > 0) {
			    		splitImage.setImageDrawable(getResources().getDrawable(resId));
					}
				}
			}
			linearLayout = splitLayouts[splitIndex];
		}
		return linearLayout;
	}

	/**
	 * Creates the panel on demand, with a count of 4 for its image. It returns null for indexes
	 * outside 0 to 3.
	 */
	private ViewPrice getSplitView(int index) {
		if (splitViews == null || splitViews.length <= index || splitViews[index] == null) {
			createSplitLayout(index, 4);
		}
		ViewPrice view = null;
		if (splitViews != null && index >= 0 && index < 4) {
			view = splitViews[index];
		}
		return view;
	}
	
	/**
	 * Only touches that no child view consumed reach the gesture detector and so onFling.
	 */
	@Override
	public boolean onTouchEvent(MotionEvent e) {
		return gestureDetector.onTouchEvent(e);
	}


	@Override
	public boolean onDown(MotionEvent e) {
		return false;
	}

   

	/**
	 * A horizontal fling of more than 50 px flips the panels: leftward shows the next panel and
	 * rightward the previous one. Afterwards the front panel is refreshed by its tag index and the
	 * indicator image is renamed to match. The indicator slides in from one panel width,
	 * screenWidth / screenDensity / splitCount; for example 480 / 1.5 / 4 = 80. Always returns
	 * false.
	 */
	@Override
	public boolean onFling(MotionEvent e1, MotionEvent e2,float velocityX, float velocityY) {
		boolean flipped = false;
		if (e1.getX() - e2.getX() > 50) {
			mainFlipper.setInAnimation( AnimationUtils.loadAnimation(tztActivityReportTable.this, AppConfig.getAnimId(instance,"tzt_pushleftin")));
			 mainFlipper.setOutAnimation(
					 AnimationUtils.loadAnimation(tztActivityReportTable.this, AppConfig.getAnimId(instance,"tzt_pushleftout"))); 
			mainFlipper.showNext();
			flipped = true;
		} else if (e1.getX() - e2.getX() < -50) {
			mainFlipper.setInAnimation( AnimationUtils.loadAnimation(tztActivityReportTable.this, AppConfig.getAnimId(instance,"tzt_pushrightin")));
			 mainFlipper.setOutAnimation(
					 AnimationUtils.loadAnimation(tztActivityReportTable.this, AppConfig.getAnimId(instance,"tzt_pushrightout"))); 
			mainFlipper.showPrevious();
			flipped = true;
		}
		if (flipped) {
			int viewIndex = 0;
			View currentView = mainFlipper.getCurrentView();
			if (currentView != null && currentView.getTag() != null) {
				viewIndex = AppConfig.parseIntOrDefault(currentView.getTag().toString(), 0);
				ViewPrice view = getSplitView(viewIndex);
				view.refreshPageData(selectedStock);
			}
			// The indicator needs a shown image and at least one panel, because the index is taken
			// modulo splitCount.
			if (splitImage != null && splitCount > 0) {
				int resId = getResources().getIdentifier("tztstat" + viewIndex % splitCount+"_"+splitCount, 
						"drawable" , getPackageName()) ;
				if (resId > 0) {
		    		Drawable drawable = getResources().getDrawable(resId);
		    		splitImage.setImageDrawable(drawable);
				}
			}
			if ( e2.getX() - e1.getX() > 50) {
				slideAnimation = new TranslateAnimation(AppConfig.screenWidth
						/ AppConfig.screenDensity / splitCount, 0, 0, 0);
				slideAnimation.setDuration(animDuration);
				splitFlipper.startAnimation(slideAnimation);
				splitFlipper.showPrevious();
			} else if (e1.getX() - e2.getX() > 50){
				slideAnimation = new TranslateAnimation(-AppConfig.screenWidth
						/ AppConfig.screenDensity / splitCount, 0, 0, 0);
				slideAnimation.setDuration(animDuration);
				splitFlipper.startAnimation(slideAnimation);
				splitFlipper.showNext();
			}
		}	
		return false;
	}

	@Override
	public void onLongPress(MotionEvent e) {
	}
	
	@Override
    public boolean onScroll(MotionEvent e1, MotionEvent e2,float distanceX, float distanceY) {
		return false;
	}

	@Override
	public void onShowPress(MotionEvent e) {
	}

	@Override
	public boolean onSingleTapUp(MotionEvent e) {
		return false;
	}
}
