/*
 * Holds one video's metadata as fourteen strings, which Gson fills from the JSON keys named in the
 * @SerializedName annotations. The object is passed between components as a Parcelable. The parcel
 * constructor must read the fields in exactly the order writeToParcel writes them, because a
 * Parcel stores strings with no field names. Adding a field therefore means adding it to both
 * methods at the same position. There is no public constructor, so instances come from
 * deserialization or from CREATOR.
 */
package com.poc.vistaraweb.ui.videos;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.gson.annotations.SerializedName;

/**
 * One video of a folder, as the box lists it. The duration is in seconds, as text.
 */
public class VideoItem implements Parcelable {

    @SerializedName("id")
    private String id;

    @SerializedName("title")
    private String title;

    @SerializedName("url")
    private String url;

    @SerializedName("poster_url")
    private String posterUrl;

    @SerializedName("logo_url")
    private String logoUrl;

    @SerializedName("image_url")
    private String imageUrl;

    @SerializedName("rating")
    private String rating;

    @SerializedName("release_date")
    private String releaseDate;

    @SerializedName("language")
    private String language;

    @SerializedName("country")
    private String country;

    @SerializedName("genre")
    private String genre;

    /**
     * Kept as a string, so any arithmetic needs parsing first and must cope with text that is not
     * a number.
     */
    @SerializedName("duration")
    private String duration;

    @SerializedName("cast")
    private String cast;

    @SerializedName("description")
    private String description;

    /**
     * Reads the fourteen strings in writeToParcel's order. Swapping two lines would silently move
     * values into the wrong fields rather than fail.
     */
    protected VideoItem(Parcel in) {
        id = in.readString();
        title = in.readString();
        url = in.readString();
        posterUrl = in.readString();
        logoUrl = in.readString();
        imageUrl = in.readString();
        rating = in.readString();
        releaseDate = in.readString();
        language = in.readString();
        country = in.readString();
        genre = in.readString();
        duration = in.readString();
        cast = in.readString();
        description = in.readString();
    }

    public String getId() {
        return id;
    }

    public String getTitle() {
        return title;
    }

    public String getUrl() {
        return url;
    }

    public String getPosterUrl() {
        return posterUrl;
    }

    public String getLogoUrl() {
        return logoUrl;
    }

    public String getImageUrl() {
        return imageUrl;
    }

    public String getRating() {
        return rating;
    }

    public String getReleaseDate() {
        return releaseDate;
    }

    public String getLanguage() {
        return language;
    }

    public String getCountry() {
        return country;
    }

    public String getGenre() {
        return genre;
    }

    public String getDuration() {
        return duration;
    }

    public String getCast() {
        return cast;
    }

    public String getDescription() {
        return description;
    }

    @Override
    public int describeContents() {
        // Returns 0 because the parcel carries no file descriptors.
        return 0;
    }

    /**
     * The flags are not consulted. Null fields are written as null strings and come back as null.
     */
    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(id);
        dest.writeString(title);
        dest.writeString(url);
        dest.writeString(posterUrl);
        dest.writeString(logoUrl);
        dest.writeString(imageUrl);
        dest.writeString(rating);
        dest.writeString(releaseDate);
        dest.writeString(language);
        dest.writeString(country);
        dest.writeString(genre);
        dest.writeString(duration);
        dest.writeString(cast);
        dest.writeString(description);
    }

    /**
     * The Parcelable contract requires this exact name for unparceling, for example when a
     * VideoItem extra is read back from an Intent.
     */
    public static final Creator<VideoItem> CREATOR = new Creator<VideoItem>() {
        @Override
        public VideoItem createFromParcel(Parcel in) {
            return new VideoItem(in);
        }

        @Override
        public VideoItem[] newArray(int size) {
            // Returns an array whose slots all start as null.
            return new VideoItem[size];
        }
    };
}
