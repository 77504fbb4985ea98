/*
 * Screen offering two messaging choices: a one-to-one chat with the fixed doctor number, or the
 * broadcast module. onCreate sets the semibold font from FontCache on the title and both labels.
 * It routes the back arrow and both cards to onClick, which dispatches by view id.
 */
package com.welronor.drrajuvyas;

import android.app.Activity;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.CardView;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.welronor.broadcast_module.BroadcastDelegate;
import com.welronor.chat_module.XmppChatDelegate;

public class MessageOptionsFragment extends AppCompatActivity implements View.OnClickListener{

    Activity mActivity;


    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.fragment_message_options);

        // Kept as the context passed to the chat and broadcast delegates.
        mActivity=this;

        ImageView back = findViewById(R.id.img_back);
        TextView tv_title = findViewById(R.id.tv_title);
        tv_title.setTypeface(FontCache.getTypeFace("SourceSansPro_Semibold.otf", mActivity));

        TextView tv_msg = findViewById(R.id.tv_text);
        TextView tv_broadcast = findViewById(R.id.tv_broadcast);

        tv_msg.setTypeface(FontCache.getTypeFace("SourceSansPro_Semibold.otf", mActivity));
        tv_broadcast.setTypeface(FontCache.getTypeFace("SourceSansPro_Semibold.otf", mActivity));

        CardView card_msg = findViewById(R.id.card_message);
        CardView card_broadcast = findViewById(R.id.card_broadcast);

        back.setOnClickListener(this);
        card_msg.setOnClickListener(this);
        card_broadcast.setOnClickListener(this);
        back.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {

        if (v.getId() == R.id.img_back) {
            // Back simply finishes, which returns to the screen that started this one.
            finish();
        }else if (v.getId() == R.id.card_message) {

            XmppChatDelegate.getInstance("SampleDoctor", "1").openChatWithDoctor("5550100100", "Sample Doctor", mActivity);
        }
        else if (v.getId()==R.id.card_broadcast){
            // The broadcast delegate is keyed by the launching intent's appName and versionCode
            // extras; when started from HomeFragmentNew these are "SampleDoctor" and "1", and a
            // missing extra passes null.
            BroadcastDelegate.getInstance(getIntent().getStringExtra("appName"),
                    getIntent().getStringExtra("versionCode")).startBroadcastModule(mActivity);
        }
    }
}
