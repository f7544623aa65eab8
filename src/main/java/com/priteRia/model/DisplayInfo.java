package com.priteRia.model;

import com.google.gson.annotations.SerializedName;

import java.util.List;

/**
 * Display section of sign details; the items come from the JSON "show" key.
 */
public class DisplayInfo
{
	@SerializedName("show")
	List<LabelValue> items;

	@SerializedName("currencyCode")
	String currencyCode;

	@SerializedName("puturl")
	String putUrl;

	public DisplayInfo()
	{
	}

	public List<LabelValue> getItems()
	{
		return items;
	}

	public String getCurrencyCode()
	{
		return currencyCode;
	}

	public String getPutUrl()
	{
		return putUrl;
	}
}
