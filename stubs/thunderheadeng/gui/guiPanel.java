// Stand-in for the maker's GUI library, which cannot be had: a plain Swing panel.
package thunderheadeng.gui;

import javax.swing.JPanel;

public class guiPanel extends JPanel
{
	private static final long serialVersionUID = 1L;
}
