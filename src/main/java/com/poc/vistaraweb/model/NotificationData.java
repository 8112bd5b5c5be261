/*
 * Notification payload parsed from JSON. It holds the same id, title, description, subcategory and
 * image URL that AlarmBroadcast reads from its intent, plus an invoke timestamp.
 */
package com.poc.vistaraweb.model;

public class NotificationData {
    @com.google.gson.annotations.SerializedName("id")
    String id;
    @com.google.gson.annotations.SerializedName("title")
    String title;
    @com.google.gson.annotations.SerializedName("description")
    String description;
    /**
     * The JSON key is camel-case "subCategory", unlike the lower-case "subcategory" intent extra.
     */
    @com.google.gson.annotations.SerializedName("subCategory")
    String subCategory;
    @com.google.gson.annotations.SerializedName("imageUrl")
    String imageUrl;
   /**
    * Stays 0 when the key is missing.
    */
   @com.google.gson.annotations.SerializedName("invokeTimestamp")
    long invokeTimestamp;
    public String getTitle() {
        return title;
    }

    public String getDescription() {
        return description;
    }

    public long getInvokeTimestamp() {
        return invokeTimestamp;
    }

    public String getId() {
        return id;
    }
    public String getSubCategory() {
        return subCategory;
    }
    public String getImageUrl() {
        return imageUrl;
    }
}
