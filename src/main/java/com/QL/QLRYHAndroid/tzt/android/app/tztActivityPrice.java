/*
 * Shows a price screen whose mode depends on the activity kind passed in the intent. Kind 3418
 * selects the new-price display and kind 3419 selects the detail display. initView publishes that
 * choice to the shared MessageDispatcher.displayState and picks the view's chart controller,
 * either from the view itself or from that shared state. It registers the controller with
 * stockListener until onPause and loads the stock shown, taken from the view's page data, then the
 * controller's active stock, then stockListener's config. setStockAndRefresh and onRefreshDone
 * push later data or redraws into the view.
 */
package com.QL.QLRYHAndroid.tzt.android.app;

import android.os.Bundle;

import com.QL.QLRYHAndroid.tzt.android.chart.ChartController;
import com.QL.QLRYHAndroid.tzt.android.common.AppConfig;
import com.QL.QLRYHAndroid.tzt.android.common.MessageDispatcher;
import com.QL.QLRYHAndroid.tzt.android.common.Region;
import com.QL.QLRYHAndroid.tzt.android.protocol.DisplayType;
import com.QL.QLRYHAndroid.tzt.android.protocol.QueryResponse;

public class tztActivityPrice extends tztActivityTztHqHorBase {
    
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // A missing extra gives 3418; only 3418 and 3419 set displayType below, so any other kind
        // keeps whatever value the base class holds.
        activityKind = (short)getIntent().getIntExtra("tztActivityKind", 3418);
        // retryCount holds the "DisplayObject" extra here; a value of 1 makes initView replace the
        // view's controller with the one kept in the shared display state.
        retryCount = getIntent().getIntExtra("DisplayObject", 0);
        
        if(activityKind == 3419) 
            displayType = DisplayType.TDisDetail;
        else if(activityKind == 3418)
            displayType = DisplayType.TDisNewPrice;
        
        setContentView(AppConfig.getLayoutId(instance, "tztpriceviewactivity"));
        bindToolButtons();   
        setTitleText("");  
    }
    
    @Override
    public void initView() {
        // A missing view leaves currentView null, and initView stops right after the base setup.
        currentView = (UIBaseView)findViewById(AppConfig.getViewId(instance, "tztviewprice"));
        super.initView();
        
        if(currentView == null) return;
        
        currentView.setFocusable(true);
        currentView.requestFocus();
        currentView.activity = this;
        
        if(activityKind == 3419) 
            currentView.mode = 3;
        else if(activityKind == 3418)
            currentView.mode = 2;
        
        // Later readers of the static displayState see this screen's display type and kind.
        MessageDispatcher.displayState.displayType = displayType;
        MessageDispatcher.displayState.requestCode = activityKind;
        
        // The shared data is taken only if it is a ChartController, otherwise the view keeps its
        // controller. The flag is then reset to 0, so a later initView does not reload it.
        if(retryCount == 1 || currentView.controller == null) {
            Object tmp = MessageDispatcher.displayState.getCurrentData();
            if(tmp instanceof ChartController) 
                currentView.controller = (ChartController)tmp;
            
            retryCount = 0;
        }
        
        //设置代理为当前的详解界面的表格控制类；
        if(stockListener != null && currentView.controller != null)
        {
            // Paired with the removeListener call in onPause.
            stockListener.addListener(currentView.controller); 
            currentView.controller.hostActivity = this;
        }
        
        currentView.loadContent(new Region(0,0,0,0), 1);
        
        // Page data already in the view wins; otherwise the controller's active stock is used, and
        // if that is null, stockListener's config is used.
        if(currentView.pageData != null)
            this.setStock(currentView.pageData);
        else if(currentView.controller != null)
        {
            QueryResponse data = currentView.controller.getActiveStock();                           
            if(data == null)
            {
                if(stockListener != null)
                    data = stockListener.getConfig();
            }
            
            if(data != null)
                this.setStockAndRefresh(data, 1);
        }
    }
    
    
    @Override
    protected void onPause() {
        if(stockListener != null && currentView != null && currentView.controller != null)
            stockListener.removeListener(currentView.controller);
        
        super.onPause();
    }
    
    @Override
    protected void onResume() {
        super.onResume();
    }
    
    /**
     * 重置详解界面当前的股票数据
     * @param data - 日线等当前详解界面的股票数据
     * @param redraw - 是否需要重新绘制当前详解界面
     */
    public void setStockAndRefresh(QueryResponse data, int redraw)
    {
        // Null data is ignored. With redraw 0 the page data is stored but the view is not
        // refreshed.
        if(data != null)
        {
            this.setStock(data);
            if(currentView != null)
            {
                currentView.setPageData(data);
                if(redraw != 0)
                    currentView.refreshPageData(data);
            }
        }
    }
    
    /**
     * 重新绘制详解界面
     */
    @Override
    public void onRefreshDone() {
        // The cast gives the null argument the QueryResponse type.
        if(currentView != null)
            currentView.refreshPageData((QueryResponse) null);
    }
}
