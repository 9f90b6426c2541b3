/*
 * Wraps a Bundle of reward fields in a Parcelable model whose getters read keys straight from that
 * Bundle. The status code is read once, at construction. The Parcel constructor and writeToParcel
 * must keep the same field order: int, then Bundle, then String.
 */
package com.belbelix.avocarrotsdk.models;

import android.graphics.Bitmap;
import android.os.Bundle;
import android.os.Parcel;
import android.os.Parcelable;

public class Enhancement implements Parcelable {

    /**
     * Android rebuilds instances through this creator, which hands each Parcel to the Parcel
     * constructor.
     */
    public static final Parcelable.Creator CREATOR = new Parcelable.Creator() {
        public Enhancement createFromParcel(Parcel parcel) {
            return new Enhancement(parcel);
        }

        public Enhancement[] newArray(int size) {
            return new Enhancement[size];
        }
    };


    private int statusCode;
    private Bundle data;
    /**
     * Keeps the "reward" default when built from a Bundle; only the Parcel path overwrites it.
     */
    private String reward = "reward";

    /**
     * The caller's Bundle is stored by reference, so getters see any later changes to it. A
     * missing "statusCode" reads as 0, which isSuccessful counts as success.
     */
    public Enhancement(Bundle bundle) {
        this.statusCode = bundle.getInt("statusCode");
        this.data = bundle;
    }

    public Enhancement(Parcel parcel) {
        this.statusCode = parcel.readInt();
        this.data = parcel.readBundle();
        this.reward = parcel.readString();
    }

    public boolean isSuccessful() {
        // Only a status of exactly 0 counts as success; any other value, negative or positive,
        // fails.
        if (this.statusCode == 0) {
            return true;
        } else {
            return false;
        }
    }

    public String getReward() {
        return this.reward;
    }

    public String getId() {
        return this.data.getString("id");
    }

    public String getProvider() {
        return this.data.getString("provider");
    }

    public String getHeadline() {
        return this.data.getString("headline");
    }

    public Bitmap getImage() {
        return this.data.getParcelable("image");
    }

    @Override
    public int describeContents() {
        return 0;
    }

    /**
     * The write order must match the Parcel constructor's reads, or the fields will come back
     * shifted.
     */
    public void writeToParcel(Parcel parcel, int flags) {
        parcel.writeInt(this.statusCode);
        parcel.writeBundle(this.data);
        parcel.writeString(this.reward);
    }

}
