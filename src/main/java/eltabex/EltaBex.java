/*
 * Builds the main window on the Swing event thread: a list with one PyroObject per argument, and a
 * Tags menu of three actions. Each list selection is copied into the mediator's selection model
 * before every action rechecks whether it is enabled, so the actions read the selection from
 * PyroMod rather than from the list. The static instance lets actions and tasks reach the mediator
 * and the frame through getApp.
 */
package eltabex;

import javax.swing.DefaultListModel;
import javax.swing.JFrame;
import javax.swing.JList;
import javax.swing.JMenu;
import javax.swing.JMenuBar;
import javax.swing.JScrollPane;
import javax.swing.SwingUtilities;

import eltabex.domain.PyroObject;
import eltabex.gui.actions.AddTagsAction;
import eltabex.gui.actions.ComponentSensitiveAction;
import eltabex.gui.actions.EditTagsAction;
import eltabex.gui.actions.RemoveTagsAction;

/**
 * The program: each argument names one object of the model, listed in the main window.
 */
public class EltaBex
{
	private static EltaBex s_app;
	private final PyroMod d_pyMod = new PyroMod();
	private final JFrame d_frame = new JFrame("EltaBex");

	public static void main(String[] args)
	{
		SwingUtilities.invokeLater(() -> new EltaBex(args));
	}
	private EltaBex(String[] objNames)
	{
		// Set first, so getApp already answers while the actions below are created and first
		// updated; before this runs, getApp returns null.
		s_app = this;
		DefaultListModel<PyroObject> objs = new DefaultListModel<>();
		for(String name : objNames)
			objs.addElement(new PyroObject(name));
		JList<PyroObject> objList = new JList<>(objs);

		ComponentSensitiveAction[] actions = {new AddTagsAction(), new EditTagsAction(), new RemoveTagsAction()};
		JMenu tagsMenu = new JMenu(Intl.intl("Tags"));
		for(ComponentSensitiveAction action : actions)
		{
			tagsMenu.add(action);
			action.updateEnabled();
		}
		objList.addListSelectionListener(e -> {
			d_pyMod.getSelectionModel().setSelected(objList.getSelectedValuesList());
			for(ComponentSensitiveAction action : actions)
				action.updateEnabled();
		});

		JMenuBar menuBar = new JMenuBar();
		menuBar.add(tagsMenu);
		d_frame.setJMenuBar(menuBar);
		d_frame.add(new JScrollPane(objList));
		d_frame.setDefaultCloseOperation(JFrame.EXIT_ON_CLOSE);
		d_frame.setSize(400, 300);
		d_frame.setVisible(true);
	}
	public static EltaBex getApp()
	{
		return s_app;
	}
	public PyroMod getMediator()
	{
		return d_pyMod;
	}
	public JFrame getActiveFrame()
	{
		return d_frame;
	}
}
