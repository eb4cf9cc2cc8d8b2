/*
 * A named model object whose tag set setTags replaces as a whole; toString, which the main
 * window's list shows, gives the name and its sorted tag names joined by commas.
 */
package eltabex.domain;

import java.util.HashSet;
import java.util.Set;

import eltabex.domain.tags.ITaggable;
import eltabex.domain.tags.Tag;
import eltabex.domain.tags.TagsUtil;

/**
 * A named object of the model that can carry tags.
 */
public class PyroObject implements IPyroObject, ITaggable
{
	private final String d_name;
	private Set<Tag> d_tags = new HashSet<>();

	public PyroObject(String name)
	{
		d_name = name;
	}
	@Override
	public String getName()
	{
		return d_name;
	}
	@Override
	public Set<Tag> getTags()
	{
		return d_tags;
	}
	@Override
	public void setTags(Set<Tag> tags)
	{
		d_tags = tags;
	}
	@Override
	public String toString()
	{
		return d_name + "  [" + TagsUtil.renderTagsAsString(TagsUtil.tagsToStrings(d_tags)) + "]";
	}
}
