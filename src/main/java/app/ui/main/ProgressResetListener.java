/*
 * Finishes the progress bar when the three-stage set ends. It animates the bar from the saved
 * progressValue to 10000 over half a second, then sets progressValue back to zero and notifies the
 * ProgressAnimator callback.
 */
package app.ui.main;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.ObjectAnimator;
import android.view.animation.AccelerateInterpolator;

public class ProgressResetListener extends AnimatorListenerAdapter {

    public final ProgressAnimator progressAnimator;

    public ProgressResetListener(ProgressAnimator progressAnimator) {
        this.progressAnimator = progressAnimator;
    }

    @Override
    public void onAnimationEnd(Animator animation) {
        super.onAnimationEnd(animation);
        // 第4阶段：从当前位置到100%，结束后归零
        ObjectAnimator resetAnimator = ObjectAnimator.ofInt(
                progressAnimator.progressBar, "progress",
                progressAnimator.progressValue, 10000
        );
        // The reset starts from progressValue rather than the bar's own progress, so whoever
        // updates that field decides where this animation begins.
        resetAnimator.setDuration(500);
        resetAnimator.setInterpolator(new AccelerateInterpolator());
        resetAnimator.addListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationEnd(Animator animation) {
                super.onAnimationEnd(animation);
                progressAnimator.progressValue = 0;
                if (progressAnimator.callback != null) {
                    progressAnimator.callback.onFinished();
                }
            }
        });
        resetAnimator.start();
        // The listener removes itself from the set, so a later run of the set finishes the bar
        // again only if the listener is added again.
        progressAnimator.animatorSet.removeListener(this);
    }
}
