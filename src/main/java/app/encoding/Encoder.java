/*
 * Contract for writing a value through a caller-supplied context; writing may throw IOException.
 */
package app.encoding;

import androidx.annotation.NonNull;

import java.io.IOException;

public interface Encoder<TValue, TContext>{
    void encode(@NonNull TValue param, @NonNull TContext context) throws IOException;
}
