/*
 * Builds a modal settings dialog whose sections (account details, PDF extraction options and
 * conversion options) are each created only when a numeric flag is present, and lays them out side
 * by side above a right-aligned button row. The constructor takes its starting values from a
 * window's ConversionOptions when a window is given, and otherwise from the passed
 * AccountSettings; widgets for absent sections stay null. applySettings pushes another options
 * object into the widgets already built, and storeSettings copies widget values back into the
 * account and options objects, skipping every null widget. showDialog blocks on the modal dialog
 * and returns the result text in lower case. selectByNumber and getSelectedNumber map the account
 * and statement combo entries to and from sequence numbers.
 */
package com.dalmezo.convert.swing;

import com.dalmezo.util.AppLocation;
import com.dalmezo.util.LookupTable;
import com.dalmezo.convert.BaseParser;
import com.dalmezo.util.PreferenceStore;
import com.dalmezo.util.MoneyParser;
import com.dalmezo.util.swing.BaseDialog;
import com.dalmezo.util.swing.StyledLabel;
import com.dalmezo.util.swing.PlaceholderTextField;
import com.dalmezo.util.swing.StyledRadioButton;
import com.dalmezo.util.swing.StyledTextField;
import com.dalmezo.util.swing.StyledCheckBox;
import com.dalmezo.convert.account.ConversionFlags;
import com.dalmezo.convert.dates.ParserSettings;
import com.dalmezo.convert.currency.AccountSettings;
import com.dalmezo.convert.currency.ConversionOptions;
import com.dalmezo.convert.currency.CurrencyInfo;
import com.dalmezo.convert.currency.LabelValue;
import com.dalmezo.convert.options.SettingsOption;
import com.dalmezo.convert.currency.CurrencyUtil;

import java.awt.BorderLayout;
import java.awt.Font;
import java.awt.Dimension;
import java.awt.FlowLayout;
import java.awt.Point;
import java.text.DecimalFormat;
import java.util.Collection;
import java.util.Locale;

import javax.swing.ButtonGroup;
import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JComboBox;
import javax.swing.JDialog;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JRadioButton;
import javax.swing.border.EmptyBorder;

import net.miginfocom.swing.MigLayout;

/**
 * Most fields are package-private, and the static helpers applySettings and storeSettings take the
 * dialog as a parameter and read and write those fields through it.
 */
public final class AccountSettingsDialog extends BaseDialog
{
    /**
     * Every widget field below stays null when the flag that builds it is absent, which is why
     * applySettings and storeSettings test each one for null before they use it.
     */
    StyledTextField fidField;
    StyledTextField routingNumberField;
    StyledTextField accountNameField;
    StyledTextField columnNamesField;
    StyledTextField qifAccountField;
    /**
     * Shows the institution's value text next to the FID field; storeSettings saves its text as
     * the value half of the institution LabelValue, and it is built in the same branch as
     * fidField.
     */
    StyledLabel fidStatusLabel;

    /**
     * PDF page range, year and spacing inputs; when the stored number is not above its threshold,
     * the field is left empty and its placeholder ("1", "last", "auto", "1.0") is shown instead.
     */
    PlaceholderTextField yearField;
    PlaceholderTextField firstPageField;
    PlaceholderTextField lastPageField;
    PlaceholderTextField spacingFactorField;

    /**
     * Account whose values fill the account section; applySettings replaces it with the new
     * options' columnFormat when that is non-null, and storeSettings puts it back into
     * settings.columnFormat.
     */
    AccountSettings account;
    private Point dialogLocation;
    /**
     * Display form of the account type, first read from account.getDisplayAccountType;
     * storeSettings passes it to setAccountType, reloads it from getAccountType, and then uses it
     * as the prefix of a preset column suffix.
     */
    String selectedAccountType = null;

    /**
     * Column names read by storeSettings: when longer than 3 characters they become
     * settings.suffix, placed after the account type and a comma.
     */
    String presetColumns;

    /**
     * Read by showDialog once the modal dialog has closed; a null value there is turned into
     * "cancel".
     */
    String result;
    JComboBox currencyCombo;
    JComboBox accountTypeCombo;
    JComboBox separatorCombo;
    JComboBox accountSelectCombo;
    JComboBox statementCombo;
    JComboBox languageCombo;

    String softwareName = "";

    /**
     * Options object taken from the window when one is passed in; it is null when the window
     * argument is null, and storeSettings then writes only the account.
     */
    ConversionOptions settings;

    JCheckBox useColumnNamesCheck;
    JCheckBox separateSplitsCheck;
    JCheckBox selectAccountCheck;
    JCheckBox selectStatementCheck;
    JCheckBox fixedColumnsCheck;

    JCheckBox numericDescriptionCheck;
    JCheckBox undelimitedDatesCheck;

    JCheckBox fixedColumnCsvCheck;
    JCheckBox qifOutputCheck;
    JCheckBox placeholderCheck;
    
    JCheckBox combinePayeeCheck;
    JCheckBox ocrCheck;

    JRadioButton readUsDatesRadio;
    JRadioButton writeUsDatesRadio;
    JRadioButton normalSignsRadio;

    JButton savePresetButton;
    /**
     * Button row; it is also stored in the base dialog's panel field before the OK and Cancel pair
     * is added.
     */
    JPanel q;

    /**
     * PDF extraction options, taken from settings.currencyOptions; storeSettings puts this
     * reference back into settings.currencyOptions as its last step.
     */
    ParserSettings pdfOptions;
    /**
     * Flags kept for the static helpers, which test 4096 to decide whether the column-name
     * checkbox governs the suffix.
     */
    ConversionFlags featureFlags;

    /**
     * Shows the spacing factor with at least one integer digit and exactly one decimal place, e.g.
     * 2 becomes "2.0" and 12.34 becomes "12.3"; the one static instance serves every dialog.
     */
    private static DecimalFormat SPACING_FORMAT = new DecimalFormat ("############0.0");

    /**
     * Builds each section only when its flag is present, sets every widget from the options or
     * account, and then packs the dialog, makes it modal and places it over the owner; a null
     * window leaves settings and pdfOptions null.
     */
    public AccountSettingsDialog (final JFrame owner, ConvertWindow fonts,
                                  PreferenceStore prefs,
                                  AccountSettings abbreviations,
                                  String title, ConversionFlags flags)
    {
        super (owner);
        // Keeps the dialog at least 350 by 300 pixels, however few sections the flags enable.
        setMinimumSize (new Dimension (350, 300));

        // With no wrap constraint, the section panels added near the end share one row, left to
        // right in the order they are added; the button row is later docked south.
        JPanel panel = new JPanel (new MigLayout ("aligny top, gap 10"));
        JPanel accountSettingsPanel = null;
        JPanel pdfSettingsPanel = null;
        JPanel conversionSettingsPanel = null;

        getContentPane ().add (panel);
        featureFlags = flags;

        // With a window, its options replace the abbreviations argument, so the account settings
        // passed in are ignored in that case.
        if (fonts != null) {
            settings = fonts.options;
            abbreviations = settings.columnFormat;
            pdfOptions = settings.currencyOptions;
        }

        account = abbreviations;
        // The format name prefixes labels and tooltips; its length also gates the account parts of
        // applySettings and storeSettings, which act only when it has at least 3 characters.
        softwareName = abbreviations.getFormatName ();

        // Account section, built only under flag 1; its one-column MigLayout puts each added panel
        // on its own row.
        if (flags.has (1)) {
            accountSettingsPanel = new JPanel (new MigLayout ("wrap 1"));
            accountSettingsPanel.add (new StyledLabel (softwareName + " Account Info", Fonts.BODY_FONT), "span");

            JPanel panel2 = new JPanel (new BorderLayout ());
            panel2.setBorder (new EmptyBorder (5, 5, 0, 5));
            accountSettingsPanel.add (panel2, "span");

            JPanel panel3 = new JPanel ();
            panel3.setBorder (new EmptyBorder (5, 5, 5, 5));
            panel2.add (panel3, BorderLayout.WEST);

            JPanel panel4 = new JPanel (new MigLayout ("fillx"));
            panel4.setBorder (null);
            panel3.add (panel4);

            JLabel l = new JLabel ("Account Type");
            l.setFont (Fonts.SMALL_FONT);
            l.setLabelFor (l);
            panel4.add (l, "wrap");

            // Later flag checks replace the list rather than extend it: with both 2 and 4 present,
            // the five-item list from flag 4 wins. The leading empty item lets a blank account
            // type be shown.
            String[] items = { "", "Checking / Savings", "Credit Card" };
            if (flags.has (2)) {
                items = new String[] { "", "Checking / Savings", "Credit Card", "Investment" };
            }
            if (flags.has (4)) {
                items = new String[] { "", "Checking / Savings", "Credit Card", "Cash", "Investment" };
            }
            accountTypeCombo = new JComboBox (items);
            // The combo is not editable, so a type that is not in the list leaves the first, empty
            // entry selected.
            selectedAccountType = account.getDisplayAccountType ();
            accountTypeCombo.setSelectedItem (selectedAccountType);

            accountTypeCombo.setFont (Fonts.SMALL_FONT);
            accountTypeCombo.addActionListener (new AccountTypeListener (this));
            panel4.add (accountTypeCombo, "wrap");

            // The format text is used below to word the account-number label for QBO and the QIF
            // checkbox text.
            String format = account.getFormat ();
            // Flag 136 gives a single account-name field; otherwise the FID, routing number and
            // account number rows are built. Both branches assign accountNameField, so
            // storeSettings saves whichever one exists through setAccountId.
            if (flags.has (136)) {
                JPanel panel5 = new JPanel ();
                panel5.setBorder (new EmptyBorder (5, 5, 5, 5));
                accountSettingsPanel.add (panel5, "span");
                panel5.setLayout (new BorderLayout (0, 0));

                JPanel panel6 = new JPanel ();
                panel6.setBorder (null);
                panel5.add (panel6);
                panel6.setLayout (new MigLayout ("fillx"));

                JLabel l2 = new JLabel (flags.has (8) ? "QuickBooks Account Name" : "Account Name (required for Quicken):");
                l2.setFont (Fonts.SMALL_FONT);
                panel6.add (l2, "wrap");

                accountNameField = new StyledTextField (abbreviations.getAccountId (), Fonts.SMALL_FONT);
                panel6.add (accountNameField);
                accountNameField.setColumns (20);

                // The tooltip about the exact account name is added only under flag 128.
                if (flags.has (128)) {
                    accountNameField.setToolTipText ("This must be the exact name of the Quicken account to import into");
                }
            } else {
                // FID row, built only under flag 96; the text field holds the institution's label
                // and the status label its value, the same split storeSettings uses to rebuild the
                // LabelValue.
                if (flags.has (96)) {
                    if (accountTypeCombo != null) {
                        accountTypeCombo.setToolTipText ("First select the account type and then lookup the FID for your bank or brokerage");
                    }

                    JPanel panel33 = new JPanel ();
                    panel33.setBorder (new EmptyBorder (0, 5, 0, 5));
                    accountSettingsPanel.add (panel33, "span");
                    panel33.setLayout (new BorderLayout (0, 0));

                    JPanel panel55 = new JPanel ();
                    panel55.setBorder (new EmptyBorder (5, 5, 5, 5));
                    panel33.add (panel55, BorderLayout.CENTER);
                    panel55.setLayout (new BorderLayout (0, 0));

                    JPanel panel66 = new JPanel ();
                    panel66.setBorder (null);
                    panel55.add (panel66);
                    panel66.setLayout (new MigLayout ("fillx"));

                    l = new JLabel (softwareName + " FID (required)");
                    l.setFont (Fonts.SMALL_FONT);
                    l.setLabelFor (l);
                    panel66.add (l, "wrap");

                    LabelValue ci2 = abbreviations.getInstitution ();
                    fidField = new StyledTextField (ci2.label, Fonts.SMALL_FONT, softwareName
                            + " requires a valid FID in order to import the file");
                    panel66.add (fidField);
                    fidField.setColumns (10);
                    fidField.addKeyListener (new ClearStatusOnKeyListener (this));

                    JButton button = new JButton ("Lookup...");
                    button.setFont (Fonts.SMALL_FONT);
                    // The lookup listener is given the flags, the window and the preference store
                    // as well as this dialog.
                    button.addActionListener (new ConvertPairListener (this, flags, fonts, prefs));
                    button.setToolTipText ("Look up Financial Institution");
                    panel66.add (button);

                    fidStatusLabel = new StyledLabel (ci2.value, Fonts.SMALL_FONT);
                    fidStatusLabel.setSize (100, 15);
                    panel66.add (fidStatusLabel, "newline");
                }

                JPanel panel7 = new JPanel ();
                panel7.setBorder (new EmptyBorder (0, 5, 0, 0));
                accountSettingsPanel.add (panel7, "span");
                panel7.setLayout (new BorderLayout (0, 0));

                JPanel panel8 = new JPanel ();
                panel8.setBorder (new EmptyBorder (5, 5, 5, 0));
                panel7.add (panel8, BorderLayout.CENTER);
                panel8.setLayout (new BorderLayout (0, 0));

                JPanel panel9 = new JPanel ();
                panel9.setBorder (null);
                panel8.add (panel9);
                panel9.setLayout (new MigLayout ("fillx"));

                StyledLabel l3 = new StyledLabel ("Bank Routing Number (optional)", Fonts.SMALL_FONT);
                l3.setLabelFor (l3);
                panel9.add (l3, "wrap");

                // The tooltip is HTML so that it can break over two lines.
                routingNumberField = new StyledTextField (abbreviations.getBankId (),
                        Fonts.SMALL_FONT, "<html>A 9 digit Bank Routing Number must be present for "
                        + "bank accounts<br>but generally it is not used and a default valid will work fine</html>");
                panel9.add (routingNumberField);
                routingNumberField.setColumns (10);
                // Disabled for credit card and investment accounts, judged from the type shown
                // when the dialog opens: "Credit Card" disables it, while "" or "Checking /
                // Savings" leaves it enabled. storeSettings still saves its text when it is
                // disabled.
                routingNumberField.setEnabled (!("Credit Card".equals (selectedAccountType) || "Investment".equals (selectedAccountType)));

                JPanel panel2_1 = new JPanel ();
                panel2_1.setBorder (new EmptyBorder (0, 5, 0, 0));
                accountSettingsPanel.add (panel2_1, "span");
                panel2_1.setLayout (new BorderLayout (0, 0));

                JPanel panel10 = new JPanel ();
                panel10.setBorder (new EmptyBorder (5, 5, 5, 0));
                panel2_1.add (panel10, BorderLayout.CENTER);
                panel10.setLayout (new BorderLayout (0, 0));

                JPanel panel1_1 = new JPanel ();
                panel1_1.setBorder (null);
                panel10.add (panel1_1);
                panel1_1.setLayout (new MigLayout ("fillx"));

                // For the QBO format a second line about the length is added; the HTML wrapper
                // lets the br tag break the label.
                l = new JLabel ("<html>Account number in " + softwareName + " (recommended)"
                        + (format.equals ("QBO") ? "<br>&nbsp&nbsp;Should be at least 6 digits long" : "") + "</html>");
                l.setFont (Fonts.SMALL_FONT);
                panel1_1.add (l, "wrap");

                // Holds the account id in this branch; storeSettings writes it back with
                // setAccountId, and under flag 96 it gets the tooltip below.
                accountNameField = new StyledTextField (abbreviations.getAccountId (), Fonts.SMALL_FONT);
                panel1_1.add (accountNameField, "wrap");
                accountNameField.setColumns (20);

                if (flags.has (96)) {
                    accountNameField.setToolTipText (softwareName + " uses the account number to identify existing accounts");
                }
            }

            // Currency picker under flag 524288; its entries come from CurrencyUtil for the format
            // name.
            if (flags.has (524288)) {
                JPanel panel11 = new JPanel ();
                panel11.setBorder (new EmptyBorder (0, 5, 5, 0));
                accountSettingsPanel.add (panel11, "span");
                panel11.setLayout (new BorderLayout (0, 0));

                JPanel panel12 = new JPanel ();
                panel12.setBorder (new EmptyBorder (5, 5, 5, 0));
                panel12.setLayout (new BorderLayout (0, 0));
                panel11.add (panel12, BorderLayout.CENTER);

                JPanel panel13 = new JPanel ();
                panel12.add (panel13);
                panel13.setBorder (null);
                panel13.setLayout (new MigLayout ("fillx"));

                l = new JLabel ("Currency");
                l.setFont (Fonts.SMALL_FONT);
                panel13.add (l, "wrap");
                currencyCombo = new JComboBox (CurrencyUtil.getCurrencyNamesFor (softwareName));
                // The prototype value sets the combo width from the first currency's name plus ten
                // characters, so the width does not depend on the longest entry.
                currencyCombo.setPrototypeDisplayValue (((CurrencyInfo) CurrencyUtil.currencies.get (0)).getName () + "XXXXXXXXXX");
                // The stored currency code is turned into a list entry with findCurrency, and
                // storeSettings maps the chosen entry back with toCurrencyCode.
                currencyCombo.setSelectedItem (CurrencyUtil.findCurrency (abbreviations.getCurrencyCode ()));
                currencyCombo.setFont (Fonts.SMALL_FONT);
                panel13.add (currencyCombo, "wrap");
            }

            // QIF output section under flag 268435456; the checkbox mirrors settings.ofxMode and
            // is guarded here against a null settings.
            if (flags.has (268435456)) {
                JPanel panel14 = new JPanel ();
                panel14.setBorder (new EmptyBorder (0, 5, 5, 0));
                panel14.setLayout (new MigLayout ());

                qifOutputCheck = new JCheckBox ("Create QIF output rather than " + format);
                qifOutputCheck.setFont (Fonts.BODY_FONT);
                panel14.add (qifOutputCheck, "newline");
                qifOutputCheck.setToolTipText ("Alternative output format that supports categories");

                if (settings != null && settings.ofxMode) {
                    qifOutputCheck.setSelected (true);
                }

                l = new JLabel ("Account name for QIF file ");
                l.setFont (Fonts.SMALL_FONT);
                panel14.add (l, "newline");

                // Pre-filled from the account's display name; storeSettings saves it through
                // setAccountName only when this section exists.
                qifAccountField = new StyledTextField (abbreviations.getDisplayName (), Fonts.SMALL_FONT, "This must be the exact name of the Quicken account to import into");
                panel14.add (qifAccountField, "newline");
                qifAccountField.setColumns (20);

                accountSettingsPanel.add (panel14, "span");
            }
        }

        // With a title the dialog is named after it; without one it is named after the format
        // name, and the conversion section below is skipped.
        setTitle (title != null ? title + " Settings" : softwareName + " Account Info");

        if (title != null) {
            // Conversion section, only for a titled dialog under flag 366336; its header starts
            // with "Other " when the account section is built too.
            if (flags.has (366336)) {
                conversionSettingsPanel = new JPanel (new MigLayout ("flowx", "[left][grow]"));
                JLabel header = new JLabel ((flags.has (1)  ? "Other " : "")  + "Convert Settings");
                header.setFont (Fonts.BODY_FONT);
                conversionSettingsPanel.add (header, "wrap, gapbottom 12");

                if (flags.has (262144)) {
                    JLabel tempLabel1 = new JLabel ("Statement language:");
                    tempLabel1.setFont (Fonts.SMALL_FONT);
                    conversionSettingsPanel.add (tempLabel1, "split 2");

                    // Combo entries are the values of LookupTable; a language is preselected only
                    // when its display name matches one of them.
                    final Collection<String> languages = LookupTable.values ();
                    final String[] data = languages.toArray (new String[languages.size ()]);
                    languageCombo = new JComboBox (data);
                    // An empty stored language leaves the first entry selected. Otherwise the code
                    // becomes its name in its own language with the first letter in upper case,
                    // e.g. "fr" gives "français", shown as "Français".
                    if (pdfOptions.getLanguage ().length () > 0) {
                        Locale language = new Locale (pdfOptions.getLanguage ());
                        String name = language.getDisplayLanguage (language);
                        name = name.substring (0, 1).toUpperCase () + name.substring (1);
                        languageCombo.setSelectedItem (name);
                    } ;
                    languageCombo.setFont (Fonts.SMALL_FONT);
                    languageCombo.addActionListener (new ItemNormalizeListener (this));
                    conversionSettingsPanel.add (languageCombo, "wrap, gap left 10, gap bottom 10");
                }

                // Read-date radios under flag 256: settings.skipHeader true selects US order and
                // false selects the Euro order, and storeSettings writes the US radio's state back
                // into skipHeader.
                if (flags.has (256)) {
                    readUsDatesRadio = new StyledRadioButton ("Read dates in US format (month-day)", Fonts.SMALL_FONT);
                    JRadioButton readEuroDatesRadio = new StyledRadioButton ("Read dates in Euro format (day-month)", Fonts.SMALL_FONT);
                    // The ButtonGroup keeps one radio of the pair selected, so selecting either
                    // one clears the other.
                    ButtonGroup readDates = new ButtonGroup ();
                    readDates.add (readUsDatesRadio);
                    readDates.add (readEuroDatesRadio);
                    if (settings.skipHeader) {
                        readUsDatesRadio.setSelected (true);
                    } else {
                        readEuroDatesRadio.setSelected (true);
                    }
                    conversionSettingsPanel.add (readUsDatesRadio, "wrap, gap bottom 0");
                    conversionSettingsPanel.add (readEuroDatesRadio, "wrap, gapbottom 9");
                }

                // Write-date radios under flag 512, driven by settings.splitTransactions in the
                // same way as the read pair.
                if (flags.has (512)) {
                    writeUsDatesRadio = new StyledRadioButton ("Write dates in US format (month-day)", Fonts.SMALL_FONT);
                    JRadioButton writeEuroDatesRadio = new StyledRadioButton ("Write dates in Euro format (day-month)", Fonts.SMALL_FONT);
                    ButtonGroup writeDates = new ButtonGroup ();
                    writeDates.add (writeUsDatesRadio);
                    writeDates.add (writeEuroDatesRadio);
                    if (settings.splitTransactions) {
                        writeUsDatesRadio.setSelected (true);
                    } else {
                        writeEuroDatesRadio.setSelected (true);
                    }
                    conversionSettingsPanel.add (writeUsDatesRadio, "wrap, gap bottom 0");
                    conversionSettingsPanel.add (writeEuroDatesRadio, "wrap, gapbottom 9");
                }

                // Sign radios under flag 1024: trimValues true selects switched signs, and
                // storeSettings stores the inverse of the normal radio.
                if (flags.has (1024)) {
                    normalSignsRadio = new StyledRadioButton ("Charges are negative, Payments are positive (Normal mode)", Fonts.SMALL_FONT);
                    JRadioButton flipSignsRadio = new StyledRadioButton ("Charges are positive, Payments are negative (Switch signs)", Fonts.SMALL_FONT);
                    ButtonGroup switchSigns = new ButtonGroup ();
                    switchSigns.add (normalSignsRadio);
                    switchSigns.add (flipSignsRadio);
                    if (settings.trimValues) {
                        flipSignsRadio.setSelected (true);
                    } else {
                        normalSignsRadio.setSelected (true);
                    }
                    conversionSettingsPanel.add (normalSignsRadio, "wrap, gap bottom 0");
                    conversionSettingsPanel.add (flipSignsRadio, "wrap, gapbottom 9");
                }

                // Separator picker under flag 32768: a delimiter of ";" shows "semi-colon", and
                // any other delimiter shows "comma".
                if (flags.has (32768)) {
                    JPanel delimiterPanel = new JPanel (new MigLayout ("flowx"));
                    delimiterPanel.setBorder (new EmptyBorder (0, 0, 0, 0));

                    StyledLabel l2 = new StyledLabel ("CSV separator character:", Fonts.SMALL_FONT);
                    delimiterPanel.add (l2, "gap right 10px");

                    separatorCombo = new JComboBox (new String[] { "comma", "semi-colon" });
                    separatorCombo.setSelectedItem (settings.delimiter.equals (";") ? "semi-colon" : "comma");
                    separatorCombo.setFont (Fonts.SMALL_FONT);
                    delimiterPanel.add (separatorCombo, "wrap, gapleft 10, gapbottom 10");
                    conversionSettingsPanel.add (delimiterPanel, "wrap");
                }

                // Placeholder option under flag 65536; it mirrors settings.csvMode and is written
                // back to it by storeSettings.
                if (flags.has (65536)) {
                    JPanel jPanel34 = new JPanel ();
                    jPanel34.setBorder (new EmptyBorder (5, 5, 5, 5));
                    jPanel34.setLayout (new BorderLayout (0, 0));

                    JPanel jPanel2_1_2 = new JPanel ();
                    jPanel2_1_2.setBorder (null);
                    jPanel34.add (jPanel2_1_2);
                    jPanel2_1_2.setLayout (new MigLayout ("fillx"));

                    placeholderCheck = new StyledCheckBox ("Create placeholder transactions for investment transactions", Fonts.BODY_FONT,
                            "<html>Mint does not record share quantities<br>"
                            + "Therefore placeholder transactions will only have dollar amounts<br>"
                            + "Downloading transactions from your brokerage will be more accurate</html>");
                    jPanel2_1_2.add (placeholderCheck, "newline");

                    if (settings != null && settings.csvMode) {
                        placeholderCheck.setSelected (true);
                    }
                    conversionSettingsPanel.add (jPanel34, "wrap");
                }

                // Column-name block under flag 4096; the Integer.MIN_VALUE flag changes the label
                // wording and adds the preset buttons below.
                if (flags.has (4096)) {
                    JLabel label1 = new JLabel ("Assigned Column Names (from Preview "
                            + (flags.has (Integer.MIN_VALUE) ? "or a preset"  : "mode") + ")");
                    label1.setFont (Fonts.BODY_FONT);
                    conversionSettingsPanel.add (label1, "wrap");

                    String suffix = settings.suffix;
                    // The names are the part of the suffix after its first comma, e.g. "Checking /
                    // Savings,Date,Payee,Amount,OrigPayee" gives "Date,Payee,Amount" once the
                    // replace below runs. A null suffix or one without a comma gives an empty
                    // field.
                    String names = (suffix != null && suffix.contains (",")) ? suffix.substring (suffix.indexOf (",") + 1) : "";
                    names = names.replace (",OrigPayee", ""); // Strip off original description from names
                    columnNamesField = new StyledTextField (names, Fonts.SMALL_FONT);
                    columnNamesField.setCaretPosition (0);
                    // Read-only here; applySettings refills its text when other options are shown.
                    columnNamesField.setEditable (false);
                    // Setting the minimum, preferred and maximum sizes all to 357 by 22 stops a
                    // long list of names from widening the section.
                    Dimension preferredSize = new Dimension (357, 22);
                    columnNamesField.setPreferredSize (preferredSize);
                    columnNamesField.setMinimumSize (preferredSize);
                    columnNamesField.setMaximumSize (preferredSize);
                    conversionSettingsPanel.add (columnNamesField, "wrap, gapleft 15, gaptop 6");

                    JPanel panel2_1_1 = new JPanel (new MigLayout ());

                    useColumnNamesCheck = new JCheckBox ("Use column names");
                    useColumnNamesCheck.setToolTipText ("Assign these column names when running conversions");
                    useColumnNamesCheck.setFont (Fonts.SMALL_FONT);
                    useColumnNamesCheck.addActionListener (new ToggleEnableListener (this));
                    // Ticked when the suffix is longer than 5 characters, e.g. "Cash" is too short
                    // while "Checking / Savings,Date" qualifies; Save Preset uses the same test to
                    // decide whether it is enabled.
                    if (settings.suffix != null && settings.suffix.length () > 5) {
                        useColumnNamesCheck.setSelected (true);
                    }
                    panel2_1_1.add (useColumnNamesCheck, "gapleft 15");

                    if (flags.has (Integer.MIN_VALUE)) {
                        JButton loadPresetButton = new JButton ("Load Preset");
                        loadPresetButton.setToolTipText ("Load column names from an existing csv file");
                        loadPresetButton.setFont (Fonts.SMALL_FONT);
                        // Both preset listeners get the window and preference store along with
                        // this dialog.
                        loadPresetButton.addActionListener (new ChooseFileListener (this, owner, prefs));
                        panel2_1_1.add (loadPresetButton, "gapleft 20");

                        savePresetButton = new JButton ("Save Preset");
                        savePresetButton.setToolTipText ("Save column names to a csv file");
                        savePresetButton.setFont (Fonts.SMALL_FONT);
                        savePresetButton.setEnabled (settings.suffix != null && settings.suffix.length () > 5);
                        savePresetButton.addActionListener (new SavePresetListener (this, owner, prefs));
                        panel2_1_1.add (savePresetButton, "gapleft 20");
                    }
                    conversionSettingsPanel.add (panel2_1_1, "wrap, gapbottom 10");
                }

                // Split option under flag 131072; flag 16384 changes the wording, and the checkbox
                // mirrors settings.includeHeaders.
                if (flags.has (131072)) {
                    separateSplitsCheck = new JCheckBox ("Separate splits "
                            + (flags.has (16384) ? "(QIF or CSV input only)"  : "in output transactions"));
                    separateSplitsCheck.setFont (Fonts.BODY_FONT);
                    conversionSettingsPanel.add (separateSplitsCheck, "wrap, gapbottom 6");
                    // At this point abbreviations refers to the same account as the account field,
                    // so the tooltip names that account's format.
                    separateSplitsCheck.setToolTipText ("Create individual " + abbreviations.getFormat ()
                            + " transactions for each amount in a transaction which contains splits");
                    if (settings != null && settings.includeHeaders) {
                        separateSplitsCheck.setSelected (true);
                    }
                }

                // Fixed-column CSV option under flag 8388608; it mirrors settings.hasFooter, and
                // storeSettings also copies it into currencyOptions.fixedCols.
                if (flags.has (8388608)) {
                    fixedColumnCsvCheck = new JCheckBox ("Create CSV file with fixed column layout");
                    fixedColumnCsvCheck.setFont (Fonts.BODY_FONT);
                    conversionSettingsPanel.add (fixedColumnCsvCheck, "gapbottom 6");
                    fixedColumnCsvCheck.setToolTipText ("CSV files will use a predefind standard column order rather than using columns found in the PDF statement");
                    if (settings != null && settings.hasFooter) {
                        fixedColumnCsvCheck.setSelected (true);
                    }
                }
            }
        }

        // PDF section under flag 1048576, built whether or not a title is given; "nogrid" lets
        // each row flow on its own, with rows started by "newline".
        if (flags.has (1048576)) {
            pdfSettingsPanel = new JPanel (new MigLayout ("nogrid"));
            JLabel header = new JLabel ("PDF Settings");
            header.setFont (Fonts.BODY_FONT);
            pdfSettingsPanel.add (header,  "gapbottom 20");

            JButton resetPdf = new JButton ("Reset");
            resetPdf.setFont (Fonts.BODY_FONT);
            resetPdf.setToolTipText ("Reset PDF options to defaults");
            // In MigLayout, "x2 90%" puts a component's right edge at 90% of the panel width; the
            // reset button, the advanced button and the last-page field share it so they line up
            // on the right.
            String newRow = "x2 90%";
            pdfSettingsPanel.add (resetPdf, newRow);

            JButton pdfPassword = new JButton ("PDF Password");
            pdfPassword.setFont (Fonts.SMALL_FONT);
            pdfPassword.setToolTipText ("For password protected PDF's");
            // The password listener is given the window and its options holder along with this
            // dialog.
            pdfPassword.addActionListener (new PasswordDialogListener (this, owner, fonts));
            pdfSettingsPanel.add (pdfPassword, "newline, gapleft 20px");

            if (flags.has (2097152)) {
                JButton advancedButton = new JButton ("Advanced PDF Options");
                advancedButton.setFont (Fonts.SMALL_FONT);
                advancedButton.addActionListener (new OptionsDialogListener (this, owner, fonts));
                pdfSettingsPanel.add (advancedButton, newRow);
            }

            pdfSettingsPanel.setBorder (new EmptyBorder (0, 0, 0, 0));

            JLabel jLabel16 = new JLabel ("Only convert PDF pages from ");
            jLabel16.setFont (Fonts.SMALL_FONT);
            jLabel16.setToolTipText ("Specify PDF statement pages to convert");
            pdfSettingsPanel.add (jLabel16, "newline, gaptop 10px, gapleft 20px");

            firstPageField = new PlaceholderTextField ();
            // A first index of zero or below leaves the field empty so the placeholder "1" shows;
            // storeSettings parses the text back with parseIntSafe.
            if (pdfOptions.firstIndex > 0) {
                firstPageField.setText ("" + pdfOptions.firstIndex);
            }
            firstPageField.setToolTipText ("Enter number of first page to convert, such as a statement from a different month");
            firstPageField.setPlaceholder ("1");
            firstPageField.setColumns (3);
            firstPageField.setFont (Fonts.SMALL_FONT);
            pdfSettingsPanel.add (firstPageField, "gapleft 10px");

            JLabel jLabel17 = new JLabel (" to ");
            jLabel17.setFont (Fonts.SMALL_FONT);
            pdfSettingsPanel.add (jLabel17, "gapleft 10px");

            lastPageField = new PlaceholderTextField ();
            // Same rule for the last page: zero or below leaves the placeholder "last".
            if (pdfOptions.secondIndex > 0) {
                lastPageField.setText ("" + pdfOptions.secondIndex);
            }
            lastPageField.setToolTipText ("Enter number of last page to convert, for example to skip check images");
            lastPageField.setPlaceholder ("last");
            lastPageField.setColumns (3);
            lastPageField.setFont (Fonts.SMALL_FONT);
            pdfSettingsPanel.add (lastPageField, newRow);

            JLabel jLabel7 = new JLabel ("Year of statement");
            jLabel7.setFont (Fonts.SMALL_FONT);
            jLabel7.setToolTipText ("<html>Override the year for transactions that only have month-day"
                    + "<br>Use with caution as this can interfere with the converter's year spanning logic.</html>");
            pdfSettingsPanel.add (jLabel7, "newline, gaptop 10px, gapleft 20px");
            // From here "x 40%" places the year and spacing fields with their left edge at 40% of
            // the panel width.
            newRow = "x 40%";

            yearField = new PlaceholderTextField ();
            // Only years after 1900 are shown; a stored 0 leaves the placeholder "auto".
            if (pdfOptions.pdfYear > 1900) {
                yearField.setText ("" + pdfOptions.pdfYear);
            }
            yearField.setToolTipText (jLabel7.getToolTipText ());
            yearField.setPlaceholder ("auto");
            yearField.setColumns (4);
            yearField.setFont (Fonts.SMALL_FONT);
            pdfSettingsPanel.add (yearField, newRow);

            JLabel jLabel2_1 = new JLabel ("Spacing Factor");
            jLabel2_1.setFont (Fonts.SMALL_FONT);
            jLabel2_1.setToolTipText ("<html>Adjust how much distance is considered a space. <br>"
                    + "Adjust from .5 for closely packed text to 3.0 for spread out text. <br>"
                    + "Only use if text is missing spaces or phrases are broken up. Normal is 1.0</html>");
            pdfSettingsPanel.add (jLabel2_1, "newline, gaptop 10px, gap left 20px");

            spacingFactorField = new PlaceholderTextField ();
            // A positive spacing factor is shown through SPACING_FORMAT, e.g. 1.5 as "1.5"; zero
            // leaves the placeholder "1.0", and storeSettings parses the text back into
            // checksThreshold.
            if (pdfOptions.checksThreshold > 0.0f) {
                spacingFactorField.setText (SPACING_FORMAT.format (pdfOptions.checksThreshold));
            }
            spacingFactorField.setToolTipText (jLabel2_1.getToolTipText ());
            spacingFactorField.setPlaceholder ("1.0");
            spacingFactorField.setColumns (4);
            spacingFactorField.setFont (Fonts.SMALL_FONT);
            pdfSettingsPanel.add (spacingFactorField, newRow);
            
            combinePayeeCheck = new JCheckBox ("Combine multiple description lines into the payee name");
            // storeSettings never reads this checkbox, nor the numeric-description,
            // undelimited-date, scan, account and statement widgets below; each has its own
            // listener that is handed this dialog.
            combinePayeeCheck.setSelected (pdfOptions.combineLines);
            combinePayeeCheck.setToolTipText ("Treat multiple description lines as a long payee, rather than a one line payee and a memo");
            combinePayeeCheck.setFont (Fonts.SMALL_FONT);
            combinePayeeCheck.addActionListener (new ToggleFlagAListener (this));
            pdfSettingsPanel.add (combinePayeeCheck, "newline, gaptop 10px, gap left 20");
            

            numericDescriptionCheck = new JCheckBox ("Allow transaction descriptions with only a number");
            // The checkbox is the inverse of pdfNeedAlphas.
            numericDescriptionCheck.setSelected (! pdfOptions.pdfNeedAlphas);
            numericDescriptionCheck.setToolTipText ("For statements with transaction descriptions containing only a numeric account number");
            numericDescriptionCheck.setFont (Fonts.SMALL_FONT);
            numericDescriptionCheck.addActionListener (new NegateFlagQListener (this));
            pdfSettingsPanel.add (numericDescriptionCheck, "newline, gap left 20");
            
            undelimitedDatesCheck = new JCheckBox ("Allow dates without any separator");
            undelimitedDatesCheck.setSelected (pdfOptions.noSepDates);
            undelimitedDatesCheck.setToolTipText ("Interpret values such as 0102 as a date, rather than a number");
            undelimitedDatesCheck.setFont (Fonts.SMALL_FONT);
            undelimitedDatesCheck.addActionListener (new FlagRListener (this));
            pdfSettingsPanel.add (undelimitedDatesCheck, "newline, gap left 20");

            // The scanned-image (PDF+) option, offered only while the add-on is active.
            if (flags.has (4194304)) {
                ocrCheck = new JCheckBox (SettingsOption.OPTION_NAME);
                ocrCheck.setSelected (pdfOptions.doOcr);
                ocrCheck.setToolTipText ("Process the PDF as a scanned image with PDF+ text recognition");
                ocrCheck.setFont (Fonts.SMALL_FONT);
                ocrCheck.addActionListener (new CheckboxOptionListener (this));
                pdfSettingsPanel.add (ocrCheck, "newline, gap left 20");
            }

            selectAccountCheck = new JCheckBox ("Select which account to process");
            // Ticked unless accountSeq is exactly 1: e.g. 1 gives an unticked "1st", 3 a ticked
            // "3rd", and 0 a ticked "Combine".
            selectAccountCheck.setSelected (pdfOptions.accountSeq > 1 || pdfOptions.accountSeq <= 0);
            selectAccountCheck.setToolTipText ("<html>For statements with multiple accounts such as checking/savings,"
                    + "<br> select which account should be processed</html>");
            selectAccountCheck.setFont (Fonts.SMALL_FONT);
            selectAccountCheck.addActionListener (new EnableIndexListener (this));
            pdfSettingsPanel.add (selectAccountCheck, "newline, gap left 20");

            // Eight numbered entries plus "Combine"; with 8 visible rows, the list scrolls to
            // reach "Combine".
            accountSelectCombo = new JComboBox (new String[] { "1st", "2nd", "3rd", "4th", "5th", "6th", "7th", "8th", "Combine" });
            accountSelectCombo.setMaximumRowCount (8);
            selectByNumber (accountSelectCombo, pdfOptions.accountSeq);
            accountSelectCombo.setFont (Fonts.SMALL_FONT);
            accountSelectCombo.addActionListener (new IndexXListener (this));
            // The combo starts enabled only when its checkbox is ticked.
            accountSelectCombo.setEnabled (selectAccountCheck.isSelected ());
            pdfSettingsPanel.add (accountSelectCombo, "span, gap left 10");

            selectStatementCheck = new JCheckBox ("Select which statement to process");
            // Ticked for statementSeq above 1 or below 0; 0 and 1 leave it unticked.
            selectStatementCheck.setSelected (pdfOptions.statementSeq > 1 || pdfOptions.statementSeq < 0);
            selectStatementCheck.setToolTipText ("<html>For PDF files with multiple concatenated statements, such as multiple months,"
                    + "<br> select which statement should be processed</html>");
            selectStatementCheck.setFont (Fonts.SMALL_FONT);
            selectStatementCheck.addActionListener (new EnableFListener (this));
            pdfSettingsPanel.add (selectStatementCheck, "newline, gap left 20");

            statementCombo = new JComboBox (new String[] { "1st", "2nd", "3rd", "4th", "5th", "6th",
                    "7th", "8th", "9th", "10th", "11th", "12th" });

            // With flag 16777216 the combo is rebuilt with a 13th "All" entry; without it, a
            // negative statementSeq finds no "All" and the first entry stays selected.
            if (flags.has (16777216)) {
                statementCombo = new JComboBox (new String[] { "1st", "2nd", "3rd", "4th", "5th", "6th",
                        "7th", "8th", "9th", "10th", "11th", "12th", "All" });
            }
            selectByNumber (statementCombo, pdfOptions.statementSeq);
            // Thirteen rows show the whole longer list without scrolling.
            statementCombo.setMaximumRowCount (13);
            statementCombo.setFont (Fonts.SMALL_FONT);
            statementCombo.addActionListener (new IndexYListener (this));
            statementCombo.setEnabled (selectStatementCheck.isSelected ());
            pdfSettingsPanel.add (statementCombo, "span, gap left 10");

            // Attached once every PDF widget it could reach through this dialog has been assigned.
            resetPdf.addActionListener (new ResetFormListener (this));

            // Payee cleanup button under flag 8192; its listener also receives the dialog title.
            if (flags.has (8192)) {
                JButton payeeCleanup = new JButton ("Payee Cleanup Settings");
                payeeCleanup.setFont (Fonts.SMALL_FONT);
                payeeCleanup.addActionListener (new ConvertListener (this, prefs, owner, title));
                pdfSettingsPanel.add (payeeCleanup, "newline, gap top 45, gap bottom 15");
            }
        }

        // Each section is added only if it was built; every built section starts with a header
        // label, so a built one is never empty.
        if (accountSettingsPanel != null && accountSettingsPanel.getComponentCount () > 0) {
            panel.add (accountSettingsPanel, "aligny top");
        }

        if (pdfSettingsPanel != null && pdfSettingsPanel.getComponentCount () > 0) {
            panel.add (pdfSettingsPanel, "aligny top");
        }

        if (conversionSettingsPanel != null && conversionSettingsPanel.getComponentCount () > 0) {
            panel.add (conversionSettingsPanel, "aligny top");
        }

        q = new JPanel ();
        super.panel = q;
        q.setBorder (null);
        q.setLayout (new FlowLayout (FlowLayout.RIGHT, 20, 20));

        // Load and Save Settings buttons under flag 33554432, both given the window and preference
        // store.
        if (flags.has (33554432)) {
            JButton loadSettings = new JButton ("Load Settings");
            loadSettings.setToolTipText ("Load all settings from a previously saved file");
            loadSettings.setFont (Fonts.SMALL_FONT);
            loadSettings.addActionListener (new OpenFileListener (this, owner, prefs));
            q.add (loadSettings);

            JButton saveSettings = new JButton ("Save Settings");
            saveSettings.setToolTipText ("Save all settings to a file");
            saveSettings.setFont (Fonts.SMALL_FONT);
            saveSettings.addActionListener (new SaveSettingsListener (this, owner, prefs));
            q.add (saveSettings);
        }

        // Switch to Wizard appears only when a window supplied the options and AppLocation reports
        // an installed location.
        if (settings != null && AppLocation.isInstalledLocation ()) {
            JButton switchButton = new JButton ("Switch to Wizard");
            switchButton.addActionListener (new DialogCloseListener (this));
            q.add (switchButton);
        }

        // OK is wired to CancelListener and Cancel to DiscardSettingsListener, each receiving this
        // dialog; both are added through addButtonPair after super.panel has been set to q.
        JButton okButton = new JButton ("OK");
        okButton.addActionListener (new CancelListener (this));
        JButton cancelButton = new JButton ("Cancel");
        cancelButton.addActionListener (new DiscardSettingsListener (this));
        super.addButtonPair (okButton, cancelButton);
        // Pressing Enter in the dialog activates OK.
        getRootPane ().setDefaultButton (okButton);

        panel.add (q, "south, gapright 50px, gaptop 15px");

        Dimension size = getSize ();
        Dimension mf = owner.getSize ();
        dialogLocation = owner.getLocation ();
        // The dialog is disposed on close and is modal, so the setVisible(true) in showDialog
        // returns only after it is hidden or disposed.
        super.setDefaultCloseOperation (JDialog.DISPOSE_ON_CLOSE);
        super.setModal (true);
        this.pack ();
        // Position is the owner's location plus half the difference in size on each axis, e.g. an
        // owner 800 wide at x 100 with a width of 350 gives 225 + 100 = 325.
        this.setLocation ((mf.width - size.width) / 2 + dialogLocation.x, (mf.height
                - size.height) / 2 + dialogLocation.y);
    }

    /**
     * Blocks while the modal dialog is shown, then returns result in lower case; when nothing set
     * a result it returns "cancel".
     */
    @Override
    public final Object showDialog ()
    {
         setVisible (true);
         if (result == null) {
             result = "cancel";
         }
         return result.toLowerCase ();
    }

    /**
     * Selects the entry for a sequence number: a negative number picks "All", zero picks
     * "Combine", and a positive number picks the first entry whose text starts with its digits,
     * e.g. 3 matches "3rd" at index 2. A number with no matching entry selects index 0, e.g. 13 in
     * the 12-item statement list. When "All" or "Combine" is not in the combo, the selection is
     * left as it was.
     */
    private static void selectByNumber (final JComboBox combo, final int y)
    {
        if (y <= 0) {
            if (y < 0) {
                combo.setSelectedItem ("All");
            } else if (y == 0) {
                combo.setSelectedItem ("Combine");
            }
            return;
        }
        int arg = (y == 0 ? 1 : y);
        String searchString = String.valueOf (arg);
        int args = combo.getItemCount ();
        // The scan starts at index 0, so 1 matches "1st" before "10th", "11th" or "12th" can.
        for (int i = 0; i < args; i++) {
            String item = (String) combo.getItemAt (i);
            if (item.startsWith (searchString)) {
                combo.setSelectedIndex (i);
                return;
            }
        }
        combo.setSelectedIndex (0);
    }

    // Returns the leading number of the selected item, -1 for "All" and 0 for "Combine" or no selection
    static int getSelectedNumber (final JComboBox combo)
    {
        String selectedItem = (String) combo.getSelectedItem ();
        // A null or empty selection falls through to 0, and "all" is matched without regard to
        // case.
        if (selectedItem != null && selectedItem.length () > 0) {
            if (selectedItem.equalsIgnoreCase ("all")) {
                return -1;
            }
            // Counts the leading digits, e.g. "12th" gives 2 and so the number 12.
            int digits = 0;
            while (digits < selectedItem.length () && Character.isDigit (selectedItem.charAt (digits))) {
                digits++;
            }
            int number;
            // The contains test runs first, so "Combine" returns 0 without parsing; Math.max keeps
            // at least one character so the substring is never empty, and only a parse above zero
            // is returned.
            if (!selectedItem.contains ("Combine")
                    && (number = BaseParser.parseIntSafe (selectedItem.substring (0, Math.max (digits, 1)))) > 0) {
                return number;
            }
        }
        return 0;
    }

    // Shows the given conversion options in the dialog
    static void applySettings (AccountSettingsDialog dialog, ConversionOptions options)
    {
        // The options object itself is kept, not copied, so a later storeSettings writes into this
        // same object.
        dialog.settings = options;
        // A null columnFormat keeps the current account, so the account widgets then show that
        // account's values again.
        if (dialog.settings.columnFormat != null) {
            dialog.account = dialog.settings.columnFormat;
        }
        // Account widgets are refreshed only for a format name of at least 3 characters, and each
        // widget is skipped when its section was not built.
        if (dialog.account != null && dialog.softwareName.length () >= 3) {
            dialog.selectedAccountType = dialog.account.getDisplayAccountType ();
            if (dialog.accountTypeCombo != null) dialog.accountTypeCombo.setSelectedItem (dialog.selectedAccountType);
            if (dialog.accountNameField != null) dialog.accountNameField.setText (dialog.account.getAccountId ());
            if (dialog.routingNumberField != null) {
                dialog.routingNumberField.setText (dialog.account.getBankId ());
            }
            // A null institution leaves the FID field and status label as they were.
            LabelValue institution = dialog.account.getInstitution ();
            if (institution != null) {
                if (dialog.fidField != null) {
                    dialog.fidField.setText (institution.label);
                }
                if (dialog.fidStatusLabel != null) {
                    dialog.fidStatusLabel.setText (institution.value);
                }
            }
            if (dialog.currencyCombo != null) dialog.currencyCombo.setSelectedItem (CurrencyUtil.findCurrency (dialog.account.getCurrencyCode ()));
        }
        // The suffix is parsed the same way the constructor does: only the part after the first
        // comma is shown, and an empty string is used when there is no comma.
        if (dialog.columnNamesField != null) {
            String suffix = dialog.settings.suffix;
            String names = (suffix != null && suffix.contains (",")) ? suffix.substring (suffix.indexOf (",") + 1) : "";
            dialog.columnNamesField.setText (names.replace (",OrigPayee", ""));
        }
        // Ticked only when column names are enabled by the flags and the suffix is longer than 5
        // characters.
        if (dialog.useColumnNamesCheck != null) dialog.useColumnNamesCheck.setSelected (dialog.featureFlags.has (4096) && dialog.settings.suffix != null
                && dialog.settings.suffix.length () > 5);
        if (dialog.readUsDatesRadio != null) {
            dialog.readUsDatesRadio.setSelected (dialog.settings.skipHeader);
        }
        if (dialog.writeUsDatesRadio != null) {
            dialog.writeUsDatesRadio.setSelected (dialog.settings.splitTransactions);
        }
        if (dialog.normalSignsRadio != null) {
            dialog.normalSignsRadio.setSelected (!dialog.settings.trimValues);
        }
        if (dialog.separateSplitsCheck != null) {
            dialog.separateSplitsCheck.setSelected (dialog.settings.includeHeaders);
        }
        if (dialog.qifOutputCheck != null) {
            dialog.qifOutputCheck.setSelected (dialog.settings.ofxMode);
        }
        if (dialog.qifOutputCheck != null) {
            dialog.qifAccountField.setText (dialog.account.getDisplayName ());
        }
        if (dialog.fixedColumnCsvCheck != null) {
            dialog.fixedColumnCsvCheck.setSelected (dialog.settings.hasFooter);
        }
        if (dialog.separatorCombo != null) {
            dialog.separatorCombo.setSelectedItem (dialog.settings.delimiter.equals (";") ? "semi-colon" : "comma");
        }
        // pdfOptions follows the new options only when they carry PDF options; otherwise the
        // earlier object is kept.
        if (dialog.settings.currencyOptions != null) {
            dialog.pdfOptions = dialog.settings.currencyOptions;
        }
        // Page, year and spacing text come straight from currencyOptions, e.g. a spacing value of
        // 2 shows as "2.0".
        if (dialog.settings.currencyOptions != null && dialog.firstPageField != null) {
            dialog.firstPageField.setText ("" + dialog.settings.currencyOptions.firstIndex);
        }
        if (dialog.settings.currencyOptions != null && dialog.lastPageField != null) {
            dialog.lastPageField.setText ("" + dialog.settings.currencyOptions.secondIndex);
        }
        if (dialog.settings.currencyOptions != null && dialog.yearField != null) {
            dialog.yearField.setText ("" + dialog.settings.currencyOptions.pdfYear);
        }
        if (dialog.settings.currencyOptions != null && dialog.spacingFactorField != null) {
            dialog.spacingFactorField.setText (SPACING_FORMAT.format (dialog.settings.currencyOptions.checksThreshold));
        }
        if (dialog.settings.currencyOptions != null && dialog.selectAccountCheck != null) {
            // Ticked for accountSeq above 1 or exactly 0; the combo is reselected only for a
            // positive number, so 0 leaves its current entry.
            dialog.selectAccountCheck.setSelected (dialog.pdfOptions.accountSeq > 1 || dialog.pdfOptions.accountSeq == 0);
            if (dialog.pdfOptions.accountSeq > 0) {
                selectByNumber (dialog.accountSelectCombo, dialog.pdfOptions.accountSeq);
            }
        }
        if (dialog.settings.currencyOptions != null && dialog.selectStatementCheck != null) {
            dialog.selectStatementCheck.setSelected (dialog.pdfOptions.statementSeq > 1 || dialog.pdfOptions.statementSeq < 0);
            // Statement entries are numbered from 1 at index 0, so statementSeq 5 selects index 4,
            // "5th"; a negative number selects "All", and 0 or 1 leave the combo unchanged.
            if (dialog.pdfOptions.statementSeq > 1) {
                dialog.statementCombo.setSelectedIndex (dialog.pdfOptions.statementSeq - 1);
            } else if (dialog.pdfOptions.statementSeq < 0) {
                dialog.statementCombo.setSelectedItem ("All");
            }
        }
        if (dialog.settings.currencyOptions != null && dialog.languageCombo != null) {
            String language = dialog.pdfOptions.getLanguage ();
            // When no language is stored, the default locale is used if it is one of the six
            // listed. Any other locale leaves the stored empty value. The combo receives the
            // code's capitalised language name.
            if (language.length () == 0) {
                String defaultLanguage = Locale.getDefault ().getLanguage ();
                if (defaultLanguage.equals (new Locale ("es").getLanguage ())) {
                    language = "es";
                } else if (defaultLanguage.equals (new Locale ("fr").getLanguage ())) {
                    language = "fr";
                } else if (defaultLanguage.equals (new Locale ("de").getLanguage ())) {
                    language = "de";
                } else if (defaultLanguage.equals (new Locale ("nl").getLanguage ())) {
                    language = "nl";
                } else if (defaultLanguage.equals (new Locale ("pt").getLanguage ())) {
                    language = "pt";
                } else if (defaultLanguage.equals (new Locale ("it").getLanguage ())) {
                    language = "it";
                }
            }
            // e.g. a default locale of German gives "de", which is shown as "Deutsch".
            if (language.length () > 0) {
                Locale locale = new Locale (language);
                String name = locale.getDisplayLanguage (locale);
                name = name.substring (0, 1).toUpperCase () + name.substring (1);
                dialog.languageCombo.setSelectedItem (name);
            }
        }
    }

    // Copies the dialog's values back into the account and conversion options
    static void storeSettings (AccountSettingsDialog dialog)
    {
        // Account values are written only for a format name of at least 3 characters, the same
        // gate applySettings uses.
        if (dialog.account != null && dialog.softwareName.length () >= 3) {
            if (dialog.accountNameField != null) {
                dialog.account.setAccountId (dialog.accountNameField.getText ());
            }
            if (dialog.routingNumberField != null) {
                dialog.account.setBankId (dialog.routingNumberField.getText ());
            }
            // An unset type is stored as an empty string; the value is read back at 935 so that
            // the suffix built below uses the account's own form of the type.
            dialog.account.setAccountType (dialog.selectedAccountType != null ? dialog.selectedAccountType : "");
            if (dialog.currencyCombo != null) {
                // The chosen currency name is mapped back to a code with toCurrencyCode.
                dialog.account.setCurrencyCode (CurrencyUtil.toCurrencyCode ((String) dialog.currencyCombo.getSelectedItem ()));
            }
            if (dialog.fidField != null) {
                // Rebuilds the institution from the FID text as label and the status label text as
                // value, the reverse of how the constructor fills them.
                dialog.account.setInstitution (new LabelValue (dialog.fidField.getText (), dialog.fidStatusLabel.getText ()));
            }
            dialog.selectedAccountType = dialog.account.getAccountType ();
            if (dialog.qifOutputCheck != null && dialog.qifAccountField != null) {
                dialog.account.setAccountName (dialog.qifAccountField.getText ());
            }
        }
        if (dialog.settings != null) {
            // A preset longer than 3 characters becomes the suffix, prefixed by the account type
            // when that has at least 3 characters and by "Checking / Savings" otherwise; e.g. type
            // "" with preset "Date,Amount" gives "Checking / Savings,Date,Amount".
            if (dialog.presetColumns != null && dialog.presetColumns.length () > 3) {
                dialog.settings.suffix = (dialog.selectedAccountType != null && dialog.selectedAccountType.length () >= 3
                        ? dialog.selectedAccountType : "Checking / Savings") + "," + dialog.presetColumns;
            }
            // Runs after the preset step, so under flag 4096 an unticked column-name box clears
            // the suffix even when a preset was just applied.
            if (dialog.featureFlags.has (4096) && dialog.useColumnNamesCheck != null && !dialog.useColumnNamesCheck.isSelected ()) {
                dialog.settings.suffix = "";
            }
            if (dialog.readUsDatesRadio != null) {
                dialog.settings.skipHeader = dialog.readUsDatesRadio.isSelected ();
            }
            if (dialog.writeUsDatesRadio != null) {
                dialog.settings.splitTransactions = dialog.writeUsDatesRadio.isSelected ();
            }
            if (dialog.normalSignsRadio != null) {
                // Signs are stored inverted: with the normal radio selected, trimValues becomes
                // false.
                dialog.settings.trimValues = !dialog.normalSignsRadio.isSelected ();
            }
            if (dialog.separateSplitsCheck != null) {
                dialog.settings.includeHeaders = dialog.separateSplitsCheck.isSelected ();
            }
            if (dialog.qifOutputCheck != null) {
                dialog.settings.ofxMode = dialog.qifOutputCheck.isSelected ();
            }
            if (dialog.placeholderCheck != null) {
                dialog.settings.csvMode = dialog.placeholderCheck.isSelected ();
            }
            if (dialog.fixedColumnCsvCheck != null) {
                // The fixed-column choice is kept in two places, settings.hasFooter and
                // currencyOptions.fixedCols, whenever PDF options exist.
                dialog.settings.hasFooter = dialog.fixedColumnCsvCheck.isSelected ();
                if (dialog.settings.currencyOptions != null) {
                    dialog.settings.currencyOptions.fixedCols = dialog.settings.hasFooter;
                }
            }
            // Marked as edited every time settings exist, even when no value changed.
            dialog.settings.edited = true;
            // When the separator combo was never built the stored delimiter stays. Otherwise it is
            // ";" when "semi-colon" is selected and "," for any other choice.
            dialog.settings.delimiter = dialog.separatorCombo == null ? dialog.settings.delimiter
                    : ((String) dialog.separatorCombo.getSelectedItem ()).contains ("semi-colon") ? ";" : ",";
            if (dialog.settings.currencyOptions != null && dialog.firstPageField != null) {
                // Each page and year field's text is turned back into a number with parseIntSafe.
                dialog.settings.currencyOptions.firstIndex = BaseParser.parseIntSafe (dialog.firstPageField.getText ());
            }
            if (dialog.settings.currencyOptions != null && dialog.lastPageField != null) {
                dialog.settings.currencyOptions.secondIndex = BaseParser.parseIntSafe (dialog.lastPageField.getText ());
            }
            if (dialog.settings.currencyOptions != null && dialog.yearField != null) {
                dialog.settings.currencyOptions.pdfYear = BaseParser.parseIntSafe (dialog.yearField.getText ());
            }
            if (dialog.settings.currencyOptions != null && dialog.spacingFactorField != null) {
                // The spacing text is parsed with MoneyParser.parseFloatAmountOrZero into
                // checksThreshold.
                dialog.settings.currencyOptions.checksThreshold = MoneyParser.parseFloatAmountOrZero (dialog.spacingFactorField.getText ());
            }
            // The dialog's account and PDF options objects become settings.columnFormat and
            // settings.currencyOptions last, after the field-by-field writes above.
            dialog.settings.columnFormat = dialog.account;
            dialog.settings.currencyOptions = dialog.pdfOptions;
        }
    }

    /**
     * The shared window fonts under the names this dialog uses.
     */
    private static final class Fonts
    {
        /**
         * Static finals copy the window's font references when Fonts is first used, so any later
         * change to ConvertWindow.fontSmall or fontBody is not seen here.
         */
        static final Font SMALL_FONT = ConvertWindow.fontSmall;
        static final Font BODY_FONT = ConvertWindow.fontBody;
    }

}
