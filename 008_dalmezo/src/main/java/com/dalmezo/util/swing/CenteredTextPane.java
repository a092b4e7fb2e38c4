package com.dalmezo.util.swing;

import java.awt.Color;
import java.awt.Dimension;
import java.awt.Font;

import javax.swing.JTextPane;
import javax.swing.text.BadLocationException;
import javax.swing.text.SimpleAttributeSet;
import javax.swing.text.StyleConstants;
import javax.swing.text.StyledDocument;

public final class CenteredTextPane extends JTextPane 
{

	private CenteredTextPane(final String text, final int width, final int alignment, final Font font, final Color color, final String tooltip)
	{
		super();
		
		final StyledDocument doc = (StyledDocument) super.getDocument();
		try {
			// Inserting at the end of the newly created, empty document. A BadLocationException is
			// only printed.
			doc.insertString( doc.getLength(), text, null );
		} catch (BadLocationException e) {
			e.printStackTrace();
		} 

		final SimpleAttributeSet attribs = new SimpleAttributeSet();
		StyleConstants.setAlignment(attribs, alignment);

		// The alignment covers the whole text already inserted, as a paragraph attribute.
		doc.setParagraphAttributes(0, doc.getLength(), attribs, false);


		super.setFont(font);

		// Giving the pane a width first lets the text wrap, so the preferred height that follows
		// counts the wrapped lines in the pane's font. The preferred width is then pinned to that
		// width.
		super.setSize(new Dimension(width, 10));
		super.setPreferredSize( new Dimension(width, super.getPreferredSize().height) );

		if (color != null)
		{
			super.setForeground(color);
		}
	}

	public CenteredTextPane(final String title, final int width, final int alignment, final Font font, final Color color)
	{
		this(title, width, alignment, font, color, null);
	}

}
