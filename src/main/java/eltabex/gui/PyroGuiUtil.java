package eltabex.gui;

import java.awt.image.BufferedImage;
import java.util.HashMap;
import java.util.Map;
import java.util.function.Consumer;

import javax.swing.Icon;
import javax.swing.ImageIcon;
import javax.swing.JLabel;

import eltabex.PyroMod;

public class PyroGuiUtil
{
	/**
	 * Icons by object type. Their art is missing, so they are blank placeholders.
	 */
	private static final Map<Class<?>, Icon[]> s_icons = new HashMap<>();

	/**
	 * Gives the cell the object's icons. When they only now become available, they are handed
	 * to iconsReady instead, so that it can repaint the list once.
	 */
	public static void decorateCellRenderer(
			@SuppressWarnings("unused") PyroMod pyMod,
			Consumer<Icon[]> iconsReady,
			Object value,
			JLabel renderer,
			@SuppressWarnings("unused") boolean isSelected,
			@SuppressWarnings("unused") boolean cellHasFocus)
	{
		Icon[] icons = s_icons.get(value.getClass());
		if(icons != null)
		{
			renderer.setIcon(icons[0]);
			renderer.setDisabledIcon(icons[1]);
			return;
		}
		icons = new Icon[] {newBlankIcon(), newBlankIcon()};
		s_icons.put(value.getClass(), icons);
		iconsReady.accept(icons);
	}
	private static Icon newBlankIcon()
	{
		return new ImageIcon(new BufferedImage(16, 16, BufferedImage.TYPE_INT_ARGB));
	}
}
