/*
 * Builds the converter window for one output format and acts as the session's action listener. The
 * constructor picks the format from which classes load and from an environment variable, then
 * loads preferences and options into a new ConverterSession. If the first argument is anything
 * other than "-console", it converts that one file or URL, shows the output and exits. Otherwise
 * each later action opens the session's file chooser and passes the chosen file to a new
 * StatementConverter.
 */
package com.cybemex.pdf2ofx;

import com.dalmezo.common.Preferences;
import com.dalmezo.common.ui.MainFrame;
import com.dalmezo.convert.config.Constants;
import com.dalmezo.convert.config.Options;
import com.dalmezo.convert.dialog.ConverterSession;
import com.dalmezo.convert.dialog.StatementSource;
import com.dalmezo.convert.info.AppInfo;
import com.dalmezo.convert.util.ConversionOptions;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.io.File;

import javax.swing.JFileChooser;

public final class Pdf2OfxApp implements ActionListener {
  private MainFrame frame;
  private Preferences settings;
  private StatementSource panel;
  private ConverterSession session;
  /**
   * Defaults to "ofx" and is replaced in the constructor; appName and windowTitle are derived from
   * it, e.g. "qfx" gives "pdf2qfx" and "pdf2qfx Convert".
   */
  private String format = "ofx", windowTitle, appName;
  private boolean switchSign = false;
  private String template = null;

  public Pdf2OfxApp(String[] args) {
    // The output format depends on which product classes are present, unless the environment sets it
    Class<?> qfxClass = null, qboClass;
    try {
      if ((qfxClass = Class.forName("com.dalmezo.include.QTQFX")) != null)
        format = "qfx";
    } catch (ClassNotFoundException ignore) {}
    // The second class is tried only when the first was not found, so "qfx" wins when both are
    // present.
    try {
      if (qfxClass == null && (qboClass = Class.forName("com.dalmezo.include.QTQBO")) != null)
        format = "qbo";
    } catch (ClassNotFoundException ignore) {}
    try {
      // The environment value overrides both class checks and is lowercased, e.g. "QBO" becomes
      // "qbo"; any other value is used as given.
      if (System.getenv("QTPRODUCTDEST") != null)
        format = System.getenv("QTPRODUCTDEST").toLowerCase();
    } catch (Exception ignore) {}
    appName = "pdf2"+format;
    windowTitle = appName+" Convert";
    settings = Constants.loadPreferences(appName);
    // Only "qfx" and "qbo" get their own label; every other format shows "Destination Account
    // Info".
    String acctType = "Destination";
    if (format.equals("qfx")) acctType = "Quicken";
    else if (format.equals("qbo")) acctType = "QuickBooks";
    session = new ConverterSession(args, windowTitle, appName, ProductInfo.VERSION, AppInfo.current(), "pdf",
        format, true, true, false, acctType+" Account Info", settings, this);
    panel = session.getStatementSource();
    frame = session.getFrame();
    session.getFileChooser();
    ConversionOptions options = new ConversionOptions();
    Options pdfOptions = new Options();
    // Without preferences, switchSign stays false, template stays null and options keep their
    // defaults, including defaultAccount.
    if (settings != null) {
      switchSign = settings.getBoolean("switchsign", false);
      session.getAccountTypes().readPreferences(settings);
      template = settings.getString("Template", null);
      options.load(settings);
      options.defaultAccount = session.getAccountTypes().getDefaultAccount();
    }
    session.setOptions(options, pdfOptions);
    // A non-console argument runs a single conversion without waiting for user actions.
    if (args.length > 0 && !args[0].equals("-console")) {
      File ofxFile = null;
      StatementConverter converter = new StatementConverter(frame.getTitle(), frame, format, windowTitle, appName, settings, panel.messageSink);
      // http and https arguments are converted into the panel's output area, so ofxFile stays null
      // for them.
      if (args[0].matches("https?://.*"))
        converter.convertUrl(args[0], panel.outputArea, session.getAccountTypes());
      else
        ofxFile = converter.convertLocalFile(args[0], options, session.getDateFormat(), switchSign, session.getAccountTypes(), template);
      if (args.length > 1)
        panel.messageSink.info("WARNING: Only one file name may be input.\n  Additional argments will be ignored.");
      session.showOutput(ofxFile, true);
      // Exits right after showing the output, so in this mode the window is never used
      // interactively.
      System.exit(0);
    }
  }

  @Override
  public final void actionPerformed(ActionEvent e) {
    // A new converter is built on each action, so no conversion state carries over from one action
    // to the next.
    StatementConverter converter = new StatementConverter(frame.getTitle(), frame, format, windowTitle, appName, settings, panel.messageSink);
    JFileChooser chooser = session.getFileChooser();
    int response;
    // A result of 2 from the chooser also converts the file, in preview mode
    if ((response = chooser.showOpenDialog(frame)) == JFileChooser.APPROVE_OPTION
        || response == 2)
      converter.convertFile(e.getActionCommand().startsWith("Preview")
          || response == 2, frame, session, chooser.getSelectedFile(), false);
  }
}
