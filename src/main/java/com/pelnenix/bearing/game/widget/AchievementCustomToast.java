/*
 * Builds a toast whose single text view shows an achievement's points, title and tip. It sits at
 * the bottom of the screen and stretches to full width unless the device is a tablet.
 * showForDuration keeps re-showing the toast on a timer, and cancel stops both the timer and the
 * toast.
 */
package com.pelnenix.bearing.game.widget;

import android.os.CountDownTimer;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.widget.TextView;
import android.widget.Toast;

import com.pelnenix.appOvxkdHuKL4.R;
import com.pelnenix.bearing.client.ApplicationDelegate;
import com.pelnenix.bearing.game.model.Achievement;

public class AchievementCustomToast extends Toast {
    private Achievement achievement;
    private CountDownTimer timer;

    public AchievementCustomToast(Achievement achievement) {
        super(ApplicationDelegate.getContext());
        this.achievement = achievement;

        initView();
    }

    private void initView() {
        LayoutInflater inflater = LayoutInflater.from(ApplicationDelegate.getContext());
        TextView achievementToastTextView = (TextView) inflater.inflate(R.layout.achievement_toast_layout, null, false);

        populate(achievementToastTextView);

        //actually make the toast popover
        if(ApplicationDelegate.isTablet()) {
            setGravity(Gravity.BOTTOM, 0, 0);
        } else {
            setGravity(Gravity.BOTTOM|Gravity.FILL_HORIZONTAL, 0, 0);
        }

        setView(achievementToastTextView);
    }

    public Toast showForDuration() {
        final long displayTime = achievement.getDisplayTime();
        show();
        // Re-showing every 500 ms keeps the toast up. The timer runs for displayTime minus 2000 ms
        // with a 500 ms floor: 6000 gives 4000 ms, and 1500 gives 500 ms.
        timer = new CountDownTimer(Math.max(displayTime - 2000, 500), 500) {
            @Override
            public void onTick(long millisUntilFinished) {
                show();
            }

            @Override
            public void onFinish() {
                cancel();
            }
        }.start();
        return this;
    }

    @Override
    public void cancel() {
        // timer is assigned only in showForDuration, so this expects that call to have happened
        // first.
        timer.cancel();
        super.cancel();
    }

    private void populate(TextView achievementToastTextView) {
        AchievementSnackbarBuilder snackbar = new AchievementSnackbarBuilder(achievement);
        achievementToastTextView.setText(snackbar.getSnackbarText(achievementToastTextView));
    }
}
