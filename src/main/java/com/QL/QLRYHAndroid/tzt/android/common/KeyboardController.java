/*
 * Drives an on-screen keyboard made of fixed key views in rootView and writes the taps into one
 * EditText. attach stores the field, activity and layout id, and setupKeys then splits that
 * layout's string resource on "|" and hands the labels to the buttons in call order, tagging each
 * with a key type. One shared click listener acts on the tag: character keys go through
 * insertText, layout keys change keyboardType and rebuild, and enter passes the field to the
 * activity. lastTapTime, repeatCount and lastViewId carry state between clicks, so a quick second
 * tap on a two-letter key replaces the previous letter.
 */
package com.QL.QLRYHAndroid.tzt.android.common;

import android.graphics.Color;
import android.text.Editable;
import android.view.MotionEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.TextView;

import com.QL.QLRYHAndroid.tzt.android.app.tztActivityBase;
import com.QL.QLRYHAndroid.tzt.android.widget.TztPassEdit;

import java.util.ArrayList;
import java.util.Date;

public class KeyboardController {
    /**
     * Milliseconds within which a second tap on the same key counts as a repeat.
     */
    private static int doubleTapInterval = 1000;

    private tztActivityBase activity;
    private EditText inputField;
    /**
     * Holds a string resource id: it is compared with AppConfig.getStringId results and passed to
     * getText to load the labels.
     */
    private int keyboardType;
    /**
     * Set only by insertText after an edit; 0 means no prior tap.
     */
    private long lastTapTime = 0;
    private int repeatCount = 0;
    private int lastViewId = 0;

    private ArrayList<View> keyViews;
    private ArrayList<String> keyLabels;
    
    private View rootView = null;

    public KeyboardController(View view) {
        rootView = view;
        keyViews = new ArrayList<View>();
        keyLabels = new ArrayList<String>();

        keyboardType = 0;
    }

    /**
     * Needs attach to have run first, because insertText dereferences inputField without a check.
     */
    View.OnClickListener keyClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            if (v == null)
                return;

            // A tap on the same view within the interval bumps repeatCount; anything else clears
            // all three tap fields.
            if (v.getId() == lastViewId && lastTapTime != 0 && (new Date().getTime() - lastTapTime) <= doubleTapInterval) {
                ++repeatCount;
            } else {
                resetTapState();
            }
            lastViewId = v.getId();

            Object tagObj = v.getTag();
            // An untagged view counts as type 0, an ordinary character key.
            int type = (tagObj != null) ? (Integer)tagObj : 0;
            String strText = "";
            // Delete keys are skipped here because the delete key may be an ImageButton, which is
            // not a TextView.
            if (type != 2)
            	strText = ((TextView)v).getText().toString();
            
            if (strText == null)
            	strText = "";

            boolean autoSwitch = false;
            if (keyboardType == AppConfig.getStringId(activity, "tztkeyboardbig") || keyboardType == AppConfig.getStringId(activity, "tztkeyboardsmall") )
            {
                // A label such as "x y" is a dual key: taps with an even repeatCount give "x" and
                // odd ones give "y", and the upper-case layout upper-cases the chosen letter.
                if (strText.length() == 3 && strText.indexOf(" ") == 1)
                {
                    // 字母大小写字符切换
                    autoSwitch = true;
                    if ((repeatCount % 2) == 0) {
                    	strText = strText.substring(0, 1);
                    } else {
                    	strText = strText.substring(2, 3);
                    }
                    if (keyboardType == AppConfig.getStringId(activity, "tztkeyboardbig")) {
                    	strText = strText.toUpperCase();
                    }
                }
            }

            switch (type) {
            case 1: {// enter确定键
                if (inputField != null && activity != null) {

                    activity.onCustomClick(inputField);

                }
            }
                break;
            case 2: {// backspace删除键
                insertText(strText, 2);
            }
                break;
            case 3: {// 大写键
                // Layout keys rebuild every label and tag through setupKeys, which also clears the
                // tap state.
                keyboardType = AppConfig.getStringId(activity, "tztkeyboardbig");
                setupKeys();
            }
                break;
            case 4: {// 小写键
                keyboardType = AppConfig.getStringId(activity, "tztkeyboardsmall");
                setupKeys();
            }
                break;
            case 5: {// 数字键盘
                keyboardType = AppConfig.getStringId(activity, "tztkeyboardquery");
                setupKeys();
            }
                break;
            case 6: {// 字母键盘
                keyboardType = AppConfig.getStringId(activity, "tztkeyboardsmall");
                setupKeys();
            }
                break;
            case 7: {// 空格键
                insertText(" ", 0);
            }
                break;
            case 0: {
                insertText(strText, autoSwitch ? 1 : 0);
            }
                break;
            default:
                break;
            }
        }
    };

    View.OnTouchListener keyTouchListener = new View.OnTouchListener() {
        @Override
        public boolean onTouch(View v, MotionEvent event) {
            // Only recolors the label: white while pressed, then dark gray on release, except
            // enter, the layout-switch keys and the dot on the decimal pad, which stay white. It
            // returns false so the click still fires.
            Object tagObj = v.getTag();
            int type = (tagObj != null) ? (Integer)tagObj : 0;
            boolean rtn = false;

            if (type == 2)
                return false;

            if (event.getAction() == MotionEvent.ACTION_DOWN) {
                ((TextView)v).setTextColor(Color.WHITE);
            } else if (event.getAction() == MotionEvent.ACTION_UP) {
                if ((type == 1) || (type == 5) || (type == 6) || (((TextView)v).getText().toString().compareTo(".") == 0) && (keyboardType == AppConfig.getStringId(activity, "tztkeyboardnumdot"))) {
                    ((TextView)v).setTextColor(Color.WHITE);  // 完成和.
                } else {
                    ((TextView)v).setTextColor(Color.DKGRAY); // 其他
                }
            }

            return rtn;
        }
    };

    void setupKey(TextView tv) {
        if (tv == null)
            return;

        String strText = "";
        // The label index is the number of keys already set up, so the order of the setupKey calls
        // decides which button gets which label. A null view returns early without taking a label,
        // so the later buttons shift down by one. Buttons past the end of the label list get type
        // 0 and an empty label.
        if (keyViews.size() < keyLabels.size())
            strText = keyLabels.get(keyViews.size());

        if (strText != null)
        {
            if (strText.compareTo("确定") == 0) {
                tv.setTag(1);
            } else if (strText.compareTo("删除") == 0) {
                tv.setTag(2);
            } else if (strText.compareTo("大写") == 0) {
                tv.setTag(3);
            } else if (strText.compareTo("小写") == 0) {
                tv.setTag(4);
            } else if (strText.compareTo("数字") == 0) {
                tv.setTag(5);
            } else if (strText.compareTo("字母") == 0) {
                tv.setTag(6);
            } else if (strText.compareTo("空格") == 0) {
                tv.setTag(7);
            } else {
                tv.setTag(0);
            }

            // On the two number layouts the delete key keeps its own text.
            if (strText.compareTo("删除") != 0 || (keyboardType != AppConfig.getStringId(activity, "tztkeyboardnum") && keyboardType != AppConfig.getStringId(activity, "tztkeyboardnumdot"))) {
                tv.setText(strText);
            }
        }
        tv.setOnClickListener(keyClickListener);
        tv.setOnTouchListener(keyTouchListener);

        keyViews.add(tv);
    }

    void resetTapState()
    {
        lastTapTime = 0;
        repeatCount = 0;
        lastViewId = 0;
    }

    void setupKeys()
    { 
         resetTapState();
         
        keyLabels.clear();
         
         // If the resource id has no text, getText returns the empty default.
         AppConfig.splitInto(this.rootView.getResources().getText(keyboardType, "").toString(), "|", keyLabels); 

         // keyViews must be cleared before the first setupKey so that label indexes restart at 0.
         keyViews.clear();
         setupKey((TextView)this.rootView.findViewById(AppConfig.getViewId(activity, "tzt_keybtn11")));
         setupKey((TextView)this.rootView.findViewById(AppConfig.getViewId(activity, "tzt_keybtn12")));
         setupKey((TextView)this.rootView.findViewById(AppConfig.getViewId(activity, "tzt_keybtn13")));
         setupKey((TextView)this.rootView.findViewById(AppConfig.getViewId(activity, "tzt_keybtn14")));
         setupKey((TextView)this.rootView.findViewById(AppConfig.getViewId(activity, "tzt_keybtn21")));
         setupKey((TextView)this.rootView.findViewById(AppConfig.getViewId(activity, "tzt_keybtn22")));
         setupKey((TextView)this.rootView.findViewById(AppConfig.getViewId(activity, "tzt_keybtn23")));
         setupKey((TextView)this.rootView.findViewById(AppConfig.getViewId(activity, "tzt_keybtn24")));
         setupKey((TextView)this.rootView.findViewById(AppConfig.getViewId(activity, "tzt_keybtn31")));
         setupKey((TextView)this.rootView.findViewById(AppConfig.getViewId(activity, "tzt_keybtn32")));
         setupKey((TextView)this.rootView.findViewById(AppConfig.getViewId(activity, "tzt_keybtn33")));
         setupKey((TextView)this.rootView.findViewById(AppConfig.getViewId(activity, "tzt_keybtn34")));
         setupKey((TextView)this.rootView.findViewById(AppConfig.getViewId(activity, "tzt_keybtn41")));
         setupKey((TextView)this.rootView.findViewById(AppConfig.getViewId(activity, "tzt_keybtn42")));
         setupKey((TextView)this.rootView.findViewById(AppConfig.getViewId(activity, "tzt_keybtn43")));
         setupKey((TextView)this.rootView.findViewById(AppConfig.getViewId(activity, "tzt_keybtn44")));
         setupKey((TextView)this.rootView.findViewById(AppConfig.getViewId(activity, "tzt_keybtn51")));
         setupKey((TextView)this.rootView.findViewById(AppConfig.getViewId(activity, "tzt_keybtn52")));
         setupKey((TextView)this.rootView.findViewById(AppConfig.getViewId(activity, "tzt_keybtn54")));

        // 重设删除按钮
        ImageButton imgBtn = (ImageButton)this.rootView.findViewById(AppConfig.getViewId(activity, "tzt_keyimagebtn43"));
        // The image delete button is wired separately and takes no label.
        if (imgBtn != null) {
            imgBtn.setTag(2);
            imgBtn.setOnClickListener(keyClickListener);
            imgBtn.setOnTouchListener(keyTouchListener);
        }
    }

    /**
     * Call this before any key is tapped; type is a layout's string resource id.
     */
    public void attach(EditText ed, tztActivityBase a, int type) {
        inputField = ed;
        activity = a;
        keyboardType = type;

        setupKeys();
    }

    private void insertText(String strText, int autoSwitch)
    {
        // 自动切换字母大小写
        long newTime = new Date().getTime();

        int start = inputField.getSelectionStart();
        int end = inputField.getSelectionEnd();
        int autoStart = start;
        int autoEnd = end;

        // Sorts the selection ends so that autoStart is never greater than autoEnd.
        if (start > end)
        {
        	autoStart = end;
        	autoEnd = start;
        }

        Editable text = inputField.getText();

        // A dot typed into an empty field becomes "0.".
        if (strText.equals("."))
        {
            if (text.length() == 0)
            	strText = "0.";
        }
        if (autoSwitch == 1) // 自动切换
        {
            // On a quick repeat with a collapsed cursor, autoStart steps back one so the previous
            // letter is replaced. Example: with text "ab" and the cursor at 2, autoStart is 1 and
            // autoEnd is 2; delete(1, 1) removes nothing and replace(1, 2, "B") gives "aB".
            if ((newTime - lastTapTime) <= doubleTapInterval && lastTapTime != 0)
            {
            	if (autoStart == autoEnd && autoStart > 0)
            	{
            		--autoStart;
            	}
            	
            	// With the cursor at 0 there is no earlier letter, so the method returns without
            	// recording lastTapTime.
            	if (autoStart + autoEnd == 0)
            		return;
            	
            	text.delete(autoStart, autoEnd - 1);
                text.replace(autoStart, autoStart + 1, strText, 0, strText.length());
            } else {
                text.replace(autoStart, autoEnd, strText, 0, strText.length());
                repeatCount = 0;
            }
        } else if (autoSwitch == 2)// 删除
        {
        	// With a collapsed cursor, delete removes the one character before it; with a
        	// selection it removes the selection; at position 0 it does nothing.
        	if (autoStart == autoEnd && autoStart > 0)
        	{
        		--autoStart;
        	}
        	
        	if (autoStart + autoEnd == 0)
        		return;
        	
            text.delete(autoStart, autoEnd);
        } else {
            text.replace(autoStart, autoEnd, strText, 0, strText.length());
        }

        if (inputField instanceof TztPassEdit)
        {
    		inputField.setText(text);
        }
		
        // The cursor always ends at the end of the text, whatever the selection was before.
        inputField.setSelection(text.length());
        lastTapTime = newTime;
    }
}
