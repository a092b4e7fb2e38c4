/*
 * Builds one positioned word either from PDFBox glyph positions or from an OCR word, recording its
 * horizontal extent, vertical bounds, baselines, font size, space width and weight. Vertical
 * values are shifted by a per-page offset so that words from different pages occupy separate
 * ranges. Both constructors end in classify, which normalizes the text, sets flags through the
 * owning PageTextAnalyzer's matchers and bumps its counters. split, truncate and insertChar edit
 * the text together with the OCR characters or the glyph list, then reclassify. correctSpelling
 * later swaps plainText for the nearest dictionary word, at most once per word.
 */
package com.dalmezo.convert;

import com.dalmezo.convert.dates.BoundingBox;
import com.dalmezo.ocr.WordOCR;
import com.dalmezo.ocr.WordOCR.CharOCR;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.List;
import java.util.TreeSet;
import java.util.regex.Matcher;

import org.apache.commons.lang3.StringUtils;
import org.apache.pdfbox.pdmodel.font.PDFont;
import org.apache.pdfbox.pdmodel.font.PDFontDescriptor;
import org.apache.pdfbox.text.TextPosition;

/**
 * Ordering, both as Comparable and as Comparator, uses only xLeft.
 */
final class TextWord implements Cloneable,Comparable,Comparator {

	String text;
	String lowerText;
	String plainText;
	/**
	 * Raw list of TextPosition glyphs, kept parallel to the characters of text so that index-based
	 * splitting lines up.
	 */
	ArrayList positions;
	/**
	 * bottomY and topY both come from baseline minus glyph height, as the minimum and maximum over
	 * the glyphs.
	 */
	float bottomY;
	float topY;
	float minBaseline;
	float maxBaseline;
	float xLeft;
	float xRight;
	float spaceWidth;
	float fontSize;
	/**
	 * xShift and yShift are applied only in getBounds when there is no OCR word.
	 */
	float xShift;
	float yShift;
	boolean isPrefixMatch;
	boolean hasSpecialChar;
	boolean isSuspicious;
	boolean isFlagged;
	private boolean isNumeric;
	boolean isCurrency;
	boolean isMarked;
	private boolean spellChecked;
	boolean underlined;
	WordOCR ocrWord;
	int pageNumber;
	int fontWeight;
	/**
	 * Character index found by the last insertChar call.
	 */
	int charIndex;
	PageTextAnalyzer owner;
	

	public TextWord(PageTextAnalyzer owner,String word,List letters,boolean bold,int currentPage) {
		this.owner = owner;
		this.text = "";
		this.lowerText = "";
		this.plainText = "";
		this.positions = new ArrayList();
		// Extreme starting values let the first glyph's min and max calls replace them outright.
		this.bottomY = Float.MAX_VALUE;
		this.topY = -Float.MAX_VALUE;
		this.minBaseline = Float.MAX_VALUE;
		this.maxBaseline = -Float.MAX_VALUE;
		this.xLeft = Float.MAX_VALUE ;
		this.xRight = -Float.MAX_VALUE;
		this.spaceWidth  = 0f;
		this.fontSize  = 0f;
		this.text = word;
		// Multiplying by the page number stacks pages vertically, so equal y values on different
		// pages never collide.
		float Offset = PageTextAnalyzer.LEVEL_OFFSET * currentPage;
		this.positions = new ArrayList(letters);
		int i=0;
		for (TextPosition pos : (ArrayList<TextPosition>) this.positions) {
			PDFont font = pos.getFont();
			String str =pos.getUnicode();
			String fontname= "";
			PDFontDescriptor descriptor = pos.getFont().getFontDescriptor();
			if (descriptor != null) {
	               fontname = descriptor.getFontName();
			}
			float height = pos.getHeight();
			float glyphSpace = pos.getWidthOfSpace();
			float xScale = 0f;
			float val = pos.getYScale();
			// The glyph's y scale is accepted as font size only when it is 0.9 to 4 times the
			// glyph height; for example height 8 and y scale 10 give a fraction of 1.25, so the
			// size is 10.
			if (height > 0.0) {
				float fraction = val / height;
				if (fraction >= 0.9f && fraction <= 4f) {
					xScale = val;
				}
				// Only possible for fractions above 3: height 3 and y scale 11 give size 11, and
				// height is raised to 11 × 0.6667 ≈ 7.3.
				if (height * 3.0f < xScale) {
					height = xScale * 0.6667f;
				}
			}
			// No usable scale, so look for cached font data on the owner; the last matching entry
			// wins because the loop does not stop at the first.
			if (xScale == 0) {
				ConvertUtils fontData = null;
				for (ConvertUtils fd : (ArrayList<ConvertUtils>) owner.extraWords) {
					if (font.equals(fd.font)) {
						fontData = fd;
					}
				}
				if (fontData != null) {
					xScale = (pos.getFontSize() / fontData.width) * fontData.height;
				}
				else {
					// With zero height the size is estimated from the glyph width against the
					// font's average width, falling back to the reported point size when the char
					// width is tiny.
					if (height == 0) {
						float charWidth = owner.getCharWidth(font, (str.getBytes()[0]-1));
					    if (charWidth > 0.01) {
							xScale = pos.getWidth() * (font.getAverageFontWidth() / charWidth) * PageTextAnalyzer.LINE_BREAK_RATIO;
					    	if (i == 0) {owner.textSink.translate("Getting fontsize of "+PageTextAnalyzer.oneDecimalFormat.format(xScale)+" from width of "+PageTextAnalyzer.oneDecimalFormat.format(pos.getWidth())+" in "+this.text);}
						}
						else {
							xScale = pos.getFontSizeInPt();		 
						}
					}
					else {
						xScale = height * PageTextAnalyzer.LINE_BREAK_RATIO;
						float ratio = PageTextAnalyzer.HEIGHT_RATIO;
						if (i == 0) {owner.textSink.translate("Getting fontsize of "+PageTextAnalyzer.oneDecimalFormat.format(xScale)+" from height of "+PageTextAnalyzer.oneDecimalFormat.format(height)+" in "+this.text);}
					}	
					// Caching the derived size lets later glyphs in the same font take the cheaper
					// lookup branch above.
					fontData = new ConvertUtils(owner, font,pos.getFontSize(), xScale);
					owner.extraWords.add(fontData);
					owner.textSink.translate("Added fontdata "+font.getSubType()+",  "+fontData.fontName);
				}
				if (height == 0) {
					height = xScale / PageTextAnalyzer.LINE_BREAK_RATIO;
				}
				glyphSpace = xScale * PageTextAnalyzer.HEIGHT_RATIO;
			}
			else {
				// A reported space width is kept only within 15% to 40% of the size; with size 10
				// a width of 5 is replaced by 10 × HEIGHT_RATIO.
				if (glyphSpace < xScale * .15f || glyphSpace > xScale * .4) {
					glyphSpace = xScale * PageTextAnalyzer.HEIGHT_RATIO;
				}
			}
			if (this.text.equals("-")) {
				// A lone dash gets a lower height: size 10 and height 8 become max(4, 3) = 4.
				if (height > xScale * .3f) {height = Math.max(height/2f,xScale * .3f);}
			}
			this.xLeft = Math.min(this.xLeft,pos.getX());
			this.xRight = Math.max(this.xRight,pos.getX() + pos.getWidth());
			val = pos.getY() + Offset;
			this.bottomY = Math.min(this.bottomY, val - height);
			this.topY = Math.max(this.topY, val - height);
			this.minBaseline = Math.min(this.minBaseline, val);
			this.maxBaseline = Math.max(this.maxBaseline, val);
			owner.spaceWidth = Math.max(owner.spaceWidth, val - Offset);
			this.fontSize  = Math.max(this.fontSize, xScale);
			// Space width is capped by the glyph height, then the largest over all glyphs is kept.
			this.spaceWidth  = Math.max(this.spaceWidth, Math.min(glyphSpace,height));     			
			int wt =0;
			if (descriptor != null) {wt = (int) descriptor.getFontWeight();}
			// A missing or zero descriptor weight becomes MIN_HEIGHT, while bold input or a font
			// name ending in bold or oblique forces MAX_HEIGHT.
			if (wt == 0f) {wt = PageTextAnalyzer.MIN_HEIGHT;}
			if (bold || fontname.toLowerCase().endsWith("bold") ||  fontname.toLowerCase().endsWith("oblique")) {	
				wt = PageTextAnalyzer.MAX_HEIGHT;
			}
			this.fontWeight = Math.max(fontWeight, wt);
			i++;
		}
		if (this.text.equals("-")) { //increase height of dash
			// Widens the dash's vertical box by half a unit at both ends.
			this.maxBaseline = (float) (this.maxBaseline + .5); 
			this.bottomY = (float) (this.bottomY - .5);
		}
		classify(currentPage);
	}

	/**
	 * An OCR word is a single box, so top and bottom start equal, as do both baselines.
	 */
	public TextWord(PageTextAnalyzer owner,WordOCR oword) {
		this.owner = owner;
		this.text = "";
		this.lowerText = "";
		this.plainText = "";
		this.positions = new ArrayList();
		this.bottomY = Float.MAX_VALUE;
		this.topY = -Float.MAX_VALUE;
		this.minBaseline = Float.MAX_VALUE;
		this.maxBaseline = -Float.MAX_VALUE;
		this.xLeft = Float.MAX_VALUE ;
		this.xRight = -Float.MAX_VALUE;
		this.spaceWidth  = 0f;
		this.fontSize  = 0f;
		this.text = oword.str;
		this.xLeft = oword.xmin;
		this.xRight = oword.xmax;
		float Offset = PageTextAnalyzer.LEVEL_OFFSET  * oword.pageno;
		this.topY = oword.ymin + Offset; //top of word
		this.bottomY = this.topY;
		this.minBaseline = oword.liney + Offset;
		this.maxBaseline = this.minBaseline;
		this.fontSize  = oword.fontsize;
		// The space width is scaled by the owner's page scale, unlike the glyph path.
		this.spaceWidth  = oword.fontsize * PageTextAnalyzer.HEIGHT_RATIO * owner.pageScale;     			
		owner.spaceWidth = Math.max(owner.spaceWidth, oword.ymin);
		this.fontWeight = oword.bold ? PageTextAnalyzer.MAX_HEIGHT : PageTextAnalyzer.MIN_HEIGHT;
		if (oword.underlined) {this.underlined = true;}			
		this.ocrWord = oword;
		classify(oword.pageno);
		// Any OCR-built word marks the owner as rotated.
		owner.isRotated = true;
	}
	
	private void classify(int page) {	
		text = text.replaceAll("[\u0096\u0097\u00AD]", "-");
		// Rounds to one decimal place, e.g. 10.26 becomes 10.3.
		fontSize = (float) Math.round(fontSize * 10.0f) / 10.0f;
		owner.pageHeight = Math.max(owner.pageHeight,this.xRight);
		pageNumber = page;
		// Matches a lone sign or credit/debit marker such as C, DR, - or +, either bare or in
		// parentheses like "(CR)".
		isCurrency = text.matches("((C|D|Cr|CR|DB|DR|\\-|\\+)|\\((C|D|Cr|CR|DB|DR|\\-|\\+)\\))");
		spellChecked = false;
		isFlagged = false;
		hasSpecialChar = false;
		isSuspicious = false;
		// Checks run in order: prefix match, then flagged word, then number pattern and word
		// validity; each later check runs only if the earlier one fails.
		if (!isCurrency) {
			isPrefixMatch = owner.matchPrefix(text) != null;
			if (!isPrefixMatch) {
				String flag = owner.matchFlagged(text);
				isFlagged = flag != null;
				if (isFlagged) {
					// A flagged word loses its trailing asterisk.
					if (text.endsWith("*")) { truncate(text.length()-1);}
				}
				else {
					Matcher nums = PageTextAnalyzer.numberPattern.matcher(text);
					if (nums.find()) {
						 hasSpecialChar = true;
					}
					isNumeric = owner.isValidWord(text);
				}
		    }
		}
		lowerText = text.toLowerCase();
		plainText = org.apache.commons.lang3.StringUtils.stripAccents(text);
		String alphas = plainText.replaceAll("[a-zA-Z]","");
		// Five or more ASCII letters after accent stripping mark the word suspicious, e.g.
		// "Amount" with six.
		if (plainText.length()-alphas.length()>=5 || lowerText.contains("ck#")) {isSuspicious = true;}	
		if (!owner.options.quoted && text.length() > 5 && !isFlagged && !isPrefixMatch && (owner.currencySymbol.length() <=1 || !text.contains(owner.currencySymbol))) {isSuspicious = true;}
		// Counters rise on every call, including the reclassification after split and insertChar.
		++owner.currentGroup.wordCount;
		++owner.pageNumber;
	}

	public final TextWord splitAtX(float offset) {
		// indexAtX returns 0 when no character lies right of the offset, and split then returns
		// null.
		int pos = indexAtX(offset);
		return split(pos,true);
	}

	
	public final TextWord split(int pos,boolean includePos) {
		// Only splits strictly inside the text; otherwise returns null and leaves the word
		// unchanged.
		if (pos > 0 && pos < text.length()) {
			owner.textSink.translate("Splitting word "+this.toString()+" at position "+pos);
			// Object.clone is shallow, so the copy shares lists and the OCR word until those
			// fields are reassigned below.
			TextWord word2 = copyWord();
			// When includePos is false the character at pos is dropped: "12-34" split at 2 gives
			// "12" and "34".
			int i = pos + (includePos ? 0 : 1);
			word2.text = this.text.substring(i);
			this.text = this.text.substring(0,pos);
			if (this.ocrWord != null && this.ocrWord.chars.size() > i ) {
				word2.ocrWord = this.ocrWord.split(pos);
				word2.xLeft = word2.ocrWord.xmin;
				this.xRight = this.ocrWord.xmax;
			}
			else if (this.positions != null && this.positions.size() > 0) {
				word2.positions = new ArrayList(this.positions.subList(i, this.positions.size()));
				word2.xLeft = ((TextPosition) word2.positions.get(0)).getX();
			}
			truncate(pos);
			// Both halves reclassify with a page number taken from bottomY divided by 1000.
			word2.classify((int) (this.bottomY/1000f));
			classify((int) (this.bottomY/1000f));
			return word2;
		}
		return null;
	}

	/**
	 * Returns the index of the first character whose x exceeds xPos, e.g. characters at 10, 15 and
	 * 20 with xPos 17 give 2, or 0 when none does.
	 */
	private int indexAtX(float xPos) {
		int pos = -1;
		if (ocrWord != null) {
			for (CharOCR ch: (List<CharOCR>) ocrWord.chars) {
				pos++;
				if (ch.x > xPos) {return pos;}
			}
			return 0;
		}
		for (TextPosition tpos: (ArrayList<TextPosition>) this.positions) {
			pos++;
			if (tpos.getX() > xPos) {return pos;}
		}
		return 0;
	}
	
	private void truncate(int pos) {
		if (ocrWord != null && ocrWord.chars.size() > pos) {
			this.xRight = ocrWord.truncate(pos);
		}
		else  if (this.positions != null && this.positions.size() > pos) {
			// The new right edge is the left x of the first dropped glyph.
			this.xRight = ((TextPosition) this.positions.get(pos)).getX();
			this.positions = new ArrayList(this.positions.subList(0, pos));
		}
		this.text = this.text.substring(0, pos);
	}

	// inserts a character before the first character right of the given x position, then reclassifies the word
	void insertChar(String ch, float xPos) {
		this.charIndex = indexAtX(xPos);
		// Index 0 inserts nothing, but the word is still reclassified.
		if (this.charIndex > 0) {
			if (ocrWord != null) {
				ocrWord.insertchar(ocrWord.str.length() - this.charIndex, ch);
				this.text = this.text.substring(0, this.charIndex) + ch + this.text.substring(this.charIndex);
			}
			else {
				TextPosition pos = (TextPosition) this.positions.get(this.charIndex);
				// The new glyph copies the metrics of the glyph it precedes, nudged by 0.1 in x
				// and y.
				TextPosition inserted = new TextPosition(0, owner.pageHeight,
						pos.getY() + pos.getTextMatrix().getTranslateY(), pos.getTextMatrix(),
						pos.getX() + 0.1f, pos.getY() + 0.1f, pos.getHeight(), pos.getWidth(),
						pos.getWidthOfSpace(), ch, new int[]{ch.charAt(0)}, pos.getFont(),
						pos.getFontSize(), (int) pos.getFontSizeInPt());
				this.positions.add(this.charIndex, inserted);
				this.text = this.text.substring(0, this.charIndex) + ch + this.text.substring(this.charIndex);
			}
		}
		classify(this.pageNumber);
	}

	public final String correctSpelling() {
		if (!this.spellChecked) {
			// Runs only for OCR words not already marked as dictionary words that contain at least
			// three ASCII letters.
			if (owner.sortedWords != null && ocrWord != null && !ocrWord.dict && this.text.length() - this.text.replaceAll("[a-zA-Z]","").length() >= 3) {
				if (!owner.sortedWords.contains(this.plainText.toLowerCase())) {
					int lowest = 100;

					String match = "";
					int len1 = this.lowerText.length();
					for (String word : (TreeSet<String>) owner.sortedWords) {
						int len2 = word.length();
						int len = Math.min(len1, len2);
						int maxdiff = 1;
						// Allowed edits depend on the shorter length: 1 below 4, 2 for 4 to 6, 3
						// for 7 to 9, and 40% from 10 up, e.g. 4 for length 12.
						if (len >= 10) {maxdiff = (int) (len * 0.4);}
						else if (len >= 7) {maxdiff = 3;}
						else if (len >= 4) {maxdiff = 2;}
						if (Math.abs(len2-len1) <= maxdiff) {
							// With a threshold the distance is -1 when exceeded, so the dist > 0
							// test drops both exact and too-distant entries.
							int dist = StringUtils.getLevenshteinDistance(this.lowerText, word,maxdiff);
							if (dist > 0) {
								// Skips a candidate that is just this word plus "s".
								if (!word.endsWith("s")|| !new String(this.lowerText+"s").equals(word)) {
									if (dist < lowest || (dist == lowest && word.length() - this.lowerText.length() < word.length() - match.length()) ) {
										lowest = dist;
										match = word;
									}
								}
							}
						}
					}
					if (match.length() > 0) {
						String before = this.text;
						// The replacement keeps the original casing pattern, but only plainText
						// changes and text stays as read.
						if (StringUtils.isAllUpperCase(this.text)) {
							this.plainText = match.toUpperCase();
						}
						else if (StringUtils.isAllUpperCase(this.text.substring(0,1))) {
							this.plainText = StringUtils.capitalize(match);
						}
						else {
							this.plainText = match;
						}
						owner.textSink.translate("SpellChecked "+before+" to "+this.plainText);
						ocrWord.corrected = true;
					}
					else {
						owner.textSink.translate("No spelling match found for " + this.text);
					}
				}
				else {
					// A word already in the list is marked as a dictionary word, so later checks
					// skip it.
					ocrWord.dict = true;
					owner.textSink.translate("  ** Add to NSOCR user dictionary: "+this.lowerText);
				}
			}
			// Set on every path, so later calls return the cached plainText without searching.
			this.spellChecked = true;
		}
		return this.plainText;
	}
	
	
	public final BoundingBox getBounds() {
		BoundingBox bounds = new BoundingBox();
		if (ocrWord != null) {
			 // OCR coordinates are used raw, without the page offset or the shifts.
			 bounds.include(ocrWord.xmin,ocrWord.ymin,ocrWord.xmax,ocrWord.ymax);
		}
		else {
			bounds.include(this.xLeft +  this.xShift, this.bottomY +  this.yShift, this.xRight +  this.xShift, this.maxBaseline +  this.yShift);
			owner.errorLog.onWarning("*** NO OCR WORD FOUND **** "+this.toString());
		}
		return bounds;
	}
	

	private TextWord copyWord() {
		try {
			return (TextWord)super.clone();
		} catch (CloneNotSupportedException e) {
			return null;
		}
	}


	public final boolean isWithinColumn(Column col) {
	  // The left edge may sit up to one column space width before col.left, and the right edge
	  // must end before the larger of right and alignedRight plus that width.
	  if (xLeft >= col.left - col.spaceWidth && xRight < Math.max(col.right, col.alignedRight) + col.spaceWidth) {
		  return true;
	  }
	  else {return false;}
	}

	@Override
	public final int compareTo(Object o) {
		TextWord a1 = (TextWord) o;
		return Float.compare(this.xLeft, a1.xLeft);
	}

	@Override
	public final int compare(Object o, Object o1) {
		TextWord a1 = (TextWord) o;
		TextWord a2 = (TextWord) o1;
		return Float.compare(a1.xLeft, a2.xLeft);
	}
	
	@Override
	public final String toString() {
		// Height here is measured from topY to the lowest baseline.
		return "Word: \""+this.text+"\"  @  "+PageTextAnalyzer.oneDecimalFormat.format(this.xLeft)+","+PageTextAnalyzer.oneDecimalFormat.format(this.bottomY)+"  Width:"+PageTextAnalyzer.oneDecimalFormat.format(this.xRight - this.xLeft)+"  Height:"+PageTextAnalyzer.oneDecimalFormat.format(this.minBaseline - this.topY)+"  Size:"+PageTextAnalyzer.oneDecimalFormat.format(this.fontSize)+" Weight: "+ this.fontWeight;		  	
	}
	
	@Override
	public final Object clone() {
		return copyWord();
	}

	// accessors for PageTextAnalyzer.splitWord
	static void access$000(TextWord word, int pos) {
		word.truncate(pos);
	}

	static void access$100(TextWord word, String ch, float xPos) {
		word.insertChar(ch, xPos);
	}

}
