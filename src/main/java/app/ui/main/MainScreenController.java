/*
 * Binds the main screen's views from the activity, fits their layout to the screen size, and
 * switches them into the connected look. The constructor finds each view and adjusts margins from
 * display metrics and dimension resources. It mirrors the artwork for right-to-left layouts and
 * builds the progress animator, with the activity as its finish callback. It then shows or hides
 * the first-launch guide on the left triangle. Button clicks go to whatever
 * ConnectionClickListener is assigned at click time. showConnectedState stops the sky, earth and
 * loading animations and runs the timer from the start time kept in SessionState.
 */
package app.ui.main;

import android.animation.AnimatorSet;
import android.content.Context;
import android.graphics.drawable.AnimationDrawable;
import android.os.SystemClock;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.view.View;
import android.widget.Chronometer;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.AttrRes;
import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.core.content.ContextCompat;
import androidx.lifecycle.LifecycleOwner;

import com.lantador.free.vpn.proxy.vpn365.R;
import com.lantador.free.vpn.proxy.vpn365.activity.MainActivity;
import com.lantador.free.vpn.proxy.vpn365.ui.EarthImageView;
import com.lantador.free.vpn.proxy.vpn365.ui.GuideAnimation;
import com.lantador.free.vpn.proxy.vpn365.ui.SkyImageView;
import com.yoobool.common.customview.TriangleView;

import app.session.SessionState;
import app.util.AppUtils;
import base.util.MemoryUtils;
import lib.device.info.helper.system.support.tools.DeviceUtils;

public class MainScreenController {

    public RelativeLayout headerLayout;
    public ConstraintLayout bottomLayout;
    public LinearLayout statusLayout;
    public TriangleView bottomLeftTriangle;
    public SkyImageView skyView;
    public EarthImageView earthView;
    public ImageView lightIcon;
    public ImageView connectingImage;
    public ImageView darkIcon;
    public TriangleView rightTriangle;
    public Chronometer timer;
    public TextView statusText;
    public TriangleView leftTriangle;
    public ImageButton connectButton;
    public ProgressBar progressBar;
    /**
     * Width of the default display in physical pixels, read once in the constructor.
     */
    public int screenWidth;
    /**
     * Assigned by the owner after construction; a click while it is null does nothing.
     */
    public ConnectionClickListener connectionListener;
    public GuideAnimation leftGuide;
    public GuideAnimation rightGuide;
    /**
     * Stays null until startConnectingAnimation runs, which is why showConnectedState checks it
     * before stopping it.
     */
    public AnimationDrawable loadingAnimation;
    public ProgressAnimator progressAnimator;
    public LifecycleOwner lifecycleOwner;
    public FrameLayout frameContainer;

    public interface ConnectionClickListener {
        void onConnectionBtnClick(View view);
    }

    public interface ImageLoadCallback {
        void onImageLoaded();
    }

    /**
     * Every looked-up id must exist in the activity's layout. The layout-param casts below also
     * assume the connecting image and bottom layout sit in a RelativeLayout, and the timer and
     * left triangle in a ConstraintLayout.
     */
    public MainScreenController(MainActivity activity) {
        headerLayout = activity.findViewById(R.id.header_layout);
        bottomLayout = activity.findViewById(R.id.bottom_layout);
        statusLayout = activity.findViewById(R.id.layout_status_container);
        bottomLeftTriangle = activity.findViewById(R.id.triangle_bottom_left);
        skyView = activity.findViewById(R.id.sky_view);
        earthView = activity.findViewById(R.id.earth);
        lightIcon = activity.findViewById(R.id.light);
        connectingImage = activity.findViewById(R.id.connect_icon);
        darkIcon = activity.findViewById(R.id.dark);
        rightTriangle = activity.findViewById(R.id.triangle_top_right);
        timer = activity.findViewById(R.id.chronometer);
        statusText = activity.findViewById(R.id.text_status);
        leftTriangle = activity.findViewById(R.id.triangle_top_left);
        connectButton = activity.findViewById(R.id.btn_connect);
        progressBar = activity.findViewById(R.id.progressBar);
        frameContainer = activity.findViewById(R.id.frame_container);

        DisplayMetrics dm = new DisplayMetrics();
        activity.getWindowManager().getDefaultDisplay().getMetrics(dm);
        screenWidth = dm.widthPixels;

        // The right triangle starts hidden and pointing up; only dismissRightGuide touches its
        // guide afterwards.
        Context context = earthView.getContext();
        rightTriangle.setVisibility(View.GONE);
        rightTriangle.setDirection(TriangleView.UP);
        // Converts the pixel width to dp, rounded to the nearest whole number: 720 px at density
        // 2.0 gives 360.5, which truncates to 360.
        int screenWidthDp = (int) (screenWidth / context.getResources().getDisplayMetrics().density + 0.5f);
        int triangleWidth = context.getResources().getDimensionPixelOffset(2131099738);
        int buttonMarginBottom = context.getResources().getDimensionPixelOffset(2131099755);
        int defaultWidth = context.getResources().getDimensionPixelOffset(2131099740);
        int screenDensityDpi = context.getResources().getDisplayMetrics().densityDpi;
        // Only narrow screens at medium density take this branch. It replaces the resource-based
        // margin and width with fixed dp values and lifts the bottom layout by 48 dp. For example,
        // 320 dp at 240 dpi qualifies, while exactly 360 dp does not.
        if (screenWidthDp < 360 && screenDensityDpi >= 200 && screenDensityDpi <= 280) {
            buttonMarginBottom = DeviceUtils.dpToPx(context, 200.0f);
            defaultWidth = DeviceUtils.dpToPx(context, 72.0f);
            RelativeLayout.LayoutParams layoutParams = (RelativeLayout.LayoutParams) bottomLayout.getLayoutParams();
            layoutParams.bottomMargin = DeviceUtils.dpToPx(context, 48.0f);
            bottomLayout.setLayoutParams(layoutParams);
        }
        RelativeLayout.LayoutParams connIconLayoutParams = (RelativeLayout.LayoutParams) connectingImage.getLayoutParams();
        // The connecting image's bottom margin is the button margin less another dimension, so it
        // follows the small-screen override above when that applies.
        connIconLayoutParams.bottomMargin = buttonMarginBottom - context.getResources().getDimensionPixelOffset(2131099757);
        connectingImage.setLayoutParams(connIconLayoutParams);

        ConstraintLayout.LayoutParams chronometerLayoutParams = (ConstraintLayout.LayoutParams) timer.getLayoutParams();
        ConstraintLayout.LayoutParams leftTriLayoutParams = (ConstraintLayout.LayoutParams) leftTriangle.getLayoutParams();
        // Integer division: with a width of 300 px and a triangle of 60 px the margin is (300 -
        // 60) / 30 = 8 px. The left triangle copies it so both sit at the same height.
        chronometerLayoutParams.bottomMargin = (defaultWidth - triangleWidth) / 30;
        leftTriLayoutParams.bottomMargin = chronometerLayoutParams.bottomMargin;
        timer.setLayoutParams(chronometerLayoutParams);
        leftTriangle.setLayoutParams(leftTriLayoutParams);

        // In a right-to-left layout these images are flipped horizontally so the artwork faces the
        // mirrored direction.
        if (AppUtils.isRtl(headerLayout)) {
            connectingImage.setRotationY(180);
            earthView.setRotationY(180);
            skyView.setRotationY(180);
        }

        this.lifecycleOwner = activity;
        progressAnimator = new ProgressAnimator(progressBar);
        // The activity is the object notified when the progress reset finishes.
        progressAnimator.callback = activity;

        leftGuide = new GuideAnimation(leftTriangle, lifecycleOwner);
        rightGuide = new GuideAnimation(rightTriangle, lifecycleOwner);

        // A missing or empty "first_time_to_launch" preference is taken as the first launch, so
        // the left guide is shown and its animation started. Otherwise the guide is hidden and
        // stops observing the lifecycle.
        if (TextUtils.isEmpty(AppUtils.getVpnPrefs(activity).getString("first_time_to_launch", null))) {
            if (leftGuide != null) {
                leftGuide.view.setVisibility(View.VISIBLE);
                AnimatorSet guideAnimatorSet = leftGuide.animatorSet;
                if (guideAnimatorSet != null) {
                    guideAnimatorSet.start();
                }
            }
        } else {
            if (leftGuide != null) {
                leftGuide.hide();
                lifecycleOwner.getLifecycle().removeObserver(leftGuide);
            }
        }

        // The listener field is read when the click happens, so a listener set after construction
        // still receives it.
        connectButton.setOnClickListener(v -> {
            if (connectionListener != null) {
                connectionListener.onConnectionBtnClick(v);
            }
        });

        timer.setOnChronometerTickListener(chronometer -> {
            // Elapsed whole seconds since the chronometer base, formatted below as zero-padded
            // HH:MM:SS. For example, 3725 s gives 1 h, 2 min and 5 s, shown as "01:02:05". Hours
            // above 99 print with more digits.
            long elapsedTime = (int) (SystemClock.elapsedRealtime() - chronometer.getBase()) / 1000;

            // 计算小时、分钟和秒
            int hours = (int) (elapsedTime / 3600);
            int minutes = (int) ((elapsedTime % 3600) / 60);
            int seconds = (int) (elapsedTime % 60);

            // 格式化时间字符串
            String hoursStr = (hours > 9) ? hours + "" : "0" + hours;
            String minutesStr = (minutes > 9) ? minutes + "" : "0" + minutes;
            String secondsStr = (seconds > 9) ? seconds + "" : "0" + seconds;

            // 设置格式化后的文本
            chronometer.setText(hoursStr + ":" + minutesStr + ":" + secondsStr);
        });

    }

    // ==================== 公共接口 ====================

    public void showConnectedState() {
        // The connecting animations are cancelled before the connected images are shown, so they
        // cannot keep drawing over them.
        if (skyView.animator != null) {
            skyView.animator.cancel();
        }
        if (earthView.animator != null) {
            earthView.animator.cancel();
        }
        if (loadingAnimation != null) {
            loadingAnimation.stop();
        }

        setImageSafely(connectingImage, R.attr.connect_icon_connected, null);
        // Exactly one of the dark and light icons is visible, chosen by the same dark-mode test.
        darkIcon.setVisibility(AppUtils.isDarkMode(lightIcon.getContext()) ? View.VISIBLE : View.INVISIBLE);
        lightIcon.setVisibility(AppUtils.isDarkMode(lightIcon.getContext()) ? View.INVISIBLE : View.VISIBLE);
        connectButton.setVisibility(View.VISIBLE);
        connectButton.setImageResource(AppUtils.resolveThemeResId(connectButton.getContext(), R.attr.btn_connect_connected));
        connectButton.setBackgroundResource(AppUtils.resolveThemeResId(connectButton.getContext(), R.attr.btn_connect_bg_connected));
        statusText.setTextColor(ContextCompat.getColor(statusText.getContext(), AppUtils.resolveThemeResId(statusText.getContext(), R.attr.text_status_connected)));
        statusText.setText(statusText.getResources().getString(2131755047));
        statusLayout.setVisibility(View.INVISIBLE);
        bottomLeftTriangle.setVisibility(View.INVISIBLE);
        progressBar.setVisibility(View.INVISIBLE);
        timer.setVisibility(View.VISIBLE);
        // A non-zero stored start time is reused, so the timer keeps counting from the original
        // start when this is called again. Zero means no start was recorded, so the current time
        // is used and written back for later calls.
        long startTime = SessionState.getInstance().startTime;
        if (startTime == 0) {
            startTime = SystemClock.elapsedRealtime();
        }
        timer.setBase(startTime);
        SessionState.getInstance().startTime = timer.getBase();
        timer.start();
    }

    /**
     * The connecting image's drawable must be an AnimationDrawable here; the reference is kept so
     * showConnectedState can stop it.
     */
    public void startConnectingAnimation() {
        loadingAnimation = (AnimationDrawable) connectingImage.getDrawable();
        loadingAnimation.start();
    }

    public void dismissRightGuide() {
        if (rightGuide != null) {
            rightGuide.hide();
        }
    }

    // ==================== 内部工具方法 ====================

    public final void setImageSafely(@NonNull ImageView imageView, @AttrRes int attrRes, @Nullable ImageLoadCallback callback) {
        try {
            imageView.setImageResource(AppUtils.resolveThemeResId(imageView.getContext(), attrRes));
            if (callback != null) {
                callback.onImageLoaded();
            }
        } catch (OutOfMemoryError e) {
            // 捕获OutOfMemoryError
            long availableMemory = MemoryUtils.getAvailableHeapMb();

            String logMessage = String.format("Image failed to load, the avail heap memory is %dMB.", availableMemory);

        }
    }
}
