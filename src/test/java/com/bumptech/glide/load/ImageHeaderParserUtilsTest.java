/*
 * Checks that the utility asks a list of header parsers in order and returns the first real
 * answer, for both streams and byte buffers. A recording stub parser logs each call and consumes
 * four bytes before giving its fixed answer, so the parser after it can only succeed if it still
 * reads from the first byte. The default parser supplies the real answers from the sample headers,
 * and a stub placed after it shows that the search stops there. Null sources and an empty parser
 * list must give -1 or UNKNOWN.
 */
package com.bumptech.glide.load;

import static org.junit.Assert.assertEquals;

import android.app.Application;
import com.bumptech.glide.load.ImageHeaderParser.ImageType;
import com.bumptech.glide.load.engine.bitmap_recycle.ArrayPool;
import com.bumptech.glide.load.engine.bitmap_recycle.LruArrayPool;
import com.bumptech.glide.load.resource.bitmap.DefaultImageHeaderParser;
import java.io.ByteArrayInputStream;
import java.io.FilterInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.nio.ByteBuffer;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class) // library parts: no app start-up
public class ImageHeaderParserUtilsTest {
    // SOI; APP1 "Exif" with a big-endian TIFF header and one IFD entry: orientation (0x0112) = 6; SOS.
    private static final byte[] JPEG = bytes(0xFF, 0xD8, 0xFF, 0xE1, 0, 34, 'E', 'x', 'i', 'f', 0, 0,
            'M', 'M', 0, 42, 0, 0, 0, 8, 0, 1, 0x01, 0x12, 0, 3, 0, 0, 0, 1, 0, 6, 0, 0, 0, 0, 0, 0, 0xFF, 0xDA);
    // PNG signature, padded past the IHDR colour type (0: no alpha).
    private static final byte[] PNG = Arrays.copyOf(bytes(0x89, 'P', 'N', 'G', 0x0D, 0x0A, 0x1A, 0x0A), 32);

    /**
     * The pool is passed to the utility and on to the parsers; asked records each stub parser that
     * was consulted, in call order.
     */
    private final ArrayPool pool = new LruArrayPool();
    private final List<String> asked = new ArrayList<>();

    private static byte[] bytes(int... values) {
        byte[] out = new byte[values.length];
        for (int i = 0; i < values.length; i++) out[i] = (byte) values[i];
        return out;
    }

    /**
     * The wrapped stream reports no mark support, so rewinding between parsers has to come from
     * the utility and not from the caller's stream.
     */
    private static InputStream unmarkable(byte[] data) {
        return new FilterInputStream(new ByteArrayInputStream(data)) {
            @Override
            public boolean markSupported() { return false; }
        };
    }

    /** A parser that reads four bytes, then gives the answers it was made with. */
    private ImageHeaderParser parser(String name, int orientation, ImageType type) {
        return new ImageHeaderParser() {
            // Logs the call, then moves the stream on by four bytes, and returns the fixed answer
            // whatever the data.
            private <T> T read(InputStream in, T answer) throws IOException {
                asked.add(name);
                in.read(new byte[4]);
                return answer;
            }

            // On a buffer, get moves the position on by four, which the next parser must not see.
            private <T> T read(ByteBuffer buffer, T answer) {
                asked.add(name);
                buffer.get(new byte[4]);
                return answer;
            }

            public ImageType getType(InputStream in) throws IOException { return read(in, type); }
            public ImageType getType(ByteBuffer buffer) { return read(buffer, type); }
            public int getOrientation(InputStream in, ArrayPool p) throws IOException { return read(in, orientation); }
            public int getOrientation(ByteBuffer buffer, ArrayPool p) { return read(buffer, orientation); }
        };
    }

    @Test
    public void firstAnswerInOrderWinsAndEachParserReadsFromTheFirstByte() throws IOException {
        // "first" answers -1 and UNKNOWN, which count as no answer, so the default parser is asked
        // next. It finds orientation 6 and PNG, so "last", with 3 and GIF, must never win.
        List<ImageHeaderParser> parsers = List.of(parser("first", -1, ImageType.UNKNOWN),
                new DefaultImageHeaderParser(), parser("last", 3, ImageType.GIF));
        assertEquals(6, ImageHeaderParserUtils.getOrientation(parsers, unmarkable(JPEG), pool));
        assertEquals(ImageType.PNG, ImageHeaderParserUtils.getType(parsers, unmarkable(PNG), pool));
        assertEquals(6, ImageHeaderParserUtils.getOrientation(parsers, ByteBuffer.wrap(JPEG), pool));
        assertEquals(ImageType.PNG, ImageHeaderParserUtils.getType(parsers, ByteBuffer.wrap(PNG)));
        // Each of the four lookups asked "first" exactly once and never asked "last", which shows
        // the search stops at the first real answer.
        assertEquals(List.of("first", "first", "first", "first"), asked);
    }

    @Test
    public void noSourceOrNoParsersGiveNoAnswer() throws IOException {
        List<ImageHeaderParser> glide = List.of(new DefaultImageHeaderParser());
        // A null source of either kind gives -1 or UNKNOWN instead of an error.
        assertEquals(-1, ImageHeaderParserUtils.getOrientation(glide, (InputStream) null, pool));
        assertEquals(ImageType.UNKNOWN, ImageHeaderParserUtils.getType(glide, (InputStream) null, pool));
        assertEquals(-1, ImageHeaderParserUtils.getOrientation(glide, (ByteBuffer) null, pool));
        assertEquals(ImageType.UNKNOWN, ImageHeaderParserUtils.getType(glide, (ByteBuffer) null));
        // With no parsers at all, even valid data gives the no-answer values.
        assertEquals(-1, ImageHeaderParserUtils.getOrientation(List.of(), new ByteArrayInputStream(JPEG), pool));
        assertEquals(ImageType.UNKNOWN, ImageHeaderParserUtils.getType(List.of(), new ByteArrayInputStream(PNG), pool));
    }
}
