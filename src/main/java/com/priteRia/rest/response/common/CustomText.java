/*
 * Holds a headline and a body text that Gson fills from JSON and that travels between Android
 * components as a Parcelable. The parcel constructor reads the two strings in the same order that
 * writeToParcel writes them, and Android uses CREATOR to rebuild instances from a parcel.
 */
package com.priteRia.rest.response.common;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.gson.annotations.SerializedName;

/**
 * The type Custom text.
 */
@SuppressWarnings("unused")
public class CustomText implements Parcelable {
    @SerializedName("customHeadline")
    String headline;

    @SerializedName("customText")
    String text;

    /**
     * The reads must follow the write order, headline then text; if either side changes order, the
     * two values swap.
     */
    public CustomText(Parcel parcelIn) {
        headline = parcelIn.readString();
        text = parcelIn.readString();
    }

    /*
    Parcel preparation
     */
    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(headline);
        dest.writeString(text);
    }

    /*
    Static creator needed for the parcel
     */
    public static final Creator<CustomText> CREATOR = new Creator<CustomText>() {
        @Override
        public CustomText createFromParcel(Parcel in) {
            return new CustomText(in);
        }

        @Override
        public CustomText[] newArray(int size) {
            return new CustomText[size];
        }
    };

    /**
     * Getter for headline
     * @return headline
     */
    public String getHeadline() {
        return headline;
    }

    /**
     * Getter for text
     * @return text
     */
    public String getText() {
        return text;
    }
    @Override
    public int describeContents() {
        // 0 because no file descriptors are written.
        return 0;
    }
}
