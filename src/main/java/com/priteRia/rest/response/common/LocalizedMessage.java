/*
 * Holds a type and two CustomText variants that Gson fills from the "type", "ro" and "en" fields,
 * and it is carried between Android components as a Parcelable. writeToParcel and the parcel
 * constructor both handle the fields in the order type, ro, en.
 */
package com.priteRia.rest.response.common;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.gson.annotations.SerializedName;

/**
 * The type App message.
 */
public class LocalizedMessage implements Parcelable {
    @SerializedName("type")
    String type;

    @SerializedName("ro")
    CustomText roText;

    @SerializedName("en")
    CustomText enText;
    /**
     * No-argument constructor for creating an instance without a parcel.
     */
    public LocalizedMessage() {
    }

    public LocalizedMessage(Parcel parcelIn) {
        type=parcelIn.readString();
        // readParcelable uses this class loader to find CustomText, and a text written as null
        // comes back as null.
        roText= parcelIn.readParcelable(CustomText.class.getClassLoader());
        enText= parcelIn.readParcelable(CustomText.class.getClassLoader());
    }

    /*
    Parcel preparation
     */
    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // The order here must match the parcel constructor, or the ro and en values swap.
        dest.writeString(type);
        dest.writeParcelable(roText,flags);
        dest.writeParcelable(enText,flags);
    }

    /*
    Static creator needed for the parcel
     */
    public static final Creator<LocalizedMessage> CREATOR = new Creator<LocalizedMessage>() {
        @Override
        public LocalizedMessage createFromParcel(Parcel in) {
            return new LocalizedMessage(in);
        }

        @Override
        public LocalizedMessage[] newArray(int size) {
            return new LocalizedMessage[size];
        }
    };

    /**
     * Getter for roText
     * @return roText
     */
    public CustomText getRoText() {
        return roText;
    }

    /**
     * Getter for enText
     * @return enText
     */
    public CustomText getEnText() {
        return enText;
    }

    @Override
    public int describeContents() {
        // 0 because none of the written fields hold file descriptors.
        return 0;
    }

}
