/*
 * Opens the greenDAO database and, on a schema version change, only creates the tables that are
 * missing.
 */
package com.dalvevel.tony.smarthouse.db.helper;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;

import com.dalvevel.tony.smarthouse.db.bean.DaoMaster;

import org.greenrobot.greendao.database.Database;

public class HMROpenHelper extends DaoMaster.OpenHelper {

    public HMROpenHelper(Context context, String name, SQLiteDatabase.CursorFactory factory) {
        super(context, name, factory);
    }

    @Override
    public void onUpgrade(Database db, int oldVersion, int newVersion) {
        // Each table is created with IF NOT EXISTS, so existing tables keep their rows and their
        // old columns unchanged.
        DaoMaster.createAllTables(db, true);
    }
}
