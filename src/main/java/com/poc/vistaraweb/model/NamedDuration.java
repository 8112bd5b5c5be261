/*
 * A name paired with a duration, both fixed by the only constructor and read back through getters.
 * They serialize under "name" and "duration".
 */
package com.poc.vistaraweb.model;

/**
 *NamedDuration
 */

public class NamedDuration {
    @com.google.gson.annotations.SerializedName("name")
    private String name;
    @com.google.gson.annotations.SerializedName("duration")
    private long duration;

    public String getName() {
        return name;
    }

    public long getDuration() {
        return duration;
    }

    public NamedDuration (String name, long duration) {
        this.name = name;
        this.duration = duration;
    }
}
