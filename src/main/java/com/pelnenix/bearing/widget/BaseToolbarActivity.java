package com.pelnenix.bearing.widget;

import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.view.MenuItem;

/**
 * A screen under the action bar. A subclass names its layout, or -1 when it sets it itself.
 */
public abstract class BaseToolbarActivity extends AppCompatActivity {

    protected abstract int specifyContentViewId();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (specifyContentViewId() > 0) {
            setContentView(specifyContentViewId());
        }
    }

    protected void initActionBar() {
        getSupportActionBar().setDisplayShowTitleEnabled(true);
    }

    /**
     * The bar's home button becomes a cancel button that closes the screen.
     */
    protected void showCancelButton() {
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setHomeAsUpIndicator(android.R.drawable.ic_menu_close_clear_cancel);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == android.R.id.home) {
            finish();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }
}
