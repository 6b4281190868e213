/*
 * Builds a view holding a WebView that shows an investment-message web page for one stock code.
 * The constructor inflates the layout and then configures and loads the page, so getView returns a
 * ready view as soon as construction finishes.
 */
package com.stock.ui.stocklist;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.QL.QLRYHAndroid.R;

public class InvestMessageView {

  private View rootView;
  private Context context;
  WebView webView;

  LayoutInflater inflater;
  private String stockCode;


  public InvestMessageView(Context context,String stock_code) {
    this.context = context;
    this.stockCode=stock_code;
    inflate();
    initWebView(rootView);
  }

  public View getView() {
    return rootView;
  }

  private void inflate() {
    inflater = LayoutInflater.from(context);
    rootView = inflater.inflate(R.layout.service_view_webview, null);
   
  }

  private void initWebView(View contentView) {
    webView = (WebView) contentView.findViewById(R.id.service_webview);
    // The stock code is appended as is as the code query parameter.
    String url = "http://news.broker.example/investadvws/ios/InvestMessageList.aspx?code="+stockCode;
    setupWebView(webView, url);
  }


  private void setupWebView(WebView webView, String url) {
    webView.getSettings().setJavaScriptEnabled(true);
    webView.setWebViewClient(new WebViewClient() {
      @Override
      public boolean shouldOverrideUrlLoading(WebView view, String url) {
        // Loads each followed link in this same WebView; returning true tells the WebView the host
        // has handled the navigation.
        view.loadUrl(url);
        return true;
      }
    });
    WebSettings settings = webView.getSettings();
    // A wide viewport with overview mode scales the page so its width fits the screen.
    settings.setUseWideViewPort(true);
    settings.setLoadWithOverviewMode(true);
    webView.getSettings().setSupportZoom(true);
    webView.getSettings().setBuiltInZoomControls(true);
    webView.loadUrl(url);
  }



}
