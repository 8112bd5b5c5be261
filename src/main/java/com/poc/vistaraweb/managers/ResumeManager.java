/*
 * Stores a playback position per name as a JSON list in AppPreferences and looks it up again.
 * getInstance returns the one shared instance but reloads the static list from the stored JSON on
 * every call, or starts it empty when nothing is stored. Call it before getDuration or
 * saveDuration so the list is loaded.
 */
package com.poc.vistaraweb.managers;

import android.content.Context;
import android.util.Log;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.poc.vistaraweb.model.NamedDuration;
import com.brasavan.network.database.preferences.AppPreferences;
import com.brasavan.network.util.StringUtils;

import java.util.ArrayList;

public class ResumeManager {

    private static ResumeManager instance = null;
    private final String logTag = getClass().getCanonicalName();
    private static ArrayList<NamedDuration> entries = null;

    private ResumeManager() {

    }

    public static ResumeManager getInstance(Context context) {
        if (instance == null) {
            instance = new ResumeManager();
        }

        Gson gson = new Gson();

        if (!StringUtils.isEmpty(AppPreferences.getResumeData(context)))
            entries = gson.fromJson(AppPreferences.getResumeData(context), new TypeToken<ArrayList<NamedDuration>>() {
            }.getType());
        else
            entries = new ArrayList<NamedDuration>();

        Log.i("ResumeData", "..##.size..###.." + entries.size() + "...." + AppPreferences.getResumeData(context));

        return instance;
    }

    public long getDuration(String name) {
        long duration = 0;

        if (entries != null && entries.size() > 0) {
            for (int i = 0; i < entries.size(); i++) {
                // Names match case-insensitively and the last match wins; with no match the result
                // is 0.
                if (entries.get(i).getName().equalsIgnoreCase(name))
                    duration = entries.get(i).getDuration();
            }
        }
        Log.i(logTag, "### FIND ENTITY RESUME ###>>name>>"+name+"#####>>duration>>"+duration+">>>"+entries.size());
        return duration;
    }

    public void saveDuration(Context context, String name, long duration) {
        boolean nameFound = false;

        if (entries != null && entries.size() > 0) {
            for (int i = 0; i < entries.size(); i++) {
                // Every case-insensitive match is replaced under the given spelling, so saving
                // ("intro", 300) over ("Intro", 120) leaves ("intro", 300).
                if (entries.get(i).getName().equalsIgnoreCase(name)) {
                    nameFound = true;
                    entries.set(i, new NamedDuration(name, duration));
                }
            }
        }
        // Without a match the entry is appended, and each call rewrites the whole list to
        // preferences.
        if (!nameFound) {
            entries.add(new NamedDuration(name, duration));
        }

        Gson gson = new Gson();
        String json = gson.toJson(entries);

        Log.i(logTag, "### UPDATE ENTITY RESUME ###>>name>>" + name + "#####>>duration>>" + duration + "###>>size>>" + entries.size()+"###>>json data>>>>>>>"+json);
        AppPreferences.setResumeData(context, json);
    }

}
