/*
 * Builds the settings screen, where each row reads one value from the VPN preferences and writes
 * it back when the row is tapped. The startup-connect and notification rows each store a boolean.
 * The notification row also sends a local broadcast, so a receiver elsewhere can hide or show the
 * notification. The theme row stores an int and keeps it in the `darkMode` field, so the dialog
 * opens with the last choice selected. After a theme change the screen restarts under the new
 * theme. There are also an about link and a version label.
 */
package com.lantador.free.vpn.proxy.vpn365.activity;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.view.View;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.widget.SwitchCompat;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.lantador.free.vpn.proxy.vpn365.R;

import app.session.SessionState;
import app.util.AnalyticsHolder;
import app.util.AppUtils;

import java.text.SimpleDateFormat;
import java.util.Locale;
import java.util.TimeZone;

public class SettingsActivity extends BaseActivity {
  /**
   * Theme value: 1 shows "on", 2 shows "off", and any other value shows "auto". It is loaded in
   * initViews and overwritten by each accepted dialog choice before that choice is saved.
   */
  public int darkMode = 0;
  @Override public int getLayoutId() {
    return R.layout.activity_settings;
  }

  @Override public void initViews() {
    SwitchCompat switchConnect = findViewById(R.id.switch_connect_on_startup);
    View rowConnect = findViewById(R.id.settings_on_startup);
    boolean connectOnStart = AppUtils.getVpnPrefs(this).getBoolean("connect_when_start_app", false);
    switchConnect.setChecked(connectOnStart);
    // The whole row takes the click. It flips the switch first and then reads the new state, so
    // the stored value always matches what the user sees.
    rowConnect.setOnClickListener(v -> {
      switchConnect.setChecked(!switchConnect.isChecked());
      boolean isChecked = switchConnect.isChecked();
      AppUtils.getVpnPrefs(this).edit().putBoolean("connect_when_start_app", isChecked).apply();
    });

    SwitchCompat switchNotification = findViewById(R.id.switch_notification);
    View rowNotification = findViewById(R.id.rl_notification);
    boolean showNotification = AppUtils.getVpnPrefs(this).getBoolean("open_notification", true);
    switchNotification.setChecked(showNotification);
    rowNotification.setOnClickListener(v -> {
      switchNotification.setChecked(!switchNotification.isChecked());
      boolean isChecked = switchNotification.isChecked();
      AppUtils.getVpnPrefs(this).edit().putBoolean("open_notification", isChecked).apply();
      // Turning the switch off sends the cancel action and turning it on sends the open action.
      // The preference is written before either broadcast goes out.
      if (!isChecked) {
        androidx.localbroadcastmanager.content.LocalBroadcastManager.getInstance(this)
            .sendBroadcast(new Intent("action_notification_cancel"));
      } else {
        androidx.localbroadcastmanager.content.LocalBroadcastManager.getInstance(this)
            .sendBroadcast(new Intent("action_notification_open"));
      }
    });

    darkMode = AppUtils.getVpnPrefs(this).getInt("DARK_MODE_KEY", 0);
    String darkModeOption = getString(R.string.theme_mode_auto);
    if (darkMode == 1) {
      darkModeOption = getString(R.string.theme_mode_on);
    } else if (darkMode == 2) {
      darkModeOption = getString(R.string.theme_mode_off);
    }
    TextView darkModeTextView = findViewById(R.id.tv_dark_mode);
    darkModeTextView.setText(darkModeOption);
    darkModeTextView.setOnClickListener(v -> {
      // These two arrays line up by index: position 0 stores 1 (on), position 1 stores 2 (off),
      // and position 2 stores 0 (auto).
      int[] nightValues = {1, 2, 0};
      String[] preOptions = {
          getString(R.string.theme_mode_on), getString(R.string.theme_mode_off), getString(R.string.theme_mode_auto)
      };

      // Maps the stored value back to a list position; for example, darkMode 2 preselects position
      // 1, "off". Any value other than 1 or 2 preselects "auto".
      int selectedPosition = 2;
      if (darkMode == 1) {
        selectedPosition = 0;
      } else if (darkMode == 2) {
        selectedPosition = 1;
      }
      // A theme id of 0 leaves the builder's default dialog theme in place. The light dialog style
      // is used only while the app is currently dark.
      int themeResId = 0;
      if (AppUtils.isDarkMode(SettingsActivity.this)) {
        themeResId = R.style.AlertDialogThemeLight;
      }
      new AlertDialog.Builder(SettingsActivity.this, themeResId).setTitle(getResources().getString(R.string.theme_mode))
          .setSingleChoiceItems(preOptions, selectedPosition, (dialog, which) -> {
            // While the session status is 0 the choice is refused: a toast is shown, the dialog
            // closes, and nothing is stored.
            if (SessionState.getInstance().status == 0) {
              app.serverlist.AppUtils.showToast(R.string.dark_mode_switch_tip);
              dialog.dismiss();
              return;
            }

            darkMode = nightValues[which];
            // The value is saved before the broadcast and the restart, so receivers and the
            // relaunched screen both read the new value.
            AppUtils.getVpnPrefs(SettingsActivity.this).edit().putInt("DARK_MODE_KEY", darkMode).apply();
            darkModeTextView.setText(preOptions[which]);

            LocalBroadcastManager.getInstance(SettingsActivity.this).sendBroadcast(new Intent("ACTION_DARK_MODE"));

            if (AnalyticsHolder.analytics != null) {
              try {
                // The date format is created once, cached in the shared holder, and set to UTC.
                // Any exception from analytics is caught so the theme switch still completes.
                if (AnalyticsHolder.dateFormat == null) {
                  AnalyticsHolder.dateFormat = new SimpleDateFormat("yyyy/MM/dd-HH:mm", Locale.getDefault());
                  AnalyticsHolder.dateFormat.setTimeZone(TimeZone.getTimeZone("UTC"));
                }
                Bundle bundle = new Bundle();
                bundle.putString("time", AnalyticsHolder.dateFormat.format(System.currentTimeMillis()));
                AnalyticsHolder.analytics.logEvent("dark_mode_switch", bundle);
              } catch (Exception e) {
                // Analytics failures are ignored
              }
            }

            // After 300 ms on the main looper, the same intent is relaunched with a fade and this
            // instance finishes, so the layout inflates again under the new theme. The dialog
            // itself closes right away.
            Handler handler = new Handler(Looper.getMainLooper());
            handler.postDelayed(() -> {
              Intent intent = getIntent();
              intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
              startActivity(intent);
              overridePendingTransition(R.anim.open_fade_in, R.anim.close_fade_out);
              finish();
            }, 300);
            dialog.dismiss();
          })
          .setNegativeButton(android.R.string.cancel, (dialog, which) -> dialog.dismiss())
          .create()
          .show();
    });

    View aboutUs = findViewById(R.id.about_us);
    aboutUs.setOnClickListener(v -> startActivity(new Intent(this, MojoAboutUsActivity.class)));

    TextView tvVersionInfo = findViewById(R.id.tv_version_info);
    tvVersionInfo.setText(getString(R.string.version));
  }

  @Override public void initData() {
    setTitle(R.string.settings);
  }
}
