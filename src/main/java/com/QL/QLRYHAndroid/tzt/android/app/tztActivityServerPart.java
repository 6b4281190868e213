/*
 * Shows a small centered window with a service phone button and a back button that closes the
 * activity.
 */
package com.QL.QLRYHAndroid.tzt.android.app;

import android.os.Bundle;
import android.view.Gravity;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.Button;

import com.QL.QLRYHAndroid.tzt.android.common.AppConfig;

public class tztActivityServerPart extends tztActivityBase {
    
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        View view = getLayoutInflater().inflate(AppConfig.getLayoutId(instance, "tzt_kefubtn"), null);
        setContentView(view);
        // Colour 0 is fully transparent ARGB, which clears the inflated layout's own background.
        view.setBackgroundColor(0);
        final Button phoneBtn = (Button) findViewById(AppConfig.getViewId(instance, "tztphonebtn"));
        Button backBtn = (Button) findViewById(AppConfig.getViewId(instance, "tztphonebtnreturn"));
        phoneBtn.setText(getResources().getString(AppConfig.getStringId(instance, "tzt_CompanyInfo_Phone")));
        phoneBtn.setOnClickListener(new OnClickListener() {
            
            @Override
            public void onClick(View v) {
            }
        });
        backBtn.setOnClickListener(new OnClickListener() {
            
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        getWindow().setGravity(Gravity.CENTER);
        
        // Full screen width and 250/480 of screen height, e.g. 800 * 250 / 480 = 416 px;
        // multiplying first stops integer division from turning the ratio into zero.
        getWindow().setLayout(AppConfig.screenWidth, AppConfig.screenHeight * 250 / 480);
    }
    
}
