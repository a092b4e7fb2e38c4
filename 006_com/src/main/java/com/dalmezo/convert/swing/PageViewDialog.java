/*
 * Displays one page image from the temp directory in a scrollable dialog, with a rectangle from
 * PageInfo highlighted. The constructor picks a scale step from the image size, scales image and
 * highlight by it, and passes the results to a PageImagePanel through package-visible fields. The
 * dialog is sized to the scaled image, capped at the screen width and 80% of the screen height,
 * and centred on its owner frame.
 */
package com.dalmezo.convert.swing;

import java.awt.BorderLayout;
import java.awt.Dimension;
import java.awt.Point;
import java.awt.Rectangle;
import java.awt.Toolkit;
import java.awt.image.BufferedImage;
import java.io.File;
import java.io.IOException;

import javax.imageio.ImageIO;
import javax.swing.JButton;
import javax.swing.JDialog;
import javax.swing.JPanel;
import javax.swing.JScrollPane;

import com.dalmezo.convert.currency.PageInfo;
import com.dalmezo.util.swing.BoundsFrame;

public final class PageViewDialog extends JDialog {
   private BoundsFrame owner;
   JPanel imagePanel;
	BufferedImage image;
   int scaledWidth;
   int scaledHeight;
   private float scale;
   Rectangle highlight;
   private JScrollPane scrollPane;
   boolean needsScroll = true;

   public PageViewDialog(BoundsFrame owner, String title, PageInfo pageInfo) {
      super(owner);
      this.owner = owner;
      this.setTitle(title + " - page " + pageInfo.pageNumber);

      try {
         // The rendered page image lies in the temp directory. If reading fails, the
         // error is printed and a blank page of the target size is shown instead.
         this.image = ImageIO.read(new File(System.getProperty("java.io.tmpdir"), pageInfo.fileName));
      } catch (IOException e) {
         e.printStackTrace();
      }
      if (this.image == null) {
         this.image = new BufferedImage(1000, 1300, BufferedImage.TYPE_INT_ARGB);
      }

      int width = this.image.getWidth();
      int height = this.image.getHeight();
      // The larger ratio to a 1000 by 1300 page is snapped to 1, 0.5, 0.25 or 0.125; a 2000 by
      // 2600 image gives 0.5 both ways and shows at 1000 by 1300, while a smaller image gives a
      // ratio above 1 and scale 1, so it is never enlarged.
      this.scale = Math.max(1000.0F / (float)width, 1300.0F / (float)height);
      if(this.scale > 0.67D) {
         this.scale = 1.0F;
      } else if(this.scale > 0.33D && this.scale <= 0.67D) {
         this.scale = 0.5F;
      } else if(this.scale > 0.18D && this.scale <= 0.33D) {
         this.scale = 0.25F;
      } else {
         this.scale = 0.125F;
      }

      this.scaledWidth = (int)((float)width * this.scale);
      this.scaledHeight = (int)((float)height * this.scale);
      // PageInfo coordinates are in image pixels and are scaled by the same factor, truncated
      // toward zero, so the highlight stays aligned with the drawn image.
      this.highlight = new Rectangle((int)(pageInfo.x * this.scale), (int)(pageInfo.y * this.scale), (int)(pageInfo.width * this.scale), (int)(pageInfo.height * this.scale));
      this.imagePanel = new PageImagePanel(this);
      this.imagePanel.setPreferredSize(new Dimension(this.scaledWidth, this.scaledHeight));
      this.scrollPane = new JScrollPane(this.imagePanel);
      this.setLayout(new BorderLayout());
      this.add(this.scrollPane, "Center");
      JPanel buttonPanel = new JPanel();
      JButton closeBtn = new JButton("Close");
      closeBtn.setFont(ConvertWindow.fontBody);
      buttonPanel.add(closeBtn);
      closeBtn.addActionListener(new PageDialogCloseListener(this));
      this.add(buttonPanel, "South");
      Dimension screenSize = Toolkit.getDefaultToolkit().getScreenSize();
      // A 1000 by 1300 scaled page on a 1920 by 1080 screen gives 1000 by 864, so the page scrolls
      // vertically.
      Dimension size = new Dimension(new Dimension(Math.min(this.scaledWidth, screenSize.width), Math.min(this.scaledHeight, (int)((double)screenSize.height * 0.8D))));
      // pack lays out the components first; the explicit size set below then replaces the packed
      // size.
      this.pack();
      Dimension ownerSize = owner.getSize();
      Point ownerLocation = owner.getLocation();
      this.setPreferredSize(size);
      this.setMaximumSize(size);
      this.setSize(size);
      this.setLocation((ownerSize.width - size.width) / 2 + ownerLocation.x, (ownerSize.height - size.height) / 2 + ownerLocation.y);
   }
}
