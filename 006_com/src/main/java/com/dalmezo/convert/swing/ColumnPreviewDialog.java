/*
 * Builds the column preview dialog: a preview table of the source rows, a header-less mapping
 * table of pulldowns below it, and controls for account info, starting balance, sign switching,
 * payee cleanup and finishing. The listener classes in this package keep a reference to the dialog
 * and read or change its package-private fields, such as mappingModel, result and
 * payeeCleanupDialog. refreshTotals sums the columns mapped to Credits, Debits or Amount, and
 * updateTotalsLabel shows those sums with an ending balance. showDialog and getResult show the
 * dialog through BaseDialog and then return result, which Cancel sets to null; getPreviewBytes
 * writes the included rows back out as comma-separated text.
 */
package com.dalmezo.convert.swing;

import com.dalmezo.convert.account.ConversionFlags;
import com.dalmezo.convert.account.LocaleFormat;
import com.dalmezo.convert.CsvExporter;
import com.dalmezo.convert.currency.AccountSettings;
import com.dalmezo.convert.currency.DescriptionCleaner;
import com.dalmezo.convert.dialog.Theme;
import com.dalmezo.convert.util.Statement;
import com.dalmezo.util.PreferenceStore;
import com.dalmezo.util.swing.BaseDialog;
import com.dalmezo.util.swing.PlaceholderTextField;
import com.dalmezo.util.swing.BoundsFrame;

import java.awt.BorderLayout;
import java.awt.Container;
import java.awt.Dimension;
import java.awt.Font;
import java.awt.Point;
import java.awt.event.KeyEvent;
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.text.NumberFormat;
import java.util.Currency;
import java.util.regex.Pattern;

import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JComponent;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTable;
import javax.swing.KeyStroke;
import javax.swing.ListSelectionModel;
import javax.swing.SwingConstants;
import javax.swing.border.EmptyBorder;

import net.miginfocom.swing.MigLayout;

/**
 * Dialog that previews the source columns and lets the user choose the type
 * of data in each column.
 */

public final class ColumnPreviewDialog extends BaseDialog implements
		SettingsListener {
	/** the main window's fonts, under the names this dialog uses */
	private static final class Fonts {
		/**
		 * Read once, when Fonts is first used inside the constructor, so later changes to
		 * ConvertWindow's fonts are not picked up.
		 */
		static final Font SMALL_FONT = ConvertWindow.fontSmall;
		static final Font BODY_FONT = ConvertWindow.fontBody;
	}

	/**
	 * Order matters: indexOfAccountType returns a position in this array, and entry 0 is the
	 * fallback when the settings give no usable display type.
	 */
	private static String[] ACCOUNT_TYPES = { "Checking / Savings",
		"Credit Card", "Investment", "Cash" };
	/**
	 * Short forms at the same positions as ACCOUNT_TYPES; "CCard" is the value updateTotalsLabel
	 * tests to flip the balance sign.
	 */
	public static String[] SHORT_ACCOUNT_TYPES = { "Bank", "CCard", "Invst",
		"Cash" };

	/** when not found in the parent window title, the preview bytes are limited to the first rows */
	private Pattern hiddenTypePattern = Pattern.compile("\\b[i-u]{2,5} ");


	static String ACCOUNT_TYPE_LABEL = "Account Type:";


	JTable previewTable = null;
	PreviewModel previewModel;
	ColumnMappingModel mappingModel;
	/**
	 * Value handed back by getResult once showDialog returns; PreviewCancelListener sets it to
	 * null.
	 */
	String result;

	JTable mappingTable;
	/** source data shown in the preview table */
	private InputStream input;
	private BoundsFrame parentWindow;
	JCheckBox switchSignsBox, hideUnmappedBox;
	JButton payeeCleanupButton;
	private JButton cancelButton;
	JButton okButton, saveCsvButton;
	private JButton clearButton;
	AccountSettings fileInfo;
	private String sourceType;
	private JLabel totalsLabel;
	/**
	 * Static, so the currency set in one dialog's constructor stays on this shared format for
	 * later dialogs until another three-letter code replaces it.
	 */
	static NumberFormat currencyFormat = NumberFormat
			.getCurrencyInstance();
	/** current totals for [0] credits and [1] debits */
	private double[] totals = new double[2];
	/**
	 * Added to the totals in updateTotalsLabel; it stays 0 unless other package code changes it,
	 * and getStartingBalance returns it.
	 */
	double startingBalance;

	/**
	 * Defaults to a comma and is replaced by the CSVterminator preference; only its first
	 * character reaches PreviewModel.
	 */
	private char[] separator = new char[] { ',' };
	private LocaleFormat parserOptions;

	/** patterns for cleaning up transaction descriptions */
	DescriptionCleaner payeeCleanup;
	PayeeCleanupDialog payeeCleanupDialog;
	private PreferenceStore preferences;
	/**
	 * Taken from the showLineNumbers argument; when true the tables carry an extra last column,
	 * which gets a 7-pixel width and is left out by getPreviewBytes.
	 */
	private boolean hasTrailingCheckColumn;

	public OutputFileCreator settingsState;

	/**
	 * Non-null only when sourceBytes had content; PreviewClickListener resets and reads it, and
	 * may replace it with new bytes.
	 */
	InputStream sourceStream;
	File sourceFile;
	String fileName;

	/** column whose pulldown was last chosen through the preview; -1 for none */
	int selectedColumn = -1;

	public static String RESUME_ALL = "Resume All";

	public ColumnPreviewDialog(final String targetFormat,
			final String importerName, String mapping, File file, BoundsFrame parent,
			PreferenceStore prefs, InputStream input,
			byte[] sourceBytes, String baseTitle,
			AccountSettings settings, boolean showLineNumbers,
			boolean hideAccountSelection, String finishButtonLabel,
			ConversionFlags flags, final Statement summary) {
		super(parent);
		this.input = input;
		this.parentWindow = parent;
		preferences = prefs;
		hasTrailingCheckColumn = showLineNumbers;
		fileName = file.getPath();
		sourceFile = file;
		// page records of a PDF source; a click in the line-number column reads them again
		if (sourceBytes != null && sourceBytes.length > 0) {
			// A new ByteArrayInputStream is marked at position 0, so each reset() by the click
			// listener reads again from the first byte.
			sourceStream = new ByteArrayInputStream(sourceBytes);
		}

		// payee cleanup is only offered for these importers
		boolean fixDescriptions = importerName.startsWith("2")
				|| importerName.toLowerCase().startsWith("pdf")
				|| importerName.toLowerCase().startsWith("slick");

		// US date order is the default when no preference store is given; parserOptions is later
		// used to normalize payee text.
		boolean useUsDates = true;
		if (prefs != null) {
			useUsDates = prefs.getBoolean("readusdates", true);
		}
		parserOptions = new LocaleFormat("en", useUsDates, false);

		// For other importers payeeCleanup stays null, so no cleanup button is made and the
		// constructor skips its final settingsChanged call.
		if (fixDescriptions) {
			payeeCleanup = new DescriptionCleaner();
			if (prefs != null) {
				payeeCleanup.load(prefs);
			}

			// supply settings button
			payeeCleanupButton = new JButton("Payee Cleanup Settings");
			payeeCleanupButton.setFont(Fonts.SMALL_FONT);
			payeeCleanupButton
					.addActionListener(new PayeeCleanupListener(this,
							targetFormat, prefs));

		}

		// Lowercased text before the first "2": "csv2qif" gives "csv" and "2qif" gives "";
		// importerName must contain a "2" or substring throws.
		sourceType = importerName.substring(0,
				importerName.indexOf("2")).toLowerCase();
		// ByteArrayInputStream ignores the read limit and marks the current position, so a later
		// reset() rereads the data from here.
		if (this.input instanceof ByteArrayInputStream) {
			this.input.mark(0);
		}

		fileInfo = settings;
		// Only a three-letter code is passed to Currency.getInstance, which throws for an unknown
		// code; other lengths leave the currency as it was.
		if (fileInfo.getCurrencyCode().length() == 3) {
			currencyFormat.setCurrency(Currency.getInstance(fileInfo
					.getCurrencyCode()));
		}

		// Stays null unless the title supplies it; it is passed to ColumnMappingModel, and its
		// comma count decides whether the hide box appears.
		String accountTypeText = null;

		// extract account type hint from header text
		if (baseTitle != null && baseTitle.length() > 5) {
			String currentAccountType = fileInfo.getAccountType();
			String[] parts = baseTitle.split(",", 2);

			// Example: the title "CCard,Date,Amount,Payee,OrigPayee" with no stored account type
			// sets the type to "CCard" and leaves "Date,Amount,Payee" as the column text; a stored
			// type other than the first field leaves accountTypeText null.
			if ((currentAccountType == null
					|| currentAccountType.length() < 2)
					&& parts[0].length() > 2) {
				currentAccountType = parts[0];
				fileInfo.setAccountType(parts[0]);
			}
			// drop the ",OrigPayee" entry
			if (parts[0].equals(currentAccountType)) {
				accountTypeText = parts[1].replace(",OrigPayee", "");
			}
		}

		// remember that the preview has been shown
		if (prefs != null) {
			// CSVterminator defaults to a comma when the preference is missing.
			prefs.putBoolean("donePreview", true);
			separator = prefs.getString("CSVterminator", ",").toCharArray();
		}
		this.setMinimumSize(new Dimension(600, 400));
		this.setPreferredSize(new Dimension(850, 615));
		setTitle(targetFormat + " Columns Preview - " + fileName);
		// Assigned inside the nested block below and read again when deciding whether to offer the
		// Save as csv button.
		final String sourceMime;
		JScrollPane scrollPane;
		JPanel bottomPanel;
		{
			// contentPanel is the main panel with borders etc
			Container contentPanel = this.getContentPane();
			contentPanel.setLayout(new BorderLayout(0, 0));
			{
				// "main" panel at top of content panel
				JPanel mainPanel = new JPanel(new MigLayout("gapx 15px"));
				contentPanel.add(mainPanel, BorderLayout.NORTH);
				{
					final JLabel accountTypeLabel = new JLabel(
							ACCOUNT_TYPE_LABEL);
					accountTypeLabel.setFont(Fonts.SMALL_FONT);

					// OFX, QFX, QBO, QB and QIF get the account label and button; all of them
					// except QIF also get the starting balance field below.
					sourceMime = fileInfo.getFormat();
					// for OFX sources, give a label showing the account
					// type
					if ("OFX".equals(sourceMime)
							|| "QFX".equals(sourceMime)
							|| "QBO".equals(sourceMime)
							|| "QB".equals(sourceMime)
							|| "QIF".equals(sourceMime)) {
						accountTypeLabel.setText(ACCOUNT_TYPE_LABEL + " "
								+ settings.getDisplayAccountType());
						accountTypeLabel.setFont(Fonts.BODY_FONT);
						mainPanel.add(accountTypeLabel);

						final JButton accountInfoButton = new JButton(
								"Set " + settings.getFormatName() + " Account Info");
						accountInfoButton.setFont(Fonts.SMALL_FONT);
						mainPanel.add(accountInfoButton);

						accountInfoButton
								.addActionListener(new ColumnSettingsActionListener(this,
										parent, prefs, targetFormat, flags,
										accountTypeLabel));
					}

					final JLabel errorLabel = new JLabel();
					errorLabel.setFont(Fonts.SMALL_FONT);
					// for QFX and OFX, offer a starting balance entry
					if ("OFX".equals(sourceMime)
							|| "QFX".equals(sourceMime)
							|| "QBO".equals(sourceMime)
							|| "QB".equals(sourceMime)) {
						// The same flag bit is passed to PreviewModel and shows the Add
						// transaction button; while it is set, the cleanup button is not put on
						// this row.
						boolean missingStatementSummary = flags
								.has(0x04000000);

						if (fixDescriptions
								&& !missingStatementSummary) {
							mainPanel.add(payeeCleanupButton, "");
							// Cleared so the later fixDescriptions check does not add the same
							// button a second time.
							fixDescriptions = false;
						}

						errorLabel.setText("Starting balance: ");
						errorLabel
								.setToolTipText("Enter starting balance in order to have an accurate ending balance in the "
										+ sourceMime + " file");
						final PlaceholderTextField startingBalanceBox = new PlaceholderTextField();
						startingBalanceBox
								.setToolTipText(errorLabel
										.getToolTipText());
						startingBalanceBox.setColumns(10);
						startingBalanceBox.setText("$0.00");
						startingBalanceBox.setFont(Fonts.SMALL_FONT);
						mainPanel.add(errorLabel, "align right");
						mainPanel.add(startingBalanceBox, "align left");
						startingBalanceBox
								.addActionListener(new AmountFieldListener(
										this, startingBalanceBox));
					}

					// True while the next control must begin a new MigLayout row; once the cleanup
					// button has begun one, Add transaction joins that row.
					boolean endLine = true;
					this.getBounds();
					if (fixDescriptions) {
						mainPanel.add(payeeCleanupButton, "newline, ");
						endLine = false;
					}
					// show "Add transaction" button when the flag is set
					if (flags.has(0x04000000)) {
						final JButton okBtn = new JButton("Add transaction");
						okBtn.setFont(Fonts.SMALL_FONT);
						okBtn.setToolTipText("Insert a new transaction");
						mainPanel.add(okBtn, (endLine ? "newline, " : ""));
						okBtn.addActionListener(new AddRowActionListener(this));
					}

					// The sign box always takes one cell, leaving 1, and the hide box can take
					// another, leaving 0; in both cases the totals label gets no skip and spans 4
					// cells.
					int flexColumns = 2;
					this.switchSignsBox = new JCheckBox("Switch signs of amounts");
					this.switchSignsBox
							.setToolTipText("<html>Flip positive/negative amount of each transaction so that credits are positive.<br>Might be needed for credit card statments with a single amount column.<html>");
					this.switchSignsBox.setFont(Fonts.SMALL_FONT);
					this.switchSignsBox
							.setHorizontalAlignment(SwingConstants.RIGHT);
					this.switchSignsBox.setSelected(settings
							.isSwitchSign());
					mainPanel.add(switchSignsBox, "newline");
					this.switchSignsBox
							.addActionListener(new HeaderToggleListener(
									this));
					flexColumns--;

					// Counts commas by comparing lengths: "a,b,c,d,e,f,g,h,i,j" loses 9
					// characters, so the box appears only for 10 or more comma-separated fields.
					if (accountTypeText != null
							&& accountTypeText.length()
								- accountTypeText.replace(",", "").length() >= 9) {
						hideUnmappedBox = new JCheckBox(
								"Hide unmapped columns");
						hideUnmappedBox
								.setToolTipText("Clean up display by removing columns that are not currently used");
						hideUnmappedBox.setFont(Fonts.SMALL_FONT);
						hideUnmappedBox
								.setHorizontalAlignment(SwingConstants.RIGHT);
						hideUnmappedBox
								.addActionListener(new StructureChangeListener(
										this));
						mainPanel.add(hideUnmappedBox);
						flexColumns--;
					}

					// add totals at right
					this.totalsLabel = new JLabel();
					mainPanel.add(totalsLabel, (flexColumns > 1 ? " skip 1, " : "")
							+ "push , align right, span "
							+ (flexColumns < 2 ? 4 : 3));
					this.updateTotalsLabel();
				}
			}
			{
				// panel for the preview table
				JPanel centerPanel = new JPanel();
				contentPanel.add(centerPanel, BorderLayout.CENTER);
				centerPanel.setLayout(new BorderLayout(0, 0));
				{
					// scrollPane holds preview
					scrollPane = new JScrollPane();

					centerPanel.add(scrollPane);
				}
			}
			{
				bottomPanel = new JPanel();
				contentPanel.add(bottomPanel, BorderLayout.SOUTH);
				bottomPanel.setLayout(new BorderLayout(0, 0));
				{
					JPanel instructionsRow = new JPanel();
					bottomPanel.add(instructionsRow, BorderLayout.NORTH);
					{
						// instructionsRow label
						JLabel instructions = new JLabel(
								"<html><b><font color=\"#"
										+ String
										.format(
												"%06x",
												Theme.toolbarColor)
										+ "\">Important: </font></b>"
										+ "For each column, use the pulldown below the column to specify the type of data in that column</html>");
						instructions.setBorder(new EmptyBorder(3, 1, 3, 1));
						instructions.setFont(Fonts.SMALL_FONT);
						instructions.setVerticalAlignment(SwingConstants.TOP);
						instructionsRow.add(instructions);
					}
				}
				{
					// row with ok/cancel buttons
					JPanel finishRow = new JPanel();
					bottomPanel.add(finishRow, BorderLayout.SOUTH);
					{
						// A three-letter label such as "QIF" becomes "Create QIF"; other labels
						// are used as given, and only "Ok", in any case, gets the tooltip.
						final String buttonLabel = (finishButtonLabel.length() == 3) ? "Create "
								+ finishButtonLabel
								: finishButtonLabel;
						okButton = new JButton(buttonLabel);
						if (buttonLabel.equalsIgnoreCase("Ok")) {
							okButton.setToolTipText("Confirm column setup for conversion");
						}
						okButton.setFont(Fonts.BODY_FONT);
						finishRow.add(okButton);
						okButton.addActionListener(new ValidateColumnsListener(
								this, parent));
					}
					{
						// Offered only when importerName begins with "2", which leaves sourceType
						// empty, and the source format is non-empty; a .csv file name disables it.
						if (sourceType.equals("")
								&& sourceMime.length() > 0) {
							saveCsvButton = new JButton("Save as csv");
							saveCsvButton.setFont(Fonts.BODY_FONT);
							saveCsvButton
									.setToolTipText("Create CSV file with this data");
							finishRow.add(saveCsvButton);

							saveCsvButton
									.addActionListener(new SaveCsvListener(
											this, input,
											contentPanel));
							if (fileName.toLowerCase().endsWith(".csv")) {
								saveCsvButton.setEnabled(false);
							}
							if (sourceType.equals("csv")) {
								saveCsvButton.setEnabled(false);
							}
						}
					}
					{
						clearButton = new JButton("Clear");
						clearButton.setFont(Fonts.BODY_FONT);
						clearButton
								.setToolTipText("Clear all Column Selections");
						finishRow.add(clearButton);
						clearButton
								.addActionListener(new ClearSelectionListener(
										this));
					}
					{
						cancelButton = new JButton("Cancel");
						cancelButton.setFont(Fonts.BODY_FONT);
						finishRow.add(cancelButton);
						cancelButton.addActionListener(new PreviewCancelListener(
								this));
					}
				}
			}

			// Built after the panels from the input stream, the first separator character, the
			// flag bit and whether page bytes were supplied.
			previewModel = new PreviewModel(input, hasTrailingCheckColumn,
					flags.has(0x04000000),
					this.sourceStream != null,
					separator[0]);
		}

		// PreviewTable reads previewModel through the dialog for its shading, so the model has to
		// exist before the table is built.
		previewTable = new PreviewTable(this, previewModel);
		previewTable.setAutoCreateRowSorter(false);
		previewTable.setModel(previewModel);
		// set column header font
		previewTable.getTableHeader().setFont(Fonts.BODY_FONT);

		previewTable.setFont(Fonts.SMALL_FONT);
		// Row height is the small font size plus 11 pixels, so a 12-point font gives 23-pixel
		// rows; the mapping table uses the same rule.
		previewTable.setRowHeight(Fonts.SMALL_FONT.getSize() + 11);

		// Page-view clicks are wired up only when the model reports line numbers.
		if (previewModel.hasLineNumbers) {
			previewTable
					.addMouseListener(new PreviewClickListener(this, parent));
		}

		previewModel.setSwitchSigns(settings.isSwitchSign());
		String accountType = fileInfo.getDisplayAccountType();
		// A missing or short display type falls back to "Checking / Savings"; a longer unknown one
		// makes indexOfAccountType return -1.
		if (accountType == null || accountType.length() < 3) {
			accountType = ACCOUNT_TYPES[0];
		}
		mappingModel = new ColumnMappingModel(previewModel, targetFormat, mapping, parent,
				accountTypeText, indexOfAccountType(accountType),
				hasTrailingCheckColumn, hideAccountSelection);

		mappingTable = new MappingTable(this, mappingModel, hasTrailingCheckColumn);
		mappingTable.getModel().addTableModelListener(new SelectionResetListener(this));
		mappingTable.setModel(mappingModel);
		mappingTable.setAutoResizeMode(JTable.AUTO_RESIZE_OFF);
		mappingTable.setSelectionMode(ListSelectionModel.SINGLE_SELECTION);
		// No header row: the pulldowns sit directly under the preview in the bottom panel.
		mappingTable.setTableHeader(null);

		mappingTable.setFont(Fonts.SMALL_FONT);
		mappingTable.setRowHeight(Fonts.SMALL_FONT.getSize() + 11);

		mappingTable.setSelectionMode(ListSelectionModel.SINGLE_SELECTION);
		mappingTable.setRowSelectionAllowed(false);
		mappingTable.setCellSelectionEnabled(true);

		previewTable.setSelectionMode(ListSelectionModel.SINGLE_SELECTION);
		previewTable.setRowSelectionAllowed(false);
		previewTable.setCellSelectionEnabled(true);
		// Makes Swing stop cell editing when the table loses focus, so a typed value is not left
		// pending.
		previewTable.putClientProperty("terminateEditOnFocusLost",
				Boolean.TRUE);
		previewTable.getInputMap(JComponent.WHEN_ANCESTOR_OF_FOCUSED_COMPONENT).put(
				KeyStroke.getKeyStroke(KeyEvent.VK_TAB, 0, false),
				"selectNextColumnCell");

		previewTable.getColumnModel().addColumnModelListener(
				new ColumnWidthSyncListener(this));

		previewTable.getModel().addTableModelListener(new ColumnUseListener(this));
		// Computes every total once, now that both models exist.
		refreshTotals(-1);

		// A narrow 7-pixel preferred width for the check columns at either end.
		if (hasTrailingCheckColumn)
			previewTable.getColumnModel()
					.getColumn(previewTable.getColumnCount() - 1)
					.setPreferredWidth(7);
		if (mappingModel.hasLeadingCheckColumn)
			previewTable.getColumnModel().getColumn(0)
					.setPreferredWidth(7);

		scrollPane.add(previewTable);
		scrollPane.setViewportView(previewTable);
		scrollPane
				.setHorizontalScrollBarPolicy(JScrollPane.HORIZONTAL_SCROLLBAR_NEVER);

		bottomPanel.add(mappingTable, BorderLayout.CENTER);

		// The dialog is packed, then centred on the parent: a 1000x800 parent at (100,50) and an
		// 850x615 dialog give x = 75 + 100 = 175 and y = 92 + 50 = 142, using integer division.
		this.pack();
		Dimension myDim = this.getSize();
		Dimension owner = parent.getSize();
		Point parentLoc = parent.getLocation();

		this.setLocation(((owner.width - myDim.width) / 2 + parentLoc.x),
				((owner.height - myDim.height) / 2 + parentLoc.y));

		updateMinimumWidths();

		// Applies the loaded cleanup rules once and fires a data change, so the preview shows the
		// cleaned payees.
		if (payeeCleanup != null)
			this.settingsChanged(payeeCleanup, false);
	}

	/**
	 * A negative column resets both totals and recomputes them from every column; a column index
	 * recomputes only that column and keeps the other total. A Credits column writes totals[0]
	 * with mode 0, a Debits column writes totals[1] with mode 0, and an Amount column writes
	 * totals[0] with mode 1 and totals[1] with mode -1.
	 */
	void refreshTotals(int affectedColumn) {
		int first = affectedColumn, last = affectedColumn;
		if (affectedColumn < 0) {
			// refresh all
			first = 0;
			last = previewModel.columnCount - 1;
			totals[0] = totals[1] = 0;
		}
		for (int i = first; i <= last; ++i) {
			String mapped = mappingModel.getMapping(i);
			if (mapped.equals("Credits") || mapped.equals("Amount"))
				totals[0] = previewModel.sumColumn(i, mapped
						.equals("Credits") ? 0 : 1);
			if (mapped.equals("Debits") || mapped.equals("Amount"))
				totals[1] = previewModel.sumColumn(i, mapped.equals("Debits") ? 0
						: -1);
		}
		updateTotalsLabel();
	}

	/**
	 * Returns early for 10 or fewer preview columns, when there is no hide box, or when the box is
	 * ticked; otherwise each column the mapping uses gets a 100-pixel minimum width.
	 */
	final void updateMinimumWidths() {
		if (previewTable.getColumnModel().getColumnCount() <= 10
				|| hideUnmappedBox == null || hideUnmappedBox
						.isSelected())
			return;

		boolean[] mappedColumns = mappingModel.getUsedColumns();
		for (int i = 0; i < mappedColumns.length; ++i) {
			if (mappedColumns[i])
				previewTable.getColumnModel().getColumn(i)
						.setMinWidth(100);
		}
	}

	/**
	 * Ending balance is sign * (sign * start + credits - |debits|), with sign -1 only for "CCard".
	 * Start 100, credits 50 and debits -30 give 120 for a bank account and -1 * (-100 + 50 - 30) =
	 * 80 for a card.
	 */
	final void updateTotalsLabel() {
		boolean isNegativeCreditCardAccount = fileInfo.getAccountType() != null
				&& fileInfo.getAccountType().equals("CCard");

		final int balanceSign = (isNegativeCreditCardAccount ? -1 : +1);
		if (totalsLabel != null) {
			totalsLabel.setText("<html>Current Totals - <span "
					+ Theme.htmlTitleColorTag + ">" + "Credits: "
					+ currencyFormat.format(totals[0])
					+ "</span> &nbsp;&nbsp;&nbsp; <span "
					+ Theme.htmlLightColorTag + ">"
					+ "  Debits: " + currencyFormat.format(totals[1])
					+ "</span>" + "&nbsp;&nbsp; -  Ending balance: "
					+ currencyFormat.format(balanceSign
							* (balanceSign * startingBalance + totals[0] - Math
									.abs(totals[1]))) + "</html>");
			totalsLabel.repaint();
		}

	}

	/**
	 * Cancel is not changed here, so it stays usable while these buttons are disabled.
	 */
	void setButtonsEnabled(final boolean enabled) {
		this.okButton.setEnabled(enabled);
		if (this.saveCsvButton != null)
			this.saveCsvButton.setEnabled(enabled);
		this.clearButton.setEnabled(enabled);
	}

	/**
	 * Re-applies payee cleanup to every payee column of the preview.
	 * 
	 * @param normalize
	 *            cleanup rules to apply
	 * @param useOriginal
	 *            when true the preview table is not notified of the change
	 */
	@Override
	public final void settingsChanged(final DescriptionCleaner normalize,
			final boolean useOriginal) {
		// Rules are compiled before use; null rules change nothing.
		if (normalize == null)
			return;

		normalize.compilePatterns();

		String mapping;
		// For each column mapped to Payee or Payee & Memo, every row's raw cell is normalized into
		// cleanedValues[row], and null cells stay null; cleanedValues holds one value per row, so
		// it and memoColumn end up describing the last such column.
		for (int i = 0; i <= previewModel.columnCount - 1; ++i) {
			mapping = mappingModel.getMapping(i);
			if (mapping.equals("Payee")
					|| mapping.equals("Payee & Memo")) {
				for (int row = 0; row < this.previewModel.getRowCount(); row++) {
					String value = this.previewModel.cellValues[row][i];
					if (value != null) {
						value = normalize.normalize(value, parserOptions);
					}
					this.previewModel.cleanedValues[row] = value;
				}
				this.previewModel.memoColumn = i;
				// With useOriginal true the values are updated without telling the table to
				// repaint.
				if (!useOriginal) {
					this.previewModel.fireTableDataChanged();
				}
			}
		}
	}

	/** called after user has finished creating rules */
	@Override
	public final void settingsAccepted(final DescriptionCleaner selections) {
		this.payeeCleanup = selections;

		if (preferences != null) {
			selections.save(preferences);
		}
		// Must be called while payeeCleanupDialog is set, because settingsCancelled hides that
		// dialog before it re-enables the controls.
		this.settingsCancelled();
		payeeCleanupDialog = null;
	}

	/** re-enables main interface when the dialog is closed */
	@Override
	public final void settingsCancelled() {
		// Expects payeeCleanupDialog and payeeCleanupButton to be non-null, as they are after
		// PayeeCleanupListener opens the cleanup dialog.
		payeeCleanupDialog.setVisible(false);
		payeeCleanupDialog = null;
		payeeCleanupButton.setEnabled(true);
		if (mappingModel != null)
			mappingModel.setActive(true);
		this.setButtonsEnabled(true);
	}

	/**
	 * Returns null when the user cancelled (see PreviewCancelListener).
	 */
	public final String getResult() {
		// result is read after BaseDialog.showDialog returns; PreviewCancelListener sets it to
		// null just before disposing the dialog.
		super.showDialog();
		return result;
	}

	public final String getMappingSummary() {
		return mappingModel.buildSummary();
	}

	public final AccountSettings getFileInfo() {
		return fileInfo;
	}

	public final double getStartingBalance() {
		return startingBalance;
	}

	public final byte[] getPreviewBytes() {
		// without the marker in the parent window title only the first rows are written
		final boolean truncate = !hiddenTypePattern
				.matcher(parentWindow.getTitle()).find();

		boolean[] rowIncluded = previewModel.rowIncluded;
		final ByteArrayOutputStream bos = new ByteArrayOutputStream();

		try {

			int rowCount = previewModel.getRowCount();

			// colCount includes the trailing check column, which the inner loop bound removes
			// again.
			int colCount = previewModel.columnCount + (hasTrailingCheckColumn ? 1 : 0);
			int memoId = previewModel.memoColumn;

			// Skips column 0 when the model has line numbers.
			int first = (previewModel.hasLineNumbers ? 1 : 0);
			// write all included rows
			for (int row = 0; row < rowCount; row++) {
				if (!rowIncluded[row]) {
					continue;
				}
				// last column is check toggle
				for (int col = first; col < colCount
						- (hasTrailingCheckColumn ? 1 : 0); col++) {
					String value = CsvExporter
							.escapeCsv((String) previewModel
									.valueAt(row, col));
					// A comma follows every written column except the last one, whose index is
					// columnCount - 1.
					if (col < colCount
							- (hasTrailingCheckColumn ? 2 : 1))
						value += ",";
					bos.write(value.getBytes());
				}
				// A positive memoColumn adds one more field, read from the model at the negated
				// column index; 0 adds nothing.
				if (memoId > 0)
					bos.write(("," + CsvExporter
							.escapeCsv((String) previewModel
									.getValueAt(row, -memoId)))
							.getBytes());
				bos.write("\n".getBytes());

				// truncate is true when hiddenTypePattern finds no match anywhere in the parent
				// title. The check uses the row index, so a truncated export stops after row 10
				// and holds at most 11 rows, fewer when some of rows 0 to 10 are excluded.
				if (truncate && row >= 10)
					break;
			}
			bos.flush();
		} catch (final IOException npe) {
			// not expected from an in-memory stream
		}

		return bos.toByteArray();
	}

	/**
	 * Remembers the column and selects its pulldown in the mapping row (-1 selects none). The
	 * totals are summed again, since a column mapping or a row's "Use" flag has changed.
	 */
	final void setSelectedColumn(final int column) {
		selectedColumn = column;
		// Indices outside the mapping table's columns, -1 included, clear its selection.
		if (column >= 0 && column < mappingTable.getColumnCount()) {
			mappingTable.changeSelection(0, column, false, false);
		} else {
			mappingTable.clearSelection();
		}
		refreshTotals(-1);
	}

	/**
	 * Case-insensitive match, so "credit card" gives 1.
	 */
	static int indexOfAccountType(final String supplied) {
		int i = 0;
		for (final String candidate : ACCOUNT_TYPES) {
			if (candidate.equalsIgnoreCase(supplied))
				return i;
			i++;
		}
		// not found
		return -1;
	}

	@Override
	public final Object showDialog() {
		return this.getResult();
	}
}
