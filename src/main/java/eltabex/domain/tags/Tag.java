package eltabex.domain.tags;

/**
 * A named tag. The model's TagRoot holds one tag for each name.
 */
public class Tag
{
	private final String d_name;

	public Tag(String name)
	{
		d_name = name;
	}
	public String getName()
	{
		return d_name;
	}
}
