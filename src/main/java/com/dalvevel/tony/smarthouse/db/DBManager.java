/*
 * Gives the app one shared access point to the SQLite file device.db, which stores camera device
 * records and downloaded MP4 records. getInstance builds the single DBManager lazily. Each CRUD
 * method then opens the database through HMROpenHelper, wraps it in a new DaoMaster and
 * DaoSession, and hands the work to the matching greenDAO DAO. Every call builds a fresh session,
 * so no entity cache carries over from one call to the next. Writes go through the writable
 * database and queries through the readable one, and the bulk deletes first load every row and
 * then delete each one through the single-row delete methods.
 */
package com.dalvevel.tony.smarthouse.db;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;

import com.dalvevel.tony.smarthouse.db.bean.CameraDevice;
import com.dalvevel.tony.smarthouse.db.bean.CameraDeviceDao;
import com.dalvevel.tony.smarthouse.db.bean.DaoMaster;
import com.dalvevel.tony.smarthouse.db.bean.DaoSession;
import com.dalvevel.tony.smarthouse.db.bean.DownedMp4;
import com.dalvevel.tony.smarthouse.db.bean.DownedMp4Dao;
import com.dalvevel.tony.smarthouse.db.helper.HMROpenHelper;

import java.util.List;

import org.greenrobot.greendao.query.QueryBuilder;

public class DBManager {

    /**
     * Both database getters and the constructor pass this one name, so every method works on the
     * same file.
     */
    private final static String dbName = "device.db";
    /**
     * Holds the application context taken in getInstance, so the singleton does not keep the
     * caller's Activity or Service alive.
     */
    private Context context;
    private HMROpenHelper openHelper;
    private static DBManager dbManager;

    /**
     * Private, so getInstance is the only way to get an instance.
     */
    private DBManager(Context context) {
        this.context = context;
        openHelper = new HMROpenHelper(context, dbName, null);
    }

    /**
     * The outer null check skips the lock once the instance exists, and the second check inside
     * the class lock stops two threads that both saw null from each building one. After the first
     * call, the context argument is ignored.
     */
    public static DBManager getInstance(Context context) {
        if (dbManager == null) {
            synchronized (DBManager.class) {
                if (dbManager == null) {
                    dbManager = new DBManager(context.getApplicationContext());
                }
            }
        }
        return dbManager;
    }


    private SQLiteDatabase getReadableDatabase() {
        // Rebuilds the helper with the same file name if the field is null before opening the
        // database.
        if (openHelper == null) {
            openHelper = new HMROpenHelper(context, dbName, null);
        }
        return openHelper.getReadableDatabase();
    }

    private SQLiteDatabase getWriteableDatabase() {
        if (openHelper == null) {
            openHelper = new HMROpenHelper(context, dbName, null);
        }
        return openHelper.getWritableDatabase();
    }


    /**
     * greenDAO's save inserts when the DAO finds no key on the entity and updates the row
     * otherwise.
     */
    public void saveDevice(CameraDevice device) {
        DaoMaster master = new DaoMaster(getWriteableDatabase());
        DaoSession daoSession = master.newSession();
        CameraDeviceDao cameraDeviceDao = daoSession.getCameraDeviceDao();
        cameraDeviceDao.save(device);
    }

    public void saveDownedMp4File(DownedMp4 mp4File) {
        DaoMaster master = new DaoMaster(getWriteableDatabase());
        DaoSession daoSession = master.newSession();
        DownedMp4Dao downedMp4Dao = daoSession.getDownedMp4Dao();
        downedMp4Dao.save(mp4File);
    }

    /**
     * Unlike saveDevice, this always issues an INSERT, whatever key the device carries.
     */
    public void insertDevice(CameraDevice device) {
        DaoMaster master = new DaoMaster(getWriteableDatabase());

        DaoSession daoSession = master.newSession();
        CameraDeviceDao cameraDeviceDao = daoSession.getCameraDeviceDao();
        cameraDeviceDao.insert(device);
    }

    public void insertDownedMp4File(DownedMp4 mp4File) {
        DaoMaster master = new DaoMaster(getWriteableDatabase());

        DaoSession daoSession = master.newSession();
        DownedMp4Dao downedMp4Dao = daoSession.getDownedMp4Dao();
        downedMp4Dao.insert(mp4File);
    }

    public void deleteDevice(CameraDevice device) {
        DaoMaster master = new DaoMaster(getWriteableDatabase());
        DaoSession daoSession = master.newSession();
        CameraDeviceDao cameraDeviceDao = daoSession.getCameraDeviceDao();
        cameraDeviceDao.delete(device);
    }

    public void deleteDownedMp4File(DownedMp4 mp4File) {
        DaoMaster master = new DaoMaster(getWriteableDatabase());
        DaoSession daoSession = master.newSession();
        DownedMp4Dao downedMp4Dao = daoSession.getDownedMp4Dao();
        downedMp4Dao.delete(mp4File);
    }


    /**
     * Updates the row matched by the entity's key.
     */
    public void updateDevice(CameraDevice device) {
        DaoMaster master = new DaoMaster(getWriteableDatabase());
        DaoSession daoSession = master.newSession();
        CameraDeviceDao cameraDeviceDao = daoSession.getCameraDeviceDao();
        cameraDeviceDao.update(device);
    }

    public void updateDownedMp4File(DownedMp4 mp4File) {
        DaoMaster master = new DaoMaster(getWriteableDatabase());
        DaoSession daoSession = master.newSession();
        DownedMp4Dao downedMp4Dao = daoSession.getDownedMp4Dao();
        downedMp4Dao.update(mp4File);
    }

    public List<CameraDevice> queryAllList() {
        DaoMaster master = new DaoMaster(getReadableDatabase());
        DaoSession daoSession = master.newSession();
        CameraDeviceDao cameraDeviceDao = daoSession.getCameraDeviceDao();
        QueryBuilder<CameraDevice> queryBuilder = cameraDeviceDao.queryBuilder();
        return queryBuilder.list();
    }

    public List<DownedMp4> queryAllMp4() {
        DaoMaster master = new DaoMaster(getReadableDatabase());
        DaoSession daoSession = master.newSession();
        DownedMp4Dao downedMp4Dao = daoSession.getDownedMp4Dao();
        QueryBuilder<DownedMp4> downedMp4QueryBuilder = downedMp4Dao.queryBuilder();
        return downedMp4QueryBuilder.list();
    }

    /**
     * unique() returns null when no row has this deviceId and throws if more than one row matches.
     */
    public CameraDevice queryDevice(String deviceId) {
        DaoMaster master = new DaoMaster(getReadableDatabase());
        DaoSession daoSession = master.newSession();
        CameraDeviceDao cameraDeviceDao = daoSession.getCameraDeviceDao();
        QueryBuilder<CameraDevice> cameraDeviceQueryBuilder = cameraDeviceDao.queryBuilder();
        return cameraDeviceQueryBuilder.where(CameraDeviceDao.Properties.DeviceId.eq(deviceId)).unique();
    }

    public DownedMp4 queryDownedMp4(String mp4File) {
        DaoMaster master = new DaoMaster(getReadableDatabase());
        DaoSession daoSession = master.newSession();
        DownedMp4Dao downedMp4Dao = daoSession.getDownedMp4Dao();
        QueryBuilder<DownedMp4> downedMp4QueryBuilder = downedMp4Dao.queryBuilder();
        return downedMp4QueryBuilder.where(DownedMp4Dao.Properties.Mp4FileName.eq(mp4File)).unique();
    }

    /**
     * On an empty table the loop does nothing; otherwise every deletion opens its own session.
     */
    public void deleteAllDownedFile() {
        List<DownedMp4> mp4Files = queryAllMp4();
        for (DownedMp4 downedMp4 : mp4Files) {
            deleteDownedMp4File(downedMp4);
        }
    }

    public void deleteAllList() {
        List<CameraDevice> cameraDevices = queryAllList();
        for (CameraDevice cameraDevice : cameraDevices) {
            deleteDevice(cameraDevice);
        }
    }
}
