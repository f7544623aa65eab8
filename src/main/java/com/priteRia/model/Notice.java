/*
 * Plain holder for a notice's title and message, plus a count, a limit and a code, with static
 * factories for three levels of detail. Fields a factory does not set keep their defaults: null
 * strings and zero numbers.
 */
package com.priteRia.model;

public class Notice
{
	private String title;
	private String message;

	private int count;
	private int limit;
	private String code;

	public Notice() {}

	public String getTitle()
	{
		return title;
	}

	public String getMessage()
	{
		return message;
	}

	public void setTitle(final String title)
	{
		this.title = title;
	}

	public void setMessage(final String message)
	{
		this.message = message;
	}

	public int getCount()
	{
		return count;
	}

	public void setCount(final int count)
	{
		this.count = count;
	}

	public String getCode()
	{
		return code;
	}

	public void setCode(final String code)
	{
		this.code = code;
	}

	public int getLimit()
	{
		return limit;
	}

	public void setLimit(final int limit)
	{
		this.limit = limit;
	}

	public static Notice create(final String title, final String message)
	{
		final Notice result = new Notice();
		result.setTitle(title);
		result.setMessage(message);
		return result;
	}

	/**
	 * setCount unboxes the Integer count, so a null count throws NullPointerException.
	 */
	public static Notice createWithCount(final String title, final String message, final Integer count)
	{
		final Notice result = new Notice();
		result.setTitle(title);
		result.setMessage(message);
		result.setCount(count);
		return result;
	}

	/**
	 * count and limit are both unboxed the same way, so a null in either throws before the notice
	 * is returned.
	 */
	public static Notice createFull(final String title, final String message, final Integer count, final String code, final Integer limit)
	{
		final Notice result = new Notice();
		result.setTitle(title);
		result.setMessage(message);
		result.setCount(count);
		result.setCode(code);
		result.setLimit(limit);
		return result;
	}
}
