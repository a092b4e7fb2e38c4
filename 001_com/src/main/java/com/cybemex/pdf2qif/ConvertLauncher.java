/*
 * Starts the converter either as an interactive window or as a one-shot batch run, depending on
 * the command-line arguments. The constructor builds the conversion window, reads saved
 * preferences into account defaults and parser settings, and hands those settings to the window
 * before it looks at the arguments. With no arguments or "-console" it returns and leaves the
 * window running; the user's open and preview actions then come back through actionPerformed. With
 * "-pdfbatch" and one source, it converts that URL or path through a Converter, writes the log and
 * exits, and any other argument list exits without converting.
 */
package com.cybemex.pdf2qif;

import com.dalmezo.util.PreferenceStore;
import com.dalmezo.util.swing.BoundsFrame;
import com.dalmezo.convert.swing.ConvertWindow;
import com.dalmezo.convert.swing.ResultsPanel;
import com.dalmezo.convert.version.VersionInfo;
import com.dalmezo.convert.settings.CleanSettings;
import com.dalmezo.convert.account.SettingsStore;
import com.dalmezo.convert.dates.ParserSettings;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.io.File;

import javax.swing.JFileChooser;

/**
 * The constructor passes itself to ConvertWindow as the action listener, which is how file-open
 * and preview commands reach actionPerformed.
 */
public final class ConvertLauncher implements ActionListener {

	private String appName = "pdf2qif", title;
	private PreferenceStore settingsStore;
	private ResultsPanel options;
        private JFileChooser fileChooser;
	private ParserSettings accountConfig;
	private BoundsFrame frame;
	private String templateName;
	private ConvertWindow session;
	private boolean cancelled = false;

	public ConvertLauncher(String[] args) {

		this.title = this.appName + " Convert";
		this.settingsStore = SettingsStore.openSettings(this.appName);
		session = new ConvertWindow(args, title, appName, Version.VERSION, VersionInfo.VERSION, "pdf", "qif", true, true, true, "Quicken Name", settingsStore, this);

		this.options = session.getResults();
		this.frame = session.getFrame();
                this.fileChooser = session.getFileChooser();

		// These values are used when no preference store could be opened, and they match the
		// defaults given to the store lookups below.
		boolean Wdefault = true;
		boolean Sign = false;
		boolean doQIFAccountName = true;

		accountConfig = new ParserSettings();
		CleanSettings defaultReaderOptions = new CleanSettings();

		// openSettings may yield null; then the account defaults and the template name stay unset,
		// and accountConfig keeps its constructed values.
		if (settingsStore != null) {

                    Wdefault = settingsStore.getBoolean("writeusdates", true);
                    Sign = settingsStore.getBoolean("switchsign", false);
                    String defaultAccount = settingsStore.getString("AccountID", "");
                    String defaultAccountType = settingsStore.getString("AccountType", "CCard");
                    doQIFAccountName = settingsStore.getBoolean("doQIFaccountname", true);

                    session.setAccountDefaults(null,null,defaultAccount, defaultAccountType, null, Sign);
                    templateName = settingsStore.getString("Template", null);

					this.accountConfig.loadFrom(this.settingsStore);
					// This replaces whatever account type loadFrom read, so the stored
					// "AccountType" preference (default "CCard") wins.
					this.accountConfig.accountType = defaultAccountType;

				}

				// It runs before the argument check, so the interactive window and the batch path
				// use the same reader options.
				this.session.setReaderOptions(this.accountConfig, defaultReaderOptions);

				// Returning here skips the System.exit below, so the window is left to drive
				// further work.
				if (args.length <= 0 || args[0].equals("-console")) {
					return;
				}

				else if (args.length == 2 && args[0].equals("-pdfbatch")) {

					String ofilen = null;
					Converter batch_conv = new Converter(this.frame.getTitle(), this.frame, title, appName, settingsStore, options.log);

					if (args[1].matches("https?://.*")) {

					    batch_conv.convertUrl(args[1], options.resultArea, session.getAccountSettings());

					} else {

						File apdf;

						// convertPath returns the output file or null. Dropping four characters
						// strips a dot and a three-letter extension, so "stmt.qif" gives "stmt"
						// and the log is written to "stmt.log".
						if ((apdf = batch_conv.convertPath(args[1], accountConfig, session.getPassword(), Wdefault, doQIFAccountName, Sign, session.getAccountSettings(), templateName)) != null) {

							String atf = apdf.getPath();
							ofilen = atf.substring(0, atf.length() - 4);

						}

					}

					// For a URL source, or when the conversion fails, ofilen stays null and the
					// log goes to a file named "ERROR".
					session.writeLog((new File(ofilen == null ? "ERROR" : ofilen + ".log")), true);

				}

				// Every argument list other than none or "-console" reaches this exit, including
				// unrecognized ones.
				System.exit(0);

	}

	/**
	 * Each action builds a fresh Converter, so no job state carries over between files. If the
	 * dialog is cancelled, nothing happens. An action command that starts with "Preview" forces
	 * preview mode even after a plain approve.
	 */
	@Override
	public final void actionPerformed(ActionEvent ev) {

		File chosen;
        Converter converter;
        converter = new Converter(this.frame.getTitle(), this.frame, title, appName, settingsStore, options.log);
        JFileChooser chooser = session.getFileChooser();
        int opt;
        // a dialog result of 2 also opens the file, in preview mode
        if ((opt = chooser.showOpenDialog(this.frame)) == JFileChooser.APPROVE_OPTION
                || opt == 2) {
            chosen = chooser.getSelectedFile();
            converter.convertSelected(ev.getActionCommand().startsWith("Preview") || opt == 2, this.frame, session, chosen);
        }

	}

}
