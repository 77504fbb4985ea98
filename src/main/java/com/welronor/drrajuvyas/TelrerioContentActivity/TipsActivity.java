/*
 * Fills a plain LinearLayout with one inflated card per cached tip, in list order, once in
 * onCreate; there is no adapter, so every card is built up front.
 */
package com.welronor.drrajuvyas.TelrerioContentActivity;

import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.welronor.drrajuvyas.R;

/**
 * "View all" tips: every tip of the feed the content tab loaded, from ContentCache, one card
 * (item_tip_of_the_day, title and text) under the other.
 */
public class TipsActivity extends AppCompatActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_tips);

        if (getSupportActionBar() != null) {
            getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        }

        // The cast matches R.id.ll_tips being a LinearLayout in activity_tips.
        LinearLayout tipsList = (LinearLayout) findViewById(R.id.ll_tips);
        LayoutInflater inflater = LayoutInflater.from(this);
        for (ArticleItem tip : ContentCache.getArrayListTips()) {
            // Inflating against tipsList with attach false gives the card the list's layout
            // params; addView below then attaches it exactly once.
            View item_view = inflater.inflate(R.layout.item_tip_of_the_day, tipsList, false);
            ((TextView) item_view.findViewById(R.id.tv_title)).setText(tip.getHeading());
            ((TextView) item_view.findViewById(R.id.tv_content)).setText(tip.getContent());
            tipsList.addView(item_view);
        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // The up arrow just finishes, returning to whichever screen opened this one.
        if (item.getItemId() == android.R.id.home) {
            finish();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }
}
