/*
 * Builds a modal Swing dialog that shows and edits conversion options: account details for the
 * output format, date, sign, separator and column choices, and PDF reading settings. The
 * constructor takes the features and settings from a ConvertContext, builds only the panels that
 * those flags and the format strings call for, and fills each control from the settings.
 * applySettings pushes a new ConvertOptions into the controls that already exist, and
 * storeSettings copies the control values back into the account and the settings. Because any
 * group of controls may be absent, both helpers null-check most of them, and they share the
 * dialog's settings, account, pdfOptions and acctype fields.
 */
package com.dalmezo.convert.dialog;

import java.awt.BorderLayout;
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
import javax.swing.JTextField;
import javax.swing.border.EmptyBorder;

import com.dalmezo.convert.util.AccountInfo;
import com.dalmezo.convert.util.ConvertOptions;
import com.dalmezo.convert.util.CurrencyEntry;
import com.dalmezo.convert.util.CurrencyRegistry;
import com.dalmezo.convert.util.PdfSettings;
import com.dalmezo.util.IntUtil;
import com.dalmezo.util.Preferences2;
import com.dalmezo.util.Registry;
import com.dalmezo.util.StringUtil;
import com.dalmezo.util.gui.HintTextField;

import net.miginfocom.swing.MigLayout;

/**
 * Most fields have package access, so code in the same package that is handed this dialog can read
 * and change its controls and settings directly.
 */
public final class ConvertOptionsDialog  
  extends JDialog
{
  JTextField fidField;
  JTextField bankRoutingField;
  JTextField accountnumberField;
  JTextField columnNames;
  
  private JTextField qifAccountNameField;
  HintTextField yearField;
  HintTextField firstPageField;
  HintTextField lastPageField;
  HintTextField spaceFactorField;
  HintTextField widthField;
  
  AccountInfo account;
  /**
   * Holds the parent frame's screen position, which the constructor captures while centering the
   * dialog.
   */
  Point location;
  /**
   * Holds the account type as displayed when the combo was built or when settings were last
   * applied. storeSettings writes it to the account, reads it back, and uses it as the leading
   * part of settings.suffix.
   */
  String acctype = null;
  String columnTitle;
  
  JComboBox currencyCombo;
  JComboBox typeCombo;
  JComboBox delimiterCombo;
  JComboBox accountCombo;
  JComboBox statementCombo;
  JComboBox languageCombo;
  
  /**
   * Holds the display name taken from the account's file format. Its length gates whole sections:
   * at least three characters means a listed format was found, and the split option for qif or csv
   * input needs more than three, which rules out "QIF".
   */
  String formatName = "";
  ConvertOptions settings;
  JCheckBox nameAsAssignedCheckbox;
  JCheckBox splitCheckbox;
  JCheckBox selectAccountCheckBox;
  JCheckBox selectStatementCheckBox;
  JCheckBox extraOptionCheckBox;
  JCheckBox avoidDescriptionPrefixCheckBox;
  JCheckBox avoidPaddingCheckBox;
  JCheckBox avoidOfxCheckBox;
  JCheckBox qifCheckBox;
  JRadioButton usDateRadio;
  JRadioButton usWriteDateRadio;
  JRadioButton switchSignRadio;
  JButton saveColumnsButton;
  PdfSettings pdfOptions;
  /**
   * Its flags decide which optional groups of controls are built. It stays null when no context is
   * given, and then no convert or PDF panel appears.
   */
  ConversionOptions features;
  /**
   * Formats the float PDF settings with exactly one decimal digit, for example 1.0F as "1.0" and
   * 8.5F as "8.5". The constructor and applySettings both use it.
   */
  private static DecimalFormat oneDecimalFormat = new DecimalFormat("############0.0");

  public ConvertOptionsDialog(final JFrame parentFrame, final ConvertContext context, 
                              final Preferences2 preferences2, final AccountInfo account2, 
                              final String inputOptions, final String fmt)
  {
    super(parentFrame);
    setMinimumSize(new Dimension(350, 300));
    
    JPanel panel = new JPanel(new MigLayout("aligny top, gap 10"));
    JPanel acctPanel = null;
    JPanel pdfPanel = null;
    JPanel convertPanel = null;
    getContentPane().add(panel);

    // With no context, features, settings and pdfOptions keep their null defaults and account is
    // null. In that case neither the account section nor the convert section is built.
    if (context != null)
    {
      this.features = context.features;
      this.settings = context.settings;
      this.account = this.settings.accountInfo;
      this.pdfOptions = this.settings.pdfSettings;
    }
    else
    {
      this.account = null;
    }
    AccountInfo info = this.account;
    String fmt2 = "";
    // Example: fileFormat "qfx" upper-cases to "QFX" and maps to "Quicken". A format not in this
    // chain leaves formatName empty, which hides the account section.
    String fmt1 = info != null ? info.fileFormat.toUpperCase() : "";
    if ("OFX".equals(fmt1)) {
      fmt2 = "Application";
    } else if ("QFX".equals(fmt1)) {
      fmt2 = "Quicken";
    } else if ("QBO".equals(fmt1)) {
      fmt2 = "QuickBooks";
    } else if ("QIF".equals(fmt1)) {
      fmt2 = "QIF";
    } else if ("QB".equals(fmt1)) {
      fmt2 = "QuickBooks Online";
    }
    this.formatName = fmt2;
    
    // Each of the five mapped names has at least three characters, so hasAcct is true for every
    // listed format unless inputOptions is "qxf" in any letter case. A non-null account here
    // implies settings is non-null too, because account was read from it.
    boolean hasAcct = (this.formatName.length() >= 3) && (!"qxf".equalsIgnoreCase(inputOptions));
    if (hasAcct)
    {
      acctPanel = new JPanel(new MigLayout("wrap 1"));
      
      // boolQBA marks the two formats that also get a required FID field and a Lookup button.
      boolean boolQBA = false;
      if ((this.formatName.equals("Quicken")) || (this.formatName.equals("QuickBooks"))) {
        boolQBA = true;
      }
      JLabel lb = new JLabel(this.formatName + " Account Info");
      lb.setFont(ConvertContext.titleFont);
      acctPanel.add(lb, "span");
      JPanel p = new JPanel(new BorderLayout());
      p.setBorder(new EmptyBorder(5, 5, 0, 5));
      acctPanel.add(p, "span");
      
      JPanel typePanel = new JPanel();
      typePanel.setBorder(new EmptyBorder(5, 5, 5, 5));
      p.add(typePanel, "West");
      JPanel acctPanel2 = new JPanel(new MigLayout("fillx"));
      acctPanel2.setBorder(null);
      typePanel.add(acctPanel2);
      
      JLabel l2 = new JLabel("Account Type");
      l2.setFont(ConvertContext.labelFont);
      l2.setLabelFor(l2);
      acctPanel2.add(l2, "wrap");
      
      // The choices depend on the fileFormat prefix: formats starting with "QB" drop Investment,
      // and formats starting with "QIF" add Cash. The empty first entry stands for no type chosen.
      String[] elements = new String[] { "", "Bank", "Credit Card", "Investment" };
      if (this.account.fileFormat.startsWith("QB")) {
        elements = new String[] { "", "Bank", "Credit Card" };
      } else if (this.account.fileFormat.startsWith("QIF")) {
        elements = new String[] { "", "Bank", "Credit Card", "Cash", "Investment" };
      }
      this.typeCombo = new JComboBox(elements);
      // The assignment inside the call caches the displayed type in acctype, so storeSettings has
      // a value even if the combo never fires. ComboListener receives the dialog so it can react
      // to later choices.
      this.typeCombo.setSelectedItem(this.acctype = this.account.getDisplayAccountType());
      this.typeCombo.setFont(ConvertContext.labelFont);
      this.typeCombo.addActionListener(new ComboListener(this));
      acctPanel2.add(this.typeCombo, "wrap");
      
      // QIF and QB outputs show a single account-name field instead of the FID, routing and number
      // fields. The name is kept in accountnumberField, so storeSettings saves it as the account
      // id.
      if ((this.account.fileFormat.equals("QIF")) || (this.account.fileFormat.equals("QB")))
      {
        l2 = new JLabel(this.account.fileFormat.equals("QB") ? "QuickBooks Account Name" : "Account Name (required for Quicken):");
        l2.setFont(ConvertContext.labelFont);
        
        JPanel acctPanel4 = new JPanel();
        acctPanel4.setBorder(new EmptyBorder(5, 5, 5, 5));
        acctPanel.add(acctPanel4, "span");
        acctPanel4.setLayout(new BorderLayout(0, 0));
        JPanel acctPanel3 = new JPanel();
        acctPanel3.setBorder(null);
        acctPanel4.add(acctPanel3);
        acctPanel3.setLayout(new MigLayout("fillx"));
        
        acctPanel3.add(l2, "wrap");
        this.accountnumberField = new JTextField();
        this.accountnumberField.setFont(ConvertContext.labelFont);
        acctPanel3.add(this.accountnumberField);
        this.accountnumberField.setColumns(20);
        this.accountnumberField.setText(this.account.getAccountId());
        if (this.account.fileFormat.equals("QIF")) {
          this.accountnumberField.setToolTipText("This must be the exact name of the Quicken account to import into");
        }
      }
      else
      {
        // acctPanel4a is created only when boolQBA is true. The Lookup button added further down
        // goes into it under the same guard, which is what keeps that add from reaching a null
        // panel.
        JPanel acctPanel4a = null;
        if (boolQBA)
        {
          this.typeCombo.setToolTipText("First select the account type and then lookup the FID for your bank or brokerage");
          
          JPanel acctPanel2a = new JPanel();
          acctPanel2a.setBorder(new EmptyBorder(0, 5, 0, 5));
          acctPanel.add(acctPanel2a, "span");
          acctPanel2a.setLayout(new BorderLayout(0, 0));
          JPanel accPanel3a = new JPanel();
          accPanel3a.setBorder(new EmptyBorder(5, 5, 5, 5));
          acctPanel2a.add(accPanel3a, "Center");
          accPanel3a.setLayout(new BorderLayout(0, 0));
          acctPanel4a = new JPanel();
          acctPanel4a.setBorder(null);
          accPanel3a.add(acctPanel4a);
          acctPanel4a.setLayout(new MigLayout("fillx"));
          
          JLabel l4a = new JLabel(this.formatName + " FID (required)");
          l4a.setFont(ConvertContext.labelFont);
          l4a.setLabelFor(l4a);
          acctPanel4a.add(l4a, "wrap");
          this.fidField = new JTextField();
          this.fidField.setFont(ConvertContext.labelFont);
          acctPanel4a.add(this.fidField);
          this.fidField.setColumns(10);
          this.fidField.setText(this.account.getFid());
          this.fidField.setToolTipText(this.formatName + " requires a valid FID in order to import the file");
        }
        JPanel accPanel3b = new JPanel();
        accPanel3b.setBorder(new EmptyBorder(0, 5, 0, 0));
        acctPanel.add(accPanel3b, "span");
        accPanel3b.setLayout(new BorderLayout(0, 0));
        JPanel accPanel4b = new JPanel();
        accPanel4b.setBorder(new EmptyBorder(5, 5, 5, 0));
        accPanel3b.add(accPanel4b, "Center");
        accPanel4b.setLayout(new BorderLayout(0, 0));
        JPanel accPanel5b = new JPanel();
        accPanel5b.setBorder(null);
        accPanel4b.add(accPanel5b);
        accPanel5b.setLayout(new MigLayout("fillx"));
        
        JLabel l5b = new JLabel("Bank Routing Number (optional)");
        l5b.setFont(ConvertContext.labelFont);
        l5b.setLabelFor(l5b);
        accPanel5b.add(l5b, "wrap");
        this.bankRoutingField = new JTextField();
        this.bankRoutingField.setFont(ConvertContext.labelFont);
        accPanel5b.add(this.bankRoutingField);
        this.bankRoutingField.setColumns(10);
        this.bankRoutingField.setText(this.account.getBankId());
        this.bankRoutingField.setToolTipText("<html>A 9 digit Bank Routing Number must be present for bank accounts<br>but generally it is not used and a default valid will work fine</html>");
        // The routing field is editable only when the type at build time is neither Credit Card
        // nor Investment; for example, acctype "Bank" or "" enables it.
        this.bankRoutingField.setEnabled((!"Credit Card".equals(this.acctype)) && (!"Investment".equals(this.acctype)));
        if (boolQBA)
        {
          JButton fidButton = new JButton("Lookup...");
          fidButton.setFont(ConvertContext.labelFont);
          fidButton.addActionListener(new ShowInstitutionsListener(this, parentFrame));
          fidButton.setToolTipText("Look up Financial Institution");
          acctPanel4a.add(fidButton);
        }
        JPanel accPanel5c = new JPanel();
        accPanel5c.setBorder(new EmptyBorder(0, 5, 0, 0));
        acctPanel.add(accPanel5c, "span");
        accPanel5c.setLayout(new BorderLayout(0, 0));
        JPanel accPanel6 = new JPanel();
        accPanel6.setBorder(new EmptyBorder(5, 5, 5, 0));
        accPanel5c.add(accPanel6, "Center");
        accPanel6.setLayout(new BorderLayout(0, 0));
        
        JPanel acctPanel5 = new JPanel();
        acctPanel5.setBorder(null);
        accPanel6.add(acctPanel5);
        acctPanel5.setLayout(new MigLayout("fillx"));
        JLabel l5 = new JLabel("Account number in " + this.formatName + " (very useful)");
        l5.setFont(ConvertContext.labelFont);
        acctPanel5.add(l5, "wrap");
        this.accountnumberField = new JTextField();
        this.accountnumberField.setFont(ConvertContext.labelFont);
        acctPanel5.add(this.accountnumberField, "wrap");
        this.accountnumberField.setColumns(20);
        this.accountnumberField.setText(this.account.getAccountId());
        if (boolQBA) {
          this.accountnumberField.setToolTipText(this.formatName + " uses the account number to identify existing accounts");
        }
      }
      // Currency is offered for outputs other than QIF, except when the input option is ofx, qfx
      // or qbo in any letter case.
      if ((!this.account.fileFormat.equals("QIF")) && 
        (!"ofx".equalsIgnoreCase(inputOptions)) && 
        (!"qfx".equalsIgnoreCase(inputOptions)) && 
        (!"qbo".equalsIgnoreCase(inputOptions)))
      {
        JPanel uapacctPanel5 = new JPanel();
        uapacctPanel5.setBorder(new EmptyBorder(0, 5, 5, 0));
        acctPanel.add(uapacctPanel5, "span");
        uapacctPanel5.setLayout(new BorderLayout(0, 0));
        JPanel acctPanel9 = new JPanel();
        acctPanel9.setBorder(new EmptyBorder(5, 5, 5, 0));
        acctPanel9.setLayout(new BorderLayout(0, 0));
        uapacctPanel5.add(acctPanel9, "Center");
        
        JPanel acctPanel10 = new JPanel();
        acctPanel9.add(acctPanel10);
        acctPanel10.setBorder(null);
        acctPanel10.setLayout(new MigLayout("fillx"));
        
        JLabel l10 = new JLabel("Currency");
        l10.setFont(ConvertContext.labelFont);
        acctPanel10.add(l10, "wrap");
        
        // The choices are filtered by formatName. The prototype value sizes the combo from the
        // first registry entry's display name plus ten padding characters, so its width does not
        // change with the selection.
        this.currencyCombo = new JComboBox(CurrencyRegistry.filterNames(this.formatName));
        this.currencyCombo.setPrototypeDisplayValue(((CurrencyEntry) CurrencyRegistry.currencies.get(0)).getDisplayName() + "XXXXXXXXXX");
        // Selects the registry entry that matches the account's stored currency, so the combo
        // opens on the current value.
        this.currencyCombo.setSelectedItem(CurrencyRegistry.findCurrency(this.account.getCurrency()));
        
        this.currencyCombo.setFont(ConvertContext.labelFont);
        acctPanel10.add(this.currencyCombo, "wrap");
      }
      // The QIF alternative is offered only when the settings title starts with "2" and the output
      // format does not start with "QB". Its state lives in settings.msgbuf, and the QIF account
      // name is taken from settings.fileType.
      if ((fmt != null) && (fmt.startsWith("2")) && (!this.account.fileFormat.startsWith("QB")))
      {
        qifCheckBox = new JCheckBox("Create QIF output rather than " + this.account.fileFormat);
        this.qifCheckBox.setFont(ConvertContext.titleFont);
        
        JPanel uapacctPanel6 = new JPanel();
        uapacctPanel6.setBorder(new EmptyBorder(0, 5, 5, 0));
        uapacctPanel6.setLayout(new MigLayout());
        uapacctPanel6.add(qifCheckBox, "newline");
        qifCheckBox.setToolTipText("Alternative output format that supports categories");
        if ((this.settings != null) && (this.settings.msgbuf)) {
          this.qifCheckBox.setSelected(true);
        }
        JLabel l10a = new JLabel("Account name for QIF file ");
        l10a.setFont(ConvertContext.labelFont);
        uapacctPanel6.add(l10a, "newline");
        
        this.qifAccountNameField = new JTextField();
        this.qifAccountNameField.setFont(ConvertContext.labelFont);
        uapacctPanel6.add(this.qifAccountNameField, "newline");
        this.qifAccountNameField.setColumns(20);
        this.qifAccountNameField.setText(this.settings.fileType);
        this.qifAccountNameField.setToolTipText("This must be the exact name of the Quicken account to import into");
        acctPanel.add(uapacctPanel6, "span");
      }
    }
    String title;
    if (fmt != null) {
      title = fmt + " Settings";
    } else {
      title = this.formatName + " Account Info";
    }
    // Preset loading and saving of column names is offered for csv input or in "2" mode. The same
    // flag changes the wording of the column-names heading.
    boolean ableColumnOptions = ("csv".equalsIgnoreCase(inputOptions)) || ((fmt != null) && (fmt.startsWith("2")));
    
    setTitle(title);
    // The convert panel, and the PDF panel built inside this block, exist only when fmt is given,
    // features is present and at least one of the five listed flags is set. showPdfSettings on its
    // own creates neither panel.
    if ((fmt != null) && (this.features != null) && ((this.features.showReadDates) || (this.features.showWriteDates) || (this.features.showSignChoice) || (this.features.showSeparator) || (this.features.showColumnNames)))
    {
      convertPanel = new JPanel(new MigLayout("flowx", "[left][grow]"));
      
      JLabel convertTitle = new JLabel((hasAcct ? "Other " : "") + "Convert Settings");
      convertTitle.setFont(ConvertContext.titleFont);
      convertPanel.add(convertTitle, "wrap, gapbottom 12");
      if (this.features.showPdfSettings)
      {
        JLabel convertLbl1 = new JLabel("Statement language:");
        convertLbl1.setFont(ConvertContext.labelFont);
        convertPanel.add(convertLbl1, "split 2");
        Collection collection = Registry.getRegistryValues();
        collection.toArray(new String[collection.size()]);
        languageCombo = new JComboBox(new String[] { "English", "Espa\u00f1ol", "Fran\u00e7ais", "Deutsche", "Nederlands", "Portugu\u00eas", "Italiano" });
        // languageItem turns the stored two-letter code into a combo item. With an empty code the
        // combo keeps its first item, English.
        if (pdfOptions.getLanguage().length() > 0) {
          languageCombo.setSelectedItem(languageItem(languageCombo, pdfOptions.getLanguage()));
        }
        this.languageCombo.setFont(ConvertContext.labelFont);
        this.languageCombo.addActionListener(new LanguageListener(this));
        convertPanel.add(languageCombo, "wrap, gap left 10, gap bottom 10");
      }
      if (this.features.showReadDates)
      {
        this.usDateRadio = new JRadioButton("Read dates in US format (month-day)");
        JRadioButton hridRadio2 = new JRadioButton("Read dates in Euro format (day-month)");
        ButtonGroup radioGroup1 = new ButtonGroup();
        radioGroup1.add(this.usDateRadio);
        radioGroup1.add(hridRadio2);
        this.usDateRadio.setFont(ConvertContext.labelFont);
        hridRadio2.setFont(ConvertContext.labelFont);
        // The read-date choice is kept in settings.skipHeader: true selects US order and false
        // selects Euro order. The ButtonGroup keeps exactly one of the pair selected.
        if (this.settings.skipHeader) {
          this.usDateRadio.setSelected(true);
        } else {
          hridRadio2.setSelected(true);
        }
        convertPanel.add(this.usDateRadio, "wrap, gap bottom 0");
        convertPanel.add(hridRadio2, "wrap, gapbottom 9");
      }
      if (this.features.showWriteDates)
      {
        this.usWriteDateRadio = new JRadioButton("Write dates in US format (month-day)");
        JRadioButton hridRadio3 = new JRadioButton("Write dates in Euro format (day-month)");
        ButtonGroup radioGroup2 = new ButtonGroup();
        radioGroup2.add(this.usWriteDateRadio);
        radioGroup2.add(hridRadio3);
        this.usWriteDateRadio.setFont(ConvertContext.labelFont);
        hridRadio3.setFont(ConvertContext.labelFont);
        // The write-date choice is kept in settings.splitDebitCredit, using the same true-means-US
        // mapping.
        if (this.settings.splitDebitCredit) {
          this.usWriteDateRadio.setSelected(true);
        } else {
          hridRadio3.setSelected(true);
        }
        convertPanel.add(this.usWriteDateRadio, "wrap, gap bottom 0");
        convertPanel.add(hridRadio3, "wrap, gapbottom 9");
      }
      if (this.features.showSignChoice)
      {
        this.switchSignRadio = new JRadioButton("Charges are negative, Payments are positive (Normal mode)");
        JRadioButton hridRadio4 = new JRadioButton("Charges are positive, Payments are negative (Switch signs)");
        ButtonGroup radioGroup3 = new ButtonGroup();
        radioGroup3.add(this.switchSignRadio);
        radioGroup3.add(hridRadio4);
        this.switchSignRadio.setFont(ConvertContext.labelFont);
        hridRadio4.setFont(ConvertContext.labelFont);
        // This mapping is inverted: trimDescriptions true selects the switched-signs radio. For
        // that reason storeSettings and applySettings use the negation of switchSignRadio.
        if (this.settings.trimDescriptions) {
          hridRadio4.setSelected(true);
        } else {
          this.switchSignRadio.setSelected(true);
        }
        convertPanel.add(this.switchSignRadio, "wrap, gap bottom 0");
        convertPanel.add(hridRadio4, "wrap, gapbottom 9");
      }
      if (this.features.showSeparator)
      {
        JPanel panel3 = new JPanel(new MigLayout("flowx"));
        panel3.setBorder(new EmptyBorder(0, 0, 0, 0));
        JLabel l31 = new JLabel("CSV separator character:");
        l31.setFont(ConvertContext.labelFont);
        panel3.add(l31, "gap right 10px");
        
        this.delimiterCombo = new JComboBox(new String[] { "comma", "semi-colon" });
        // Only a stored ";" shows as semi-colon. Any other delimiter shows as comma, and storing
        // it afterwards writes "," back.
        this.delimiterCombo.setSelectedItem(this.settings.delimiter.equals(";") ? "semi-colon" : "comma");
        this.delimiterCombo.setFont(ConvertContext.labelFont);
        panel3.add(this.delimiterCombo, "wrap, gapleft 10, gapbottom 10");
        convertPanel.add(panel3, "wrap");
      }
      if (this.features.showColumnNames)
      {
        JLabel l32 = new JLabel("Assigned Column Names (from Preview " + (ableColumnOptions ? "or a preset" : "mode") + ")");
        l32.setFont(ConvertContext.titleFont);
        convertPanel.add(l32, "wrap");
        String colTitle = "";
        String suffix;
        // suffix holds the account type followed by the column names. Example:
        // "Bank,Date,Payee,Amount,OrigPayee" becomes "Date,Payee,Amount" once the ",OrigPayee"
        // entry is removed. A suffix with no comma leaves the field empty.
        if (((suffix = this.settings.suffix) != null) && (suffix.contains(","))) {
          colTitle = suffix.substring(suffix.indexOf(",") + 1);
        }
        colTitle = colTitle.replace(",OrigPayee", "");
        
        this.columnNames = new JTextField(colTitle);
        this.columnNames.setCaretPosition(0);
        this.columnNames.setEditable(false);
        // Preferred, minimum and maximum sizes are all set to the same value, so a long column
        // list stays inside a fixed-size read-only field. Caret position 0 shows the start of the
        // list.
        Dimension dim = new Dimension(357, 22);
        this.columnNames.setPreferredSize(dim);
        this.columnNames.setMinimumSize(dim);
        this.columnNames.setMaximumSize(dim);
        
        this.columnNames.setFont(ConvertContext.labelFont);
        convertPanel.add(this.columnNames, "wrap, gapleft 15, gaptop 6");
        
        JPanel columnPanel = new JPanel(new MigLayout());
        this.nameAsAssignedCheckbox = new JCheckBox("Use column names");
        this.nameAsAssignedCheckbox.setToolTipText("Assign these column names when running conversions");
        this.nameAsAssignedCheckbox.setFont(ConvertContext.labelFont);
        this.nameAsAssignedCheckbox.addActionListener(new EnableFieldListener(this));
        // A suffix longer than five characters counts as having assigned names. The same test
        // enables Save Preset below.
        if ((this.settings.suffix != null) && (this.settings.suffix.length() > 5)) {
          this.nameAsAssignedCheckbox.setSelected(true);
        }
        columnPanel.add(this.nameAsAssignedCheckbox, "gapleft 15");
        if (ableColumnOptions)
        {
          JButton loadColumnsButton = new JButton("Load Preset");
          loadColumnsButton.setToolTipText("Load column names from an existing csv file");
          loadColumnsButton.setFont(ConvertContext.labelFont);
          loadColumnsButton.addActionListener(new OpenFileListener(this, parentFrame, preferences2));
          columnPanel.add(loadColumnsButton, "gapleft 20");
          
          this.saveColumnsButton = new JButton("Save Preset");
          this.saveColumnsButton.setToolTipText("Save column names to a csv file");
          this.saveColumnsButton.setFont(ConvertContext.labelFont);
          this.saveColumnsButton.setEnabled((this.settings.suffix != null) && (this.settings.suffix.length() > 5));
          this.saveColumnsButton.addActionListener(new SavePresetListener(this, parentFrame, preferences2));
          columnPanel.add(this.saveColumnsButton, "gapleft 20");
        }
        convertPanel.add(columnPanel, "wrap, gapbottom 10");
      }
      String label;
      // fmt is non-null here because the enclosing condition requires it. Splits are offered in
      // "2" mode, or for qif or csv input when formatName is longer than three characters;
      // "Quicken" qualifies but "QIF" does not. The choice is kept in settings.ignoreSign.
      if ((fmt.startsWith("2")) || ((("qif".equalsIgnoreCase(inputOptions)) || ("csv".equalsIgnoreCase(inputOptions))) && (this.formatName.length() > 3)))
      {
        label = "Separate splits " + (fmt.startsWith("2") ? "(QIF or CSV input only)" : "in output transactions");
        splitCheckbox = new JCheckBox(label);
        splitCheckbox.setFont(ConvertContext.titleFont);
        convertPanel.add(splitCheckbox, "wrap, gapbottom 6");
        splitCheckbox.setToolTipText("Create individual " + this.account.fileFormat + " transactions for each amount in a transaction which contains splits");
        if ((this.settings != null) && (this.settings.ignoreSign)) {
          splitCheckbox.setSelected(true);
        }
      }
      if (fmt.startsWith("2"))
      {
        // The fixed-column CSV choice is kept in settings.hasHeader, and storeSettings also copies
        // it into pdfSettings.fixedColumns.
        this.avoidOfxCheckBox = new JCheckBox("Create CSV file with fixed column layout");
        this.avoidOfxCheckBox.setFont(ConvertContext.titleFont);
        convertPanel.add(avoidOfxCheckBox, "gapbottom 6");
        this.avoidOfxCheckBox.setToolTipText("CSV files will use a predefind standard column order rather than using columns found in the PDF statement");
        if ((this.settings != null) && (this.settings.hasHeader)) {
          this.avoidOfxCheckBox.setSelected(true);
        }
      }
      if (this.features.showPdfSettings)
      {
        // "nogrid" lays components out in flowing rows. "x2 90%" pins the right edge of Reset,
        // Advanced PDF Options and the last-page field at 90% of the panel width, so they line up.
        pdfPanel = new JPanel(new MigLayout("nogrid"));
        JLabel pdfTitle = new JLabel("PDF Settings");
        pdfTitle.setFont(ConvertContext.titleFont);
        pdfPanel.add(pdfTitle, "gapbottom 20");
        JButton acctButton4 = new JButton("Reset");
        acctButton4.setFont(ConvertContext.titleFont);
        acctButton4.setToolTipText("Reset PDF options to defaults");
        pdfPanel.add(acctButton4, "x2 90%");
        JButton acctButton3 = new JButton("PDF Password");
        acctButton3.setFont(ConvertContext.labelFont);
        acctButton3.setToolTipText("For password protected PDF's");
        acctButton3.addActionListener(new PasswordListener(this, parentFrame, context));
        pdfPanel.add(acctButton3, "newline, gapleft 20px");
        if (fmt.startsWith("2"))
        {
          JButton acctButton6 = new JButton("Advanced PDF Options");
          acctButton6.setFont(ConvertContext.labelFont);
          acctButton6.addActionListener(new ShowDialogListener(this, parentFrame, context));
          pdfPanel.add(acctButton6, "x2 90%");
        }
        pdfPanel.setBorder(new EmptyBorder(0, 0, 0, 0));
        JLabel acctLbl1 = new JLabel("Only convert PDF pages from ");
        acctLbl1.setFont(ConvertContext.labelFont);
        acctLbl1.setToolTipText("Specify PDF statement pages to convert");
        pdfPanel.add(acctLbl1, "newline, gaptop 10px, gapleft 20px");
        
        this.firstPageField = new HintTextField();
        // Each numeric field is filled only when its setting is in use (page numbers above 0, year
        // above 1900, widths above 0). Otherwise it is left blank and the hint set below stands
        // in, such as "1", "last" or "auto".
        if (this.pdfOptions.startPage > 0) {
          this.firstPageField.setText(String.valueOf(this.pdfOptions.startPage));
        }
        this.firstPageField.setToolTipText("Enter number of first page to convert, such as a statement from a different month");
        this.firstPageField.setHint("1");
        this.firstPageField.setColumns(3);
        this.firstPageField.setFont(ConvertContext.labelFont);
        pdfPanel.add(firstPageField, "gapleft 10px");
        acctLbl1 = new JLabel(" to ");
        acctLbl1.setFont(ConvertContext.labelFont);
        pdfPanel.add(acctLbl1, "gapleft 10px");
        
        this.lastPageField = new HintTextField();
        if (this.pdfOptions.pageCount > 0) {
          this.lastPageField.setText(String.valueOf(this.pdfOptions.pageCount));
        }
        this.lastPageField.setToolTipText("Enter number of last page to convert, for example to skip check images");
        this.lastPageField.setHint("last");
        this.lastPageField.setColumns(3);
        this.lastPageField.setFont(ConvertContext.labelFont);
        pdfPanel.add(lastPageField, "x2 90%");
        
        acctLbl1 = new JLabel("Year of statement");
        acctLbl1.setFont(ConvertContext.labelFont);
        acctLbl1.setToolTipText("<html>Override the year for transactions that only have month-day<br>Use with caution as this can interfere with the converter's year spanning logic.</html>");
        pdfPanel.add(acctLbl1, "newline, gaptop 10px, gapleft 20px");
        
        String constraint = "x 40%";
        this.yearField = new HintTextField();
        if (this.pdfOptions.year > 1900) {
          this.yearField.setText(String.valueOf(this.pdfOptions.year));
        }
        this.yearField.setToolTipText(acctLbl1.getToolTipText());
        this.yearField.setHint("auto");
        this.yearField.setColumns(4);
        this.yearField.setFont(ConvertContext.labelFont);
        pdfPanel.add(this.yearField, constraint);
        
        JLabel spaceLbl = new JLabel("Spacing Factor");
        spaceLbl.setFont(ConvertContext.labelFont);
        spaceLbl.setToolTipText("<html>Adjust how much distance is considered a space. <br>Adjust from .5 for closely packed text to 3.0 for spread out text. <br>Only use if text is missing spaces or phrases are broken up. Normal is 1.0</html>");
        pdfPanel.add(spaceLbl, "newline, gaptop 10px, gap left 20px");
        
        this.spaceFactorField = new HintTextField();
        // The spacing factor is stored in checksWidth; for example, 1.5F is shown as "1.5".
        if (this.pdfOptions.checksWidth > 0.0F) {
          this.spaceFactorField.setText(oneDecimalFormat.format(this.pdfOptions.checksWidth));
        }
        this.spaceFactorField.setToolTipText(spaceLbl.getToolTipText());
        this.spaceFactorField.setHint("1.0");
        this.spaceFactorField.setColumns(4);
        this.spaceFactorField.setFont(ConvertContext.labelFont);
        pdfPanel.add(this.spaceFactorField, constraint);
        
        acctLbl1 = new JLabel("Page Width");
        acctLbl1.setFont(ConvertContext.labelFont);
        acctLbl1.setToolTipText("<html>Override page width found in PDF file with this value (in inches).<br>Used for landscape format statements with two columns</html>");
        pdfPanel.add(acctLbl1, "newline, gaptop 10px, gap left 20px");
        
        this.widthField = new HintTextField();
        if (this.pdfOptions.pageWidth > 0.0F) {
          this.widthField.setText(oneDecimalFormat.format(this.pdfOptions.pageWidth));
        }
        this.widthField.setToolTipText(acctLbl1.getToolTipText());
        this.widthField.setHint("8.5");
        this.widthField.setColumns(4);
        this.widthField.setFont(ConvertContext.labelFont);
        pdfPanel.add(this.widthField, constraint);
        
        this.avoidDescriptionPrefixCheckBox = new JCheckBox("Allow transaction descriptions with only a number");
        // The checkbox is the inverse of needAlphas: checked means a description does not need any
        // letters.
        this.avoidDescriptionPrefixCheckBox.setSelected(!this.pdfOptions.needAlphas);
        this.avoidDescriptionPrefixCheckBox.setToolTipText("Process transaction descriptions that only contain a number (such as an account number)");
        this.avoidDescriptionPrefixCheckBox.setFont(ConvertContext.labelFont);
        this.avoidDescriptionPrefixCheckBox.addActionListener(new NumberOnlyListener(this));
        pdfPanel.add(this.avoidDescriptionPrefixCheckBox, "newline, gaptop 10px, gap left 20");
        
        this.avoidPaddingCheckBox = new JCheckBox("Allow dates without any separator");
        
        this.avoidPaddingCheckBox.setSelected(this.pdfOptions.noSepDates);
        this.avoidPaddingCheckBox.setToolTipText("Interpret values such as 0102 as a date, rather than a number");
        this.avoidPaddingCheckBox.setFont(ConvertContext.labelFont);
        this.avoidPaddingCheckBox.addActionListener(new CheckListener(this));
        pdfPanel.add(this.avoidPaddingCheckBox, "newline, gap left 20");
        
        this.selectAccountCheckBox = new JCheckBox("Select which account to process");
        // accountSeq is 1-based, and 0 or 1 both mean the first account with the checkbox clear.
        // Example: accountSeq 3 checks the box, selects index 2 ("3rd") and enables the combo.
        this.selectAccountCheckBox.setSelected(this.pdfOptions.accountSeq > 1);
        this.selectAccountCheckBox.setToolTipText("<html>For statements with multiple accounts such as checking/savings,<br> select which account should be processed</html>");
        this.selectAccountCheckBox.setFont(ConvertContext.labelFont);
        this.selectAccountCheckBox.addActionListener(new ComboToggleListener(this));
        pdfPanel.add(this.selectAccountCheckBox, "newline, gap left 20");
        
        // Eight positions are offered, so indexes 0 to 7 correspond to accountSeq values 1 to 8.
        this.accountCombo = new JComboBox(new String[] { "1st", "2nd", "3rd", "4th", "5th", "6th", "7th", "8th" });
        this.accountCombo.setSelectedIndex(this.pdfOptions.accountSeq > 0 ? this.pdfOptions.accountSeq - 1 : 0);
        this.accountCombo.setFont(ConvertContext.labelFont);
        this.accountCombo.addActionListener(new DigitSelectListener(this));
        this.accountCombo.setEnabled(this.pdfOptions.accountSeq > 1);
        pdfPanel.add(this.accountCombo, "span, gap left 10");
        
        this.selectStatementCheckBox = new JCheckBox("Select which statement to process");
        this.selectStatementCheckBox.setSelected(this.pdfOptions.statementSeq > 1);
        this.selectStatementCheckBox.setToolTipText("<html>For PDF files with multiple concatenated statements, such as multiple months,<br> select which statement should be processed</html>");
        this.selectStatementCheckBox.setFont(ConvertContext.labelFont);
        this.selectStatementCheckBox.addActionListener(new SecondComboToggleListener(this));
        pdfPanel.add(this.selectStatementCheckBox, "newline, gap left 20");
        
        // Twelve statement positions are offered, and statementSeq maps to them the same way
        // accountSeq maps to the account combo.
        this.statementCombo = new JComboBox(new String[] { "1st", "2nd", "3rd", "4th", "5th", "6th", "7th", "8th", "9th", "10th", "11th", "12th" });
        this.statementCombo.setSelectedIndex(this.pdfOptions.statementSeq > 0 ? this.pdfOptions.statementSeq - 1 : 0);
        this.statementCombo.setFont(ConvertContext.labelFont);
        this.statementCombo.addActionListener(new AltDigitSelectListener(this));
        this.statementCombo.setEnabled(this.pdfOptions.statementSeq > 1);
        pdfPanel.add(this.statementCombo, "span, gap left 10");
        
        acctButton4.addActionListener(new ResetFormListener(this));
        if (fmt.startsWith("2"))
        {
          JButton acctButton5 = new JButton("Payee Cleanup Settings");
          acctButton5.setFont(ConvertContext.labelFont);
          acctButton5.addActionListener(new ProcessListener(this, preferences2, parentFrame, fmt));
          pdfPanel.add(acctButton5, "newline, gap top 45, gap bottom 15");
        }
      }
    }
    // Sections are added left to right (account, PDF, convert), and only those that received
    // components.
    if ((acctPanel != null) && (acctPanel.getComponentCount() > 0)) {
      panel.add(acctPanel, "aligny top");
    }
    if ((pdfPanel != null) && (pdfPanel.getComponentCount() > 0)) {
      panel.add(pdfPanel, "aligny top");
    }
    if ((convertPanel != null) && (convertPanel.getComponentCount() > 0)) {
      panel.add(convertPanel, "aligny top");
    }
    JPanel buttonPanel = new JPanel();
    buttonPanel.setBorder(null);
    // Alignment 2 is FlowLayout.RIGHT, with 20-pixel horizontal and vertical gaps.
    buttonPanel.setLayout(new FlowLayout(2, 20, 20));
    if ((fmt != null) && (fmt.startsWith("2")))
    {
      JButton submitButton2 = new JButton("Load Settings");
      submitButton2.setToolTipText("Load all settings from a previously saved file");
      submitButton2.setFont(ConvertContext.labelFont);
      submitButton2.addActionListener(new LoadSettingsListener(this, parentFrame, preferences2));
      buttonPanel.add(submitButton2);
      JButton submitButton4 = new JButton("Save Settings");
      submitButton4.setToolTipText("Save all settings to a file");
      submitButton4.setFont(ConvertContext.labelFont);
      submitButton4.addActionListener(new SaveSettingsListener(this, parentFrame, preferences2));
      buttonPanel.add(submitButton4);
    }
    JButton submitButton3 = new JButton("OK");
    submitButton3.addActionListener(new CloseListener(this));
    submitButton3.setActionCommand("OK");
    
    JButton submitButton5 = new JButton("Cancel");
    submitButton5.addActionListener(new CancelListener(this));
    submitButton5.setActionCommand("Cancel");
    // On macOS Cancel is placed before OK, following that platform's button order; elsewhere OK
    // comes first. OK is the root pane's default button, so Enter activates it.
    String OS = System.getProperty("os.name").toLowerCase();
    if (OS.contains("mac"))
    {
      buttonPanel.add(submitButton5);
      buttonPanel.add(submitButton3);
    }
    else
    {
      buttonPanel.add(submitButton3);
      buttonPanel.add(submitButton5);
    }
    getRootPane().setDefaultButton(submitButton3);
    panel.add(buttonPanel, "south, gapright 50px, gaptop 15px");
    
    // The position is computed from the parent's size and location and from the dialog size read
    // before pack(). Example: a parent of 800x600 at (100,50) with a dialog size of 400x300 gives
    // (300,200).
    Dimension dFrame = getSize();
    Dimension pFrame = parentFrame.getSize();
    this.location = parentFrame.getLocation();
    
    // The value 2 is WindowConstants.DISPOSE_ON_CLOSE. Because the dialog is modal, showing it
    // blocks input to the parent until it closes.
    super.setDefaultCloseOperation(2);
    super.setModal(true);
    pack();
    setLocation((pFrame.width - dFrame.width) / 2 + this.location.x, (pFrame
      .height - dFrame.height) / 2 + this.location.y);
  }
  
  // Shows the values of the given settings in the dialog's controls
  static void applySettings(ConvertOptionsDialog dialog, ConvertOptions newSettings)
  {
    // The settings object is replaced outright, but the current account is kept when the new
    // settings carry no accountInfo.
    dialog.settings = newSettings;
    if (dialog.settings.accountInfo != null) {
      dialog.account = dialog.settings.accountInfo;
    }
    // typeCombo and accountnumberField are used without a null check here. This relies on the
    // constructor having built the account section for this formatName, whereas the routing, FID
    // and currency controls may be absent.
    if ((dialog.account != null) && (dialog.formatName.length() >= 3))
    {
      // acctype is refreshed together with the combo, so a later storeSettings writes the applied
      // type.
      dialog.typeCombo.setSelectedItem(dialog.acctype = dialog.account.getDisplayAccountType());
      dialog.accountnumberField.setText(dialog.account.getAccountId());
      if (dialog.bankRoutingField != null) {
        dialog.bankRoutingField.setText(dialog.account.getBankId());
      }
      if (dialog.fidField != null) {
        dialog.fidField.setText(dialog.account.getFid());
      }
      if (dialog.currencyCombo != null) {
        dialog.currencyCombo.setSelectedItem(CurrencyRegistry.findCurrency(dialog.account.getCurrency()));
      }
    }
    if (dialog.columnNames != null) {
      // Unlike the constructor, this shows the whole suffix including the account-type prefix. The
      // checkbox here needs more than ten characters; for example, "Bank,Date,Amount" (16
      // characters) checks it.
      dialog.columnNames.setText(dialog.settings.suffix);
      dialog.nameAsAssignedCheckbox.setSelected((dialog.features.showColumnNames) && (dialog.settings.suffix != null) && (dialog.settings.suffix.length() > 10));
    }
    if (dialog.usDateRadio != null) {
      dialog.usDateRadio.setSelected(dialog.settings.skipHeader);
    }
    if (dialog.usWriteDateRadio != null) {
      dialog.usWriteDateRadio.setSelected(dialog.settings.splitDebitCredit);
    }
    if (dialog.switchSignRadio != null) {
      // The negation keeps the inverted sign mapping consistent with the constructor.
      dialog.switchSignRadio.setSelected(!dialog.settings.trimDescriptions);
    }
    if (dialog.splitCheckbox != null) {
      dialog.splitCheckbox.setSelected(dialog.settings.ignoreSign);
    }
    if (dialog.qifCheckBox != null) {
      dialog.qifCheckBox.setSelected(dialog.settings.msgbuf);
    }
    if (dialog.qifCheckBox != null) {
      dialog.qifCheckBox.setSelected(dialog.settings.msgbuf);
    }
    if (dialog.avoidOfxCheckBox != null) {
      dialog.avoidOfxCheckBox.setSelected(dialog.settings.hasHeader);
    }
    if (dialog.delimiterCombo != null) {
      dialog.delimiterCombo.setSelectedItem(dialog.settings.delimiter.equals(";") ? "semi-colon" : "comma");
    }
    // pdfOptions is replaced only when the new settings carry PDF settings. Otherwise the previous
    // object is kept, and storeSettings later writes it back into settings.
    if (dialog.settings.pdfSettings != null) {
      dialog.pdfOptions = dialog.settings.pdfSettings;
    }
    if ((dialog.settings.pdfSettings != null) && (dialog.firstPageField != null)) {
      // Unlike the constructor, values are written even when unset; for example, startPage 0
      // appears as "0" instead of a blank field showing the hint.
      dialog.firstPageField.setText(String.valueOf(dialog.settings.pdfSettings.startPage));
    }
    if ((dialog.settings.pdfSettings != null) && (dialog.lastPageField != null)) {
      dialog.lastPageField.setText(String.valueOf(dialog.settings.pdfSettings.pageCount));
    }
    if ((dialog.settings.pdfSettings != null) && (dialog.yearField != null)) {
      dialog.yearField.setText(String.valueOf(dialog.settings.pdfSettings.year));
    }
    if ((dialog.settings.pdfSettings != null) && (dialog.spaceFactorField != null)) {
      dialog.spaceFactorField.setText(oneDecimalFormat.format(dialog.settings.pdfSettings.checksWidth));
    }
    if ((dialog.settings.pdfSettings != null) && (dialog.widthField != null)) {
      dialog.widthField.setText(oneDecimalFormat.format(dialog.settings.pdfSettings.pageWidth));
    }
    if ((dialog.settings.pdfSettings != null) && (dialog.selectAccountCheckBox != null))
    {
      dialog.selectAccountCheckBox.setSelected(dialog.pdfOptions.accountSeq > 1);
      // The index is accountSeq minus one, so 1 selects "1st" and 3 selects "3rd". The checkbox is
      // checked only above 1.
      dialog.accountCombo.setSelectedIndex(dialog.pdfOptions.accountSeq - 1);
    }
    if ((dialog.settings.pdfSettings != null) && (dialog.selectStatementCheckBox != null))
    {
      dialog.selectStatementCheckBox.setSelected(dialog.pdfOptions.statementSeq > 1);
      dialog.statementCombo.setSelectedIndex(dialog.pdfOptions.statementSeq - 1);
    }
    if ((dialog.settings.pdfSettings != null) && (dialog.languageCombo != null))
    {
      String language;
      // Example: with no stored code and a French default locale, language becomes "Français".
      // With a locale outside the list, such as English, it stays "", which matches no item.
      if ((language = dialog.pdfOptions.getLanguage()).length() == 0)
      {
        // no language stored: fall back to the default locale
        String localeLanguage = Locale.getDefault().getLanguage();
        // Locale.getLanguage() returns lowercase ISO codes, so each branch compares two-letter
        // codes such as "es".
        if (localeLanguage.equals(new Locale("es").getLanguage())) {
          language = "Espa\u00f1ol";
        } else if (localeLanguage.equals(new Locale("fr").getLanguage())) {
          language = "Fran\u00e7ais";
        } else if (localeLanguage.equals(new Locale("de").getLanguage())) {
          language = "Deutsche";
        } else if (localeLanguage.equals(new Locale("nl").getLanguage())) {
          language = "Nederlands";
        } else if (localeLanguage.equals(new Locale("pt").getLanguage())) {
          language = "Portugu\u00eas";
        } else if (localeLanguage.equals(new Locale("it").getLanguage())) {
          language = "Italiano";
        }
      }
      // Display names chosen by the locale fallback match no two-letter code, so languageItem
      // returns them unchanged and they select the item of the same text.
      dialog.languageCombo.setSelectedItem(languageItem(dialog.languageCombo, language));
    }
  }

  // The item whose code LanguageListener stores equals code; any other text is returned as it is
  static String languageItem(JComboBox combo, String code)
  {
    // Each item's code is its first two letters in lower case, with "po" turned into "pt":
    // "English" gives "en", "Português" gives "pt" and "Nederlands" gives "ne". Example: code "de"
    // returns "Deutsche". Every item has at least two characters, so substring is in range.
    for (int i = 0; i < combo.getItemCount(); i++) {
      String item = (String)combo.getItemAt(i);
      if (item.substring(0, 2).toLowerCase().replace("po", "pt").equals(code)) {
        return item;
      }
    }
    return code;
  }
  
  // Copies the values of the dialog's controls back into the account and settings
  static void storeSettings(ConvertOptionsDialog dialog)
  {
    // Account fields are written only when formatName is a known format and the account-id field
    // was built. That field exists whenever the constructor built an account section.
    if ((dialog.account != null) && (dialog.formatName.length() >= 3) && (dialog.accountnumberField != null))
    {
      dialog.account.setAccountId(dialog.accountnumberField.getText());
      if (dialog.bankRoutingField != null) {
        dialog.account.setBankId(dialog.bankRoutingField.getText());
      }
      // A null acctype is stored as an empty type.
      dialog.account.setAccountType(dialog.acctype != null ? dialog.acctype : "");
      if (dialog.currencyCombo != null) {
        // The selected display name is turned back into a currency code before it is stored on the
        // account.
        dialog.account.setCurrency(CurrencyRegistry.toCode((String) dialog.currencyCombo.getSelectedItem()));
      }
      if (dialog.fidField != null) {
        dialog.account.setFid(dialog.fidField.getText());
      }
      // acctype is read back from the account after setAccountType, so the suffix below uses the
      // account's stored form rather than the display form used by the constructor and
      // applySettings.
      dialog.acctype = dialog.account.getAccountType();
    }
    if (dialog.settings != null)
    {
      // A columnTitle longer than three characters becomes the new suffix, prefixed with acctype,
      // or with "Bank" when acctype is null or shorter than three characters. Example: acctype ""
      // and columnTitle "Date,Amount" give "Bank,Date,Amount".
      if ((dialog.columnTitle != null) && (dialog.columnTitle.length() > 3)) {
        dialog.settings.suffix = ((dialog.acctype != null) && (dialog.acctype.length() >= 3) ? dialog.acctype : "Bank") + "," + dialog.columnTitle;
      }
      // This runs after the rebuild, so an unchecked "Use column names" clears the suffix even
      // when a columnTitle was just applied.
      if ((dialog.features.showColumnNames) && (dialog.nameAsAssignedCheckbox != null) && (!dialog.nameAsAssignedCheckbox.isSelected())) {
        dialog.settings.suffix = "";
      }
      if (dialog.usDateRadio != null)
      {
        // The read-date choice is also copied into pdfOptions.usDateFormat, so PDF date reading
        // follows the same order.
        dialog.settings.skipHeader = dialog.usDateRadio.isSelected();
        if (dialog.pdfOptions != null) {
          dialog.pdfOptions.usDateFormat = dialog.settings.skipHeader;
        }
      }
      if (dialog.usWriteDateRadio != null) {
        dialog.settings.splitDebitCredit = dialog.usWriteDateRadio.isSelected();
      }
      if (dialog.switchSignRadio != null) {
        dialog.settings.trimDescriptions = !dialog.switchSignRadio.isSelected();
      }
      if (dialog.splitCheckbox != null) {
        dialog.settings.ignoreSign = dialog.splitCheckbox.isSelected();
      }
      if (dialog.qifCheckBox != null) {
        dialog.settings.msgbuf = dialog.qifCheckBox.isSelected();
      }
      if (dialog.avoidOfxCheckBox != null)
      {
        dialog.settings.hasHeader = dialog.avoidOfxCheckBox.isSelected();
        if (dialog.settings.pdfSettings != null) {
          dialog.settings.pdfSettings.fixedColumns = dialog.settings.hasHeader;
        }
      }
      // configured is set on every store. The delimiter stays as stored when there is no
      // delimiter combo.
      dialog.settings.configured = true;
      dialog.settings.delimiter = (dialog.delimiterCombo == null) ? dialog.settings.delimiter : (((String) dialog.delimiterCombo.getSelectedItem()).contains("semi-colon")) ? ";" : ",";
      if ((dialog.settings.pdfSettings != null) && (dialog.firstPageField != null)) {
        // The page, year and width texts are parsed into settings.pdfSettings. This is normally
        // the same object as pdfOptions, because the constructor and applySettings both take
        // pdfOptions from it.
        dialog.settings.pdfSettings.startPage = IntUtil.toInt(dialog.firstPageField.getText());
      }
      if ((dialog.settings.pdfSettings != null) && (dialog.lastPageField != null)) {
        dialog.settings.pdfSettings.pageCount = IntUtil.toInt(dialog.lastPageField.getText());
      }
      if ((dialog.settings.pdfSettings != null) && (dialog.yearField != null)) {
        dialog.settings.pdfSettings.year = IntUtil.toInt(dialog.yearField.getText());
      }
      if ((dialog.settings.pdfSettings != null) && (dialog.spaceFactorField != null)) {
        dialog.settings.pdfSettings.checksWidth = StringUtil.toFloat(dialog.spaceFactorField.getText());
      }
      if ((dialog.settings.pdfSettings != null) && (dialog.widthField != null)) {
        dialog.settings.pdfSettings.pageWidth = StringUtil.toFloat(dialog.widthField.getText());
      }
      // These assignments come last so that settings ends up referring to the dialog's account and
      // pdfOptions. If settings.pdfSettings was null, the page, year and width fields above were
      // skipped, but pdfOptions is still attached here.
      dialog.settings.accountInfo = dialog.account;
      dialog.settings.pdfSettings = dialog.pdfOptions;
    }
  }
}
