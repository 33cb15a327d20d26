/*
 * A SQLite store with one row per saved file, keyed by path and shared as a process-wide singleton
 * built on the application context. save maps an AudioParameters onto the row's columns and
 * replaces any row with the same path; query maps rows back in COLUMNS order, newest last_modified
 * first. getSavedAudios and getPendingAudios check each row against the file system, and
 * removeAudios and updateAudios delete by path, so callers can prune the entries of files that
 * vanished.
 */
package unnamed;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import com.meldevex.mp3cutter.ringtonemaker.model.AudioParameters;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

/**
 * The AudioParameters of every file the app saved, keyed by path.
 */
public class AudioDatabase extends SQLiteOpenHelper {
    private static final String TABLE = "audios";
    /**
     * query reads the cursor by column index, so this order must match the positions read there.
     */
    private static final String[] COLUMNS = {"path", "name", "title", "artist", "album", "genre", "format",
            "bitrate", "sample_rate", "channels", "duration", "size", "last_modified", "has_audio"};
    /**
     * Created once; the synchronized getInstance keeps two threads from each building one.
     */
    private static AudioDatabase instance;

    private AudioDatabase(Context context) {
        super(context, "audios.db", null, 1);
    }

    public static synchronized AudioDatabase getInstance(Context context) {
        if (instance == null) {
            // Holding the application context keeps the singleton from keeping an activity alive.
            instance = new AudioDatabase(context.getApplicationContext());
        }
        return instance;
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        // path is the primary key, which is what makes CONFLICT_REPLACE in save act as an upsert.
        db.execSQL("CREATE TABLE " + TABLE + " (path TEXT PRIMARY KEY, name TEXT, title TEXT, artist TEXT,"
                + " album TEXT, genre TEXT, format TEXT, bitrate TEXT, sample_rate TEXT, channels INTEGER,"
                + " duration INTEGER, size INTEGER, last_modified INTEGER, has_audio INTEGER)");
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
    }

    /**
     * Inserts the entry, or replaces the one with the same path.
     */
    public void save(AudioParameters parameters) {
        ContentValues values = new ContentValues();
        values.put("path", parameters.getPath());
        values.put("name", parameters.getName());
        values.put("title", parameters.getTitle());
        values.put("artist", parameters.getArtist());
        values.put("album", parameters.getAlbum());
        values.put("genre", parameters.getGenre());
        values.put("format", parameters.getFormatInfo());
        values.put("bitrate", parameters.getBitrate());
        values.put("sample_rate", parameters.getSampleRate());
        values.put("channels", parameters.getChannels());
        values.put("duration", parameters.getDurationMs());
        values.put("size", parameters.getSize());
        values.put("last_modified", parameters.getLastModified());
        values.put("has_audio", parameters.hasAudio() ? 1 : 0);
        // CONFLICT_REPLACE deletes the old row with this path and inserts the new one, so no field
        // of the old entry survives.
        getWritableDatabase().insertWithOnConflict(TABLE, null, values, SQLiteDatabase.CONFLICT_REPLACE);
    }

    private ArrayList<AudioParameters> query(String selection, String[] args) {
        ArrayList<AudioParameters> list = new ArrayList<>();
        // Ordering by last_modified descending is what makes every list returned here newest
        // first.
        Cursor cursor = getReadableDatabase().query(TABLE, COLUMNS, selection, args, null, null,
                "last_modified DESC");
        try {
            while (cursor.moveToNext()) {
                AudioParameters parameters = new AudioParameters();
                parameters.setPath(cursor.getString(0));
                parameters.setName(cursor.getString(1));
                parameters.setTitle(cursor.getString(2));
                parameters.setArtist(cursor.getString(3));
                parameters.setAlbum(cursor.getString(4));
                parameters.setGenre(cursor.getString(5));
                parameters.setFormatInfo(cursor.getString(6));
                parameters.setBitrate(cursor.getString(7));
                parameters.setSampleRate(cursor.getString(8));
                parameters.setChannels(cursor.getInt(9));
                parameters.setDurationMs(cursor.getLong(10));
                // The end point is set to the full duration, so a loaded entry's end equals its
                // whole length.
                parameters.setEndMs(cursor.getLong(10));
                parameters.setSize(cursor.getLong(11));
                parameters.setLastModified(cursor.getLong(12));
                parameters.setHasAudio(cursor.getInt(13) != 0);
                list.add(parameters);
            }
        } finally {
            // Closed in finally so that a failure while mapping a row does not leak the cursor.
            cursor.close();
        }
        return list;
    }

    /**
     * Null when the path has no entry.
     */
    public AudioParameters findParameters(String path) {
        // String.valueOf turns a null path into the text "null", so it is queried as that text
        // instead of being bound as null.
        List<AudioParameters> list = query("path = ?", new String[]{String.valueOf(path)});
        // path is unique, so the list holds at most one entry.
        return list.isEmpty() ? null : list.get(0);
    }

    /**
     * Every saved file that still exists, newest first; the entries of files that are gone are
     * removed.
     */
    public ArrayList<AudioParameters> getSavedAudios() {
        ArrayList<AudioParameters> list = query(null, null);
        ArrayList<String> missingPaths = new ArrayList<>();
        // Walking backwards lets remove(i) drop items without shifting the ones still to be
        // checked.
        for (int i = list.size() - 1; i >= 0; i--) {
            if (!new File(list.get(i).getPath()).exists()) {
                missingPaths.add(list.remove(i).getPath());
            }
        }
        // The vanished entries are deleted in the same call, so later queries no longer return
        // them.
        removeAudios(missingPaths);
        return list;
    }

    /**
     * Entries whose file exists but was never analysed (no duration). The paths of entries whose
     * file is gone are added to missingPaths.
     */
    public List<AudioParameters> getPendingAudios(List<String> missingPaths) {
        ArrayList<AudioParameters> pending = new ArrayList<>();
        // Unlike getSavedAudios, this deletes nothing; the caller receives the missing paths to
        // remove, for example through updateAudios.
        for (AudioParameters parameters : query(null, null)) {
            if (!new File(parameters.getPath()).exists()) {
                missingPaths.add(parameters.getPath());
            } else if (parameters.getDurationMs() <= 0) {
                pending.add(parameters);
            }
        }
        return pending;
    }

    public void removeAudios(List<String> paths) {
        SQLiteDatabase db = getWritableDatabase();
        for (String path : paths) {
            // One delete statement per path, with no shared transaction; a path that has no row
            // deletes nothing.
            db.delete(TABLE, "path = ?", new String[]{path});
        }
    }

    /**
     * Replaces the entries of the given paths with the given list.
     */
    public void updateAudios(List<String> paths, List<AudioParameters> audios) {
        // Removing first means a path in both lists ends up with its new entry, while paths only
        // in the first list are dropped.
        removeAudios(paths);
        for (AudioParameters parameters : audios) {
            save(parameters);
        }
    }
}
