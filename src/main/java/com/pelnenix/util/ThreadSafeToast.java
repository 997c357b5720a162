package com.pelnenix.util;

import android.os.Handler;
import android.os.Looper;
import android.widget.Toast;

import com.pelnenix.bearing.client.ApplicationDelegate;

/**
 * A toast that may be shown from any thread: it is made and shown on the main looper.
 */
public class ThreadSafeToast {
    private final int resId;
    private final int duration;

    public ThreadSafeToast(int resId, int duration) {
        this.resId = resId;
        this.duration = duration;
    }

    public void show() {
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                Toast.makeText(ApplicationDelegate.getContext(), resId, duration).show();
            }
        });
    }
}
