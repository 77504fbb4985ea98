package com.welronor.drrajuvyas.VideoListActivity;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Typeface;
import android.os.AsyncTask;
import android.support.annotation.NonNull;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.welronor.drrajuvyas.TelrerioContentActivity.TelrerioContentActivity;
import com.welronor.drrajuvyas.TelrerioContentActivity.VideoItem;
import com.welronor.drrajuvyas.TelrerioContentActivity.YoutubeActivity;
import com.welronor.drrajuvyas.R;
import com.squareup.picasso.Picasso;

import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Binds each VideoItem to a row, then fetches that video's title and thumbnail from the YouTube
 * Data API.
 */
public class VideoListAdapter extends RecyclerView.Adapter<VideoListAdapter.MyViewHolder> {

//    Activity contains methods to access to the resources etc.
    Activity mContext;
//    LayoutInflater inflater for list items
    LayoutInflater layoutInflater;
//    ArrayList of VideoItem to hold list data
    ArrayList<VideoItem> mVideosList;
    Typeface typeface;
    RecyclerView mRecyclerView;

    String API_KEY = "YOUR_YOUTUBE_DATA_API_KEY";

//    constructor..
    public VideoListAdapter(Activity mContext, ArrayList<VideoItem> mVideosList, RecyclerView recyclerView) {
        this.mContext = mContext;
        layoutInflater = (LayoutInflater)this.mContext.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        this.mVideosList = mVideosList;
        typeface = Typeface.createFromAsset(this.mContext.getAssets(),"SourceSansPro_Semibold.otf");
        mRecyclerView = recyclerView;
    }

    @NonNull
    @Override
//    inflate the layout for each video list item
    public MyViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View itemView = layoutInflater.inflate(R.layout.item_video1, parent, false);
        // One listener per created row. The position is looked up at click time, so a recycled row
        // opens the video it currently shows.
        itemView.setOnClickListener(new VideoListAdapter.MyOnClickListener());
        MyViewHolder holder = new MyViewHolder(itemView);
        return holder;
    }

    @Override
    public void onBindViewHolder(@NonNull MyViewHolder holder, int position) {
        String videoUrl = mVideosList.get(position).getVideoUrl();
        holder.tv_title.setText(mVideosList.get(position).getTitle());
        holder.tv_title.setTypeface(typeface);
        // Every bind starts a new request with the 11-character id after "v=", as the click handler
        // takes it. The fetched title replaces the local one when the response arrives, if the row
        // has not been bound again since.
        String requestUrl = "https://www.googleapis.com/youtube/v3/videos?key="+API_KEY+"&part=snippet&id="+TelrerioContentActivity.videoId(videoUrl);
        holder.tv_title.setTag(requestUrl);
        new AsyncTaskInfo(holder.tv_title,holder.img_video).execute(requestUrl);
    }

    @Override
    public int getItemCount() {
        return mVideosList.size();
    }

    class MyViewHolder extends RecyclerView.ViewHolder {

        TextView tv_title;
        ImageView img_video;

//        itemView is the view inflated from the layout
        public MyViewHolder(View itemView) {
            super(itemView);
            tv_title = (TextView)itemView.findViewById(R.id.tv_title);
            img_video = (ImageView)itemView.findViewById(R.id.img_video);
        }
    }

    class MyOnClickListener implements View.OnClickListener{

//        when user click on the video and start youtubeactivity intent to open youtube video in youtube player
        @Override
        public void onClick(View view) {
            // This is the layout position of the clicked row, and it indexes mVideosList directly.
            int itemPosition = mRecyclerView.getChildLayoutPosition(view);
            Intent intent = new Intent(mContext, YoutubeActivity.class);
            // The first 11 characters after "v=", or a short link's last path segment, are used as
            // the video id.
            intent.putExtra("video_url",TelrerioContentActivity.videoId(mVideosList.get(itemPosition).getVideoUrl()));
            mContext.startActivity(intent);
        }
    }

    /**
     * Runs the GET off the main thread, then parses the response and updates the row on the main
     * thread in onPostExecute.
     */
    class AsyncTaskInfo extends AsyncTask<String, Void, String> {

        ImageView img_final;
        TextView tv_final;
        Object requestTag;

        public AsyncTaskInfo(TextView tv_title,ImageView imageView) {
            img_final = imageView;
            tv_final = tv_title;
            requestTag = tv_title.getTag();
        }

        @Override
        protected String doInBackground(String... strings) {
            URL url;
            HttpURLConnection connection = null;
            BufferedReader reader = null;

            try{
                url = new URL(strings[0]); //URL Concatenated
                connection = (HttpURLConnection) url.openConnection();
                // Connecting and reading can each wait up to 20 seconds (20000 ms).
                connection.setConnectTimeout(20000); //Time out
                connection.setReadTimeout(20000);

                reader = new BufferedReader(new InputStreamReader(connection.getInputStream())); //Json info
                String line = null;
                StringBuilder sb = new StringBuilder();

                // Lines are joined without separators, which JSON parsing does not need.
                while ((line = reader.readLine()) != null){
                    sb.append(line);
                }
                reader.close();

                return sb.toString(); //Return Json content

            }catch(Exception e){
                e.printStackTrace();
            }finally{
                if (reader != null) {
                    try {
                        reader.close();
                    } catch (Exception ignored) {
                    }
                }
                if (connection != null) {
                    connection.disconnect();
                }
            }
            // Returns null on any failure. Parsing in onPostExecute then fails and is caught, so
            // the row keeps its current title and image.
            return null;
        }

        @Override
        protected void onPostExecute(String strJson) { //Takes Json content (string)
            super.onPostExecute(strJson);
            if (requestTag != tv_final.getTag()) {
                return;
            }
            try{
                JSONObject jsonMainNode = new JSONObject(strJson);
                JSONArray jsonArray = jsonMainNode.getJSONArray("items"); //"items" retrieves array from Json
                // Only the first result is used. An empty "items" array throws here, which is
                // caught, leaving the row unchanged.
                JSONObject jsonChildNode = jsonArray.getJSONObject(0); //At "0"
                JSONObject jsonSnippet = jsonChildNode.getJSONObject("snippet"); //Retrieves JsonObject
                String title_api = jsonSnippet.getString("title"); //Name
                JSONObject jsonthumbnails = jsonSnippet.getJSONObject("thumbnails"); //"low/medium/high" , resolution
                JSONObject jsonthumbnails_child = jsonthumbnails.getJSONObject("medium");
                String thumbnail_image_api = jsonthumbnails_child.getString("url");

                // The placeholder shows while the thumbnail loads and stays if the load fails.
                Picasso.get()
                        .load(thumbnail_image_api)
                        .error(R.drawable.ic_video_placeholder)
                        .placeholder(R.drawable.ic_video_placeholder)
                        .into(img_final);
                tv_final.setText(title_api);
            }catch (Exception e){
                e.printStackTrace();
            }
        }
    }
}
