/*
 * A styled text pane that serves both as the conversion log and as a file drop area. Each status
 * callback becomes appended text with its own font, weight and colour, and every write goes
 * through appendText, which inserts at the end of the document. The muted flag is set by setBusy
 * and cleared when a new file's message arrives; it silences most callbacks, but onFailure,
 * onDetail, onError, onNotice and onProgress write regardless. onWarning, onDebug and onTrace
 * share linesToSkip, which caps how many plain and code lines appear, and alternate, which stripes
 * the code lines.
 */
package com.dalmezo.convert.swing;

import java.awt.Color;
import java.awt.Font;
import java.awt.FontMetrics;
import java.awt.Graphics;

import javax.swing.JTextPane;
import javax.swing.text.AttributeSet;
import javax.swing.text.BadLocationException;
import javax.swing.text.SimpleAttributeSet;
import javax.swing.text.StyleConstants;
import javax.swing.text.StyledDocument;

import com.dalmezo.convert.dialog.Theme;
import com.dalmezo.util.StatusListener;

public final class LogPane extends JTextPane implements StatusListener
{
	/**
	 * Point sizes for the styles. normalStyle is built with infoSize, not normalSize.
	 */
	private int normalSize = 13, infoSize = 14, boldSize = 13, titleSize = 15;
	boolean muted = false;
	/**
	 * A linesToSkip below zero means there is no line limit. alternate flips between 1 and 0 to
	 * pick the shaded or plain code style.
	 */
	private int linesToSkip = -1, alternate = 1;

	private StyledDocument document;
	/**
	 * The style sets are static, so each new LogPane sets the same shared objects again in its
	 * constructor.
	 */
	private static SimpleAttributeSet normalStyle, boldStyle, titleStyle, graphSingleStyle, graphMultiStyle, noteStyle, codeStyle, plainCodeStyle;

	static
	{
		normalStyle = new SimpleAttributeSet();
		boldStyle = new SimpleAttributeSet();
		titleStyle = new SimpleAttributeSet();
		graphSingleStyle = new SimpleAttributeSet();
		graphMultiStyle = new SimpleAttributeSet();
		noteStyle = new SimpleAttributeSet();
		codeStyle = new SimpleAttributeSet();
		plainCodeStyle = new SimpleAttributeSet();
	}

	public LogPane()
	{
		//  initialize styles
		StyleConstants.setFontFamily(normalStyle, "Dialog");
		StyleConstants.setFontSize(normalStyle, infoSize);
		StyleConstants.setForeground(normalStyle, Color.black);
		StyleConstants.setBackground(normalStyle, Color.white);

		StyleConstants.setFontFamily(boldStyle, "Dialog");
		StyleConstants.setFontSize(boldStyle, boldSize);
		StyleConstants.setBold(boldStyle, true);
		StyleConstants.setForeground(boldStyle, Color.black);
		StyleConstants.setBackground(boldStyle, Color.white);

		StyleConstants.setFontFamily(titleStyle, "Dialog");
		StyleConstants.setFontSize(titleStyle, titleSize);
		StyleConstants.setBold(titleStyle, true);
		StyleConstants.setForeground(titleStyle, Theme.focusPaint);
		StyleConstants.setBackground(titleStyle, Color.white);

		StyleConstants.setFontFamily(graphSingleStyle, "Dialog");
		StyleConstants.setFontSize(graphSingleStyle, normalSize);
		StyleConstants.setBold(graphSingleStyle, true);
		StyleConstants.setForeground(graphSingleStyle, Theme.INFO_COLOR);
		StyleConstants.setBackground(graphSingleStyle, Color.white);

		StyleConstants.setFontFamily(graphMultiStyle, "Dialog");
		StyleConstants.setFontSize(graphMultiStyle, normalSize);
		StyleConstants.setBold(graphMultiStyle, true);
		StyleConstants.setForeground(graphMultiStyle, Theme.WARN_COLOR);
		StyleConstants.setBackground(graphMultiStyle, Color.white);

		StyleConstants.setFontFamily(noteStyle, "Dialog");
		StyleConstants.setFontSize(noteStyle, normalSize);
		StyleConstants.setBold(noteStyle, true);
		StyleConstants.setForeground(noteStyle, Theme.ERROR_COLOR);
		StyleConstants.setBackground(noteStyle, Color.white);

		StyleConstants.setFontFamily(codeStyle, "Lucida Console");
		StyleConstants.setFontSize(codeStyle, normalSize);
		StyleConstants.setForeground(codeStyle, Theme.LOG_FOREGROUND);
		StyleConstants.setBackground(codeStyle, Theme.LOG_BACKGROUND);

		StyleConstants.setFontFamily(plainCodeStyle, "Lucida Console");
		StyleConstants.setFontSize(plainCodeStyle, normalSize);
		StyleConstants.setForeground(plainCodeStyle, Theme.LOG_FOREGROUND);
		StyleConstants.setBackground(plainCodeStyle, Color.white);
		
		//  get document
        setOpaque(false);
		document = (StyledDocument)super.getStyledDocument();
	}
	
    /**
     * Fills the pane white and draws a large "Drop Zone" label, then lets the superclass paint the
     * document text on top. This works because the pane is made non-opaque in the constructor, so
     * the superclass does not paint over the label with its own background.
     */
    @Override
    protected final void paintComponent(final Graphics graphics)
    {
    	graphics.setColor(Color.WHITE);
    	int w = this.getWidth();
    	int h = this.getHeight();
        graphics.fillRect(0, 0, w, h);
        String t = "Drop Zone";
        graphics.setColor(Theme.controlPaint);
    	Font f = new Font("Arial Black", Font.BOLD, 100);
    	FontMetrics fm = graphics.getFontMetrics(f);
    	// Example: width 700 and a text width of 600 give x = 350 - 300 = 50. The y formula puts
    	// the vertical centre of the text at three quarters of the height.
    	int x = w / 2 - fm.stringWidth(t) / 2;
    	int y = h * 3 / 4 - fm.getHeight() / 2 + fm.getAscent();
    	graphics.setFont(f);
    	graphics.drawString(t, x, y);
        super.paintComponent(graphics);
    }
    
	@Override
	public final void onMessage(final String filename)
	{
		// A new file starts a new run: a second pass that ended with nothing written leaves the log muted.
		muted = false;
		onInfo("----------------------------");
		onSuccess("Reading " + filename);
	}
	
	@Override
	public final void onWarning(final String text)
	{
		if(!muted)
		{
			// While a limit is active, a count of zero drops the line and a positive count is
			// decremented. Once the count runs out, no further warning lines appear.
			if(linesToSkip >= 0)
			{
				if(linesToSkip == 0) return;
				else --linesToSkip;
			}
			
			appendText(text, normalStyle);
		}
	}

	@Override
	public final void onAlert(final String text)
	{
		if(!muted) appendText(text, graphSingleStyle);
	}

	public final void logBold(final String text)
	{
		if(!muted) appendText(text, boldStyle);
	}

	public final void logTitle(final String text)
	{
		if(!muted) appendText(text, titleStyle);
	}

	@Override
	public final void onSuccess(final String text)
	{
		if(!muted) appendText(text + "\n", graphSingleStyle);
	}
	
	@Override
	public final void onFailure(final String text)
	{
		// Unlike onSuccess, failure text is written even while muted.
		appendText(text + "\n", graphSingleStyle);
	}

	@Override
	public final void onCaution(final String text)
	{
		if(!muted) appendText(text + "\n", graphMultiStyle);
	}
	
	@Override
	public final void onDetail(final String text)
	{
		appendText(text + "\n", graphMultiStyle);
	}

	@Override
	public final void onError(final String text)
	{
		appendText(text + "\n", noteStyle);
	}
	
	private void appendText(final String text, final AttributeSet style)
	{
		try
		{
			// Inserting at getLength keeps output in arrival order. A bad offset is only printed
			// and never rethrown.
			document.insertString(document.getLength(), text, style);
		}
		catch(final BadLocationException ble)
		{
			ble.printStackTrace();
		}
	}

	@Override
	public final void onInfo(final String text)
	{
		// Adds a newline and goes through onWarning, so info lines obey the same mute and line
		// limit.
		onWarning(text + "\n");
	}
	
	@Override
	public final void onDebug(final String text)
	{
		if(!muted) 
		{
			// This is the same limit as in onWarning. Inside this branch the value is not
			// negative, so <= 0 behaves like == 0.
			if(linesToSkip >= 0)
			{
				if(linesToSkip <= 0) return;
				else --linesToSkip;
			}
			
			if(alternate == 1) appendText(text + "\n", codeStyle);
			else appendText(text + "\n", plainCodeStyle);
		}
		// The stripe flips even while muted, but not when the line limit returns early above.
		alternate = 1 - alternate;
	}
	
	@Override
	public final void onTrace(final String text)
	{
		// The pre-flip cancels the flip inside onDebug, so a trace line repeats the previous
		// line's style. Example: a debug line printed shaded leaves alternate at 0; a trace then
		// sets it to 1, prints shaded and leaves 0, so the next debug line is plain.
		alternate = 1 - alternate;
		onDebug(text);
	}
	
	@Override
	public final void onNotice(final String text)
	{
		appendText(text, normalStyle);
	}
	
	@Override
	public final void onProgress(final String text)
	{
		onNotice(text + "\n");
	}
	
	@Override
	public final void setCaretPosition(final int position)
	{
		super.setCaretPosition(position);
	}
	
	@Override
	public final void onReset()
	{
		// Puts the caret after the last character, where the newest output ends.
		super.setCaretPosition(super.getDocument().getLength());
	}
	@Override
	public final void onDone()
	{
		// Nothing to close: the pane stays on screen for further output.
	}

	@Override
	public final void setBusy(final boolean busy)
	{
		// While busy, every callback that checks muted drops its text; onMessage clears the flag
		// again.
		muted = busy;
	}

	// Names the main window uses for its start-up text.
	public final void appendTitle(final String text)
	{
		logTitle(text);
	}

	public final void appendHeading(final String text)
	{
		onAlert(text);
	}

	/**
	 * A plain append with no newline, subject to mute and the line limit.
	 */
	public final void append(final String text)
	{
		onWarning(text);
	}

	public final void appendBold(final String text)
	{
		logBold(text);
	}

	public final void appendLine(final String text)
	{
		onInfo(text);
	}

	/**
	 * Ends a task by moving the caret to the end; the log text itself is left unchanged.
	 */
	public final void completeTask()
	{
		onReset();
	}
}
