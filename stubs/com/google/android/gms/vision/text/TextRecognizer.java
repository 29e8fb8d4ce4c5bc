/*
 * Stand-in for com.google.android.gms.vision.text.TextRecognizer (Google Play services Mobile
 * Vision). It hands the recognition on to the tesseract OCR engine (Debian's tesseract-ocr with
 * the eng and ita languages): the frame's bitmap is written to a temporary PNG, tesseract is run
 * on it with TSV output, and its blocks, lines and words, with their boxes in the bitmap's pixels,
 * are returned as TextBlocks whose components are lines whose components are words. It is
 * operational when the tesseract program is there.
 */
package com.google.android.gms.vision.text;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Rect;
import android.util.SparseArray;

import com.google.android.gms.vision.Detector;
import com.google.android.gms.vision.Frame;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.TimeUnit;

public final class TextRecognizer extends Detector<TextBlock> {
    private static final String TESSERACT = "/usr/bin/tesseract";
    private static final String LANGUAGES = "eng+ita";
    private static final long TIMEOUT_SECONDS = 120;

    private static final int LEVEL_BLOCK = 2;
    private static final int LEVEL_LINE = 4;
    private static final int LEVEL_WORD = 5;

    private final File tempDir;

    private TextRecognizer(File tempDir) {
        this.tempDir = tempDir;
    }

    public boolean isOperational() {
        return new File(TESSERACT).canExecute();
    }

    @Override
    public SparseArray<TextBlock> detect(Frame frame) {
        Bitmap bitmap = frame.getBitmap();
        File png = null;
        File errors = null;
        try {
            png = File.createTempFile("ocr", ".png", tempDir);
            errors = File.createTempFile("ocr", ".err", tempDir);
            try (OutputStream out = new FileOutputStream(png)) {
                if (!bitmap.compress(Bitmap.CompressFormat.PNG, 100, out)) {
                    throw new IOException("The frame's bitmap could not be written as PNG");
                }
            }
            ProcessBuilder builder = new ProcessBuilder(TESSERACT, png.getPath(), "stdout", "-l", LANGUAGES, "tsv");
            builder.redirectError(ProcessBuilder.Redirect.to(errors));
            Process process = builder.start();
            String tsv;
            try (InputStream in = process.getInputStream()) {
                tsv = new String(readAll(in), StandardCharsets.UTF_8);
            }
            if (!process.waitFor(TIMEOUT_SECONDS, TimeUnit.SECONDS)) {
                process.destroy();
                throw new IOException("tesseract did not finish in " + TIMEOUT_SECONDS + " s");
            }
            if (process.exitValue() != 0) {
                String message;
                try (InputStream in = new FileInputStream(errors)) {
                    message = new String(readAll(in), StandardCharsets.UTF_8).trim();
                }
                throw new IOException("tesseract failed (" + process.exitValue() + "): " + message);
            }
            return parse(tsv);
        } catch (IOException e) {
            throw new IllegalStateException("Text recognition failed", e);
        } catch (InterruptedException e) {
            Thread.currentThread().interrupt();
            throw new IllegalStateException("Text recognition was interrupted", e);
        } finally {
            if (png != null) {
                png.delete();
            }
            if (errors != null) {
                errors.delete();
            }
        }
    }

    private static byte[] readAll(InputStream in) throws IOException {
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        byte[] buffer = new byte[8192];
        int n;
        while ((n = in.read(buffer)) != -1) {
            bytes.write(buffer, 0, n);
        }
        return bytes.toByteArray();
    }

    /**
     * Reads tesseract's TSV: one row per page, block, paragraph, line and word (column "level"
     * 1..5), each with its numbers in the page and its box (left, top, width, height); a word row
     * has its confidence and text. Blocks and lines without any word are left out.
     */
    private static SparseArray<TextBlock> parse(String tsv) {
        SparseArray<TextBlock> blocks = new SparseArray<>();
        if (tsv.trim().isEmpty()) {
            return blocks;
        }
        String[] rows = tsv.split("\r?\n");
        Map<String, Integer> column = new HashMap<>();
        String[] header = rows[0].split("\t", -1);
        for (int i = 0; i < header.length; i++) {
            column.put(header[i].trim(), i);
        }
        int cLevel = column.get("level"), cPage = column.get("page_num"), cBlock = column.get("block_num");
        int cPar = column.get("par_num"), cLine = column.get("line_num");
        int cLeft = column.get("left"), cTop = column.get("top"), cWidth = column.get("width"), cHeight = column.get("height");
        int cConf = column.get("conf"), cText = column.get("text");

        Map<String, Rect> blockBoxes = new HashMap<>();
        Map<String, Rect> lineBoxes = new HashMap<>();
        // block key -> line key -> words, in the order tesseract reads them
        Map<String, Map<String, List<RecognizedText>>> words = new LinkedHashMap<>();
        for (int r = 1; r < rows.length; r++) {
            String[] cells = rows[r].split("\t", -1);
            if (cells.length <= cConf) {
                continue;
            }
            int level = Integer.parseInt(cells[cLevel].trim());
            String blockKey = cells[cPage] + "/" + cells[cBlock];
            String lineKey = blockKey + "/" + cells[cPar] + "/" + cells[cLine];
            int left = Integer.parseInt(cells[cLeft].trim());
            int top = Integer.parseInt(cells[cTop].trim());
            Rect box = new Rect(left, top, left + Integer.parseInt(cells[cWidth].trim()),
                    top + Integer.parseInt(cells[cHeight].trim()));
            if (level == LEVEL_BLOCK) {
                blockBoxes.put(blockKey, box);
            } else if (level == LEVEL_LINE) {
                lineBoxes.put(lineKey, box);
            } else if (level == LEVEL_WORD) {
                String text = cells.length > cText ? cells[cText].trim() : "";
                if (text.isEmpty() || Float.parseFloat(cells[cConf].trim()) < 0) {
                    continue;
                }
                Map<String, List<RecognizedText>> lines = words.get(blockKey);
                if (lines == null) {
                    lines = new LinkedHashMap<>();
                    words.put(blockKey, lines);
                }
                List<RecognizedText> lineWords = lines.get(lineKey);
                if (lineWords == null) {
                    lineWords = new ArrayList<>();
                    lines.put(lineKey, lineWords);
                }
                lineWords.add(new RecognizedText(text, box, Collections.<Text>emptyList()));
            }
        }

        for (Map.Entry<String, Map<String, List<RecognizedText>>> block : words.entrySet()) {
            List<RecognizedText> lines = new ArrayList<>();
            StringBuilder blockValue = new StringBuilder();
            for (Map.Entry<String, List<RecognizedText>> line : block.getValue().entrySet()) {
                StringBuilder lineValue = new StringBuilder();
                for (RecognizedText word : line.getValue()) {
                    if (lineValue.length() > 0) {
                        lineValue.append(' ');
                    }
                    lineValue.append(word.getValue());
                }
                lines.add(new RecognizedText(lineValue.toString(), lineBoxes.get(line.getKey()), line.getValue()));
                if (blockValue.length() > 0) {
                    blockValue.append('\n');
                }
                blockValue.append(lineValue);
            }
            blocks.append(blocks.size(), new TextBlock(blockValue.toString(), blockBoxes.get(block.getKey()), lines));
        }
        return blocks;
    }

    public static class Builder {
        private final Context context;

        public Builder(Context context) {
            this.context = context;
        }

        public TextRecognizer build() {
            return new TextRecognizer(context.getCacheDir());
        }
    }
}
