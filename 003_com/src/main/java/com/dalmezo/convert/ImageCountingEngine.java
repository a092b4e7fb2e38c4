package com.dalmezo.convert;

import java.io.IOException;
import java.util.List;

import org.apache.pdfbox.contentstream.PDFStreamEngine;
import org.apache.pdfbox.contentstream.operator.DrawObject;
import org.apache.pdfbox.contentstream.operator.Operator;
import org.apache.pdfbox.contentstream.operator.state.Concatenate;
import org.apache.pdfbox.contentstream.operator.state.Restore;
import org.apache.pdfbox.contentstream.operator.state.Save;
import org.apache.pdfbox.contentstream.operator.state.SetGraphicsStateParameters;
import org.apache.pdfbox.contentstream.operator.state.SetMatrix;
import org.apache.pdfbox.cos.COSArray;
import org.apache.pdfbox.cos.COSName;
import org.apache.pdfbox.cos.COSString;
import org.apache.pdfbox.filter.MissingImageReaderException;
import org.apache.pdfbox.pdmodel.PDPage;
import org.apache.pdfbox.pdmodel.graphics.PDXObject;
import org.apache.pdfbox.pdmodel.graphics.form.PDFormXObject;
import org.apache.pdfbox.pdmodel.graphics.image.PDImageXObject;
import org.apache.pdfbox.util.Matrix;

/** Counts the images drawn on a page: images that nearly fill the page, logo-shaped images near the page edges, and
 * others, and finds the resolution of the large images. processPage also counts the pages that show text and the
 * text characters shown.
 * */
public final class ImageCountingEngine extends PDFStreamEngine
{
	private float[] imageScale = new float[2];
	int logoShapedImages, otherImages;
	private int largestImageSide;
	/**
	 * findLargestImageSide does not reset largeImages or unreadableImages, so they accumulate
	 * across pages.
	 */
	int largeImages, sizedImages, imageCount, unreadableImages;
	/** Pages with text and the characters of their text strings, over every processPage call. */
	int textPageCount, textCharCount;

	public ImageCountingEngine()
    {
      // The graphics state operators keep the transformation matrix current, so each image's drawn
      // size can be read when Do runs.
      addOperator(new Concatenate());
      addOperator(new DrawObject());
      addOperator(new SetGraphicsStateParameters());
      addOperator(new Save());
      addOperator(new Restore());
      addOperator(new SetMatrix());
    }
  
  	/** Processes a PDF page and returns the highest resolution, in pixels per inch along the smaller side, of the images
  	 * that nearly fill the page, or 0 if there is none.
  	 * 
  	 * @param page reference to the parsed PDPage
  	 * */
  public final int findLargestImageSide(PDPage page)
    { otherImages = logoShapedImages = largestImageSide = sizedImages = imageCount = 0;
      imageScale[0] = imageScale[1] = 0;
      // On an IOException the largest side found so far is returned.
      try
      	{ processPage(page); }
      catch (IOException e) { e.printStackTrace(); }
  	return largestImageSide;
	}

  /** A page counts as holding text when any text string is shown on it. */
  @Override
  public void processPage(PDPage page) throws IOException
  { int charsBefore = textCharCount;
    super.processPage(page);
    if (textCharCount > charsBefore) ++textPageCount;
  }

  
  /**
   * Counts and measures each image drawn; forms are processed for the images they contain.
   * */
  @Override
  protected final void processOperator(Operator operator, List operands) throws IOException
  { String operation = operator.getName();
    // Tj, ' and " show one string, TJ an array of strings and spacings.
    if ("Tj".equals(operation) || "'".equals(operation) || "\"".equals(operation) || "TJ".equals(operation))
      { for (Object operand : operands)
          for (Object text : operand instanceof COSArray ? ((COSArray)operand).toList() : List.of(operand))
            if (text instanceof COSString) textCharCount += ((COSString)text).getBytes().length;
      }
    else if("Do".equals(operation))
      { COSName objectName = (COSName) operands.get(0);
        PDXObject xobject;
        try {
	        xobject = getResources().getXObject(objectName);

	        	if (xobject instanceof PDImageXObject) {
	        		imageCount++;
	        		PDImageXObject image;
        			image = (PDImageXObject)xobject;
        			int pixelWidth = image.getWidth(), pixelHeight = image.getHeight();
        			Matrix ctm = getGraphicsState().getCurrentTransformationMatrix();
        			// The image unit square is scaled by the matrix, so points divided by 72 give
        			// the drawn size in inches.
        			float iw = Math.abs(ctm.getScalingFactorX() / 72), ih = Math.abs(ctm.getScalingFactorY() / 72);
        			float inchX = ctm.getTranslateX() / 72, inchY = ctm.getTranslateY() / 72;
        			imageScale[0] = Math.max(imageScale[0], iw);
        			imageScale[1] = Math.max(imageScale[1], Math.abs(ih));
        			// An image above 5.5 by 7.5 inches counts as nearly filling the page.
        			if (iw > 5.5 && ih > 7.5) {
	        			++largeImages;
        				++sizedImages;
        				// This gives pixels per inch: 2550 pixels over 8.5 inches is 300. Only
        				// values strictly between 50 and 2500 count, and the smaller axis is used.
        				int x = (int) (pixelWidth / iw), y = (int) (pixelHeight / ih);
	        			if (x > 50 && x < 2500 && y > 50 && y < 2500)
	        				largestImageSide = Math.max(largestImageSide, Math.min(x, y));
	        		}
	        		float ratio = iw / ih;
	        		// A wide image near the left or right edge of the page is taken for a logo.
	        		if (ratio > 2.1f && ratio < 3 && iw > 2 && (inchX < 1 || inchX + iw > 7.5f) && inchY > 1.1 && ih > 1.1) {
	        			++logoShapedImages;
		        	} else ++otherImages;
        		} else if (xobject instanceof PDFormXObject) {
        			// Running the form's stream counts the images drawn inside it as well.
        			showForm((PDFormXObject)xobject);
        		}
        } catch (MissingImageReaderException e) { e.printStackTrace(); ++unreadableImages; ++largeImages; }
      }
      else
        {
          super.processOperator( operator, operands);
        }
    }
}
