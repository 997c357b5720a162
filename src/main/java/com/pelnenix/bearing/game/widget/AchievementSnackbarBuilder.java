/*
 * Turns an achievement into styled text and, on request, a snackbar. getSnackbarText builds the
 * spanned message, which AchievementCustomToast also reuses. show wraps that text in a snackbar
 * with a dismiss action, colors, a three-line limit and a duration taken from the achievement.
 */
package com.pelnenix.bearing.game.widget;

import android.graphics.Typeface;
import android.support.design.widget.Snackbar;
import android.text.Spanned;
import android.text.SpannableStringBuilder;
import android.text.style.ForegroundColorSpan;
import android.text.style.StyleSpan;
import android.view.View;
import android.widget.TextView;

import com.pelnenix.bearing.R;
import com.pelnenix.bearing.client.ApplicationDelegate;
import com.pelnenix.bearing.game.model.Achievement;

public class AchievementSnackbarBuilder {
    private Achievement achievement;
    /**
     * Set by show and read by the dismiss action, so a click closes the snackbar this builder
     * showed most recently.
     */
    private Snackbar snackbar;

    public AchievementSnackbarBuilder(Achievement achievement) {
        this.achievement = achievement;
    }

    public Snackbar show(final View view) {
        SpannableStringBuilder sb = getSnackbarText(view);

        // LENGTH_LONG is only a starting value; setDuration below replaces it with the
        // achievement's display time in milliseconds.
        snackbar = Snackbar.make(view, sb, Snackbar.LENGTH_LONG)
                .setAction(ApplicationDelegate.getContext().getString(R.string.universal_dismiss), new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        if(snackbar != null) {
                            snackbar.dismiss();
                        }
                    }
                });

        View snackbarView = snackbar.getView();
        TextView textView = (TextView) snackbarView.findViewById(com.pelnenix.appOvxkdHuKL4.R.id.snackbar_text);
        // Allows the achievement text to wrap onto up to three lines.
        textView.setMaxLines(3);
        snackbarView.setBackgroundColor(view.getResources().getColor(com.pelnenix.appOvxkdHuKL4.R.color.list_section_header_base));

        int displayTime = (int) achievement.getDisplayTime();
        snackbar.setActionTextColor(view.getResources().getColor(com.pelnenix.appOvxkdHuKL4.R.color.list_section_header_text));
        snackbar.setDuration(displayTime);
        snackbar.show();

        return snackbar;
    }

    public SpannableStringBuilder getSnackbarText(final View view) {
        SpannableStringBuilder sb = new SpannableStringBuilder();

        sb.append(achievement.getDisplayPoints());
        sb.append(" ");
        sb.append(ApplicationDelegate.getContext().getString(R.string.points));
        // SPAN_EXCLUSIVE_EXCLUSIVE stops these spans from growing over text appended later, so
        // only the points prefix is bold.
        sb.setSpan(new ForegroundColorSpan(view.getResources().getColor(com.pelnenix.appOvxkdHuKL4.R.color.list_section_header_text)), 0, sb.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        sb.setSpan(new StyleSpan(Typeface.BOLD), 0, sb.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);

        // The second span starts here so it also covers the three spaces. For example, "50 <points
        // label>   <title> <tip>" is colored throughout, but only "50 <points label>" is bold.
        int start = sb.length();
        sb.append("   "); //3 spaces for formatting
        sb.append(achievement.getTitle());
        sb.append(" ");
        sb.append(achievement.getTip());
        sb.setSpan(new ForegroundColorSpan(view.getResources().getColor(com.pelnenix.appOvxkdHuKL4.R.color.list_section_header_text)), start, sb.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);

        return sb;
    }
}
