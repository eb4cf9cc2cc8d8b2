package eltabex.gui.actions;

import javax.swing.AbstractAction;

/**
 * An action whose enabled state follows the program's state, updated by updateEnabled.
 */
public abstract class ComponentSensitiveAction extends AbstractAction
{
	private static final long serialVersionUID = 1L;

	public ComponentSensitiveAction(String name)
	{
		super(name);
	}
	public abstract void updateEnabled();
}
