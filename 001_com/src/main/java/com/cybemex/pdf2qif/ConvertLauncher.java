package com.cybemex.pdf2qif;

import com.dalmezo.common.Settings;
import com.dalmezo.common.ui.AppFrame;
import com.dalmezo.convert.gui.ConversionSession;
import com.dalmezo.convert.gui.ConvertOptions;
import com.dalmezo.convert.platform.PlatformUtils;
import com.dalmezo.convert.settings.DefaultSettings;
import com.dalmezo.convert.settings.SettingsLoader;
import com.dalmezo.convert.util.ReaderOptions;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.io.File;

import javax.swing.JFileChooser;

/**
 * With no arguments or -console, the constructor returns and the GUI stays up. Any other arguments
 * end in System.exit(0), including a -pdfbatch without exactly one path.
 */
public final class ConvertLauncher implements ActionListener {

	private String appName = "pdf2qif", title;
	private Settings settingsStore;
	private ConvertOptions options;
        private JFileChooser fileChooser;
	private ReaderOptions accountConfig;
	private AppFrame frame;
	private String templateName;
	private ConversionSession session;
	private boolean cancelled = false;

	public ConvertLauncher(String[] args) {

		this.title = this.appName + " Convert";
		this.settingsStore = SettingsLoader.load(this.appName);
		session = new ConversionSession(args, title, appName, Version.VERSION, PlatformUtils.getPlatform(), "pdf", "qif", true, true, true, "Quicken Name", settingsStore, this);

		this.options = session.getOptions();
		this.frame = session.getFrame();
                this.fileChooser = session.getFileChooser();

		boolean Wdefault = true;
		boolean Sign = false;
		boolean doQIFAccountName = true;

		accountConfig = new ReaderOptions();
		DefaultSettings defaultReaderOptions = new DefaultSettings();

		if (settingsStore != null) {

                    Wdefault = settingsStore.getBoolean("writeusdates", true);
                    Sign = settingsStore.getBoolean("switchsign", false);
                    String defaultAccount = settingsStore.getString("AccountID", "");
                    String defaultAccountType = settingsStore.getString("AccountType", "CCard");
                    doQIFAccountName = settingsStore.getBoolean("doQIFaccountname", true);

                    session.setAccountDefaults(null,null,defaultAccount, defaultAccountType, null, Sign);
                    templateName = settingsStore.getString("Template", null);

					this.accountConfig.load(this.settingsStore);
					// Set after load so the stored AccountType wins over whatever load read.
					this.accountConfig.accountType = defaultAccountType;

				}

				this.session.setReaderOptions(this.accountConfig, defaultReaderOptions);

				if (args.length <= 0 || args[0].equals("-console")) {
					return;
				}

				else if (args.length == 2 && args[0].equals("-pdfbatch")) {

					String ofilen = null;
					Converter batch_conv = new Converter(this.frame.getTitle(), this.frame, title, appName, settingsStore, options.reporter);

					// An http or https argument is converted into the output area, and no output
					// file is returned, so the log below is named ERROR.
					if (args[1].matches("https?://.*")) {

					    batch_conv.convertUrl(args[1], options.outputArea, session.getFieldMapping());

					} else {

						File apdf;

						if ((apdf = batch_conv.convertPath(args[1], accountConfig, session.getDefaultAccountType(), Wdefault, doQIFAccountName, Sign, session.getFieldMapping(), templateName)) != null) {

							String atf = apdf.getPath();
							// Strips a four-character extension: "stmt.qif" becomes "stmt", and
							// the log is saved as "stmt.log".
							ofilen = atf.substring(0, atf.length() - 4);

						}

					}

					session.saveLog((new File(ofilen == null ? "ERROR" : ofilen + ".log")), true);

				}

				System.exit(0);

	}

	@Override
	public final void actionPerformed(ActionEvent ev) {

		File chosen;
        Converter converter;
        // A new Converter per action, so each run keeps its own job state.
        converter = new Converter(this.frame.getTitle(), this.frame, title, appName, settingsStore, options.reporter);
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
