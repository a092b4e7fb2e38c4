package com.dalmezo.convert.swing;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Dimension;
import java.io.BufferedInputStream;
import java.io.BufferedReader;
import java.io.FileInputStream;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.util.Iterator;
import java.util.Vector;

import javax.swing.ImageIcon;
import javax.swing.JButton;
import javax.swing.JDialog;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JList;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTextField;
import javax.swing.ListSelectionModel;
import javax.swing.SwingConstants;

import com.dalmezo.settings.Preferences;

/**
 * A modal dialog for users to select a Financial Institution Identifier value (FID)
 */
public  final class FidPickerDialog extends JDialog {

    /**
     * OK copies this into fidField only when it is not null.
     */
    String selection;
	String	initialText;
	String	institution;
	JTextField	fidField;
	private Vector<String>	entries	= new Vector<String>();
	/**
	 * False means the constructor returned early and the dialog has no content.
	 */
	public boolean found=false;
	private JTextField searchField;
	private JScrollPane listScroll;
	Preferences settings;
	private ImageIcon icon;

	/**
	 * The constructor
	 * 
	 */
	public FidPickerDialog(final JFrame frame, String program, JTextField fid, String accountType, Preferences prefs) {
		super(frame);
		fidField=fid; initialText=fidField.getText();
		institution=program;
		settings=prefs;
		icon = new ImageIcon(frame.getIconImage());
		
		//Bank, Credit, Investment 
		String filterKeyword="";
		// A null type or one of two characters or fewer lists all institutions; an unmatched
		// longer type keeps the empty filter but still names the type in the title.
		if(accountType==null||accountType.length()<=2){
			setTitle("All Financial Institutions");
		} else {			
			if(accountType.equalsIgnoreCase("bank")) filterKeyword="banking";			
			if(accountType.equalsIgnoreCase("credit card")) filterKeyword="credit";
			if(accountType.equalsIgnoreCase("investment")) filterKeyword="investment";
			setTitle(accountType+" Financial Institutions");
		} 


		// Obtain a file handle to the Quicken or QuickBooks combined file
		java.io.File file=null;
		// On Windows the data directory comes from PROGRAMDATA, else ALLUSERSPROFILE; with neither
		// the constructor returns and found stays false.
		if(System.getProperty("os.name").contains("Windows")){
			String datadir="C:\\";
			if((datadir=System.getenv("PROGRAMDATA"))==null)
				datadir=System.getenv("ALLUSERSPROFILE");
			if (datadir == null) return;
			// A profile ending in "All Users" gets "\Application Data" appended.
			if(datadir.endsWith("All Users"))
			     datadir+="\\Application Data";
			if (program.toLowerCase().contains("quicken")) {			
				file = findQuickenFile(datadir);
			}else if(program.toLowerCase().contains("quickbooks")){
				String datDir = datadir + java.io.File.separator + "Intuit";
				file = findQuickBooksFile(datDir, "Components\\OLB\\branding\\filist\\fidir.txt");				
			}
		} else if(System.getProperty("os.name").contains("Mac OS X")){
			String lpath="Library/Application Support";
			if(program.toLowerCase().contains("quicken")){
				// look for filist in ~/Library/Application Support/Quicken */Downloads/fidir.txt	  
				file = findQuickenDownloadFile(System.getProperty("user.home") + java.io.File.separator +lpath);
				// Mac fallback: Quicken Essentials Downloads, else Downloads_rename, and the file
				// there must exist and be readable.
				if(file==null){
					java.io.File qfile=new java.io.File(System.getProperty("user.home") + java.io.File.separator +lpath+java.io.File.separator+"Quicken Essentials/Downloads");
					if(!qfile.exists()) qfile=new java.io.File(System.getProperty("user.home")+java.io.File.separator +lpath+java.io.File.separator+"Quicken Essentials/Downloads_rename");
					if(qfile.exists()){
						file=new java.io.File(qfile, "fidir.txt");
						if(!file.exists()||!file.canRead()) file=null;
					}
				}
			} else if(program.toLowerCase().contains("quickbooks")){
				// look for Downloads/fidir.txt in the QuickBooks folders below ~/Library/Application Support
				file = findQuickBooksFile(System.getProperty("user.home") + java.io.File.separator +lpath, "Downloads/fidir.txt");
			}
		}
		// if not found, fall back to the list in the distribution
		InputStream fstream = null;
		// The classpath copy is tried only when no local file was found.
		if (file == null) {
			fstream = ClassLoader.getSystemResourceAsStream("fidir.txt");
		}
		if (file == null && fstream == null) {
			try {
				fstream = new FileInputStream("fidir.txt");
			} catch (java.io.FileNotFoundException f) { }
		}
		if (file == null&&fstream==null)
			return;
		BufferedReader d = null;
		try {
			// Open the file
			if (file != null&&fstream==null) fstream = new FileInputStream(file);
			d = new BufferedReader(new InputStreamReader(new BufferedInputStream(
			        fstream)));

			// The list must start with FILIST in any case, then a positive entry count; otherwise
			// the dialog stays empty. The count is only checked, not used to limit reading.
			String header = d.readLine();
			if (!header.equalsIgnoreCase("FILIST")) return;

			// Get number of FI entries
			String cnt = d.readLine();
			int total = new Integer(cnt).intValue();
			if (total <= 0) return;

			// QuickBooks rows carry one extra column, so every field from index 3 onward shifts by
			// one.
			int offset = institution.toLowerCase().contains("quickbooks") ? 1 : 0;
			while (true) {
				String strLine = d.readLine();
				if (strLine == null) break;
				String[] values = strLine.split("\t");
				// Rows with fewer than 12 fields (13 for QuickBooks), or whose two service columns both
				// have at most one character, are skipped.
				if (values.length < 12 + offset || ((values[9+offset].length() <= 1) && (values[11+offset].length() <= 1))) continue;
				// only accept WEB-CONNECT institutions
				if (values[9+offset].toLowerCase().contains("web-connect") || values[11+offset].toLowerCase().contains("web-connect")) {
					// filter by account type
					if((filterKeyword.length()==0)||values[9+offset].toLowerCase().contains(filterKeyword)||values[11+offset].toLowerCase().contains(filterKeyword)){					
						String[] url = values[4+offset].split("/");
						entries.addElement(values[0] + "   "
							        + values[3+offset].replaceAll("\"", "")
							        + (url.length >= 3 ? (" - " + url[0] + "//"
							                + url[2]) : ""));
					}
				}
			}
		} catch (java.io.FileNotFoundException f) {
			f.printStackTrace();
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			try {
				if (d != null) d.close();
				else if (fstream != null) fstream.close();
			} catch (java.io.IOException e) {
				e.printStackTrace();
			}
		}

		// No matching entries leaves found false and no controls are built.
		if (entries.size() <= 0) return;
		found=true;
		
		// create the search text field
		JPanel p1=new JPanel();
        getContentPane().add(p1, java.awt.BorderLayout.NORTH);
		
		JLabel pl=new JLabel("Search string: "); pl.setFont(Fonts.text); p1.add(pl);
		searchField=new JTextField();
		searchField.setFont(Fonts.text);
		searchField.setColumns(10); p1.add(searchField);		
		// Every edit to the search text rebuilds the list.
		searchField.getDocument().addDocumentListener(new SearchFieldListener(this));

		// Add the institution list
		JPanel listPane=new JPanel();
		getContentPane().add(listPane, java.awt.BorderLayout.CENTER);
		
		final JList list = createList(entries);
		
		// place the JList in a scroller
		listScroll = new JScrollPane(list);
		listScroll.setVerticalScrollBarPolicy(JScrollPane.VERTICAL_SCROLLBAR_AS_NEEDED);
		listScroll.setPreferredSize( new Dimension(250, 80) );
		listScroll.setAlignmentX(0);
		listPane.setLayout(new BorderLayout(0, 0));
		listPane.add(listScroll, BorderLayout.CENTER);
		
		// place a link to the FAQ at the top
		JButton faqLink = new JButton("<html>If your bank is not listed, please see the Help File troubleshooting tips or this <font color='#000099'><u>FAQ</u></font>");
		faqLink.setHorizontalAlignment(SwingConstants.LEFT);
		faqLink.setBorderPainted(false);
		faqLink.setOpaque(false);
		faqLink.setBackground(Color.WHITE);
		faqLink.setForeground(Theme.linkColor);
		faqLink.addActionListener(new FaqLinkListener(institution));
		listPane.add(faqLink, BorderLayout.NORTH);

		// add the OK and Cancel buttons
		final JPanel p2=new JPanel();
        getContentPane().add(p2, java.awt.BorderLayout.SOUTH);
        JButton okButton=new JButton("OK");
        okButton.setFont(Fonts.text);
        okButton.addActionListener(new OkListener2(this));
        p2.add(okButton);
        JButton cancelButton=new JButton("Cancel");
        cancelButton.setFont(Fonts.text);
        cancelButton.addActionListener(new CancelListener3(this));
        p2.add(cancelButton);

		// select the entry of the current FID
		int index = 0;
		Iterator<String> t = entries.iterator();
		while (t.hasNext()) {
			String s = (String) t.next();
			String[] dt = s.split(" ");
			if (dt[0].equals(initialText)) {
				list.setSelectedIndex(index);
				list.ensureIndexIsVisible(index);
				break;
			}
			index++;
		}
    	
        super.setDefaultCloseOperation(javax.swing.JDialog.DISPOSE_ON_CLOSE);
        
		// Modal is set last; showing the dialog then blocks the caller until it is disposed.
		super.setModal(true);
        return;
    }
	
	/**
	 * Filter the list of FID's
	 */
	final void filterList(){
		// Case-insensitive substring match over the whole entry text, FID, name and host; an empty
		// search keeps every entry.
		String searchStr=searchField.getText().toLowerCase();
		Vector<String> filteredEntries = new Vector<String>();
		Iterator<String> t = entries.iterator();
		while (t.hasNext()) {
			String s = (String) t.next();			
			String sl=s.toLowerCase();
			if(!sl.contains(searchStr)) continue; 
			filteredEntries.add(s);
		}
		JList list = createList(filteredEntries);
		// A new list replaces the old one, so any earlier selection in the view is dropped.
		listScroll.setViewportView(list);
	}
	
	private JList createList(Vector<String> filteredEntries){
		final JList list = new JList(filteredEntries);
		list.setSize( new Dimension(1000, 1000) );
		list.setSelectionMode(ListSelectionModel.SINGLE_SELECTION);
		list.setLayoutOrientation(JList.VERTICAL);
		// Visible rows are the entry count divided by 100, e.g. 250 entries give 2 rows.
		list.setVisibleRowCount(Math.min(filteredEntries.size()/100, filteredEntries.size()));
		// Each list gets a listener over the same vector it shows, so indexes match the filtered
		// entries.
		list.addListSelectionListener(new SelectionListener(this, list, filteredEntries));
		
		return list;	
	}


	/**
	 * Attempt to locate and return a Quicken fidir.txt file
	 * 
	 * @param datadir
	 *            The data directory to search below
	 * @return The file handle, or null no file was found
	 */
	private static java.io.File findQuickenFile(String datadir) {
		// Tries datadir, then datadir\Intuit. An UNZIP\fidir.txt wins at any size; otherwise year
		// folders from next year down to 2015 are checked, e.g. 2025 to 2015 in 2024, and need a
		// readable file over 10,000 bytes.
		for (int x = 0; x < 2; x++) {
			java.io.File dir = new java.io.File(datadir + (x == 1 ? "\\Intuit" : "") + "\\Quicken\\Inet\\Common\\Localweb\\Banklist");
			if (dir.exists()) {
				java.io.File zip = new java.io.File(dir, "UNZIP");
				if(zip.exists()){
					java.io.File file0 = new java.io.File(zip, "fidir.txt");
					if (file0.exists()) return file0;
				}
				int qyear0=(new org.joda.time.LocalDate()).getYear();
				for(int qyear=qyear0+1; qyear>=2015; qyear--){
					java.io.File dir2 = new java.io.File(dir, String.valueOf(qyear));
					if (dir2.exists()){
						java.io.File file0 = new java.io.File(dir2, "fidir.txt");
						if(file0.exists()&&file0.canRead()&&file0.length()>10*1000){
							return file0;
						}
					}
				}
			}
		}
		return null;
	}
	/**
	 * Attempt to locate and return a fidir.txt file from the newest
	 * "Quicken YYYY/Downloads" directory below the given directory
	 * 
	 * @param dataDir
	 *            The data directory to search below
	 * @return The file handle, or null no file was found
	 */
	private static java.io.File findQuickenDownloadFile(String dataDir) {
		java.io.File dir = new java.io.File(dataDir);
		if(!dir.exists()) return null;
		

		// Checks "Quicken YYYY" from next year down to 2015, taking Downloads/fidir.txt, else
		// fidirx.txt; the first readable file over 10,000 bytes wins.
		int qyear0=(new org.joda.time.LocalDate()).getYear();
		for(int qyear=qyear0+1; qyear>=2015; qyear--){
			java.io.File dir2 = new java.io.File(dir, "Quicken "+String.valueOf(qyear));
			if(dir2.exists()){		
				java.io.File file0 = new java.io.File(dir2.getAbsolutePath()+"/Downloads/fidir.txt");
				if(!file0.exists()) file0=new java.io.File(dir2.getAbsolutePath()+"/Downloads/fidirx.txt");
				if(file0.exists()&&file0.canRead()&&file0.length()>10*1000){
					return file0;
				}
			}
		}
		return null;
	}

	/**
	 * Attempt to locate and return the most recent QuickBooks fidir.txt file,
	 * searching directly in the data (child) directories of dir
	 * 
	 * @param dir
	 *            The directory to search below
	 * @param endDir
	 *            The relative path of the file below the version-specific
	 *            directory
	 * @return The file handle, or null no file was found
	 */
	private static java.io.File findQuickBooksFile(String dir, String endDir) {
		java.io.File latest = null;
		java.io.File dataDir = new java.io.File(dir);
		java.io.File[] subs = dataDir.listFiles();
		if (subs != null && subs.length > 0) {
			long fileTime = 0;
			for (int x = 0; x < subs.length; x++) {
				// Check files in the version-specific subdirectory for the last
				// modified time
				if (subs[x].isDirectory() && subs[x].getName().matches(".*QuickBooks.*\\d\\d.*")) {
					java.io.File file = new java.io.File(subs[x], endDir);
					if (file.exists() && file.canRead()&&file.length()>10*1000) {
						long lastModified = file.lastModified();
						if (lastModified > fileTime) {
							latest = file;
							fileTime = lastModified;
						}
					}
				}
			}
		}
		return latest;
	}
}
