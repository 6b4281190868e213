/*
 * Hosts the root grid screen: onCreate reads the activity kind (default 3400) and the tztNineCell
 * tag from the intent, then hands the activity to the tztViewRoot grid, using the nav bar style as
 * its layout mode.
 */
package com.QL.QLRYHAndroid.tzt.android.app;

import android.os.Bundle;
import android.view.KeyEvent;

import com.QL.QLRYHAndroid.tzt.android.common.ActionType;
import com.QL.QLRYHAndroid.tzt.android.common.AppConfig;
import com.QL.QLRYHAndroid.tzt.android.common.Logger;
import com.QL.QLRYHAndroid.tzt.android.common.MessageDispatcher;

public class tztActivityRoot extends tztActivityTztHqBase {
    tztViewRoot gridView;
    String nineCellTag = null;

    @Override
    public void onCreate(Bundle icicle) {

        super.onCreate(icicle);

        setContentView(AppConfig.getLayoutId(instance, "tztrootactivity"));

        activityKind = (short)getIntent().getIntExtra( "tztActivityKind", 3400 );

        Logger.debug("htappdebug", "tztActivityRoot onCreate:" + activityKind);
        setDefaultTitle();

        int lid = AppConfig.getViewId( instance, "tztgridview");

        gridView = (tztViewRoot)this.findViewById( lid );

        gridView.layoutMode = navBarStyle;

        gridView.initWithActivity( this );
        
        nineCellTag = getIntent().getStringExtra("tztNineCell");
    }

    @Override
    protected void onResume() {
        super.onResume();
    }

    @Override
    protected void onStop() {
        super.onStop();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent msg) {
        
        // Only kind 3400 on the first nine-cell page, or with no tag, asks to confirm exit on Back
        // or Home and consumes that key; on any other screen every key posts 3413 and is still
        // reported as unhandled.
        if(activityKind == 3400 && (nineCellTag == null || nineCellTag.contains("tztfirstnine_cell") == true)){

            if (keyCode == KeyEvent.KEYCODE_BACK || keyCode == KeyEvent.KEYCODE_HOME) {
                String notifycomit = "确定退出程序？";
                this.runActionWithType(notifycomit, 2, ActionType.TActionLogOut);
                return true;
            }
        }else{
            MessageDispatcher.postMessage(3413, 0, 0);
        }
        
        // Returns false for every other key, reporting it as not handled.
        return false; 
    }
}
