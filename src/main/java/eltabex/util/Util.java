/*
 * Gives an object's name through the IPyroObject interface.
 */
package eltabex.util;

import eltabex.domain.IPyroObject;

public class Util
{
	public static String getName(IPyroObject obj)
	{
		return obj.getName();
	}
}
