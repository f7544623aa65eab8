/*
 * Signing request with the GEORGE_SIGN login type, carrying a unique request code, a return URI,
 * an origin and a state, plus a payment details response attached after construction. Parceling
 * sends the parent's type and then four strings in a fixed order. restResult is not parceled, so a
 * copy rebuilt from a parcel has it null.
 */
package com.priteRia.model;

import android.os.Parcel;
import android.os.Parcelable;

import com.priteRia.rest.response.PaymentDetailsResponse;
import com.google.gson.annotations.SerializedName;

public class SignRequest extends AuthRequest implements Parcelable
{
	@SerializedName("loginUniqueRequestCode")
	String loginUniqueRequestCode;

	@SerializedName("returnURI")
	String returnUri;

	@SerializedName("origin")
	ReturnOrigin origin;

	@SerializedName("state")
	String state;

	/**
	 * Has no serialized name. It is set through setRestResult and left out of the parcel.
	 */
	PaymentDetailsResponse restResult;

	public String getLoginUniqueRequestCode()
	{
		return loginUniqueRequestCode;
	}

	public void setLoginUniqueRequestCode(String loginUniqueRequestCode)
	{
		this.loginUniqueRequestCode = loginUniqueRequestCode;
	}

	public PaymentDetailsResponse getRestResult()
	{
		return restResult;
	}

	public void setRestResult(PaymentDetailsResponse restResult)
	{
		this.restResult = restResult;
	}

	public ReturnOrigin getOrigin()
	{
		return origin;
	}

	public void setOrigin(ReturnOrigin origin)
	{
		this.origin = origin;
	}

	public SignRequest()
	{
		super();
		// The parcel constructor skips this step and takes the type from the parcel.
		setLoginType(LoginType.GEORGE_SIGN);
	}

	private SignRequest(Parcel in)
	{
		super(in);
		this.loginUniqueRequestCode = in.readString();
		this.returnUri = in.readString();
		// Reads back the name that writeToParcel wrote from origin, so origin must be non-null
		// when parceling.
		this.origin = ReturnOrigin.valueOf(in.readString());
		this.state = in.readString();
	}

	@Override
	public void writeToParcel(Parcel dest, int flags)
	{
		super.writeToParcel(dest, flags);
		dest.writeString(this.loginUniqueRequestCode);
		dest.writeString(this.returnUri);
		// Same order as the parcel constructor: request code, return URI, origin name, then state.
		dest.writeString(this.origin.name());
		dest.writeString(this.state);
	}

	@Override
	public int describeContents()
	{
		return 0;
	}

	public static final Parcelable.Creator<SignRequest> CREATOR = new Parcelable.Creator<SignRequest>()
	{
		@Override
		public SignRequest createFromParcel(Parcel source)
		{
			return new SignRequest(source);
		}

		@Override
		public SignRequest[] newArray(int size)
		{
			return new SignRequest[size];
		}
	};

	public enum ReturnOrigin
	{
		QR, GEORGE
	}

	public String getReturnUri()
	{
		return returnUri;
	}

	public void setReturnUri(String returnUri)
	{
		this.returnUri = returnUri;
	}

	public String getState()
	{
		return state;
	}

	public void setState(String state)
	{
		this.state = state;
	}
}
