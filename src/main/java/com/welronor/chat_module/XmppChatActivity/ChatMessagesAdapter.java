/*
 * Adapts a list of chat MessageItem objects into a RecyclerView showing three kinds of rows: text
 * bubbles, image attachments and PDF attachments. getItemViewType maps each item's message-type
 * string to 0, 1 or 2, onCreateViewHolder inflates the matching layout and gives it a click
 * listener, and onBindViewHolder fills the holder for its position. The adapter and its inner
 * listener share the same ArrayList and RecyclerView reference. A click finds the row's position
 * through the RecyclerView, then either opens an image viewer fragment or starts a PDF download.
 */
package com.welronor.chat_module.XmppChatActivity;

import android.content.Context;
import android.graphics.Color;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.content.ContextCompat;
import android.support.v7.widget.CardView;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.welronor.chat_module.FragmentReportImageViewer;
import com.welronor.chat_module.MessageItem;
import com.welronor.chat_module.PdfAttachmentDownloader;
import com.welronor.chat_module.R;
import com.telrerio.naviahelp.HelperFunctions;

import java.util.ArrayList;

public class ChatMessagesAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    Context mContext;
    LayoutInflater layoutInflater;
    /**
     * Backing data for the rows; adapter positions index this list directly in binding, counting
     * and click handling.
     */
    ArrayList<MessageItem> arrayList;
    String doctorNo;
    /**
     * Kept so the click listener can turn a clicked item view back into its position in arrayList.
     */
    RecyclerView recyclerView;

    public ChatMessagesAdapter(Context mContext, ArrayList<MessageItem> arrayList, String doctorNo, RecyclerView recyclerView)
    {
        this.mContext = mContext;
        this.layoutInflater = (LayoutInflater) mContext.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        this.recyclerView = recyclerView;
        this.arrayList = arrayList;
        this.doctorNo = doctorNo;

    }

    @Override
    public int getItemViewType(int position) {
        // Only the exact strings MESSAGE_TYPE_CHAT and MESSAGE_TYPE_IMAGE get their own types;
        // every other value, PDF included, falls through to type 2 and is shown with the PDF
        // layout.
        if (arrayList.get(position).getMessageType().equals("MESSAGE_TYPE_CHAT"))
            return 0;
        else if (arrayList.get(position).getMessageType().equals("MESSAGE_TYPE_IMAGE"))
            return 1;
        else
            return 2;

    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {

        // Each inflated row gets its own MyOnClickListener, so a tap on any part of the row view
        // reaches onClick.
        if (viewType == 0) {
            View view = layoutInflater.inflate(R.layout.my_message_layout, parent, false);
            view.setOnClickListener(new MyOnClickListener());
            return new ViewHolderTextMessage(view);
        }
        else if(viewType == 1)
        {
            View view = layoutInflater.inflate(R.layout.item_image_message, parent, false);
            view.setOnClickListener(new MyOnClickListener());
            return new ViewHolderImage(view);
        }
        else
        {
            View view = layoutInflater.inflate(R.layout.item_pdf_message, parent, false);
            view.setOnClickListener(new MyOnClickListener());
            return new ViewHolderPdf(view);
        }

    }


    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        // Switching on the holder's own view type ensures each cast below matches the class that
        // onCreateViewHolder built for that type.
        final int itemViewType = holder.getItemViewType();

        switch (itemViewType) {

            case 0:
                final ViewHolderTextMessage holderTextMessage = (ViewHolderTextMessage) holder;

                if (arrayList.get(position).isMyMessage()) {
                    // for myMessage
                    holderTextMessage.l_layout.setBackgroundColor(ContextCompat.getColor(mContext,R.color.doctor_app_color));
                    RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(
                            ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
                    params.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
                    // Margins are in pixels: a wide 200 on the left and 50 on the right push the
                    // bubble toward the right edge.
                    params.setMargins(200,20,50,20);
                    holderTextMessage.card_message.setLayoutParams(params);
                    holderTextMessage.message.setTextColor(ContextCompat.getColor(mContext,R.color.white));
                    holderTextMessage.date.setTextColor(ContextCompat.getColor(mContext,R.color.white));
                } else {


                    // Messages from the other side get a light grey bubble, left alignment and
                    // dark text, mirroring the margins with the wide gap on the right.
                    holderTextMessage.l_layout.setBackgroundColor(Color.parseColor("#f0f0f0"));
                    RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(
                            ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
                    params.addRule(RelativeLayout.ALIGN_PARENT_LEFT);
                    params.setMargins(50,20,220,20);
                    holderTextMessage.card_message.setLayoutParams(params);
                    holderTextMessage.message.setTextColor(ContextCompat.getColor(mContext, R.color.dark_blue_gray));
                    holderTextMessage.date.setTextColor(ContextCompat.getColor(mContext, R.color.dark_blue_gray));
                }

                holderTextMessage.message.setText(arrayList.get(position).getMessage());

                // The time string is expected as "dd/MM/yyyy HH:mm": "24/12/2018 20:53" gives date
                // "24/12" and time "20:53", which is then passed to the 12-hour converter.
                String dateTime = arrayList.get(position).getTime();
                try
                {
                    String date = getDate(dateTime);
                    String time = getTime(dateTime);
                    holderTextMessage.date.setText(date + " " + HelperFunctions.convert24Hourto12Hour(time));

                }
                catch (Exception e)
                {
                    // Any failure in splitting or converting, such as a string with no space,
                    // which makes index 1 out of bounds, leaves the raw time string on screen.
                    holderTextMessage.date.setText(dateTime);
                }
                break;

            case 1:
                final ViewHolderImage holderImage = (ViewHolderImage) holder;
                if (arrayList.get(position).isMyMessage()) {


                    // Own image messages are pinned to the end with a 400-pixel start margin;
                    // other images keep the layout params from the inflated XML.
                    RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(
                            ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
                    params.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
                    params.addRule(RelativeLayout.ALIGN_PARENT_END);
                    params.setMarginEnd(50);
                    params.setMarginStart(400);
                    holderImage.card_message.setLayoutParams(params);
                }
                try
                {
                    // The size string is taken as bytes and shown in units of one million:
                    // "2500000" becomes 2.5 and is shown as "2.5mb".
                    float size = Float.parseFloat(arrayList.get(position).getAttachmentItem().getFileSize()) / 1000000.0F;
                    holderImage.tv_size.setText(size +"mb");
                    holderImage.tv_name.setText(arrayList.get(position).getAttachmentItem().getFileName());
                }
                catch (Exception e)
                {
                    // If parsing fails, the name is not set either, because setText for the name
                    // comes after the size line.
                    e.printStackTrace();
                }


                break;

            case 2:
                final ViewHolderPdf holderPdf = (ViewHolderPdf) holder;
                if (arrayList.get(position).isMyMessage()) {

                    RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(
                            ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
                    params.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
                    params.addRule(RelativeLayout.ALIGN_PARENT_END);
                    params.setMarginEnd(50);
                    params.setMarginStart(400);
                    holderPdf.card_message.setLayoutParams(params);
                }
                try
                {
                    float size = Float.parseFloat(arrayList.get(position).getAttachmentItem().getFileSize()) / 1000000.0F;
                    holderPdf.tv_size.setText(size +"mb");
                    holderPdf.tv_name.setText(arrayList.get(position).getAttachmentItem().getFileName());
                }
                catch (Exception e)
                {
                    e.printStackTrace();
                }

                break;

        }
        // Turning off recycling keeps a holder from being reused at another position, so params
        // set for an own message never carry over to another row.
        holder.setIsRecyclable(false);

    }

    /**
     * Takes the day and month from the part before the space, e.g. "24/12/2018 20:53" gives
     * "24/12"; throws if the string has too few parts.
     */
    String getDate(String dateTime)
    {
        //24/12/2018 20:53
        return dateTime.split(" ")[0].split("/")[0] + "/" + dateTime.split(" ")[0].split("/")[1];
    }

    /**
     * Takes hours and minutes from the part after the space, e.g. "20:53"; input without a space
     * throws ArrayIndexOutOfBoundsException.
     */
    String getTime(String dateTime)
    {
        //24/12/2018 20:53
        return dateTime.split(" ")[1].split(":")[0] + ":" + dateTime.split(" ")[1].split(":")[1];
    }

    @Override
    public int getItemCount() {
        return arrayList.size();
    }

    /**
     * Text rows find their views once, at creation; card_message and l_layout get their alignment
     * and colours again on every bind.
     */
    class ViewHolderTextMessage extends RecyclerView.ViewHolder {
        TextView message, date, from;
        CardView card_message;
        LinearLayout l_layout;

        public ViewHolderTextMessage(View itemView) {
            super(itemView);

            message = (TextView) itemView.findViewById(R.id.tv_message);
            date = (TextView) itemView.findViewById(R.id.tv_time);
            from = (TextView) itemView.findViewById(R.id.tv_name);
            card_message = (CardView) itemView.findViewById(R.id.card_message);
            l_layout = (LinearLayout) itemView.findViewById(R.id.l_message);
        }
    }

    class ViewHolderImage extends RecyclerView.ViewHolder {
        ImageView img_attachment;
        TextView tv_name, tv_size;
        CardView card_message;

        public ViewHolderImage(View itemView) {
            super(itemView);

            card_message = (CardView) itemView.findViewById(R.id.card_message);
            tv_name = (TextView) itemView.findViewById(R.id.tv_name);
            tv_size = (TextView) itemView.findViewById(R.id.tv_size);
        }
    }

    class ViewHolderPdf extends RecyclerView.ViewHolder {

        TextView tv_name, tv_size;
        CardView card_message;

        public ViewHolderPdf(View itemView) {
            super(itemView);

            tv_name = (TextView) itemView.findViewById(R.id.tv_name);
            tv_size = (TextView) itemView.findViewById(R.id.tv_size);
            card_message = (CardView) itemView.findViewById(R.id.card_message);
        }
    }

    /**
     * Reacts only to image and PDF items; a tap on a chat row matches neither branch and does
     * nothing.
     */
    public class MyOnClickListener implements View.OnClickListener {


        @Override
        public void onClick(View v) {
            // Gives the layout position of the tapped child, which is used as an index into
            // arrayList.
            int itemPosition = recyclerView.getChildLayoutPosition(v);
            if (arrayList.get(itemPosition).getMessageType().equals("MESSAGE_TYPE_IMAGE")) {
                // The cast requires the adapter's context to be an XmppChatActivity1; any other
                // context throws ClassCastException here.
                FragmentManager fragmentManager = ((XmppChatActivity1) mContext).getSupportFragmentManager();
                Bundle bundle = new Bundle();
                bundle.putString("image_url", arrayList.get(itemPosition).getAttachmentItem().getFileUrl());
                Fragment fragment = new FragmentReportImageViewer();
                fragment.setArguments(bundle);
                // The viewer replaces what is in R.id.placeholder and is added to the back stack,
                // so Back returns to the chat.
                fragmentManager.beginTransaction().replace(R.id.placeholder, fragment).addToBackStack(null).commit();
            }
            else if (arrayList.get(itemPosition).getMessageType().equals("MESSAGE_TYPE_PDF"))
            {
                // Each tap on a PDF creates a new downloader for that file's URL.
                PdfAttachmentDownloader pdfAttachmentDownloader = new PdfAttachmentDownloader(mContext, arrayList.get(itemPosition).getAttachmentItem().getFileUrl());
                pdfAttachmentDownloader.execute();
            }

        }
    }

}
