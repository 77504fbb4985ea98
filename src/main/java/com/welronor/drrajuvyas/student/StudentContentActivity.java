/*
 * Shows one content item full screen. The title, text and image URL arrive as intent extras under
 * the keys StudentContentAdapter writes, and Picasso loads the image.
 */
package com.welronor.drrajuvyas.student;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v7.app.AppCompatActivity;
import android.widget.ImageView;
import android.widget.TextView;

import com.welronor.drrajuvyas.R;
import com.squareup.picasso.Picasso;

public class StudentContentActivity extends AppCompatActivity {

	TextView contentText, title;
	ImageView imageView;

	@Override
	protected void onCreate(@Nullable Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_student_content);

		String title_article = getIntent().getStringExtra("content_title");
		String img_article = getIntent().getStringExtra("content_image");
		String content_article = getIntent().getStringExtra("content");
		String date_article = getIntent().getStringExtra("content_time");

		imageView = (ImageView) findViewById(R.id.image);
		title = (TextView) findViewById(R.id.title);
		contentText = (TextView) findViewById(R.id.text);

		// Picasso loads asynchronously into the view and shows the placeholder drawable only if
		// loading fails.
		Picasso.get().load(img_article).error(R.drawable.bg_img_placeholder).into(imageView);

		title.setText(title_article);
		contentText.setText(content_article);
	}
}
