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

	private transient boolean currencyAppended;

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
	 * This mutates shared state on the first call only, so the currency is appended once.
	 */
	public DisplayInfo getDisplay()
	{
		// For transactions the third shown item gets the currency code appended
		if (!currencyAppended && this.type != null && this.type.equals("Transaction"))
		{
			// Requires display non-null with at least three items, or it throws.
			this.display.getItems().get(2).appendValue(display.getCurrencyCode());
			currencyAppended = true;
		}

		return display;
	}
}
