/*
 * Payment request marked with the TOUCH24_SIGN login type, holding an amount, the last digits and
 * an origin. The amount and the digits stay as strings. Parceling writes the parent's login type
 * first and then the three fields, and the private parcel constructor reads them back in that
 * order.
 */
package com.priteRia.model;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.gson.annotations.SerializedName;

public class PaymentRequest extends AuthRequest implements Parcelable
{

	@SerializedName("amount")
	private String amount;

	@SerializedName("lastDigits")
	private String lastDigits;

	@SerializedName("origin")
	PaymentOrigin origin;

	public String getAmount()
	{
		return amount;
	}

	public void setAmount(String amount)
	{
		this.amount = amount;
	}

	public String getLastDigits()
	{
		return lastDigits;
	}

	public void setLastDigits(String lastDigits)
	{
		this.lastDigits = lastDigits;
	}

	public PaymentOrigin getOrigin()
	{
		return origin;
	}

	public void setOrigin(PaymentOrigin origin)
	{
		this.origin = origin;
	}

	/**
	 * The no-argument AuthRequest constructor runs implicitly, and setting the type here gives
	 * writeToParcel a name to write.
	 */
	public PaymentRequest(String amount, String lastDigits, PaymentOrigin origin)
	{
		setLoginType(LoginType.TOUCH24_SIGN);
		setAmount(amount);
		setLastDigits(lastDigits);
		setOrigin(origin);
	}

	private PaymentRequest(Parcel in)
	{
		super(in);
		this.amount = in.readString();
		this.lastDigits = in.readString();
		// valueOf needs a name that writeToParcel wrote; an unknown name throws
		// IllegalArgumentException.
		this.origin = PaymentOrigin.valueOf(in.readString());
	}

	@Override
	public void writeToParcel(Parcel dest, int flags)
	{
		super.writeToParcel(dest, flags);
		dest.writeString(this.amount);
		dest.writeString(this.lastDigits);
		// origin must be set, because name() on null throws.
		dest.writeString(this.origin.name());
	}

	@Override
	public int describeContents()
	{
		return 0;
	}

	public static final Parcelable.Creator<PaymentRequest> CREATOR = new Parcelable.Creator<PaymentRequest>()
	{
		@Override
		public PaymentRequest createFromParcel(Parcel source)
		{
			return new PaymentRequest(source);
		}

		@Override
		public PaymentRequest[] newArray(int size)
		{
			return new PaymentRequest[size];
		}
	};

	public enum PaymentOrigin
	{
		QR, MANUAL, TOUCH24
	}
}
