/*
 * Binds a list of report items to the rows of a RecyclerView and opens whichever row is tapped.
 * Each row shows the item's title, upload type and reformatted creation date in two fonts that are
 * loaded once. A click listener on each row view finds its item through the RecyclerView's layout
 * position. It then shows the URL in an image-viewer fragment, or passes it to a PDF download task
 * when the path ends in "pdf".
 */
package com.telrerio.modules.reportmodule.ui.Adapter;

import android.app.Activity;
import android.graphics.Typeface;
import android.os.Bundle;
import android.support.v4.app.FragmentTransaction;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.telrerio.modules.reportmodule.R;
import com.telrerio.modules.reportmodule.data.Responses.ReportListResponse;
import com.telrerio.modules.reportmodule.data.network.DownloadPdfAsyncTask;
import com.telrerio.modules.reportmodule.ui.FragmentReportImageViewer;
import com.welronor.drrajuvyas.FontCache;
import com.telrerio.naviahelp.HelperFunctions;

import java.text.SimpleDateFormat;
import java.util.ArrayList;

/**
 * The list and the RecyclerView are kept by reference. Clicks look up items in this same list at
 * click time, so the two must stay in step with what is displayed.
 */
public class ReportsAdapter extends RecyclerView.Adapter<ReportsAdapter.MyViewHolder> {
    Activity mContext;
    LayoutInflater mInflater;
    ArrayList<ReportListResponse.ReportItem> mArraylist;
    RecyclerView mRecyclerView;
Typeface typeface_medium,typeface_regular;
    /**
     * mContext must be an AppCompatActivity, because the click handler casts it to one to reach
     * the support fragment manager.
     */
    public ReportsAdapter(Activity mContext, ArrayList<ReportListResponse.ReportItem> mArraylist, RecyclerView mRecyclerView) {
        this.mContext = mContext;
        this.mArraylist = mArraylist;
        mInflater = (LayoutInflater) mContext.getSystemService(Activity.LAYOUT_INFLATER_SERVICE);
        this.mRecyclerView = mRecyclerView;
        // Fetching both typefaces here means each onBindViewHolder call reuses them instead of
        // asking FontCache again for every row.
        typeface_medium = FontCache.getTypeFace("BarlowSemiBold.otf",mContext);
        typeface_regular = FontCache.getTypeFace("BarlowRegular.otf",mContext);

    }


    @Override
    public MyViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View v = mInflater.inflate(R.layout.item_report, parent, false);
        // Every inflated row gets its own listener, but the listener holds no position. The
        // position is resolved when the click happens, so it stays correct after the row view is
        // recycled to show another item.
        v.setOnClickListener(new MyOnClickListener());
        MyViewHolder vh = new MyViewHolder(v);
        return vh;
    }

    @Override
    public void onBindViewHolder(MyViewHolder holder,  int position) {
        holder.tv_name.setText(mArraylist.get(position).getTitle());
        holder.tv_name.setTypeface(typeface_medium);
        holder.tv_type.setText(mArraylist.get(position).getUpload_type());
        holder.tv_date.setText(mArraylist.get(position).getCreationDate());
        // The raw creation date is parsed to milliseconds with HelperFunctions format selector 1,
        // then formatted back with selector 5 for display.
        long millis = HelperFunctions.convertDateStringTolong(mArraylist.get(position).getCreation_date(),1);

        String time = HelperFunctions.convertLongToDate(millis,5);
        // This formatted time is the text left in tv_date.
        holder.tv_date.setText(time);
        holder.tv_date.setTypeface(typeface_regular);
        holder.tv_type.setTypeface(typeface_regular);
    }

    @Override
    public int getItemCount() {
        return mArraylist.size();
    }

    class MyViewHolder extends RecyclerView.ViewHolder {

        /**
         * The three TextViews are looked up once per row view, so binding does not repeat
         * findViewById.
         */
        TextView tv_name, tv_date,tv_type;
        public MyViewHolder(View itemView) {
            super(itemView);

            tv_name = (TextView) itemView.findViewById(R.id.investig_name);
            tv_date = (TextView) itemView.findViewById(R.id.investig_date);
            tv_type = (TextView) itemView.findViewById(R.id.investig_type);

        }

    }


    SimpleDateFormat sdf;


    class MyOnClickListener implements View.OnClickListener {
        @Override
        public void onClick(View view) {
            // This maps the clicked row view back to its adapter position in mArraylist.
            int itemPosition = mRecyclerView.getChildLayoutPosition(view);
            // Splitting on "?" drops any query string, so only the path decides the branch. For
            // example, "…/scan.pdf?sig=x" becomes "…/scan.pdf" and goes to the PDF branch.
            String temp = mArraylist.get(itemPosition).getReportUrl().split("\\?")[0];
            if (!temp.endsWith("pdf")) {
                // The full URL, query string included, is what the viewer receives.
                String imgUrl = mArraylist.get(itemPosition).getReportUrl();
                FragmentTransaction fragmentTransaction;
                Bundle bundle = new Bundle();
                fragmentTransaction = ((AppCompatActivity) mContext).getSupportFragmentManager().beginTransaction();
                FragmentReportImageViewer fragment = new FragmentReportImageViewer();
                bundle.putString("image_url", imgUrl);
                fragment.setArguments(bundle);
                // The viewer replaces whatever is in R.id.placeholder and is added to the back
                // stack, so Back returns to the list.
                fragmentTransaction.replace(R.id.placeholder, fragment).addToBackStack(null).commit();
            }
            else if(temp.endsWith("pdf"))
            {
                String imgUrl = mArraylist.get(itemPosition).getReportUrl();
                // The full URL, query string included, is handed to the download task, which is
                // started with no arguments.
                new DownloadPdfAsyncTask(mContext,imgUrl).execute();
            }

        }
    }

}
