/*
 * Shows the game rules page and opens its detail screen. The view inflates the game page layout
 * and wires one button, whose click passes the current activity to a static loader. That loader
 * looks up the rules screen shortcode off the main thread. Back on the main thread it packs that
 * shortcode with the game navigation shortcode into a Bundle for the detail loader.
 */
package com.pelnenix.bearing.game;

import android.app.Activity;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;

import com.pelnenix.bearing.R;
import com.pelnenix.bearing.client.ApplicationDelegate;

public class RulesFragment extends BaseGameFragment {
    /**
     * Resolved once, when the class loads, from the application context, so it does not depend on
     * any fragment being attached.
     */
    public static final String TITLE = ApplicationDelegate.getContext().getResources().getString(R.string.game_rules_title);

    public RulesFragment() {}

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View rootView = inflater.inflate(com.pelnenix.appOvxkdHuKL4.R.layout.game_page_layout, container, false);

        initLearnMoreButton(rootView);

        return rootView;
    }

    @Override
    String getTitle() {
        return TITLE;
    }

    private void initLearnMoreButton(View rootView) {
        Button learnMore = (Button) rootView.findViewById(com.pelnenix.appOvxkdHuKL4.R.id.learn_more_button);
        learnMore.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The activity is looked up when the button is clicked, not captured when the view
                // is created.
                loadRulesPageDetail(getActivity());
            }
        });
    }

    /**
     * Static, so callers only need an Activity. THREAD_POOL_EXECUTOR runs the lookup alongside
     * other tasks instead of queuing it on the default serial executor.
     */
    public static void loadRulesPageDetail(final Activity activity) {
        (new AsyncTask<Void, Void, String>() {

            @Override public void onPostExecute(String screenShortcode) {
                Bundle extras = new Bundle();
                extras.putString(IntentArgs.DETAIL_SHORTCODE, screenShortcode);
                extras.putString(IntentArgs.NAVBAR_SHORTCODE, Shortcode.getGame());
                new GameDetailLoader().load(activity, extras);
            }

            @Override protected String doInBackground(Void... params) {
                return GameController.getRulesScreenShortcode();
            }

        }).executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
    }
}
