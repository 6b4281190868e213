/*
 * Activity base class whose protected hooks subclasses override. onCreate starts the shared
 * connection, reads kind, style and title from the launching intent, registers with
 * ActivityLauncher and reserves six toolbar slots. setTitleText installs a custom title bar whose
 * left and right buttons carry Short tags; tagClickListener posts those tags to MessageDispatcher.
 * Bottom toolbar TextViews carry ToolbarConstants tags, and toolClickListener routes them to hooks
 * or message helpers. Confirmations set pendingAction through runActionWithType and resolve in
 * onDialogAction. updateProxyState derives AppConfig's service mode from Wi-Fi, airplane mode and
 * the preferred APN proxy.
 */
package com.QL.QLRYHAndroid.tzt.android.app;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.database.Cursor;
import android.graphics.drawable.Drawable;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.provider.Settings;
import android.text.Spannable;
import android.text.style.ForegroundColorSpan;
import android.view.KeyEvent;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.QL.QLRYHAndroid.tzt.android.common.StockQueryRequest;
import com.QL.QLRYHAndroid.tzt.android.common.ActionType;
import com.QL.QLRYHAndroid.tzt.android.common.AppConfig;
import com.QL.QLRYHAndroid.tzt.android.common.Canvas2;
import com.QL.QLRYHAndroid.tzt.android.common.ConnectionManager;
import com.QL.QLRYHAndroid.tzt.android.common.Logger;
import com.QL.QLRYHAndroid.tzt.android.common.MessageDispatcher;
import com.QL.QLRYHAndroid.tzt.android.common.PacketBits;
import com.QL.QLRYHAndroid.tzt.android.common.ToolbarConstants;
import com.QL.QLRYHAndroid.tzt.android.chart.ChartController;
import com.QL.QLRYHAndroid.tzt.android.chart.StockListStore;
import com.QL.QLRYHAndroid.tzt.android.protocol.QueryResponse;
import com.QL.QLRYHAndroid.tzt.android.jybase.AppState;

import java.util.LinkedList;

public class tztActivityBase extends Activity {
   /**
    * Set in onCreate to the most recently created activity. It is used as the Context for every
    * AppConfig resource-id lookup in this class.
    */
   public static tztActivityBase instance = null;

   public static LinearLayout.LayoutParams zeroLayoutParams = new LinearLayout.LayoutParams(0, 0);
   /**
    * Width WRAP_CONTENT (-2), height MATCH_PARENT (-1); the next field is WRAP_CONTENT in both
    * directions.
    */
   public static LinearLayout.LayoutParams matchHeightParams = new LinearLayout.LayoutParams(-2, -1);
   public static LinearLayout.LayoutParams wrapContentParams = new LinearLayout.LayoutParams(-2, -2);

   /**
    * onKeyDown sets this to true when HOME arrives without key repeat.
    */
   public static boolean homePressed = true;

   /**
    * Read from the "tztActivityKind" extra and truncated to short. It is compared with 3400, 3438
    * and 4018 and passed to StockQueryRequest.isTradeCode to pick the title-bar layout.
    */
   public int activityKind;
   /**
    * Read from the "mbWhite" extra; the value 1 makes setTitleText use the white navigation-bar
    * background.
    */
   public int navBarStyle = 0;
   public boolean dialogPending = false;
   /**
    * True between onResume and onPause.
    */
   public boolean resumed = false;
   protected Button leftButton;
   protected TextView titleView;
   protected Button rightButton;
   protected String titleText;
   /**
    * onResume re-runs updateProxyState only while this is false. onCreate sets it to true, so only
    * a subclass clearing it triggers the check.
    */
   protected boolean networkChecked = true;
   /**
    * Six slots: index 0..5 for toolbar locations 1..6. onCreate fills them with nulls so that
    * set(i, ...) cannot go out of range. Each slot stays null until setToolButton or
    * bindToolButtons finds a view for it.
    */
   protected LinkedList<TextView> toolButtons = new LinkedList<TextView>();
   /**
    * Starts as an empty QueryResponse and is replaced by setStock. The title bar, the stock
    * confirmations and the message helpers read it.
    */
   protected QueryResponse currentStock = new QueryResponse();
   /**
    * Preferred-APN content URI; updateProxyState reads its "proxy" column.
    */
   Uri apnUri = Uri.parse("content://telephony/carriers/preferapn");
   /**
    * Set by runActionWithType and cleared by runAction. onDialogAction acts on it when OK is
    * pressed and then resets it to TActionNone.
    */
   public ActionType pendingAction = ActionType.TActionNone;
   public ActionType action = ActionType.TActionNone;
   public ActionType refreshType = ActionType.TRefreshNone;
   public String actionText;

   /**
    * Either 1 or 2 after runActionWithType; runAction always sets 1. Subclasses read it in
    * onActionReady.
    */
   protected int dialogMode = 0;
   /**
    * Guards setFeatureInt so the custom title layout is applied once per activity.
    */
   boolean titleBarSet = false;
   /**
    * Parsed from config in onCreate. setTitleText skips the values 0 and 1 when tagging the right
    * button, but updateRightButton applies this value as is.
    */
   short rightIconTag = 0;
   short leftIconTag = 0;
   public boolean autoRefresh = false;
   protected int spinnerLayout = 0;
   protected int spinnerTextId = 0;

   /**
    * Assigned AppConfig.session in onCreate; setStock passes each new stock to it through
    * setConfig.
    */
   protected ConnectionManager stockListener = null;

   /**
    * Created with the no-argument Handler constructor, so it is bound to the looper of the thread
    * that creates the activity. Each message goes to the onMessage hook before the default
    * handling runs.
    */
   public final Handler handler = new Handler() {
      @Override
      public void handleMessage(final Message msg) {
         onMessage(msg);
         super.handleMessage(msg);
      }
   };

   /**
    * postRefresh runs this on the UI thread. By default it only re-pads the toolbar through
    * clearToolButtons.
    */
   final Runnable updateRunnable = new Runnable() {
      @Override
      public void run() {
         refreshToolButtons();
      }
   };

   /**
    * Filled by onCreateOptionsMenu.
    */
   protected Menu optionsMenu = null;

   /*
    * 系统回调
    */
   @Override
   protected void onCreate(final Bundle savedInstanceState) {
      // initConnection runs first, so the proxy state and the connection exist before any subclass
      // code runs after super.onCreate.
      super.onCreate(savedInstanceState);

      initConnection(0);

      navBarStyle = getIntent().getIntExtra("mbWhite", 0);
      // The cast wraps values outside the short range. For example, 70000 becomes 70000 - 65536 =
      // 4464.
      activityKind = (short) getIntent().getIntExtra("tztActivityKind", 0);
      networkChecked = true;
      instance = this;

      String rightIconTagString;
      String leftIconTagString;

      rightIconTagString = getConfigString("tztrighticontag", "0");
      leftIconTagString = getConfigString("tztlefticontag", "0");
      // The current field value (0) is passed as the fallback. The result is cast to short.
      rightIconTag = (short) AppConfig.parseIntOrDefault(
            rightIconTagString, rightIconTag);
      leftIconTag = (short) AppConfig.parseIntOrDefault(
            leftIconTagString, leftIconTag);

      // Registration lets getActivityCount and getTopActivity see this activity. onDestroy removes
      // it.
      ActivityLauncher.getInstance().addActivity(this);

      // LinkedList.set throws for an index that does not exist, so the six null placeholders must
      // be in place before any toolbar call.
      toolButtons.clear();
      for (int i = 0; i < 6; i++) {
         toolButtons.add(null);
      }

      // Android requires window features to be requested before setContentView. Subclasses must
      // therefore set their content after super.onCreate returns.
      requestWindowFeature(Window.FEATURE_NO_TITLE);
      stockListener = AppConfig.session;
      titleText = getIntent().getStringExtra("tztTitle");
      // spinnerTextId is resolved from a layout resource, and spinnerLayout uses the platform's
      // simple spinner row.
      spinnerTextId = AppConfig.getLayoutId(instance,
            "tzt_spinner_text");
      spinnerLayout = android.R.layout.simple_spinner_item;
   }

   @Override
   protected void onDestroy() {
      Logger.log("Destroy", "----Activity is onDestroy");
      // Keeps ActivityLauncher's list in step with live activities; without this, counts and the
      // top-activity checks would include a destroyed activity.
      ActivityLauncher.getInstance().removeActivity(this);
      super.onDestroy();
   }

   @Override
   public void finish() {
      super.finish();
   }

   @Override
   protected void onPause() {
      super.onPause();
      resumed = false;
   }

   @Override
   protected void onResume() {
      super.onResume();
      // updateProxyState rewrites AppConfig.serviceMode and startupFlag, so it is skipped unless a
      // subclass asked for a recheck.
      if (!networkChecked)
         updateProxyState();

      resumed = true;
   }

   @Override
   public boolean onCreateOptionsMenu(final Menu menu) {

      // Returning true lets the menu be shown; the Menu is kept for later use.
      optionsMenu = menu;
      return true;
   }

   @Override
   public boolean onPrepareOptionsMenu(final Menu menu) {
      return super.onPrepareOptionsMenu(menu);
   }

   @Override
   public boolean onOptionsItemSelected(final MenuItem item) {
      // The return-icon item behaves like the back key; other items fall through to the default
      // handling.
      if (item.getItemId() == AppConfig.getViewId(instance,
            "tzt_ic_return"))
         goBack();
      return super.onOptionsItemSelected(item);
   }

   @Override
   public boolean onKeyDown(final int keyCode, final KeyEvent event) {

      // Returning false without calling super stops the platform's own back handling, so goBack
      // (finish by default) is the only thing a back press does.
      if (keyCode == KeyEvent.KEYCODE_BACK && event.getRepeatCount() == 0) {
         // 如果按的是返回键
         goBack();
         return false;
      }
      if (keyCode == KeyEvent.KEYCODE_MENU && event.getRepeatCount() == 0) {
         // MENU opens the options menu through the overridable openMenu and is then still passed
         // to super.
         openMenu();
      } else if (keyCode == KeyEvent.KEYCODE_HOME && event.getRepeatCount() == 0)
         homePressed = true;
      return super.onKeyDown(keyCode, event);
   }

   /*
    * 功能函数
    */
   protected boolean setToolButton(final String title,
         final ToolbarConstants location, final ToolbarConstants tag,
         final boolean user) {
      // Maps location 1..6 to a view id and a slot index i. The user flag picks the
      // "tzt_userstockbtn" family over "tzt_toolbtn". An unknown location, or a layout without
      // that id, leaves btn null and the method reports false.
      TextView btn = null;
      int i = 0;
      if (location == ToolbarConstants.TZTTBAR_LOCATION_1) {
         btn = (TextView) findViewById(user ? AppConfig
               .getViewId(instance, "tzt_userstockbtn1") : AppConfig
               .getViewId(instance, "tzt_toolbtn1"));
         i = 0;
      } else if (location == ToolbarConstants.TZTTBAR_LOCATION_2) {
         btn = (TextView) findViewById(user ? AppConfig
               .getViewId(instance, "tzt_userstockbtn2") : AppConfig
               .getViewId(instance, "tzt_toolbtn2"));
         i = 1;
      } else if (location == ToolbarConstants.TZTTBAR_LOCATION_3) {
         btn = (TextView) findViewById(user ? AppConfig
               .getViewId(instance, "tzt_userstockbtn3") : AppConfig
               .getViewId(instance, "tzt_toolbtn3"));
         i = 2;
      } else if (location == ToolbarConstants.TZTTBAR_LOCATION_4) {
         btn = (TextView) findViewById(user ? AppConfig
               .getViewId(instance, "tzt_userstockbtn4") : AppConfig
               .getViewId(instance, "tzt_toolbtn4"));
         i = 3;
      } else if (location == ToolbarConstants.TZTTBAR_LOCATION_5) {
         btn = (TextView) findViewById(user ? AppConfig
               .getViewId(instance, "tzt_userstockbtn5") : AppConfig
               .getViewId(instance, "tzt_toolbtn5"));
         i = 4;
      } else if (location == ToolbarConstants.TZTTBAR_LOCATION_6) {
         btn = (TextView) findViewById(user ? AppConfig
               .getViewId(instance, "tzt_userstockbtn6") : AppConfig
               .getViewId(instance, "tzt_toolbtn6"));
         i = 5;
      }

      if (btn == null) {
         return false;
      }
      // The title is applied first. ACTION_NULL then blanks and disables the button; NULL_GRAY
      // keeps the title but disables it and sets the "tzt_white3" colour.
      btn.setVisibility(View.VISIBLE);
      btn.setText(title);

      if (tag == ToolbarConstants.TZTTBAR_ACTION_NULL) {

         btn.setText("");
         btn.setEnabled(false);
      } else if (tag == ToolbarConstants.TZTTBAR_ACTION_NULL_GRAY) {
         btn.setEnabled(false);
         btn.setTextColor(getResources().getColor(
               AppConfig.getColorId(instance, "tzt_white3")));
      }

      // The tag must be a ToolbarConstants because toolClickListener casts it to that type.
      btn.setTag(tag);
      btn.setOnClickListener(toolClickListener);

      // Only non-user buttons are recorded, so clearToolButtons counts the default toolbar only.
      if (!user) {
         toolButtons.set(i, btn);
      }

      return true;
   }

   protected boolean setToolButtonDefault(final String title,
         final ToolbarConstants location, final ToolbarConstants tag) {
      // Shortcut for the default toolbar family (user = false).
      return setToolButton(title, location, tag, false);
   }

   protected void clearToolButtons() {
      if (toolButtons != null) {
         // Counts filled slots and pads fixed locations with blank, disabled buttons. For 1 filled
         // slot (unless slot 0 is NULL_GRAY) it pads locations 2-6; for 2 it pads 2-5; for 3 it
         // pads 2 and 4. Padding fills slots when those views exist, so a second call sees a
         // higher count. For example, one button at location 1 becomes six filled slots, and no
         // further padding happens.
         int nrValid = 0;
         for (int i = 0; i < toolButtons.size(); i++) {
            if (toolButtons.get(i) != null) {
               nrValid++;
            }
         }

         if (nrValid == 1) {
            // When the single filled slot is a grayed placeholder, nothing is padded.
            if (toolButtons.get(0) != null
                  && toolButtons.get(0).getTag() != ToolbarConstants.TZTTBAR_ACTION_NULL_GRAY) {
               setToolButtonDefault("", ToolbarConstants.TZTTBAR_LOCATION_2,
                     ToolbarConstants.TZTTBAR_ACTION_NULL);
               setToolButtonDefault("", ToolbarConstants.TZTTBAR_LOCATION_3,
                     ToolbarConstants.TZTTBAR_ACTION_NULL);
               setToolButtonDefault("", ToolbarConstants.TZTTBAR_LOCATION_4,
                     ToolbarConstants.TZTTBAR_ACTION_NULL);
               setToolButtonDefault("", ToolbarConstants.TZTTBAR_LOCATION_5,
                     ToolbarConstants.TZTTBAR_ACTION_NULL);
               setToolButtonDefault("", ToolbarConstants.TZTTBAR_LOCATION_6,
                     ToolbarConstants.TZTTBAR_ACTION_NULL);
            }
         } else if (nrValid == 2) {
            // These locations are overwritten whichever two slots were filled.
            setToolButtonDefault("", ToolbarConstants.TZTTBAR_LOCATION_2,
                  ToolbarConstants.TZTTBAR_ACTION_NULL);
            setToolButtonDefault("", ToolbarConstants.TZTTBAR_LOCATION_3,
                  ToolbarConstants.TZTTBAR_ACTION_NULL);
            setToolButtonDefault("", ToolbarConstants.TZTTBAR_LOCATION_4,
                  ToolbarConstants.TZTTBAR_ACTION_NULL);
            setToolButtonDefault("", ToolbarConstants.TZTTBAR_LOCATION_5,
                  ToolbarConstants.TZTTBAR_ACTION_NULL);
         } else if (nrValid == 3) {
            setToolButtonDefault("", ToolbarConstants.TZTTBAR_LOCATION_2,
                  ToolbarConstants.TZTTBAR_ACTION_NULL);
            setToolButtonDefault("", ToolbarConstants.TZTTBAR_LOCATION_4,
                  ToolbarConstants.TZTTBAR_ACTION_NULL);
         }
      }
   }

   protected void bindToolButtons() {
      // Looks up the six default toolbar views, attaches toolClickListener and stores each result,
      // including nulls, in slots 0-5. No tag is set here, and toolClickListener ignores untagged
      // views, so a tap does nothing until setToolButton assigns a tag.
      TextView tempBtn;

      tempBtn = (TextView) findViewById(AppConfig.getViewId(
            instance, "tzt_toolbtn1"));
      if (tempBtn != null) {
         tempBtn.setOnClickListener(toolClickListener);
      }
      toolButtons.set(0, tempBtn);

      tempBtn = (TextView) findViewById(AppConfig.getViewId(
            instance, "tzt_toolbtn2"));
      if (tempBtn != null) {
         tempBtn.setOnClickListener(toolClickListener);
      }
      toolButtons.set(1, tempBtn);

      tempBtn = (TextView) findViewById(AppConfig.getViewId(
            instance, "tzt_toolbtn3"));
      if (tempBtn != null) {
         tempBtn.setOnClickListener(toolClickListener);
      }
      toolButtons.set(2, tempBtn);

      tempBtn = (TextView) findViewById(AppConfig.getViewId(
            instance, "tzt_toolbtn4"));
      if (tempBtn != null) {
         tempBtn.setOnClickListener(toolClickListener);
      }
      toolButtons.set(3, tempBtn);

      tempBtn = (TextView) findViewById(AppConfig.getViewId(
            instance, "tzt_toolbtn5"));
      if (tempBtn != null) {
         tempBtn.setOnClickListener(toolClickListener);
      }
      toolButtons.set(4, tempBtn);

      tempBtn = (TextView) findViewById(AppConfig.getViewId(
            instance, "tzt_toolbtn6"));
      if (tempBtn != null) {
         tempBtn.setOnClickListener(toolClickListener);
      }
      toolButtons.set(5, tempBtn);
   }

   @Override
   public void setTitle(final CharSequence title) {
      // Also rebuilds the custom title bar. title.toString() means a null title throws here.
      super.setTitle(title);
      setTitleText(title.toString());
   }

   protected void setDefaultTitle() {
      // null keeps the existing titleText, which falls back to the app name when it is empty.
      setTitleText(null);
   }

   protected void setTitleText(final String label) {
      // A null or empty label keeps the previous titleText instead of clearing it.
      if (label != null && label.length() > 0) {
         titleText = label;
      }

      if (!titleBarSet) {
         this.getWindow().setFeatureInt(Window.FEATURE_CUSTOM_TITLE,
               AppConfig.getLayoutId(instance, "tzt_titlebar"));
      }
      titleBarSet = true;

      titleView = (TextView) findViewById(AppConfig.getViewId(
            instance, "tzt_midletext"));
      // Falls back to a configured app name. "tzthtapp_name" is used while
      // ActivityLauncher.activity is non-null, and "tztapp_name" otherwise.
      if (titleText == null || titleText.length() <= 0) {
         if (ActivityLauncher.activity != null)
            titleText = getAppConfig("tzthtapp_name");
         else
            titleText = getAppConfig("tztapp_name");
      }

      if (titleText != null && titleView != null) {
         // Kind 4018 gets a larger title text size of 20.
         if (activityKind == 4018) {
            titleView.setTextSize(20);
         }
         titleView.setText(titleText);
      }

      if (titleView != null) {
         // navBarStyle 1 selects "tztnavbarwhitebg"; any other value selects "tztnavbarbg".
         titleView
               .setBackgroundResource(navBarStyle == 1 ? AppConfig
                     .getDrawableId(instance, "tztnavbarwhitebg")
                     : AppConfig.getDrawableId(instance, "tztnavbarbg"));
      }

      boolean failed;
      View dataView;
      dataView = findViewById(AppConfig.getViewId(instance,
            "tzt_lefttext"));
      // An exact class match: a view whose class is a Button subclass is not wired up here.
      if (dataView.getClass().equals(Button.class)) {
         leftButton = (Button) dataView;
         if (leftButton != null) {
            failed = false;
            // On kind 3400, the left button takes the about style when the "tztNineCell" extra is
            // absent or equals "tztfirstnine_cell" and at most one activity is registered. In that
            // case failed becomes true, which only means the return style below is skipped.
            if (activityKind == 3400) {
               String tzthintwin = getIntent().getStringExtra(
                     "tztNineCell");
               if ((tzthintwin == null || tzthintwin
                     .compareTo("tztfirstnine_cell") == 0)
                     && ActivityLauncher.getInstance().getActivityCount() <= 1) {
                  if (leftIconTag != 0) {
                     leftButton
                           .setBackgroundResource(AppConfig
                                 .getDrawableId(instance,
                                       "tzttitlebaraboutbg"));
                  }
                  // Tags 0 and 1 are not applied, so the button keeps whatever tag the layout gave
                  // it.
                  if (leftIconTag != 0 && leftIconTag != 1) {
                     leftButton.setTag(leftIconTag);
                  }

                  Drawable d = this.getResources().getDrawable(
                        AppConfig.getDrawableId(instance,
                              "tzttitlebaraboutbg"));
                  // The minimum width follows the background drawable, so the button is never
                  // narrower than its image.
                  leftButton.setMinimumWidth(d.getMinimumWidth());

                  failed = true;
               }
            }

            if (!failed) {
               leftButton.setBackgroundResource(AppConfig
                     .getDrawableId(instance,
                           "tzttitlebarreturnbg"));
               // tagClickListener posts this Short tag as a message code when the button is
               // tapped.
               leftButton.setTag(new Short((short) 3413));

               Drawable d = this.getResources().getDrawable(
                     AppConfig.getDrawableId(instance,
                           "tzttitlebarreturnbg"));
               leftButton.setMinimumWidth(d.getMinimumWidth());
            }

            // tagClickListener casts the tag to Short, so only Short tags may be set on this
            // button.
            leftButton.setOnClickListener(tagClickListener);
         }
      }

      dataView = findViewById(AppConfig.getViewId(instance,
            "tzt_righttext"));
      if (dataView.getClass().equals(Button.class)) {
         rightButton = (Button) dataView;
         if (rightButton != null) {
            if (activityKind == 3400) {
               // Kind 3400 always disables the right button.
               rightButton.setEnabled(false);
            }

            // 0 and 1 leave the existing tag in place.
            if (rightIconTag != 0 && rightIconTag != 1) {
               rightButton.setTag(new Short(rightIconTag));
            }
            if (rightButton.getTag() == null) {
               rightButton.setVisibility(View.INVISIBLE); // no tag: a tap would do nothing
            }
            rightButton.setOnClickListener(tagClickListener);
            // Disabled when its background has the same constant state as the plain navigation-bar
            // background.
            if (rightButton.getBackground() != null
                  && rightButton.getBackground().getConstantState() == getResources()
                  .getDrawable(
                        AppConfig.getDrawableId(instance,
                              "tztnavbarbg")).getConstantState()) {
               rightButton.setEnabled(false);
            }
         }
      }
   }

   static QueryResponse stockForKind(final short kind) {
      // Picks a shortcut entry (flag, name) from the value returned by
      // PacketBits.getTopNibble(kind). For example, result 0x1000 with isSpecialPacket false and
      // getSecondNibble 0x100 gives flag 1704. Case 0 gives 3413 with an empty name, and unknown
      // values give flag 0. updateTitleBar treats 3413 and 0 as "no shortcut".
      QueryResponse targetIndex = new QueryResponse();
      switch (PacketBits.getTopNibble(kind)) {
         case 0x1000:
            if (PacketBits.isSpecialPacket(kind)) {
               targetIndex.flag = 3404;
               targetIndex.name = "我的自选";
               break;
            }
            if (PacketBits.getSecondNibble(kind) == 0x100) {
               targetIndex.flag = 1704;
               targetIndex.name = "上证领先";
               break;
            }
            if (PacketBits.getSecondNibble(kind) == 0x200) {
               targetIndex.flag = 1713;
               targetIndex.name = "深证领先";
               break;
            }
            // any other kind in this group falls through to the watchlist entry
         case -0x8000:
         case 0x2000:
         case 0x4000:
         case 0x5000:
            targetIndex.flag = 3404;
            targetIndex.name = "我的自选";
            break;

         case 0:
            targetIndex.flag = 3413;
            targetIndex.name = "";
            break;

         default:
            targetIndex.flag = 0;
            targetIndex.name = "";
            break;
      }
      return targetIndex;
   }

   void updateRightButton(final int kind) {
      // Trade codes turn the right button into a "换股" button tagged 3408. Other kinds clear the
      // text and restore rightIconTag, including 0 and 1, which setTitleText skips.
      if (StockQueryRequest.isTradeCode(activityKind)) {
         if (rightButton != null) {
            rightButton.setBackgroundResource(AppConfig
                  .getDrawableId(instance, "tzttitlebarrightbg"));
            rightButton.setText("换股");
            rightButton.setTag(new Short((short) 3408));
         }
      }
      else {
         if (rightButton != null) {
            rightButton.setText("");
            rightButton.setTag(new Short((short) rightIconTag));
         }
      }
   }

   void updateTitleBar(short kind) {
      // Kind 3438 is handled entirely in this branch and always returns. It acts only when the
      // current page is a ChartController, and only in fullscreen mode.
      if (activityKind == 3438) {

         Object p = MessageDispatcher.displayState.getCurrentPage();
         ChartController cc;
         if (p instanceof ChartController) {
            cc = (ChartController) p;
         } else {
            return;
         }
         if (cc.isFullscreenMode()) {
            // A zero width plus INVISIBLE makes both buttons take no room, so the title can use
            // the whole bar.
            LinearLayout.LayoutParams param = new LinearLayout.LayoutParams(0,
                  LinearLayout.LayoutParams.FILL_PARENT);
            if (leftButton != null) {
               leftButton.setVisibility(View.INVISIBLE);
               leftButton.setLayoutParams(param);
            }
            if (rightButton != null) {
               rightButton.setVisibility(View.INVISIBLE);
               rightButton.setLayoutParams(param);
            }

            if (titleView != null && currentStock != null
                  && currentStock.header != null
                  && currentStock.header.name.length() > 0) {
               titleView.setTextSize(18);
               String name = currentStock.getName();
               String text = name + "  "
                     + currentStock.getHeaderName() + "  "
                     + cc.scrollPosition;
               // The yellow span runs from the end of the name to the end of the text. For a
               // four-character name it starts at index 4 and covers the spaces, the header name
               // and the scroll position.
               int pos = name.length();
               titleView.setText(text, TextView.BufferType.SPANNABLE);

               if (pos > 0) {
                  Spannable spanner = (Spannable) titleView
                        .getText();
                  spanner.setSpan(
                        new ForegroundColorSpan(getResources()
                              .getColor(
                                    AppConfig.getColorId(
                                          instance,
                                          "tzt_yellow"))),
                        pos, spanner.length(),
                        Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
               }
            }

         }

         return;
      }

      updateRightButton(kind);

      // A shortcut is looked up only for trade codes. A null result, or flag 3413 or 0, restores
      // the about or return style, as in setTitleText.
      QueryResponse targetIndex = null;
      if (StockQueryRequest.isTradeCode(activityKind)) {
         targetIndex = stockForKind(kind);
      }

      if (targetIndex == null || targetIndex.flag == 3413
            || targetIndex.flag == 0) {
         if (leftButton != null) {
            boolean failed = false;
            if (activityKind == 3400) {
               String tzthintwin = getIntent().getStringExtra(
                     "tztNineCell");

               if ((tzthintwin == null || tzthintwin
                     .compareTo("tztfirstnine_cell") == 0)
                     && ActivityLauncher.getInstance().getActivityCount() <= 1) {
                  if (leftIconTag != 0) {
                     leftButton
                           .setBackgroundResource(AppConfig
                                 .getDrawableId(instance,
                                       "tzttitlebaraboutbg"));
                  }

                  // Unlike setTitleText, the tag is set even for 0 or 1. The short is autoboxed to
                  // Short, as tagClickListener expects.
                  leftButton.setTag(leftIconTag);

                  Drawable d = this.getResources().getDrawable(
                        AppConfig.getDrawableId(instance,
                              "tzttitlebaraboutbg"));
                  leftButton.setMinimumWidth(d.getMinimumWidth());

                  failed = true;
               }
            }

            if (!failed) {
               leftButton.setBackgroundResource(AppConfig
                     .getDrawableId(instance,
                           "tzttitlebarreturnbg"));
               leftButton.setTag(new Short((short) 3413));

               Drawable d = this.getResources().getDrawable(
                     AppConfig.getDrawableId(instance,
                           "tzttitlebarreturnbg"));
               leftButton.setMinimumWidth(d.getMinimumWidth());
            }

            leftButton.setOnClickListener(tagClickListener);
         }
      } else {
         // The left button shows the shortcut's name and posts its flag when tapped.
         if (leftButton != null) {
            leftButton.setBackgroundResource(AppConfig.getDrawableId(
                  instance, "tzttitlebarleftbg"));
            leftButton.setText(targetIndex.getName());
            leftButton.setTag(new Short((short) targetIndex.flag));
         }

         if (titleView != null && currentStock != null
               && currentStock.header != null
               && currentStock.header.name.length() > 0) {
            titleView.setTextSize(18);
            String targetName = currentStock.getName();
            // Names longer than five characters are cut to five plus ".." only when their measured
            // width at size 18 exceeds that of a five-character reference string. For example, a
            // seven-letter Latin name that is narrow enough stays whole.
            if (targetName.length() > 5) {
               String temp = targetName.substring(0, 5) + "..";
               if (Canvas2.getTextWidth(targetName, 18) > Canvas2
                     .getTextWidth("哈哈哈哈哈", 18)) {
                  targetName = temp;
               }
            }
            // The length is taken after truncation, so the yellow span starts right after the
            // displayed name.
            int length = targetName.length();

            targetName = targetName + "  "
                  + currentStock.getHeaderName();
            titleView.setText(targetName, TextView.BufferType.SPANNABLE);

            if (length > 0) {
               Spannable spanner = (Spannable) titleView.getText();
               spanner.setSpan(
                     new ForegroundColorSpan(getResources()
                           .getColor(
                                 AppConfig.getColorId(instance,
                                       "tzt_yellow"))),
                     length, spanner.length(),
                     Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
            }
         }
      }
   }

   /*
    * 刷新相关
    */
   public void setStock(final QueryResponse stock) {
      // A null stock changes nothing. The session is always updated, but a refresh is posted only
      // when there was no current stock or the new one does not match the current header.
      // Re-setting the same stock therefore skips the toolbar refresh.
      boolean stockChanged = false;
      if (stock != null) {
         if (stockListener != null) {
            stockListener.setConfig(stock);
         }

         if (currentStock == null || !stock.matches(currentStock.header)) {
            stockChanged = true;
         }

         currentStock = stock;

         Logger.log("ActivityBase SetStock",
               currentStock.getHeaderName() + " "
                     + currentStock.getName());
      }

      if (stockChanged) {
         refreshType = ActionType.TRefreshTopbutton;
         // Goes through updateRunnable to refreshToolButtons on the UI thread.
         postRefresh();
      }
   }

   protected void requestStockReload() {
      if (currentStock != null) {
         // Rebuilds the title bar from the current header's code.
         updateTitleBar(currentStock.header.code);
      }
   }

   public void postRefresh() {
      // runOnUiThread runs the task at once when called on the UI thread and otherwise posts it to
      // that thread.
      runOnUiThread(updateRunnable);
   }

   protected void onRefreshNeeded() {
   }

   protected void runAction(final String actionDesc) {
      // With pendingAction cleared, pressing OK later does nothing in onDialogAction's switch.
      pendingAction = ActionType.TActionNone;
      if (actionDesc != null) {
         actionText = actionDesc;
      }

      dialogMode = 1;
      // actionText is reset to "" right after this call, so onActionReady must read it
      // synchronously.
      onActionReady();
      actionText = "";
   }

   protected void runActionWithType(final String actionDesc,
         final int type, final ActionType actionType) {
      pendingAction = actionType;
      if (actionDesc != null) {
         actionText = actionDesc;
      }

      actionText.length();

      // Any mode other than 1 or 2 becomes 1; for example, 3 becomes 1.
      dialogMode = type;
      if (dialogMode != 1 && dialogMode != 2) {
         dialogMode = 1;
      }
      onActionReady();
      actionText = "";
   }

   protected void onActionReady() {
   }

   protected void refreshToolButtons() {
      // By default a refresh only pads the toolbar; subclasses override it to rebuild their
      // buttons.
      clearToolButtons();
   }

   protected boolean isFinishBlocked() {
      return false;
   }

   public boolean onCustomClick(final View tagView) {
      return false;
   }

   /*
    * 内部工具函数
    */
   protected String getConfigString(final String name, final String defValue) {
      // Delegates to AppConfig.getSetting; getAppConfig below does the same with "" as the
      // default.
      return AppConfig.getSetting(name, defValue);
   }

   protected String getAppConfig(final String name) {
      return AppConfig.getSetting(name, "");
   }

   protected void addUserStock() {
      if (currentStock != null) {
         // Asks for confirmation in mode 2. The add happens only when onDialogAction later sees
         // TActionUserStockAdd with OK.
         runActionWithType(String.format("确定添加自选股:%s-%s?",
               currentStock.header.name, currentStock.getName()), 2,
               ActionType.TActionUserStockAdd);
      }
   }

   protected void removeUserStock() {
      if (currentStock != null) {
         runActionWithType(String.format("确定移出自选股:%s-%s?",
               currentStock.header.name, currentStock.getName()), 2,
               ActionType.TActionUserStockDel);
      }
   }

   protected void clearRecentStocks() {
      // Needs no current stock; StockListStore.clearRecent runs only on OK.
      runActionWithType("确定清空最近浏览股票列表?", 2, ActionType.TActionRecentClear);
   }

   protected void buyStock() {
      if (currentStock != null) {
         // When AppState reports all of these flags, the order is refused with a message instead
         // of posting.
         if (AppState.hasAllFlags(262144L)) {
            ActivityLauncher.showMessage("很抱歉！该功能仅对示例用户提供,请退出程序重新登陆。");
         } else {
            // Codes that PacketBits marks special post 4002 with the header name and 5. All others
            // post 3803 with the stock and 1.
            if(PacketBits.isSpecialCode(currentStock.header.code))
            {
               MessageDispatcher.postMessage(4002, currentStock.getHeaderName(), 5);
            }
            else{
               MessageDispatcher.postMessage(3803, currentStock, 1);
            }
         }
      }
   }

   protected void openTradeAction() {
      if (currentStock != null) {
         // Each helper below posts a fixed code with the current stock and 1, and does nothing
         // when currentStock is null.
         MessageDispatcher.postMessage(3804, currentStock, 1);
      }
   }

   protected void openEntrust() {
      if (currentStock != null) {
         MessageDispatcher.postMessage(3403, currentStock, 1);
      }
   }

   protected void openWatchlist() {
      // Posts with a boxed 0 payload and 0 instead of a stock, so no stock is required.
      MessageDispatcher.postMessage(3404, (Object) 0, 0);
   }

   protected void openQuote() {
      if (currentStock != null) {
         MessageDispatcher.postMessage(3701, currentStock, 1);
      }
   }

   protected void openSwitch() {
      if (currentStock != null) {
         MessageDispatcher.postMessage(3805, currentStock, 1);
      }
   }

   protected void openHome() {
      MessageDispatcher.postMessage(3400, (Object) 0, 0);
   }

   protected void goBack() {
      // Used by both the back key and the return menu item. Subclasses override this to change
      // back behaviour.
      finish();
   }

   protected void openStockMenu() {
      if (currentStock != null) {
         MessageDispatcher.postMessage(3401, currentStock, 1);
      }
   }

   protected void openDetailPage() {
      if (currentStock != null) {
         MessageDispatcher.postMessage(3402, currentStock, 1);
      }
   }

   protected void openTransfer() {
      if (currentStock != null) {
         MessageDispatcher.postMessage(3418, currentStock, 1);
      }
   }

   protected void openTransferQuery() {
      if (currentStock != null) {
         MessageDispatcher.postMessage(3419, currentStock, 1);
      }
   }

   protected void sendBackRequest() {
      // Unlike the other helpers, this posts even when currentStock is null.
      MessageDispatcher.postMessage(3413, currentStock, 1);
   }

   /**
    * The empty hooks below are called from toolClickListener for their toolbar tags; subclasses
    * override the ones their toolbar shows.
    */
   protected void onTokenStatus() {

   }

   protected void onRedemption() {

   }

   protected void onApply() {

   }

   protected void onQuery() {

   }

   protected void onConfig() {

   }

   protected void onZjgj() {

   }

   protected void onNewUser() {
   };

   protected void onConfirm() {

   }

   protected void onCancel2() {
   }
   
   protected void onClear() {
   }

   protected void onSwitch() {

   }

   protected void onDetail() {

   }

   protected void onLarger() {

   }

   protected void onSmaller() {

   }

   protected void onSanbanBuy() {

   }

   protected void onSanbanSell() {

   }

   public void onPrevPage() {

   }

   public void onNextPage() {

   }

   protected void openMenu() {
      // Called for both the MENU key and the TZTTBAR_ACTION_OPTION toolbar tag.
      openOptionsMenu();
   }

   /**
    * Receives the seven user-stock toolbar tags unchanged.
    */
   protected void onToolAction(ToolbarConstants tag) {

   }

   protected void onDialogAction(final DialogInterface di,
         final ActionType whichButton) {
      // Only OK acts on pendingAction; No and Cancel just clear dialogPending and, at the end,
      // pendingAction.
      dialogPending = false;
      if (whichButton == ActionType.TActionDlgOk) {
         switch (pendingAction) {
            case TActionUserStockAdd:
               StockListStore.addSelected(currentStock);
               onDialogDone();
               break;

            case TActionUserStockDel:
               StockListStore.removeSelected(currentStock);
               onDialogDone();
               break;

            case TActionUserStockClear:
               StockListStore.resetSelected();
               onDialogDone();
               break;

            case TActionRecentClear:
               StockListStore.clearRecent();
               onDialogDone();
               break;
            case TActionConnNoConn:
               // The proxy state is re-read before a failed session is pointed at a changed host
               // and marked for reconnection.
               updateProxyState();
               if (AppConfig.session != null
                     && AppConfig.session.connectState == ActionType.TConnectFail) {
                  AppConfig.getInstance(this).onHostChanged(true);
                  AppConfig.session.connectState = ActionType.TConnectReconn;
               }
               break;

            case TACtionNoConnect:
               MessageDispatcher.postMessage(3400, (Object) 0, 0);
               break;

            case TActionLogOut:
               boolean notCompleted = true;
               // The loop ends only when getTopActivity returns something other than a
               // tztActivityRoot, so finishTop must change the top activity on each pass.
               while (notCompleted) {
                  if (ActivityLauncher.getInstance().getTopActivity() instanceof tztActivityRoot) {
                     ActivityLauncher.finishTop();
                  } else
                     notCompleted = false;
               }
               MessageDispatcher.postMessage(3817, (Object) 0, 4096);
               break;

            default:
               break;
         }
      }
      // Reset after every button, so a later dialog cannot replay this action.
      pendingAction = ActionType.TActionNone;
   }

   public void onDataChanged() {
   }

   public void onDialogDone() {
   }

   public void onRefreshDone() {
   }

   public void onRefresh() {

   }

   /*
    * 底部工具栏点击事件
    */
   View.OnClickListener toolClickListener = new View.OnClickListener() {
      // Any tagged tap first runs onBeforeToolAction, even for tags the switch ignores. Several
      // tags share a handler: REFRESH and UPDATEFILE go to onRefresh, ORDERS and AGENCY to
      // buyStock, YES and UPDATE to onConfirm.
      @Override
      public void onClick(final View tagView) {
         if (tagView != null && tagView.getTag() != null) {

            Object tag = tagView.getTag();
            onBeforeToolAction();
            // Throws ClassCastException for a non-ToolbarConstants tag, such as the Short tags
            // used on the title buttons.
            ToolbarConstants T=(ToolbarConstants) tag;
            switch (T) {
               case TZTTBAR_ACTION_OPTION:
                  openMenu();
                  break;
               case TZTTBAR_ACTION_BACK:
                  sendBackRequest();
                  break;
               case TZTTBAR_ACTION_REFRESH:
                  onRefresh();
                  break;
               case TZTTBAR_ACTION_PREVPAGE:
                  onPrevPage();
                  break;
               case TZTTBAR_ACTION_NEXTPAGE:
                  onNextPage();
                  break;
               case TZTTBAR_ACTION_ORDERS:
                  buyStock();
                  break;
               case TZTTBAR_ACTION_UPDATEFILE:
                  onRefresh();
                  break;
               case TZTTBAR_ACTION_YES:
                  onConfirm();
                  break;
               case TZTTBAR_ACTION_CANCEL:
                  onCancel2();
                  break;
               case TZTTBAR_ACTION_QUERY:
                  onQuery();
                  break;
               case TZTTBAR_ACTION_CLEAR:
                  onClear();
                  break;
               case TZTTBAR_ACTION_SWITCH:
                  onSwitch();
                  break;
               case TZTTBAR_ACTION_REVOCATION:
                  openSwitch();
                  break;
               case TZTTBAR_ACTION_AGENCY:
                  buyStock();
                  break;
               case TZTTBAR_ACTION_REDEMPTION:
                  onRedemption();
                  break;
               case TZTTBAR_ACTION_APPLY:
                  onApply();
                  break;
               case TZTTBAR_ACTION_ZJGJ:
                  onZjgj();
                  break;
               case TZTTBAR_ACTION_SALE:
                  openTradeAction();
                  break;
               case TZTTBAR_ACTION_CONFIG:
                  onConfig();
                  break;
               case TZTTBAR_ACTION_NEWUSER:
                  onNewUser();
                  break;
               case TZTTBAR_ACTION_UPDATE:
                  onConfirm();
                  break;
               case TZTTBAR_ACTION_DETAIL:
                  onDetail();
                  break;
               case TZTTBAR_ACTION_HOME:
                  openHome();
                  break;
               case TZTTBAR_ACTION_SANBANBUY:
                  onSanbanBuy();
                  break;
               case TZTTBAR_ACTION_SANBANSELL:
                  onSanbanSell();
                  break;
               case TZTTBAR_ACTION_USERSTOCKADD:
               case TZTTBAR_ACTION_USERSTOCKDEL:
               case TZTTBAR_ACTION_USERSTOCKUP:
               case TZTTBAR_ACTION_USERSTOCKDOWN:
               case TZTTBAR_ACTION_USERSTOCKCLEAR:
               case TZTTBAR_ACTION_USERSTOCKHIDE:
               case TZTTBAR_ACTION_USERSTOCKSHOW:
                  onToolAction(T);
                  break;

               case TZTTBAR_ACTION_TOKENSTATUS:
                  onTokenStatus();
                  break;
               case TZTTBAR_ACTION_TECH:
                  openDetailPage();
                  break;
               case TZTTBAR_ACTION_TREND:
                  openStockMenu();
                  break;
               case TZTTBAR_ACTION_F10:
                  openEntrust();
                  break;
               case TZTTBAR_ACTION_LARGER:
                  onLarger();
                  break;
               case TZTTBAR_ACTION_SMALLER:
                  onSmaller();
                  break;
               default:
                  break;
            }
         }
      }
   };

   protected void onBeforeToolAction() {
   }

   View.OnClickListener tagClickListener = new View.OnClickListener() {
      @Override
      public void onClick(final View tagView) {
         if (tagView != null && tagView.getTag() != null) {
            // The tag must be a Short; it is posted as the message code with a boxed 0 payload and
            // 0.
            MessageDispatcher.postMessage(((Short) tagView.getTag())
                  .shortValue(), (Object) 0, 0);
         }
      }
   };

   DialogInterface.OnClickListener okListener = new DialogInterface.OnClickListener() {
      @Override
      public void onClick(final DialogInterface di, final int which) {
         // Each of these listeners maps its dialog button to an ActionType and ignores the which
         // index.
         onDialogAction(di, ActionType.TActionDlgOk);
      }
   };

   DialogInterface.OnClickListener noListener = new DialogInterface.OnClickListener() {
      @Override
      public void onClick(final DialogInterface di, final int which) {
         onDialogAction(di, ActionType.TActionDlgNo);
      }
   };

   DialogInterface.OnClickListener cancelListener = new DialogInterface.OnClickListener() {
      @Override
      public void onClick(final DialogInterface di, final int which) {
         onDialogAction(di, ActionType.TActionDlgCancel);
      }
   };

   /*
    * 连接管理
    */
   protected void onMessage(final Message msg) {

   }

   public void initConnection(int duration) {
      AppConfig appStatus = AppConfig.getInstance(this);
      // The proxy state is updated first so that ensureConnected sees the current serviceMode and
      // defaultHost.
      updateProxyState();
      appStatus.ensureConnected();
   }

   public static boolean isNetworkConnected(Context context) {
      // Checks only the Wi-Fi network: the result is true only when its state is CONNECTED, and a
      // missing NetworkInfo counts as false.
      NetworkInfo.State wifi = getNetworkState(context,
            ConnectivityManager.TYPE_WIFI);
      if (wifi == NetworkInfo.State.CONNECTED)
         return true;
      return false;
   }

   private static NetworkInfo.State getNetworkState(Context context, int networkType)
   {
      final ConnectivityManager connManager = (ConnectivityManager) context
            .getSystemService(Context.CONNECTIVITY_SERVICE);
      final NetworkInfo info = connManager
            .getNetworkInfo(networkType);
      // Returns null when the device reports no NetworkInfo for that type.
      return info == null ? null : info.getState();
   }

   // service mode 2 means the preferred APN uses a proxy, 1 means a direct connection
   public void updateProxyState() {
      // Wi-Fi switched on and connected gives mode 1. startupFlag becomes 1 only when the mode
      // actually changes, for example from 2 to 1.
      if (Settings.System.getInt(getContentResolver(),
            Settings.System.WIFI_ON, 0) == 1
            && isNetworkConnected(this)) {
         if (AppConfig.serviceMode != 1)
            AppConfig.startupFlag = 1;
         AppConfig.serviceMode = 1;
      } else {
         // WIFI没开
         // 检查一下飞行模式
         if (Settings.System.getInt(getContentResolver(),
               Settings.System.AIRPLANE_MODE_ON, 0) == 1) {
            // Airplane mode always sets mode 1 and startupFlag 2, whatever the previous mode.
            AppConfig.serviceMode = 1;
            AppConfig.startupFlag = 2;
         } else {
            Cursor c;
            try{
               c = getContentResolver().query(apnUri, null, null,
                     null, null);
            }catch(Exception e)
            {
               // A failed APN query falls back to a direct connection and leaves the cursor null.
               AppConfig.serviceMode = 1;
               c = null;
            }
            // Every row is applied in turn, so the last row wins. Starting in mode 1, a row with a
            // non-blank proxy sets startupFlag 1 and mode 2; a following blank row switches back
            // to mode 1. A cursor with no rows changes nothing.
            while (c != null && c.moveToNext()) {
               // defaultHost is overwritten by each row, including with null or blank values.
               AppConfig.defaultHost = c.getString(c.getColumnIndex("proxy"));

               if (AppConfig.defaultHost != null
                     && AppConfig.defaultHost.trim().length() > 0) {
                  if (AppConfig.serviceMode != 2)
                     AppConfig.startupFlag = 1;
                  AppConfig.serviceMode = 2;
               } else { // 其他原因
                  if (AppConfig.serviceMode != 1)
                     AppConfig.startupFlag = 1;
                  AppConfig.serviceMode = 1;
               }
            }
            if (c != null)
               c.close();
         }
      }
   }
}
