package eltabex.domain.tags;

import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;

/**
 * All tags of the model, by name.
 */
public class TagRoot
{
	private final Map<String, Tag> d_tags = new HashMap<>();

	public Tag getTag(String name)
	{
		return d_tags.get(name);
	}
	public void addTag(Tag tag)
	{
		d_tags.put(tag.getName(), tag);
	}
	/**
	 * The existing tags whose names are given. Never creates a tag.
	 */
	public Set<Tag> getTagsForTagStrings(Set<String> names)
	{
		Set<Tag> tags = new HashSet<>();
		for(String name : names)
		{
			if(d_tags.containsKey(name))
				tags.add(d_tags.get(name));
		}
		return tags;
	}
}
