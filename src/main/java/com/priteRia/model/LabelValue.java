package com.priteRia.model;

import com.google.gson.annotations.SerializedName;

/**
 * Label and value pair mapped from JSON by Gson.
 */
public class LabelValue
{
	@SerializedName("label")
	String label;
	@SerializedName("value")
	String value;

	public LabelValue()
	{
	}

	public String getLabel()
	{
		return this.label;
	}

	public String getValue()
	{
		return this.value;
	}

	/**
	 * Joins with one space, e.g. "12.50" plus "EUR" gives "12.50 EUR". A null value throws
	 * NullPointerException.
	 */
	public void appendValue(String s)
	{
		this.value = this.value.concat(" "+ s);
	}
}
