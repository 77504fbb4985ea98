/*
 * Shows one report image: it inflates the view, routes the back label to the activity's back
 * handling, and keeps a progress bar visible while DownloadImage fetches and decodes the image
 * from the "image_url" argument over HTTPS. The bitmap comes back on the main thread, where it is
 * set on the ImageView. The progress bar is hidden whether or not decoding worked.
 */
package com.telrerio.modules.reportmodule.ui;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.media.ThumbnailUtils;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.telrerio.modules.reportmodule.R;

import java.io.IOException;
import java.io.InputStream;
import java.net.URL;

import javax.net.ssl.HttpsURLConnection;

public class FragmentReportImageViewer extends Fragment {

    ImageView img_report;
    TextView tv_back_button;
    ProgressBar progressBar;

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View v = inflater.inflate(R.layout.fragment_report_image_viewer, container, false);
        img_report = v.findViewById(R.id.image_report);
        tv_back_button = v.findViewById(R.id.back_button);
        tv_back_button.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                getActivity().onBackPressed();
            }
        });
        progressBar = v.findViewById(R.id.progressBar);
        progressBar.setVisibility(View.VISIBLE);
        // The fragment must be created with arguments holding "image_url"; without arguments,
        // getArguments() returns null and this line throws. The download starts again each time
        // the view is created.
        new DownloadImage().execute(getArguments().getString("image_url"));
        return v;
    }

    class DownloadImage extends AsyncTask<String, Void, Bitmap> {

        @Override
        protected Bitmap doInBackground(String... params) {
            return getBitmap(params[0]);
        }

        private Bitmap getBitmap(String url) {
            Bitmap bm = null;
            HttpsURLConnection con = null;
            InputStream in = null;
            try {
                con = (HttpsURLConnection) new URL(url).openConnection();
                // The 30000 ms limits allow 30 seconds to connect and 30 seconds per read; a
                // timeout or a non-HTTPS link (failed cast) is caught, and null is returned.
                con.setReadTimeout(30000);
                con.setConnectTimeout(30000);
                in = con.getInputStream();
                // decodeStream returns null for data that is not an image, so null is the single
                // failure signal, together with the catch.
                bm = BitmapFactory.decodeStream(in);
            } catch (Exception e) {
                e.printStackTrace();
            } finally {
                if (in != null) {
                    try {
                        in.close();
                    } catch (IOException e) {
                        e.printStackTrace();
                    }
                }
                if (con != null) {
                    con.disconnect();
                }
            }
            return bm;
        }

        @Override
        protected void onPostExecute(Bitmap bitmap) {
            super.onPostExecute(bitmap);
            // bitmap is null when the download failed
            if (bitmap != null) {
                // Asking for the bitmap's own width and height gives a result of the same size as
                // the download.
                Bitmap b = ThumbnailUtils.extractThumbnail(bitmap, bitmap.getWidth(), bitmap.getHeight());
                img_report.setImageBitmap(b);
            }
            // The bar is hidden in both cases, so a failure leaves an empty image area rather than
            // a spinner that never stops.
            progressBar.setVisibility(View.GONE);
        }
    }
}
