/*
 * onCreate builds the list once from the static ContentCache. It shows whatever the content tab
 * last stored there and makes no request of its own.
 */
package com.welronor.drrajuvyas.TelrerioContentActivity;

import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.MenuItem;

import com.welronor.drrajuvyas.R;

/**
 * "View all" articles: the articles of the feed the content tab loaded, from ContentCache, in a
 * vertical list. A tap opens ContentActivity (ContentArticlesAdapter).
 */
public class ArticleListActivity extends AppCompatActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_article_list);

        // The action bar is null under a theme without one, so the check avoids a
        // NullPointerException.
        if (getSupportActionBar() != null) {
            getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        }

        RecyclerView recyclerView = (RecyclerView) findViewById(R.id.rv_articles);
        recyclerView.setLayoutManager(new LinearLayoutManager(this));
        // The adapter also receives the RecyclerView and false; how it uses them is defined in
        // ContentArticlesAdapter.
        recyclerView.setAdapter(new ContentArticlesAdapter(ContentCache.getArrayListContent(), this, recyclerView, false));
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == android.R.id.home) {
            finish();
            return true;
        }
        // Items other than home go to the default handling.
        return super.onOptionsItemSelected(item);
    }
}
