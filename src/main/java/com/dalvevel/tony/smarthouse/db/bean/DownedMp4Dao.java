/*
 * Maps DownedMp4 entities to rows of the DOWNED_MP4 table for greenDAO, with an optional integer
 * primary key and one text column for the MP4 file name. greenDAO calls bindValues to write an
 * entity into a prepared insert or update statement. It calls readKey and readEntity to turn
 * cursor rows back into objects, and updateKeyAfterInsert to copy the new row id into the entity.
 * Column order is fixed by the Properties ordinals, which both the bind indexes and the cursor
 * offsets follow.
 */
package com.dalvevel.tony.smarthouse.db.bean;

import android.database.Cursor;
import android.database.sqlite.SQLiteStatement;

import org.greenrobot.greendao.AbstractDao;
import org.greenrobot.greendao.Property;
import org.greenrobot.greendao.internal.DaoConfig;
import org.greenrobot.greendao.database.Database;
import org.greenrobot.greendao.database.DatabaseStatement;

public class DownedMp4Dao extends AbstractDao<DownedMp4, Long> {

    public static final String TABLENAME = "DOWNED_MP4";

    public static class Properties {
        /**
         * The ordinal 0 is the cursor offset used for this column in readKey and readEntity, and
         * bind index 1 in bindValues.
         */
        public final static Property Id = new Property(0, Long.class, "id", true, "_id");
        public final static Property Mp4FileName = new Property(1, String.class, "mp4FileName", false, "MP4_FILE_NAME");
    }

    public DownedMp4Dao(DaoConfig config, DaoSession daoSession) {
        super(config, daoSession);
    }

    public static void createTable(Database db, boolean ifNotExists) {
        String constraint = ifNotExists? "IF NOT EXISTS ": "";
        // With ifNotExists the statement becomes CREATE TABLE IF NOT EXISTS, so it can run again
        // against an existing schema without failing.
        db.execSQL("CREATE TABLE " + constraint + "\"DOWNED_MP4\" (" +
                "\"_id\" INTEGER PRIMARY KEY ," +
                "\"MP4_FILE_NAME\" TEXT);");
    }

    @Override
    protected final void bindValues(DatabaseStatement stmt, DownedMp4 entity) {
        // Clearing first lets a null field stay SQL NULL, instead of keeping a value bound for an
        // earlier entity on the same statement.
        stmt.clearBindings();

        Long id = entity.getId();
        // A null id is left unbound, so SQLite picks the rowid for this INTEGER PRIMARY KEY on
        // insert.
        if (id != null) {
            stmt.bindLong(1, id);
        }

        String mp4FileName = entity.getMp4FileName();
        if (mp4FileName != null) {
            stmt.bindString(2, mp4FileName);
        }
    }

    @Override
    protected final void bindValues(SQLiteStatement stmt, DownedMp4 entity) {
        stmt.clearBindings();

        Long id = entity.getId();
        if (id != null) {
            stmt.bindLong(1, id);
        }

        String mp4FileName = entity.getMp4FileName();
        if (mp4FileName != null) {
            stmt.bindString(2, mp4FileName);
        }
    }

    @Override
    public Long readKey(Cursor cursor, int offset) {
        return cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0);
    }

    @Override
    public DownedMp4 readEntity(Cursor cursor, int offset) {
        // The constructor arguments must follow the property ordinals: offset+0 is the id and
        // offset+1 is the file name.
        DownedMp4 entity = new DownedMp4(
            cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0),
            cursor.isNull(offset + 1) ? null : cursor.getString(offset + 1)
        );
        return entity;
    }

    @Override
    public void readEntity(Cursor cursor, DownedMp4 entity, int offset) {
        entity.setId(cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0));
        entity.setMp4FileName(cursor.isNull(offset + 1) ? null : cursor.getString(offset + 1));
    }

    @Override
    protected final Long updateKeyAfterInsert(DownedMp4 entity, long rowId) {
        // After an insert the generated rowid is written back into the entity, so later updates
        // and deletes can find its row.
        entity.setId(rowId);
        return rowId;
    }

    @Override
    public Long getKey(DownedMp4 entity) {
        if(entity != null) {
            return entity.getId();
        } else {
            return null;
        }
    }

    @Override
    public boolean hasKey(DownedMp4 entity) {
        return entity.getId() != null;
    }

    @Override
    protected final boolean isEntityUpdateable() {
        return true;
    }
}
