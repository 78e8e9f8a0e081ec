/*
 * RecyclerView adapter for a list of AppInfo rows, each showing a name, an icon and a switch. The
 * switch is checked when the app's type is 0. A click writes type 0 or 1 back into that AppInfo
 * and then passes it to the optional listener.
 */
package com.lantador.free.vpn.proxy.vpn365.adapter;

import android.annotation.SuppressLint;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.appcompat.widget.SwitchCompat;
import androidx.recyclerview.widget.RecyclerView;

import com.lantador.free.vpn.proxy.vpn365.R;

import com.apps.filter.model.AppInfo;

import java.util.List;

public class ProxyFilterAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
  public List<AppInfo> apps;
  /**
   * Optional. When null, a toggle only updates the AppInfo.
   */
  public OnToggleListener listener;

  public ProxyFilterAdapter(List<AppInfo> apps) {
    this.apps = apps;
  }

  @Override
  public int getItemCount() {
    if (apps == null) {
      return 0;
    }
    return apps.size();
  }

  @SuppressLint("ClickableViewAccessibility")
  @Override
  public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, int position) {
    FilterViewHolder vh = (FilterViewHolder) holder;
    // The item is looked up by binding adapter position, not by the position argument.
    AppInfo appInfo = apps.get(vh.getBindingAdapterPosition());

    vh.nameView.setText(appInfo.getAppName());
    vh.iconView.setImageDrawable(appInfo.getIcon());
    // Only type 0 shows as checked; every other type shows as unchecked.
    vh.toggleSwitch.setChecked(appInfo.getType() == 0);
    // Swallows drag gestures so the switch only toggles on click
    vh.toggleSwitch.setOnTouchListener((view, motionEvent) -> {
      return motionEvent.getActionMasked() == MotionEvent.ACTION_MOVE;
    });
    // The click fires after the switch has already toggled, so isChecked is the new state: checked
    // stores 0 and unchecked stores 1.
    vh.toggleSwitch.setOnClickListener(view -> {
      int newType = vh.toggleSwitch.isChecked() ? 0 : 1;
      appInfo.setType(newType);
      if (listener != null) {
        listener.onToggle(appInfo);
      }
    });
  }

  @NonNull @Override
  public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
    View v = LayoutInflater.from(parent.getContext()).inflate(R.layout.proxy_item_layout, parent, false);
    return new FilterViewHolder(v);
  }

  /**
   * Called with the same AppInfo object after its type has been updated.
   */
  public interface OnToggleListener {
    void onToggle(AppInfo appInfo);
  }

  public static class FilterViewHolder extends RecyclerView.ViewHolder {
    public TextView nameView;
    public ImageView iconView;
    public SwitchCompat toggleSwitch;

    public FilterViewHolder(@NonNull View itemView) {
      super(itemView);
      nameView = itemView.findViewById(R.id.tv_proxy_name);
      iconView = itemView.findViewById(R.id.iv_proxy_icon);
      toggleSwitch = itemView.findViewById(R.id.switch_proxy_type);
    }
  }
}
