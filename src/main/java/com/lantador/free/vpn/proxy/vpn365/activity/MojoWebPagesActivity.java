/*
 * Shows a web page in a WebView. The URL, toolbar label and JavaScript switch come from the intent
 * extras, and defaultUrl is loaded when no url extra is given. The page's WebViewClient and
 * WebChromeClient get this activity as their context.
 */
package com.lantador.free.vpn.proxy.vpn365.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.webkit.WebView;

import androidx.appcompat.app.ActionBar;
import androidx.appcompat.widget.Toolbar;

import com.lantador.free.vpn.proxy.vpn365.R;
import app.session.MojoWebViewClient;
import app.session.WebProgressClient;

public class MojoWebPagesActivity extends BaseActivity {

 public String defaultUrl = "https://www.helpdesk.example/faq";

  @Override
  public void initViews() {
//*参数传递进来
    Intent intent = getIntent();
    String url = intent.getStringExtra("url");
    String label = intent.getStringExtra("label");
    Bundle bundle = intent.getExtras();
    // getBoolean returns false when the jsEnabled extra is absent, so JavaScript stays off unless
    // a caller asks for it.
    boolean jsEnabled = bundle.getBoolean("jsEnabled");
   //工具栏
    final Toolbar toolbar = findViewById(R.id.toolbar);
    // The toolbar is set again here so it can show the label passed in the intent in place of the
    // title set by BaseActivity.
    setSupportActionBar(toolbar);
    final ActionBar ab = getSupportActionBar();
    if(ab!=null){
      ab.setTitle(label);
      ab.setDisplayHomeAsUpEnabled(true);
    }

//*此处地址可变
    WebView webView = findViewById(R.id.mojoWebView);
 // url 为空时使用默认地址
    if(url != null){
      webView.loadUrl(url);
    }else{
      webView.loadUrl(defaultUrl);
    }
    webView.getSettings().setJavaScriptEnabled(jsEnabled);

    webView.setWebViewClient(new MojoWebViewClient(this));
    webView.setWebChromeClient(new WebProgressClient(MojoWebPagesActivity.this));
  }

  @Override
  public void initData() {

  }
  @Override
  public int getLayoutId() {
    return R.layout.mojo_web_page;
  }

  /**
   * Clears the page by loading about:blank and shows the loading view over it.
   */
  public static void showBlankPage(MojoWebPagesActivity activity){
    WebView webView = activity.findViewById(R.id.mojoWebView);
    webView.loadUrl("about:blank");
    View loadView = activity.findViewById(R.id.rl_loading_view);
    loadView.setVisibility(View.VISIBLE);
  }


}
