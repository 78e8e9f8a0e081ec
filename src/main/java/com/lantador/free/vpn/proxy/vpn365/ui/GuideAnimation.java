/*
 * Bounces a view up and down forever and ties that animation to a lifecycle, starting it when the
 * owner starts and ending it when the owner stops. Registering as an observer in the constructor
 * is what drives these calls. hide() makes the view invisible and ends the animation.
 */
package com.lantador.free.vpn.proxy.vpn365.ui;

import android.animation.AnimatorSet;
import android.animation.ObjectAnimator;
import android.animation.ValueAnimator;
import android.view.View;
import android.view.animation.AccelerateDecelerateInterpolator;

import androidx.annotation.NonNull;
import androidx.lifecycle.DefaultLifecycleObserver;
import androidx.lifecycle.LifecycleOwner;

import lib.device.info.helper.system.support.tools.DeviceUtils;

public class GuideAnimation implements DefaultLifecycleObserver
{
    public View                     view;
    public AnimatorSet              animatorSet;
    public float                    translationDistance;

    public GuideAnimation(@NonNull View view, @NonNull LifecycleOwner lifecycleOwner)
    {
        this.view = view;
        translationDistance = DeviceUtils.dpToPx(view.getContext(), 12f);
        float restOffset = 0.0f;
        // The values run from 0 to 12dp and back to 0, so each repeat starts and ends at rest, and
        // the 1800 ms set on the AnimatorSet covers one full down-and-back pass.
        float translationValues[] = new float[] {restOffset, translationDistance, restOffset};
        ObjectAnimator translationAnimation = ObjectAnimator.ofFloat(this.view, "translationY", translationValues);
        translationAnimation.setRepeatCount(ValueAnimator.INFINITE);

        animatorSet = new AnimatorSet();
        animatorSet.play(translationAnimation);
        animatorSet.setInterpolator(new AccelerateDecelerateInterpolator());
        animatorSet.setDuration(1800);
        lifecycleOwner.getLifecycle().addObserver(this);
    }

    public void hide()
    {
        if (view.getVisibility() == View.VISIBLE)
            view.setVisibility(View.INVISIBLE);
        if (animatorSet == null) return;
        // end() jumps the translation to its final value, the rest offset, rather than freezing
        // the view mid-bounce.
        animatorSet.end();
    }

    @Override
    public void onStart(@NonNull LifecycleOwner owner)
    {
        if (animatorSet != null && !animatorSet.isRunning())
        {
            animatorSet.start();
        }
    }

    @Override
    public void onStop(@NonNull LifecycleOwner owner)
    {
        if (animatorSet != null)
        {
            animatorSet.end();
        }
    }
}
