/*
 * Pages article items for a ViewPager. Each page is inflated from the blog item layout, shows the
 * heading and a Picasso image, and opens ContentActivity with the article's fields when tapped.
 * Each page is identified by its own root view: instantiateItem adds that view and destroyItem
 * removes it.
 */
package com.welronor.drrajuvyas.TelrerioContentActivity;

import android.content.Context;
import android.content.Intent;
import android.support.v4.view.PagerAdapter;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.welronor.drrajuvyas.R;
import com.squareup.picasso.Picasso;

import java.util.ArrayList;

public class ViewPagerAdapterContent extends PagerAdapter {

    Context mContext;
    ArrayList<ArticleItem> mArraylist;
    LayoutInflater mLayoutInflater;
    ImageView[] indicators = new ImageView[3];

    public ViewPagerAdapterContent(Context context, ArrayList<ArticleItem> arrayList) {
        mContext = context;
        mArraylist = arrayList;
        mLayoutInflater = (LayoutInflater) mContext.getSystemService(mContext.LAYOUT_INFLATER_SERVICE);
    }


    @Override
    public Object instantiateItem(ViewGroup container, final int position) {

        // attachToRoot is false because the view is added to the container explicitly below;
        // inflating with true would return the container instead of the page.
        View itemView = mLayoutInflater.inflate(R.layout.item_blog, container, false);
        TextView view_content = (TextView) itemView.findViewById(R.id.tv_content);
        ImageView img_content = (ImageView) itemView.findViewById(R.id.img_content);
        view_content.setText(mArraylist.get(position).getHeading());

        // An empty image path throws here and is only logged, so the page has no image; unlike the
        // list adapter, no placeholder is set.
        try {
            Picasso.get().load(mArraylist.get(position).getImg_url()).into(img_content);

        } catch (IllegalArgumentException e) {
            e.printStackTrace();
        }

        // The listener captures this page's position, which stays correct because every
        // instantiated page gets a newly inflated view.
        itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Starts the activity from the adapter's Context with the same five extras as the
                // list adapter, but without a shared-element transition.
                Intent intent = new Intent(mContext, ContentActivity.class);
                intent.putExtra("id_article", mArraylist.get(position).getId());
                intent.putExtra("img_article", mArraylist.get(position).getImg_url());
                intent.putExtra("content_article", mArraylist.get(position).getContent());
                intent.putExtra("date_article", mArraylist.get(position).getDate());
                intent.putExtra("title_article", mArraylist.get(position).getHeading());
                mContext.startActivity(intent);
            }
        });

        container.addView(itemView);

        return itemView;

    }

    @Override
    public int getCount() {
        return mArraylist.size();
    }

    @Override
    public boolean isViewFromObject(View view, Object object) {
        // instantiateItem returns the page view itself as the key object, so comparing by identity
        // matches a page to its view.
        return object == view;
    }

    @Override
    public void destroyItem(ViewGroup container, int position, Object object) {
        container.removeView((View) object);
    }


}
