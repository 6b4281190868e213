/*
 * Polls the server for a list of market summary rows and turns each row into an inflated view. The
 * constructor starts a thread whose loop starts an AsyncTask every ten seconds while running is
 * true. The task asks ServerApi to fetch, and the result callback posts the data to a Handler. The
 * Handler rebuilds the views for getViews and calls the DataListener. The last row's openstatus
 * decides whether polling continues.
 */
package com.stock.ui.stocklist;

import android.content.Context;
import android.os.AsyncTask;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;

import com.QL.QLRYHAndroid.R;
import com.stock.api.ResultListener;
import com.stock.api.ServerApi;
import com.stock.data.PMDBean;
import com.stock.utils.CommonUtils;

import java.util.ArrayList;
import java.util.List;

public class PmdListLoader implements Runnable {
  private Context context;
  private DataListener listener;
  List<View> views;
  LayoutInflater inflater;
  private TextView nameView = null;
  private TextView nowView = null;
  private TextView updownView = null;
  private TextView updownRateView = null;
  private TextView turnoverView = null;

  private ServerApi dataManager = ServerApi.getInstance();

  /**
   * Read by the polling thread and written from the UI thread, hence volatile; false ends the loop
   * after its current sleep.
   */
  public volatile boolean running = false;
  private String openStatus = "";

  // forwards server results to the UI thread
  private ResultListener resultCallback = new ResultListener() {

    @Override
    public void resultListener(byte type, Object data) {
      // The result type becomes msg.what, so type 0 carries the list and 10 means no data, as the
      // Handler below expects.
      Message msg = new Message();
      msg.what = type;
      msg.obj = data;
      handler.sendMessage(msg);
    }
  };

  public List<PMDBean> pmdList;

  /**
   * Bound to the Looper of the thread that constructs this loader; the view updates rely on that
   * being the UI thread.
   */
  Handler handler = new Handler() {
    @Override
    public void handleMessage(Message msg) {
      super.handleMessage(msg);
      switch (msg.what) {
      case 0:
        Object obj = msg.obj;
        pmdList = (List<PMDBean>) obj;
        if (pmdList != null) {
          updateViews(pmdList);
        }
        break;

      case 10:
        CommonUtils.showToast(context, "暂无数据");
        break;

      default:
        break;
      }
    }
  };

  Thread thread;

  public PmdListLoader(Context context) {
    this.context = context;
    initInflater();
    // running is still false here from its initializer, so each loader starts exactly one polling
    // thread.
    if (!running) {
      running = true;
      thread = new Thread(this);
      thread.start();
    } 
  }

  public List<View> getViews() {
    return views;
  }

  private void initInflater() {
    inflater = LayoutInflater.from(context);

  }

  public void setRunning(boolean running) {
    this.running = running;
  }

  private void bindViews(View contentView) {
    this.nameView = (TextView) contentView.findViewById(R.id.pmd_name);
    this.nowView = (TextView) contentView.findViewById(R.id.pmd_nowv);
    this.updownView = (TextView) contentView.findViewById(R.id.pmd_updown);
    this.updownRateView = (TextView) contentView.findViewById(R.id.pmd_updownrate);
    this.turnoverView = (TextView) contentView.findViewById(R.id.pmd_litotalvaluetrade);

  }

  private void loadData() {

    // Starts a new AsyncTask on each pass; execute returns at once, so the loop does not wait for
    // the task to finish.
    new FetchTask().execute();
  }

  private class FetchTask extends AsyncTask<Void, Void, Void> {
    @Override
    protected void onPreExecute() {
      super.onPreExecute();
    }

    @Override
    protected Void doInBackground(Void... args) {
      return fetchData(args);
    }

    @Override
    protected void onPostExecute(Void result) {
      finishLoad(result);
    }

    protected void finishLoad(Void result) {
      super.onPostExecute(result);
    }

    protected Void fetchData(Void... args) {
      dataManager.fetchPmd(resultCallback);
      return null;
    }

  };

  private void updateViews(List<PMDBean> pmdList) {
    views= new ArrayList<View>();
    for (int i = 0; i < pmdList.size(); i++) {
      openStatus = pmdList.get(i).openstatus;
      // Each row overwrites running, so the last row wins; if its status is not "0", polling stops
      // after the current sleep and nothing here restarts it.
      if (openStatus.equals("0")) {
        running = true;
      } else {
        running = false;
      }
      View view = inflater.inflate(R.layout.pmd, null);
      // bindViews points the shared TextView fields at this row's views, so they must be filled
      // before the next inflation.
      bindViews(view);
      nameView.setText(pmdList.get(i).name);
      turnoverView.setText(pmdList.get(i).liTotalValueTrade);
      nowView.setText(pmdList.get(i).nowv);
      updownView.setText(pmdList.get(i).Updown);
      updownRateView.setText(pmdList.get(i).UpdownRate);

      nameView.setTextSize(16);
      turnoverView.setTextSize(16);
      nowView.setTextSize(16);
      updownView.setTextSize(16);
      updownRateView.setTextSize(16);
      // Sign "+" colours price, change and rate red, "-" light green, anything else gray; name and
      // turnover keep the layout colour.
      if (pmdList.get(i).Sign.equals("+")) {
        nowView.setTextColor(context.getResources().getColor(R.color.red));
        updownView.setTextColor(context.getResources().getColor(R.color.red));
        updownRateView.setTextColor(context.getResources().getColor(R.color.red));
      } else if (pmdList.get(i).Sign.equals("-")) {
        nowView.setTextColor(context.getResources().getColor(R.color.lightgreen));
        updownView.setTextColor(context.getResources().getColor(R.color.lightgreen));
        updownRateView.setTextColor(context.getResources().getColor(R.color.lightgreen));
      } else {
        nowView.setTextColor(context.getResources().getColor(R.color.gray));
        updownView.setTextColor(context.getResources().getColor(R.color.gray));
        updownRateView.setTextColor(context.getResources().getColor(R.color.gray));
      }
      views.add(view);
    }


    // listener must be set through setListener before the first result arrives.
    listener.onDataUpdated();
  }

  public void setListener(DataListener listener) {
    this.listener = listener;
  }

  @Override
  public void run() {

    while (running) {
      loadData();
      
      try {
        // Sleeps ten seconds between fetches; an interrupt only cuts one sleep short.
        Thread.sleep(10000);
      } catch (InterruptedException e) {
        e.printStackTrace();
      }
    }
    
  }

  public static abstract class DataListener {
    public abstract void onDataUpdated();
  }

}
