/*
 * Binds each visit in a VisitItem1 to a card showing its date and doctor name. When feedback
 * exists, the card also shows the last rating followed by a star. Cards without feedback get a
 * click listener that opens VisitFeedbackDelegate's feedback dialog for that visit's pk, passing
 * this adapter along. Every holder is marked non-recyclable, so each row gets its own views and no
 * listener set for one visit stays on another visit's card.
 */
package com.welronor.appointment_module;

import android.app.Activity;
import android.content.Context;
import android.graphics.Typeface;
import android.support.annotation.NonNull;
import android.support.v7.widget.CardView;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.welronor.drrajuvyas.FontCache;
import com.telrerio.naviahelp.HelperFunctions;

public class VisitAdapter extends RecyclerView.Adapter<VisitAdapter.MyViewHolder>{

    Activity mContext;
    VisitItem1 visitItem;
    LayoutInflater mInflater;
    Typeface regular, semiBold;

    /**
     * Appended right after the rating text.
     */
    private final String STAR = "\u2B50";

    public VisitAdapter(Activity context, VisitItem1 visitItem) {
        mContext = context;
        this.visitItem = visitItem;
        regular = FontCache.getTypeFace("BarlowRegular.otf", mContext);
        semiBold = FontCache.getTypeFace("BarlowSemiBold.otf", mContext);
        mInflater = (LayoutInflater) mContext.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
    }

    @NonNull
    @Override
    public MyViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View view = mInflater.inflate(R.layout.visit_item, parent, false);
        return new MyViewHolder(view);
    }

    @Override
    public void onBindViewHolder(@NonNull final MyViewHolder holder, int position) {
        // The text before the first "T" in startTime is parsed by HelperFunctions with format code
        // 1 into a long. That value is then formatted with format code 3. Both codes are defined
        // in HelperFunctions.
        long date = HelperFunctions.convertDateStringTolong(visitItem.getData().get(position).getFields().getStartTime().split("T")[0], 1);
        String date_string = HelperFunctions.convertLongToDate(date, 3);
        holder.tv_date.setText(date_string);
        holder.tv_time.setTypeface(semiBold);
        holder.tv_date.setTypeface(semiBold);
        // A name starting with "dr." or "dr " in any letter case is shown unchanged, and all other
        // names get a "Dr. " prefix, so "Andrew" becomes "Dr. Andrew".
        String lowerName = visitItem.getData().get(position).getFields().getDoctor().toLowerCase();
        if (lowerName.startsWith("dr.") || lowerName.startsWith("dr ")) {
            holder.tv_doctor_name.setText(visitItem.getData().get(position).getFields().getDoctor());
        } else {
            holder.tv_doctor_name.setText("Dr. " + visitItem.getData().get(position).getFields().getDoctor());
        }
        holder.tv_doctor_name.setTypeface(semiBold);
        // A null or empty feedback list both take the else branch and make the card clickable.
        if (visitItem.getData().get(position).getFields().getFeedback() != null
                && !visitItem.getData().get(position).getFields().getFeedback().isEmpty()) {

            // show the rating of the latest feedback
            int lastIndex = visitItem.getData().get(position).getFields().getFeedback().size();
            // lastIndex is the list size, so lastIndex - 1 is the newest entry; with 3 feedbacks
            // it reads index 2. Appending "" turns the rating into text.
            String rating = visitItem.getData().get(position).getFields().getFeedback().get(lastIndex - 1).getFields().getRating() + "";
            if (rating != null) {
                holder.tv_rating.setText(rating + STAR);
            }
        } else {
            // Only visits without feedback get a listener. Rated cards have none, and since
            // holders are never recycled, no earlier listener carries over.
            holder.card_visit.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    Visit visit = new Visit();
                    // Reads the position at click time through getAdapterPosition, not the
                    // bind-time index, so the pk matches the row where it currently sits. The pk
                    // is turned into a string by concatenation.
                    visit.setPk(visitItem.getData().get(holder.getAdapterPosition()).getPk() + "");
                    visit.setRecommendationMessage("How was your visit?");
                    VisitFeedbackDelegate.getInstance(AppointmentDelegate.APP_NAME, AppointmentDelegate.VERSION_CODE)
                            .showFeedbackDialog(mContext, visit, VisitAdapter.this);
                }
            });
        }

        // Keeps the bound views and listener tied to this one row, at the cost of a new holder for
        // every row.
        holder.setIsRecyclable(false);
    }

    @Override
    public int getItemCount() {
        // getData() must be non-null, or counting the rows fails.
        return visitItem.getData().size();
    }

    class MyViewHolder extends RecyclerView.ViewHolder {

        TextView tv_date, tv_time, tv_doctor_name, tv_rating;
        CardView card_visit;

        public MyViewHolder(View itemView) {
            super(itemView);
            card_visit = itemView.findViewById(R.id.card_visits);
            tv_rating = itemView.findViewById(R.id.tv_rating);
            tv_time = itemView.findViewById(R.id.tv_time);
            tv_date = itemView.findViewById(R.id.tv_date);
            tv_doctor_name = itemView.findViewById(R.id.tv_doctor_name);
        }
    }
}
