// Stand-in for the maker's GUI library, which cannot be had: a Swing text field.
package thunderheadeng.gui;

import javax.swing.JTextField;

public class guiTextField extends JTextField
{
	private static final long serialVersionUID = 1L;

	public guiTextField()
	{
		super(15);
	}
	public String getValue()
	{
		return getText();
	}
}
