/*
 * Shows one page of trade query results as a table whose first column is pinned in its own
 * container while the other columns sit in per-row containers beside it. onCreate picks theme
 * resources by navBarStyle and toolbar buttons by the activity kind from the intent. It then calls
 * refreshToolButtons, which reads the current page model from MessageDispatcher.displayState,
 * measures column widths and builds the header, data and padding rows through createCell. Each
 * cell carries its row index as a tag, so taps and long presses go through selectRow. Toolbar and
 * menu commands go to that same model for paging, reloading and trade actions.
 */
package com.QL.QLRYHAndroid.tzt.android.jybase;

import static com.QL.QLRYHAndroid.tzt.android.common.ToolbarConstants.*;

import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.view.ContextMenu;
import android.view.Gravity;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import com.QL.QLRYHAndroid.tzt.android.app.ActivityLauncher;
import com.QL.QLRYHAndroid.tzt.android.common.ActionType;
import com.QL.QLRYHAndroid.tzt.android.common.AppConfig;
import com.QL.QLRYHAndroid.tzt.android.common.Logger;

import java.util.LinkedList;

/**
 * 基于自定义控件的表格展示页面
 * 
 */
public class tztActivityjyQuery extends tztActivityjyBase {

	/**
	 * Starts at 0 and is reset to 0 on every rebuild. No row is highlighted at that point, so
	 * isNeedReload is what lets the first tap on row 0 highlight it instead of opening details.
	 */
	private int selectedRow = 0;// 在点击表格不同行的时候刷新背景色，这里是上一个被选中的行
	private int textSize = 0x12;// 字体尺寸
	private Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);// 画笔，用于计算字符串长度
	/**
	 * Stays -1 until onCreate works it out from the screen height. Rows below this count are
	 * padded with empty cells.
	 */
	private int MIN_VISIBLE_ROWS = -1;// 最小显示行数，控件中将不足的行补齐
	private ScrollView verticalScroll;// 包装表格的滚屏控件
	/**
	 * Index 0 is the header background for column 1, index 2 is for the last column and index 1 is
	 * for every column in between. Column 0 uses headerBgResId instead.
	 */
	int[] headerBgResIds = new int[3]; // 字段名背景
	int headerBgResId = 0; // 字段名背景
	int rowBgResId = 0; // 固定列数据背景
	/**
	 * Uses the same index layout as headerBgResIds: 0 for column 1, 2 for the last column and 1
	 * for the middle columns. createCell and selectRow both pick by these positions.
	 */
	int[] rowBgResIds = new int[3]; // 非固定列数据背景
	/**
	 * Index 0 is the text color of column 0. Indexes 1 and 2 are for data in even and odd columns,
	 * index 5 is for header text, and indexes 3 and 4 are for negative and zero values in kind
	 * 3822's profit column.
	 */
	int[] textColors = new int[6]; // 文字颜色
	int selectedColor = 0;// 选中行背景颜色
	LinkedList<String> headers;// 字段名信息
	LinkedList<String[]> rows;// 数据
	private JyRequestHandler model;// 数据模型
	private View.OnClickListener cellClickListener;// 单元格点击事件响应
	private LinearLayout lockedContainer, dataContainer;// 固定列容器，非固定列容器
	int cellPadding = 10;// 单元格填充宽度
	/**
	 * It is true after each rebuild and false after the first selection or after opening details.
	 * While it is false, onResume reloads the model.
	 */
	boolean isNeedReload = false;// 是否需要刷新数据

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		Logger.debug("htappdebug", "tztActivityjyQuery onCreate");
		super.onCreate(savedInstanceState);
		// Style 1 selects the white layout and its drawables and uses LTGRAY for the selected row.
		// Any other style uses the default layout with DKGRAY.
		if (navBarStyle == 1) {
			setContentView(AppConfig.getLayoutId(instance, "tzt_htablewhite"));
			headerBgResId = AppConfig.getDrawableId(instance,
					"tztfundquery01white");
			headerBgResIds[0] = AppConfig.getDrawableId(instance,
					"tztfundqueryh02white");
			headerBgResIds[1] = AppConfig.getDrawableId(instance,
					"tztfundqueryh03white");
			headerBgResIds[2] = AppConfig.getDrawableId(instance,
					"tztfundqueryh03white");
			rowBgResId = AppConfig.getDrawableId(instance,
					"tztfundquery02white");
			rowBgResIds[0] = AppConfig.getDrawableId(instance,
					"tztfundqueryh05white");
			rowBgResIds[1] = AppConfig.getDrawableId(instance,
					"tztfundqueryh06white");
			rowBgResIds[2] = AppConfig.getDrawableId(instance,
					"tztfundqueryh06white");
			textColors[0] = AppConfig.getColorId(instance, "tzt_colshengravy");
			textColors[1] = AppConfig.getColorId(instance, "tzt_colshengravy");
			textColors[2] = AppConfig.getColorId(instance, "tzt_red");
			textColors[3] = AppConfig.getColorId(instance, "tzt_green");
			textColors[4] = AppConfig.getColorId(instance, "tzt_white");
			textColors[5] = AppConfig.getColorId(instance, "tzt_colshengravy");
			selectedColor = Color.LTGRAY;
		} else {
			setContentView(AppConfig.getLayoutId(instance, "tzt_htable"));
			headerBgResId = AppConfig.getDrawableId(instance, "tztfundquery01");
			headerBgResIds[0] = AppConfig.getDrawableId(instance,
					"tztfundqueryh02");
			headerBgResIds[1] = AppConfig.getDrawableId(instance,
					"tztfundqueryh03");
			headerBgResIds[2] = AppConfig.getDrawableId(instance,
					"tztfundqueryh04");
			rowBgResId = AppConfig.getDrawableId(instance, "tztfundquery02");
			rowBgResIds[0] = AppConfig.getDrawableId(instance,
					"tztfundqueryh05");
			rowBgResIds[1] = AppConfig.getDrawableId(instance,
					"tztfundqueryh06");
			rowBgResIds[2] = AppConfig.getDrawableId(instance,
					"tztfundqueryh07");
			textColors[0] = AppConfig.getColorId(instance, "tzt_tuhuang");
			textColors[1] = AppConfig.getColorId(instance, "tzt_red");
			textColors[2] = AppConfig.getColorId(instance, "tzt_white2");
			textColors[3] = AppConfig.getColorId(instance, "tzt_green");
			textColors[4] = AppConfig.getColorId(instance, "tzt_white");
			textColors[5] = AppConfig.getColorId(instance, "tzt_default");
			selectedColor = Color.DKGRAY;
		}
		// Keeps the first onResume from reloading data that the initial refresh below has just
		// built.
		this.isNeedReload = true;
		Logger.debug("htappdebug", "tztActivityjyQuery setTextSize");
		// Must be set before refreshToolButtons measures text with this paint to size the columns.
		paint.setTextSize(textSize);// 设置字体大小
		// Every cell's tag is its row index, or -1 for header cells. A missing or non-numeric tag,
		// or any exception thrown by selectRow, is swallowed here.
		this.cellClickListener = new View.OnClickListener() {

			@Override
			public void onClick(View item) {
				try {
					selectRow(Integer.parseInt(item.getTag().toString()));
				} catch (Exception ex) {
				}
			}
		};

		// The number of padding rows is the screen height divided by one cell's height, minus one.
		// For example, an 800 px screen with a 40 px drawable gives 19 rows. Without the drawable
		// a 50 px height is assumed, giving 15.
		Drawable drawable = getResources().getDrawable(
				AppConfig.getDrawableId(this, "tztfundqueryh02"));
		if (drawable == null) {
			MIN_VISIBLE_ROWS = AppConfig.screenHeight / 50 - 1;
		} else {
			MIN_VISIBLE_ROWS = AppConfig.screenHeight
					/ drawable.getIntrinsicHeight() - 1;
		}

		// 初始化按钮
		Intent intent = getIntent();
		// If the extra is missing, the kind is 0 and the default case below sets only the four
		// common buttons.
		activityKind = (short) intent.getIntExtra("tztActivityKind", 0);
		// Every kind gets detail, refresh, previous-page and next-page in slots 1 to 4. Kinds
		// differ only in the extra action placed in slot 5 and, for some, slot 6.
		switch (activityKind) {
		case 3805:
		case 3823:
		case 4307:
			setToolButtonDefault("详细", TZTTBAR_LOCATION_1,
					TZTTBAR_ACTION_DETAIL);
			setToolButtonDefault("刷新", TZTTBAR_LOCATION_2,
					TZTTBAR_ACTION_REFRESH);
			setToolButtonDefault("上页", TZTTBAR_LOCATION_3,
					TZTTBAR_ACTION_PREVPAGE);
			setToolButtonDefault("下页", TZTTBAR_LOCATION_4,
					TZTTBAR_ACTION_NEXTPAGE);
			setToolButtonDefault("撤单", TZTTBAR_LOCATION_5,
					TZTTBAR_ACTION_REVOCATION);
			break;
		case 3822:
			setToolButtonDefault("详细", TZTTBAR_LOCATION_1,
					TZTTBAR_ACTION_DETAIL);
			setToolButtonDefault("刷新", TZTTBAR_LOCATION_2,
					TZTTBAR_ACTION_REFRESH);
			setToolButtonDefault("上页", TZTTBAR_LOCATION_3,
					TZTTBAR_ACTION_PREVPAGE);
			setToolButtonDefault("下页", TZTTBAR_LOCATION_4,
					TZTTBAR_ACTION_NEXTPAGE);
			setToolButtonDefault("卖出", TZTTBAR_LOCATION_5,
					TZTTBAR_ACTION_SALE);
			break;
		case 3835:
			setToolButtonDefault("详细", TZTTBAR_LOCATION_1,
					TZTTBAR_ACTION_DETAIL);
			setToolButtonDefault("刷新", TZTTBAR_LOCATION_2,
					TZTTBAR_ACTION_REFRESH);
			setToolButtonDefault("上页", TZTTBAR_LOCATION_3,
					TZTTBAR_ACTION_PREVPAGE);
			setToolButtonDefault("下页", TZTTBAR_LOCATION_4,
					TZTTBAR_ACTION_NEXTPAGE);
			setToolButtonDefault("归集", TZTTBAR_LOCATION_5,
					TZTTBAR_ACTION_ZJGJ);
			break;
		case 4007:
		case 4008:
			setToolButtonDefault("详细", TZTTBAR_LOCATION_1,
					TZTTBAR_ACTION_DETAIL);
			setToolButtonDefault("刷新", TZTTBAR_LOCATION_2,
					TZTTBAR_ACTION_REFRESH);
			setToolButtonDefault("上页", TZTTBAR_LOCATION_3,
					TZTTBAR_ACTION_PREVPAGE);
			setToolButtonDefault("下页", TZTTBAR_LOCATION_4,
					TZTTBAR_ACTION_NEXTPAGE);
			setToolButtonDefault("撤单", TZTTBAR_LOCATION_5,
					TZTTBAR_ACTION_REVOCATION);
			setToolButtonDefault("申购", TZTTBAR_LOCATION_6,
					TZTTBAR_ACTION_APPLY);
			break;
		case 4011:
		case 4022:
		case 4061:
			setToolButtonDefault("详细", TZTTBAR_LOCATION_1,
					TZTTBAR_ACTION_DETAIL);
			setToolButtonDefault("刷新", TZTTBAR_LOCATION_2,
					TZTTBAR_ACTION_REFRESH);
			setToolButtonDefault("上页", TZTTBAR_LOCATION_3,
					TZTTBAR_ACTION_PREVPAGE);
			setToolButtonDefault("下页", TZTTBAR_LOCATION_4,
					TZTTBAR_ACTION_NEXTPAGE);
			setToolButtonDefault("赎回", TZTTBAR_LOCATION_5,
					TZTTBAR_ACTION_REDEMPTION);
			setToolButtonDefault("申购", TZTTBAR_LOCATION_6,
					TZTTBAR_ACTION_APPLY);
			break;
		case 4013:
		case 4063:
		case 4064:
			setToolButtonDefault("详细", TZTTBAR_LOCATION_1,
					TZTTBAR_ACTION_DETAIL);
			setToolButtonDefault("刷新", TZTTBAR_LOCATION_2,
					TZTTBAR_ACTION_REFRESH);
			setToolButtonDefault("上页", TZTTBAR_LOCATION_3,
					TZTTBAR_ACTION_PREVPAGE);
			setToolButtonDefault("下页", TZTTBAR_LOCATION_4,
					TZTTBAR_ACTION_NEXTPAGE);
			setToolButtonDefault("开户", TZTTBAR_LOCATION_5,
					TZTTBAR_ACTION_NEWUSER);
			break;
		case 4015:
		case 4016:
		case 4065:
			setToolButtonDefault("详细", TZTTBAR_LOCATION_1,
					TZTTBAR_ACTION_DETAIL);
			setToolButtonDefault("刷新", TZTTBAR_LOCATION_2,
					TZTTBAR_ACTION_REFRESH);
			setToolButtonDefault("上页", TZTTBAR_LOCATION_3,
					TZTTBAR_ACTION_PREVPAGE);
			setToolButtonDefault("下页", TZTTBAR_LOCATION_4,
					TZTTBAR_ACTION_NEXTPAGE);
			setToolButtonDefault("设置", TZTTBAR_LOCATION_5,
					TZTTBAR_ACTION_CONFIG);
			break;
		case 4308:
			// Reads the static lastSeq field on TztJyActivityBuySell. A value of 1 binds slot 5 to
			// the buy action, 0 binds it to the sell action, and any other value leaves slot 5
			// empty.
			if (TztJyActivityBuySell.lastSeq == 1) {
				setToolButtonDefault("详细", TZTTBAR_LOCATION_1,
						TZTTBAR_ACTION_DETAIL);
				setToolButtonDefault("刷新", TZTTBAR_LOCATION_2,
						TZTTBAR_ACTION_REFRESH);
				setToolButtonDefault("上页", TZTTBAR_LOCATION_3,
						TZTTBAR_ACTION_PREVPAGE);
				setToolButtonDefault("下页", TZTTBAR_LOCATION_4,
						TZTTBAR_ACTION_NEXTPAGE);
				setToolButtonDefault("买卖", TZTTBAR_LOCATION_5,
						TZTTBAR_ACTION_SANBANBUY);
			} else if (TztJyActivityBuySell.lastSeq == 0) {
				setToolButtonDefault("详细", TZTTBAR_LOCATION_1,
						TZTTBAR_ACTION_DETAIL);
				setToolButtonDefault("刷新", TZTTBAR_LOCATION_2,
						TZTTBAR_ACTION_REFRESH);
				setToolButtonDefault("上页", TZTTBAR_LOCATION_3,
						TZTTBAR_ACTION_PREVPAGE);
				setToolButtonDefault("下页", TZTTBAR_LOCATION_4,
						TZTTBAR_ACTION_NEXTPAGE);
				setToolButtonDefault("买卖", TZTTBAR_LOCATION_5,
						TZTTBAR_ACTION_SANBANSELL);
			} else {
				setToolButtonDefault("详细", TZTTBAR_LOCATION_1,
						TZTTBAR_ACTION_DETAIL);
				setToolButtonDefault("刷新", TZTTBAR_LOCATION_2,
						TZTTBAR_ACTION_REFRESH);
				setToolButtonDefault("上页", TZTTBAR_LOCATION_3,
						TZTTBAR_ACTION_PREVPAGE);
				setToolButtonDefault("下页", TZTTBAR_LOCATION_4,
						TZTTBAR_ACTION_NEXTPAGE);
			}
			break;
		default:
			setToolButtonDefault("详细", TZTTBAR_LOCATION_1,
					TZTTBAR_ACTION_DETAIL);
			setToolButtonDefault("刷新", TZTTBAR_LOCATION_2,
					TZTTBAR_ACTION_REFRESH);
			setToolButtonDefault("上页", TZTTBAR_LOCATION_3,
					TZTTBAR_ACTION_PREVPAGE);
			setToolButtonDefault("下页", TZTTBAR_LOCATION_4,
					TZTTBAR_ACTION_NEXTPAGE);
			break;
		}
		Logger.debug("htappdebug", "tztActivityjyQuery OnRefreshUI");
		// setContentView has already run, so the views that refreshToolButtons looks up by id
		// exist when it builds the table.
		setDefaultTitle();
		this.refreshToolButtons();
		// 初始化并展示表格
		this.postRefresh();
		Logger.debug("htappdebug", "tztActivityjyQuery onCreate end");
	}

	@Override
	protected void refreshToolButtons() {
		// Only the none and deal-result refresh types rebuild the table. Other types go straight
		// to the base class.
		switch (this.refreshType) {
		case TRefreshNone:
		case TRefreshDealResult:
			if (this.selectedRow != 0) {
				this.selectedRow = 0;
			}
			this.isNeedReload = true;
			// headers and rows point at the model's own lists. Blank cells are written back into
			// rows as "-" further down.
			this.model = com.QL.QLRYHAndroid.tzt.android.common.MessageDispatcher.displayState.getCurrentPage();// 得到数据模型
			if (this.model != null) {
				this.headers = this.model.titleList;
				this.rows = this.model.rowList;
				this.lockedContainer = (LinearLayout) findViewById(AppConfig
						.getViewId(instance, "tzt_htable_lock"));
				this.dataContainer = (LinearLayout) findViewById(AppConfig
						.getViewId(instance, "tzt_htable_linearlayout"));
				this.verticalScroll = (ScrollView) findViewById(AppConfig
						.getViewId(instance, "tzt_htable_vscroll"));
				// Scrolls back to the top so that a new page does not open at the old page's
				// scroll position.
				if (verticalScroll != null) {
					verticalScroll.scrollTo(0, 0);
				}
				// Both containers are cleared first because each rebuild appends new views.
				// Without this, rows would pile up on every refresh.
				this.lockedContainer.removeAllViews();// 先删除所有子控件
				this.dataContainer.removeAllViews();
				// If the model is null or there are no headers, control reaches the return after
				// the switch and the base refresh is skipped. When a table is built, the break
				// leads on to the base refresh.
				if (this.headers != null && this.headers.size() > 0) {// 有数据时才创建表格
					int headerActualLen, rowActualLen;// headers和数据的实际长度
					headerActualLen = this.headers.size();

					if (headerActualLen < 1) {// 最少要有一列数据
						return; // 现在没有字段
					}
					if (this.rows != null) {// 数据可能为空
						rowActualLen = this.rows.size();
					} else {
						rowActualLen = 0;
					}

					LinearLayout headerContainer = new LinearLayout(this);
					String[] rowData;// 某一行的字符串数组
					String text;// 某一个文本
					// Each column's width is its widest text plus 4 × cellPadding, and never less
					// than the header background's width.
					int[] tempWidths = new int[headerActualLen];// 用于预先计算的宽度

					// 计算字段名宽度
					int headerBgActualWidth = getResources().getDrawable(
							headerBgResId).getIntrinsicWidth();
					for (int i = 0; i < tempWidths.length; i++) {
						text = this.headers.get(i);
						// For example, a header that measures 60 px becomes 60 + 40 = 100 px. If
						// the header background is 120 px wide, the column gets 120 px instead.
						tempWidths[i] = (int) paint.measureText(text)
								+ cellPadding * 4;
						if (headerBgActualWidth > tempWidths[i]) {// 背景图实际宽度足够
							tempWidths[i] = headerBgActualWidth;
						}
						// 循环根据单元格数据，计算宽度
						for (int j = 0; j < rowActualLen; j++) {
							rowData = this.rows.get(j);
							if (rowData != null) {
								// For kind 4018, a column takes the widest non-null row but is
								// capped at 90 px. The cap is only applied while looping over
								// non-null rows, so with no rows a column keeps its header width.
								if (activityKind == 4018) {
									if (i < Math.min(headerActualLen,
											rowData.length)) {
										int rowWidth = (int) paint
												.measureText(rowData[i])
												+ cellPadding * 4;
										if (tempWidths[i] > rowWidth) {
											rowWidth = tempWidths[i];
										}
										tempWidths[i] = rowWidth;
									}
									// 此类页面列宽不超过90
									if (tempWidths[i] > 90) {
										tempWidths[i] = 90;
									}
								} else {
									if (i < Math.min(headerActualLen,
											rowData.length)) {
										int rowWidth = (int) paint
												.measureText(rowData[i])
												+ cellPadding * 4;
										if (tempWidths[i] < rowWidth) {
											tempWidths[i] = rowWidth;
										}
									}
								}
							}
						}
					}
					// 准备所有列宽
					int hasReadyWidth = 0, width = 0;// 已经准备好的宽度
					// The target width is the display width minus 5 px.
					width = getWindowManager().getDefaultDisplay().getWidth() - 5;
					for (int i = 0; i < tempWidths.length; i++) {
						hasReadyWidth = hasReadyWidth + tempWidths[i];
					}
					// 重置宽度
					if (hasReadyWidth < width) {
						if (tempWidths.length == 1) {
							tempWidths[0] = width;
						} else if (tempWidths.length > 1) {
							width = (width - hasReadyWidth)
									/ (tempWidths.length - 1);
							for (int i = 0; i < tempWidths.length; i++) {
								if (i != model.firstCol) {
									tempWidths[i] = tempWidths[i] + width;
								}
							}
						}
					}

					// 填充表头
					for (int i = 0; i < headerActualLen; i++) {
						text = this.headers.get(i);
						// The header cell of firstCol goes into the locked container. The
						// sortColumn header is not shown at all, and the same rule applies to data
						// and padding cells below.
						if (i == model.firstCol) {
							this.createCell(text, tempWidths[i],
									lockedContainer, -1, -1, i, true);
						} else {
							if (i != model.sortColumn) {
								this.createCell(text, tempWidths[i],
										headerContainer, -1, -1, i, true);
							}
						}
					}
					// The -1 tag matches the header cell tags, and selectRow ignores -1, so the
					// header row is never highlighted.
					headerContainer.setTag(-1);
					this.dataContainer.addView(headerContainer);

					// 填充数据
					for (int i = 0; i < rowActualLen; i++) {
						rowData = this.rows.get(i);
						if (rowData != null) {
							LinearLayout rowContainer = new LinearLayout(this);
							int itemActualLength = Math.min(headerActualLen,
									rowData.length);
							for (int j = 0; j < itemActualLength; j++) {
								// Writes "-" back into the model's row for blank or
								// whitespace-only cells, so later reads of the model also see "-".
								if (rowData[j].trim().equals("")) {
									rowData[j] = "-";
								}
								if (activityKind == 4018) {
									if (j == model.firstCol) {
										this.createCell(rowData[j],
												tempWidths[j], lockedContainer,
												i, i, j, true);
									} else {
										if (j != model.sortColumn) {
											this.createCell(rowData[j],
													tempWidths[j], rowContainer,
													i, i, j, true);
										}
									}
								} else {
									if (j == model.firstCol) {
										this.createCell(rowData[j],
												tempWidths[j], lockedContainer,
												i, i, j, true);
									} else {
										if (j != model.sortColumn) {
											this.createCell(rowData[j],
													tempWidths[j], rowContainer,
													i, i, j, true);
										}
									}
								}
							}

							// The row container's tag equals its cells' tag. This is how selectRow
							// finds both the locked cell and the data row for a given index.
							rowContainer.setTag(i);
							this.dataContainer.addView(rowContainer);
						}
					}

					// 填充空行
					for (int i = rowActualLen; i < MIN_VISIBLE_ROWS; i++) {
						LinearLayout rowContainer = new LinearLayout(this);
						for (int j = 0; j < headerActualLen; j++) {
							if (j == model.firstCol) {
								this.createCell("", tempWidths[j],
										lockedContainer, i, i, j, false);
							} else {
								if (j != model.sortColumn) {
									this.createCell("", tempWidths[j],
											rowContainer, i, i, j, false);
								}
							}
						}
						rowContainer.setTag(i);
						this.dataContainer.addView(rowContainer);
					}
					// Leaves the switch so that the base class also refreshes the toolbar after
					// the table is built.
					break;
				}
			}
			return;
		default:
			break;
		}

		super.refreshToolButtons();
	}

	/**
	 * tagValue and index are both the row index, or -1 for header cells. indexW is the column
	 * position and picks the background and text color.
	 */
	private void createCell(String text, int width, LinearLayout lowContainer,
			int tagValue, int index, int indexW, boolean isEnable) {

		TextView item = new TextView(this);
		item.setTextSize(textSize);
		// For kind 4018, column 0 text longer than 5 characters is cut to 4 characters plus "...".
		// For example, "ABCDEFG" is shown as "ABCD...".
		if (activityKind == 4018
				&& text.length() > 5 && indexW == 0) {
			item.setText(text.substring(0, 4) + "...");
		} else {
			item.setText(text);
		}
		item.setGravity(Gravity.CENTER);
		item.setFocusable(isEnable);
		item.setOnClickListener(cellClickListener);
		item.setTag(tagValue);
		item.setEnabled(isEnable);
		item.setSingleLine(true);
		Drawable drawable_bg_common = null;

		// 按表头/数据行及所在列选择单元格背景和文字颜色
		if (index == -1 && indexW == 0) {
			drawable_bg_common = getResources().getDrawable(headerBgResId);
			item.setTextColor(getResources().getColor(textColors[0]));
		} else if (indexW == 0) {
			drawable_bg_common = getResources().getDrawable(rowBgResId);
			item.setTextColor(getResources().getColor(textColors[0]));
		} else if (index == -1 && indexW == 1) {
			drawable_bg_common = getResources().getDrawable(headerBgResIds[0]);
			item.setTextColor(getResources().getColor(textColors[5]));
		} else if (index == -1 && indexW == this.headers.size() - 1) {
			drawable_bg_common = getResources().getDrawable(headerBgResIds[2]);
			item.setTextColor(getResources().getColor(textColors[5]));
		} else if (index == -1) {
			drawable_bg_common = getResources().getDrawable(headerBgResIds[1]);
			item.setTextColor(getResources().getColor(textColors[5]));
		} else if (indexW == 1) {
			drawable_bg_common = getResources().getDrawable(rowBgResIds[0]);
			// Data text color depends on column parity: even columns use textColors[1] and odd
			// columns use textColors[2].
			if (indexW % 2 == 0) {
				item.setTextColor(getResources().getColor(textColors[1]));
			} else {
				item.setTextColor(getResources().getColor(textColors[2]));
			}
		} else if (indexW == this.headers.size() - 1) {
			drawable_bg_common = getResources().getDrawable(rowBgResIds[2]);
			if (indexW % 2 == 0) {
				item.setTextColor(getResources().getColor(textColors[1]));
			} else {
				item.setTextColor(getResources().getColor(textColors[2]));
			}
		} else {
			drawable_bg_common = getResources().getDrawable(rowBgResIds[1]);
			if (indexW % 2 == 0) {
				item.setTextColor(getResources().getColor(textColors[1]));
			} else {
				item.setTextColor(getResources().getColor(textColors[2]));
			}
		}

		// For kind 3822, only the column headed "盈亏" is recolored, and the header cell itself is
		// left out. A value of "0" uses textColors[4], a leading "-" uses textColors[3], and
		// anything else uses textColors[1].
		if (activityKind == 3822
				&& indexW >= 0 && indexW < headers.size()
				&& headers.get(indexW).equals("盈亏")
				&& text.compareTo("盈亏") != 0) {
			if (text.compareTo("0") == 0) {
				item.setTextColor(getResources().getColor(textColors[4]));
			} else if (text.startsWith("-")) {
				item.setTextColor(getResources().getColor(textColors[3]));
			} else if (text.startsWith("+")) {
				item.setTextColor(getResources().getColor(textColors[1]));
			} else {
				item.setTextColor(getResources().getColor(textColors[1]));
			}
		}

		item.setBackgroundDrawable(drawable_bg_common);// 设置单元格背景
		// Height comes from the background drawable, which the branches above always set. Width is
		// the computed column width, but never less than the background's width.
		item.setHeight(drawable_bg_common.getIntrinsicHeight());
		item.setWidth(Math.max(width, drawable_bg_common.getIntrinsicWidth()));

		// Makes each cell trigger onCreateContextMenu on a long press.
		registerForContextMenu(item);
		lowContainer.addView(item);
	}

	/**
	 * 选中表格的对应行
	 * 
	 * @param row
	 */
	public void selectRow(int row) throws Exception {
		// The index is stored on the static JyRequestHandler.resultState before any check, so
		// header taps also store -1 there.
		JyRequestHandler.resultState = row;// 保存原始数据索引

		// A tap on a different row, or the first tap after a rebuild, moves the highlight. A
		// second tap on the highlighted row opens details instead.
		if (row != this.selectedRow || this.isNeedReload) {// 与选中行不同或需要刷新
			if (row != -1) {// 选中行有效
				this.isNeedReload = false;

				View itemContainer;// 固定列中的单元格
				LinearLayout rowContainer;// 行容器
				// 去掉上一个选中行的背景色

				itemContainer = lockedContainer.findViewWithTag(selectedRow);
				if (itemContainer != null) {
					itemContainer.setBackgroundResource(rowBgResId);
				}

				rowContainer = (LinearLayout) dataContainer
						.findViewWithTag(this.selectedRow);
				if (rowContainer != null) {
					rowContainer.setBackgroundDrawable(null);
				}

				for (int i = 0; rowContainer != null && i < rowContainer.getChildCount(); i++) {
					if (i == 0) {
						rowContainer.getChildAt(i).setBackgroundResource(
								rowBgResIds[0]);
					} else if (i == rowContainer.getChildCount() - 1) {
						rowContainer.getChildAt(i).setBackgroundResource(
								rowBgResIds[2]);
					} else {
						rowContainer.getChildAt(i).setBackgroundResource(
								rowBgResIds[1]);
					}
				}
				// 给选中的行加背景色
				itemContainer = lockedContainer.findViewWithTag(row);
				if (itemContainer != null) {
					itemContainer.setBackgroundColor(selectedColor);
				}
				rowContainer = (LinearLayout) dataContainer.findViewWithTag(row);
				if (rowContainer != null) {
					rowContainer.setBackgroundColor(selectedColor);
				}

				for (int i = 0; rowContainer != null && i < rowContainer.getChildCount(); i++) {
					rowContainer.getChildAt(i).setBackgroundColor(
							selectedColor);
				}
				// 设置变量
				this.selectedRow = row;
			}
		} else if (row != -1) {// 选中的是当前行
			this.onDetail();
		}
	}

	@Override
	public void onCreateContextMenu(ContextMenu menu, View mV,
			ContextMenu.ContextMenuInfo menuInfo) {
		super.onCreateContextMenu(menu, mV, menuInfo);
		int index;
		try {
			index = Integer.parseInt(mV.getTag().toString());
			// This guard means a long press on the row that is already selected does not reach
			// selectRow's detail branch.
			if (index != this.selectedRow || this.isNeedReload) {
				this.selectRow(index);
			}
			// Only the fund account kinds add a context menu, with a single new-account item. An
			// unparsable tag or any exception here gives no menu.
			switch (this.activityKind) {
			case 4013:
			case 4063:
			case 4064:
				menu.setHeaderTitle("基金开户");
				this.getMenuInflater().inflate(
						AppConfig.getMenuId(instance,
								"tzt_jyquery_newuser"), menu);
				break;
			default:
				break;
			}
		} catch (Exception ex) {
		}
	}

	@Override
	public boolean onContextItemSelected(MenuItem item) {
		// Always returns true, whichever item was chosen.
		if (item.getItemId() == AppConfig
				.getViewId(instance, "tzt_jyquery_newuser")) {
			onNewUser();
		}
		return true;
	}

	@Override
	protected void onResume() {
		// isNeedReload is false once a row has been selected or details have been opened. In that
		// case, coming back to this screen reloads the current page from the model.
		if (!this.isNeedReload) {
			this.onRefresh();
		}
		super.onResume();
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		this.getMenuInflater().inflate(
				AppConfig.getMenuId(instance, "tztjyquerymenu"), menu);
		return super.onCreateOptionsMenu(menu);
	}

	@Override
	public boolean onPrepareOptionsMenu(Menu menu) {
		MenuItem revocationMI = menu.findItem(AppConfig.getViewId(instance,
				"tzt_jyquery_revocation"));
		MenuItem sellMI = menu.findItem(AppConfig.getViewId(instance,
				"tzt_jyquery_sell"));

		MenuItem applyMI = menu.findItem(AppConfig.getViewId(instance,
				"tzt_jyquery_apply"));

		MenuItem redemptionMI = menu.findItem(AppConfig.getViewId(instance,
				"tzt_jyquery_redemption"));

		MenuItem configMI = menu.findItem(AppConfig.getViewId(instance,
				"tzt_jyquery_setting"));

		MenuItem newUserMI = menu.findItem(AppConfig.getViewId(instance,
				"tzt_jyquery_newuser"));
		// Each kind shows only its own action items. setMenuItemState dereferences every item, so
		// each id must exist in the inflated menu.
		switch (activityKind) {
		case 3805:
		case 3823:
			setMenuItemState(newUserMI, false);
			setMenuItemState(configMI, false);
			setMenuItemState(revocationMI, true);
			setMenuItemState(sellMI, false);
			setMenuItemState(applyMI, false);
			setMenuItemState(redemptionMI, false);
			break;
		case 3822:
			setMenuItemState(newUserMI, false);
			setMenuItemState(configMI, false);
			setMenuItemState(revocationMI, false);
			setMenuItemState(sellMI, true);
			setMenuItemState(applyMI, false);
			setMenuItemState(redemptionMI, false);
			break;
		case 4007:
		case 4008:
			setMenuItemState(newUserMI, false);
			setMenuItemState(configMI, false);
			setMenuItemState(revocationMI, true);
			setMenuItemState(sellMI, false);
			setMenuItemState(applyMI, true);
			setMenuItemState(redemptionMI, false);
			break;
		case 4011:
		case 4022:
		case 4061:
			setMenuItemState(newUserMI, false);
			setMenuItemState(configMI, false);
			setMenuItemState(revocationMI, false);
			setMenuItemState(sellMI, false);
			setMenuItemState(applyMI, true);
			setMenuItemState(redemptionMI, true);
			break;
		case 4013:
		case 4063:
		case 4064:
			setMenuItemState(newUserMI, true);
			setMenuItemState(configMI, false);
			setMenuItemState(revocationMI, false);
			setMenuItemState(sellMI, false);
			setMenuItemState(applyMI, false);
			setMenuItemState(redemptionMI, false);
			break;
		case 4015:
		case 4016:
		case 4065:
			setMenuItemState(newUserMI, false);
			setMenuItemState(configMI, true);
			setMenuItemState(revocationMI, false);
			setMenuItemState(sellMI, false);
			setMenuItemState(applyMI, false);
			setMenuItemState(redemptionMI, false);
			break;
		default:
			setMenuItemState(newUserMI, false);
			setMenuItemState(configMI, false);
			setMenuItemState(revocationMI, false);
			setMenuItemState(sellMI, false);
			setMenuItemState(applyMI, false);
			setMenuItemState(redemptionMI, false);

			break;
		}
		return super.onPrepareOptionsMenu(menu);
	}

	/**
	 * Hides and disables the item in one step, so an item never stays visible while disabled.
	 */
	private void setMenuItemState(MenuItem item, boolean state) {
		item.setEnabled(state);
		item.setVisible(state);
	}

	@Override
	protected void onRedemption() {
		// This and the action methods below forward to the model set by refreshToolButtons and
		// pass this activity as context.
		this.model
				.dispatchAction(this, ActionType.TActionJJREDEEMFUND);
	}

	@Override
	protected void onApply() {
		this.model.dispatchAction(this, ActionType.TActionJJAPPLYFUND);
	}

	@Override
	protected void openSwitch() {
		this.model.dispatchAction(this, ActionType.TActionWITHDRAW);
	}

	@Override
	protected void openTradeAction() {
		this.model.dispatchAction(this, ActionType.TActionBUYSALE);
	}

	@Override
	protected void onConfig() {
		this.model
				.dispatchAction(this, ActionType.TActionJJFHTypeChange);
	}

	@Override
	protected void onNewUser() {
		this.model.dispatchAction(this,
				ActionType.TActionJJINZHUCEACCOUNTEx);
	}

	@Override
	protected void onSanbanSell() {
		this.model.dispatchAction(this,
				ActionType.TActionJJSANBANSell);
	}

	@Override
	protected void onSanbanBuy() {
		this.model.dispatchAction(this, ActionType.TActionJJSANBANBuy);
	}

	@Override
	public void onNextPage() {
		// Paging goes through the model. A new page then comes back through refreshToolButtons,
		// which rebuilds the table.
		this.model.nextPage(this);
	}

	@Override
	public void onPrevPage() {
		this.model.prevPage(this);
	}

	@Override
	public void onRefresh() {
		this.model.reload(this);
	}

	@Override
	protected void onZjgj() {
		this.model.dispatchAction(this,
				ActionType.TACtionQLZJGJ);
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		// Maps each menu id to its command and always returns true. The revocation item calls
		// openSwitch (withdraw), and the sell item calls openTradeAction (buy/sell).
		if (item.getItemId() == AppConfig.getViewId(instance,
				"tzt_jyquery_detail")) {
			this.onDetail();
		} else if (item.getItemId() == AppConfig.getViewId(instance,
				"tzt_jyquery_refresh")) {
			this.model.reload(this);
		} else if (item.getItemId() == AppConfig.getViewId(instance,
				"tzt_jyquery_up")) {
			this.model.prevPage(this);
		} else if (item.getItemId() == AppConfig.getViewId(instance,
				"tzt_jyquery_down")) {
			this.model.nextPage(this);
		} else if (item.getItemId() == AppConfig.getViewId(instance,
				"tzt_jyquery_redemption")) {
			this.onRedemption();
		} else if (item.getItemId() == AppConfig.getViewId(instance,
				"tzt_jyquery_apply")) {
			this.onApply();
		} else if (item.getItemId() == AppConfig.getViewId(instance,
				"tzt_jyquery_revocation")) {
			this.openSwitch();
		} else if (item.getItemId() == AppConfig.getViewId(instance,
				"tzt_jyquery_sell")) {
			this.openTradeAction();
		} else if (item.getItemId() == AppConfig.getViewId(instance,
				"tzt_jyquery_setting")) {
			this.onConfig();
		} else if (item.getItemId() == AppConfig.getViewId(instance,
				"tzt_jyquery_newuser")) {
			this.onNewUser();
		}
		return true;
	}

	@Override
	protected void onDetail() {
		Intent intent = null;
		// Creates an intent for screen kind 3399 and does nothing if no intent is returned.
		intent = ActivityLauncher.createIntent(3399, "");
		if (intent != null) {
			// Clearing the flag makes onResume reload the page when the user comes back from
			// details. The selected row index, theme style and query kind are passed to the detail
			// screen.
			this.isNeedReload = false;
			intent.putExtra("JYDETAILPOS", this.selectedRow);
			intent.putExtra("mbWhite", navBarStyle);
			intent.putExtra("tztQueryActivityKind", activityKind);
			this.startActivity(intent);
		}
	}

	// 对话框按钮的回调
	@Override
	protected void onDialogAction(DialogInterface mV, ActionType action) {
		// Only an OK on a dialog other than the progress dialog passes pendingAction back to the
		// model with a result of -1. The base class handles every dialog action afterwards.
		if (action == ActionType.TActionDlgOk && this.model != null
				&& !mV.equals(this.progressDialog)) {
			this.model.onDialogResult(this, this.pendingAction, -1);
		}
		super.onDialogAction(mV, action);
	}
}
