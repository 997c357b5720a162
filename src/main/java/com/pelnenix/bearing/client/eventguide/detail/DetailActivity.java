package com.pelnenix.bearing.client.eventguide.detail;

import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.widget.TextView;

import com.pelnenix.appOvxkdHuKL4.R;
import com.pelnenix.bearing.client.eventguide.EventGuideDataCache;

import org.json.JSONObject;

/**
 * The detail of one item of the event (a session, an attendee, the event, a screen), read from the
 * local store by the extras "table_name" and "oid".
 */
public class DetailActivity extends AppCompatActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.detail_activity);
        JSONObject item = EventGuideDataCache.getItem(getIntent().getStringExtra("table_name"), getIntent().getStringExtra("oid"));
        String name = item == null ? getString(com.pelnenix.bearing.R.string.unknown) : item.optString("name");
        setTitle(name);
        ((TextView) findViewById(R.id.detail_title)).setText(name);
        if (item != null) {
            ((TextView) findViewById(R.id.detail_description)).setText(item.optString("description"));
        }
    }
}
