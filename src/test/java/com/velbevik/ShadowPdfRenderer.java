/*
 * Reads the whole PDF handed to the renderer's constructor as text and records, per page object, a
 * width and height taken from its MediaBox. The page shadow's constructor looks its size up by
 * index in the renderer shadow's list, so pages come only from openPage, which checks the index
 * first. Renderer and pages hold no native resources, so closing does nothing.
 */
package com.velbevik;

import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Rect;
import android.graphics.pdf.PdfRenderer;
import android.os.ParcelFileDescriptor;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.annotation.RealObject;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.util.ReflectionHelpers;
import org.robolectric.util.ReflectionHelpers.ClassParameter;

import java.io.ByteArrayOutputStream;
import java.io.FileInputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Stand-in for the platform's PDF renderer (pdfium, a native library that Robolectric does not have), set for
 * every run in robolectric.properties. It reads the document's plain page objects and their MediaBox (pages in
 * compressed object streams are not seen), so the page count and sizes are the file's; a page renders blank.
 */
@Implements(PdfRenderer.class)
public class ShadowPdfRenderer {

    /**
     * The lookahead keeps "/Type /Pages", the page tree node, from counting as a page;
     * "/Type/Page" without a space still matches.
     */
    private static final Pattern PAGE = Pattern.compile("/Type\\s*/Page(?![A-Za-z])");
    /**
     * Captures the four corners as lower-left x, lower-left y, upper-right x, upper-right y; signs
     * and decimals are accepted.
     */
    private static final Pattern MEDIA_BOX = Pattern.compile("/MediaBox\\s*\\[\\s*([-\\d.]+)\\s+([-\\d.]+)\\s+([-\\d.]+)\\s+([-\\d.]+)\\s*\\]");

    /**
     * Passed to the Page constructor in openPage, so the page shadow can reach this shadow's
     * sizes.
     */
    @RealObject
    private PdfRenderer renderer;

    /** Width and height in points of each page. */
    private final List<int[]> sizes = new ArrayList<>();

    @Implementation
    protected void __constructor__(ParcelFileDescriptor input) throws IOException {
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        FileInputStream in = new FileInputStream(input.getFileDescriptor());
        byte[] buffer = new byte[8192];
        // Reads until read reports the end (-1); the loop also stops on a zero-byte read.
        for (int n; (n = in.read(buffer)) > 0; ) bytes.write(buffer, 0, n);
        // ISO-8859-1 maps each byte to exactly one char, so binary stream data never fails to
        // decode and char offsets equal byte offsets.
        String text = bytes.toString("ISO-8859-1");
        if (!text.startsWith("%PDF-")) throw new IOException("not a PDF file");
        Matcher inherited = MEDIA_BOX.matcher(text);
        // The first MediaBox anywhere in the file is used for pages without their own; with none
        // at all, 612×792 points (US Letter) is used.
        int[] fallback = inherited.find() ? size(inherited) : new int[] {612, 792};
        Matcher page = PAGE.matcher(text);
        while (page.find()) {
            // The page's object starts at the last " obj" before the match, or at 0 if there is
            // none.
            int start = Math.max(0, text.lastIndexOf(" obj", page.start()));
            int end = text.indexOf("endobj", page.end());
            // Only a MediaBox inside this page's object counts, up to its endobj or the end of the
            // file; "3 0 obj << /Type /Page /MediaBox [0 0 595 842] >> endobj" yields 595×842.
            Matcher box = MEDIA_BOX.matcher(text.substring(start, end < 0 ? text.length() : end));
            sizes.add(box.find() ? size(box) : fallback);
        }
    }

    /**
     * Width is upper-right x minus lower-left x and height the same for y, each rounded: [0 0
     * 595.28 841.89] gives 595×842.
     */
    private static int[] size(Matcher box) {
        return new int[] {
                Math.round(Float.parseFloat(box.group(3)) - Float.parseFloat(box.group(1))),
                Math.round(Float.parseFloat(box.group(4)) - Float.parseFloat(box.group(2)))};
    }

    @Implementation
    protected int getPageCount() {
        // Zero when no page object was found.
        return sizes.size();
    }

    @Implementation
    protected PdfRenderer.Page openPage(int index) {
        if (index < 0 || index >= sizes.size()) throw new IllegalArgumentException("Invalid page index");
        // Builds a real Page by reflection so that ShadowPage's constructor runs with this
        // renderer and index.
        return ReflectionHelpers.callConstructor(PdfRenderer.Page.class,
                ClassParameter.from(PdfRenderer.class, renderer), ClassParameter.from(int.class, index));
    }

    @Implementation
    protected void close() {
    }

    @Implementation
    protected void finalize() {
    }

    /** A page of the document: its index and size; rendering paints it white. */
    @Implements(PdfRenderer.Page.class)
    public static class ShadowPage {

        private int index;
        private int[] size;

        @Implementation
        protected void __constructor__(PdfRenderer renderer, int index) {
            this.index = index;
            // Reads the pair recorded for this index when the renderer was constructed.
            this.size = ((ShadowPdfRenderer) Shadow.extract(renderer)).sizes.get(index);
        }

        @Implementation
        protected int getIndex() {
            return index;
        }

        @Implementation
        protected int getWidth() {
            return size[0];
        }

        @Implementation
        protected int getHeight() {
            return size[1];
        }

        @Implementation
        protected void render(Bitmap destination, Rect clip, Matrix transform, int renderMode) {
            // Fills the whole bitmap white, whatever the clip, transform or mode.
            destination.eraseColor(Color.WHITE);
        }

        @Implementation
        protected void close() {
        }

        @Implementation
        protected void finalize() {
        }
    }
}
