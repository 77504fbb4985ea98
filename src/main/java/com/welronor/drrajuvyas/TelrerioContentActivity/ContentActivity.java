package com.welronor.drrajuvyas.TelrerioContentActivity;

import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.view.MenuItem;
import android.widget.ImageView;
import android.widget.TextView;

import com.squareup.picasso.Picasso;
import com.welronor.drrajuvyas.R;

/**
 * Shows one article from the extras its openers put in: "title_article", "img_article",
 * "date_article" and "content_article" ("id_article" is passed too). The image view carries the
 * shared-element name R.string.image_transition.
 */
public class ContentActivity extends AppCompatActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_content_article);

        if (getSupportActionBar() != null) {
            getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        }

        ImageView img_article = (ImageView) findViewById(R.id.img_article);
        TextView tv_title = (TextView) findViewById(R.id.tv_article_title);
        TextView tv_date = (TextView) findViewById(R.id.tv_article_date);
        TextView tv_content = (TextView) findViewById(R.id.tv_article_content);

        tv_title.setText(getIntent().getStringExtra("title_article"));
        tv_date.setText(getIntent().getStringExtra("date_article"));
        tv_content.setText(getIntent().getStringExtra("content_article"));

        try {
            // As in the adapters, Picasso rejects an empty path; the placeholder stays then.
            Picasso.get().load(getIntent().getStringExtra("img_article"))
                    .error(R.drawable.bg_img_placeholder)
                    .placeholder(R.drawable.bg_img_placeholder).into(img_article);
        } catch (IllegalArgumentException e) {
            img_article.setImageResource(R.drawable.bg_img_placeholder);
        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == android.R.id.home) {
            // Runs the shared-element transition back when the article was opened with one.
            supportFinishAfterTransition();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }
}
