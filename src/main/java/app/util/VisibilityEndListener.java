/*
 * Applies a stored visibility value to a view when the animation it listens to ends. Android's
 * Animator also calls onAnimationEnd after a cancel, so the visibility is set in that case too.
 */
package app.util;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.view.View;

public class VisibilityEndListener extends AnimatorListenerAdapter {

    public final View target;
    public final int targetVisibility;

    public VisibilityEndListener(View target, int targetVisibility) {
        this.target = target;
        this.targetVisibility = targetVisibility;
    }

    // 动画结束后，将控件设置为那个可视性标记
    @Override
    public void onAnimationEnd(Animator animation) {
        target.setVisibility(targetVisibility);
    }

}
