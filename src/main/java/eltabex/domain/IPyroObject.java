/*
 * A model object that can report its name.
 */
package eltabex.domain;

public interface IPyroObject
{
	String getName();
}
