/*
 * Turns a list of video items into swipeable pager pages, each showing a title and a thumbnail,
 * and opens the player screen for a page's video when it is tapped. The pager calls
 * instantiateItem to build and attach a page and destroyItem to detach it. isViewFromObject pairs
 * them by identity, because the page view itself is returned as the key. The adapter keeps the
 * caller's list reference, so getCount and every page read that list at the moment they run.
 */
package com.welronor.drrajuvyas.TelrerioContentActivity;

import android.content.Context;
import android.content.Intent;
import android.support.annotation.NonNull;
import android.support.v4.view.PagerAdapter;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.welronor.drrajuvyas.R;
import com.squareup.picasso.Picasso;

import java.util.ArrayList;

public class ViewPagerAdapterVideo extends PagerAdapter {

    Context mContext;
    LayoutInflater mLayoutInflater;
    ArrayList<VideoItem> mArraylist;

    public ViewPagerAdapterVideo(Context mContext, ArrayList<VideoItem> mArraylist) {
        this.mContext = mContext;
        this.mArraylist = mArraylist;
        // The inflater is looked up once here and reused for every page.
        mLayoutInflater = (LayoutInflater) mContext.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
    }

    @NonNull
    @Override
    public Object instantiateItem(@NonNull ViewGroup container, final int position) {
        // Passing false makes inflate return the item view rather than the container; the view is
        // attached by hand further down.
        View item_view = mLayoutInflater.inflate(R.layout.item_video1, container, false);
        TextView tv_title = (TextView)item_view.findViewById(R.id.tv_title);
        ImageView img_video = (ImageView)item_view.findViewById(R.id.img_video);

        tv_title.setText(mArraylist.get(position).getTitle());
        // Picasso throws IllegalArgumentException for an empty image path, and the catch then
        // loads the bundled placeholder instead.
        try{
            Picasso.get()
                    .load(mArraylist.get(position).getImgUrl())
                    .into(img_video);
        }catch (IllegalArgumentException e){
            Picasso.get().load(R.drawable.bg_img_placeholder).into(img_video);
        }
        // The listener reads the list when the page is tapped, using the captured position, so it
        // gets whatever item is at that index at the time of the click.
        item_view.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent intent = new Intent(mContext, YoutubeActivity.class);
                // The id is the 11 characters after "v=", e.g. "...watch?v=abcdefghijkXYZ" passes
                // "abcdefghijk"; a short link passes its last path segment.
                intent.putExtra("video_url", TelrerioContentActivity.videoId(mArraylist.get(position).getVideoUrl()));
                mContext.startActivity(intent);
            }
        });
        // A PagerAdapter must add the page to the container itself before returning it.
        container.addView(item_view);
        return item_view;
    }

    @Override
    public int getCount() {
        return mArraylist.size();
    }

    @Override
    public void destroyItem(@NonNull ViewGroup container, int position, @NonNull Object object) {
        container.removeView((View) object);
    }

    @Override
    public boolean isViewFromObject(@NonNull View view, @NonNull Object o) {
        // This returns true only for the same instance, which works because instantiateItem
        // returns the view as its key.
        return view == o;
    }
}
