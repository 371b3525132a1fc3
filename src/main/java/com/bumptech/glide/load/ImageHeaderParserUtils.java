package com.bumptech.glide.load;

import android.os.Build;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.annotation.RequiresApi;

import com.bumptech.glide.load.data.ParcelFileDescriptorRewinder;

import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.nio.ByteBuffer;
import java.util.List;

import com.bumptech.glide.load.engine.bitmap_recycle.ArrayPool;

import com.bumptech.glide.load.resource.bitmap.RecyclableBufferedInputStream;

import com.bumptech.glide.util.ByteBufferUtil;

/** Utility methods for interacting with {@link ImageHeaderParser}s. */
public final class ImageHeaderParserUtils {
    /**
     * Asks one parser for the image type of whatever source the caller captured; getTypeInternal
     * treats UNKNOWN as no answer.
     */
    public interface TypeReader {
        @NonNull
        ImageHeaderParser.ImageType getTypeAndRewind(ImageHeaderParser parser) throws IOException;
    }

    /**
     * Asks one parser for the orientation of whatever source the caller captured;
     * getOrientationInternal treats -1 as no answer.
     */
    public interface OrientationReader {
        int getOrientationAndRewind(ImageHeaderParser parser) throws IOException;
    }

    /**
     * Returns the orientation of the image via parcelFileDescriptor.
     *
     * @param parcelFileDescriptorRewinder rewinder of the file descriptor of the source image
     * @throws IOException If an error occurs reading the orientation.
     */
    @RequiresApi(Build.VERSION_CODES.LOLLIPOP)
    public static int getOrientation(
            @NonNull List<ImageHeaderParser> parsers,
            @NonNull final ParcelFileDescriptorRewinder parcelFileDescriptorRewinder,
            @NonNull final ArrayPool byteArrayPool)
            throws IOException {
        OrientationReader parser =
                new OrientationReader() {
                    @Override
                    public int getOrientationAndRewind(ImageHeaderParser imageHeaderParser) throws IOException {
                        RecyclableBufferedInputStream reader = null;
                        try {
                            // The descriptor is rewound before opening, so this parser starts at
                            // offset 0.
                            reader =
                                    new RecyclableBufferedInputStream(
                                            new FileInputStream(
                                                    parcelFileDescriptorRewinder.rewindAndGet().getFileDescriptor()),
                                            byteArrayPool);
                            return imageHeaderParser.getOrientation(reader, byteArrayPool);
                        } finally {
                            // The reader is released rather than closed; nothing here closes the
                            // FileInputStream over the shared descriptor.
                            if (reader != null) {
                                reader.release();
                            }
                            // Rewinding again afterwards leaves the descriptor at the start for
                            // the next parser or the caller, even when the parser throws.
                            parcelFileDescriptorRewinder.rewindAndGet();
                        }
                    }
                };
        return getOrientationInternal(parsers, parser);
    }

    /**
     * Returns the orientation of the image from the InputStream via stream.
     *
     * @param stream The InputStream of the source image
     * @throws IOException If an error occurs reading the orientation.
     */
    public static int getOrientation(
            @NonNull List<ImageHeaderParser> parsers,
            @Nullable final InputStream stream,
            @NonNull final ArrayPool byteArrayPool)
            throws IOException {
        // A null stream yields -1 without consulting any parser.
        if (stream == null) {
            return -1;
        }

        InputStream toUse = stream;
        // Each parser must read from the start, so the stream needs mark and reset. A stream
        // without them is wrapped in a pooled buffering stream.
        if (!toUse.markSupported()) {
            toUse = new RecyclableBufferedInputStream(stream, byteArrayPool);
        }
        // 5MB buffer.
        toUse.mark(5 * 1024 * 1024);

        final InputStream markedStream = toUse;

        OrientationReader parser =
                new OrientationReader() {
                    @Override
                    public int getOrientationAndRewind(ImageHeaderParser imageHeaderParser) throws IOException {
                        try {
                            return imageHeaderParser.getOrientation(markedStream, byteArrayPool);
                        } finally {
                            // Resetting in finally returns the stream to the mark even if the
                            // parser throws, so the next parser and the caller see the image from
                            // its first byte.
                            markedStream.reset();
                        }
                    }
                };
        return getOrientationInternal(parsers, parser);
    }

    /**
     * Returns the orientation of the image within the given {@link ByteBuffer}.
     *
     * @param buffer A ByteBuffer wrapping the image data.
     * @throws IOException If an error occurs reading the orientation.
     */
    public static int getOrientation(
            @NonNull List<ImageHeaderParser> parsers,
            @Nullable final ByteBuffer buffer,
            @NonNull final ArrayPool byteArrayPool)
            throws IOException {
        if (buffer == null) {
            return -1;
        }

        OrientationReader parser =
                new OrientationReader() {
                    @Override
                    public int getOrientationAndRewind(ImageHeaderParser imageHeaderParser) throws IOException {
                        try {
                            return imageHeaderParser.getOrientation(buffer, byteArrayPool);
                        } finally {
                            // Rewinding in finally restores the buffer for the next parser, even
                            // if this one throws.
                            ByteBufferUtil.rewind(buffer);
                        }
                    }
                };
        return getOrientationInternal(parsers, parser);
    }

    /**
     * Returns the orientation of the image via the given parser.
     *
     * @param parser The parser to use to extract the orientation.
     * @throws IOException If an error occurs reading the orientation.
     */
    public static int getOrientationInternal(
            @NonNull List<ImageHeaderParser> parsers, OrientationReader parser) throws IOException {
        // Parsers are tried in list order, and the first answer other than -1 wins. An empty list
        // or no answer gives -1, and an IOException from any parser ends the search.
        int size = parsers.size();
        for (int i = 0; i < size; i++) {
            ImageHeaderParser headerParser = parsers.get(i);
            int result = parser.getOrientationAndRewind(headerParser);

            if (result != -1) {
                return result;
            }
        }
        return -1;
    }

    /**
     * Returns the type of the image via parcelFileDescriptor.
     *
     * @param parcelFileDescriptorRewinder rewinder of the file descriptor of the source image
     * @throws IOException If an error occurs reading the type.
     */
    @RequiresApi(Build.VERSION_CODES.LOLLIPOP)
    @NonNull
    public static ImageHeaderParser.ImageType getType(
            @NonNull List<ImageHeaderParser> parsers,
            @NonNull final ParcelFileDescriptorRewinder parcelFileDescriptorRewinder,
            @NonNull final ArrayPool byteArrayPool)
            throws IOException {
        TypeReader parser =
                new TypeReader() {
                    @NonNull
                    @Override
                    public ImageHeaderParser.ImageType getTypeAndRewind(ImageHeaderParser imageHeaderParser)
                            throws IOException {
                        // Same rewind, open and release pattern as the orientation reader, applied
                        // to getType.
                        RecyclableBufferedInputStream reader = null;
                        try {
                            reader =
                                    new RecyclableBufferedInputStream(
                                            new FileInputStream(
                                                    parcelFileDescriptorRewinder.rewindAndGet().getFileDescriptor()),
                                            byteArrayPool);
                            return imageHeaderParser.getType(reader);
                        } finally {
                            if (reader != null) {
                                reader.release();
                            }
                            parcelFileDescriptorRewinder.rewindAndGet();
                        }
                    }
                };

        return getTypeInternal(parsers, parser);
    }

    /**
     * Returns the type of the image from the InputStream via stream.
     *
     * @param stream The InputStream of the source image
     * @throws IOException If an error occurs reading the type.
     */
    @NonNull
    public static ImageHeaderParser.ImageType getType(
            @NonNull List<ImageHeaderParser> parsers,
            @Nullable final InputStream stream,
            @NonNull final ArrayPool byteArrayPool)
            throws IOException {
        if (stream == null) {
            return ImageHeaderParser.ImageType.UNKNOWN;
        }

        InputStream toUse = stream;
        if (!toUse.markSupported()) {
            toUse = new RecyclableBufferedInputStream(stream, byteArrayPool);
        }
        // 5MB buffer.
        toUse.mark(5 * 1024 * 1024);

        final InputStream markedStream = toUse;

        TypeReader parser =
                new TypeReader() {
                    @NonNull
                    @Override
                    public ImageHeaderParser.ImageType getTypeAndRewind(ImageHeaderParser imageHeaderParser)
                            throws IOException {
                        try {
                            return imageHeaderParser.getType(markedStream);
                        } finally {
                            markedStream.reset();
                        }
                    }
                };

        return getTypeInternal(parsers, parser);
    }

    /**
     * Returns the type of the image within the given {@link ByteBuffer}.
     *
     * @param buffer A ByteBuffer wrapping the image data.
     * @throws IOException If an error occurs reading the type.
     */
    @NonNull
    public static ImageHeaderParser.ImageType getType(
            @NonNull List<ImageHeaderParser> parsers, @Nullable final ByteBuffer buffer)
            throws IOException {
        // A null buffer is UNKNOWN without consulting any parser. This variant takes no pool
        // because getType(ByteBuffer) is passed none.
        if (buffer == null) {
            return ImageHeaderParser.ImageType.UNKNOWN;
        }

        TypeReader parser =
                new TypeReader() {
                    @NonNull
                    @Override
                    public ImageHeaderParser.ImageType getTypeAndRewind(ImageHeaderParser imageHeaderParser)
                            throws IOException {
                        try {
                            return imageHeaderParser.getType(buffer);
                        } finally {
                            ByteBufferUtil.rewind(buffer);
                        }
                    }
                };

        return getTypeInternal(parsers, parser);
    }

    /**
     * Returns the type of the image via the given parser.
     *
     * @param parser The parser to use to extract the type.
     * @throws IOException If an error occurs reading the type.
     */
    @NonNull
    public static ImageHeaderParser.ImageType getTypeInternal(
            @NonNull List<ImageHeaderParser> parsers, TypeReader parser) throws IOException {
        // Same order rule as getOrientationInternal: the first type other than UNKNOWN wins, and
        // UNKNOWN is returned when every parser gives up or the list is empty.
        int size = parsers.size();
        for (int i = 0; i < size; i++) {
            ImageHeaderParser headerParser = parsers.get(i);
            ImageHeaderParser.ImageType result = parser.getTypeAndRewind(headerParser);

            if (result != ImageHeaderParser.ImageType.UNKNOWN) {
                return result;
            }
        }
        return ImageHeaderParser.ImageType.UNKNOWN;
    }

}
