// Stand-in for the device's media store (host side): a ContentProvider for the "media" authority over an
// in-memory SQLite database with an images and an audio table. Queries run for real against the table the
// URI names (content://media/external/images/media, .../audio/media).
package host;

import android.content.ContentProvider;
import android.content.ContentResolver;
import android.content.ContentUris;
import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.net.Uri;
import android.provider.MediaStore;

import java.io.File;

public class MediaStoreProvider extends ContentProvider {
    private SQLiteDatabase db;

    @Override
    public boolean onCreate() {
        db = SQLiteDatabase.create(null);
        for (String t : new String[]{"images", "audio"})
            db.execSQL("CREATE TABLE " + t + " (_id INTEGER PRIMARY KEY, _data TEXT, bucket_display_name TEXT,"
                    + " bucket_id TEXT, _display_name TEXT, mime_type TEXT, date_added INTEGER, date_modified INTEGER,"
                    + " datetaken INTEGER, title TEXT, artist TEXT, album TEXT, duration INTEGER, _size INTEGER,"
                    + " is_music INTEGER DEFAULT 0)");
        return true;
    }

    private static String table(Uri uri) {
        if (uri.getPathSegments().contains("images")) return "images";
        if (uri.getPathSegments().contains("audio")) return "audio";
        throw new IllegalArgumentException("Unknown URI " + uri);
    }

    @Override
    public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs, String sortOrder) {
        Cursor c = db.query(table(uri), projection, selection, selectionArgs, null, null, sortOrder);
        c.setNotificationUri(getContext().getContentResolver(), uri);
        return c;
    }

    @Override
    public String getType(Uri uri) {
        return ContentResolver.CURSOR_DIR_BASE_TYPE + "/" + table(uri);
    }

    @Override
    public Uri insert(Uri uri, ContentValues values) {
        Uri row = ContentUris.withAppendedId(uri, db.insert(table(uri), null, values));
        getContext().getContentResolver().notifyChange(uri, null);
        return row;
    }

    @Override
    public int delete(Uri uri, String selection, String[] selectionArgs) {
        return db.delete(table(uri), selection, selectionArgs);
    }

    @Override
    public int update(Uri uri, ContentValues values, String selection, String[] selectionArgs) {
        return db.update(table(uri), values, selection, selectionArgs);
    }

    /**
     * Adds a file on disk as the media scanner would: path, names, folder (bucket), type, size, dates;
     * extra holds what a scanner reads from the file itself (e.g. artist, duration). Audio goes to the
     * audio table (as music), everything else to the images table.
     */
    public static Uri add(ContentResolver resolver, File file, ContentValues extra) {
        String ext = file.getName().substring(file.getName().lastIndexOf('.') + 1).toLowerCase();
        String mime = ext.equals("mp3") ? "audio/mpeg" : ext.equals("wav") ? "audio/x-wav"
                : ext.matches("jpe?g") ? "image/jpeg" : "image/" + ext;
        boolean audio = mime.startsWith("audio/");
        ContentValues v = new ContentValues();
        v.put("_data", file.getAbsolutePath());
        v.put("_display_name", file.getName());
        v.put("title", file.getName().replaceFirst("\\.[^.]*$", ""));
        v.put("bucket_display_name", file.getParentFile().getName());
        v.put("bucket_id", String.valueOf(file.getParent().toLowerCase().hashCode()));
        v.put("mime_type", mime);
        v.put("_size", file.length());
        v.put("date_added", file.lastModified() / 1000);
        v.put("date_modified", file.lastModified() / 1000);
        v.put("datetaken", file.lastModified());
        v.put("is_music", audio ? 1 : 0);
        if (extra != null) v.putAll(extra);
        return resolver.insert(audio ? MediaStore.Audio.Media.EXTERNAL_CONTENT_URI : MediaStore.Images.Media.EXTERNAL_CONTENT_URI, v);
    }
}
