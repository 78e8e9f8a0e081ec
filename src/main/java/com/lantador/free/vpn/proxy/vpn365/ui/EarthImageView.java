/*
 * Image view that measures itself as a fixed square from screen metrics read once in the
 * constructor, and pulls itself partly below its parent's bottom edge with a negative bottom
 * margin. The constructor must read width and dpi before getViewSize, since that step depends on
 * both.
 */
package com.lantador.free.vpn.proxy.vpn365.ui;

import android.animation.Animator;
import android.content.Context;
import android.util.AttributeSet;
import android.util.DisplayMetrics;
import android.widget.RelativeLayout;

import androidx.appcompat.widget.AppCompatImageView;

import com.lantador.free.vpn.proxy.vpn365.R;

import lib.device.info.helper.system.support.tools.DeviceUtils;

public class EarthImageView extends AppCompatImageView
{
    public int screenWidth;
    public int dpi;
    public int size; // width=height
    public int bottomMargin;
    public Animator animator = null;

    public EarthImageView(Context context)
    {
        this(context, null);
    }

    public EarthImageView(Context context, AttributeSet attrs)
    {
        this(context, attrs, 0);
    }

    public EarthImageView(Context context, AttributeSet attrs, int defStyle)
    {
        super(context, attrs, defStyle);

        getScreenSize();
        getScreenDpi();
        getViewSize();
    }

    private void getScreenDpi()
    {
        dpi = getContext().getResources()
                        .getDisplayMetrics().densityDpi;

    }

    private void getScreenSize()
    {
        DisplayMetrics displayMetrics = getResources().getDisplayMetrics();
        screenWidth = displayMetrics.widthPixels;
    }

    private void getViewSize()
    {
        int baseSize = getResources()
                .getDimensionPixelOffset(R.dimen.margin_7_1_percent);

        // Converts the pixel width to dp, rounded, so screens narrower than 360dp with a density
        // of 200 to 280 dpi switch to a 200dp base.
        if ((int) (screenWidth /
                getContext().getResources().getDisplayMetrics().density + 0.5f) < 360
                && dpi >=200 && dpi <= 280)
        {
            baseSize = DeviceUtils.dpToPx(getContext(), 200f);
        }

        size = (int) (baseSize * 3.66f);
        // Example: a base of 100 gives size 366 and a margin of 100 + (int)(183 * 0.08) - 366 =
        // 100 + 14 - 366 = -252, so the margin is negative for any positive base.
        bottomMargin = (baseSize + (int) ((size / 2) * 0.08)) - size;
    }

    @Override
    public void onMeasure(int widthMeasureSpec, int heightMeasureSpec)
    {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);

        // The incoming specs are ignored in favor of the precomputed square, and the cast requires
        // a RelativeLayout parent, otherwise it throws ClassCastException.
        setMeasuredDimension(size, size);
        RelativeLayout.LayoutParams layoutParams = (RelativeLayout.LayoutParams) getLayoutParams();
        layoutParams.bottomMargin = bottomMargin;
        setLayoutParams(layoutParams);
    }
}
