package com.dalmezo.util.gui;

import java.awt.Dialog;
import java.awt.Dimension;
import java.awt.Frame;
import java.awt.Rectangle;
import java.awt.Window;

import javax.swing.JDialog;
import javax.swing.JFrame;

/**
 * To override JDialog's behaviour of positioning in the top-left corner of the screen
 * Set size(width, height) & centre in parent frame/dialog.
 * This enhanced JDialog sizes itself, then centres.
 *
 */
public class CenteredDialog extends JDialog {
	/**
	 * Captured at construction, so later moves of the owner do not change where the dialog is
	 * centred.
	 */
	private Rectangle ownerBounds;

	/**
	 * Create with owner
	 * @param owner Window owner
	 * @see java.awt.Dialog
	 */
	public CenteredDialog(Window owner) {
		super(owner);
		initFromOwner(owner);
	}

	/**
	 * Create with owner and title
	 * @param owner Window owner
	 * @param title dialog title
	 */
	public CenteredDialog(Window owner, String title) {
		super(owner, title);
		initFromOwner(owner);
	}

  /**
   * The owner must be non-null; only a JFrame owner passes on its icon.
   */
  private void initFromOwner(Window owner) {
  	if (owner instanceof JFrame) {
  		setIconImage(((Frame) owner).getIconImage());
  	}
  	ownerBounds = owner.getBounds();
  }

	/**
	 * Show centered in owner, ignoring user settings
	 */
	public Object showCentered() {
		// For an owner at 0,0 sized 800x600 and a preferred size of 300x200, padding gives
		// 320x230, so x is 240 and y is 185.
		Dimension dialogPreferredSize = getPreferredSize();
		Dimension newSize = new Dimension(dialogPreferredSize.width + 20, dialogPreferredSize.height + 30);
		int newx = (ownerBounds.width - newSize.width)/2 + ownerBounds.x;
		int newy = (ownerBounds.height - newSize.height)/2 + ownerBounds.y;
		centerDialog(newx, newy);
		return null;
	}

	private void centerDialog(int x, int y) {
		setSize(getPreferredSize().width + 20, getPreferredSize().height + 30);
		setLocation(x, y);
		setModalityType(Dialog.ModalityType.APPLICATION_MODAL); //alt: DOCUMENT_MODAL /TOOLKIT_MODAL /MODELESS
		setModal(true);																					//redundant after setModalityType
		// Must come last: the dialog is modal, so this blocks until it closes, and size, place and
		// modality have to be set first.
		setVisible(true);
	}

}
