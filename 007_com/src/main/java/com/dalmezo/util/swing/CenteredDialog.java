/*
 * Modal dialog that records its owner's bounds when it is built and, when shown, sizes itself from
 * its preferred size plus padding and centres itself on those recorded bounds.
 */
package com.dalmezo.util.swing;

import java.awt.Dialog;
import java.awt.Dimension;
import java.awt.Frame;
import java.awt.Rectangle;
import java.awt.Window;

import javax.swing.JDialog;
import javax.swing.JFrame;

public class CenteredDialog extends JDialog
{
	private Rectangle ownerBounds;

	public CenteredDialog( Window owner )
	{
		super( owner );
		initFromOwner( owner );
	}

	public CenteredDialog( Window owner, String title )
	{
		super( owner, title );
		initFromOwner( owner );
	}

	private void initFromOwner( Window owner )
	{
		if ( owner instanceof JFrame )
		{
			this.setIconImage( ( (Frame) owner ).getIconImage() );
		}
		// The bounds are read only here, so moving the owner after construction does not change
		// where the dialog appears.
		this.ownerBounds = owner.getBounds();
	}

	public Object showCentered()
	{
		Dimension prefSize = this.getPreferredSize();
		int border = 10;
		// The position is centred over the owner using the padded size
		Dimension dialogSize = new Dimension( prefSize.width + ( 2 * border ), prefSize.height + border + 20 );
		// For example, an owner at x 100 and width 800 with a preferred width of 380 gives a width
		// of 400 and x = 100 + 200 = 300.
		int x = this.ownerBounds.x + ( ( this.ownerBounds.width - dialogSize.width ) / 2 );
		int y = this.ownerBounds.y + ( ( this.ownerBounds.height - dialogSize.height ) / 2 );
		this.setSize( dialogSize );
		this.setLocation( x, y );
		this.setModalityType( Dialog.ModalityType.APPLICATION_MODAL );
		this.setModal( true );
		// The dialog is modal, so this call blocks until it is closed; the method then returns
		// null.
		this.setVisible( true );
		return null;
	}

}
