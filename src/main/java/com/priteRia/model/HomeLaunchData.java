/*
 * Is the parcelable AuthRequest built for a login link, and its login type is set to TOUCH24_LOGIN
 * when it is created.
 */
package com.priteRia.model;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * Launch data of a Touch24 login link (host "ro"): it carries only its login type, TOUCH24_LOGIN,
 * which Home routes to the login-code screen.
 */
public class HomeLaunchData extends AuthRequest implements Parcelable
{
	public HomeLaunchData()
	{
		// Only this constructor sets the type, so fresh instances always start as TOUCH24_LOGIN.
		setLoginType(LoginType.TOUCH24_LOGIN);
	}

	private HomeLaunchData(Parcel in)
	{
		// An unparcelled copy takes its fields, login type included, from AuthRequest's Parcel
		// constructor.
		super(in);
	}

	/**
	 * Android uses CREATOR to rebuild HomeLaunchData from an Intent extra or a Bundle.
	 */
	public static final Parcelable.Creator<HomeLaunchData> CREATOR = new Parcelable.Creator<HomeLaunchData>()
	{
		@Override
		public HomeLaunchData createFromParcel(Parcel source)
		{
			return new HomeLaunchData(source);
		}

		@Override
		public HomeLaunchData[] newArray(int size)
		{
			return new HomeLaunchData[size];
		}
	};
}
