/*
 * Is an immutable value holding one onboarding slide, and its fields are fixed by the constructor.
 */
package com.priteRia.model;

/**
 * One onboarding slide: its title, details text, image and background colour resources.
 */
public class OnboardingPage
{
	private final String title;
	private final String details;
	/**
	 * image and background are ints, as Android resource ids are, and nothing here checks them.
	 */
	private final int image;
	private final int background;

	public OnboardingPage(String title, String details, int image, int background)
	{
		this.title = title;
		this.details = details;
		this.image = image;
		this.background = background;
	}

	public String getTitle()
	{
		return title;
	}

	public String getDetails()
	{
		return details;
	}

	public int getImage()
	{
		return image;
	}

	public int getBackground()
	{
		return background;
	}
}
