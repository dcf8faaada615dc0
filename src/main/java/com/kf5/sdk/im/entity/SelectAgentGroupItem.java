/*
 * Agent group choice that Android can pass between components as a Parcelable; writeToParcel and
 * CREATOR together fix the field order id, title, description.
 */
package com.kf5.sdk.im.entity;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * An agent group the visitor may choose before the chat starts.
 */
public class SelectAgentGroupItem implements Parcelable {
    private final int id;
    private final String title;
    private final String description;

    public SelectAgentGroupItem(int id, String title, String description) {
        this.id = id;
        this.title = title;
        this.description = description;
    }

    public int getId() {
        return id;
    }

    public String getTitle() {
        return title;
    }

    public String getDescription() {
        return description;
    }

    @Override
    public int describeContents() {
        // Returns 0 because the contents hold no file descriptors.
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // This order must match the reads in createFromParcel; swapping the two strings on one
        // side would silently exchange title and description.
        dest.writeInt(id);
        dest.writeString(title);
        dest.writeString(description);
    }

    public static final Creator<SelectAgentGroupItem> CREATOR = new Creator<SelectAgentGroupItem>() {
        @Override
        public SelectAgentGroupItem createFromParcel(Parcel in) {
            // Java evaluates arguments left to right, so the three reads happen in the order they
            // were written.
            return new SelectAgentGroupItem(in.readInt(), in.readString(), in.readString());
        }

        @Override
        public SelectAgentGroupItem[] newArray(int size) {
            return new SelectAgentGroupItem[size];
        }
    };
}
