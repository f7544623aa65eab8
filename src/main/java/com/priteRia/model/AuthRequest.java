/*
 * Base parcelable request that carries only a login type. Subclasses write it first through
 * super.writeToParcel and read it first through super(in), then handle their own fields, so both
 * sides must keep the same order.
 */
package com.priteRia.model;

import android.os.Parcel;
import android.os.Parcelable;

public class AuthRequest implements Parcelable
{
	public static final Parcelable.Creator<AuthRequest> CREATOR = new Parcelable.Creator<AuthRequest>()
	{
		@Override
		public AuthRequest createFromParcel(Parcel source)
		{
			return new AuthRequest(source);
		}

		@Override
		public AuthRequest[] newArray(int size)
		{
			return new AuthRequest[size];
		}
	};
	private LoginType loginType;

	public LoginType getLoginType()
	{
		return loginType;
	}

	public void setLoginType(LoginType loginType)
	{
		this.loginType = loginType;
	}

	public AuthRequest(Parcel in)
	{
		// valueOf throws IllegalArgumentException when the string is not one of the LoginType
		// names.
		this.loginType = LoginType.valueOf(in.readString());

	}

	@Override
	public void writeToParcel(Parcel dest, int flags)
	{
		// The login type must be set before parceling, because name() on null throws.
		dest.writeString(this.loginType.name());
	}

	public AuthRequest()
	{
	}

	@Override
	public int describeContents()
	{
		return 0;
	}

	public enum LoginType
	{
		GEORGE_LOGIN, GEORGE_SIGN, TOUCH24_SIGN, TOUCH24_LOGIN
	}
}
