/*
 * Information screen for one video. It reads a VideoFolder and an index from its intent, loads
 * that video's poster with Glide, and fills text views with its title, rating, date, language,
 * country, genre, duration, cast and description. Tapping the poster opens ActivityVideoDetail at
 * the same index, but only while Wi-Fi is connected. The back icon just finishes the screen.
 */
package com.poc.vistaraweb.ui.videos;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.poc.vistaraweb.helper.CommonUtils;
import com.poc.vistaraweb.helper.NetworkUtils;
import com.vuscreen.common.rider.R;

public class ActivityVideoInfo extends android.support.v7.app.AppCompatActivity {

    private Context context;
    ImageView posterImage, backButton;
    TextView titleText, ratingText, releaseDateText, languageText, countryText, genreText, durationText, castText,
            descriptionText;
    private VideoList.VideoFolder videoData;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        context = this;
        setContentView(R.layout.activity_information);
        posterImage = (ImageView) findViewById(R.id.image_item);
        backButton = (ImageView) findViewById(R.id.iv_back_button);
        titleText = (TextView) findViewById(R.id.tv_info_title);
        ratingText = (TextView) findViewById(R.id.tv_rating);
        releaseDateText = (TextView) findViewById(R.id.tv_info_release_date);
        languageText = (TextView) findViewById(R.id.tv_info_language);
        countryText = (TextView) findViewById(R.id.tv_info_country);
        genreText = (TextView) findViewById(R.id.tv_info_genre);
        durationText = (TextView) findViewById(R.id.tv_info_duration);
        castText = (TextView) findViewById(R.id.tv_info_cast);
        descriptionText = (TextView) findViewById(R.id.tv_info_description);
        Intent intent = getIntent();
        int position = 0;
        // Without extras, position stays 0 and videoData stays null, yet every line below reads
        // videoData, so the data extra has to be present.
        if (intent.getExtras() != null) {
            position = intent.getIntExtra("position", 0);
            videoData = intent.getParcelableExtra("data");
        }
        backButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                finish();
            }
        });
        // position must lie inside getVideos(); an out-of-range index throws here, before any text
        // is set.
        com.bumptech.glide.Glide.with(this).load(videoData.getVideos().get(position).getPosterUrl()).into(posterImage);
        // Copied into a final local because the anonymous listener can only capture effectively
        // final variables, and position is reassigned above.
        final int finalPosition = position;
        posterImage.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Without Wi-Fi the tap does nothing and shows no message.
                if (NetworkUtils.isWifiConnected(context)) {
                    Intent intent = new Intent(context, ActivityVideoDetail.class);
                    intent.putExtra("data", videoData);
                    intent.putExtra("position", finalPosition);
                    context.startActivity(intent);
                }
            }
        });
        titleText.setText(videoData.getVideos().get(position).getTitle());
        // Appending an empty string turns the rating into a String, so setText never uses its int
        // overload, which treats the value as a resource id.
        ratingText.setText(videoData.getVideos().get(position).getRating() + "");
        releaseDateText.setText(videoData.getVideos().get(position).getReleaseDate());
        languageText.setText(videoData.getVideos().get(position).getLanguage());
        countryText.setText(videoData.getVideos().get(position).getCountry());
        genreText.setText(videoData.getVideos().get(position).getGenre());
        // Shows the language, a comma and a space, then CommonUtils.formatDuration of the raw
        // duration, so the language appears both here and in its own field.
        durationText.setText(videoData.getVideos().get(position).getLanguage() + ", " +
                CommonUtils.formatDuration(videoData.getVideos().get(position).getDuration()));
        castText.setText(videoData.getVideos().get(position).getCast());
        descriptionText.setText(videoData.getVideos().get(position).getDescription());
    }
}
