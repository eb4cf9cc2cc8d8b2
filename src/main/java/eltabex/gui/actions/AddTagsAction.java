/*
 * Prompts for a list of tag names and adds those tags to every taggable object in the current
 * selection. The text is split into strings and resolved to Tag objects against the model's tag
 * root through a composite task. The addition is then queued with an empty remove set and run by
 * the task manager as one named task. The action is enabled only while the selection flattens to
 * at least one taggable.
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
import eltabex.domain.tags.TagsUtil;

import thunderheadeng.util.CompositeTask;

public class AddTagsAction extends ComponentSensitiveAction
{
	private static final long serialVersionUID = 1L;

	public AddTagsAction()
	{
		super(Intl.intl("Add Tags..."));
		putValue(SHORT_DESCRIPTION, Intl.intl("Add Tags"));
	}
	@Override
	public void actionPerformed(ActionEvent e)
	{
		EltaBex app = EltaBex.getApp();
		PyroMod pyMod = app.getMediator();
		EditTagsAction.ReceiveTextInputDialog dlg = EditTagsAction.newAddTagsDialog(app.getActiveFrame());
		// Only a modal result of 1 goes on; any other result leaves the model untouched.
		if(dlg.doModal() == 1)
		{
			Set<String> tagStrings = TagsUtil.splitStrings(dlg.getUserInput());

			Collection<ITaggable> taggables = pyMod.getSelectionModel().flatten(ITaggable.class);
			CompositeTask task = new CompositeTask(pyMod);
			Set<Tag> addTags = TagsUtil.getTagsForStrings(
					task,
					pyMod.getTags(),
					tagStrings);

			TagsUtil.queueAddRemoveTags(task, taggables, addTags, Collections.emptySet());
			pyMod.getTaskManager().exec(task, Intl.intl("Add Tags"));
		}
	}
	@Override
	public void updateEnabled()
	{
		PyroMod pyMod = EltaBex.getApp().getMediator();
		setEnabled(!pyMod.getSelectionModel().flatten(ITaggable.class).isEmpty());
	}
}
