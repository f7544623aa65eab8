package com.priteRia.model;

import com.google.gson.annotations.SerializedName;

/**
 * Pair of strings mapped from JSON "field1" and "field2" by Gson.
 */
public class FieldPair
{
	@SerializedName("field1")
	String firstField;

	@SerializedName("field2")
	String secondField;

	public FieldPair()
	{
	}

	public String getFirstField()
	{
		return firstField;
	}

	public String getSecondField()
	{
		return secondField;
	}
}
