/*
 * Builds, without starting, a three-stage animation of a ProgressBar's "progress" property on a
 * 0–10000 scale, as the stage comments give it. The bar jumps quickly to a random midpoint, then
 * creeps to 8000 and then to 9800, so it never reaches 10000 by itself. ProgressResetListener
 * reads progressValue and callback from this object to finish the bar.
 */
package app.ui.main;

import android.animation.AnimatorSet;
import android.animation.ObjectAnimator;
import android.view.animation.AccelerateDecelerateInterpolator;
import android.view.animation.DecelerateInterpolator;
import android.widget.ProgressBar;

import lib.device.info.helper.system.support.tools.DeviceUtils;

public class ProgressAnimator {

    public final ProgressBar progressBar;
    public AnimatorSet animatorSet;
    public int progressValue;
    public Callback callback;

    public interface Callback {
        void onFinished();
    }

    public ProgressAnimator(ProgressBar progressBar) {
        this.progressBar = progressBar;

        // The first stage's end point is random, drawn from DeviceUtils.randomInt with bounds 4000
        // and 6000, so each run stops at a slightly different point.
        int firstRange = DeviceUtils.randomInt(4000, 6000);
        // 第1阶段：从0%到 firstRange (1秒)
        ObjectAnimator firstStage = ObjectAnimator.ofInt(progressBar, "progress", 0, firstRange);
        firstStage.setDuration(1000);
        firstStage.setInterpolator(new AccelerateDecelerateInterpolator());

        // 第2阶段：从 firstRange 缓慢到80% (14秒)
        ObjectAnimator secondStage = ObjectAnimator.ofInt(progressBar, "progress", firstRange, 8000);
        secondStage.setDuration(14000);
        secondStage.setInterpolator(new DecelerateInterpolator());

        // 第3阶段：从80%到98% (60秒)
        ObjectAnimator thirdStage = ObjectAnimator.ofInt(progressBar, "progress", 8000, 9800);
        thirdStage.setDuration(60000);
        thirdStage.setInterpolator(new DecelerateInterpolator());

        animatorSet = new AnimatorSet();
        // The stages play one after another: 1 s + 14 s + 60 s, 75 seconds in all.
        animatorSet.playSequentially(firstStage, secondStage, thirdStage);

    }

}
