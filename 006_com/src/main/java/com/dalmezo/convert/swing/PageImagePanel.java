/*
 * Paints the page preview: the dialog's image at its scaled size, then a translucent yellow
 * rectangle over the highlight, all read from fields of the owning PageViewDialog.
 */
package com.dalmezo.convert.swing;

import java.awt.Color;
import java.awt.Graphics;

import javax.swing.JPanel;

final class PageImagePanel extends JPanel {
   private PageViewDialog pageDialog;

   PageImagePanel(PageViewDialog pageDialog) {
      this.pageDialog = pageDialog;
   }

   protected final void paintComponent(Graphics graphics) {
      super.paintComponent(graphics);
      graphics.drawImage(pageDialog.image, 0, 0, pageDialog.scaledWidth, pageDialog.scaledHeight, null);
      // Alpha 100 out of 255 leaves the page visible beneath the highlight.
      graphics.setColor(new Color(255, 255, 0, 100));
      graphics.fillRect(pageDialog.highlight.x, pageDialog.highlight.y, pageDialog.highlight.width, pageDialog.highlight.height);
      // scroll the highlighted area into view only on the first paint
      if(pageDialog.needsScroll) {
         pageDialog.imagePanel.scrollRectToVisible(pageDialog.highlight);
      }

      // Cleared after every paint, so later repaints leave the user's scroll position alone.
      pageDialog.needsScroll = false;
   }
}
