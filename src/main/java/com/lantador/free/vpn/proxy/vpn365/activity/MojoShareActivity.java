/*
 * Share screen that sends a plain-text store link for this app through ACTION_SEND. Twitter text
 * starts a general share, while the WhatsApp and Bluetooth buttons pin the intent to those
 * packages. The WhatsApp button is hidden when that package is not installed.
 */
package com.lantador.free.vpn.proxy.vpn365.activity;

import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.lantador.free.vpn.proxy.vpn365.R;
import app.serverlist.AppUtils;
import com.yoobool.common.customview.TextImageView;

public class MojoShareActivity extends BaseActivity {

  /**
   * If both flags were true, the Bluetooth package would replace the WhatsApp one, because it is
   * set second.
   */
  public void shareApp(boolean isWhatsApp, boolean isBlueTooth) {

    String message = getString(R.string.app_name) + ", come with me! http://play.google.com/store/apps/details?id=";
    Intent intent = new Intent(Intent.ACTION_SEND);
    intent.setType("text/plain");
//*为whatsapp分享方式单独设立
    if (isWhatsApp) {
      intent.setPackage("com.whatsapp");
    }

//*为BLuetooth分享方式单独设置
    if (isBlueTooth) {
      intent.setPackage("com.android.bluetooth");
    }
    // The link is completed by appending this app's package name to the store URL prefix in
    // message.
    intent.putExtra(Intent.EXTRA_TEXT, new StringBuilder(message).append(getApplicationContext().getPackageName()).toString());

    try {
      startActivity(intent);
    } catch (ActivityNotFoundException e) {
      if (isWhatsApp) {
        AppUtils.showToast("WhatsApp have not been installed.", Toast.LENGTH_SHORT);
      }
    }
  }


  @Override
  public void initViews() {

//*查看是否装有whatsApp
    boolean hasWhatsApp = false;
    if (!TextUtils.isEmpty("com.whatsapp")) {
      try {
        // getPackageInfo throws NameNotFoundException when the package is absent, which leaves
        // hasWhatsApp false.
        getPackageManager().getPackageInfo("com.whatsapp", 0);
        hasWhatsApp = true;
      } catch (PackageManager.NameNotFoundException e) {
        hasWhatsApp = false;
      }
    }
    if (!hasWhatsApp) {
      // Only the button is hidden. Its text and click listener are still set below, but a gone
      // view cannot be tapped.
      findViewById(R.id.btn_what_app).setVisibility(View.GONE);
    }
//*各个button的文本填充
    TextImageView whatApp = findViewById(R.id.btn_what_app);
    whatApp.setText(R.string.share_with_WhatsApp);
    TextImageView blueTooth = findViewById(R.id.btn_blue_tooth);
    blueTooth.setText(R.string.share_with_BlueTooth);

    TextView twitterText = findViewById(R.id.share_twitter_text);
    twitterText.setText(R.string.share_link_to_Twitter);
    TextView whatsAppText = findViewById(R.id.share_whatsapp_text);
    whatsAppText.setText(R.string.share_link_to_WhatApp);

//*app对应的图标的文件
    ImageView imageView = findViewById(R.id.share_image);
    setTitle(R.string.action_share);
    imageView.setImageResource(R.drawable.ic_launcher_bg);

//*各个button的实现
    findViewById(R.id.share_twitter_text).setOnClickListener(new View.OnClickListener() {
      @Override
      public void onClick(View v) {
        shareApp(false, false);
      }
    });

    findViewById(R.id.btn_what_app).setOnClickListener(new View.OnClickListener() {
      @Override
      public void onClick(View v) {
        shareApp(true, false);
      }
    });

    findViewById(R.id.btn_blue_tooth).setOnClickListener(new View.OnClickListener() {
      @Override
      public void onClick(View v) {
        shareApp(false, true);
      }
    });


  }

  @Override
  public void initData() {

  }

  @Override
  public int getLayoutId() {
    return R.layout.mojo_share;
  }
}
