/*
 * Edits twelve ParserSettings strings through a grid of labelled text fields in three groups:
 * section headings, account boundaries and entries to skip. The constructor copies each stored
 * pattern into its field, and collectSettings shows the dialog and afterwards copies every field
 * back into the same object. The field references and settings are package-visible because the
 * separate OK, Reset and Cancel listeners act on them directly: Reset blanks the fields, Cancel
 * clears settings so that the copy is skipped, and OK only disposes the dialog.
 */
package com.dalmezo.convert.swing;

import java.awt.BorderLayout;

import java.awt.Font;
import javax.swing.JButton;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.SwingConstants;
import javax.swing.border.EmptyBorder;

import net.miginfocom.swing.MigLayout;

import com.dalmezo.util.swing.BaseDialog;
import com.dalmezo.util.swing.HyperlinkButton;
import com.dalmezo.util.swing.PlaceholderTextField;
import com.dalmezo.convert.dates.ParserSettings;

/**
 * Dialog for the strings that mark sections, account boundaries and skipped entries in a PDF
 * statement. Opening it through showCentered or collectSettings returns the same
 * ParserSettings object with its fields overwritten, or null when the user cancels.
 */
public final class AdvancedPdfOptionsDialog extends BaseDialog {

	/**
	 * Package-visible so ResetButtonListener can blank them. collectSettings reads each one into
	 * the ParserSettings pattern of the same topic, except the two pairings noted where those
	 * fields are filled.
	 */
	PlaceholderTextField checksSection;
	PlaceholderTextField creditsSection;
	PlaceholderTextField debitsSection;
	PlaceholderTextField balanceSection;
	PlaceholderTextField transactionSection;
	PlaceholderTextField positionSection;
	PlaceholderTextField endAccount;
	PlaceholderTextField startAccount;
	PlaceholderTextField totalEntry;
	PlaceholderTextField balanceEntry;
	PlaceholderTextField otherSkipEntries;
	PlaceholderTextField otherDebitsSection;

	/**
	 * CancelButtonListener sets this to null, and that is how collectSettings tells a cancel from
	 * OK. While it is non-null it is the very object the caller passed in, and its fields get
	 * overwritten.
	 */
	ParserSettings settings;
	private JFrame frame;

	/**
	 * Every text field uses this as its preferred width in columns, so changing it widens all
	 * twelve together.
	 */
	private static int columnWidth = 40;

	public AdvancedPdfOptionsDialog(final JFrame frame, ParserSettings settings) {
		super(frame);

		super.setTitle("Advanced PDF Options");
		this.settings = settings;
		this.frame = frame;

		JPanel panel = new JPanel();
		panel.setLayout(new BorderLayout());

		getContentPane().add(panel,  BorderLayout.CENTER);

		JPanel innerPanel = new JPanel();
		innerPanel.setBorder(new EmptyBorder(10, 10, 10, 10));
		// The grid has three columns: an empty indent of 25, a label column between 90 and 130
		// wide, and a field column sized 150. Headings span all three. Each label is added with
		// skip so it starts in the label column, and its field follows on the same row until wrap
		// ends it.
		innerPanel.setLayout(new MigLayout("","[25][90:110:130][150]","[]"));

		JLabel label;



		label = new JLabel("   Enter the strings found in your PDF statement that identify the following sections");
		label.setHorizontalAlignment(SwingConstants.CENTER);
		label.setFont(ConverterFrame.smallDialogFont);
		innerPanel.add(label, "spanx 3, wrap");


		label = new JLabel("PDF Statement Section Identfication Strings ");
		label.setHorizontalAlignment(SwingConstants.CENTER);
		label.setFont(ConverterFrame.dialogFont);
		innerPanel.add(label, "spanx 3, wrap");

		label = new JLabel("Credits Section");
		label.setFont(ConverterFrame.smallDialogFont);
		label.setToolTipText("Text that is above the start of a section that has only credits");
		innerPanel.add(label, "skip");

		creditsSection = new PlaceholderTextField();
		// A stored pattern is shown only when it is non-null and longer than three characters. For
		// example, "Chk" or "" leaves the field empty. Because collectSettings copies every field
		// back, pressing OK then replaces that pattern with whatever the field holds. The same
		// rule applies to every field below.
		if(settings.creditsPattern!=null) {
			if(settings.creditsPattern.length() > 3)
				creditsSection.setText(settings.creditsPattern);
		}
		creditsSection.setFont(ConverterFrame.smallDialogFont);
		creditsSection.setColumns(columnWidth);
		creditsSection.setPlaceholder("Payments, Credits and Adjustments");
		creditsSection.setToolTipText(label.getToolTipText());
		innerPanel.add(creditsSection, "wrap");


		label = new JLabel("Debits Section");
		label.setFont(ConverterFrame.smallDialogFont);
		label.setToolTipText("Text that is above the start of a section that has only debits");
		innerPanel.add(label, "skip");

		debitsSection = new PlaceholderTextField();
		if(settings.debitsPattern!=null) {
			if(settings.debitsPattern.length() > 3)
				debitsSection.setText(settings.debitsPattern);;
		}
		debitsSection.setFont(ConverterFrame.smallDialogFont);
		debitsSection.setPlaceholder("Purchases and Other Debits");

		debitsSection.setColumns(columnWidth);
		debitsSection.setToolTipText(label.getToolTipText());

		innerPanel.add(debitsSection, "wrap");

		label = new JLabel("Other Debits Section");
		label.setFont(ConverterFrame.smallDialogFont);
		label.setToolTipText("Text that is above the start of a section that has other charges or debits");
		
		innerPanel.add(label, "skip");

		// This Other Debits field reads and writes chargesPattern.
		otherDebitsSection = new PlaceholderTextField();
		if(settings.chargesPattern!=null) {
			if(settings.chargesPattern.length() > 3)
				otherDebitsSection.setText(settings.chargesPattern);
		}
		otherDebitsSection.setFont(ConverterFrame.smallDialogFont);
		otherDebitsSection.setPlaceholder("Other Charges and Fees");

		otherDebitsSection.setColumns(columnWidth);
		otherDebitsSection.setToolTipText(label.getToolTipText());

		innerPanel.add(otherDebitsSection, "wrap");



		label = new JLabel("Transaction Section");
		label.setFont(ConverterFrame.smallDialogFont);
		label.setToolTipText("Text that is above the start of a section that has both credits and debits");

		innerPanel.add(label, "skip");

		transactionSection = new PlaceholderTextField();
		if(settings.transPattern!=null) {
			if(settings.transPattern.length() > 3)
				transactionSection.setText(settings.transPattern);
		}
		transactionSection.setFont(ConverterFrame.smallDialogFont);
		transactionSection.setPlaceholder("Account Transactions");
		transactionSection.setColumns(columnWidth);
		transactionSection.setPlaceholder("Activity");
		transactionSection.setToolTipText(label.getToolTipText());
		innerPanel.add(transactionSection, "wrap");


		label = new JLabel("Check Section");
		label.setFont(ConverterFrame.smallDialogFont);
		label.setToolTipText("Text that is above the start of a section with check numbers and amounts");

		innerPanel.add(label, "skip");

		checksSection = new PlaceholderTextField();
		if(settings.checksPattern!=null) {
			if(settings.checksPattern.length() > 3)
				checksSection.setText(settings.checksPattern);
		}
		checksSection.setToolTipText(label.getToolTipText());
		checksSection.setColumns(columnWidth);
		checksSection.setPlaceholder("Checks Written");
		checksSection.setFont(ConverterFrame.smallDialogFont);
		innerPanel.add(checksSection, "wrap");


		label = new JLabel("Balance Section");
		label.setFont(ConverterFrame.smallDialogFont);
		label.setToolTipText("Text that is above the start of a section with daily balances");

		innerPanel.add(label, "skip");

		balanceSection = new PlaceholderTextField();
		if(settings.balancesPattern!=null) {
			if(settings.balancesPattern.length() > 3)
				balanceSection.setText(settings.balancesPattern);
		}
		balanceSection.setToolTipText(label.getToolTipText());
		balanceSection.setPlaceholder("Daily Balances");
		balanceSection.setColumns(columnWidth);
		balanceSection.setFont(ConverterFrame.smallDialogFont);
		innerPanel.add(balanceSection, "wrap");

		label = new JLabel("Position Section");
		label.setFont(ConverterFrame.smallDialogFont);
		label.setToolTipText("Text that is above the start of a section with brokerage positions");

		innerPanel.add(label, "skip");

		positionSection = new PlaceholderTextField();
		if (settings.positionsPattern != null) {
			if (settings.positionsPattern.length() > 3)
				positionSection.setText(settings.positionsPattern);
		}
		positionSection.setToolTipText(label.getToolTipText());
		positionSection.setPlaceholder("Account Holdings");
		positionSection.setColumns(columnWidth);
		positionSection.setFont(ConverterFrame.smallDialogFont);
		innerPanel.add(positionSection, "wrap");

		// This is the second group. These two strings mark, per their tooltips, the part of a
		// multi-account statement to process, and they are read from startPattern and endPattern.
		label = new JLabel("Multi Account Identification Strings");
		label.setHorizontalAlignment(SwingConstants.CENTER);
		label.setFont(ConverterFrame.dialogFont);
		innerPanel.add(label, "spanx 3, wrap");

		label = new JLabel("Start Account");
		label.setFont(ConverterFrame.smallDialogFont);
		label.setToolTipText("Text line that is above the start of the account to be processed (only for PDF statments with multiple accounts).");

		innerPanel.add(label, "skip");

		startAccount = new PlaceholderTextField();
		if(settings.startPattern!=null) {
			if(settings.startPattern.length() > 3)
				startAccount.setText(settings.startPattern);
		}
		startAccount.setToolTipText(label.getToolTipText());
		startAccount.setPlaceholder("Regular Savings");
		startAccount.setColumns(columnWidth);
		startAccount.setFont(ConverterFrame.smallDialogFont);
		innerPanel.add(startAccount, "wrap");

		label = new JLabel("End Account");
		label.setFont(ConverterFrame.smallDialogFont);
		label.setToolTipText("Text line that is below the end of the account to be processed, such as the header for the next account (only for PDF statments with multiple accounts).");
		innerPanel.add(label, "skip");

		endAccount = new PlaceholderTextField();
		if(settings.endPattern!=null) {
			if(settings.endPattern.length() > 3)
				endAccount.setText(settings.endPattern);
		}
		endAccount.setToolTipText(label.getToolTipText());
		endAccount.setPlaceholder("Brokerage statement section");
		endAccount.setColumns(columnWidth);
		endAccount.setFont(ConverterFrame.smallDialogFont);
		innerPanel.add(endAccount, "wrap");



		// This is the third group, lines to be skipped. It continues in the same three columns as
		// the groups above.
		label = new JLabel("Entries that should be Skipped");
		label.setHorizontalAlignment(SwingConstants.CENTER);
		label.setFont(ConverterFrame.dialogFont);
		innerPanel.add(label, "spanx 3, wrap");

		label = new JLabel("Total Entry");
		label.setFont(ConverterFrame.smallDialogFont);
		label.setToolTipText("Text for a total");
		innerPanel.add(label, "skip");

		totalEntry = new PlaceholderTextField();
		if(settings.totalPattern!=null) {
			if(settings.totalPattern.length() > 3)
				totalEntry.setText(settings.totalPattern);
		}
		totalEntry.setToolTipText(label.getToolTipText());
		totalEntry.setPlaceholder("Total charges");
		totalEntry.setColumns(columnWidth);
		totalEntry.setFont(ConverterFrame.smallDialogFont);
		innerPanel.add(totalEntry, "wrap");

		label = new JLabel("Balance Entry");
		label.setFont(ConverterFrame.smallDialogFont);
		label.setToolTipText("Text for a balance");
		innerPanel.add(label, "skip");

		balanceEntry = new PlaceholderTextField();
		// The Balance Entry field reads and writes checksAltPattern, and collectSettings keeps the
		// same pairing.
		if(settings.checksAltPattern!=null) {
			if(settings.checksAltPattern.length() > 3)
				balanceEntry.setText(settings.checksAltPattern);
		}
		balanceEntry.setToolTipText(label.getToolTipText());
		balanceEntry.setPlaceholder("Balance as of");
		balanceEntry.setColumns(columnWidth);
		balanceEntry.setFont(ConverterFrame.smallDialogFont);
		innerPanel.add(balanceEntry, "wrap");

		label = new JLabel("Other entries to skip");
		label.setFont(ConverterFrame.smallDialogFont);
		label.setToolTipText("Text for other entries that should not be processed");
		innerPanel.add(label, "skip");

		otherSkipEntries = new PlaceholderTextField();
		if(settings.otherPattern!=null) {
			if(settings.otherPattern.length() > 3)
				otherSkipEntries.setText(settings.otherPattern);
		}
		// Unlike the other fields, this one is given no placeholder text.
		otherSkipEntries.setToolTipText(label.getToolTipText());
		otherSkipEntries.setColumns(columnWidth);
		otherSkipEntries.setFont(ConverterFrame.smallDialogFont);
		innerPanel.add(otherSkipEntries, "wrap");

		panel.add(innerPanel, BorderLayout.CENTER);

		JButton okButton = new HyperlinkButton("OK", ConverterFrame.dialogFont);
		JButton resetButton = new HyperlinkButton("Reset", ConverterFrame.dialogFont);
		JButton cancelButton = new HyperlinkButton("Cancel", ConverterFrame.dialogFont);

		// this.panel is the inherited BaseDialog field, not the local panel declared above. It is
		// created before addButtonTriple is called and is then placed at the south of the local
		// panel, below the grid.
		this.panel = new JPanel();
		super.addButtonTriple(okButton, resetButton, cancelButton);

		panel.add(this.panel,  BorderLayout.SOUTH);

		// OK and Cancel dispose the dialog. Reset leaves it open so the user can type new strings
		// before choosing.
		okButton.addActionListener(new OkButtonListener(this));
		resetButton.addActionListener(new ResetButtonListener(this));
		cancelButton.addActionListener(new CancelButtonListener(this));
	}

	/**
	 * Returns the caller's ParserSettings with all twelve patterns replaced by the field texts, or
	 * null after Cancel. Showing the dialog through setVisible alone would copy nothing back,
	 * because only this method reads the fields.
	 */
	public final ParserSettings collectSettings() {
		// This calls the BaseDialog version explicitly. An unqualified showCentered() would reach
		// the override below and recurse back into this method.
		super.showCentered();

		// The fields are read only after the display call returns. settings can be null here only
		// through CancelButtonListener, because the constructor has already dereferenced it.
		if(settings!=null) {

			// Every pattern is overwritten, including those whose fields are empty, so an old
			// value is never kept beside an empty field.
			settings.checksPattern = checksSection.getText();
			settings.creditsPattern = creditsSection.getText();
			settings.debitsPattern = debitsSection.getText();
			settings.chargesPattern = otherDebitsSection.getText();
			settings.transPattern = transactionSection.getText();
			settings.balancesPattern = balanceSection.getText();
			settings.positionsPattern = positionSection.getText();
			// balanceEntry goes back to checksAltPattern, and otherDebitsSection above goes back
			// to chargesPattern, matching how the constructor filled them.
			settings.checksAltPattern = balanceEntry.getText();
			settings.totalPattern = totalEntry.getText();
			settings.otherPattern = otherSkipEntries.getText();
			settings.startPattern = startAccount.getText();
			settings.endPattern = endAccount.getText();
		}

		return settings;

	}

	/**
	 * Routes the BaseDialog entry point through collectSettings. A caller holding this as a
	 * BaseDialog still gets the fields copied and receives the ParserSettings, or null, as the
	 * Object result.
	 */
	@Override
	public final Object showCentered() {
		return collectSettings();
	}

	/**
	 * The shared window fonts under the names this dialog uses.
	 */
	private static final class ConverterFrame {
		/**
		 * These are read once, when ConverterFrame is first used. If ConvertWindow's font fields
		 * were reassigned later, these would keep the earlier references.
		 */
		static final Font dialogFont = ConvertWindow.fontBody;
		static final Font smallDialogFont = ConvertWindow.fontSmall;
	}

}
