/*
 * Binds article items to a RecyclerView. Each row is inflated from the blog item layout and shows
 * the heading in a semibold face plus an image loaded by Picasso. Clicking a row finds its
 * position in the owning RecyclerView and opens ContentActivity with the article's fields as
 * extras; on Lollipop and later the image becomes a shared-element transition. The adapter keeps
 * the caller's list by reference and reads that same list.
 */
package com.welronor.drrajuvyas.TelrerioContentActivity;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Typeface;
import android.os.Build;
import android.support.v4.app.ActivityOptionsCompat;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.welronor.drrajuvyas.R;
import com.squareup.picasso.Picasso;

import java.util.ArrayList;

public class ContentArticlesAdapter extends RecyclerView.Adapter<ContentArticlesAdapter.MyViewHolder> {

    ArrayList<ArticleItem> mArrayList;
    LayoutInflater layoutInflater;
    Activity mContext;
    RecyclerView mRecyclerView;

    boolean isHorizontalLayout;

    /**
     * The typeface is loaded once per adapter, so every bound row reuses the same Typeface instead
     * of reading the asset on each bind.
     */
    Typeface typeface;

    public ContentArticlesAdapter(ArrayList<ArticleItem> arrayList, Activity context, RecyclerView recyclerView, boolean isHorizontalLayout) {
        mArrayList = arrayList;
        mContext = context;
        layoutInflater = (LayoutInflater) mContext.getSystemService(mContext.LAYOUT_INFLATER_SERVICE);
        mRecyclerView = recyclerView;
        this.isHorizontalLayout = isHorizontalLayout;
        typeface = Typeface.createFromAsset(mContext.getAssets(), "SourceSansPro_Semibold.otf");
    }

    @Override
    public void onAttachedToRecyclerView(RecyclerView recyclerView) {
        super.onAttachedToRecyclerView(recyclerView);
    }

    @Override
    public MyViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view;
        view = layoutInflater.inflate(R.layout.item_blog, parent, false);


        // Each created view gets one listener, which looks up the item at click time instead of
        // capturing a position. A recycled row therefore opens the item it currently shows.
        view.setOnClickListener(new ArticleOnClickListener());
        MyViewHolder holder = new MyViewHolder(view);
        return holder;
    }

    @Override
    public void onBindViewHolder(MyViewHolder holder, int position) {
        holder.tv_content_heading.setText(mArrayList.get(position).getHeading());
        holder.tv_content_heading.setTypeface(typeface);
        // Picasso throws IllegalArgumentException for an empty path, so the catch sets the
        // placeholder directly. This also replaces any image left on a recycled row; a null URL
        // instead falls through to the placeholder set on the request.
        try {
            Picasso.get().load(mArrayList.get(position).getImg_url())
                    .error(R.drawable.bg_img_placeholder)
                    .placeholder(R.drawable.bg_img_placeholder).into(holder.img_content);

        } catch (IllegalArgumentException e) {
            e.printStackTrace();
            holder.img_content.setImageResource(R.drawable.bg_img_placeholder);
        }

    }


    @Override
    public int getItemCount() {
        return mArrayList.size();
    }

    /**
     * Looks up the image and heading views once per inflated row, so binding does not search the
     * layout again.
     */
    public class MyViewHolder extends RecyclerView.ViewHolder {
        ImageView img_content;
        TextView tv_content_heading;

        public MyViewHolder(View itemView) {
            super(itemView);
            img_content = (ImageView) itemView.findViewById(R.id.img_content);
            tv_content_heading = (TextView) itemView.findViewById(R.id.tv_content);

        }
    }

    class ArticleOnClickListener implements View.OnClickListener {

        @Override
        public void onClick(View view) {
            // getChildLayoutPosition gives the adapter position of the clicked row, which indexes
            // mArrayList directly.
            int pos = mRecyclerView.getChildLayoutPosition(view);
            // ViewPagerAdapterContent puts the same five extra keys, so both entry points give
            // ContentActivity the same data.
            Intent intent = new Intent(mContext, ContentActivity.class);
            intent.putExtra("title_article", mArrayList.get(pos).getHeading());
            intent.putExtra("id_article", mArrayList.get(pos).getId());
            intent.putExtra("content_article", mArrayList.get(pos).getContent());
            intent.putExtra("img_article", mArrayList.get(pos).getImg_url());
            intent.putExtra("date_article", mArrayList.get(pos).getDate());
            // Scene transitions exist only from API 21. The row's image is the shared element,
            // paired by the image_transition string, and older versions start the activity without
            // options.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                android.support.v4.app.ActivityOptionsCompat options = ActivityOptionsCompat.
                        makeSceneTransitionAnimation(mContext, view.findViewById(R.id.img_content), mContext.getResources().getString(R.string.image_transition));
                mContext.startActivity(intent, options.toBundle());
            } else
                mContext.startActivity(intent);
        }
    }
}
