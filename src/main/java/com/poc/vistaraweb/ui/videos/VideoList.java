/*
 * Holds the video catalogue read by Gson from JSON ("count" plus a "data" array of folders) and
 * makes it Parcelable so it can travel in intents. Each VideoFolder carries a name, a clicked flag
 * and its videos, and parcels them in a fixed order that its Parcel constructor reads back in the
 * same order. A VideoList's parcel carries its folder list only, written and rebuilt through
 * VideoFolder.CREATOR.
 */
package com.poc.vistaraweb.ui.videos;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.gson.annotations.SerializedName;

import java.util.ArrayList;

public class VideoList implements Parcelable {

    @SerializedName("count")
    private int count;

    @SerializedName("data")
    private ArrayList<VideoFolder> folders = new ArrayList<>();

    protected VideoList(Parcel in) {

        // Rebuilds the folder list from the typed list writeToParcel wrote, each entry created
        // through VideoFolder.CREATOR.
        folders = in.createTypedArrayList(VideoFolder.CREATOR);
    }

    public int getCount() {
        return count;
    }

    /**
     * Returns the list itself, so changes made by callers are seen here and by anyone else holding
     * it.
     */
    public ArrayList<VideoFolder> getFolders() {
        return folders;
    }

    @Override
    public int describeContents() {
        // No file descriptors are written, so no special contents flags.
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int i) {
        dest.writeTypedList(folders);
    }

    public static final Creator<VideoList> CREATOR = new Creator<VideoList>() {
        @Override
        public VideoList createFromParcel(Parcel in) {
            return new VideoList(in);
        }

        @Override
        public VideoList[] newArray(int size) {
            return new VideoList[size];
        }
    };

    /**
     * Folder of videos shown as one row or banner; clone is Object's shallow copy, so a clone
     * shares the same videos list and items.
     */
    static class VideoFolder implements  Parcelable, Cloneable{

        @SerializedName("folder")
        private String folderName;

        @SerializedName("isClicked")
        private boolean clicked = false;

        /**
         * Gson builds folders with the no-arg constructor, so a folder whose JSON has no "videos"
         * keeps this empty list.
         */
        @SerializedName("videos")
        private ArrayList<VideoItem> videos =new ArrayList<>();

        public VideoFolder() {
        }

        protected VideoFolder(Parcel in) {
            folderName = in.readString();
            // The flag travels as a byte: 1 for true, 0 for false, matching writeToParcel.
            clicked = in.readByte() != 0;
            videos = in.createTypedArrayList(VideoItem.CREATOR);
        }

        public boolean isClicked() {
            return clicked;
        }

        public String getFolderName() {
            return folderName;
        }

        public ArrayList<VideoItem> getVideos() {
            return videos;
        }

        @Override
        public int describeContents() {
            return 0;
        }

        @Override
        public void writeToParcel(Parcel dest, int flags) {
            // Write order (name, flag byte, videos) must stay in step with the read order in the
            // Parcel constructor.
            dest.writeString(folderName);
            dest.writeByte((byte) (clicked ? 1 : 0));
            dest.writeTypedList(videos);
        }

        public static final Creator<VideoFolder> CREATOR = new Creator<VideoFolder>() {
            @Override
            public VideoFolder createFromParcel(Parcel in) {
                return new VideoFolder(in);
            }

            @Override
            public VideoFolder[] newArray(int size) {
                return new VideoFolder[size];
            }
        };

        @Override
        public Object clone() throws CloneNotSupportedException {


            return super.clone();
        }
    }
}
