/*
 * RecyclerView adapter for the server-location list, where index 0 is a fixed lead entry. Each row
 * shows a flag when the country code resolves, or a status icon when it does not. Colours depend
 * on whether the row's city code matches the selection in ServerSelector, and the ping icon
 * depends on ping time or on a count threshold. reorderLocations rebuilds the list and recomputes
 * `allReady`, which both binding and clicks read. A tap saves the choice into ServerSelector and
 * finishes the host activity with RESULT_OK.
 */
package com.lantador.free.vpn.proxy.vpn365.adapter;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.RecyclerView;

import com.lantador.free.vpn.proxy.vpn365.R;

import app.core.model.ServerInfo;
import app.serverlist.ServerSelector;
import lib.common.app.store.NetworkStats;
import app.session.SessionState;
import app.util.AppUtils;
import app.util.Country;

import java.io.IOException;
import java.io.InputStream;
import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.List;

public class LocationAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
  /**
   * Held weakly; binding and clicks both return early once the activity is gone.
   */
  public final WeakReference<Activity> activityRef;
  public List<ServerInfo> locations;
  /**
   * True when every entry after index 0 has a count at or above getPollInterval(). It is
   * recomputed only when the list is non-empty.
   */
  public boolean allReady = false;

  public LocationAdapter(List<ServerInfo> locations, Activity activity) {
    this.locations = locations;
    this.activityRef = new WeakReference<>(activity);
  }

  /**
   * Example: [A, B(high), C(low), D(high)] sorted gives [A, C, B, D]. Without sorting the order
   * stays the same and only `allReady` is updated. A null or empty list changes nothing, and any
   * exception keeps the previous list.
   */
  public void reorderLocations(boolean shouldSort) {
    try {
      List<ServerInfo> newList = new ArrayList<>();
      if (locations != null && locations.size() > 0) {
        allReady = true;
        // Index 0 is never checked, so a list with one entry gives allReady true.
        for (int i = 1; i < locations.size(); i++) {
          if (locations.get(i).getCount() < app.serverlist.AppUtils.getPollInterval()) {
            allReady = false;
            break;
          }
        }
        newList.add(locations.get(0));
        List<ServerInfo> others = new ArrayList<>();
        for (int i = 1; i < locations.size(); i++) {
          others.add(locations.get(i));
        }
        if (shouldSort) {
          // Entries at or above the threshold move to the end; the first entry stays in place
          for (int i = 1; i < locations.size(); i++) {
            ServerInfo location = locations.get(i);
            if (location.getCount() >= app.serverlist.AppUtils.getPollInterval()) {
              // Removing and then appending moves each entry that reached the threshold to the
              // end. The moved entries keep their relative order.
              others.remove(location);
              others.add(location);
            }
          }
        }
        newList.addAll(others);
        locations = newList;
        notifyDataSetChanged();
      }
    } catch (Exception e) {

    }
  }

  @Override
  public int getItemCount() {
    return locations != null && !locations.isEmpty() ? locations.size() : 0;
  }

  @SuppressLint("SetTextI18n")
  @Override
  public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, int position) {
    if (activityRef.get() == null) {
      return;
    }
    LocationViewHolder locationViewHolder = (LocationViewHolder) holder;

    ServerInfo location = getLocation(position);

    Country country = Country.findByCode(location.getCountryCode());
    String currentCityCode = ServerSelector.getCityCode();

    if (country != null) {
      Activity activity = activityRef.get();
      int resId = country.iconResId;

      // When NetworkStats.getRate() is 50 or below, inSampleSize 2 decodes the flag at half width
      // and half height.
      int sampleSize = NetworkStats.getRate() > 50 ? 1 : 2;

      BitmapFactory.Options options = new BitmapFactory.Options();
      options.inPreferredConfig = Bitmap.Config.RGB_565;
      options.inPurgeable = true;
      options.inInputShareable = true;
      options.inSampleSize = sampleSize;
      // A stream is opened for each bind and closed right after decoding. Any error on close is
      // ignored.
      InputStream flagStream = activity.getResources().openRawResource(resId);
      final Bitmap bmp = BitmapFactory.decodeStream(
          flagStream,
          null,
          options
      );
      try {
        flagStream.close();
      } catch (IOException ignored) {
      }

      locationViewHolder.flagView.setImageBitmap(bmp);
      locationViewHolder.flagView.setAdjustViewBounds(true);
      locationViewHolder.flagView.setVisibility(View.VISIBLE);
      locationViewHolder.statusView.setVisibility(View.INVISIBLE);

    } else {
      // With no matching country, the status icon shows "connected" for the selected city and
      // "auto" for any other.
      if (currentCityCode != null && currentCityCode.equals(location.getCityCode())) {
        locationViewHolder.statusView.setImageResource(
            AppUtils.resolveThemeResId(activityRef.get(), R.attr.item_connected)
        );
      } else {
        locationViewHolder.statusView.setImageResource(
            AppUtils.resolveThemeResId(activityRef.get(), R.attr.item_auto)
        );
      }
      locationViewHolder.statusView.setVisibility(View.VISIBLE);
      locationViewHolder.flagView.setVisibility(View.INVISIBLE);
    }

    if (currentCityCode != null && currentCityCode.equals(location.getCityCode())) {
      locationViewHolder.itemView.setBackgroundResource(
          AppUtils.resolveThemeResId(activityRef.get(), R.attr.content_bg_connected)
      );
      locationViewHolder.itemView.setBackgroundResource(
          AppUtils.resolveThemeResId(activityRef.get(), R.attr.country_bg_connected)
      );
      locationViewHolder.countryText.setTextColor(
          ContextCompat.getColor(
              activityRef.get(),
              AppUtils.resolveThemeResId(activityRef.get(), R.attr.country_text_connected)
          )
      );
      locationViewHolder.cityText.setTextColor(
          ContextCompat.getColor(
              activityRef.get(),
              AppUtils.resolveThemeResId(activityRef.get(), R.attr.city_text_connected)
          )
      );
    } else {
      locationViewHolder.itemView.setBackgroundResource(
          AppUtils.resolveThemeResId(activityRef.get(), R.attr.content_bg_disconnected)
      );
      locationViewHolder.countryText.setTextColor(
          ContextCompat.getColor(
              activityRef.get(),
              AppUtils.resolveThemeResId(activityRef.get(), R.attr.country_text_disconnected)
          )
      );
      locationViewHolder.cityText.setTextColor(
          ContextCompat.getColor(
              activityRef.get(),
              AppUtils.resolveThemeResId(activityRef.get(), R.attr.city_text_disconnected)
          )
      );
    }

    locationViewHolder.countryText.setText(location.getCountryName());
    locationViewHolder.cityText.setText(location.getCityName());

    // Row 0 always shows ping_state_0. Other rows with a count at or above the threshold show
    // ping_state_0 once allReady is true; until then the icon is hidden and the check view is
    // shown. Below the threshold, the ping time picks the icon: 0 to 280 gives state 0, 281 to 800
    // gives state 1, and anything else gives state 2 (for example 500 gives state 1, and -1 gives
    // state 2).
    if (position != 0) {
      if (location.getCount() >= app.serverlist.AppUtils.getPollInterval()) {
        if (allReady) {
          locationViewHolder.pingIcon.setImageResource(R.drawable.ping_state_0);
          showPingState(locationViewHolder);
        } else {
          locationViewHolder.pingIcon.setVisibility(View.INVISIBLE);
          locationViewHolder.checkView.setVisibility(View.VISIBLE);
        }
      } else {
        if (location.getPingTime() >= 0 && location.getPingTime() <= 280) {
          locationViewHolder.pingIcon.setImageResource(R.drawable.ping_state_0);
        } else if (location.getPingTime() > 280 && location.getPingTime() <= 800) {
          locationViewHolder.pingIcon.setImageResource(R.drawable.ping_state_1);
        } else {
          locationViewHolder.pingIcon.setImageResource(R.drawable.ping_state_2);
        }
        showPingState(locationViewHolder);
      }
    } else {


      locationViewHolder.pingIcon.setImageResource(R.drawable.ping_state_0);
      showPingState(locationViewHolder);
    }

  }

  /**
   * Makes the ping icon visible and hides the check view; every branch calls this except the one
   * still waiting on counts.
   */
  public final void showPingState(LocationViewHolder holder) {
    holder.pingIcon.setVisibility(View.VISIBLE);
    holder.checkView.setVisibility(View.INVISIBLE);
  }

  @NonNull @Override
  public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
    View v = LayoutInflater.from(parent.getContext())
        .inflate(R.layout.location_item_layout, parent, false);
    LocationViewHolder viewHolder = new LocationViewHolder(v);

    // The listener is created once per holder and reads the layout position at click time, so a
    // recycled holder acts on the item it currently shows.
    v.setOnClickListener(clickedView -> {

      if (activityRef.get() == null) {
        return;
      }

      ServerInfo location = getLocation(viewHolder.getLayoutPosition());
      String currentCityCode = ServerSelector.getCityCode();

      // Picking the current city in session state 0 or 1 only closes the list
      if (location.getCityCode().equals(currentCityCode)
          && (SessionState.getInstance().status == 1
          || SessionState.getInstance().status == 0)) {
        activityRef.get().finish();
        return;
      }

      // The "default_city" entry is refused with a toast while the list is not ready and that
      // entry's count has reached the threshold.
      if ("default_city".equals(location.getCityCode()) && !allReady) {
        if (location.getCount() >= app.serverlist.AppUtils.getPollInterval()) {
          app.serverlist.AppUtils.showToast(R.string.choose_network_please);
          return;
        }
      }

      // The city, country and server type are stored together in ServerSelector. The label is
      // "Auto Select" for the default city, and "Country - City" for any other.
      ServerSelector.setCityCode(location.getCityCode());
      ServerSelector.setSavedCountry(location.getCountryCode());
      ServerSelector.setServerMode(location.getServerType());

      if ("default_city".equals(location.getCityCode())) {
        ServerSelector.setSavedServerLabel("Auto Select");
      } else {
        ServerSelector.setSavedServerLabel(location.getCountryName() + " - " + location.getCityName());
      }

      // Marks the session as running and returns RESULT_OK to the activity that opened the list.
      SessionState.getInstance().running = true;
      activityRef.get().setResult(Activity.RESULT_OK, new Intent());
      activityRef.get().finish();
    });
    return viewHolder;
  }

  /**
   * A position out of range falls back to index 1 when the list has at least two entries, and to
   * ServerSelector.fallbackServer() otherwise.
   */
  public final ServerInfo getLocation(int pos) {
    try {
      return locations.get(pos);
    } catch (IndexOutOfBoundsException e) {
      if (locations.size() >= 2) {
        return locations.get(1);
      } else {
        return ServerSelector.fallbackServer();
      }
    }
  }

  public static class LocationViewHolder extends RecyclerView.ViewHolder {
    public final ImageView flagView;
    public final ImageView statusView;
    public final TextView countryText;
    public final TextView cityText;
    public final TextView checkView;
    public final ImageView pingIcon;

    public LocationViewHolder(View itemView) {
      super(itemView);
      flagView = itemView.findViewById(R.id.iv_location_flag);
      statusView = itemView.findViewById(R.id.iv_location_status);
      countryText = itemView.findViewById(R.id.tv_country_name);
      cityText = itemView.findViewById(R.id.tv_city_name);
      checkView = itemView.findViewById(R.id.tv_check);
      pingIcon = itemView.findViewById(R.id.iv_ping);
    }
  }
}
