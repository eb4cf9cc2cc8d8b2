// Stand-in for the maker's GUI library, which cannot be had: lays out rows with a GridBagLayout.
package thunderheadeng.gui;

import java.awt.Component;
import java.awt.Container;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;

import javax.swing.Box;

public class GridBagHelper
{
	private final Container d_container;
	private int d_row;

	public GridBagHelper(Container container)
	{
		d_container = container;
		d_container.setLayout(new GridBagLayout());
	}
	/**
	 * Lays out one row; the last component stretches across the rest of it.
	 */
	public void addRow(Component... comps)
	{
		for(int i = 0; i < comps.length; i++)
		{
			GridBagConstraints gbc = new GridBagConstraints();
			gbc.gridx = i;
			gbc.gridy = d_row;
			gbc.anchor = GridBagConstraints.WEST;
			gbc.insets = new Insets(2, 2, 2, 2);
			if(i == comps.length - 1)
			{
				gbc.gridwidth = GridBagConstraints.REMAINDER;
				gbc.weightx = 1;
				gbc.fill = GridBagConstraints.HORIZONTAL;
			}
			d_container.add(comps[i], gbc);
		}
		d_row++;
	}
	/**
	 * Takes up the space below the rows, so that they stay at the top.
	 */
	public void finalizeRows()
	{
		GridBagConstraints gbc = new GridBagConstraints();
		gbc.gridy = d_row;
		gbc.weighty = 1;
		d_container.add(Box.createGlue(), gbc);
	}
}
