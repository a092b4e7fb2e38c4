package com.dalmezo.convert.swing;

import com.dalmezo.util.PreferenceStore;
import com.dalmezo.util.LookupTable;
import com.dalmezo.util.swing.BaseDialog;
import com.dalmezo.util.swing.BoundsFrame;
import com.dalmezo.util.swing.HyperlinkButton;
import com.dalmezo.convert.account.ConversionFlags;
import com.dalmezo.convert.account.AccountNames;
import com.dalmezo.convert.currency.AccountSettings;
import com.dalmezo.convert.currency.LabelValue;
import com.dalmezo.convert.currency.ConversionOptions;
import com.dalmezo.convert.swing.options.FidPanel;
import com.dalmezo.convert.swing.options.AccountTypePanel;
import com.dalmezo.convert.swing.options.ExportOption;
import com.dalmezo.convert.swing.options.MonthChoicePanel;
import com.dalmezo.convert.swing.options.LanguagePanel;
import com.dalmezo.convert.swing.options.PageRangePanel;
import com.dalmezo.convert.swing.options.MultiAccountPanel;
import com.dalmezo.convert.swing.options.ChoicePanel;
import com.dalmezo.convert.swing.options.TextInputPanel;
import com.dalmezo.convert.swing.options.OptionsPanel;

import java.awt.BorderLayout;
import java.awt.CardLayout;
import java.awt.Component;
import java.awt.Container;
import java.util.ArrayList;

import javax.swing.JButton;
import javax.swing.JPanel;
import javax.swing.JSeparator;
import javax.swing.WindowConstants;

import net.miginfocom.swing.MigLayout;

/**
 * Minimal settings menu with only a few options needed for the great majority
 * of conversions.
 * 
 */
public final class SettingsWizard extends BaseDialog {

	ConversionOptions settings;
	AccountSettings accountSettings;
	CardLayout cardLayout;
	JPanel cardPanel;

	/**
	 * Both are 1-based: page 1 is pages.get(0), and pageCount equals pages.size() once
	 * construction finishes.
	 */
	int pageCount, currentPage;
	/**
	 * Number of pages added before the optional ones. On a middle page, Finish is enabled from
	 * this page number onward.
	 */
	private int lastRequiredPage;
	private String baseTitle;
	String result;
	private ArrayList pages;

	private JButton backButton, nextButton, finishButton, fullMenuButton,
			cancelButton;
	private boolean closed = false;
	String bankName;
	private String accountNumber;
	LabelValue profile;

	// Pages of the wizard, each one can potentially be shown as a page
	ChoicePanel readDateFormat;
	ChoicePanel writeDateFormat;
	ChoicePanel reverseSignsOption, switchSignsOption, separatorOption,
			multiLineOption, placeholderOption;

	TextInputPanel quickenAccount, quickBooksAccount, accountNumberInput;
	LanguagePanel languageOption;
	MonthChoicePanel headerOption;
	PageRangePanel lineOptions;
	MultiAccountPanel footerOption;
	AccountTypePanel termOption;
	FidPanel accountOption;
	ExportOption exportOption;

	/**
	 * Name of the "View All Settings" button
	 */
	static String FULL_MENU_LABEL = "View All Settings";

	/**
	 * Builds the wizard pages that the given context asks for.
	 */
	public SettingsWizard(final BoundsFrame frame,
			final ConvertWindow converter, final PreferenceStore importOptions,
			final AccountSettings accountSettings, final String title,
			final ConversionFlags context) {

		super(frame, title);
		settings = converter.options;
		// This field comes from the shared conversion options, not from the accountSettings
		// parameter. The bank name and profile below are read from the parameter, while
		// applySettings writes to this field.
		this.accountSettings = settings.columnFormat;
		nextButton = new HyperlinkButton("Next >", ConvertWindow.fontBody,
				"Move to next setting");
		backButton = new HyperlinkButton("< Back", ConvertWindow.fontBody,
				"Move to previous setting");

		pages = new ArrayList();

		// Each context.has check decides whether a page is added, and the order of these blocks is
		// the page order.
		if (context.has(1)) {
			bankName = accountSettings.getAccountType();
			pages.add(termOption = new AccountTypePanel(context, bankName));
		}

		if (context.has(1048576)) {
			if (settings.currencyOptions != null) {
				pages.add(headerOption = new MonthChoicePanel(context,
						settings.currencyOptions.statementSeq));
				pages.add(footerOption = new MultiAccountPanel(
						settings.currencyOptions.accountSeq));

			}
		}
		if (context.has(262144)) {
			if (!importOptions.getBoolean("noasklang", false) && settings.currencyOptions != null) {
				pages.add(languageOption = new LanguagePanel(settings.currencyOptions.getLanguage()));
			}
		}

		if (context.has(32768)) {
			// Only ask if user has not supplied instructions to ignore
			if (!importOptions.getBoolean("noaskterm", false)) {
				if (!context.has(1048576)) {
					// The same key that suppresses this page is passed to it. importOptions is
					// passed only when context.has(1048720) and null otherwise, and the date pages
					// below follow the same pattern.
					pages.add(separatorOption = new ChoicePanel(
							"What is used as the separator in CSV files?",
							"Comma",
							"Semicolon",
							settings.delimiter.equals(","),
							"CSV files generally use commas, semicolons can be used in Europe",
							context.has(1048720) ? importOptions
									: null, "noaskterm"));
				}

			}
		}
		if (context.has(256)) {

			if (!importOptions.getBoolean("noaskrdates", false)) {
				pages.add(readDateFormat = new ChoicePanel(
						"Which date format should be read?",
						"US format (month/day)", "EU format (day/month)",
						settings.skipHeader, "", context
								.has(1048720) ? importOptions
								: null, "noaskrdates"));
			}

		}
		if (context.has(512)) {
			if (!importOptions.getBoolean("noaskwdates", false)) {
				if (!context.has(16)) {
					pages.add(writeDateFormat = new ChoicePanel(
							"Which date format should be created?",
							"US format (month/day)", "EU format (day/month)",
							settings.splitTransactions, "", context
									.has(1048720) ? importOptions
									: null, "noaskwdates"));
				}
			}
		}
		if (context.has(1024)) {
			if (!context.has(1048576))
				pages.add(switchSignsOption = new ChoicePanel(
						"Switch signs of currency values?",
						"No, leave as is",
						"Yes, switch signs of all currency values",
						!settings.trimValues,
						"Credit cards generally have charges as positive numbers, so the sign of amounts needs to be switched."));
		}

		if (context.has(128)) {
			if (!context.has(2097152))
				pages.add(quickenAccount = new TextInputPanel(
						"What is the name of the Quicken account to import into?",
						25, 1, this.accountSettings.getAccountId(), nextButton,
						"This needs to exactly match the name in Quicken (not case senstive)."));
		}
		if (context.has(8)) {
			pages.add(quickBooksAccount = new TextInputPanel(
					"What is the name of the QuickBooks account to import into?",
					25, 1, this.accountSettings.getAccountId(), nextButton, ""));
		}

		String formatName = AccountNames.accountingSystemName(context);
		if (context.has(96)) {
			profile = accountSettings.getInstitution();
			accountOption = new FidPanel(context, importOptions);
			pages.add(accountOption);

		}
		if (context.has(16)) {
			accountNumber = this.accountSettings.getAccountId();
			// Minimum number of digits required in the account number
			int length = context.has(64) ? 6 : 4;

			// The minimum length is both the check given to the field and the figure quoted in the
			// help text, so the two always agree: 6 digits when context.has(64), otherwise 4.
			pages
					.add(accountNumberInput = new TextInputPanel(
							"What is the account number in " + formatName + "?",
							20,
							length,
							accountNumber,
							nextButton,
							"This is used to match accounts on import into "
									+ formatName
									+ ".\n"
									+ "It is particularly important if you have multiple accounts at the same bank.\n"
									+ "It needs to be a least " + length
									+ " digits long."));
		}
		// Pages added after this point are optional
		lastRequiredPage = pages.size();

		if (context.has(1048576)) {
			if (settings.currencyOptions != null) {
				// The first choice is selected when combineLines is false, and applySettings
				// stores the inverse of isRequired (first choice). An untouched page therefore leaves the
				// value as it was.
				pages.add(multiLineOption = new ChoicePanel(
						"Handling of multi-line transaction descriptions?",
						"First line is the payee, following lines are the memo",
						"Concatenate all lines to create the payee",
						!settings.currencyOptions.combineLines,
						"This option only applies if the statement has multiple lines per transaction.\n "
								+ "Most such statements use the first option."));
				pages.add(lineOptions = new PageRangePanel(settings.currencyOptions.firstIndex,
						settings.currencyOptions.secondIndex));
			}
		}
		if (context.has(Integer.MIN_VALUE)) {
			if (!context.has(1048576)) {
				pages.add(exportOption = new ExportOption(frame, settings.suffix,
						importOptions, settings.delimiter));
			}

		}
		if (context.has(65536)) {

			pages
					.add(placeholderOption = new ChoicePanel(
							"Create placeholder transactions for investment transactions?",
							"Yes",
							"No",
							settings.csvMode,
							"Mint does not record share quantities.\n"
									+ "Therefore converted transactions will only "
									+ "have dollar amounts and each one will need to be edited."
									+ "If you can download transactions from your brokerage "
									+ "that will be more accurate, and you should not "
									+ "create placeholder transaction."));
		}

		// Closing information page, added only for these two contexts.
		if (context.has(1048576) || context.has(16)) {

			pages
					.add(new LanguagePanel(
							"This is the end of the Wizard",
							"These settings are all you need for the vast majority of conversions.\n"
									+ "For additional options click the "
									+ FULL_MENU_LABEL
									+ " button to view the full Settings menu."));
		}

		baseTitle = title + " Settings Wizard";
		Container cp = getContentPane();
		cp.setLayout(new BorderLayout());

		cardLayout = new CardLayout();

		cardPanel = new JPanel(cardLayout);
		cp.add(cardPanel, BorderLayout.CENTER);

		panel = new JPanel(new MigLayout("align center, gapx 15"));

		// A single-page wizard gets no button for the full menu.
		if (this.pages.size() > 1) {
			fullMenuButton = new HyperlinkButton(FULL_MENU_LABEL,
					ConvertWindow.fontBody,
					"Switch to full Settings menu");
			fullMenuButton.addActionListener(new WizardFullMenuListener(this));
			panel.add(fullMenuButton, "gapx 0 50px");

		}

		backButton.addActionListener(new WizardBackListener(this));
		panel.add(backButton);

		nextButton.addActionListener(new WizardNextListener(this));
		panel.add(nextButton);

		finishButton = new HyperlinkButton("Finish", ConvertWindow.fontBody,
				"Use these settings");
		finishButton.addActionListener(new WizardFinishListener(this));
		panel.add(finishButton, "gapx 50px");

		cancelButton = new HyperlinkButton("Cancel", ConvertWindow.fontBody,
				"Cancel without saving");
		cancelButton.addActionListener(new WizardCancelListener(this));
		panel.add(cancelButton);


		JPanel centerPanel = new JPanel(new BorderLayout());
		centerPanel.add( panel,
				BorderLayout.CENTER);
		centerPanel.add(new JSeparator(),
				BorderLayout.NORTH);

		cp.add(centerPanel, BorderLayout.SOUTH);

		pageCount = pages.size();
		currentPage = 1;

		cardPanel.removeAll();
		// Only FidPanel cards are registered under their page index as a name and fill the
		// card directly. Every other page is wrapped, as the only child, in a centering panel
		// added without a name, and getVisiblePage relies on that single child to unwrap it.
		for (int i = 0; i < pageCount; i++) {
			JPanel p = (JPanel) pages.get(i);

			if (p instanceof FidPanel) {
				cardPanel
						.add(p,
								Integer
										.valueOf(i)
										.toString());
			} else {

				JPanel cardPage = new JPanel(new MigLayout("align center",
						"align center", "align center"));

				cardPage.add(p, "gapy 20px");
				cardPanel.add(cardPage);
			}

		}
		validate();

		// Requires at least one page: updateTitle reads pages.get(currentPage - 1) and throws on
		// an empty list.
		updateButtons(true);
		pack();

		super.setDefaultCloseOperation(WindowConstants.DISPOSE_ON_CLOSE);
		// As a modal dialog, making it visible blocks the caller until it closes, after which
		// showCentered reads result.
		super.setModal(true);
	}

	/**
	 * Update the buttons after a page has been moved to forward or backward or
	 * options on current page has been changed.
	 * 
	 * @param pageComplete
	 *            whether the current page has been filled in enough to move
	 *            on
	 */
	final void updateButtons(boolean pageComplete) {
		// Example with pageCount 5 and lastRequiredPage 3: page 1 allows only Next, page 2 Back
		// and Next, pages 3 and 4 add Finish, and page 5 allows Back and Finish. When pageCount is
		// 1 this branch wins and only Finish is enabled. pageComplete gates Next only, never
		// Finish.
		if (currentPage == 1) {
			backButton.setEnabled(false);
			nextButton
					.setEnabled((pageCount > 1) && (pageComplete == true));
			finishButton.setEnabled((pageCount == 1));
		} else if (currentPage == pageCount) {
			nextButton.setEnabled(false);
			finishButton.setEnabled(true);
			backButton.setEnabled((pageCount > 1));
		} else {
			backButton.setEnabled(true);
			nextButton.setEnabled((pageComplete == true));
			finishButton.setEnabled((currentPage >= lastRequiredPage));
		}

		updateTitle();
	}

	/**
	 * Set Title for the current page, starting with base title that was set in
	 * constructor and adding current page name if there is one
	 */
	private void updateTitle() {
		JPanel p = (JPanel) pages.get(currentPage - 1);
		String newTitle = baseTitle;
		String s;
		if ((s = p.getName()) != null) {
			if (!s.equals("")) {
				newTitle = newTitle + " - ";
				newTitle = newTitle + s;
			}
		}
		super.setTitle(newTitle);
	}

	@Override
	public final Object showCentered() {
		super.showCentered();
		// If nothing has set result by the time the dialog returns, the caller gets "cancel".
		if (result == null)
			result = "cancel";
		return result;
	}

	/**
	 * Copies the values chosen on the wizard pages into the settings.
	 */
	static void applySettings(SettingsWizard wizard) {
		// Only pages that were built, and so are non-null, write back. Values for pages left out
		// keep their earlier contents, and with settings null nothing is written.
		if (wizard.settings != null) {
			if (wizard.termOption != null) {
				wizard.accountSettings.setAccountType(wizard.termOption.getAccountType());
			}
			if (wizard.readDateFormat != null) {
				wizard.settings.skipHeader = wizard.readDateFormat.isRequired();
			}
			if (wizard.writeDateFormat != null) {
				wizard.settings.splitTransactions = wizard.writeDateFormat.isRequired();
			}
			if (wizard.switchSignsOption != null) {
				wizard.settings.trimValues = !wizard.switchSignsOption.isRequired();
			}
			// The Quicken, QuickBooks and account-number pages all write the account id. If more
			// than one exists, the one applied last wins, which is the account number.
			if (wizard.quickenAccount != null) {
				wizard.accountSettings.setAccountId(wizard.quickenAccount.getText());
			}
			if (wizard.quickBooksAccount != null) {
				wizard.accountSettings.setAccountId(wizard.quickBooksAccount.getText());
			}
			if (wizard.placeholderOption != null) {
				wizard.settings.csvMode = wizard.placeholderOption.isRequired();
			}
			if (wizard.separatorOption != null) {
				wizard.settings.delimiter = wizard.separatorOption.isRequired() ? "," : ";";
			}
			if (wizard.accountNumberInput != null) {
				wizard.accountSettings.setAccountId(wizard.accountNumberInput.getText());
			}
			if (wizard.exportOption != null) {
				wizard.settings.suffix = wizard.exportOption.getExportFormat();
			}
			LabelValue selectedProfile;
			// Without a selected FID the existing institution is kept.
			if (wizard.accountOption != null
					&& (selectedProfile = wizard.accountOption.getSelectedFid()).label != null) {
				wizard.accountSettings.setInstitution(selectedProfile);
			}
			// Language, header, footer and line options are written only when the PDF options exist,
			// even if their pages were built.
			if (wizard.settings.currencyOptions != null) {
				if (wizard.languageOption != null) {
					wizard.settings.currencyOptions.language = LookupTable.codeFor(wizard.languageOption.getSelectedText());
				}
				if (wizard.headerOption != null) {
					wizard.settings.currencyOptions.statementSeq = wizard.headerOption.getChoiceIndex();
				}
				if (wizard.footerOption != null) {
					wizard.settings.currencyOptions.accountSeq = wizard.footerOption.getChoiceIndex();
				}
				if (wizard.lineOptions != null) {
					wizard.settings.currencyOptions.firstIndex = wizard.lineOptions.getStartPage();
					wizard.settings.currencyOptions.secondIndex = wizard.lineOptions.getEndPage();
				}
				if (wizard.reverseSignsOption != null) {
					wizard.settings.currencyOptions.reverseSigns = !wizard.reverseSignsOption.isRequired();
				}
				if (wizard.multiLineOption != null) {
					wizard.settings.currencyOptions.combineLines = !wizard.multiLineOption.isRequired();
				}
			}
		}
	}

	/**
	 * Returns the page shown in the card panel, unwrapping pages that were
	 * placed inside a centering panel.
	 */
	static OptionsPanel getVisiblePage(SettingsWizard wizard) {
		// CardLayout keeps only the current card visible. If no card is visible yet, the first
		// card is used.
		JPanel visible = null;
		Component[] components = wizard.cardPanel.getComponents();
		for (int i = 0; i < components.length; i++) {
			Component component;
			if ((component = components[i]).isVisible()) {
				visible = (JPanel) component;
				break;
			}
		}
		if (visible == null) {
			visible = (JPanel) components[0];
		}
		Component[] children;
		// A wrapped page is returned through its first and only child, and a FidPanel card
		// is returned as it is. Every card must be, or hold first, a OptionsPanel, or the cast
		// fails.
		if (!(visible instanceof OptionsPanel)
				&& (children = visible.getComponents())[0] instanceof OptionsPanel) {
			return (OptionsPanel) children[0];
		}
		return (OptionsPanel) visible;
	}

	/**
	 * Updates the buttons depending on whether the given page is complete.
	 */
	static void updatePageState(SettingsWizard wizard, OptionsPanel page) {
		// Pages other than FidPanel and TextInputPanel always count as complete.
		// FidPanel is complete once its list loads for the account type (as chosen on the type
		// page, else as read when the wizard was built) and institution; none searches from empty.
		boolean complete = true;
		if (page instanceof FidPanel) {
			String type = wizard.termOption != null ? wizard.termOption.getAccountType() : wizard.bankName;
			// The list filters on the type's display name ("Bank", "Credit Card", "Investment").
			complete = ((FidPanel) page).loadFids(type != null && type.length() > 2 ? AccountNames.toBankName(type) : type, wizard.profile != null ? wizard.profile : new LabelValue("", ""));
		} else if (page instanceof TextInputPanel) {
			complete = ((TextInputPanel) page).canProceed();
		}
		wizard.updateButtons(complete);
	}

}
