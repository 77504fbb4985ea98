/*
 * Binds a list of Response.Content items to feed_item rows, each showing a title and an image.
 * Tapping a row routes by content type: "Content" opens StudentContentActivity with the item's
 * fields as extras. "Video" extracts an ID with TelrerioContentActivity.videoId and opens it in
 * the YouTube app, or in the browser if no app handles it. The constructor stores the list
 * reference itself, so getItemCount reflects later changes to that list.
 */
package com.welronor.drrajuvyas.student;

import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.support.annotation.NonNull;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.welronor.drrajuvyas.R;
import com.welronor.drrajuvyas.TelrerioContentActivity.TelrerioContentActivity;
import com.squareup.picasso.Picasso;

import java.util.List;

public class StudentContentAdapter extends RecyclerView.Adapter<StudentContentAdapter.StudentContentViewHolder> {

	private List<Response.Content> content;
	private Context context;

	public StudentContentAdapter(List<Response.Content> content, Context context) {
		this.content = content;
		this.context = context;
	}

	@NonNull
	@Override
	public StudentContentViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int i) {
		View v = LayoutInflater.from(context).inflate(R.layout.feed_item, parent, false);
		return new StudentContentViewHolder(v);
	}

	@Override
	public void onBindViewHolder(@NonNull StudentContentViewHolder holder, int i) {
		holder.title.setText(content.get(i).getTitle());
		// If the load call itself throws, the pending request on this view is cancelled and the
		// placeholder is set directly; a failure in that fallback is ignored.
		try {
			Picasso.get().load(content.get(i).getImageLink()).error(R.drawable.bg_img_placeholder).into(holder.image);
		} catch (Exception e1) {
			try {
				Picasso.get().cancelRequest(holder.image);
				holder.image.setImageResource(R.drawable.bg_img_placeholder);
			} catch (Exception e2) {

			}
		}

		// The listener captures the bind-time position i and reads the item at that index when
		// clicked.
		holder.contentItem.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				openNewActivityWithFullContent(content.get(i).getTitle(), content.get(i).getImageLink(),
						content.get(i).getCreationDate(), content.get(i).getContentType(), content.get(i).getContent(),
						content.get(i).getFileLink());
			}
		});
	}

	private void openNewActivityWithFullContent(String contentTitle, String contentImage, String images_da,
			String type, String contentText, String videoLink) {
		// Content types other than "Content" and "Video" do nothing on tap.
		if (type.equals("Content")) {
			Intent intent = new Intent(context, StudentContentActivity.class);
			intent.putExtra("content_title", contentTitle);
			intent.putExtra("content_image", contentImage);
			intent.putExtra("content_time", images_da);
			intent.putExtra("content", contentText);
			context.startActivity(intent);

		} else if (type.equals("Video")) {

			String videoId = TelrerioContentActivity.videoId(videoLink);
			watchYoutubeVideo(context, videoId);
		}
	}

	/**
	 * Tries the vnd.youtube scheme first. ActivityNotFoundException means no app handles it, so
	 * the same ID is opened as a watch-page link instead.
	 */
	public void watchYoutubeVideo(Context context, String id) {
		Intent appIntent = new Intent(Intent.ACTION_VIEW, Uri.parse("vnd.youtube:" + id));
		Intent webIntent = new Intent(Intent.ACTION_VIEW, Uri.parse("http://www.youtube.com/watch?v=" + id));
		try {
			context.startActivity(appIntent);
		} catch (ActivityNotFoundException ex) {
			context.startActivity(webIntent);
		}
	}

	@Override
	public int getItemCount() {
		return content.size();
	}

	public class StudentContentViewHolder extends RecyclerView.ViewHolder {

		TextView title;
		ImageView image;
		LinearLayout contentItem;

		/**
		 * The three views are looked up once per inflated row and reused on every bind.
		 */
		public StudentContentViewHolder(@NonNull View itemView) {
			super(itemView);
			contentItem = itemView.findViewById(R.id.item_content);
			image = itemView.findViewById(R.id.content_img);
			title = itemView.findViewById(R.id.content_title);
		}
	}
}
