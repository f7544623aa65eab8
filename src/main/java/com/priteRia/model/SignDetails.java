package com.priteRia.model;

import com.google.gson.annotations.SerializedName;

/**
 * Sign details mapped from JSON by Gson.
 */
public class SignDetails
{
	@SerializedName("signid")
	String signId;

	@SerializedName("compute")
	FieldPair compute;

	@SerializedName("type")
	String type;

	@SerializedName("display")
	DisplayInfo display;

	public SignDetails()
	{
	}

	public String getSignId()
	{
		return signId;
	}

	public FieldPair getCompute()
	{
		return compute;
	}

	public String getType()
	{
		return type;
	}

	/**
	 * This mutates shared state on every call, so each call appends the currency again.
	 */
	public DisplayInfo getDisplay()
	{
		// For transactions the third shown item gets the currency code appended
		if (this.type != null && this.type.equals("Transaction"))
		{
			// Requires display non-null with at least three items, or it throws.
			this.display.getItems().get(2).appendValue(display.getCurrencyCode());
		}

		return display;
	}
}
