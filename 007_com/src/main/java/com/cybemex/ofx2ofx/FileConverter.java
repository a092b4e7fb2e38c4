package com.cybemex.ofx2ofx;

import com.dalmezo.convert.ui.ConverterOptions;
import com.dalmezo.convert.ui.RecordProcessor;
import com.dalmezo.convert.ui.FileHeader;
import com.dalmezo.convert.ui.ConversionRunner;
import com.dalmezo.convert.ui.StatusLog;
import com.dalmezo.convert.ui.ConverterWindow;
import com.dalmezo.convert.OfxConverter;
import com.dalmezo.convert.ConversionConfig;
import com.dalmezo.convert.util.QTInput;
import com.dalmezo.convert.util.AccountInfo;
import com.dalmezo.util.PreferenceStore;

import java.awt.Container;
import java.io.File;
import java.util.ArrayList;

import javax.swing.JDialog;
import javax.swing.JOptionPane;

/**
 * The file converter object starts the file conversion process after verifying the input file and
 * the account information.
 * 
 */
public final class FileConverter
{
	private String title, format;
	private Container parent;
	private PreferenceStore prefs;
	private StatusLog log;

	/**
	 * Constructor
	 * 
	 * @param title
	 *            The converter title
	 * @param parent
	 *            The parent container
	 * @param format
	 *            The output format of the conversion
	 * @param prefs
	 *            Preferences for the converter
	 * @param log
	 *            The status log to write messages to
	 */
	public FileConverter( String title, Container parent, String format, PreferenceStore prefs, StatusLog log )
	{
		this.title = title;
		this.log = log;
		this.parent = parent;
		// Lower-cased here so that the output format is passed to FileHeader and ConversionConfig
		// in one case.
		this.format = format.toLowerCase();
		this.prefs = prefs;
	}

	/**
	 * Saves the account info, converts the chosen file and writes the log.
	 */
	public final void processFile( ConverterWindow window, String format, File inputFile )
	{
		// The account info is saved before converting, so it is kept even if the conversion stops
		// early.
		if ( this.prefs != null ) window.getAccountInfo().save( this.prefs );
		convert( inputFile, false, window.getAccountInfo() );
		window.writeLog( inputFile );
	}

	/**
	 * Convenience method to convert a file given a previously processed account info object
	 * 
	 * @param inputName
	 *            Full path and name of the input file
	 * @param acctInfo
	 *            The account info for the conversion
	 * @param format
	 *            The source format
	 * @return Name of the output file (or null)
	 */
	public final String convertFile( String inputName, AccountInfo acctInfo, String format )
	{
		File file;
		// A missing input file is logged and gives null rather than an exception.
		if ( ( file = new File( inputName ) ).exists() ) return convert( file, true, acctInfo );
		this.log.append( "Input file " + inputName + " not found\n" );
		return null;
	}

	/**
	 * Convert the input file using the account information
	 * 
	 * @param file
	 *            The input file
	 * @param batch
	 *            True if this is a batch conversion
	 * @param acctInfo
	 *            The account info for the conversion
	 * @return Name of the output file (or null)
	 */
	private String convert( File file, boolean batch, AccountInfo acctInfo )
	{
		boolean okToGo = true;
		String fid = acctInfo.getFid();
		String outFormat = this.format;

		// Only qbo and qfx output needs an FID, so other formats skip this check.
		if ( outFormat.equalsIgnoreCase( "QBO" ) || outFormat.equalsIgnoreCase( "QFX" ) )
		{
			String prod = outFormat.equalsIgnoreCase( "QBO" ) ? "QuickBooks" : "Quicken";
			// An FID that is null or shorter than four characters counts as missing, but the user
			// may still choose to go on.
			if ( fid == null || fid.length() < 4 )
			{
				JDialog.setDefaultLookAndFeelDecorated( true );
				int response = JOptionPane.showConfirmDialog( this.parent, prod
						+ " will not process the file without a valid FID.\n(Use the Set " + prod
						+ " Account Info menu to select an FID)\n\nDo you wish to continue?", "Warning",
						JOptionPane.YES_NO_OPTION, JOptionPane.QUESTION_MESSAGE );
				if ( response != JOptionPane.YES_OPTION )
				{
					okToGo = false;
				}
			}
		}
		// Declining the warning returns null before the input file is opened.
		if ( !okToGo ) return null;
		QTInput input = new QTInput( file, this.log );
		// A null stream from QTInput ends the conversion with no output name.
		if ( input.is == null ) return null;
		FileHeader header = new FileHeader( input, this.format, this.parent, this.log, batch, false );
		// A null account name from the header also stops the conversion with no output name.
		if ( header.accountName == null ) return null;
		String outputFile = header.getOutputName();
		Container parentLocal = this.parent;
		AccountInfo accountInfo = acctInfo;
		String outFile = outputFile;
		FileHeader head = header;
		QTInput qtInput = input;
		ConverterOptions options;
		RecordProcessor processor;
		ConversionConfig config;
		OfxConverter converter;
		converter = new OfxConverter( qtInput, this.title, true );
		processor = new RecordProcessor( converter );
		config = new ConversionConfig( this.title, head.accountName, accountInfo, outFile, this.format, new ArrayList(),
				false, 0.0, true, true );
		options = new ConverterOptions( processor, this.log, qtInput, this.title, head, false, this.parent );
		// The runner is created for its side effects, and no reference to it is kept.
		new ConversionRunner( parentLocal, processor, config, this.log, options );
		// Joins the input's folder with the header's output name, so "/data" and "stmt.qbo" give
		// "/data/stmt.qbo".
		return file.getParent() + File.separator + header.getOutputName();
	}
}
