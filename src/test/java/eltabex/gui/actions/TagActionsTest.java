/*
 * Drives the real program. Each test launches EltaBex with three objects, selects rows of its list
 * on the event thread, starts a Tags menu action by name and waits for the guiDialog it shows. It
 * then types into the dialog's text fields, clicks a button and reads the objects' tags from the
 * list model. Each launch makes a new window, and getApp points at the latest one, which the
 * helpers use to find the menu.
 */
package eltabex.gui.actions;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.awt.Container;
import java.awt.Window;
import java.util.ArrayList;
import java.util.List;
import java.util.Set;

import javax.swing.AbstractButton;
import javax.swing.Action;
import javax.swing.JList;
import javax.swing.JMenuItem;
import javax.swing.JTextField;
import javax.swing.SwingUtilities;

import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

import eltabex.EltaBex;
import eltabex.domain.PyroObject;
import eltabex.domain.tags.TagsUtil;

import thunderheadeng.gui.guiDialog;

/**
 * Runs the tag actions from the Tags menu of the program's main window, answering their dialogs.
 */
class TagActionsTest
{
	private JList<PyroObject> d_objList;

	@BeforeEach
	void start() throws Exception
	{
		EltaBex.main(new String[] {"Wall", "Door", "Burner"});
		// main only queues the window's construction; waiting for an empty task on the event
		// thread makes sure that construction has run.
		SwingUtilities.invokeAndWait(() -> {});
		d_objList = find(EltaBex.getApp().getActiveFrame(), JList.class).get(0);
	}

	@Test
	void addTagsCreatesAndAssignsTagsAndCancelChangesNothing() throws Exception
	{
		select(0, 1);
		answer(open("Add Tags..."), "OK", "fire, steel");
		assertEquals(Set.of("fire", "steel"), tagNames(0));
		assertEquals(Set.of("fire", "steel"), tagNames(1));
		assertEquals(Set.of(), tagNames(2));
		assertEquals(2, EltaBex.getApp().getMediator().getTags().getTagsForTagStrings(Set.of("fire", "steel")).size());

		answer(open("Add Tags..."), "Cancel", "smoke");
		assertEquals(Set.of("fire", "steel"), tagNames(0));
		// New tags join the root only when the task runs, so a cancelled dialog leaves none
		// behind.
		assertNull(EltaBex.getApp().getMediator().getTags().getTag("smoke"));
	}

	@Test
	void removeTagsIgnoresUnknownNamesAndNeverCreatesThem() throws Exception
	{
		select(0, 1);
		answer(open("Add Tags..."), "OK", "fire, steel");
		select(0);
		// "ghost" names no tag, so it is skipped and not created; only the selected first object
		// loses "fire".
		answer(open("Remove Tags..."), "OK", "fire, ghost");
		assertEquals(Set.of("steel"), tagNames(0));
		assertEquals(Set.of("fire", "steel"), tagNames(1));
		assertNull(EltaBex.getApp().getMediator().getTags().getTag("ghost"));
	}

	@Test
	void editTagsSetsSharedTagsOrAddsAndRemovesMixedOnes() throws Exception
	{
		select(0, 1);
		answer(open("Add Tags..."), "OK", "fire, steel");
		List<JTextField> fields = open("Edit Tags...");
		assertEquals("fire, steel", fields.get(0).getText());
		assertFalse(fields.get(1).isVisible() || fields.get(2).isVisible());
		answer(fields, "OK", "smoke");
		assertEquals(Set.of("smoke"), tagNames(0));
		assertEquals(Set.of("smoke"), tagNames(1));

		select(0, 1, 2);
		fields = open("Edit Tags...");
		assertEquals("<mixed>", fields.get(0).getText());
		assertTrue(fields.get(1).isVisible() && fields.get(2).isVisible());
		// null keeps "<mixed>" in the first field. The second field's "hot" is added and the third
		// field's "smoke" is removed, so object 0 goes from smoke to hot and object 2 goes from no
		// tags to hot.
		answer(fields, "OK", null, "hot", "smoke");
		assertEquals(Set.of("hot"), tagNames(0));
		assertEquals(Set.of("hot"), tagNames(2));

		select(0);
		answer(open("Edit Tags..."), "OK", "");
		assertEquals(Set.of(), tagNames(0));
		assertEquals(Set.of("hot"), tagNames(1));
	}

	@Test
	void actionsAreEnabledOnlyWhileTaggablesAreSelected() throws Exception
	{
		List<JMenuItem> items = find(EltaBex.getApp().getActiveFrame().getJMenuBar().getMenu(0).getPopupMenu(), JMenuItem.class);
		assertEquals(3, items.size());
		items.forEach(item -> assertFalse(item.isEnabled()));
		select(2);
		items.forEach(item -> assertTrue(item.isEnabled()));
		select();
		items.forEach(item -> assertFalse(item.isEnabled()));
	}

	@Test
	void splitAndRenderGiveTheSameSetBack()
	{
		// The items " fire ", "", " steel", "fire " and " " lose the blanks, are trimmed, and the
		// two fires merge, leaving {fire, steel}.
		Set<String> strings = TagsUtil.splitStrings(" fire ,, steel,fire , ");
		assertEquals(Set.of("fire", "steel"), strings);
		assertEquals(strings, TagsUtil.splitStrings(TagsUtil.renderTagsAsString(strings)));
	}

	private void select(int... indices) throws Exception
	{
		SwingUtilities.invokeAndWait(() -> d_objList.setSelectedIndices(indices));
	}
	private Set<String> tagNames(int index)
	{
		return TagsUtil.tagsToStrings(d_objList.getModel().getElementAt(index).getTags());
	}
	/**
	 * Starts the Tags menu's action of that name, and returns the text fields of its dialog.
	 */
	private static List<JTextField> open(String name) throws Exception
	{
		for(JMenuItem item : find(EltaBex.getApp().getActiveFrame().getJMenuBar().getMenu(0).getPopupMenu(), JMenuItem.class))
		{
			Action action = item.getAction();
			if(name.equals(action.getValue(Action.NAME)))
				SwingUtilities.invokeLater(() -> action.actionPerformed(null));
		}
		// Up to 100 tries, 100 ms apart, which is about ten seconds, before failing.
		for(int tries = 0; tries < 100; tries++)
		{
			for(Window window : Window.getWindows())
			{
				// The first showing guiDialog is taken, and its fields come back in component
				// order.
				if(window instanceof guiDialog && window.isShowing())
					return find(window, JTextField.class);
			}
			Thread.sleep(100);
		}
		throw new AssertionError("no dialog for " + name);
	}
	/**
	 * Types the texts into the fields (null leaves one as it is), then presses the button.
	 */
	private static void answer(List<JTextField> fields, String button, String... texts) throws Exception
	{
		SwingUtilities.invokeAndWait(() -> {
			for(int i = 0; i < texts.length; i++)
			{
				if(texts[i] != null)
					fields.get(i).setText(texts[i]);
			}
			for(AbstractButton b : find(SwingUtilities.getWindowAncestor(fields.get(0)), AbstractButton.class))
			{
				if(button.equals(b.getText()))
					b.doClick();
			}
		});
		// A second wait lets events queued by the click run before the test reads any tags.
		SwingUtilities.invokeAndWait(() -> {});
	}
	/**
	 * Searches depth-first in component order; the cast to T is unchecked, so type must match T.
	 */
	private static <T> List<T> find(Container container, Class<? super T> type)
	{
		List<T> found = new ArrayList<>();
		for(java.awt.Component comp : container.getComponents())
		{
			if(type.isInstance(comp))
				found.add((T)comp);
			if(comp instanceof Container)
				found.addAll(find((Container)comp, type));
		}
		return found;
	}
}
