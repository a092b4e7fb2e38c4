package com.dalmezo.util.swing;

import java.awt.Dialog;
import java.awt.Dimension;
import java.awt.Frame;
import java.awt.Rectangle;
import java.awt.Window;

import javax.swing.JButton;
import javax.swing.JDialog;
import javax.swing.JFrame;
import javax.swing.JPanel;

public class BaseDialog extends JDialog
{
	protected JPanel panel;
	private Rectangle parentBounds;

	/**
	 * parent must be non-null, because copyOwnerBounds reads its bounds.
	 */
	public BaseDialog(final Window parent)
	{
		super(parent);
		copyOwnerBounds(parent);
	}

	public BaseDialog(final Window parent, final String title)
	{
		super(parent, title);
		copyOwnerBounds(parent);
	}

	private void copyOwnerBounds(final Window owner)
	{
		if (owner instanceof JFrame)
		{
			this.setIconImage(((Frame) owner).getIconImage());
		}
		// The owner bounds are captured once, so later moves of the owner do not change where
		// showCentered places the dialog.
		this.parentBounds = owner.getBounds();
	}

	public Object showCentered()
	{
		// centre on the owner, using the preferred size plus some padding
		final Dimension prefDim = getPreferredSize();

		// Example: owner at (100,100) sized 800x600, preferred size 380x270. The padded size is
		// 400x300, so the dialog goes to x 300, y 250.
		final Dimension correctedPrefDim = new Dimension(prefDim.width + 20, prefDim.height + 30);

		return showAt( 
			((this.parentBounds.width - correctedPrefDim.width) / 2) + this.parentBounds.x,
			((this.parentBounds.height - correctedPrefDim.height) / 2) + this.parentBounds.y );
	}

	/**
	 * Entry points of the subclasses. They forward one way (getResult to showDialog to
	 * showCentered), so an override of any of them is reached and none calls back into another.
	 */
	public Object showDialog()
	{
		return showCentered();
	}

	public Object getResult()
	{
		return showDialog();
	}

	public Object showModal()
	{
		return showCentered();
	}

	/**
	 * The size is the preferred size plus the padding showCentered centres by. Being modal,
	 * setVisible blocks until the dialog is hidden, and the method always returns null.
	 */
	public final Object showAt(final int x, final int y)
	{
		Dimension prefDim = getPreferredSize();
		this.setSize(prefDim.width + 20, prefDim.height + 30);
		setLocation(x, y);
		setModalityType(Dialog.ModalityType.APPLICATION_MODAL);
		setModal(true);
		this.setVisible(true);

		return null;
	}

	/**
	 * panel must be assigned before this call. On macOS the order is reversed, so button2 comes
	 * first.
	 */
	public final void addButtonPair(JButton button1, JButton button2)
	{
		final String os = System.getProperty("os.name").toLowerCase();
		if (os.contains("mac"))
		{
			this.panel.add(button2);
			this.panel.add(button1);
		}
		else
		{
			this.panel.add(button1);
			this.panel.add(button2);
		}
	}

	public final void addButtonTriple(JButton button1, JButton button2, JButton button3)
	{
		final String os = System.getProperty("os.name").toLowerCase();
		if (os.contains("mac"))
		{
			this.panel.add(button3);
			this.panel.add(button2);
			this.panel.add(button1);
		}
		else
		{
			this.panel.add(button1);
			this.panel.add(button2);
			this.panel.add(button3);
		}
	}

}
