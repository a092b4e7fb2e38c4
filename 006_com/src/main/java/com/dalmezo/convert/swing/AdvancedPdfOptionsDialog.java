/*
 * Builds a form that edits the text markers of a ConversionContext used to find sections, accounts
 * and skipped entries in PDF statements, and writes them back into that same context. The
 * constructor lays out twelve HintTextFields in a three-column MigLayout, prefilling each from the
 * matching settings field. applyToSettings shows the dialog through BaseDialog.showDialog, then
 * copies every field's text into the settings and returns that object; the showDialog override
 * routes callers through this path. The OK, Reset and Cancel buttons hand this dialog to separate
 * listener classes.
 */
package com.dalmezo.convert.swing;

import java.awt.BorderLayout;

import javax.swing.JButton;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.SwingConstants;
import javax.swing.border.EmptyBorder;

import com.dalmezo.convert.account.ConversionContext;
import com.dalmezo.util.ui.ActionButton;
import com.dalmezo.util.ui.BaseDialog;
import com.dalmezo.util.ui.HintTextField;

import net.miginfocom.swing.MigLayout;

public final class AdvancedPdfOptionsDialog extends BaseDialog {
	/**
	 * The twelve inputs, one per string field of the ConversionContext; applyToSettings reads all
	 * twelve back by these names.
	 */
	HintTextField checks, credits, debits, balance, transactions, position, endAccount, startAccount,
		totalEntry, balanceEntry, skipEntries, otherDebits;
	/**
	 * The context being edited. The constructor reads it directly, so it must not be null there;
	 * applyToSettings writes into and returns this same instance.
	 */
	ConversionContext settings = null;
	private JFrame owner;
	/**
	 * Width in text columns given to every field, so the twelve inputs line up at one size.
	 */
	private static int fieldColumns = 40;
	
	public AdvancedPdfOptionsDialog(JFrame owner, ConversionContext settings){
		super(owner);
		
		this.setTitle("Advanced PDF Options");
		this.settings = settings;
		this.owner = owner;
		
		JPanel panel = new JPanel();
		this.getContentPane().add(panel,BorderLayout.CENTER);
		panel.setLayout(new BorderLayout());
		
		JPanel fields = new JPanel();
		fields.setBorder(new EmptyBorder(10,10,10,10));
		// Column one is a 25-pixel indent filled by the "skip" constraint on each label. Column
		// two holds the labels at 90 to 130 pixels, preferring 110. Column three holds the
		// 150-pixel fields. Headings span all three columns, and "wrap" ends each row.
		fields.setLayout(new MigLayout("","[25][90:110:130][150]", "[]"));
		
		JLabel lab = new JLabel("   Enter the strings found in your PDF statement that identify the following sections");
		lab.setHorizontalAlignment(SwingConstants.CENTER);
		lab.setFont(Fonts.SMALL_FONT);
		fields.add(lab,"spanx 3, wrap");
		lab = new JLabel("PDF Statement Section Identfication Strings ");
		lab.setHorizontalAlignment(SwingConstants.CENTER);
		lab.setFont(Fonts.BODY_FONT);
		fields.add(lab,"spanx 3, wrap");
		
		lab = new JLabel("Credits Section");
		lab.setFont(Fonts.SMALL_FONT);
		lab.setToolTipText("Text that is above the start of a section that has only credits");
		fields.add(lab,"skip");
		credits = new HintTextField();
		// A stored value is shown only if it is longer than three characters. For example, "Fee"
		// (3) leaves the field empty, and applyToSettings then replaces it with the field's text.
		// "Fees" (4) is shown.
		if(settings.credits != null && settings.credits.length() > 3)
			credits.setText(settings.credits);
		credits.setFont(Fonts.SMALL_FONT);
		credits.setColumns(fieldColumns);
		credits.setHint("Payments, Credits and Adjustments");
		// Each field reuses its label's tooltip, so hovering the label or the field gives the same
		// explanation.
		credits.setToolTipText(lab.getToolTipText());
		fields.add(credits, "wrap");
		
		lab = new JLabel("Debits Section");
		lab.setFont(Fonts.SMALL_FONT);
		lab.setToolTipText("Text that is above the start of a section that has only debits");
		fields.add(lab,"skip");
		debits = new HintTextField();
		if(settings.debits != null && settings.debits.length() > 3)
			debits.setText(settings.debits);
		debits.setFont(Fonts.SMALL_FONT);
		debits.setHint("Purchases and Other Debits");
		debits.setColumns(fieldColumns);
		debits.setToolTipText(lab.getToolTipText());
		fields.add(debits, "wrap");
		
		lab = new JLabel("Other Debits Section");
		lab.setFont(Fonts.SMALL_FONT);
		lab.setToolTipText("Text that is above the start of a section that has other charges or debits");
		fields.add(lab,"skip");
		otherDebits = new HintTextField();
		if(settings.otherDebits != null && settings.otherDebits.length() > 3)
			otherDebits.setText(settings.otherDebits);
		otherDebits.setFont(Fonts.SMALL_FONT);
		otherDebits.setHint("Other Charges and Fees");
		otherDebits.setColumns(fieldColumns);
		otherDebits.setToolTipText(lab.getToolTipText());
		fields.add(otherDebits, "wrap");
		
		lab = new JLabel("Transaction Section");
		lab.setFont(Fonts.SMALL_FONT);
		lab.setToolTipText("Text that is above the start of a section that has both credits and debits");
		fields.add(lab,"skip");
		transactions = new HintTextField();
		if(settings.transactions != null && settings.transactions.length() > 3)
			transactions.setText(settings.transactions);
		transactions.setFont(Fonts.SMALL_FONT);
		transactions.setHint("Account Transactions");
		transactions.setColumns(fieldColumns);
		transactions.setHint("Activity");
		transactions.setToolTipText(lab.getToolTipText());
		fields.add(transactions, "wrap");
		
		lab = new JLabel("Check Section");
		lab.setFont(Fonts.SMALL_FONT);
		lab.setToolTipText("Text that is above the start of a section with check numbers and amounts");
		fields.add(lab,"skip");
		checks = new HintTextField();
		if(settings.checks != null && settings.checks.length() > 3)
			checks.setText(settings.checks);
		checks.setToolTipText(lab.getToolTipText());
		checks.setColumns(fieldColumns);
		checks.setHint("Checks Written");
		checks.setFont(Fonts.SMALL_FONT);
		fields.add(checks, "wrap");
		
		lab = new JLabel("Balance Section");
		lab.setFont(Fonts.SMALL_FONT);
		lab.setToolTipText("Text that is above the start of a section with daily balances");
		fields.add(lab,"skip");
		balance = new HintTextField();
		if(settings.balance != null && settings.balance.length() > 3)
			balance.setText(settings.balance);
		balance.setToolTipText(lab.getToolTipText());
		balance.setHint("Daily Balances");
		balance.setColumns(fieldColumns);
		balance.setFont(Fonts.SMALL_FONT);
		fields.add(balance, "wrap");
		
		lab = new JLabel("Position Section");
		lab.setFont(Fonts.SMALL_FONT);
		lab.setToolTipText("Text that is above the start of a section with brokerage positions");
		fields.add(lab,"skip");
		position = new HintTextField();
		if(settings.position != null && settings.position.length() > 3)
			position.setText(settings.position);
		position.setToolTipText(lab.getToolTipText());
		position.setHint("Account Holdings");
		position.setColumns(fieldColumns);
		position.setFont(Fonts.SMALL_FONT);
		fields.add(position, "wrap");
		
		lab = new JLabel("Multi Account Identification Strings");
		lab.setHorizontalAlignment(SwingConstants.CENTER);
		lab.setFont(Fonts.BODY_FONT);
		fields.add(lab,"spanx 3, wrap");
		
		lab = new JLabel("Start Account");
		lab.setFont(Fonts.SMALL_FONT);
		// The start and end account markers only matter for statements that hold several accounts,
		// as the tooltips say.
		lab.setToolTipText("Text line that is above the start of the account to be processed (only for PDF statments with multiple accounts).");
		fields.add(lab,"skip");
		startAccount = new HintTextField();
		if(settings.startAccount != null && settings.startAccount.length() > 3)
			startAccount.setText(settings.startAccount);
		startAccount.setToolTipText(lab.getToolTipText());
		startAccount.setHint("Regular Savings");
		startAccount.setColumns(fieldColumns);
		startAccount.setFont(Fonts.SMALL_FONT);
		fields.add(startAccount, "wrap");
		
		lab = new JLabel("End Account");
		lab.setFont(Fonts.SMALL_FONT);
		lab.setToolTipText("Text line that is below the end of the account to be processed, such as the header for the next account (only for PDF statments with multiple accounts).");
		fields.add(lab,"skip");
		endAccount = new HintTextField();
		if(settings.endAccount != null && settings.endAccount.length() > 3)
			endAccount.setText(settings.endAccount);
		endAccount.setToolTipText(lab.getToolTipText());
		endAccount.setHint("Brokerage statement section");
		endAccount.setColumns(fieldColumns);
		endAccount.setFont(Fonts.SMALL_FONT);
		fields.add(endAccount, "wrap");
		
		lab = new JLabel("Entries that should be Skipped");
		lab.setHorizontalAlignment(SwingConstants.CENTER);
		lab.setFont(Fonts.BODY_FONT);
		fields.add(lab,"spanx 3, wrap");
		
		lab = new JLabel("Total Entry");
		lab.setFont(Fonts.SMALL_FONT);
		lab.setToolTipText("Text for a total");
		fields.add(lab,"skip");
		totalEntry = new HintTextField();
		if(settings.totalEntry != null && settings.totalEntry.length() > 3)
			totalEntry.setText(settings.totalEntry);
		totalEntry.setToolTipText(lab.getToolTipText());
		totalEntry.setHint("Total charges");
		totalEntry.setColumns(fieldColumns);
		totalEntry.setFont(Fonts.SMALL_FONT);
		fields.add(totalEntry, "wrap");
		
		lab = new JLabel("Balance Entry");
		lab.setFont(Fonts.SMALL_FONT);
		lab.setToolTipText("Text for a balance");
		fields.add(lab,"skip");
		balanceEntry = new HintTextField();
		if(settings.balanceEntry != null && settings.balanceEntry.length() > 3)
			balanceEntry.setText(settings.balanceEntry);
		balanceEntry.setToolTipText(lab.getToolTipText());
		balanceEntry.setHint("Balance as of");
		balanceEntry.setColumns(fieldColumns);
		balanceEntry.setFont(Fonts.SMALL_FONT);
		fields.add(balanceEntry, "wrap");
		
		lab = new JLabel("Other entries to skip");
		lab.setFont(Fonts.SMALL_FONT);
		lab.setToolTipText("Text for other entries that should not be processed");
		fields.add(lab,"skip");
		skipEntries = new HintTextField();
		if(settings.skipEntries != null && settings.skipEntries.length() > 3)
			skipEntries.setText(settings.skipEntries);
		skipEntries.setToolTipText(lab.getToolTipText());
		skipEntries.setColumns(fieldColumns);
		skipEntries.setFont(Fonts.SMALL_FONT);
		fields.add(skipEntries, "wrap");
		
		panel.add(fields, BorderLayout.CENTER);
		
                // buttonPanel is inherited from BaseDialog rather than declared here. It is
                // created before addButtons runs and is then placed below the form.
                buttonPanel = new JPanel();
		JButton okButton = new ActionButton("OK", Fonts.BODY_FONT);
		JButton resetButton = new ActionButton("Reset", Fonts.BODY_FONT);
                JButton cancelButton = new ActionButton("Cancel", Fonts.BODY_FONT);
                super.addButtons(okButton, resetButton, cancelButton);
                panel.add(buttonPanel, BorderLayout.SOUTH);

		// Each listener receives this dialog, not the settings. The settings are touched only in
		// applyToSettings.
		okButton.addActionListener(new DisposeListener(this));
		resetButton.addActionListener(new ClearFieldsListener(this));
		cancelButton.addActionListener(new ResetCloseListener(this));
	}
	
	/**
	 * How the dialog was closed is not checked here. After super.showDialog returns, all twelve
	 * settings fields are overwritten with the current field texts, including fields that are
	 * empty or that were left unfilled by the length rule. The returned object is the context
	 * passed to the constructor, or null if none was given.
	 */
	public final ConversionContext applyToSettings(){
		super.showDialog();
		if(settings != null){
			settings.checks = checks.getText();
			settings.credits = credits.getText();
			settings.debits = debits.getText();
			settings.otherDebits = otherDebits.getText();
			settings.transactions = transactions.getText();
			settings.balance = balance.getText();
			settings.position = position.getText();
			settings.balanceEntry = balanceEntry.getText();
			settings.totalEntry = totalEntry.getText();
			settings.skipEntries = skipEntries.getText();
			settings.startAccount = startAccount.getText();
			settings.endAccount = endAccount.getText();
		}
		return settings;
	}
	
	/**
	 * Any caller that uses the BaseDialog entry point also gets the settings write-back.
	 */
	@Override
	public final Object showDialog(){
		return applyToSettings();
	}
}
