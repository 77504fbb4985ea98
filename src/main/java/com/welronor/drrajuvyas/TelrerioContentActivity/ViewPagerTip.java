/*
 * Turns a list of article items into text-only pager pages, each showing a heading and its
 * content, with no tap handling. Pages are built and attached in instantiateItem and detached in
 * destroyItem. isViewFromObject matches them by identity, because the page view is its own key.
 * The count comes from the caller's list, so the pager has to be notified if that list changes.
 */
package com.welronor.drrajuvyas.TelrerioContentActivity;

import android.content.Context;
import android.support.annotation.NonNull;
import android.support.v4.view.PagerAdapter;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.welronor.drrajuvyas.R;

import java.util.ArrayList;

public class ViewPagerTip extends PagerAdapter {

    Context mContext;
    LayoutInflater mLayoutInflater;
    ArrayList<ArticleItem> mArraylist;

    public ViewPagerTip(Context mContext, ArrayList<ArticleItem> mArraylist) {
        this.mContext = mContext;
        this.mArraylist = mArraylist;
        mLayoutInflater = (LayoutInflater) mContext.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
    }

    @NonNull
    @Override
    public Object instantiateItem(@NonNull ViewGroup container, final int position) {
        // attachToRoot is false so that the item view is returned; it is added to the container
        // explicitly below.
        View item_view = mLayoutInflater.inflate(R.layout.item_tip_of_the_day, container, false);

        TextView tv_title = (TextView)item_view.findViewById(R.id.tv_title);
        TextView tv_content = (TextView)item_view.findViewById(R.id.tv_content);

        tv_title.setText(mArraylist.get(position).getHeading());
        tv_content.setText(mArraylist.get(position).getContent());

        // The pager expects the adapter to attach the page before returning it.
        container.addView(item_view);
        return item_view;
    }

    @Override
    public int getCount() {
        // When the list is empty, the count is zero and no pages are built.
        return mArraylist.size();
    }

    @Override
    public void destroyItem(@NonNull ViewGroup container, int position, @NonNull Object object) {
        container.removeView((View) object);
    }

    @Override
    public boolean isViewFromObject(@NonNull View view, @NonNull Object o) {
        // Only the exact view instance returned by instantiateItem counts as a match.
        return o == view;
    }
}
