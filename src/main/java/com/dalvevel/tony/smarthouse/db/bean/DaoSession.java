/*
 * Bundles the two greenDAO DAOs for one open database. The constructor copies each DAO's
 * configuration from the map, gives the copy its own identity scope of the requested type, builds
 * the DAO on it and registers it by entity class.
 */
package com.dalvevel.tony.smarthouse.db.bean;

import java.util.Map;

import org.greenrobot.greendao.AbstractDao;
import org.greenrobot.greendao.AbstractDaoSession;
import org.greenrobot.greendao.database.Database;
import org.greenrobot.greendao.identityscope.IdentityScopeType;
import org.greenrobot.greendao.internal.DaoConfig;

public class DaoSession extends AbstractDaoSession {

    private final DaoConfig downedMp4DaoConfig;
    private final DaoConfig cameraDeviceDaoConfig;

    private final DownedMp4Dao downedMp4Dao;
    private final CameraDeviceDao cameraDeviceDao;

    public DaoSession(Database db, IdentityScopeType type, Map<Class<? extends AbstractDao<?, ?>>, DaoConfig>
            daoConfigMap) {
        super(db);

        // The clone keeps this session's identity scope apart from the configuration shared
        // through the map, so two sessions never share cached entities.
        downedMp4DaoConfig = daoConfigMap.get(DownedMp4Dao.class).clone();
        downedMp4DaoConfig.initIdentityScope(type);

        cameraDeviceDaoConfig = daoConfigMap.get(CameraDeviceDao.class).clone();
        cameraDeviceDaoConfig.initIdentityScope(type);

        downedMp4Dao = new DownedMp4Dao(downedMp4DaoConfig, this);
        cameraDeviceDao = new CameraDeviceDao(cameraDeviceDaoConfig, this);

        registerDao(DownedMp4.class, downedMp4Dao);
        registerDao(CameraDevice.class, cameraDeviceDao);
    }
    
    /**
     * Empties only the two identity caches; rows in the database stay as they are.
     */
    public void clear() {
        downedMp4DaoConfig.clearIdentityScope();
        cameraDeviceDaoConfig.clearIdentityScope();
    }

    public DownedMp4Dao getDownedMp4Dao() {
        return downedMp4Dao;
    }

    public CameraDeviceDao getCameraDeviceDao() {
        return cameraDeviceDao;
    }

}
