/*
 * Builds a panel for picking an FID from a bank list: a search field, an FID field, a scrolling
 * list and a FAQ link. loadFids finds a list file for the current OS and layout and parses its
 * tab-separated rows into display entries kept in fidEntries. It then shows those entries and
 * preselects the one whose FID equals the stored one. Typing in the search field makes
 * FidSearchListener call filterFids, which rebuilds the list from matching entries. Picking a row
 * makes FidSelectionListener write selectedFid and selectedBankName, which getSelectedFid returns.
 * Filtering has nothing to show until loadFids has filled fidEntries.
 */
package com.dalmezo.convert.swing.options;

import com.dalmezo.util.PreferenceStore;
import com.dalmezo.util.swing.StyledLabel;
import com.dalmezo.util.swing.HyperlinkButton;
import com.dalmezo.util.swing.StyledTextField;
import com.dalmezo.convert.account.AccountNames;
import com.dalmezo.convert.account.ConversionFlags;
import com.dalmezo.convert.currency.LabelValue;
import com.dalmezo.convert.swing.ConvertWindow;
import com.dalmezo.convert.dialog.Theme;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Container;
import java.awt.Dimension;
import java.io.BufferedInputStream;
import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.util.Iterator;
import java.util.Vector;

import javax.swing.JButton;
import javax.swing.JList;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTextField;
import javax.swing.ListSelectionModel;
import javax.swing.ScrollPaneConstants;
import javax.swing.SwingConstants;
import javax.swing.UIManager;
import javax.swing.plaf.FontUIResource;

import net.miginfocom.swing.MigLayout;

import org.joda.time.LocalDate;

public final class FidPanel extends OptionsPanel {

	/**
	 * These two fields are written only by FidSelectionListener. They stay null until a row has
	 * been picked.
	 */
	String selectedFid;
	String selectedBankName;
	private String productName;
	/**
	 * Holds every display entry from the latest loadFids, each shaped "FID   name - scheme//host".
	 * filterFids searches this vector, not the list currently shown.
	 */
	private Vector fidEntries = new Vector();
	JTextField searchField;
	JTextField fidField;
	private JScrollPane listScroll;
	/**
	 * isNewLayout comes from flag 32 and chooses which directories are searched. isStandardLayout
	 * is its negation and shifts the file's columns.
	 */
	private boolean isNewLayout;
	private boolean isStandardLayout;
	/**
	 * Set by loadFids when running on Mac OS X. When set, rows whose name starts with a fixed
	 * prefix are dropped.
	 */
	private boolean isMacOs;
	private PreferenceStore settings;
	/**
	 * Set to 1 for the standard layout and 0 otherwise. It is added to every column index except
	 * the first, which always holds the FID. For example, the name column is 4 in the standard
	 * layout and 3 in the other.
	 */
	private int columnOffset;

	public FidPanel(ConversionFlags flags, PreferenceStore prefs) {
		isNewLayout = flags.has(32);
		isStandardLayout = (!isNewLayout);
		settings = prefs;

		productName = AccountNames.accountingSystemName(flags);
		super.setLayout(new BorderLayout(0, 0));
		JPanel panel = new JPanel(new MigLayout("fillx", "[left][grow]", "nogrid"));
		add(panel, BorderLayout.NORTH);

		// The possessive follows the name: a name ending in "s" gets a bare apostrophe, and any
		// other name gets "'s".
		String str = "You need to select an FID from " + productName + (productName.endsWith("s") ? "'" : "'s") + " list of partner banks";
		panel.add(new StyledLabel(str, ConvertWindow.fontTitle, Theme.INFO_COLOR), "Wrap, gapy 0 15px, align 50%");
		panel.add(new StyledLabel("Search for your bank by typing its name or website:", ConvertWindow.fontBody), "wrap, , gap left 15px");
		searchField = new StyledTextField("", ConvertWindow.fontBody);
		searchField.setColumns(30);
		panel.add(searchField, "gap left 15px");
		panel.add(new StyledLabel("FID: ", ConvertWindow.fontBody), "gapx 40 10 5px");
		fidField = new StyledTextField("", ConvertWindow.fontBody);
		fidField.setColumns(8);
		panel.add(fidField, "wrap");
		// Every edit of the search text refilters the list through FidSearchListener.
		searchField.getDocument().addDocumentListener(new FidSearchListener(this));
		JPanel center = new JPanel();
		add(center, BorderLayout.CENTER);
		// The list itself is created later by loadFids and filterFids, which put it in this pane's
		// viewport.
		listScroll = new JScrollPane();
		listScroll.setVerticalScrollBarPolicy(ScrollPaneConstants.VERTICAL_SCROLLBAR_AS_NEEDED);
		listScroll.setPreferredSize(new Dimension(250, 300));
		listScroll.setMinimumSize(new Dimension(250, 80));
		listScroll.setAlignmentX(0.0F);
		center.setLayout(new BorderLayout(0, 0));
		center.add(listScroll, BorderLayout.CENTER);
		JButton obj = new HyperlinkButton("<html>    If your bank is not listed, please see the Help File troubleshooting tips or this <font color='#000099'><u>FAQ</u></font>", ConvertWindow.fontBody, Theme.INFO_COLOR);
		obj.setHorizontalAlignment(SwingConstants.LEFT);
		obj.setBorderPainted(false);
		obj.setOpaque(false);
		obj.setBackground(Color.WHITE);
		obj.addActionListener(new FaqLinkListener(this, productName));
		center.add(obj, BorderLayout.SOUTH);
	}

	public final boolean loadFids(String accountType, LabelValue mapping) {
		// The stored mapping's label is the FID and its value is the bank name. Both are shown
		// before any list is read.
		fidField.setText(mapping.label);
		searchField.setText(mapping.value);
		fidEntries = new Vector();
		String filter = "";
		// The account type narrows rows to those whose service columns mention banking, credit or
		// investment. Any other type, or one of two characters or fewer, leaves the filter empty,
		// so every web-connect row is kept.
		if ((accountType != null) && (accountType.length() > 2)) {
			if (accountType.equalsIgnoreCase("bank")) filter = "banking";
			if (accountType.equalsIgnoreCase("credit card")) filter = "credit";
			if (accountType.equalsIgnoreCase("investment")) filter = "investment";
		}

		File file = null;
		// Windows uses PROGRAMDATA, falling back to ALLUSERSPROFILE. With neither set, no list can
		// be found and the method returns false.
		if (System.getProperty("os.name").contains("Windows")) {
			String str = System.getenv("PROGRAMDATA");
			if (str == null) str = System.getenv("ALLUSERSPROFILE");
			if (str == null) return false;
			// A profile path ending in "All Users" gets the Application Data subfolder added
			// before searching.
			if (str.endsWith("All Users")) str = str + "\\Application Data";
			if (isNewLayout) {
				file = findWindowsFidFile(str);
			} else file = findQuickBooksFidFile(str + File.separator + "Intuit", "Components\\OLB\\branding\\filist\\fidir.txt");
		} else if (System.getProperty("os.name").contains("Mac OS X")) {
			isMacOs = true;
			String str = "Library/Application Support";
			if (isNewLayout) {
				file = findMacFidFile(System.getProperty("user.home") + File.separator + str);
				// When no year folder qualifies, the method falls back to a Downloads folder, or
				// its "_rename" variant, under a fixed application-support subfolder. The file
				// there is kept only if it exists and can be read. Systems other than Windows and
				// Mac OS X leave file null.
				if (file == null) {
					File downloadsDir = new File(System.getProperty("user.home") + File.separator + str + File.separator + "Quicken Essentials/Downloads");
					if (!downloadsDir.exists()) downloadsDir = new File(System.getProperty("user.home") + File.separator + str + File.separator + "Quicken Essentials/Downloads_rename");
					if (downloadsDir.exists()) {
						file = new File(downloadsDir, "fidir.txt");
						if ((!file.exists()) || (!file.canRead())) file = null;
					}
				}
			} else file = findQuickBooksFidFile(System.getProperty("user.home") + File.separator + str, "Downloads/fidir.txt");
		}
		// Sources are tried in order. First, when no file was located, a bundled resource. Then,
		// if still nothing, fidir.txt in the working directory.
		InputStream in = null;
		BufferedReader reader = null;
		if (file == null) in = ClassLoader.getSystemResourceAsStream("fidir.txt");
		if ((file == null) && (in == null)) try {
			in = new FileInputStream("fidir.txt");
		} catch (FileNotFoundException ignored) {
		}
		if ((file == null) && (in == null)) return false;
		String str = null;
		try {
			if ((file != null) && (in == null)) in = new FileInputStream(file);
			reader = new BufferedReader(new InputStreamReader(new BufferedInputStream(in)));
			str = reader.readLine();
			// The first line must read FILIST, ignoring case. An empty file gives a null line, and
			// the resulting NullPointerException falls to the generic catch. With no entries
			// collected, the method then returns false.
			if (!str.equalsIgnoreCase("FILIST")) return false;
			str = reader.readLine();
			// The second line must parse as a positive count, but its value is not otherwise used.
			// A non-number throws NumberFormatException, which is caught below, so the result is
			// false.
			int num = new Integer(str).intValue();
			if (num <= 0) return false;
			columnOffset = (isStandardLayout ? 1 : 0);
			while ((str = reader.readLine()) != null) {
				String[] array = str.split("\t");
				// Rows with fewer than 12 plus offset columns are skipped. In the standard layout,
				// that means fewer than 13.
				if (array.length < 12 + columnOffset) continue;
				// A row is kept when service column 9 or 11 (plus offset) is non-trivial and
				// mentions web-connect. If a filter is set, it must also appear in either of those
				// columns, not necessarily the one holding web-connect. On Mac, the name in column
				// 3 must also not start with the excluded prefix.
				if (((array[(9 + columnOffset)].length() > 1) || (array[(11 + columnOffset)].length() > 1)) && ((array[(9 + columnOffset)].toLowerCase().contains("web-connect")) || (array[(11 + columnOffset)].toLowerCase().contains("web-connect"))) && ((filter.length() == 0) || (array[(9 + columnOffset)].toLowerCase().contains(filter)) || (array[(11 + columnOffset)].toLowerCase().contains(filter))) && (!isMacOs || !array[(3 + columnOffset)].startsWith("PayPal"))) {
					String[] urlParts = array[(4 + columnOffset)].split("/");
					fidEntries.addElement("" + array[0] + "   " + array[(3 + columnOffset)].replaceAll("\"", "") + (urlParts.length >= 3 ? " - " + urlParts[0] + "//" + urlParts[2] : ""));
				}
			}
		} catch (FileNotFoundException ex) {
			// Only a file that cannot be opened ends with false here. Other exceptions keep
			// whatever rows were read.
			ex.printStackTrace();
			return false;
		} catch (Exception ex) {
			// reading stops here; the entries collected so far are still shown
			ex.printStackTrace();
		} finally {
			try {
				if (reader != null) reader.close();
			} catch (IOException ioe) {
				ioe.printStackTrace();
			}
		}
		// Even after a read error, any entries collected are still shown.
		if ((fidEntries == null) || (fidEntries.size() <= 0)) return false;
		JList fidList = createFidList(fidEntries);
		listScroll.setViewportView(fidList);
		// The loop preselects the entry whose first space-separated token, the FID, equals the
		// stored FID. setSelectedIndex fires FidSelectionListener, which copies that row into the
		// selection fields and both text fields.
		int j = 0;
		for (Iterator it = fidEntries.iterator(); it.hasNext(); ) {
			str = (String) it.next();
			String[] parts = str.split(" ");
			if (parts[0].equals(mapping.label)) {
				fidList.setSelectedIndex(j);
				fidList.ensureIndexIsVisible(j);
				break;
			}
			j++;
		}

		super.revalidate();
		return true;
	}

	/**
	 * Packs the picked FID as the label and the bank name as the value, the same shape loadFids
	 * reads from its mapping argument. Both are null if no row has been picked.
	 */
	public final LabelValue getSelectedFid() {
		return new LabelValue(selectedFid, selectedBankName);
	}

	/**
	 * Uses a case-insensitive substring match over every loaded entry, so the query can match an
	 * FID, a name or a host. An empty query keeps every entry. A new list replaces the shown one,
	 * so any earlier selection is dropped.
	 */
	final void filterFids() {
		String query = searchField.getText().toLowerCase();
		Vector matches = new Vector();
		Iterator it = fidEntries.iterator();
		while (it.hasNext()) {
			String entry = (String) it.next();
			if (entry.toLowerCase().contains(query)) {
				matches.add(entry);
			}
		}
		JList fidList = createFidList(matches);
		listScroll.setViewportView(fidList);
	}

	/**
	 * Each list gets its own FidSelectionListener bound to the same vector, so a selected row
	 * index maps back to that row's entry text.
	 */
	private JList createFidList(Vector pars) {
		JList fidList = new JList(pars);
		fidList.setSize(new Dimension(1000, 1000));
		fidList.setSelectionMode(ListSelectionModel.SINGLE_SELECTION);
		fidList.setLayoutOrientation(JList.VERTICAL);
		fidList.setVisibleRowCount(Math.min(pars.size() / 100, pars.size()));
		fidList.addListSelectionListener(new FidSelectionListener(this, fidList, pars));
		return fidList;
	}

	/**
	 * Checks a Banklist folder directly under baseDir first, then under a vendor subfolder. In
	 * each, UNZIP/fidir.txt is taken if it exists. Otherwise the method scans year folders from
	 * next year down to a fixed floor year for a readable fidir.txt over 10000 bytes. For example,
	 * in year Y it tries Y+1, Y, Y-1 and so on, so the newest folder wins.
	 */
	private static File findWindowsFidFile(String baseDir) {
		for (int i = 0; i < 2; i++) {
			File banklistDir = new File(baseDir + (i == 1 ? "\\Intuit" : "") + "\\Quicken\\Inet\\Common\\Localweb\\Banklist");
			if (banklistDir.exists()) {
				File unzipDir = new File(banklistDir, "UNZIP");
				if ((unzipDir.exists())) {
					File unzipFile = new File(unzipDir, "fidir.txt");
					// The UNZIP copy is accepted on existence alone, without the readability and
					// size checks that year folders get.
					if (unzipFile.exists()) return unzipFile;
				}
				int j = new LocalDate().getYear();
				for (int k = j + 1; k >= 2015; k--) {
					File yearDir = new File(banklistDir, String.valueOf(k));
					if ((yearDir.exists())) {
						File yearFile = new File(yearDir, "fidir.txt");
						if ((yearFile.exists()) && (yearFile.canRead()) && (yearFile.length() > 10000L))
							return yearFile;
					}
				}
			}
		}
		return null;
	}

	/**
	 * Scans folders under baseDir named with a product word and a year, from next year downward.
	 * It returns Downloads/fidir.txt, or fidirx.txt when the first is missing, provided the file
	 * is readable and over 10000 bytes. It returns null when baseDir is absent or no year
	 * qualifies.
	 */
	private static File findMacFidFile(String baseDir) {
		File supportDir = new File(baseDir);
		if (!supportDir.exists()) return null;
		int j = new LocalDate().getYear();
		for (int k = j + 1; k >= 2015; k--) {
			File quickenDir = new File(supportDir, "Quicken " + k);
			if (quickenDir.exists()) {
				File fidFile = new File(quickenDir.getAbsolutePath() + "/Downloads/fidir.txt");
				if (!fidFile.exists()) fidFile = new File(quickenDir.getAbsolutePath() + "/Downloads/fidirx.txt");
				if ((fidFile.exists()) && (fidFile.canRead()) && (fidFile.length() > 10000L))
					return fidFile;
			}
		}
		return null;
	}

	/**
	 * Looks at subfolders whose name holds a fixed product word followed later by two digits. It
	 * returns the relativePath file with the latest modification time, skipping unreadable files
	 * and files of 10000 bytes or less. Because the comparison is strict, ties keep the first file
	 * found. The result is null when baseDir can't be listed or nothing qualifies.
	 */
	private static File findQuickBooksFidFile(String baseDir, String relativePath) {
		File dir = new File(baseDir);
		File[] children = dir.listFiles();
		if ((children == null) || (children.length == 0)) return null;
		File newestFile = null;
		long newestModified = 0L;
		for (int i = 0; i < children.length; i++) {
			if ((children[i].isDirectory()) && (children[i].getName().matches(".*QuickBooks.*\\d\\d.*"))) {
				File candidate = new File(children[i], relativePath);
				if (candidate.exists()) {
					if ((!candidate.canRead()) || (candidate.length() <= 10000L)) continue;
					long modified;
					if ((modified = candidate.lastModified()) > newestModified) {
						newestFile = candidate;
						newestModified = modified;
					}
				}
			}
		}
		return newestFile;
	}

	/**
	 * Shows a three-button option dialog whose return value is an index into options. Index 0,
	 * "Don't show this message again", stores nofidwarning as true when a preference store is
	 * present. The See FAQ button opens the FAQ through its own listener and has initial focus.
	 * The fonts are set in UIManager, so they also apply to option panes shown later.
	 */
	public final void showNotListedDialog(Container parent) {
		JButton button = new JButton("See FAQ");
		button.addActionListener(new FaqLinkListener(this, productName));
		button.setFont(ConvertWindow.fontBody);
		Object[] options = {"Don't show this message again", button, "OK"};
		UIManager.put("OptionPane.messageFont", new FontUIResource(ConvertWindow.fontBody));
		UIManager.put("OptionPane.buttonFont", new FontUIResource(ConvertWindow.fontBody));
		int i = JOptionPane.showOptionDialog(parent, "If your bank is not listed by " + productName + ", it's easy to use a different bank.\nPlease read the FAQ about " + productName + " FID's for more information.", "Important", 1, 1, null, options, button);
		if ((i == 0) && (settings != null)) settings.putBoolean("nofidwarning", true);
	}
}
