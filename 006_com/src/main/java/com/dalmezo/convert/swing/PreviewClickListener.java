/*
 * Shows a page image for a preview row after a single click in the first column. The row's stored
 * page number is used to find a page record in the dialog's sourceStream. When that record has no
 * file name, the page is written out first, and a modal PageViewDialog then shows it.
 */
package com.dalmezo.convert.swing;

import com.dalmezo.convert.currency.CsvPageReader;
import com.dalmezo.convert.currency.PageInfo;
import com.dalmezo.util.swing.BoundsFrame;

import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;

import javax.swing.JProgressBar;
import javax.swing.WindowConstants;

final class PreviewClickListener extends MouseAdapter {
	private ColumnPreviewDialog owner;
	private final BoundsFrame parentWindow;

	PreviewClickListener(final ColumnPreviewDialog dialog,
			final BoundsFrame npParent) {
		owner = dialog;
		parentWindow = npParent;
	}

	@Override
	public final void mouseClicked(final MouseEvent event) {
		if (event.getClickCount() != 1) {
			return;
		}
		final int CLICK_COLUMN = owner.previewTable.columnAtPoint(event.getPoint());
		// Clicks in any column after the first are ignored.
		if (CLICK_COLUMN > 0) {
			return;
		}
		final int row = owner.previewTable.rowAtPoint(event.getPoint());
		if (row < 0) {
			return;
		}

		// A negative stored value skips the lookup; otherwise the record is looked up with the
		// value plus one.
		final int plumbing = owner.previewModel._pageNumbers[row];
		if (plumbing >= 0) {
			try {
				// Rewinds to the stream's mark before each search; if the reset fails, the click
				// ends without further action.
				owner.sourceStream.reset();
			} catch (IOException ioe) {
				// don't allow this feature
				return;
			}

			PageInfo pi = new CsvPageReader()
					.findPageRecord(owner.sourceStream, plumbing + 1);

			if (pi != null) {

				// Without a file name, writePageImage gets the source file, the page number and a
				// rewound stream, and its output bytes replace sourceStream for later clicks.
				if (pi.fileName == null) {
					try {
						final JProgressBar progressBar = new JProgressBar();
						progressBar.setIndeterminate(true);
						progressBar.setStringPainted(true);
						progressBar.setVisible(true);

						owner.sourceStream.reset();
						final ByteArrayOutputStream bos = new ByteArrayOutputStream();

						File f = CsvPageReader.writePageImage(
								owner.sourceFile, pi.pageNumber, owner.fileName,
								owner.sourceStream, bos);
						if (f != null) {
							pi.fileName = f.getName();
						}

						final byte[] outputBytes = bos.toByteArray();
						owner.sourceStream = new ByteArrayInputStream(
								outputBytes);
						progressBar.setVisible(false);
					} catch (final IOException x) {
						x.printStackTrace();
						// do not perform further processing
						return;
					}
				}
				// The viewer opens only when a file name is known, either from the record or from
				// the page just written.
				if (pi.fileName != null) {
					PageViewDialog pvd = new PageViewDialog(parentWindow,
							owner.fileName, pi);
					pvd.setDefaultCloseOperation(WindowConstants.DISPOSE_ON_CLOSE);
					pvd.setModal(true);
					pvd.setVisible(true);
				}
			}
		}
		owner.previewTable.clearSelection();
	}
}
