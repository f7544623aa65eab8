/*
 * Login request built from JSON fields and passed as a Parcelable. The public constructor fixes
 * its login type to GEORGE_LOGIN. The encoded payload is Base64 JSON that setEncodedPayload
 * decodes into a ClientInfo, and both the raw and the decoded forms are parceled. writeToParcel
 * and the private parcel constructor must list the fields in the same order, after the parent's
 * login type.
 */
package com.priteRia.model;

import android.os.Parcel;
import android.os.Parcelable;
import android.util.Base64;

import com.google.gson.Gson;
import com.google.gson.annotations.SerializedName;

public class LoginRequest extends AuthRequest implements Parcelable
{
	@SerializedName("loginRequestID")
	String loginRequestId;

	@SerializedName("loginRequestUniqueCode")
	String loginRequestUniqueCode;

	@SerializedName("origin")
	QrOrigin origin;

	@SerializedName("redirect_uri")
	String redirectUri;

	/**
	 * Has no serialized name, so Gson maps it by its field name. Setting it through
	 * setEncodedPayload keeps clientInfo in step with it.
	 */
	String encodedPayload;

	@SerializedName("state")
	String state;

	/**
	 * Derived from encodedPayload and parceled alongside it.
	 */
	ClientInfo clientInfo;

	public String getLoginRequestId()
	{
		return loginRequestId;
	}

	public void setLoginRequestId(String loginRequestId)
	{
		this.loginRequestId = loginRequestId;
	}

	public String getLoginRequestUniqueCode()
	{
		return loginRequestUniqueCode;
	}

	public void setLoginRequestUniqueCode(String loginRequestUniqueCode)
	{
		this.loginRequestUniqueCode = loginRequestUniqueCode;
	}

	public QrOrigin getOrigin()
	{
		return origin;
	}

	public void setOrigin(QrOrigin origin)
	{
		this.origin = origin;
	}

	public String getRedirectUri()
	{
		return redirectUri;
	}

	public void setRedirectUri(String redirectUri)
	{
		this.redirectUri = redirectUri;
	}

	public String getState()
	{
		return state;
	}

	public void setState(String state)
	{
		this.state = state;
	}

	@Override
	public void writeToParcel(Parcel dest, int flags)
	{
		super.writeToParcel(dest, flags);
		dest.writeString(this.loginRequestId);
		dest.writeString(this.loginRequestUniqueCode);
		// origin must be non-null here, and the parcel constructor reads its name back with
		// valueOf.
		dest.writeString(this.origin.name());
		dest.writeString(this.redirectUri);
		dest.writeString(this.encodedPayload);
		dest.writeString(this.state);
		// writeParcelable records the class name so that readParcelable can find ClientInfo's
		// creator. A null clientInfo is written as null.
		dest.writeParcelable(this.clientInfo, flags);
	}

	public LoginRequest()
	{
		super();
		// The parcel constructor skips this step and takes the type from the parcel instead.
		setLoginType(LoginType.GEORGE_LOGIN);
	}

	private LoginRequest(Parcel in)
	{
		super(in);
		this.loginRequestId = in.readString();
		this.loginRequestUniqueCode = in.readString();
		this.origin = QrOrigin.valueOf(in.readString());
		this.redirectUri = in.readString();
		this.encodedPayload = in.readString();
		this.state = in.readString();
		// Passing ClientInfo's class loader lets the nested creator be found.
		this.clientInfo = in.readParcelable(ClientInfo.class.getClassLoader());
	}

	/**
	 * Stores the payload and parses it as Base64-encoded JSON client info.
	 */
	public void setEncodedPayload(String encodedPayload)
	{
		this.encodedPayload = encodedPayload;

		Gson gson = new Gson();
		// Malformed Base64 makes decode throw IllegalArgumentException before either field is
		// decoded.
		byte[] decodedPayload = Base64.decode(encodedPayload, Base64.DEFAULT);
		// new String uses the platform default charset, which is UTF-8 on Android.
		this.clientInfo = gson.fromJson(new String(decodedPayload), ClientInfo.class);
	}

	public ClientInfo getClientInfo()
	{
		return clientInfo;
	}

	@Override
	public int describeContents()
	{
		return 0;
	}

	public static final Parcelable.Creator<LoginRequest> CREATOR = new Parcelable.Creator<LoginRequest>()
	{
		@Override
		public LoginRequest createFromParcel(Parcel source)
		{
			return new LoginRequest(source);
		}

		@Override
		public LoginRequest[] newArray(int size)
		{
			return new LoginRequest[size];
		}
	};

	public enum QrOrigin
	{
		QR, GEORGE
	}
}
