package com.welronor.drrajuvyas.student;

import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.ProgressBar;
import android.widget.Toast;

import com.welronor.drrajuvyas.R;
import com.welronor.drrajuvyas.SplashActivity;
import com.welronor.drrajuvyas.Utility;
import com.welronor.drrajuvyas.student.mvp.StudentHomePresenter;
import com.welronor.drrajuvyas.student.mvp.StudentHomeViewContract;

import java.util.List;

import es.dmoral.toasty.Toasty;

/**
 * Home of a student user (SplashActivity starts it when PREF_IS_STUDENT is set). It tags the user
 * as a student, then shows the student content in three lists: videos, content and tips. A tap
 * opens the content (StudentContentAdapter).
 */
public class StudentHomeActivity extends AppCompatActivity implements StudentHomeViewContract {

    StudentHomePresenter presenter;
    ProgressBar progressBar;
    View sectionVideos, sectionContent, sectionTips;
    RecyclerView rvVideos, rvContent, rvTips;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_student_home);

        progressBar = findViewById(R.id.progress_student);
        sectionVideos = findViewById(R.id.ll_student_videos);
        sectionContent = findViewById(R.id.ll_student_content);
        sectionTips = findViewById(R.id.ll_student_tips);
        rvVideos = findViewById(R.id.rv_student_videos);
        rvContent = findViewById(R.id.rv_student_content);
        rvTips = findViewById(R.id.rv_student_tips);
        rvVideos.setLayoutManager(new LinearLayoutManager(this, LinearLayoutManager.HORIZONTAL, false));
        rvContent.setLayoutManager(new LinearLayoutManager(this, LinearLayoutManager.HORIZONTAL, false));
        rvTips.setLayoutManager(new LinearLayoutManager(this, LinearLayoutManager.HORIZONTAL, false));

        presenter = new StudentHomePresenter(this);
        presenter.registerForFcm();
        // The content is filtered by the user's tags, so it is loaded once the tag is answered.
        progressBar.setVisibility(View.VISIBLE);
        presenter.createStudentTag();
    }

    @Override
    public void onMetaApiSuccess(boolean isSuccess, String message) {
        if (!isSuccess) {
            Toasty.error(this, message == null ? getString(R.string.content_error) : message).show();
        }
        presenter.loadStudentContent();
    }

    @Override
    public void inflateVideos(List<Response.Content> contentList) {
        showList(sectionVideos, rvVideos, contentList);
    }

    @Override
    public void inflateContent(List<Response.Content> tips) {
        showList(sectionContent, rvContent, tips);
    }

    @Override
    public void inflateTips(List<Response.Content> tips) {
        showList(sectionTips, rvTips, tips);
    }

    /**
     * A list with items shows its section; an empty one hides it.
     */
    private void showList(View section, RecyclerView recyclerView, List<Response.Content> list) {
        progressBar.setVisibility(View.GONE);
        section.setVisibility(list.isEmpty() ? View.GONE : View.VISIBLE);
        recyclerView.setAdapter(new StudentContentAdapter(list, this));
    }

    @Override
    public void showError(String string) {
        progressBar.setVisibility(View.GONE);
        Toasty.error(this, string == null ? getString(R.string.content_error) : string, Toast.LENGTH_LONG, true).show();
    }

    /**
     * Same as the other screens on an expired token: clear the session and start again at the
     * splash screen.
     */
    @Override
    public void expireSession() {
        progressBar.setVisibility(View.GONE);
        Utility.logoutTasks(this);
        Toasty.error(this, "Auth token expired. Please login again", Toast.LENGTH_LONG, true).show();
        startActivity(new Intent(this, SplashActivity.class));
        finish();
    }
}
