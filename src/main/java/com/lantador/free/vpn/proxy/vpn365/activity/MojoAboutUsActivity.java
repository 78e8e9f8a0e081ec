package com.lantador.free.vpn.proxy.vpn365.activity;

import android.content.Intent;
import android.widget.ImageView;
import android.widget.TextView;

import com.apps.feedback.ContactHelper;
import com.lantador.free.vpn.proxy.vpn365.R;

import lib.device.info.helper.system.support.tools.DeviceUtils;

import java.util.Calendar;

public class MojoAboutUsActivity extends BaseActivity {

  @Override
  public void initViews() {
    TextView textView = findViewById(R.id.share_title);
    textView.setText(getString(R.string.app_name));
    ImageView imageView = findViewById(R.id.about_image);
    setTitle(R.string.action_about);
    imageView.setImageResource(R.mipmap.ic_launcher);

    String appVersion = "V" + DeviceUtils.getVersionName(getApplicationContext());
    TextView version = findViewById(R.id.version);
    version.setText(appVersion);
// 对接当前的FeedBack
    TextView feedback = findViewById(R.id.feedback);
    feedback.setText(R.string.action_feedback);
    // Any exception from opening feedback is swallowed, so a tap that fails simply does nothing.
    feedback.setOnClickListener(v ->{
      try{
        ContactHelper.openFeedback(this);
      }catch (Exception e){
        // ignored
      }
    });

    TextView privacy = findViewById(R.id.privacy_policy);
    privacy.setText(R.string.privacy_policy);
//**接入网页展示
    privacy.setOnClickListener(v -> {
      // MojoWebPagesActivity reads these three extras: the asset URL, JavaScript switched off, and
      // the toolbar label.
      Intent intent = new Intent(MojoAboutUsActivity.this ,MojoWebPagesActivity.class);
      intent.putExtra("url","file:///android_asset/privacy-policy.html");
      intent.putExtra("jsEnabled",false);
      intent.putExtra("label", getResources().getString(R.string.privacy_policy) );
      startActivity(intent);

    });
    TextView stateLine = findViewById(R.id.status_line);
//**版权信息
    int year = Calendar.getInstance().get(Calendar.YEAR);
    String statusText = "Copyright 2018-" + year;
    stateLine.setText(statusText);
  }

  @Override
  public void initData() {

  }

  @Override
  public int getLayoutId() {
    return R.layout.mojo_about;
  }
}
