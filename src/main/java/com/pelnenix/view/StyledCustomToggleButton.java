package com.pelnenix.view;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.Button;

/**
 * A button with an on and an off state; the off state takes the unchecked text colour.
 */
public class StyledCustomToggleButton extends Button {
    private int uncheckedColorRes;

    public StyledCustomToggleButton(Context context) {
        super(context);
    }

    public StyledCustomToggleButton(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setUncheckedColor(int colorRes) {
        this.uncheckedColorRes = colorRes;
    }

    public void setCheckedState(boolean checked) {
        setSelected(checked);
        if (!checked && uncheckedColorRes != 0) {
            setTextColor(getResources().getColor(uncheckedColorRes));
        }
    }
}
