/*
 * Image view that picks a night or day sky drawable from the theme by screen density. Above 240
 * dpi it measures itself as a square larger than the screen, sized from the screen's long side. At
 * 240 dpi or less it keeps the normal measured size and uses the night image.
 */
package com.lantador.free.vpn.proxy.vpn365.ui;

import android.animation.Animator;
import android.content.Context;
import android.util.AttributeSet;
import android.util.DisplayMetrics;

import androidx.appcompat.widget.AppCompatImageView;

import com.lantador.free.vpn.proxy.vpn365.R;

import app.util.AppUtils;

public class SkyImageView extends AppCompatImageView {
  public int screenWidth;
  public int screenHeight;
  public int size; // width=height
  public int dpi;

  public Animator animator = null;

  public SkyImageView(Context context) {
    this(context, null);
  }

  public SkyImageView(Context context, AttributeSet attrs) {
    this(context, attrs, 0);
  }

  public SkyImageView(Context context, AttributeSet attrs, int defStyle) {
    super(context, attrs, defStyle);

    getScreenSize();
    getScreenDpi();
    getViewSize();

    boolean useNightImage = dpi <= 240;
    int sourceResId = useNightImage ? R.attr.skyNight : R.attr.skyDay;
    int resId = AppUtils.resolveThemeResId(getContext(), sourceResId);
    setImageResource(resId);
  }

  private void getScreenDpi() {
      dpi = getContext().getResources().getDisplayMetrics().densityDpi;
  }

  private void getScreenSize() {
      DisplayMetrics displayMetrics = getResources().getDisplayMetrics();
      screenHeight = displayMetrics.heightPixels;
      screenWidth = displayMetrics.widthPixels;
  }

  private void getViewSize() {
    if (dpi > 240) {
      int longSide = Math.max(this.screenWidth, this.screenHeight);
      float aspectRatio = longSide / (float) Math.min(this.screenWidth, this.screenHeight);
      // Example: 1080x2340 gives an aspect of 2.17, a ratio of 1.7 and a size of 3978; 1080x1920
      // gives 1.78, a ratio of 1.5 and a size of 2880.
      double ratio = aspectRatio >= 1.9 ? 1.7 : 1.5;
      size = (int) (longSide * ratio);
    }
  }

  @Override
  public void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
    super.onMeasure(widthMeasureSpec, heightMeasureSpec);

    // Uses the same threshold as getViewSize, so size is applied only when it was computed;
    // otherwise it stays 0 and the parent's measurement stands.
    if (dpi > 240) {
      setMeasuredDimension(size, size);
    }
  }

}
