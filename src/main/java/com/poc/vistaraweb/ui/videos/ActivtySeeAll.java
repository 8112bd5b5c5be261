/*
 * Full list screen for one folder. It shows a two-column grid built by VideoGridAdapter from the
 * VideoFolder in the intent, headed by the folder name, with a back icon that finishes the screen.
 */
package com.poc.vistaraweb.ui.videos;

import android.os.Bundle;
import android.support.v7.widget.DefaultItemAnimator;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.vuscreen.common.rider.R;

public class ActivtySeeAll extends android.support.v7.app.AppCompatActivity {

    RecyclerView recyclerView;
    VideoGridAdapter adapter;
    VideoList.VideoFolder videoData;
    ImageView backButton;
    TextView headerText;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_see_all);
        recyclerView = (RecyclerView) findViewById(R.id.recyclerViewSeeAll);
        backButton = (ImageView) findViewById(R.id.imgBack);
        headerText = (TextView) findViewById(R.id.imgHeader);
        // Fixed size lets RecyclerView skip measuring itself again when the adapter's contents
        // change.
        recyclerView.setHasFixedSize(true);
        recyclerView.setItemAnimator(new DefaultItemAnimator());
        recyclerView.setLayoutManager(new GridLayoutManager(this, 2));
        if(getIntent().getExtras() != null){
            videoData = getIntent().getParcelableExtra("data");
            adapter = new VideoGridAdapter(this, videoData);
            recyclerView.setAdapter(adapter);
        }

        // Runs outside the extras check, so it depends on the data extra; with no extras,
        // videoData is null here.
        headerText.setText(videoData.getFolderName());
        backButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                finish();
            }
        });
    }
}
