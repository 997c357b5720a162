package com.pelnenix.bearing.client.global.controller;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v4.content.LocalBroadcastManager;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.widget.FrameLayout;

import com.pelnenix.bearing.client.ApplicationDelegate;
import com.pelnenix.bearing.game.GameController;
import com.pelnenix.bearing.game.RulesFragment;
import com.pelnenix.bearing.game.model.Achievement;
import com.pelnenix.bearing.game.model.PlayerAction;
import com.pelnenix.bearing.game.widget.AchievementCustomToast;
import com.pelnenix.bearing.game.widget.AchievementSnackbarBuilder;

import java.lang.ref.WeakReference;
import java.util.List;

/**
 * The game's screen, showing the rules page. It also receives the player's actions: each is
 * recorded, and an achievement it completes is shown on this screen when it is in front, else as a
 * toast.
 */
public class BaseGameActivity extends AppCompatActivity {
    private static final String ACTION_PLAYER_ACTION = "com.pelnenix.playerAction";
    private static WeakReference<BaseGameActivity> resumedActivity = new WeakReference<>(null);

    public static void triggerPlayerActionViaBroadcast(PlayerAction.TriggerName triggerName) {
        Intent intent = new Intent(ACTION_PLAYER_ACTION).putExtra("trigger_name", triggerName.name());
        LocalBroadcastManager.getInstance(ApplicationDelegate.getContext()).sendBroadcast(intent);
    }

    public static void registerPlayerActionReceiver(Context context) {
        LocalBroadcastManager.getInstance(context).registerReceiver(new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                final PlayerAction.TriggerName triggerName = PlayerAction.TriggerName.valueOf(intent.getStringExtra("trigger_name"));
                new AsyncTask<Void, Void, List<Achievement>>() {
                    @Override
                    protected List<Achievement> doInBackground(Void... params) {
                        return GameController.recordPlayerAction(triggerName);
                    }

                    @Override
                    protected void onPostExecute(List<Achievement> unlocked) {
                        for (Achievement achievement : unlocked) {
                            showAchievement(achievement);
                        }
                    }
                }.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
            }
        }, new IntentFilter(ACTION_PLAYER_ACTION));
    }

    private static void showAchievement(Achievement achievement) {
        BaseGameActivity activity = resumedActivity.get();
        if (activity != null) {
            new AchievementSnackbarBuilder(achievement).show(activity.findViewById(android.R.id.content));
        } else {
            new AchievementCustomToast(achievement).showForDuration();
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        FrameLayout container = new FrameLayout(this);
        container.setId(View.generateViewId());
        setContentView(container);
        if (savedInstanceState == null) {
            getSupportFragmentManager().beginTransaction().add(container.getId(), new RulesFragment()).commit();
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        resumedActivity = new WeakReference<>(this);
    }

    @Override
    protected void onPause() {
        resumedActivity.clear();
        super.onPause();
    }
}
