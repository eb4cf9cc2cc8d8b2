package eltabex;

/**
 * Text shown to the user. No translations ship, so it is the English text as given.
 */
public class Intl
{
	public static String intl(String text)
	{
		return text;
	}
}
