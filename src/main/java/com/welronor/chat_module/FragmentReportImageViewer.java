/*
 * Shows one image fetched from an https URL passed in the fragment arguments under "image_url",
 * with a progress bar until the download ends. onCreateView wires the back button to the hosting
 * activity's back handling and starts DownloadImage. That task fetches and decodes the bitmap off
 * the main thread, then places it in the ImageView on the main thread.
 */
package com.welronor.chat_module;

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

import java.io.InputStream;
import java.net.URL;

import javax.net.ssl.HttpsURLConnection;

public class FragmentReportImageViewer extends Fragment {
    ImageView img_report;
    ProgressBar progressBar;
    TextView tv_back_button;

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_report_image_viewer, container, false);
        img_report = view.findViewById(R.id.image_report);
        tv_back_button = view.findViewById(R.id.back_button);

        tv_back_button.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                getActivity().onBackPressed();
            }
        });
        progressBar = view.findViewById(R.id.progressBar);
        progressBar.setVisibility(View.VISIBLE);
        // The arguments must be set, with an "image_url" entry, before the fragment is shown.
        Bundle bundle=getArguments();
        String url =bundle.getString("image_url");
        new DownloadImage().execute(url);
        return view;
    }
    class DownloadImage extends AsyncTask<String,Void,Bitmap> {
        @Override
        protected Bitmap doInBackground(String... strings) {
            String urldisplay = strings[0];
            return getBitmap(urldisplay);
        }

        private Bitmap getBitmap(String str)
        {
            HttpsURLConnection connection = null;
            try {
                URL urlConnection = new URL(str);
                // Because of this cast, only https URLs work; any other scheme throws, is caught
                // below, and yields a null bitmap.
                connection = (HttpsURLConnection) urlConnection.openConnection();
                // Both timeouts are 30 seconds, so a stalled server ends the task after about that
                // long in the connect or the read phase.
                connection.setReadTimeout(30000);
                connection.setConnectTimeout(30000);
                InputStream inputStream = connection.getInputStream();
                Bitmap bitmap = BitmapFactory.decodeStream(inputStream);
                inputStream.close();
                return bitmap;
            }
            catch (Exception e) {
                e.printStackTrace();
            }
            finally {
                if (connection != null) {
                    connection.disconnect();
                }
            }
            return null;

        }

        @Override
        protected void onPostExecute(Bitmap bitmap) {
            super.onPostExecute(bitmap);
            // extractThumbnail scales the image so its shorter side fills 3000 pixels, then keeps
            // the centre 3000 by 3000 square. For example, a 4000x2000 image becomes 6000x3000,
            // and its middle 3000x3000 is kept.
            bitmap = ThumbnailUtils.extractThumbnail(bitmap,3000,3000);
            img_report.setImageBitmap(bitmap);
            progressBar.setVisibility(View.GONE);
        }
    }
}
