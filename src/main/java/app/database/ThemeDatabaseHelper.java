/*
 * Stores themes, songs and favourite theme ids in a local SQLite file and maps rows to and from
 * the app's model objects. Every data method first calls getDatabase, which opens the file through
 * SQLiteOpenHelper and so runs onCreate on first use or onUpgrade when the version given to the
 * constructor changes. Inserts and updates copy model fields into ContentValues keyed by the
 * column-name fields; reads run SELECT queries and copy each cursor column back into a fresh model
 * object by name. Schema creation, writes and reads all use the same column-name fields, so all
 * three must agree on each name. Favourites hold only theme ids, and adding one does not check the
 * themes table.
 */
package app.database;

import android.annotation.SuppressLint;
import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import app.models.DownloadInfo;
import app.models.MusicTrack;
import app.models.SongAttribution;
import app.models.ThemeItem;

import java.util.ArrayList;
import java.util.List;

/**
 * The suppression silences the lint warning that getColumnIndex can return -1; every read here
 * passes that index straight to a cursor getter, so each column name used in a read must exist in
 * its table or the getter fails at run time.
 */
@SuppressLint("Range")
public class ThemeDatabaseHelper extends SQLiteOpenHelper {

    /**
     * Column and table names used to build every CREATE, SELECT, INSERT and UPDATE here. onCreate
     * only runs when the database file is first made, so changing one of these strings on an
     * installed app leaves the old column in place and later reads by the new name fail, unless
     * the version in the constructor is raised so that onUpgrade rebuilds the tables.
     */
    public String themeIdColumn = "theme_id";
    public String themeNameColumn = "theme_name";
    public String themeZipUrlOfflineColumn = "theme_zip_url_offline";
    public String themeZipUrlOnlineColumn = "theme_zip_url_online";
    public String  themeJsonUrlOfflineColumn = "theme_json_url_offline";
    public String  themeJsonUrlOnlineColumn = "theme_json_url_online";
    public String themeThumbUrlOnlineColumn = "theme_thumb_url_online";
    public String themeGifUrlOnlineColumn = "theme_gif_url_online";
    public String themeVideoUrlOnlineColumn = "theme_video_url_online";
    /**
     * Same text as songUrlOfflineColumn; the two columns sit in different tables, so the shared
     * name does not collide.
     */
    public String themeSongUrlOfflineColumn = "song_url_offline";
    public String themeSongUrlOnlineColumn = "song_url_online";
    public String themeReplaceableImgCountColumn = "theme_replaceable_img_count";
    public String themeNoReplaceableImgColumn = "theme_no_replaceable_img";
    public String themeEditImgZipUrlOfflineColumn = "theme_edit_img_zip_url_offline";
    public String themeEditImgZipUrlOnlineColumn = "theme_edit_img_zip_url_online";
    public String themeDurationColumn = "theme_duration";
    public String themesTable = "themes";
    public String categoryNameColumn = "category_name";
    public String viewsCountColumn = "views_count";
    public String isThemeDownloadedColumn = "is_theme_downloaded";


    /**
     * Columns of the songs table; song_id is its INTEGER PRIMARY KEY, so a second track with an id
     * already stored is rejected and the existing row stays.
     */
    public String songsTable = "songs";
    public String songIdColumn = "song_id";
    public String songNameColumn = "song_name";
    public String songUrlOfflineColumn = "song_url_offline";
    public String songUrlOnlineColumn = "song_url_online";
    public String songAttributionTitleColumn = "song_attribution_title";
    public String songAttributionColumn = "song_attribution";
    public String isSongDownloadedColumn = "is_song_downloaded";

    /**
     * These four theme columns are stored and read like the others: theme_type and is_st_support
     * as INTEGER, the two path columns as text.
     */
    public String themeTypeColumn = "theme_type";
    public String isStSupportColumn = "is_st_support";
    public String replaceStImgColumn = "replace_st_img";
    public String defaultStPathColumn = "default_st_path";

    /**
     * favourite_id is the row key that SQLite fills in; favourite_theme_id holds the theme id and
     * has no unique constraint, so the same theme can appear in several rows.
     */
    public String favouriteTable = "table_favourite";
    public String favouriteIdColumn = "favourite_id";
    public String favouriteThemeIdColumn = "favourite_theme_id";

    /**
     * Last handle returned by getDatabase, closed again in finalize. It is public and not final,
     * so outside code can also read or replace it.
     */
    public SQLiteDatabase writableDatabase;

    public ThemeDatabaseHelper(Context context) {
        // The file name and version 1 fix which database this helper opens; raising the version
        // makes the next open run onUpgrade, which wipes all three tables. The null factory gives
        // default cursors.
        super(context, "ThemeDatabase.db", null, 1);

    }

    @Override
    public void finalize() throws Throwable {
        if (writableDatabase != null) {
            writableDatabase.close();
        }
        close();
        super.finalize();
    }

    @Override
    public void onCreate(SQLiteDatabase sqLiteDatabase) {

        // SQLite accepts backtick-quoted names as identifiers. VARCHAR2 has no special meaning
        // there; by SQLite's type-affinity rules it gets TEXT affinity because it contains CHAR.
        // theme_id is INTEGER PRIMARY KEY, so it aliases the rowid and must be unique.
        String create_themeTable_Query = "CREATE TABLE IF NOT EXISTS " + themesTable + " (  `" + themeIdColumn + "` INTEGER PRIMARY KEY NOT NULL ,  `" +
                themeNameColumn + "` VARCHAR2,  `" +
                themeZipUrlOfflineColumn + "` VARCHAR2,  `" +
                themeZipUrlOnlineColumn + "` VARCHAR2,  `" +
                themeThumbUrlOnlineColumn + "` VARCHAR2,  `" +
                themeGifUrlOnlineColumn + "` VARCHAR2,  `" +
                themeVideoUrlOnlineColumn + "` VARCHAR2,  `" +
                themeSongUrlOfflineColumn + "` VARCHAR2,  `" +
                themeSongUrlOnlineColumn + "` VARCHAR2,  `" +
                themeReplaceableImgCountColumn + "` INTEGER,  `" +
                themeNoReplaceableImgColumn + "` VARCHAR2,  `" +
                themeDurationColumn + "` INTEGER,  `" +
                viewsCountColumn + "` INTEGER,  `" +
                categoryNameColumn + "` VARCHAR2,  `" +
                themeEditImgZipUrlOnlineColumn + "` VARCHAR2,  `" +
                themeEditImgZipUrlOfflineColumn + "` VARCHAR2,  `" +
                isThemeDownloadedColumn + "` INTEGER,  `" +
                themeJsonUrlOfflineColumn + "` VARCHAR2,  `" +
                themeJsonUrlOnlineColumn + "` VARCHAR2, `"+
                themeTypeColumn + "` INTEGER,  `" +
                isStSupportColumn + "` INTEGER,  `" +
                replaceStImgColumn + "` VARCHAR2, `"+
                defaultStPathColumn + "` VARCHAR2  )";

        // IF NOT EXISTS makes each CREATE harmless when it runs a second time against a file that
        // already holds the table.
        sqLiteDatabase.execSQL(create_themeTable_Query);

        String create_songTable_Query = "CREATE TABLE IF NOT EXISTS " + songsTable + " (  `" + songIdColumn + "` INTEGER PRIMARY KEY NOT NULL ,  `" +
                songNameColumn + "` VARCHAR2,  `" +
                songUrlOnlineColumn + "` VARCHAR2,  `" +
                songUrlOfflineColumn + "` VARCHAR2,  `" +
                songAttributionTitleColumn + "` VARCHAR2,  `" +
                songAttributionColumn + "` VARCHAR2,  `" +
                isSongDownloadedColumn + "` INTEGER  ) ";

        sqLiteDatabase.execSQL(create_songTable_Query);

        // addFavourite never sets favourite_id, so as an INTEGER PRIMARY KEY it receives the next
        // rowid from SQLite.
        String create_favouriteTable_Query = "CREATE TABLE IF NOT EXISTS " + favouriteTable + " (  `" + favouriteIdColumn + "` INTEGER PRIMARY KEY NOT NULL ,  `" +
                favouriteThemeIdColumn + "` INTEGER )";

        sqLiteDatabase.execSQL(create_favouriteTable_Query);

    }

    @Override
    public void onUpgrade(SQLiteDatabase sqLiteDatabase, int i, int i1) {

        // Both version arguments are ignored: any version change drops themes, songs and
        // favourites, including download flags and favourite marks, then onCreate makes empty
        // tables and the app must insert its data again.
        String drop_theme_table_query = "DROP TABLE IF EXISTS " + themesTable;
        sqLiteDatabase.execSQL(drop_theme_table_query);

        String drop_song_table_query = "DROP TABLE IF EXISTS " + songsTable;
        sqLiteDatabase.execSQL(drop_song_table_query);

        String drop_favourite_table_query = "DROP TABLE IF EXISTS " + favouriteTable;
        sqLiteDatabase.execSQL(drop_favourite_table_query);

        onCreate(sqLiteDatabase);

    }

    /**
     * Every data method calls this rather than getWritableDatabase directly, so writableDatabase
     * tracks the handle used most recently. SQLiteOpenHelper keeps its open connection, so later
     * calls hand back that connection instead of reopening the file.
     */
    public SQLiteDatabase getDatabase() {
        // This keeps the latest connection in writableDatabase. The first call opens the file and
        // may run onCreate or onUpgrade.
        writableDatabase = this.getWritableDatabase();
        return writableDatabase;
    }


    public void insertTheme(ThemeItem themeObj) {

        // SQLiteDatabase.insert returns -1 instead of throwing when a row is rejected, for example
        // for a theme_id already present; that result is ignored here, so a duplicate id leaves
        // the stored row as it was and the caller is not told.
        SQLiteDatabase db = this.getDatabase();

        ContentValues values = new ContentValues();

        // Each getter feeds the column of the same meaning; the setters in getThemes,
        // getThemesByCategory and getTheme read this same set of columns back, so a column added
        // here must be added to all three.
        values.put(themeIdColumn, themeObj.getThemeId());
        values.put(themeNameColumn, themeObj.getThemeName());
        values.put(themeZipUrlOfflineColumn, themeObj.getZipUrlOffline());
        values.put(themeZipUrlOnlineColumn, themeObj.getZipUrlOnline());
        values.put(themeJsonUrlOnlineColumn, themeObj.getJsonUrlOnline());
        values.put(themeReplaceableImgCountColumn, themeObj.getReplaceableImgCount());
        values.put(themeNoReplaceableImgColumn, themeObj.getNoReplaceableImg());
        values.put(themeDurationColumn, themeObj.getDuration());
        values.put(themeThumbUrlOnlineColumn, themeObj.getThumbUrlOnline());
        values.put(themeGifUrlOnlineColumn, themeObj.getGifUrlOnline());
        values.put(themeVideoUrlOnlineColumn, themeObj.getVideoUrlOnline());
        values.put(themeSongUrlOfflineColumn, themeObj.getSongUrlOffline());
        values.put(themeSongUrlOnlineColumn, themeObj.getSongUrlOnline());
        values.put(categoryNameColumn, themeObj.getCategoryName());
        values.put(viewsCountColumn, themeObj.getViewsCount());
        values.put(isThemeDownloadedColumn, themeObj.getIsThemeDownloaded());
        values.put(themeTypeColumn, themeObj.getThemeType());
        values.put(isStSupportColumn, themeObj.getIsStSupport());
        values.put(replaceStImgColumn, themeObj.getReplaceStImg());
        values.put(defaultStPathColumn, themeObj.getDefaultStPath());


        db.insert(themesTable, null, values);

    }


    /**
     * Returns every theme row in no stated order, since the query has no ORDER BY; an empty table
     * gives an empty list, never null.
     */
    public ArrayList<ThemeItem> getThemes() {

        SQLiteDatabase db = this.getDatabase();

        String selectQuery = "SELECT *" +
                " FROM " + themesTable;

        ArrayList<ThemeItem> array_list = new ArrayList<>();

        Cursor cursor = db.rawQuery(selectQuery, null);
        // moveToFirst fails on an empty result and sends control to the else branch; the inner
        // check repeats the same move and succeeds whenever it is reached.
        if (cursor != null && cursor.moveToFirst()) {
            if (cursor.moveToFirst()) {
                do {
                    ThemeItem themeObj = new ThemeItem();

                    // Columns are found by name on each row, so the order of columns returned by
                    // SELECT * does not matter.
                    themeObj.setThemeId(cursor.getInt(cursor.getColumnIndex(themeIdColumn)));
                    themeObj.setThemeName(cursor.getString(cursor.getColumnIndex(themeNameColumn)));
                    themeObj.setZipUrlOffline(cursor.getString(cursor.getColumnIndex(themeZipUrlOfflineColumn)));
                    themeObj.setZipUrlOnline(cursor.getString(cursor.getColumnIndex(themeZipUrlOnlineColumn)));
                    themeObj.setJsonUrlOnline(cursor.getString(cursor.getColumnIndex(themeJsonUrlOnlineColumn)));
                    themeObj.setReplaceableImgCount(cursor.getInt(cursor.getColumnIndex(themeReplaceableImgCountColumn)));
                    themeObj.setNoReplaceableImg(cursor.getString(cursor.getColumnIndex(themeNoReplaceableImgColumn)));
                    themeObj.setDuration(cursor.getInt(cursor.getColumnIndex(themeDurationColumn)));
                    themeObj.setThumbUrlOnline(cursor.getString(cursor.getColumnIndex(themeThumbUrlOnlineColumn)));
                    themeObj.setGifUrlOnline(cursor.getString(cursor.getColumnIndex(themeGifUrlOnlineColumn)));
                    themeObj.setVideoUrlOnline(cursor.getString(cursor.getColumnIndex(themeVideoUrlOnlineColumn)));
                    themeObj.setSongUrlOffline(cursor.getString(cursor.getColumnIndex(themeSongUrlOfflineColumn)));
                    themeObj.setSongUrlOnline(cursor.getString(cursor.getColumnIndex(themeSongUrlOnlineColumn)));
                    themeObj.setCategoryName(cursor.getString(cursor.getColumnIndex(categoryNameColumn)));
                    themeObj.setViewsCount(cursor.getInt(cursor.getColumnIndex(viewsCountColumn)));
                    themeObj.setIsThemeDownloaded(cursor.getInt(cursor.getColumnIndex(isThemeDownloadedColumn)));
                    themeObj.setThemeType(cursor.getInt(cursor.getColumnIndex(themeTypeColumn)));
                    themeObj.setIsStSupport(cursor.getInt(cursor.getColumnIndex(isStSupportColumn)));
                    themeObj.setReplaceStImg(cursor.getString(cursor.getColumnIndex(replaceStImgColumn)));
                    themeObj.setDefaultStPath(cursor.getString(cursor.getColumnIndex(defaultStPathColumn)));


                    array_list.add(themeObj);

                } while (cursor.moveToNext());

                cursor.close();
            }
        } else {
            cursor.close();
        }

        return array_list;

    }


    /**
     * Overwrites views_count with the number given rather than adding to it: passing 11 for a
     * theme stored with 10 stores 11, so the caller must compute the new total. An id with no row
     * updates nothing and no error is raised.
     */
    public void updateThemeViews(int theme_id, int views) {
        SQLiteDatabase db = this.getDatabase();

        ContentValues values = new ContentValues();
        values.put(viewsCountColumn, views);

        // The int id is concatenated into the WHERE clause, so no bind arguments are passed.
        db.update(themesTable, values, themeIdColumn + "=" + theme_id, null);
    }


    /**
     * Matches category_name exactly with SQLite's default binary comparison, so case and spacing
     * must agree. The name is bound through the ? placeholder; String.valueOf turns a null
     * argument into the text "null", which matches only a category stored with that text, not rows
     * whose category is NULL.
     */
    public ArrayList<ThemeItem> getThemesByCategory(String categoryName) {
        SQLiteDatabase db = this.getDatabase();

        String selectQuery = "SELECT *" +
                " FROM " + themesTable + " WHERE " + categoryNameColumn + " = ?";

        ArrayList<ThemeItem> array_list = new ArrayList<>();

        Cursor cursor = db.rawQuery(selectQuery, new String[]{String.valueOf(categoryName)});
        if (cursor != null && cursor.moveToFirst()) {
            if (cursor.moveToFirst()) {
                do {
                    ThemeItem themeObj = new ThemeItem();
                    themeObj.setThemeId(cursor.getInt(cursor.getColumnIndex(themeIdColumn)));
                    themeObj.setThemeName(cursor.getString(cursor.getColumnIndex(themeNameColumn)));
                    themeObj.setZipUrlOffline(cursor.getString(cursor.getColumnIndex(themeZipUrlOfflineColumn)));
                    themeObj.setZipUrlOnline(cursor.getString(cursor.getColumnIndex(themeZipUrlOnlineColumn)));
                    themeObj.setJsonUrlOnline(cursor.getString(cursor.getColumnIndex(themeJsonUrlOnlineColumn)));
                    themeObj.setReplaceableImgCount(cursor.getInt(cursor.getColumnIndex(themeReplaceableImgCountColumn)));
                    themeObj.setNoReplaceableImg(cursor.getString(cursor.getColumnIndex(themeNoReplaceableImgColumn)));
                    themeObj.setDuration(cursor.getInt(cursor.getColumnIndex(themeDurationColumn)));
                    themeObj.setThumbUrlOnline(cursor.getString(cursor.getColumnIndex(themeThumbUrlOnlineColumn)));
                    themeObj.setGifUrlOnline(cursor.getString(cursor.getColumnIndex(themeGifUrlOnlineColumn)));
                    themeObj.setVideoUrlOnline(cursor.getString(cursor.getColumnIndex(themeVideoUrlOnlineColumn)));
                    themeObj.setSongUrlOffline(cursor.getString(cursor.getColumnIndex(themeSongUrlOfflineColumn)));
                    themeObj.setSongUrlOnline(cursor.getString(cursor.getColumnIndex(themeSongUrlOnlineColumn)));
                    themeObj.setCategoryName(cursor.getString(cursor.getColumnIndex(categoryNameColumn)));
                    themeObj.setViewsCount(cursor.getInt(cursor.getColumnIndex(viewsCountColumn)));
                    themeObj.setIsThemeDownloaded(cursor.getInt(cursor.getColumnIndex(isThemeDownloadedColumn)));
                    themeObj.setThemeType(cursor.getInt(cursor.getColumnIndex(themeTypeColumn)));
                    themeObj.setIsStSupport(cursor.getInt(cursor.getColumnIndex(isStSupportColumn)));
                    themeObj.setReplaceStImg(cursor.getString(cursor.getColumnIndex(replaceStImgColumn)));
                    themeObj.setDefaultStPath(cursor.getString(cursor.getColumnIndex(defaultStPathColumn)));

                    array_list.add(themeObj);

                } while (cursor.moveToNext());
                cursor.close();
            }
        } else {
            cursor.close();
        }

        return array_list;

    }


    /**
     * At most one row can match because theme_id is the primary key; a found row is copied into
     * the ThemeItem the same way getThemes copies each row.
     */
    public ThemeItem getTheme(int themeId) {
        SQLiteDatabase db = this.getDatabase();

        String selectQuery = "SELECT *" +
                " FROM " + themesTable + " WHERE " + themeIdColumn + " = " + themeId;

        // The object is made before the lookup but only returned when a row is found.
        ThemeItem themeObj = new ThemeItem();

        Cursor cursor = db.rawQuery(selectQuery, null);
        // An id with no row gives null.
        if (cursor == null || (!cursor.moveToFirst())) {
            cursor.close();
            return null;
        }


        themeObj.setThemeId(cursor.getInt(cursor.getColumnIndex(themeIdColumn)));
        themeObj.setThemeName(cursor.getString(cursor.getColumnIndex(themeNameColumn)));
        themeObj.setZipUrlOffline(cursor.getString(cursor.getColumnIndex(themeZipUrlOfflineColumn)));
        themeObj.setZipUrlOnline(cursor.getString(cursor.getColumnIndex(themeZipUrlOnlineColumn)));
        themeObj.setJsonUrlOnline(cursor.getString(cursor.getColumnIndex(themeJsonUrlOnlineColumn)));
        themeObj.setReplaceableImgCount(cursor.getInt(cursor.getColumnIndex(themeReplaceableImgCountColumn)));
        themeObj.setNoReplaceableImg(cursor.getString(cursor.getColumnIndex(themeNoReplaceableImgColumn)));
        themeObj.setDuration(cursor.getInt(cursor.getColumnIndex(themeDurationColumn)));
        themeObj.setThumbUrlOnline(cursor.getString(cursor.getColumnIndex(themeThumbUrlOnlineColumn)));
        themeObj.setGifUrlOnline(cursor.getString(cursor.getColumnIndex(themeGifUrlOnlineColumn)));
        themeObj.setVideoUrlOnline(cursor.getString(cursor.getColumnIndex(themeVideoUrlOnlineColumn)));
        themeObj.setSongUrlOffline(cursor.getString(cursor.getColumnIndex(themeSongUrlOfflineColumn)));
        themeObj.setSongUrlOnline(cursor.getString(cursor.getColumnIndex(themeSongUrlOnlineColumn)));
        themeObj.setCategoryName(cursor.getString(cursor.getColumnIndex(categoryNameColumn)));
        themeObj.setViewsCount(cursor.getInt(cursor.getColumnIndex(viewsCountColumn)));
        themeObj.setIsThemeDownloaded(cursor.getInt(cursor.getColumnIndex(isThemeDownloadedColumn)));
        themeObj.setThemeType(cursor.getInt(cursor.getColumnIndex(themeTypeColumn)));
        themeObj.setIsStSupport(cursor.getInt(cursor.getColumnIndex(isStSupportColumn)));
        themeObj.setReplaceStImg(cursor.getString(cursor.getColumnIndex(replaceStImgColumn)));
        themeObj.setDefaultStPath(cursor.getString(cursor.getColumnIndex(defaultStPathColumn)));
        cursor.close();


        return themeObj;
    }


    /**
     * DISTINCT collapses repeated names into one entry: rows with A, A and B give A and B, and
     * rows with no category give a single null entry. Order is unspecified. The result has only
     * one column, so it is read by index 0.
     */
    public List<String> getCategoryNames() {
        SQLiteDatabase db = this.getDatabase();
        List<String> categoryName = new ArrayList<>();
        Cursor cursor = db.rawQuery("SELECT DISTINCT " + categoryNameColumn + " FROM " + themesTable, null);

        if (cursor != null && cursor.moveToFirst()) {
            if (cursor.moveToFirst()) {
                do {
                    categoryName.add(cursor.getString(0));
                } while (cursor.moveToNext());

                cursor.close();

            }
        } else {
            cursor.close();
        }
        return categoryName;
    }


    /**
     * Writes only the offline zip path, the offline song path and the downloaded flag from
     * DownloadInfo; every other theme column, views included, keeps its value. An unknown id
     * changes no row.
     */
    public void updateTheme(int themeId, DownloadInfo downloadInfo) {
        SQLiteDatabase db = this.getDatabase();

        ContentValues values = new ContentValues();

        values.put(themeZipUrlOfflineColumn, downloadInfo.getZipUrlOffline());
        values.put(themeSongUrlOfflineColumn, downloadInfo.getSongUrlOffline());
        values.put(isThemeDownloadedColumn, downloadInfo.getIsDownloaded());

        db.update(themesTable, values, themeIdColumn + "=" + themeId, null);

    }


    /**
     * True when at least one row's theme_name equals the bound name exactly. The column name is
     * written literally in this SQL instead of taken from themeNameColumn, so renaming that field
     * does not change this query.
     */
    public boolean hasThemeName(String name) {
        SQLiteDatabase db = this.getDatabase();


        Cursor cursor = db.rawQuery("SELECT * FROM " + themesTable + " WHERE theme_name = ?", new String[]{String.valueOf(name)});

        int count = cursor.getCount();
        cursor.close();

        return count > 0;
    }

    /**
     * Any nonzero is_theme_downloaded counts as downloaded: 1 gives true and 0 gives false, and an
     * id with no row gives false. The loop keeps the value of the last row it sees, which is the
     * only row since theme_id is unique. The column name theme_id is typed into this SQL rather
     * than taken from themeIdColumn.
     */
    public boolean isThemeDownloaded(int themeId) {

        SQLiteDatabase db = this.getDatabase();
        // A null handle is reported as not downloaded.
        if(db == null)
            return false;

        Cursor cursor = db.rawQuery("SELECT * FROM " + themesTable + " WHERE theme_id = " + themeId, null);

        if (cursor == null || (!cursor.moveToFirst()))
            cursor.close();

        boolean updated = false;
        if (cursor.moveToFirst()) {
            do {

                int result = cursor.getInt(cursor.getColumnIndex(isThemeDownloadedColumn));
                updated = result != 0;

            } while (cursor.moveToNext());

            cursor.close();

        }


        return updated;

    }

    //SONG*************
    public void insertSong(MusicTrack musicTrackObj) {

        // As in insertTheme, a song_id already stored makes insert return -1, which is ignored, so
        // the old row is kept; hasSong tells whether the id is taken before inserting.
        SQLiteDatabase db = this.getDatabase();

        ContentValues values = new ContentValues();

        values.put(songIdColumn, musicTrackObj.getSongId());
        values.put(songNameColumn, musicTrackObj.getSongName());
        values.put(songUrlOnlineColumn, musicTrackObj.getSongUrlOnline());
        values.put(songUrlOfflineColumn, musicTrackObj.getSongUrlOffline());
        values.put(songAttributionTitleColumn, musicTrackObj.getAttributionTitle());
        values.put(songAttributionColumn, musicTrackObj.getAttribution());
        values.put(isSongDownloadedColumn, musicTrackObj.getIsSongDownloaded());

        db.insert(songsTable, null, values);

    }


    /**
     * Sets only the offline path and downloaded flag of the song with this id; its name, online
     * URL and attribution texts stay unchanged, and an unknown id changes nothing.
     */
    public void updateSong(int songId, DownloadInfo downloadInfo) {
        SQLiteDatabase db = this.getDatabase();

        ContentValues values = new ContentValues();

        values.put(songUrlOfflineColumn, downloadInfo.getSongUrlOffline());
        values.put(isSongDownloadedColumn, downloadInfo.getIsDownloaded());

        db.update(songsTable, values, songIdColumn + "=" + songId, null);

    }


    /**
     * Builds one SongAttribution per song row holding only its title and attribution text, in no
     * stated order.
     */
    public ArrayList<SongAttribution> getSongAttributions() {

        ArrayList<SongAttribution> array_list = new ArrayList<>();

        String selectQuery = "SELECT * FROM " + songsTable;


        Cursor cursor = getDatabase().rawQuery(selectQuery, null);

        // On an empty table moveToFirst fails and isAfterLast is already true, so the loop body
        // never runs and an empty list comes back.
        cursor.moveToFirst();
        while (!cursor.isAfterLast()) {
            SongAttribution songObj = new SongAttribution();
            songObj.setTitle(cursor.getString(cursor.getColumnIndex(songAttributionTitleColumn)));
            songObj.setAttribution(cursor.getString(cursor.getColumnIndex(songAttributionColumn)));
            array_list.add(songObj);
            cursor.moveToNext();
        }
        cursor.close();

        return array_list;
    }


    /**
     * True when a song row with this id exists, judged by the cursor's row count; song_id is the
     * primary key, so the count is 0 or 1.
     */
    public boolean hasSong(int musicId) {
        SQLiteDatabase db = this.getDatabase();
        if(db == null)
            return true;

        Cursor cursor = db.rawQuery("SELECT * FROM " + songsTable + " WHERE song_id = " + musicId, null);
        if (cursor.getCount() > 0) {
            cursor.close();
            return true;
        } else {
            cursor.close();
            return false;
        }
    }

    /**
     * Reads is_song_downloaded for the id and treats any nonzero value as downloaded, the same way
     * isThemeDownloaded reads the theme flag; an id with no row gives false.
     */
    public boolean isSongDownloaded(int songId) {
        SQLiteDatabase db = this.getDatabase();
        if(db == null)
            return true;


        Cursor cursor = db.rawQuery("SELECT * FROM " + songsTable + " WHERE song_id = " + songId, null);

        if (cursor == null || (!cursor.moveToFirst()))
            cursor.close();

        boolean updated = false;
        if (cursor.moveToFirst()) {
            do {

                int result = cursor.getInt(cursor.getColumnIndex(isSongDownloadedColumn));
                updated = result != 0;

            } while (cursor.moveToNext());

            cursor.close();

        }

        return updated;
    }

    /**
     * Copies the single matching row into a new MusicTrack; song_id is the primary key, so at most
     * one row matches.
     */
    public MusicTrack getSong(int songId) {
        SQLiteDatabase db = this.getDatabase();


        String selectQuery = "SELECT * FROM " + songsTable + " WHERE song_id = " + songId;

        MusicTrack song = new MusicTrack();

        Cursor cursor = db.rawQuery(selectQuery, null);
        // Like getTheme, an id with no row gives null.
        if (cursor == null || (!cursor.moveToFirst())) {
            cursor.close();
            return null;
        }

        song.setSongId(cursor.getInt(cursor.getColumnIndex(songIdColumn)));
        song.setSongName(cursor.getString(cursor.getColumnIndex(songNameColumn)));
        song.setSongUrlOnline(cursor.getString(cursor.getColumnIndex(songUrlOnlineColumn)));
        song.setSongUrlOffline(cursor.getString(cursor.getColumnIndex(songUrlOfflineColumn)));
        song.setAttributionTitle(cursor.getString(cursor.getColumnIndex(songAttributionTitleColumn)));
        song.setAttribution(cursor.getString(cursor.getColumnIndex(songAttributionColumn)));
        song.setIsSongDownloaded(cursor.getInt(cursor.getColumnIndex(isSongDownloadedColumn)));
        cursor.close();

        return song;
    }

    /**
     * Returns all stored tracks in no stated order. The table has no column for playback state, so
     * every track starts with playing set to false.
     */
    public ArrayList<MusicTrack> getSongs() {
        ArrayList<MusicTrack> array_list = new ArrayList<>();

        String selectQuery = "SELECT * FROM " + songsTable;
        SQLiteDatabase db = this.getDatabase();

        Cursor cursor = db.rawQuery(selectQuery, null);

        if (cursor != null && cursor.moveToFirst()) {
            if (cursor.moveToFirst()) {
                do {
                    MusicTrack song = new MusicTrack();
                    song.setSongId(cursor.getInt(cursor.getColumnIndex(songIdColumn)));
                    song.setSongName(cursor.getString(cursor.getColumnIndex(songNameColumn)));
                    song.setSongUrlOnline(cursor.getString(cursor.getColumnIndex(songUrlOnlineColumn)));
                    song.setSongUrlOffline(cursor.getString(cursor.getColumnIndex(songUrlOfflineColumn)));
                    song.setAttribution(cursor.getString(cursor.getColumnIndex(songAttributionColumn)));
                    song.setAttributionTitle(cursor.getString(cursor.getColumnIndex(songAttributionTitleColumn)));
                    song.setIsSongDownloaded(cursor.getInt(cursor.getColumnIndex(isSongDownloadedColumn)));
                    song.setPlaying(false);
                    array_list.add(song);

                } while (cursor.moveToNext());

                cursor.close();
            }
        } else {
            cursor.close();
        }

        return array_list;
    }


    /**
     * Counts rows by running a full SELECT and reading the cursor's count; an empty table gives 0.
     */
    public int getSongCount() {
        String selectQuery = "SELECT  * FROM " + songsTable;
        SQLiteDatabase db = this.getDatabase();
        Cursor cursor = db.rawQuery(selectQuery, null);
        int count = cursor.getCount();
        cursor.close();
        return count;

    }


    /**
     * Inserts a new row on every call, even for a theme already marked, because favourite_theme_id
     * is not unique: calling twice for theme 7 stores two rows, getFavouriteThemeIds then lists 7
     * twice, and one removeFavourite call clears both.
     */
    public void addFavourite(int themeId) {
        SQLiteDatabase db = this.getDatabase();

        ContentValues values = new ContentValues();
        values.put(favouriteThemeIdColumn, themeId);

        db.insert(favouriteTable, null, values);

    }

    /**
     * The id goes in as a bound text argument; the column has INTEGER affinity, so SQLite converts
     * the text before comparing and "7" matches rows holding 7.
     */
    public boolean removeFavourite(int theme_id) {

        // This deletes every favourite row for the theme and reports true if at least one existed.
        return getDatabase().delete(favouriteTable, favouriteThemeIdColumn + "=?", new String[]{"" + theme_id}) > 0;
    }


    /**
     * Returns the theme id of every favourite row, duplicates included, in no stated order. The
     * ids are not checked against the themes table, so one may name a theme that is not stored.
     */
    public List<Integer> getFavouriteThemeIds() {

        List<Integer> array_list = new ArrayList<>();

        String selectQuery = "SELECT * FROM " + favouriteTable;

        SQLiteDatabase db = this.getDatabase();

        Cursor cursor = db.rawQuery(selectQuery, null);

        if (cursor != null && cursor.moveToFirst()) {
            // looping through all rows and adding to list
            if (cursor.moveToFirst()) {
                do {
                    // Only the theme id is collected; the favourite_id that SQLite assigned is not
                    // returned.
                    array_list.add(cursor.getInt(cursor.getColumnIndex(favouriteThemeIdColumn)));
                } while (cursor.moveToNext());

                cursor.close();
            }
        } else {
            cursor.close();
        }
        return array_list;

    }


    /**
     * True when at least one favourite row holds this theme id; the count comes from getCount,
     * which does not depend on where the cursor is positioned.
     */
    public boolean isFavourite(int themeId) {
        SQLiteDatabase db = this.getDatabase();


        String selectQuery = "SELECT * FROM " + favouriteTable + " WHERE " + favouriteThemeIdColumn + " = " + themeId;

        Cursor cursor = db.rawQuery(selectQuery, null);

        if (cursor == null || (!cursor.moveToFirst()))
            cursor.close();

        int count = cursor.getCount();
        cursor.close();
        return count > 0;
    }


}
