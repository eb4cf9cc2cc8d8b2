/*
 * Opens a dialog over the selected taggable objects that shows their shared tags, or a mixed
 * marker when they differ, and turns the user's edits into one composite task. When the objects
 * agree, only the set field shows, and its contents replace each object's tags. When they differ,
 * add and remove fields also appear, and their tags are added or removed without touching the
 * rest. The same file supplies a one-field text dialog with factory methods that the separate add
 * and remove actions use.
 */
package eltabex.gui.actions;

import java.awt.Component;
import java.awt.Dimension;
import java.awt.Window;
import java.awt.event.ActionEvent;
import java.util.Collection;
import java.util.Set;

import javax.swing.DefaultListCellRenderer;
import javax.swing.DefaultListModel;
import javax.swing.JList;
import javax.swing.JScrollPane;

import net.miginfocom.swing.MigLayout;

import eltabex.Intl;
import eltabex.PyroMod;
import eltabex.EltaBex;
import eltabex.domain.IPyroObject;
import eltabex.domain.tags.ITaggable;
import eltabex.domain.tags.Tag;
import eltabex.domain.tags.TagRoot;
import eltabex.domain.tags.TagsUtil;
import eltabex.gui.PyroGuiUtil;
import eltabex.util.Util;

import thunderheadeng.gui.GridBagHelper;
import thunderheadeng.gui.guiDialog;
import thunderheadeng.gui.guiLabel;
import thunderheadeng.gui.guiPanel;
import thunderheadeng.gui.guiTextField;
import thunderheadeng.util.CompositeTask;

public class EditTagsAction extends ComponentSensitiveAction
{
	private static final long serialVersionUID = 1L;

	public EditTagsAction()
	{
		super(Intl.intl("Edit Tags..."));
		putValue(SHORT_DESCRIPTION, Intl.intl("Edit Tags"));
	}
	@Override
	public void actionPerformed(ActionEvent e)
	{
		PyroMod pyMod = EltaBex.getApp().getMediator();
		EditTagsDialog editor = new EditTagsDialog(EltaBex.getApp().getActiveFrame(), pyMod);
		Collection<ITaggable> taggables = pyMod.getSelectionModel().flatten(ITaggable.class);
		editor.addTaggables(taggables);

		// Only a modal result of 1 applies changes.
		if(editor.doModal() == 1)
		{
			TagRoot tagsRoot = pyMod.getTags();

			CompositeTask<PyroMod> compTask = new CompositeTask<>(pyMod);
			// If the set field still holds the mixed marker, the replace step is skipped, e.g.
			// leaving <mixed> and typing b under Add Tags only adds b. Clearing the marker and
			// typing a, b replaces every object's tags with exactly a and b.
			if(!editor.isMixed())
			{
				// set tags
				Set<String> newBaseTags = editor.getTagsAsEntered();
				Set<Tag> assignTags = TagsUtil.getTagsForStrings(compTask, tagsRoot, newBaseTags);

				TagsUtil.queueEditTagsDirect(compTask, taggables, assignTags);
			}

			// adds/removes
			Set<String> adds = editor.getExplicitAdds();
			Set<String> removes = editor.getExplicitRemoves();
			// Adds are resolved through the task, as the set tags are, while removals are looked
			// up in the existing tag root only. They are queued after the set step in the same
			// task, so they apply on top of it.
			Set<Tag> addTags = TagsUtil.getTagsForStrings(compTask, tagsRoot, adds);
			Set<Tag> removeTags = tagsRoot.getTagsForTagStrings(removes);
			TagsUtil.queueAddRemoveTags(compTask, taggables, addTags, removeTags);

			pyMod.getTaskManager().exec(compTask, Intl.intl("Edit Tags"));
		}
	}
	@Override
	public void updateEnabled()
	{
		PyroMod pyMod = EltaBex.getApp().getMediator();
		setEnabled(!pyMod.getSelectionModel().flatten(ITaggable.class).isEmpty());
	}


	public static class EditTagsDialog extends guiDialog
	{
		private static final long serialVersionUID = 1L;
		/**
		 * The marker is localized, and isMixed compares the field against this same string, so
		 * both sides use one translation.
		 */
		private static final String s_mixedLbl = Intl.intl("<mixed>");

		private final PyroMod d_pyro;
		private final guiLabel d_setTagsLabel = new guiLabel(Intl.intl("Set Tags:")),
				d_addTagsLabel = new guiLabel(Intl.intl("Add Tags:")),
				d_removeTagsLabel = new guiLabel(Intl.intl("Remove Tags:"));
		private final guiTextField d_setTagsField = new guiTextField(),
				d_addTagsField = new guiTextField(),
				d_removeTagsField = new guiTextField();
		/**
		 * Holds the objects being edited for display in the list; addTaggables fills it.
		 */
		private final DefaultListModel<ITaggable> d_objListModel = new DefaultListModel<>();

		public EditTagsDialog(Window parent, PyroMod pyMod)
		{
			super(parent, Intl.intl("Edit Tags"), 9);
			setResizable(true);

			d_pyro = pyMod;
			// create object list
			JList<ITaggable> tagObjList = new JList<>(d_objListModel);
			tagObjList.setCellRenderer(new ObjectRenderer());
			JScrollPane tagObjScrollPane = new JScrollPane(tagObjList);
			// Keeps the object list at least 140 by 200 pixels when the resizable dialog shrinks.
			tagObjScrollPane.setMinimumSize(new Dimension(140, 200));

			// layout
			guiPanel mainPnl = getDialogPane();
			// The grid has three columns and four rows. The list fills column 0 across all rows,
			// labels sit in column 1 and fields in column 2, and the empty fourth row takes any
			// extra height.
			mainPnl.setLayout(new MigLayout(
					"insets 0, gap 6",
					"[grow][][grow]",
					"[][][][grow]"));
			mainPnl.add(tagObjScrollPane, "cell 0 0, spany 4, grow");
			mainPnl.add(d_setTagsLabel, "cell 1 0");
			mainPnl.add(d_setTagsField, "cell 2 0, growx, width pref*2, span");
			mainPnl.add(d_addTagsLabel, "cell 1 1");
			mainPnl.add(d_addTagsField, "cell 2 1, growx");
			mainPnl.add(d_removeTagsLabel, "cell 1 2");
			mainPnl.add(d_removeTagsField, "cell 2 2, growx");
		}
		private class ObjectRenderer extends DefaultListCellRenderer
		{
			private static final long serialVersionUID = 1L;

			@Override
			public Component getListCellRendererComponent(
					JList<?> list,
					Object value,
					int index,
					boolean isSelected,
					boolean cellHasFocus)
			{
				super.getListCellRendererComponent(list, value, index, isSelected, cellHasFocus);
				// The text is set after the icon request, so the object's name always replaces the
				// default string from the superclass.
				decorateCells(list, value, index, isSelected, cellHasFocus);
				return this;
			}
			private void decorateCells(
					final JList list,
					Object value,
					@SuppressWarnings("unused") int index,
					final boolean isSelected,
					final boolean cellHasFocus)
			{
				// get icon
				PyroGuiUtil.decorateCellRenderer(d_pyro, icons -> {
					// Called back by PyroGuiUtil with the enabled and disabled icons; the repaint
					// makes an icon that arrives later show up in the list.
					setIcon(icons[0]);
					setDisabledIcon(icons[1]);
					// update value
					list.repaint();
				}, value, this, isSelected, cellHasFocus);
				// Assumes every list value is an IPyroObject.
				IPyroObject obj = (IPyroObject)value;
				setText(Util.getName(obj));
			}

		}
		public void addTaggables(Collection<ITaggable> tagObjs)
		{
			// Objects are appended to any already listed, while the mixed check below looks only
			// at this call's collection.
			d_objListModel.addAll(tagObjs);
			// update set tags field
			if(tagObjs.isEmpty())
			{
				// With no objects, the add and remove fields keep whatever visibility they already
				// had.
				d_setTagsField.setText("");
			}
			else
			{
				// check whether all objects share the same tags
				Set<Tag> refTags = tagObjs.iterator().next().getTags();
				boolean isMixed = false;
				for(ITaggable obj : tagObjs)
				{
					Set<Tag> objTags = obj.getTags();
					if(!objTags.equals(refTags))
					{
						isMixed = true;
						break;
					}
				}
				if(isMixed)
					d_setTagsField.setText(s_mixedLbl);
				else
					d_setTagsField.setText(TagsUtil.renderTagsAsString(TagsUtil.tagsToStrings(refTags)));
				// update other field visibility
				d_addTagsLabel.setVisible(isMixed);
				d_addTagsField.setVisible(isMixed);
				d_removeTagsLabel.setVisible(isMixed);
				d_removeTagsField.setVisible(isMixed);
			}
		}
		public Set<String> getExplicitAdds()
		{
			return TagsUtil.splitStrings(d_addTagsField.getText().trim());
		}
		public Set<String> getExplicitRemoves()
		{
			return TagsUtil.splitStrings(d_removeTagsField.getText().trim());
		}
		public Set<String> getTagsAsEntered()
		{
			return TagsUtil.splitStrings(d_setTagsField.getText().trim());
		}
		public boolean isMixed()
		{
			// The comparison is on trimmed text, so spaces typed around the marker still count as
			// mixed.
			return d_setTagsField.getText().trim().equals(s_mixedLbl);
		}
	}


	/**
	 * Both factories build the same one-field dialog and differ only in the title, label and
	 * tooltip text.
	 */
	public static ReceiveTextInputDialog newAddTagsDialog(Window parent)
	{
		return new ReceiveTextInputDialog(
				parent,
				Intl.intl("Add Tags"),
				Intl.intl("Add Tags:"),
				Intl.intl("A list of all Tags to be added, if present."));
	}
	public static ReceiveTextInputDialog newRemoveTagsDialog(Window parent)
	{
		return new ReceiveTextInputDialog(
				parent,
				Intl.intl("Remove Tags"),
				Intl.intl("Remove Tags:"),
				Intl.intl("A list of all Tags to be removed, if present."));
	}

	public static class ReceiveTextInputDialog extends guiDialog
	{
		private static final long serialVersionUID = 1L;
		private final guiLabel description;
		private final guiTextField inputField = new guiTextField();

		public ReceiveTextInputDialog(Window owner, String title, String message, String tooltip)
		{
			super(owner, title, 9);
			// create UI
			description = new guiLabel(message);
			description.setToolTipText(tooltip);
			GridBagHelper gbh = new GridBagHelper(getDialogPane());
			// A single row: the label, which carries the tooltip, beside the input field.
			gbh.addRow(description, inputField);
			gbh.finalizeRows();
		}

		public String getUserInput()
		{
			// Returns the raw text; callers split it into tag strings.
			return inputField.getValue();
		}
	}
}
