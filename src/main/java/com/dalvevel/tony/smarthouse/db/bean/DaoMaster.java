/*
 * Sets up the database layer: it wraps a SQLiteDatabase, registers both DAO classes, and opens
 * sessions that hand out their DAOs. The nested OpenHelper creates all tables when the database is
 * first created.
 */
package com.dalvevel.tony.smarthouse.db.bean;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteDatabase.CursorFactory;

import org.greenrobot.greendao.AbstractDaoMaster;
import org.greenrobot.greendao.database.Database;
import org.greenrobot.greendao.database.DatabaseOpenHelper;
import org.greenrobot.greendao.database.StandardDatabase;
import org.greenrobot.greendao.identityscope.IdentityScopeType;

public class DaoMaster extends AbstractDaoMaster {
    /**
     * Given to both the master and OpenHelper, where Android compares it with the stored database
     * version.
     */
    public static final int SCHEMA_VERSION = 1;

    /**
     * Creates the DownedMp4 and CameraDevice tables. With ifNotExists false, it fails if either
     * table already exists.
     */
    public static void createAllTables(Database db, boolean ifNotExists) {
        DownedMp4Dao.createTable(db, ifNotExists);
        CameraDeviceDao.createTable(db, ifNotExists);
    }

    /**
     * Each registered class gets a config in daoConfigMap, which newSession passes on.
     */
    public DaoMaster(SQLiteDatabase db) {
        super(new StandardDatabase(db), SCHEMA_VERSION);
        registerDaoClass(DownedMp4Dao.class);
        registerDaoClass(CameraDeviceDao.class);
    }

    /**
     * Uses the Session identity scope, so within one session, loading the same key returns the
     * same object.
     */
    public DaoSession newSession() {
        return new DaoSession(db, IdentityScopeType.Session, daoConfigMap);
    }

    public DaoSession newSession(IdentityScopeType type) {
        return new DaoSession(db, type, daoConfigMap);
    }

    public static abstract class OpenHelper extends DatabaseOpenHelper {
        public OpenHelper(Context context, String name, CursorFactory factory) {
            super(context, name, factory, SCHEMA_VERSION);
        }

        @Override
        public void onCreate(Database db) {
            // Runs only for a new database, which has no tables yet.
            createAllTables(db, false);
        }
    }
}
