package eltabex.domain.tags;

import java.util.Collection;
import java.util.HashSet;
import java.util.Set;
import java.util.TreeSet;

import thunderheadeng.util.CompositeTask;

public class TagsUtil
{
	/**
	 * The items of a comma-separated list, trimmed, without empty items.
	 */
	public static Set<String> splitStrings(String text)
	{
		Set<String> strings = new TreeSet<>();
		for(String item : text.split(","))
		{
			if(!item.isBlank())
				strings.add(item.trim());
		}
		return strings;
	}
	public static Set<String> tagsToStrings(Set<Tag> tags)
	{
		Set<String> strings = new TreeSet<>();
		for(Tag tag : tags)
			strings.add(tag.getName());
		return strings;
	}
	/**
	 * The inverse of splitStrings.
	 */
	public static String renderTagsAsString(Set<String> strings)
	{
		return String.join(", ", strings);
	}
	/**
	 * The existing tags of the given names, and a new tag for each other name. Adding the new
	 * tags to the root is queued on the task, so nothing changes before it runs.
	 */
	public static Set<Tag> getTagsForStrings(CompositeTask<?> task, TagRoot root, Set<String> strings)
	{
		Set<Tag> tags = new HashSet<>();
		for(String string : strings)
		{
			Tag tag = root.getTag(string);
			if(tag == null)
			{
				Tag newTag = new Tag(string);
				task.add(() -> root.addTag(newTag));
				tag = newTag;
			}
			tags.add(tag);
		}
		return tags;
	}
	public static void queueAddRemoveTags(
			CompositeTask<?> task,
			Collection<ITaggable> taggables,
			Set<Tag> adds,
			Set<Tag> removes)
	{
		task.add(() -> {
			for(ITaggable obj : taggables)
			{
				Set<Tag> tags = new HashSet<>(obj.getTags());
				tags.addAll(adds);
				tags.removeAll(removes);
				obj.setTags(tags);
			}
		});
	}
	/**
	 * Replaces the tags of each object.
	 */
	public static void queueEditTagsDirect(CompositeTask<?> task, Collection<ITaggable> taggables, Set<Tag> tags)
	{
		task.add(() -> taggables.forEach(obj -> obj.setTags(new HashSet<>(tags))));
	}
}
