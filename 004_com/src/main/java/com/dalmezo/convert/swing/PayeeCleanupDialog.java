/*
 * Builds a dialog of removal checkboxes, a minimum-digit field, a case selector and numbered
 * wildcard pattern fields, filled from a DescriptionCleaner and written back into that same
 * object. Every control edit goes to fireChanged, which, when a SettingsListener was passed in,
 * copies all controls into settings through saveSettings and reports them at once; the case radios
 * instead write caseMode themselves through their own listener classes. OK, Cancel, Reset and
 * window closing are handled by separate listener classes that reach the package-private fields
 * here. showDialog places and shows the dialog and returns settings.
 */
package com.dalmezo.convert.swing;

import java.awt.BorderLayout;
import java.awt.Container;
import java.awt.Dialog;
import java.awt.Dimension;
import java.awt.Font;
import java.awt.FlowLayout;
import java.awt.GridLayout;
import java.awt.Rectangle;
import java.awt.Toolkit;
import java.awt.Window;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.ButtonGroup;
import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JDialog;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JRadioButton;
import javax.swing.JScrollPane;
import javax.swing.JSeparator;
import javax.swing.JTextField;
import javax.swing.SwingConstants;
import javax.swing.border.EmptyBorder;
import javax.swing.event.DocumentEvent;
import javax.swing.event.DocumentListener;

import com.dalmezo.util.ImportUtils;
import com.dalmezo.util.swing.BaseDialog;
import com.dalmezo.util.swing.PlaceholderTextField;
import com.dalmezo.convert.currency.DescriptionCleaner;
import com.dalmezo.convert.account.ColumnMapping;
import com.dalmezo.convert.settings.CleanSettings;

import net.miginfocom.swing.MigLayout;

/**
 * Dialog for editing payee cleanup settings.
 */
public final class PayeeCleanupDialog extends BaseDialog implements ActionListener, DocumentListener
{
	/**
	 * Settings that are edited by this dialog.
	 */
	DescriptionCleaner settings; //!< Edited settings
	/**
	 * Holds the minimum digit count as text; saveSettings parses it with ImportUtils.parseAmount
	 * into smallNumbers.
	 */
	JTextField minDigitsField;
	/**
	 * The checkboxes are package-private so ResetListener can clear them; each maps to one boolean
	 * of settings in saveSettings.
	 */
	JCheckBox datesCheck;
	JCheckBox currencyCheck;
	JCheckBox phoneCheck;
	JCheckBox numbersWithLettersCheck;
	JCheckBox hashNumbersCheck;
	JCheckBox punctuationCheck;
	JCheckBox specialCharsCheck;
	JCheckBox stateAbbrCheck;
	JCheckBox extraSpacesCheck;
	JCheckBox repeatedWordsCheck;
	/**
	 * Its length is fixed in the constructor; saveSettings and ResetListener walk all of it, so
	 * every entry must be built before either runs.
	 */
	PlaceholderTextField[] patternFields; //!< Pattern fields, one for each editable rule
	
	/**
	 * OkListener and PayeeCleanupCancelListener also test it for null before telling it of OK or
	 * Cancel.
	 */
	SettingsListener listener; //!< Listener; while it is set, changes are saved at once
	/**
	 * Only its type and bounds are read, in showDialog, to choose modeless placement beside a
	 * JDialog owner.
	 */
	private Window owner; //!< Owner for modeless dialogs
	
	/**
	 * Constructor
	 * 
	 * @param owner Parent window frame
	 * @param version Version string; versions starting with "2" allow more rules
	 * @param existingSettings Current user settings
	 * @param settingsListener Told of live changes, OK and Cancel; may be null
	 */
	public PayeeCleanupDialog (final Window owner, final String version, final DescriptionCleaner existingSettings, final SettingsListener settingsListener)
	{
		super (owner);
		this.owner = owner;
		
		settings = existingSettings;
		// With a listener, fireChanged saves every edit at once and passes it on; without one,
		// edits reach settings only through OK, except caseMode, which the case listeners write
		// at once.
		listener = settingsListener;
		
		// Field count is min(100 if version starts with "2", else 10; the larger of
		// CleanSettings.maxRules and the saved rule count). Version "1.5" never gets more than 10
		// fields, even with 40 saved rules. version must not be null.
		final int maxRules = Math.max (CleanSettings.maxRules, settings.rules.size ());
		// Example: maxRules 15 and version "2.0" give min(100, 15) = 15 fields; fields past the
		// saved rules start empty.
		patternFields = new PlaceholderTextField[Math.min (version.startsWith ("2") ? 100 : 10, maxRules)];
		
		// Minimum and preferred size are the same 500 by 615; showDialog reads the preferred size
		// to place the dialog beside a dialog owner.
		setMinimumSize (new Dimension (500, 615));
		setPreferredSize (new Dimension (500, 615));
		setTitle ("Payee Cleanup Settings");
		
		final Container contentPane = getContentPane ();
		contentPane.setLayout (new BorderLayout (0, 0));
		
		final JPanel mainPanel = new JPanel ();
		mainPanel.setLayout (new BorderLayout (0, 0));
		getContentPane ().add (mainPanel, BorderLayout.CENTER);
		
		// Three columns: each label starts a row with "newline" and its control sits centred in
		// the next cell.
		final JPanel configButtonsPanel = new JPanel (new MigLayout ("", "[][][]", "[]"));
		
		JLabel label = new JLabel ("Remove words that are dates:");
		label.setFont (Fonts.BODY);
		configButtonsPanel.add (label, "newline");
		
		datesCheck = new JCheckBox ("");
		datesCheck.setFont (Fonts.BODY);
		// Every checkbox is preset from its settings flag; setSelected fires no action event, so
		// this presetting calls no fireChanged.
		datesCheck.setSelected (settings.noDates);
		datesCheck.addActionListener (this);
		configButtonsPanel.add (datesCheck, "center");
		
		label = new JLabel ("Remove words that are currency values:");
		label.setFont (Fonts.BODY);
		configButtonsPanel.add (label, "newline");
		
		currencyCheck = new JCheckBox ("");
		currencyCheck.setFont (Fonts.BODY);
		currencyCheck.setSelected (settings.noCurrency);
		currencyCheck.addActionListener (this);
		configButtonsPanel.add (currencyCheck, "center");
		
		label = new JLabel ("Remove phone numbers:");
		label.setFont (Fonts.BODY);
		configButtonsPanel.add (label, "newline");
		
		phoneCheck = new JCheckBox ("");
		phoneCheck.setFont (Fonts.BODY);
		phoneCheck.setSelected (settings.noPhones);
		phoneCheck.addActionListener (this);
		configButtonsPanel.add (phoneCheck, "center");
		
		label = new JLabel ("Remove two letter state abbreviations");
		label.setFont (Fonts.BODY);
		configButtonsPanel.add (label, "newline");
		
		stateAbbrCheck = new JCheckBox ("");
		stateAbbrCheck.setFont (Fonts.BODY);
		stateAbbrCheck.setSelected (settings.noStates);
		stateAbbrCheck.addActionListener (this);
		configButtonsPanel.add (stateAbbrCheck, "center");
		
		label = new JLabel ("Remove numbers that start with #:");
		label.setFont (Fonts.BODY);
		configButtonsPanel.add (label, "newline");
		
		hashNumbersCheck = new JCheckBox ("");
		hashNumbersCheck.setFont (Fonts.BODY);
		hashNumbersCheck.setSelected (settings.noPrefixNumbers);
		hashNumbersCheck.addActionListener (this);
		configButtonsPanel.add (hashNumbersCheck, "center");
		
		// The label shows DescriptionCleaner.punctuationChars itself, so the text always matches
		// what that constant holds.
		label = new JLabel ("Replace punctuation by spaces " + DescriptionCleaner.punctuationChars);
		label.setFont (Fonts.BODY);
		configButtonsPanel.add (label, "newline");
		
		punctuationCheck = new JCheckBox ("");
		punctuationCheck.setFont (Fonts.BODY);
		punctuationCheck.setSelected (settings.noPunctuation);
		punctuationCheck.addActionListener (this);
		configButtonsPanel.add (punctuationCheck, "center");
		
		label = new JLabel ("Remove special characters " + DescriptionCleaner.specialChars);
		label.setFont (Fonts.BODY);
		configButtonsPanel.add (label, "newline");
		
		specialCharsCheck = new JCheckBox ("");
		specialCharsCheck.setFont (Fonts.BODY);
		specialCharsCheck.setSelected (settings.noSpecial);
		specialCharsCheck.addActionListener (this);
		configButtonsPanel.add (specialCharsCheck, "center");
		
		label = new JLabel ("Remove numbers from words with letters:");
		label.setFont (Fonts.BODY);
		configButtonsPanel.add (label, "newline");
		
		numbersWithLettersCheck = new JCheckBox ("");
		numbersWithLettersCheck.setFont (Fonts.BODY);
		numbersWithLettersCheck.setSelected (settings.noNumbers);
		numbersWithLettersCheck.addActionListener (this);
		configButtonsPanel.add (numbersWithLettersCheck, "center");
		
		label = new JLabel ("Remove extra spaces:");
		label.setFont (Fonts.BODY);
		configButtonsPanel.add (label, "newline");
		
		extraSpacesCheck = new JCheckBox ("");
		extraSpacesCheck.setFont (Fonts.BODY);
		extraSpacesCheck.setSelected (settings.compress);
		extraSpacesCheck.addActionListener (this);
		configButtonsPanel.add (extraSpacesCheck, "center");
		
		label = new JLabel ("Remove numbers with fewer than ");
		label.setFont (Fonts.BODY);
		configButtonsPanel.add (label, "newline");
		
		// The "0" given here is replaced at once by settings.smallNumbers; that setText runs
		// before the document listener is added, so it fires no fireChanged.
		minDigitsField = new JTextField ("0", 2);
		minDigitsField.setFont (Fonts.BODY);
		minDigitsField.setText (settings.smallNumbers + "");
		minDigitsField.setToolTipText ("For example 5 would remove check numbers, 20 would remove sequence numbers");
		minDigitsField.addActionListener (this);
		// Each insert or removal in the text fires fireChanged, so with a listener every keystroke
		// saves and reports the settings.
		minDigitsField.getDocument ().addDocumentListener (this);
		configButtonsPanel.add (minDigitsField, "center");
		
		label = new JLabel ("digits ");
		label.setFont (Fonts.BODY);
		configButtonsPanel.add (label, "");
		
		label = new JLabel ("Change case:");
		label.setFont (Fonts.BODY);
		configButtonsPanel.add (label, "newline");
		
		// caseCheck and the three radios are local: their state reaches settings only as caseMode,
		// written by the case listener classes, never by saveSettings.
		final JCheckBox caseCheck = new JCheckBox ("");
		caseCheck.setFont (Fonts.BODY);
		caseCheck.setHorizontalTextPosition (SwingConstants.LEFT);
		configButtonsPanel.add (caseCheck, "center");
		
		final JRadioButton upperCaseButton = new JRadioButton ("UPPER CASE");
		upperCaseButton.setFont (Fonts.BODY);
		// split 3 puts the three radios in one new row, 10px in from the left.
		configButtonsPanel.add (upperCaseButton, "newline, gapx 10px, split 3");
		final JRadioButton titleCaseButton = new JRadioButton ("Title Case");
		titleCaseButton.setFont (Fonts.BODY);
		configButtonsPanel.add (titleCaseButton, "");
		final JRadioButton lowerCaseButton = new JRadioButton ("lower case");
		lowerCaseButton.setFont (Fonts.BODY);
		configButtonsPanel.add (lowerCaseButton, "");
		
		// The group keeps at most one case radio selected at a time.
		final ButtonGroup group = new ButtonGroup ();
		group.add (upperCaseButton);
		group.add (lowerCaseButton);
		group.add (titleCaseButton);
		
		// Case mode: negative is lower case, 0 leaves the case, 1 is title case, above 1 is upper case
		boolean buttonsActive = false;
		// Example: caseMode -3 selects lower case, 1 title case, 5 upper case; with 0 no radio is
		// selected and the box and radios start off.
		if (settings.caseMode != 0)
		{
			if (settings.caseMode < 0)
				lowerCaseButton.setSelected (true);
			else if (settings.caseMode > 1)
				upperCaseButton.setSelected (true);
			else
				titleCaseButton.setSelected (true);
			
			buttonsActive = true;
		}
		caseCheck.setSelected (buttonsActive);
		upperCaseButton.setEnabled (buttonsActive);
		lowerCaseButton.setEnabled (buttonsActive);
		titleCaseButton.setEnabled (buttonsActive);
		
		// These listeners write dialog.settings.caseMode directly, so case changes reach settings
		// even when no SettingsListener is set.
		caseCheck.addActionListener (new CaseToggleListener (this, caseCheck, upperCaseButton, lowerCaseButton, titleCaseButton));
		upperCaseButton.addActionListener (new UpperCaseListener (this, upperCaseButton));
		titleCaseButton.addActionListener (new TitleCaseListener (this, titleCaseButton));
		lowerCaseButton.addActionListener (new LowerCaseListener (this, lowerCaseButton));
		
		label = new JLabel ("Remove repeated words:");
		label.setFont (Fonts.BODY);
		configButtonsPanel.add (label, "newline");
		
		repeatedWordsCheck = new JCheckBox ("");
		repeatedWordsCheck.setFont (Fonts.BODY);
		repeatedWordsCheck.setSelected (settings.noRepeats);
		repeatedWordsCheck.addActionListener (this);
		configButtonsPanel.add (repeatedWordsCheck, "center");
		
		final JSeparator separator = new JSeparator (SwingConstants.HORIZONTAL);
		configButtonsPanel.add (separator, "newline");
		
		label = new JLabel ("Words or phrases to remove. Enter one per line, use ? and * as wildcards.");
		label.setFont (Fonts.BODY);
		configButtonsPanel.add (label, "newline");
		
		mainPanel.add (configButtonsPanel, BorderLayout.NORTH);
		
		// Pattern fields
		
		final JPanel contentWrapPanel = new JPanel (new GridLayout (0, 1, 0, 1));
		
		// One 15px column of number labels and one growing column of fields; "wrap 2" starts a new
		// row after each label and field pair.
		final JPanel patternsPanel = new JPanel ();
		patternsPanel.setBorder (new EmptyBorder (5, 15, 5, 15));
		patternsPanel.setLayout (new MigLayout ("wrap 2", "[15px]10px[grow,fill]", ""));
		
		final JLabel[] numberLabels = new JLabel[patternFields.length];
		for (int ii = 0; ii < patternFields.length; ++ii)
		{
			final int index = ii;
			// Labels count from 1, so field 0 shows "1.".
			numberLabels[ii] = new JLabel (Integer.toString (ii + 1) + ".");
			numberLabels[ii].setFont (Fonts.BODY);
			patternsPanel.add (numberLabels[ii]);
			
			patternFields[ii] = new PlaceholderTextField (" ", 30, Fonts.BODY);
			// The constructor is given a single space; setText clears it, so fields past the saved
			// rules start empty.
			patternFields[ii].setText ("");
			patternFields[ii].setToolTipText ("Use ? to match one character or * to complete words");
			
			// Fields line up with settings.rules by index; a rule whose label is null or one
			// character long leaves its field empty, matching saveSettings, which also drops
			// one-character patterns.
			if (index < settings.rules.size ())
			{
				ColumnMapping rule = (ColumnMapping) settings.rules.get (index);
				if (rule.label != null && rule.label.length () > 1)
					patternFields[ii].setText (rule.label);
			}
			patternFields[ii].setFont (Fonts.BODY);
			
			// Only the first five fields get example placeholders; with fewer fields the later
			// conditions never match.
			if (ii == 0) patternFields[ii].setPlaceholder ("Point of sale withdrawal");
			if (ii == 1) patternFields[ii].setPlaceholder ("checkcard purchase");
			if (ii == 2) patternFields[ii].setPlaceholder ("purchas*");
			if (ii == 3) patternFields[ii].setPlaceholder ("paypal ?");
			if (ii == 4) patternFields[ii].setPlaceholder ("sq ?");
			
			// Listeners are added after setText, so filling the fields here calls no fireChanged;
			// saveSettings reads all patternFields, and a save mid-build would meet entries still
			// null.
			patternFields[ii].addActionListener (this);
			patternFields[ii].getDocument ().addDocumentListener (this);
			
			patternsPanel.add (patternFields[ii]);
		}
		
		// The scroll pane lets all fields, up to 100, fit in the fixed dialog height.
		final JScrollPane scrollPane = new JScrollPane (patternsPanel);
		scrollPane.setBorder (new EmptyBorder (1, 3, 1, 3));
		contentWrapPanel.add (scrollPane);
		mainPanel.add (contentWrapPanel, BorderLayout.CENTER);
		
		// Buttons
		
		final JPanel buttonPane = new JPanel ();
		buttonPane.setBorder (null);
		buttonPane.setLayout (new FlowLayout (FlowLayout.RIGHT, 20, 15));
		
		final JButton okButton = new JButton ("OK");
		okButton.addActionListener (new OkListener (this));
		okButton.setActionCommand ("OK");
		
		final JButton cancelButton = new JButton ("Cancel");
		cancelButton.addActionListener (new PayeeCleanupCancelListener (this));
		cancelButton.setActionCommand ("Cancel");
		
		// Closing the window clicks this Cancel button, so closing and Cancel share one path.
		this.addWindowListener (new WindowCloseListener (this, cancelButton));
		
		// Reset clears the checkboxes, the digit field and the pattern fields but not the case
		// controls.
		final JButton resetButton = new JButton ("Reset");
		resetButton.addActionListener (new ResetListener (this));
		
		// On a system whose os.name contains "mac", Cancel comes first and OK last; elsewhere OK
		// comes first.
		if (System.getProperty ("os.name").toLowerCase ().contains ("mac"))
		{
			buttonPane.add (cancelButton);
			buttonPane.add (resetButton);
			buttonPane.add (okButton);
		}
		else
		{
			buttonPane.add (okButton);
			buttonPane.add (resetButton);
			buttonPane.add (cancelButton);
		}
		
		getRootPane ().setDefaultButton (okButton);
		mainPanel.add (buttonPane, BorderLayout.SOUTH);
	}
	
	/*
	 
	 Changed field. Save the settings at once if a listener is set.
	 
	 */
	public final void actionPerformed (final ActionEvent ev)
	{
		// Checkbox clicks and Enter in the text fields land here; all changes take the same path
		// through fireChanged.
		fireChanged ();
	}
	
	/*
	 
	 Changed field. Save the settings at once if a listener is set.
	 
	 */
	public final void insertUpdate (final DocumentEvent ev)
	{
		// Document events from the digit field and every pattern field, one per insert or removal.
		fireChanged ();
	}
	
	public final void removeUpdate (final DocumentEvent ev)
	{
		fireChanged ();
	}
	
	public final void changedUpdate (final DocumentEvent ev)
	{
		// Handled like an insert, so any document event triggers a save when a listener is set.
		fireChanged ();
	}
	
	/**
	 * Save the settings at once if a listener is set.
	 */
	final void fireChanged ()
	{
		// Without a listener this does nothing.
		if (listener != null)
		{
			// Saves first so settingsChanged receives the current control values; the false
			// argument is the same on every change.
			saveSettings ();
			listener.settingsChanged (settings, false);
		}
	}
	
	/**
	 * Save the settings.
	 */
	final void saveSettings ()
	{		
		// Reset sets this text to "0" before it is parsed here.
		settings.smallNumbers = ImportUtils.parseAmount (minDigitsField.getText ());
		settings.noDates = datesCheck.isSelected ();
		settings.noCurrency = currencyCheck.isSelected ();
		settings.noPhones = phoneCheck.isSelected ();
		settings.noNumbers = numbersWithLettersCheck.isSelected ();
		settings.noPrefixNumbers = hashNumbersCheck.isSelected ();
		settings.noPunctuation = punctuationCheck.isSelected ();
		settings.noSpecial = specialCharsCheck.isSelected ();
		settings.noStates = stateAbbrCheck.isSelected ();
		settings.noRepeats = repeatedWordsCheck.isSelected ();
		settings.compress = extraSpacesCheck.isSelected ();
		// loadEntries runs after the flags are copied and before the patterns are added to
		// settings.rules.
		settings.loadEntries ();
		
		// Read the patterns
		
		for (int ii = 0; ii < patternFields.length; ++ii)
		{
			String pattern = patternFields[ii].getText ();
			// Patterns of length 0 or 1 are skipped, so an emptied field adds no rule; each other
			// field adds a ColumnMapping with a null third argument.
			if (pattern.length () > 1)
				settings.rules.add (new ColumnMapping (settings, pattern, null));
		}	
	}
	
	/**
	 * Shows the dialog, modeless beside the owner when the owner is a dialog,
	 * and returns the settings.
	 */
	public final DescriptionCleaner showDialog () {
		// The preferred size, 500 by 615, is the size used for placement.
		Dimension dim = this.getPreferredSize();
		if (owner instanceof JDialog)
		{
			this.setSize (this.getPreferredSize ());
			Rectangle r = owner.getBounds();
			// Goes left of the owner if its x leaves room, else to its right. Example: owner at x
			// 600, width 400: 600 >= 500 gives x 100; owner at x 200 gives x 600.
			int x = r.x >= dim.width? r.x - dim.width: r.x + r.width;
			Dimension screen = Toolkit.getDefaultToolkit().getScreenSize ();
			// Shifts left so the right edge stays on screen; on a 1024-wide screen x 600 becomes
			// 524.
			if (x + dim.width > screen.width)
				x = screen.width - dim.width;
			// Centres vertically on the owner. Example: owner y 100, height 400: 100 + (400 - 615)
			// / 2 = 100 - 107 = -7, since integer division truncates.
			int y = r.y + (r.height - dim.height) / 2;
			this.setLocation (x, y);
			// Modeless, so setVisible returns at once and showDialog returns settings before the
			// user edits anything; changes then reach the caller through the listener.
			this.setModalityType (Dialog.ModalityType.MODELESS);
			this.setVisible (true);
		}
		else
			super.showCentered ();
		
		// The value of super.showCentered is ignored; settings is returned, null once Cancel has run.
		return this.settings;
	}

	/**
	 * showDialog calls BaseDialog's showCentered, not getResult, so this override causes
	 * no recursion.
	 */
	@Override
	public final Object getResult() {
		return this.showDialog ();
	}
	

	/**
	 * The shared window font under the name this dialog uses.
	 */
	private static final class Fonts
	{
		static final Font BODY = ConvertWindow.fontBody;
	}
}
