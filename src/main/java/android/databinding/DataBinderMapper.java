package android.databinding;

import android.view.View;

import com.pelnenix.appOvxkdHuKL4.R;
import com.pelnenix.bearing.databinding.SocialPostActivityBinding;

/**
 * Written by hand as the data-binding compiler would generate it (the compiler does not run in this
 * Maven build): the app's one bound layout, social_post_activity.
 */
class DataBinderMapper {
    static final int TARGET_MIN_SDK = 21;

    ViewDataBinding getDataBinder(DataBindingComponent component, View view, int layoutId) {
        return layoutId == R.layout.social_post_activity ? new SocialPostActivityBinding(component, view) : null;
    }

    ViewDataBinding getDataBinder(DataBindingComponent component, View[] views, int layoutId) {
        return null;
    }

    int getLayoutId(String tag) {
        return "layout/social_post_activity_0".equals(tag) ? R.layout.social_post_activity : 0;
    }

    String convertBrIdToString(int id) {
        return null;
    }
}
