/*
 * Client details that Gson decodes from JSON using the serialized names, passed between Android
 * components as a Parcelable. The four strings are parceled in a fixed order. The timestamp stays
 * as text: getTimestamp parses it as UTC, the date and time formatters build on that parse, and
 * each falls back to null when it fails.
 */
package com.priteRia.model;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.gson.annotations.SerializedName;

import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.TimeZone;

public class ClientInfo implements Parcelable
{
	@SerializedName("useragentSO")
	String userAgentSo;

	@SerializedName("useragentBrowser")
	String userAgentBrowser;

	@SerializedName("timestamp")
	String timestamp;
	@SerializedName("csrf")
	String csrf;

	/**
	 * Reads the strings in exactly the order writeToParcel writes them.
	 */
	public ClientInfo(Parcel in)
	{
		this.userAgentSo = in.readString();
		this.userAgentBrowser = in.readString();
		this.timestamp = in.readString();
		this.csrf = in.readString();

	}

	@Override
	public void writeToParcel(Parcel dest, int flags)
	{
		dest.writeString(this.userAgentSo);
		dest.writeString(this.userAgentBrowser);
		dest.writeString(this.timestamp);
		dest.writeString(this.csrf);
	}

	@Override
	public int describeContents()
	{
		return 0;
	}

	public static final Parcelable.Creator<ClientInfo> CREATOR = new Parcelable.Creator<ClientInfo>()
	{
		@Override
		public ClientInfo createFromParcel(Parcel source)
		{
			return new ClientInfo(source);
		}

		@Override
		public ClientInfo[] newArray(int size)
		{
			return new ClientInfo[size];
		}
	};

	public String getUserAgentSo()
	{
		return userAgentSo;
	}

	public String getUserAgentBrowser()
	{
		return userAgentBrowser;
	}

	/**
	 * Parses the UTC timestamp; returns null when it cannot be parsed.
	 */
	public Date getTimestamp()
	{
		// The Calendar only wraps the parsed value; getTime returns the same instant that was
		// parsed.
		java.util.Calendar now = java.util.Calendar.getInstance();
		TimeZone nowTz = now.getTimeZone();

		try
		{
			// The Z is matched as a literal, so the zone comes from setTimeZone and not from the
			// string.
			DateFormat dfm = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss.SSS'Z'");
			dfm.setTimeZone(TimeZone.getTimeZone("UTC"));
			Date dateResult = dfm.parse(this.timestamp);

			// Changing the zone after parsing leaves dateResult unchanged.
			dfm.setTimeZone(nowTz);

			now.setTime(dateResult);
			return now.getTime();
		}
		catch (Exception e)
		{
			// Any parse failure, including a null timestamp, gives null.
			return null;
		}
	}

	public String getCsrf()
	{
		return csrf;
	}
	public String formatDate()
	{
		try
		{
			// Formats in the device's default time zone, so the day shown follows local time.
			SimpleDateFormat format = new SimpleDateFormat("dd/MM/yyyy");
			return format.format(getTimestamp());
		}
		catch (Exception e)
		{
			// A null from getTimestamp makes format throw, and that ends up here as null.
			return null;
		}
	}

	public String formatTime()
	{
		try
		{
			// HH gives the hour on a 24-hour clock, again in the default zone.
			SimpleDateFormat format = new SimpleDateFormat("HH:mm");
			return format.format(getTimestamp());
		}
		catch (Exception e)
		{
			return null;
		}
	}
}
