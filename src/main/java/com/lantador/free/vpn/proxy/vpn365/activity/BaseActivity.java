/*
 * Base for the app's screens: it applies the stored locale when the context attaches, picks a dark
 * or light theme, and in onCreate wraps the subclass layout in a shared layout that has a toolbar.
 * Subclasses supply the layout id and two hooks. initData runs before any view exists, so views
 * may only be looked up in initViews, which runs last, after the toolbar is installed.
 */
package com.lantador.free.vpn.proxy.vpn365.activity;

import android.content.Context;
import android.content.res.Configuration;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.ViewGroup;

import androidx.annotation.Nullable;
import androidx.appcompat.app.ActionBar;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;

import com.lantador.free.vpn.proxy.vpn365.R;
import app.locale.LocaleHelper;
import app.util.AppUtils;

public abstract class BaseActivity extends AppCompatActivity {

  public abstract void initViews();

  public abstract void initData();

  public abstract int getLayoutId();

  @Override
  public void applyOverrideConfiguration(Configuration overrideConfiguration) {
    LocaleHelper.getInstance();
    Context baseContext = getBaseContext();
    // take the base context's configuration but keep the requested ui mode
    if (overrideConfiguration != null) {
      int uiMode = overrideConfiguration.uiMode;
      overrideConfiguration.setTo(baseContext.getResources().getConfiguration());
      overrideConfiguration.uiMode = uiMode;
    }
    super.applyOverrideConfiguration(overrideConfiguration);
  }


  @Override
  public void attachBaseContext(Context newBase) {
    super.attachBaseContext(LocaleHelper.getInstance().applyLocale(newBase));
  }

  @Override
  public void onCreate(@Nullable Bundle savedInstanceState) {
    int theme = AppUtils.isDarkMode(this)? R.style.AppTheme_Dark:R.style.AppTheme_Light;
    // The theme has to be set before super.onCreate and before the layout is inflated, or the
    // views would be styled with the manifest theme instead.
    setTheme(theme);
    getApplicationContext().setTheme(theme);

    super.onCreate(savedInstanceState);
    LocaleHelper.getInstance().updateLayoutDirection(this);
    initData();
    setContentView(R.layout.base_activity);
    ViewGroup rootContainer = findViewById(R.id.root_container);
    // The subclass layout is inflated without being attached and then added, so it takes its
    // layout params from root_container and sits below the shared toolbar.
    rootContainer.addView(LayoutInflater.from(this).inflate(getLayoutId(), rootContainer, false));

    final Toolbar toolbar = findViewById(R.id.toolbar);
    setSupportActionBar(toolbar);
    final ActionBar ab = getSupportActionBar();
    //返回按钮
    if (ab!=null){
      ab.setDisplayHomeAsUpEnabled(true);
    }
    initViews();
  }


  @Override
  public boolean onOptionsItemSelected(MenuItem item) {
    int itemId = item.getItemId();
    if (itemId == android.R.id.home) {
      // The toolbar's up arrow closes the screen rather than navigating to a parent activity.
      finish();
    }
    return super.onOptionsItemSelected(item);
  }

}
