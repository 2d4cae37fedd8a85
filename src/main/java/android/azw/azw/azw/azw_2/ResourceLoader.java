package android.azw.azw.azw.azw_2;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import org.json.JSONException;
import org.json.JSONObject;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.lang.reflect.Method;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.util.ArrayList;
import java.util.List;

/** Image and JSON loading for the SDK's views. */
public final class ResourceLoader {
    /**
     * Only exactly opaque black counts as a marker; a near-black or partly transparent border
     * pixel marks nothing.
     */
    private static final int MARKER = 0xFF000000;
    private static final int NO_COLOR = 0x00000001;

    private ResourceLoader() {
    }

    /**
     * The bitmap in the file at path, or null when the file is missing or cannot be decoded. A
     * width or height of -1 keeps that side as it is; otherwise the bitmap is scaled to w x h.
     */
    public static Bitmap loadBitmap(String path, int w, int h) {
        Bitmap bm = decode(path);
        if (bm == null)
            return null;
        // Any w or h of 0 or below keeps that side, not only -1.
        int tw = w > 0 ? w : bm.getWidth();
        int th = h > 0 ? h : bm.getHeight();
        // When no side changes, the decoded bitmap itself is returned, not a copy.
        if (tw == bm.getWidth() && th == bm.getHeight())
            return bm;
        return Bitmap.createScaledBitmap(bm, tw, th, true);
    }

    /** The bitmap read from in (which is then closed), or null when in is null or undecodable. */
    public static Bitmap loadBitmap(InputStream in) {
        if (in == null)
            return null;
        try {
            return BitmapFactory.decodeStream(in);
        } finally {
            try {
                in.close();
            } catch (IOException e) {
                // nothing left to do with the stream
            }
        }
    }

    public static JSONObject parseJson(String text) throws JSONException {
        if (text == null)
            throw new JSONException("No JSON text");
        return new JSONObject(text);
    }

    /**
     * The bitmap of a raw (uncompiled) .9.png file: its 1-pixel marker border is cut off and the
     * nine-patch chunk built from the markers is attached, so that getNinePatchChunk() gives it.
     * Black pixels on the top and left border mark the stretch regions, those on the bottom and
     * right border the content area (padding).
     */
    public static Bitmap loadNinePatch(String path) {
        Bitmap raw = decode(path);
        // Fewer than 3 pixels on a side would leave no image inside the 1-pixel border.
        if (raw == null || raw.getWidth() < 3 || raw.getHeight() < 3)
            throw new IllegalArgumentException("Not a nine-patch image: " + path);
        int width = raw.getWidth() - 2;
        int height = raw.getHeight() - 2;
        int[] top = new int[width];
        int[] bottom = new int[width];
        int[] left = new int[height];
        int[] right = new int[height];
        // Border rows and columns are read from index 1 with the inner length, so the four corner
        // pixels are never read. The columns use stride 1, so pixel i of a column lands at index
        // i.
        raw.getPixels(top, 0, width, 1, 0, width, 1);
        raw.getPixels(bottom, 0, width, 1, raw.getHeight() - 1, width, 1);
        raw.getPixels(left, 0, 1, 0, 1, 1, height);
        raw.getPixels(right, 0, 1, raw.getWidth() - 1, 1, 1, height);

        // All divs are positions in the inner image, with the border already taken off, as start
        // and end pairs.
        int[] xDivs = markedRuns(top);
        int[] yDivs = markedRuns(left);
        int[] hPad = markedRuns(bottom);
        int[] vPad = markedRuns(right);
        // Padding runs from the start of the first marked run to the end of the last one. Example:
        // width 10 with bottom runs {2,7} gives padLeft 2 and padRight 3. A side with no markers
        // gets padding 0.
        int padLeft = hPad.length > 0 ? hPad[0] : 0;
        int padRight = hPad.length > 0 ? width - hPad[hPad.length - 1] : 0;
        int padTop = vPad.length > 0 ? vPad[0] : 0;
        int padBottom = vPad.length > 0 ? height - vPad[vPad.length - 1] : 0;
        // Example: xDivs {2,5} on width 10 gives 3 regions, and yDivs {0,4} on height 6 gives 2,
        // so numColors is 6.
        int numColors = regionCount(xDivs, width) * regionCount(yDivs, height);
        // Each count is written below as a single signed byte, so 127 is the most each can hold.
        if (xDivs.length > 127 || yDivs.length > 127 || numColors > 127)
            throw new IllegalArgumentException("Too many nine-patch regions: " + path);

        // The header is 32 bytes: four count bytes, then seven ints (4 + 7 x 4). The div and color
        // offsets count from the start of the chunk.
        int xOffset = 32;
        int yOffset = xOffset + 4 * xDivs.length;
        int colorsOffset = yOffset + 4 * yDivs.length;
        // The ints are written in the device's own byte order.
        ByteBuffer chunk = ByteBuffer.allocate(colorsOffset + 4 * numColors).order(ByteOrder.nativeOrder());
        chunk.put((byte) 0);
        chunk.put((byte) xDivs.length);
        chunk.put((byte) yDivs.length);
        chunk.put((byte) numColors);
        chunk.putInt(xOffset);
        chunk.putInt(yOffset);
        chunk.putInt(padLeft);
        chunk.putInt(padRight);
        chunk.putInt(padTop);
        chunk.putInt(padBottom);
        chunk.putInt(colorsOffset);
        for (int i = 0; i < xDivs.length; i++)
            chunk.putInt(xDivs[i]);
        for (int i = 0; i < yDivs.length; i++)
            chunk.putInt(yDivs[i]);
        for (int i = 0; i < numColors; i++)
            chunk.putInt(NO_COLOR);

        // This crops the 1-pixel border away, starting at (1,1).
        Bitmap bm = Bitmap.createBitmap(raw, 1, 1, width, height);
        try {
            // Bitmap offers no public setter for the chunk; a failure here is left to the caller.
            Method setter = Bitmap.class.getDeclaredMethod("setNinePatchChunk", byte[].class);
            // The method is not public. Where reflection cannot reach it, the caller gets an
            // IllegalStateException.
            setter.setAccessible(true);
            setter.invoke(bm, (Object) chunk.array());
        } catch (Exception e) {
            throw new IllegalStateException("Cannot attach the nine-patch chunk", e);
        }
        return bm;
    }

    /** The bitmap in the file at path, or null when it is missing or cannot be decoded. */
    private static Bitmap decode(String path) {
        // A missing path gives null here instead of a FileNotFoundException.
        if (path == null || !new File(path).isFile())
            return null;
        try {
            // loadBitmap(InputStream) closes the stream.
            return loadBitmap(new FileInputStream(path));
        } catch (IOException e) {
            return null;
        }
    }

    /** Start and end (exclusive) of each run of marker pixels, one after the other. */
    private static int[] markedRuns(int[] line) {
        // Entries alternate run start and run end (exclusive). Example: {0,M,M,0,M} gives
        // {1,3,4,5}, where the run reaching the end is closed with line.length.
        List<Integer> runs = new ArrayList<Integer>();
        boolean inside = false;
        for (int i = 0; i < line.length; i++) {
            boolean marked = line[i] == MARKER;
            if (marked != inside) {
                runs.add(i);
                inside = marked;
            }
        }
        if (inside)
            runs.add(line.length);
        int[] out = new int[runs.size()];
        for (int i = 0; i < out.length; i++)
            out[i] = runs.get(i);
        return out;
    }

    /** The number of non-empty regions that the divs cut a side of the given length into. */
    private static int regionCount(int[] divs, int length) {
        // A div at 0 or at length marks an empty edge region, so that region is not counted.
        // Example: divs {0,4} with length 6 gives 3 - 1 = 2.
        int count = divs.length + 1;
        if (divs.length > 0 && divs[0] == 0)
            count--;
        if (divs.length > 0 && divs[divs.length - 1] == length)
            count--;
        return count;
    }
}
