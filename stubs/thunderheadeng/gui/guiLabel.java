// Stand-in for the maker's GUI library, which cannot be had: a plain Swing label.
package thunderheadeng.gui;

import javax.swing.JLabel;

public class guiLabel extends JLabel
{
	private static final long serialVersionUID = 1L;

	public guiLabel(String text)
	{
		super(text);
	}
}
