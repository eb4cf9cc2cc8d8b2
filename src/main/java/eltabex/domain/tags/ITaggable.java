/*
 * Model objects whose whole tag set can be read and replaced.
 */
package eltabex.domain.tags;

import java.util.Set;

public interface ITaggable
{
	Set<Tag> getTags();

	void setTags(Set<Tag> tags);
}
