/*
 * Styled, append-only log that implements the status-text interface on a JTextPane. Every write
 * goes through insertText at the document end with one of six attribute sets: plain, info,
 * warning, error, and two shades for alternating rows. A blocked flag silences most writes, while
 * the EvenIfBlocked methods and appendlnError ignore it. A countdown limit caps plain appends and
 * rows.
 */
package com.dalmezo.convert.dialog;

import com.dalmezo.util.QTStatusText;

import java.awt.Color;

import javax.swing.JTextPane;
import javax.swing.text.AttributeSet;
import javax.swing.text.BadLocationException;
import javax.swing.text.SimpleAttributeSet;
import javax.swing.text.StyleConstants;
import javax.swing.text.StyledDocument;

public final class LogPane extends JTextPane implements QTStatusText {

	private StyledDocument doc;

	/**
	 * When true, writes other than errors and the EvenIfBlocked variants are dropped; block
	 * returns the old value so callers can restore it.
	 */
	private boolean blocked = false;
	/**
	 * Negative means unlimited. A positive value counts down once per plain append or row, and at
	 * zero those writes are dropped: setLimit(2) lets two appendln calls through and drops the
	 * third. Info, warning and error lines are not counted.
	 */
	private int limit = -1;
	/**
	 * 1 selects the shaded even-row style and 0 the white odd-row style; appendrow flips it after
	 * each call.
	 */
	private int rowParity = 1;

	/**
	 * These sets are static, so every LogPane shares them and each constructor writes the same
	 * values into them again.
	 */
	private static SimpleAttributeSet normalStyle = new SimpleAttributeSet();
	private static SimpleAttributeSet infoStyle = new SimpleAttributeSet();
	private static SimpleAttributeSet warnStyle = new SimpleAttributeSet();
	private static SimpleAttributeSet errorStyle = new SimpleAttributeSet();
	private static SimpleAttributeSet evenRowStyle = new SimpleAttributeSet();
	private static SimpleAttributeSet oddRowStyle = new SimpleAttributeSet();

	public LogPane() {
		super();

		StyleConstants.setFontFamily(normalStyle, "Lucida Console");
		StyleConstants.setFontSize(normalStyle, 13);
		StyleConstants.setForeground(normalStyle, Color.black);
		StyleConstants.setBackground(normalStyle, Color.white);

		StyleConstants.setFontFamily(infoStyle, "Dialog");
		StyleConstants.setFontSize(infoStyle, 14);
		StyleConstants.setForeground(infoStyle, Theme.INFO_COLOR );
		StyleConstants.setBackground(infoStyle, Color.white);

		StyleConstants.setFontFamily(warnStyle, "Dialog");
		StyleConstants.setFontSize(warnStyle, 14);
		StyleConstants.setForeground(warnStyle, Theme.WARN_COLOR);
		StyleConstants.setBackground(warnStyle, Color.white);

		StyleConstants.setFontFamily(errorStyle, "Dialog");
		StyleConstants.setFontSize(errorStyle, 14);
		StyleConstants.setBold(errorStyle, true);
		StyleConstants.setForeground(errorStyle, Theme.ERROR_COLOR);
		StyleConstants.setBackground(errorStyle, Color.white);

		StyleConstants.setFontFamily(evenRowStyle, "Lucida Console");
		StyleConstants.setFontSize(evenRowStyle, 13);
		StyleConstants.setForeground(evenRowStyle, Theme.LOG_FOREGROUND);
		StyleConstants.setBackground(evenRowStyle, Theme.LOG_BACKGROUND);

		StyleConstants.setFontFamily(oddRowStyle, "Lucida Console");
		StyleConstants.setFontSize(oddRowStyle, 13);
		StyleConstants.setForeground(oddRowStyle, Theme.LOG_FOREGROUND);
		StyleConstants.setBackground(oddRowStyle, Color.white);

		this.doc = super.getStyledDocument();
	}

	/*** Start of QTStatusText interface **/

	@Override
	public void newConversion(String sourceName) {
		appendln("----------------------------");
		appendlnImpt("Reading " + sourceName);
	}

	@Override
	public void append(String text) {
		if (!blocked) {
			if (limit >= 0) {
				if (limit == 0) {
					return;
				} else {
					limit--;
				}
			}
			insertText(text, normalStyle);
		}
	}

	@Override
	public void appendImpt(String text) {
		if (!blocked)
			insertText(text, infoStyle);
	}

	@Override
	public void appendlnImpt(String string) {
		if (!blocked)
			insertText(string + "\n", infoStyle);
	}

	@Override
	public void appendlnImptEvenIfBlocked(String string) {
		insertText(string + "\n", infoStyle); // append even if string is blocked
	}

	@Override
	public void appendlnWarn(String string) {
		if (!blocked)
			insertText(string + "\n", warnStyle);
	}

	@Override
	public void appendlnWarnEvenIfBlocked(String string) {
		insertText(string + "\n", warnStyle); // append even if string is blocked
	}

	@Override
	public void appendlnError(String text) {
		insertText(text + "\n", errorStyle);
	}

	private void insertText(String text, AttributeSet style) {
		try {
			// Always inserts at the current document length, so text appears in call order.
			this.doc.insertString(doc.getLength(), text, style);
		} catch (BadLocationException e) {
			e.printStackTrace();
		}
	}

	@Override
	public void appendln(String string) {
		append(string + "\n");
	}

	@Override
	public void appendrow(String string) {
		// The parity flip at the end also happens while blocked, so the shading sequence advances
		// for rows that were not shown. A row dropped by the limit returns before the flip.
		if (!blocked) {
			if (limit >= 0) {
				if (limit <= 0) {
					return;
				} else {
					limit--;
				}
			}

			// controls alternating row highlighting
			if (rowParity == 1) {
				insertText(string + "\n", evenRowStyle);
			}
			else {
				insertText(string + "\n", oddRowStyle);
			}
		}
		// switch parity for next line
		rowParity = 1 - rowParity;
	}

	@Override
	public void appendrowx(String string) {
		// Pre-flipping cancels appendrow's own flip, so this row repeats the previous row's shade
		// and the parity after the call is unchanged.
		rowParity = 1 - rowParity;
		appendrow(string);
	}

	@Override
	public void appendEvenIfBlocked(String string) /* Append even if blocked */
	{
		insertText(string, normalStyle);
	}

	@Override
	public void appendlnEvenIfBlocked(String string) /* AppendIn even if blocked */
	{
		appendEvenIfBlocked(string + "\n");
	}

	@Override
	public void close() {

	}

	@Override
	public int getLineCount() {
		return super.getDocument().getLength();
	}

	@Override
	public void setCaretPosition(int position) {
		super.setCaretPosition(position);
	}

	@Override
	public void setCaretPositionEnd() {
		// getLineCount returns the document length in characters, so this puts the caret after the
		// last character.
		super.setCaretPosition(getLineCount());
	}

	@Override
	public boolean block(boolean b) {
		boolean oldBlocked = blocked;
		blocked = b;
		return oldBlocked;
	}

	@Override
	public boolean isBlocked() {
		return blocked;
	}

	@Override
	public void setLimit(int i) {
		limit = i;
	}

}
