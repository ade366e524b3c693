/*
 * Stores the app's records in a local SQLite database through one lazily created helper. New
 * videos and new images go in two tables with identical columns, split-video entries in a third,
 * and streaming server settings in a fourth. Callers pass a NamedItem to save or delete, and its
 * runtime type picks both the table and the key column. The list and lookup methods read rows back
 * into those same item types. Every public method is synchronized on the helper and opens the
 * database with getReadableDatabase, and most of them close it before returning, so each call
 * reopens it.
 */
package unnamed;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import androidx.annotation.Nullable;

import com.welrolin.screenrecorder.application.ScreenRecorderApp;
import com.welrolin.screenrecorder.live.rtmp.bean.RTMPServerInfo;

import java.util.ArrayList;
import java.util.List;

public class XRecorderDbHelper extends SQLiteOpenHelper {
    /**
     * Assigned afresh by save and delete before each use; the read methods shadow it with a local
     * variable of the same name and never touch it.
     */
    public static SQLiteDatabase database;
    /**
     * Created on the first call to getInstance and never reset afterwards.
     */
    private static XRecorderDbHelper instance;

    public XRecorderDbHelper(@Nullable Context context, @Nullable String name, @Nullable SQLiteDatabase.CursorFactory factory, int version) {
        super(context, name, factory, version);
    }

    /**
     * Synchronized so that concurrent first calls build only one helper, bound to the file
     * XRecorder.db at schema version 2 through the application context.
     */
    public static synchronized XRecorderDbHelper getInstance() {
        if (instance == null) {
            // Version 2 is what sends older files through onUpgrade, so raising it needs a
            // matching branch there.
            instance = new XRecorderDbHelper(ScreenRecorderApp.getAppContext(), "XRecorder.db", null, 2);
        }
        return instance;
    }

    @Override
    public void onCreate(SQLiteDatabase sqLiteDatabase) {
        // Runs only when the file does not exist yet. The name columns are not unique in the
        // schema, so the update-then-insert in save is what keeps image and video rows to one per
        // name.
        sqLiteDatabase.execSQL("CREATE TABLE IF NOT EXISTS db_new_video (id INTEGER PRIMARY KEY AUTOINCREMENT, name VARCHAR, reserveTime VARCHAR, haveWatched INTEGER);");
        sqLiteDatabase.execSQL("CREATE TABLE IF NOT EXISTS db_new_img (id INTEGER PRIMARY KEY AUTOINCREMENT, name VARCHAR, reserveTime VARCHAR, haveWatched INTEGER);");
        // Here name holds the FontItem label, parentName its name and cusIndex its size, the same
        // mapping that save and the readers use.
        sqLiteDatabase.execSQL("CREATE TABLE IF NOT EXISTS db_split_video (id INTEGER PRIMARY KEY AUTOINCREMENT, parentName VARCHAR, name VARCHAR, cusIndex INTEGER);");
        // Shared with onUpgrade so that fresh installs and upgraded version-1 files end up with
        // the same server table definition.
        createRtmpServerTable(sqLiteDatabase);
    }

    @Override
    public void onUpgrade(SQLiteDatabase sqLiteDatabase, int oldVersion, int newVersion) {
        // Databases from version 1 lack the RTMP server table
        if (oldVersion == 1) {
            // A version-1 file moving to 2 only needs this table, because the other three already
            // exist; any other oldVersion changes nothing.
            createRtmpServerTable(sqLiteDatabase);
        }
    }

    private void createRtmpServerTable(SQLiteDatabase sqLiteDatabase) {
        // createTime doubles as the row key for delete and updateServer, which match on it rather
        // than on id.
        sqLiteDatabase.execSQL("CREATE TABLE IF NOT EXISTS db_rtmp_server (id INTEGER PRIMARY KEY AUTOINCREMENT, serverAddress VARCHAR, serverKey VARCHAR, serverName VARCHAR, selected INTEGER, createTime INTEGER);");
    }

    /**
     * Performs an upsert chosen by the item's type. Image records, video records and split items
     * first update rows matching their name and insert only when none matched, so saving the same
     * name twice leaves one row holding the newer values. Server entries are inserted without a
     * lookup, so every save adds a row. An item of any other type writes nothing but still closes
     * the database.
     */
    public synchronized void save(NamedItem namedItem) {
        try {
            // Writes go through the readable handle, which SQLiteOpenHelper normally returns
            // writable unless the storage prevents it.
            database = this.getReadableDatabase();
        } catch (Exception e) {
            Analytics.logException(e);
        }

        if (database == null) return;

        ContentValues values = new ContentValues();

        if (namedItem instanceof ImageRecord) {
            values.put("name", ((ImageRecord) namedItem).getName());
            values.put("reserveTime", ((ImageRecord) namedItem).getReserveTime());
            values.put("haveWatched", ((ImageRecord) namedItem).getHaveWatched());

            String[] param = {((ImageRecord) namedItem).getName()};
            try {
                // update returns the count of changed rows, and 0 means no row has this name yet.
                // For example, a first save of "a.png" updates 0 rows and then inserts one, while
                // a second save updates 1 row and skips the insert.
                if (database.update("db_new_img", values, "name=?", param) == 0) {
                    database.insert("db_new_img", null, values);
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        } else if (namedItem instanceof RecordCreatedEvent) {
            values.put("name", ((RecordCreatedEvent) namedItem).getName());
            values.put("reserveTime", ((RecordCreatedEvent) namedItem).getReserveTime());
            values.put("haveWatched", ((RecordCreatedEvent) namedItem).getHaveWatched());

            String[] param = {((RecordCreatedEvent) namedItem).getName()};
            try {
                if (database.update("db_new_video", values, "name=?", param) == 0) {
                    database.insert("db_new_video", null, values);
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        } else if (namedItem instanceof FontItem) {
            // The FontItem name goes into parentName and its label into name, so the label is the
            // key matched below.
            values.put("parentName", ((FontItem) namedItem).getName());
            values.put("name", ((FontItem) namedItem).getLabel());
            values.put("cusIndex", ((FontItem) namedItem).getSize());

            String[] param = {((FontItem) namedItem).getLabel()};
            try {
                if (database.update("db_split_video", values, "name=?", param) == 0) {
                    database.insert("db_split_video", null, values);
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        } else if (namedItem instanceof RTMPServerInfo) {
            values.put("serverAddress", ((RTMPServerInfo) namedItem).getUrl());
            values.put("serverKey", ((RTMPServerInfo) namedItem).getKey());
            values.put("serverName", ((RTMPServerInfo) namedItem).getName());
            // Stored as 1 or 0; getServerList and getSelectedServer treat only 1 as selected.
            values.put("selected", ((RTMPServerInfo) namedItem).isSelected() ? 1 : 0);
            // delete and updateServer later match on this value, so entries sharing the same
            // createTime are changed together.
            values.put("createTime", ((RTMPServerInfo) namedItem).getCreatedAt());

            try {
                database.insert("db_rtmp_server", null, values);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        // Closing here means the next call on the helper opens the file again.
        database.close();
    }

    /**
     * Removes rows by the same key that save used: name for image and video records, label for
     * split items and createTime for servers. Any error, including a failed open, is logged, and
     * the close below still runs.
     */
    public synchronized void delete(NamedItem namedItem) {
        try {
            database = this.getReadableDatabase();
            if (database == null) return;

            if (namedItem instanceof ImageRecord) {
                String[] param = {((ImageRecord) namedItem).getName()};
                database.delete("db_new_img", "name=?", param);
            } else if (namedItem instanceof RecordCreatedEvent) {
                String[] param = {((RecordCreatedEvent) namedItem).getName()};
                database.delete("db_new_video", "name=?", param);
            } else if (namedItem instanceof FontItem) {
                String[] param = {((FontItem) namedItem).getLabel()};
                database.delete("db_split_video", "name=?", param);
            } else if (namedItem instanceof RTMPServerInfo) {
                // The long is turned into text for the selection argument, for example 1700
                // becomes "1700"; SQLite applies the column's integer affinity, so it still
                // matches the stored number.
                String[] param = {((RTMPServerInfo) namedItem).getCreatedAt() + ""};
                database.delete("db_rtmp_server", "createTime=?", param);
            }
        } catch (Exception e) {
            Analytics.logException(e);
        }

        try {
            // Guards the case where the open failed before any earlier call had set the field.
            if (database != null) {
                database.close();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Reads every row of the video or the image table, in no specified order, into new record
     * objects. A failed open yields an empty list, and a failure partway through keeps the rows
     * already read.
     */
    public synchronized List<NamedItem> getNewItems(boolean isVideo) {
        List<NamedItem> items = new ArrayList<>();

        SQLiteDatabase database = null;
        try {
            database = this.getReadableDatabase();
        } catch (Exception e) {
            Analytics.logException(e);
        }

        // Returning here skips the close, since nothing was opened.
        if (database == null) return items;

        if (isVideo) {
            Cursor c = null;
            try {
                c = database.query("db_new_video", null, null, null, null, null, null);
                if (c != null) {
                    while (c.moveToNext()) {
                        // Each column is looked up by name, so the column order in the table does
                        // not matter.
                        items.add(new RecordCreatedEvent(c.getString(c.getColumnIndex("name")), c.getString(c.getColumnIndex("reserveTime")), c.getInt(c.getColumnIndex("haveWatched"))));
                    }
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
            if (c != null) c.close();
        } else {
            Cursor c = null;
            try {
                c = database.query("db_new_img", null, null, null, null, null, null);
                if (c != null) {
                    while (c.moveToNext()) {
                        items.add(new ImageRecord(c.getString(c.getColumnIndex("name")), c.getString(c.getColumnIndex("reserveTime")), c.getInt(c.getColumnIndex("haveWatched"))));
                    }
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
            if (c != null) c.close();
        }

        database.close();

        return items;
    }

    /**
     * Performs the same scan as getNewItems but returns only the name column of each row.
     */
    public synchronized List<String> getNewItemNames(boolean isVideo) {
        List<String> items = new ArrayList<>();

        SQLiteDatabase database = null;
        try {
            database = this.getReadableDatabase();
        } catch (Exception e) {
            Analytics.logException(e);
        }

        if (database == null) return items;

        if (isVideo) {
            Cursor c = null;
            try {
                c = database.query("db_new_video", null, null, null, null, null, null);
                if (c != null) {
                    while (c.moveToNext()) {
                        items.add(c.getString(c.getColumnIndex("name")));
                    }
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
            if (c != null) c.close();
        } else {
            Cursor c = null;
            try {
                c = database.query("db_new_img", null, null, null, null, null, null);
                if (c != null) {
                    while (c.moveToNext()) {
                        items.add(c.getString(c.getColumnIndex("name")));
                    }
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
            if (c != null) c.close();
        }

        database.close();

        return items;
    }

    /**
     * Renames every row carrying oldName in the chosen table and returns true if at least one row
     * changed. It returns false when the open fails or no row matched; exceptions thrown by update
     * itself are not caught here.
     */
    public synchronized boolean renameNewItem(String oldName, String newName, boolean isVideo) {
        SQLiteDatabase database = null;
        try {
            database = this.getReadableDatabase();
        } catch (Exception e) {
            Analytics.logException(e);
        }

        if (database == null) return false;

        String[] param = {oldName};

        ContentValues values = new ContentValues();
        values.put("name", newName);

        int rst;

        if (isVideo) {
            rst = database.update("db_new_video", values, "name=?", param);
        } else {
            rst = database.update("db_new_img", values, "name=?", param);
        }

        return rst != 0;
    }

    /**
     * Overwrites all three columns of the split rows whose name equals oldName with the FontItem's
     * values, so a new label also changes the key that later lookups use.
     */
    public synchronized boolean updateSplitVideo(String oldName, FontItem fontItem) {
        SQLiteDatabase database = null;
        try {
            database = this.getReadableDatabase();
        } catch (Exception e) {
            Analytics.logException(e);
        }

        if (database == null) return false;

        String[] param = {oldName};

        ContentValues values = new ContentValues();
        values.put("parentName", fontItem.getName());
        values.put("name", fontItem.getLabel());
        values.put("cusIndex", fontItem.getSize());

        return database.update("db_split_video", values, "name=?", param) != 0;
    }

    /**
     * Starts from an empty FontItem with size 0. With several matching rows the loop overwrites it
     * each time, leaving the last row's values. With no match it returns the empty item; null
     * comes back only when the database cannot be opened.
     */
    public synchronized FontItem getSplitVideo(String chapterName) {
        FontItem fontItem = new FontItem("", "", 0);

        SQLiteDatabase database = null;
        try {
            database = this.getReadableDatabase();
        } catch (Exception e) {
            Analytics.logException(e);
        }

        if (database == null) return null;

        Cursor c = null;
        String[] param = {chapterName};
        try {
            c = database.query("db_split_video", null, "name=?", param, null, null, null);
            if (c != null) {
                while (c.moveToNext()) {
                    fontItem.setName(c.getString(c.getColumnIndex("parentName")));
                    fontItem.setLabel(c.getString(c.getColumnIndex("name")));
                    fontItem.setSize(c.getInt(c.getColumnIndex("cusIndex")));
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        if (c != null) c.close();

        database.close();

        return fontItem;
    }

    /**
     * Returns the split items with a matching parentName, largest cusIndex first; for example,
     * sizes 1, 3 and 2 come back as 3, 2, 1.
     */
    public synchronized List<NamedItem> getSplitVideosByParent(String parentName) {
        List<NamedItem> items = new ArrayList<>();

        SQLiteDatabase database = null;
        try {
            database = this.getReadableDatabase();
        } catch (Exception e) {
            Analytics.logException(e);
        }

        if (database == null) return items;

        Cursor c = null;
        String[] param = {parentName};
        try {
            c = database.query("db_split_video", null, "parentName=?", param, null, null, "cusIndex desc");
            if (c != null) {
                while (c.moveToNext()) {
                    FontItem fontItem = new FontItem(c.getString(c.getColumnIndex("parentName")), c.getString(c.getColumnIndex("name")), c.getInt(c.getColumnIndex("cusIndex")));
                    items.add(fontItem);
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        if (c != null) c.close();

        database.close();

        return items;
    }

    /**
     * Reads every split row with no ordering and returns them typed as FontItem rather than
     * NamedItem.
     */
    public synchronized List<FontItem> getAllSplitVideos() {
        List<FontItem> items = new ArrayList<>();

        SQLiteDatabase database = null;
        try {
            database = this.getReadableDatabase();
        } catch (Exception e) {
            Analytics.logException(e);
        }

        if (database == null) return items;

        Cursor c = null;
        try {
            c = database.query("db_split_video", null, null, null, null, null, null);
            if (c != null) {
                while (c.moveToNext()) {
                    int namePosition = c.getColumnIndex("name");
                    FontItem fontItem = new FontItem(c.getString(c.getColumnIndex("parentName")), c.getString(namePosition), c.getInt(c.getColumnIndex("cusIndex")));
                    items.add(fontItem);
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        if (c != null) c.close();

        database.close();

        return items;
    }

    /**
     * Finds the row by the old entry's createTime and overwrites address, key, name and selected.
     * createTime itself is left unchanged, so the entry keeps its key; the method returns true if
     * any row changed.
     */
    public synchronized boolean updateServer(RTMPServerInfo oldInfo, RTMPServerInfo newInfo) {
        SQLiteDatabase database = null;
        try {
            database = this.getReadableDatabase();
        } catch (Exception e) {
            Analytics.logException(e);
        }

        if (database == null) return false;

        String[] param = {oldInfo.getCreatedAt() + ""};

        ContentValues values = new ContentValues();
        values.put("serverAddress", newInfo.getUrl());
        values.put("serverKey", newInfo.getKey());
        values.put("serverName", newInfo.getName());
        values.put("selected", newInfo.isSelected() ? 1 : 0);

        return database.update("db_rtmp_server", values, "createTime=?", param) != 0;
    }

    /**
     * Rebuilds each server entry from its row. The constructor takes name, key, address and
     * selected in that order, and createTime is set afterwards because the constructor has no
     * argument for it.
     */
    public synchronized List<RTMPServerInfo> getServerList() {
        List<RTMPServerInfo> items = new ArrayList<>();

        SQLiteDatabase database = null;
        try {
            database = this.getReadableDatabase();
        } catch (Exception e) {
            Analytics.logException(e);
        }

        if (database == null) return items;

        Cursor c = null;
        try {
            c = database.query("db_rtmp_server", null, null, null, null, null, null);
            if (c != null) {
                while (c.moveToNext()) {
                    RTMPServerInfo info = new RTMPServerInfo(c.getString(c.getColumnIndex("serverName")), c.getString(c.getColumnIndex("serverKey")), c.getString(c.getColumnIndex("serverAddress")), c.getInt(c.getColumnIndex("selected")) == 1);
                    info.setCreatedAt(c.getLong(c.getColumnIndex("createTime")));
                    items.add(info);
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        if (c != null) c.close();

        database.close();

        return items;
    }

    /**
     * The default entry has empty strings and selected set to true, and rows with selected equal
     * to 1 overwrite its fields. When several rows are selected, the last one read wins. With none
     * it returns the empty default, and null only when the open fails.
     */
    public synchronized RTMPServerInfo getSelectedServer() {
        RTMPServerInfo info = new RTMPServerInfo("", "", "", true);

        SQLiteDatabase database = null;
        try {
            database = this.getReadableDatabase();
        } catch (Exception e) {
            Analytics.logException(e);
        }

        if (database == null) return null;

        Cursor c = null;
        // The text "1" matches the integer 1 that save stores for a selected entry.
        String[] param = {"1"};
        try {
            c = database.query("db_rtmp_server", null, "selected=?", param, null, null, null);
            if (c != null) {
                while (c.moveToNext()) {
                    info.setUrl(c.getString(c.getColumnIndex("serverAddress")));
                    info.setKey(c.getString(c.getColumnIndex("serverKey")));
                    info.setName(c.getString(c.getColumnIndex("serverName")));
                    info.setCreatedAt(c.getLong(c.getColumnIndex("createTime")));
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        if (c != null) c.close();

        database.close();

        return info;
    }

    /**
     * Returns true when the server table holds at least one row, checking only for a first row of
     * a full-table query.
     */
    public synchronized boolean hasServer() {
        SQLiteDatabase database = null;
        try {
            database = this.getReadableDatabase();
        } catch (Exception e) {
            Analytics.logException(e);
        }

        if (database == null) return false;

        boolean hasServer = false;
        Cursor c = null;
        try {
            c = database.query("db_rtmp_server", null, null, null, null, null, null);
            // On a fresh cursor, moveToNext lands on the first row, so a false result means the
            // table is empty.
            if (c != null && c.moveToNext()) {
                hasServer = true;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        if (c != null) c.close();

        database.close();

        return hasServer;
    }
}
