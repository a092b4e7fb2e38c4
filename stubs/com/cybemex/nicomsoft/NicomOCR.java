// Stand-in for the absent OCR add-on ("PDF+"): the OCR engine, handing each page on to the `tesseract` command line.
package com.cybemex.nicomsoft;

import java.awt.geom.Line2D;
import java.awt.geom.Rectangle2D;
import java.awt.image.BufferedImage;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import javax.imageio.ImageIO;

import com.dalmezo.ocr.AbstractOCR;
import com.dalmezo.ocr.PageOCR;
import com.dalmezo.ocr.SetProgressOCR;
import com.dalmezo.ocr.WordOCR;

public class NicomOCR extends AbstractOCR {
    private static final String[][] LANGUAGES = {{"en", "eng"}, {"es", "spa"}, {"fr", "fra"}, {"de", "deu"},
            {"nl", "nld"}, {"pt", "por"}, {"it", "ita"}};
    private final String language;
    private final SetProgressOCR progress;
    private final boolean debug;
    private List<PageOCR> pages = new ArrayList<PageOCR>();
    private int lineCounter;

    /** The key, aspect, form mode, blur and raster flags tune the original engine; tesseract needs none of them. */
    public NicomOCR(String key, String language, SetProgressOCR progress, Float aspect, boolean forms, int blur,
            boolean rasterInput, boolean debug) {
        this.progress = progress;
        this.debug = debug;
        String installed;
        try {
            installed = run(Arrays.asList("tesseract", "--list-langs"));
        } catch (IOException e) {
            throw new IllegalStateException("The tesseract command could not be run", e);
        }
        String lang = "eng";
        for (String[] pair : LANGUAGES)
            if (pair[0].equalsIgnoreCase(language == null ? "" : language.trim()))
                lang = pair[1];
        this.language = installed.contains("\n" + lang + "\n") || installed.endsWith("\n" + lang) ? lang : "eng";
    }

    public List doOCR(List<PageOCR> pageList, int from, int to) {
        savePages(pageList);
        ArrayList<WordOCR> words = new ArrayList<WordOCR>();
        for (int i = 0; i < pages.size(); i++) {
            PageOCR page = pages.get(i);
            try {
                words.addAll(read(page.filename, page.resolution, i, 0, 0, null));
            } catch (IOException e) {
                e.printStackTrace();
            }
            if (progress != null)
                progress.bkSetProgress(from + (to - from) * (i + 1) / pages.size());
        }
        return words;
    }

    public ArrayList doOCR(int page, Rectangle2D.Float region, String allowedChars, String pattern) {
        if (page < 0 || page >= pages.size())
            return null;
        PageOCR pageImage = pages.get(page);
        File crop = null;
        try {
            double k = pageImage.resolution / 72.0;
            double top = region.y >= 1000 * page && page > 0 ? region.y - 1000 * page : region.y;
            BufferedImage image = ImageIO.read(pageImage.filename);
            int x0 = Math.max(0, (int) Math.floor(region.x * k)), y0 = Math.max(0, (int) Math.floor(top * k));
            int x1 = Math.min(image.getWidth(), (int) Math.ceil((region.x + region.width) * k));
            int y1 = Math.min(image.getHeight(), (int) Math.ceil((top + region.height) * k));
            if (x1 <= x0 || y1 <= y0)
                return null;
            crop = File.createTempFile("pinpoint_", ".png");
            ImageIO.write(image.getSubimage(x0, y0, x1 - x0, y1 - y0), "png", crop);
            ArrayList<WordOCR> words = read(crop, pageImage.resolution, page, x0, y0, allowedChars);
            return words.isEmpty() ? null : words;
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        } finally {
            if (crop != null)
                crop.delete();
        }
    }

    public void savePages(List pageList) {
        pages = new ArrayList<PageOCR>(pageList);
    }

    /** tesseract reports no rulings: one empty list per page (the converter needs the page geometry object). */
    public ArrayList<ArrayList<Line2D.Float>> getLines() {
        ArrayList<ArrayList<Line2D.Float>> lines = new ArrayList<ArrayList<Line2D.Float>>();
        for (int i = 0; i < pages.size(); i++)
            lines.add(new ArrayList<Line2D.Float>());
        return lines;
    }

    public void closeOCR() {
    }

    /** Runs tesseract on one image; dx, dy place a cropped image on its page (pixels). */
    private ArrayList<WordOCR> read(File png, int dpi, int pageNo, int dx, int dy, String allowedChars) throws IOException {
        List<String> args = new ArrayList<String>(Arrays.asList("tesseract", png.getAbsolutePath(), "stdout",
                "--dpi", String.valueOf(dpi), "-l", language));
        if (allowedChars != null)
            args.addAll(Arrays.asList("--psm", "7", "-c", "tessedit_char_whitelist=" + allowedChars));
        float k = 72.0f / dpi;
        int height = ImageIO.read(png).getHeight();
        List<String> boxArgs = new ArrayList<String>(args);
        boxArgs.add("makebox");
        args.add("tsv");
        List<float[]> boxes = new ArrayList<float[]>();
        for (String line : run(boxArgs).split("\n")) {
            String[] f = line.trim().split(" ");
            if (f.length >= 6)      // char left bottom right top page, origin at the bottom left
                boxes.add(new float[] {Float.parseFloat(f[1]), height - Float.parseFloat(f[4]),
                        Float.parseFloat(f[3]), height - Float.parseFloat(f[2])});
        }
        ArrayList<WordOCR> words = new ArrayList<WordOCR>();
        for (String line : run(args).split("\n")) {
            String[] f = line.split("\t");
            if (f.length < 12 || !f[0].equals("5") || f[11].trim().isEmpty())
                continue;
            int left = Integer.parseInt(f[6]), top = Integer.parseInt(f[7]);
            int width = Integer.parseInt(f[8]), h = Integer.parseInt(f[9]);
            WordOCR w = new WordOCR();
            w.str = f[11].trim();
            w.xmin = (left + dx) * k;
            w.xmax = (left + width + dx) * k;
            w.ymin = (top + dy) * k;
            w.ymax = w.liney = (top + h + dy) * k;
            w.fontsize = h * k;
            w.pageno = pageNo;
            w.quality = (int) Float.parseFloat(f[10]);
            // tesseract has no dictionary flag: a confident reading counts as a dictionary word, so
            // the converter's keyword spell-fix leaves it alone.
            w.dict = w.quality >= 90;
            for (float[] b : boxes) {
                float cx = (b[0] + b[2]) / 2, cy = (b[1] + b[3]) / 2;
                if (cx >= left && cx <= left + width && cy >= top && cy <= top + h)
                    w.chars.add(new WordOCR.CharOCR((b[0] + dx) * k, w.quality));
            }
            words.add(w);
        }
        return toLines(words);
    }

    /**
     * Groups the words of a page into text lines across the whole page width (tesseract splits a
     * line into blocks at wide gaps): a word whose middle lies within the first word's height joins
     * that line. Each line gets one running number and one base y (the median word bottom); words
     * come back in reading order.
     */
    private ArrayList<WordOCR> toLines(ArrayList<WordOCR> words) {
        words.sort((a, b) -> Float.compare(a.ymin + a.ymax, b.ymin + b.ymax));
        ArrayList<WordOCR> result = new ArrayList<WordOCR>();
        ArrayList<WordOCR> line = new ArrayList<WordOCR>();
        for (WordOCR w : words) {
            float middle = (w.ymin + w.ymax) / 2;
            if (!line.isEmpty() && (middle < line.get(0).ymin || middle > line.get(0).ymax)) {
                addLine(line, result);
                line = new ArrayList<WordOCR>();
            }
            line.add(w);
        }
        addLine(line, result);
        return result;
    }

    private void addLine(ArrayList<WordOCR> line, ArrayList<WordOCR> result) {
        if (line.isEmpty())
            return;
        float[] bottoms = new float[line.size()];
        for (int i = 0; i < bottoms.length; i++)
            bottoms[i] = line.get(i).ymax;
        Arrays.sort(bottoms);
        int number = lineCounter++;
        line.sort((a, b) -> Float.compare(a.xmin, b.xmin));
        for (WordOCR w : line) {
            w.linenum = number;
            w.liney = bottoms[bottoms.length / 2];
        }
        result.addAll(line);
    }

    private String run(List<String> command) throws IOException {
        if (debug)
            System.err.println("OCR: " + String.join(" ", command));
        ProcessBuilder builder = new ProcessBuilder(command).redirectError(ProcessBuilder.Redirect.DISCARD);
        Process process = builder.start();
        try (InputStream in = process.getInputStream()) {
            String out = new String(in.readAllBytes(), StandardCharsets.UTF_8);
            process.waitFor();
            return out;
        } catch (InterruptedException e) {
            process.destroy();
            throw new IOException(e);
        }
    }
}
