// Stand-in for the maker's GUI library, which cannot be had: only the members this project calls.
package thunderheadeng.gui;

import java.awt.BorderLayout;
import java.awt.FlowLayout;
import java.awt.Window;

import javax.swing.JButton;
import javax.swing.JDialog;
import javax.swing.JPanel;
import javax.swing.border.EmptyBorder;

import eltabex.Intl;

/**
 * A modal dialog with its content above a row of buttons. The buttons argument asks for an OK
 * button with 1 and a Cancel button with 8; doModal returns the code of the button that closed
 * it, or 0 for the window's close box.
 */
public class guiDialog extends JDialog
{
	private static final long serialVersionUID = 1L;
	private final guiPanel d_dialogPane = new guiPanel();
	private final JPanel d_buttonPane = new JPanel(new FlowLayout(FlowLayout.RIGHT));
	private int d_result;

	public guiDialog(Window owner, String title, int buttons)
	{
		super(owner, title, ModalityType.APPLICATION_MODAL);
		setDefaultCloseOperation(DISPOSE_ON_CLOSE);
		d_dialogPane.setBorder(new EmptyBorder(8, 8, 0, 8));
		add(d_dialogPane, BorderLayout.CENTER);
		add(d_buttonPane, BorderLayout.SOUTH);
		if((buttons & 1) != 0)
			addButton(Intl.intl("OK"), 1);
		if((buttons & 8) != 0)
			addButton(Intl.intl("Cancel"), 8);
	}
	private void addButton(String text, int code)
	{
		JButton button = new JButton(text);
		button.addActionListener(e -> {
			d_result = code;
			dispose();
		});
		d_buttonPane.add(button);
	}
	public guiPanel getDialogPane()
	{
		return d_dialogPane;
	}
	public int doModal()
	{
		d_result = 0;
		pack();
		setLocationRelativeTo(getOwner());
		setVisible(true);
		return d_result;
	}
}
