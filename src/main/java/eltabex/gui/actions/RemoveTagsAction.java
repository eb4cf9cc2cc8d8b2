/*
 * Prompts for tag names and removes the matching tags from every taggable object in the current
 * selection. The text is split into strings and looked up in the model's existing tag root, so
 * nothing is resolved through the task. The removal is queued with an empty add set and run by the
 * task manager as one named task. The action is enabled only while the selection flattens to at
 * least one taggable.
 */
package eltabex.gui.actions;

import java.awt.event.ActionEvent;
import java.util.Collection;
import java.util.Collections;
import java.util.Set;

import eltabex.Intl;
import eltabex.PyroMod;
import eltabex.EltaBex;
import eltabex.domain.tags.ITaggable;
import eltabex.domain.tags.Tag;
import eltabex.domain.tags.TagRoot;
import eltabex.domain.tags.TagsUtil;

import thunderheadeng.util.CompositeTask;

public class RemoveTagsAction extends ComponentSensitiveAction
{
	private static final long serialVersionUID = 1L;

	public RemoveTagsAction()
	{
		super(Intl.intl("Remove Tags..."));
		putValue(SHORT_DESCRIPTION, Intl.intl("Remove Tags"));
	}
	@Override
	public void actionPerformed(ActionEvent e)
	{
		EltaBex app = EltaBex.getApp();
		PyroMod pyMod = app.getMediator();
		EditTagsAction.ReceiveTextInputDialog dlg = EditTagsAction.newRemoveTagsDialog(app.getActiveFrame());
		// Only a modal result of 1 goes on; any other result leaves the model untouched.
		if(dlg.doModal() == 1)
		{
			Set<String> tagStrings = TagsUtil.splitStrings(dlg.getUserInput());

			TagRoot tagsRoot = pyMod.getTags();
			Set<Tag> removeTags = tagsRoot.getTagsForTagStrings(tagStrings);

			Collection<ITaggable> taggables = pyMod.getSelectionModel().flatten(ITaggable.class);
			CompositeTask task = new CompositeTask(pyMod);
			TagsUtil.queueAddRemoveTags(task, taggables, Collections.emptySet(), removeTags);
			pyMod.getTaskManager().exec(task, Intl.intl("Remove Tags"));
		}
	}
	@Override
	public void updateEnabled()
	{
		PyroMod pyMod = EltaBex.getApp().getMediator();
		setEnabled(!pyMod.getSelectionModel().flatten(ITaggable.class).isEmpty());
	}
}
