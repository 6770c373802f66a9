/*
 * Maps CameraDevice objects to rows of the CAMERA_DEVICE SQLite table for greenDAO. The nested
 * Properties give each field an ordinal, and that one ordering is used everywhere: createTable
 * declares its columns in that order, both bindValues overloads bind parameter ordinal plus one,
 * and both readEntity overloads read cursor column offset plus ordinal. The base AbstractDao calls
 * these hooks on insert, update and load. After an insert it calls updateKeyAfterInsert, which
 * gives the entity its new row id. Adding or reordering a field means changing all six places in
 * step, or values land in the wrong column.
 */
package com.dalvevel.tony.smarthouse.db.bean;

import android.database.Cursor;
import android.database.sqlite.SQLiteStatement;

import org.greenrobot.greendao.AbstractDao;
import org.greenrobot.greendao.Property;
import org.greenrobot.greendao.internal.DaoConfig;
import org.greenrobot.greendao.database.Database;
import org.greenrobot.greendao.database.DatabaseStatement;

/**
 * The key type is Long, not long, so a null id marks an entity with no row id yet. bindValues and
 * hasKey both rely on that null.
 */
public class CameraDeviceDao extends AbstractDao<CameraDevice, Long> {

    /**
     * Must equal the table name inside createTable's SQL, which writes the name as a literal
     * instead of using this constant.
     */
    public static final String TABLENAME = "CAMERA_DEVICE";

    /**
     * Gives column metadata for queries. Each Property holds an ordinal, a Java type, a field
     * name, a primary-key flag and a column name. The ordinal is the contract with the statement
     * and cursor code below. For example, NickName has ordinal 2, so it is bound as parameter 3
     * and read from cursor column offset + 2.
     */
    public static class Properties {
        /**
         * The only property flagged as the primary key. Its column _id is declared INTEGER PRIMARY
         * KEY, which in SQLite is the rowid, so an insert with no id bound lets SQLite choose one.
         */
        public final static Property Id = new Property(0, Long.class, "id", true, "_id");
        public final static Property DeviceId = new Property(1, String.class, "deviceId", false, "DEVICE_ID");
        public final static Property NickName = new Property(2, String.class, "nickName", false, "NICK_NAME");
        public final static Property OnLineStatus = new Property(3, int.class, "onLineStatus", false, "ON_LINE_STATUS");
        public final static Property ManageType = new Property(4, int.class, "manageType", false, "MANAGE_TYPE");
        public final static Property DeviceServer = new Property(5, String.class, "deviceServer", false, "DEVICE_SERVER");
        public final static Property DeviceVersion = new Property(6, String.class, "deviceVersion", false, "DEVICE_VERSION");
        public final static Property DeviceType = new Property(7, String.class, "deviceType", false, "DEVICE_TYPE");
        public final static Property DeviceUsername = new Property(8, String.class, "deviceUsername", false, "DEVICE_USERNAME");
        public final static Property DevicePassword = new Property(9, String.class, "devicePassword", false, "DEVICE_PASSWORD");
        public final static Property ImageUrl = new Property(10, String.class, "imageUrl", false, "IMAGE_URL");
        /**
         * These are ints on NOT NULL columns, so every row holds a number for them.
         */
        public final static Property BatteryLevel = new Property(11, int.class, "batteryLevel", false, "BATTERY_LEVEL");
        public final static Property WifiSingalLevel = new Property(12, int.class, "wifiSingalLevel", false, "WIFI_SINGAL_LEVEL");
        public final static Property HardWearVersion = new Property(13, String.class, "hardWearVersion", false, "HARD_WEAR_VERSION");
        public final static Property SerialNo = new Property(14, String.class, "serialNo", false, "SERIAL_NO");
        public final static Property UsbStatus = new Property(15, int.class, "usbStatus", false, "USB_STATUS");
        public final static Property NeedUpgrade = new Property(16, int.class, "needUpgrade", false, "NEED_UPGRADE");
        public final static Property Ssid = new Property(17, String.class, "ssid", false, "SSID");
        /**
         * These four byte fields use INTEGER NOT NULL columns. A byte is always in -128..127, so
         * the write and read conversions return it unchanged.
         */
        public final static Property HorizationalRevert = new Property(18, byte.class, "horizationalRevert", false, "HORIZATIONAL_REVERT");
        public final static Property VerticalRevert = new Property(19, byte.class, "verticalRevert", false, "VERTICAL_REVERT");
        public final static Property PirState = new Property(20, byte.class, "pirState", false, "PIR_STATE");
        public final static Property TamperState = new Property(21, byte.class, "tamperState", false, "TAMPER_STATE");
        /**
         * Like every String property here, these map to nullable TEXT columns.
         */
        public final static Property CaptureUrl = new Property(22, String.class, "captureUrl", false, "CAPTURE_URL");
        public final static Property InterruptTime = new Property(23, String.class, "interruptTime", false, "INTERRUPT_TIME");
        /**
         * These four booleans are stored as INTEGER 1 or 0 because SQLite has no boolean type.
         */
        public final static Property StartTalk = new Property(24, boolean.class, "startTalk", false, "START_TALK");
        public final static Property HasVoice = new Property(25, boolean.class, "hasVoice", false, "HAS_VOICE");
        public final static Property IsRecording = new Property(26, boolean.class, "isRecording", false, "IS_RECORDING");
        public final static Property OpenIrCut = new Property(27, boolean.class, "openIrCut", false, "OPEN_IR_CUT");
        /**
         * Apart from the id, this is the only long field, bound and read as a full 64-bit value,
         * while the int fields use getInt.
         */
        public final static Property PushTime = new Property(28, long.class, "pushTime", false, "PUSH_TIME");
        public final static Property DiskTotal = new Property(29, int.class, "diskTotal", false, "DISK_TOTAL");
        public final static Property DiskUseSpace = new Property(30, int.class, "diskUseSpace", false, "DISK_USE_SPACE");
        public final static Property DiskFreeSpace = new Property(31, int.class, "diskFreeSpace", false, "DISK_FREE_SPACE");
        public final static Property DiskState = new Property(32, int.class, "diskState", false, "DISK_STATE");
        public final static Property RecordMode = new Property(33, int.class, "recordMode", false, "RECORD_MODE");
        public final static Property RecordAllTime = new Property(34, int.class, "recordAllTime", false, "RECORD_ALL_TIME");
        public final static Property RecordAlarmTime = new Property(35, int.class, "recordAlarmTime", false, "RECORD_ALARM_TIME");
        /**
         * TimeZone has the highest ordinal, 36, so the table has 37 columns and each statement has
         * 37 bind parameters.
         */
        public final static Property TimeZone = new Property(36, int.class, "timeZone", false, "TIME_ZONE");
    }

    /**
     * Passes the config and owning session straight to AbstractDao. This class keeps no state of
     * its own.
     */
    public CameraDeviceDao(DaoConfig config, DaoSession daoSession) {
        super(config, daoSession);
    }

    /**
     * Builds and runs the CREATE TABLE statement, listing columns in Properties ordinal order from
     * 0 to 36. The id and the strings are nullable, and every primitive field's column is NOT
     * NULL. This matches bindValues, which always binds primitives but skips null strings.
     */
    public static void createTable(Database db, boolean ifNotExists) {
        // With ifNotExists true the SQL becomes CREATE TABLE IF NOT EXISTS, so running it on a
        // database that already has the table does nothing instead of failing.
        String constraint = ifNotExists? "IF NOT EXISTS ": "";
        db.execSQL("CREATE TABLE " + constraint + "\"CAMERA_DEVICE\" (" +
                "\"_id\" INTEGER PRIMARY KEY ," +
                "\"DEVICE_ID\" TEXT," +
                "\"NICK_NAME\" TEXT," +
                "\"ON_LINE_STATUS\" INTEGER NOT NULL ," +
                "\"MANAGE_TYPE\" INTEGER NOT NULL ," +
                "\"DEVICE_SERVER\" TEXT," +
                "\"DEVICE_VERSION\" TEXT," +
                "\"DEVICE_TYPE\" TEXT," +
                "\"DEVICE_USERNAME\" TEXT," +
                "\"DEVICE_PASSWORD\" TEXT," +
                "\"IMAGE_URL\" TEXT," +
                "\"BATTERY_LEVEL\" INTEGER NOT NULL ," +
                "\"WIFI_SINGAL_LEVEL\" INTEGER NOT NULL ," +
                "\"HARD_WEAR_VERSION\" TEXT," +
                "\"SERIAL_NO\" TEXT," +
                "\"USB_STATUS\" INTEGER NOT NULL ," +
                "\"NEED_UPGRADE\" INTEGER NOT NULL ," +
                "\"SSID\" TEXT," +
                "\"HORIZATIONAL_REVERT\" INTEGER NOT NULL ," +
                "\"VERTICAL_REVERT\" INTEGER NOT NULL ," +
                "\"PIR_STATE\" INTEGER NOT NULL ," +
                "\"TAMPER_STATE\" INTEGER NOT NULL ," +
                "\"CAPTURE_URL\" TEXT," +
                "\"INTERRUPT_TIME\" TEXT," +
                "\"START_TALK\" INTEGER NOT NULL ," +
                "\"HAS_VOICE\" INTEGER NOT NULL ," +
                "\"IS_RECORDING\" INTEGER NOT NULL ," +
                "\"OPEN_IR_CUT\" INTEGER NOT NULL ," +
                "\"PUSH_TIME\" INTEGER NOT NULL ," +
                "\"DISK_TOTAL\" INTEGER NOT NULL ," +
                "\"DISK_USE_SPACE\" INTEGER NOT NULL ," +
                "\"DISK_FREE_SPACE\" INTEGER NOT NULL ," +
                "\"DISK_STATE\" INTEGER NOT NULL ," +
                "\"RECORD_MODE\" INTEGER NOT NULL ," +
                "\"RECORD_ALL_TIME\" INTEGER NOT NULL ," +
                "\"RECORD_ALARM_TIME\" INTEGER NOT NULL ," +
                "\"TIME_ZONE\" INTEGER NOT NULL );");
    }

    /**
     * Binds one entity to an insert or update statement through greenDAO's Database statement
     * wrapper. Parameters are 1-based, so ordinal n goes to index n + 1. It must stay identical to
     * the SQLiteStatement overload below.
     */
    @Override
    protected final void bindValues(DatabaseStatement stmt, CameraDevice entity) {
        // Statements are reused across entities, and a parameter never bound is NULL. Clearing
        // first makes a null field become NULL, instead of keeping the value bound for the
        // previous entity.
        stmt.clearBindings();

        // A null id is left unbound, so _id receives NULL and SQLite assigns the next row id on
        // insert.
        Long id = entity.getId();
        if (id != null) {
            stmt.bindLong(1, id);
        }

        // Nullable strings are bound only when present. Otherwise they stay NULL after
        // clearBindings.
        String deviceId = entity.getDeviceId();
        if (deviceId != null) {
            stmt.bindString(2, deviceId);
        }

        String nickName = entity.getNickName();
        if (nickName != null) {
            stmt.bindString(3, nickName);
        }
        // Primitive ints are always bound, widened to long, because their columns are NOT NULL.
        stmt.bindLong(4, entity.getOnLineStatus());
        stmt.bindLong(5, entity.getManageType());

        String deviceServer = entity.getDeviceServer();
        if (deviceServer != null) {
            stmt.bindString(6, deviceServer);
        }

        String deviceVersion = entity.getDeviceVersion();
        if (deviceVersion != null) {
            stmt.bindString(7, deviceVersion);
        }

        String deviceType = entity.getDeviceType();
        if (deviceType != null) {
            stmt.bindString(8, deviceType);
        }

        String deviceUsername = entity.getDeviceUsername();
        if (deviceUsername != null) {
            stmt.bindString(9, deviceUsername);
        }

        String devicePassword = entity.getDevicePassword();
        if (devicePassword != null) {
            stmt.bindString(10, devicePassword);
        }

        String imageUrl = entity.getImageUrl();
        if (imageUrl != null) {
            stmt.bindString(11, imageUrl);
        }
        stmt.bindLong(12, entity.getBatteryLevel());
        stmt.bindLong(13, entity.getWifiSingalLevel());

        String hardWearVersion = entity.getHardWearVersion();
        if (hardWearVersion != null) {
            stmt.bindString(14, hardWearVersion);
        }

        String serialNo = entity.getSerialNo();
        if (serialNo != null) {
            stmt.bindString(15, serialNo);
        }
        stmt.bindLong(16, entity.getUsbStatus());
        stmt.bindLong(17, entity.getNeedUpgrade());

        String ssid = entity.getSsid();
        if (ssid != null) {
            stmt.bindString(18, ssid);
        }
        // Bytes are widened with their sign, so a byte of -1 is stored as -1, not 255.
        stmt.bindLong(19, entity.getHorizationalRevert());
        stmt.bindLong(20, entity.getVerticalRevert());
        stmt.bindLong(21, entity.getPirState());
        stmt.bindLong(22, entity.getTamperState());

        String captureUrl = entity.getCaptureUrl();
        if (captureUrl != null) {
            stmt.bindString(23, captureUrl);
        }

        String interruptTime = entity.getInterruptTime();
        if (interruptTime != null) {
            stmt.bindString(24, interruptTime);
        }
        // Booleans become 1L or 0L. For example, startTalk true binds 1 at parameter 25.
        stmt.bindLong(25, entity.getStartTalk() ? 1L: 0L);
        stmt.bindLong(26, entity.getHasVoice() ? 1L: 0L);
        stmt.bindLong(27, entity.getIsRecording() ? 1L: 0L);
        stmt.bindLong(28, entity.getOpenIrCut() ? 1L: 0L);
        // pushTime is already a long and is bound without conversion.
        stmt.bindLong(29, entity.getPushTime());
        stmt.bindLong(30, entity.getDiskTotal());
        stmt.bindLong(31, entity.getDiskUseSpace());
        stmt.bindLong(32, entity.getDiskFreeSpace());
        stmt.bindLong(33, entity.getDiskState());
        stmt.bindLong(34, entity.getRecordMode());
        stmt.bindLong(35, entity.getRecordAllTime());
        stmt.bindLong(36, entity.getRecordAlarmTime());
        stmt.bindLong(37, entity.getTimeZone());
    }

    /**
     * Makes the same 37 bindings as the Database overload above, for a plain Android
     * SQLiteStatement. A change to one overload must be copied to the other, or rows would differ
     * depending on which statement type is used.
     */
    @Override
    protected final void bindValues(SQLiteStatement stmt, CameraDevice entity) {
        // Cleared for the same reason as above: leftover bindings from an earlier entity would
        // otherwise fill this entity's null fields.
        stmt.clearBindings();

        Long id = entity.getId();
        if (id != null) {
            stmt.bindLong(1, id);
        }

        String deviceId = entity.getDeviceId();
        if (deviceId != null) {
            stmt.bindString(2, deviceId);
        }

        String nickName = entity.getNickName();
        if (nickName != null) {
            stmt.bindString(3, nickName);
        }
        stmt.bindLong(4, entity.getOnLineStatus());
        stmt.bindLong(5, entity.getManageType());

        String deviceServer = entity.getDeviceServer();
        if (deviceServer != null) {
            stmt.bindString(6, deviceServer);
        }

        String deviceVersion = entity.getDeviceVersion();
        if (deviceVersion != null) {
            stmt.bindString(7, deviceVersion);
        }

        String deviceType = entity.getDeviceType();
        if (deviceType != null) {
            stmt.bindString(8, deviceType);
        }

        String deviceUsername = entity.getDeviceUsername();
        if (deviceUsername != null) {
            stmt.bindString(9, deviceUsername);
        }

        String devicePassword = entity.getDevicePassword();
        if (devicePassword != null) {
            stmt.bindString(10, devicePassword);
        }

        String imageUrl = entity.getImageUrl();
        if (imageUrl != null) {
            stmt.bindString(11, imageUrl);
        }
        stmt.bindLong(12, entity.getBatteryLevel());
        stmt.bindLong(13, entity.getWifiSingalLevel());

        String hardWearVersion = entity.getHardWearVersion();
        if (hardWearVersion != null) {
            stmt.bindString(14, hardWearVersion);
        }

        String serialNo = entity.getSerialNo();
        if (serialNo != null) {
            stmt.bindString(15, serialNo);
        }
        stmt.bindLong(16, entity.getUsbStatus());
        stmt.bindLong(17, entity.getNeedUpgrade());

        String ssid = entity.getSsid();
        if (ssid != null) {
            stmt.bindString(18, ssid);
        }
        stmt.bindLong(19, entity.getHorizationalRevert());
        stmt.bindLong(20, entity.getVerticalRevert());
        stmt.bindLong(21, entity.getPirState());
        stmt.bindLong(22, entity.getTamperState());

        String captureUrl = entity.getCaptureUrl();
        if (captureUrl != null) {
            stmt.bindString(23, captureUrl);
        }

        String interruptTime = entity.getInterruptTime();
        if (interruptTime != null) {
            stmt.bindString(24, interruptTime);
        }
        stmt.bindLong(25, entity.getStartTalk() ? 1L: 0L);
        stmt.bindLong(26, entity.getHasVoice() ? 1L: 0L);
        stmt.bindLong(27, entity.getIsRecording() ? 1L: 0L);
        stmt.bindLong(28, entity.getOpenIrCut() ? 1L: 0L);
        stmt.bindLong(29, entity.getPushTime());
        stmt.bindLong(30, entity.getDiskTotal());
        stmt.bindLong(31, entity.getDiskUseSpace());
        stmt.bindLong(32, entity.getDiskFreeSpace());
        stmt.bindLong(33, entity.getDiskState());
        stmt.bindLong(34, entity.getRecordMode());
        stmt.bindLong(35, entity.getRecordAllTime());
        stmt.bindLong(36, entity.getRecordAlarmTime());
        stmt.bindLong(37, entity.getTimeZone());
    }

    /**
     * Reads only the primary key, taking offset as the cursor index of the _id column. The isNull
     * check keeps a NULL key as null, apart from a real 0.
     */
    @Override
    public Long readKey(Cursor cursor, int offset) {
        return cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0);
    }

    /**
     * Builds a new CameraDevice from one row, reading each field at offset plus its ordinal. With
     * offset 0, DEVICE_ID is column 1; with offset 5, it is column 6.
     */
    @Override
    public CameraDevice readEntity(Cursor cursor, int offset) {
        // The arguments are passed by position in ordinal order, so they must match the
        // CameraDevice constructor's parameter order. Nullable columns go through isNull and
        // become null; NOT NULL primitive columns are read directly.
        CameraDevice entity = new CameraDevice(
            cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0),
            cursor.isNull(offset + 1) ? null : cursor.getString(offset + 1),
            cursor.isNull(offset + 2) ? null : cursor.getString(offset + 2),
            cursor.getInt(offset + 3),
            cursor.getInt(offset + 4),
            cursor.isNull(offset + 5) ? null : cursor.getString(offset + 5),
            cursor.isNull(offset + 6) ? null : cursor.getString(offset + 6),
            cursor.isNull(offset + 7) ? null : cursor.getString(offset + 7),
            cursor.isNull(offset + 8) ? null : cursor.getString(offset + 8),
            cursor.isNull(offset + 9) ? null : cursor.getString(offset + 9),
            cursor.isNull(offset + 10) ? null : cursor.getString(offset + 10),
            cursor.getInt(offset + 11),
            cursor.getInt(offset + 12),
            cursor.isNull(offset + 13) ? null : cursor.getString(offset + 13),
            cursor.isNull(offset + 14) ? null : cursor.getString(offset + 14),
            cursor.getInt(offset + 15),
            cursor.getInt(offset + 16),
            cursor.isNull(offset + 17) ? null : cursor.getString(offset + 17),
            (byte) cursor.getShort(offset + 18),
            (byte) cursor.getShort(offset + 19),
            (byte) cursor.getShort(offset + 20),
            (byte) cursor.getShort(offset + 21),
            cursor.isNull(offset + 22) ? null : cursor.getString(offset + 22),
            cursor.isNull(offset + 23) ? null : cursor.getString(offset + 23),
            cursor.getShort(offset + 24) != 0,
            cursor.getShort(offset + 25) != 0,
            cursor.getShort(offset + 26) != 0,
            cursor.getShort(offset + 27) != 0,
            cursor.getLong(offset + 28),
            cursor.getInt(offset + 29),
            cursor.getInt(offset + 30),
            cursor.getInt(offset + 31),
            cursor.getInt(offset + 32),
            cursor.getInt(offset + 33),
            cursor.getInt(offset + 34),
            cursor.getInt(offset + 35),
            cursor.getInt(offset + 36)
        );
        return entity;
    }

    /**
     * Overwrites every field of an existing entity from one row, using the same offsets as the
     * constructor form. None of the entity's earlier values survive.
     */
    @Override
    public void readEntity(Cursor cursor, CameraDevice entity, int offset) {
        // Unlike the constructor form, this can set the id to null if the _id column is NULL.
        entity.setId(cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0));
        entity.setDeviceId(cursor.isNull(offset + 1) ? null : cursor.getString(offset + 1));
        entity.setNickName(cursor.isNull(offset + 2) ? null : cursor.getString(offset + 2));
        entity.setOnLineStatus(cursor.getInt(offset + 3));
        entity.setManageType(cursor.getInt(offset + 4));
        entity.setDeviceServer(cursor.isNull(offset + 5) ? null : cursor.getString(offset + 5));
        entity.setDeviceVersion(cursor.isNull(offset + 6) ? null : cursor.getString(offset + 6));
        entity.setDeviceType(cursor.isNull(offset + 7) ? null : cursor.getString(offset + 7));
        entity.setDeviceUsername(cursor.isNull(offset + 8) ? null : cursor.getString(offset + 8));
        entity.setDevicePassword(cursor.isNull(offset + 9) ? null : cursor.getString(offset + 9));
        entity.setImageUrl(cursor.isNull(offset + 10) ? null : cursor.getString(offset + 10));
        entity.setBatteryLevel(cursor.getInt(offset + 11));
        entity.setWifiSingalLevel(cursor.getInt(offset + 12));
        entity.setHardWearVersion(cursor.isNull(offset + 13) ? null : cursor.getString(offset + 13));
        entity.setSerialNo(cursor.isNull(offset + 14) ? null : cursor.getString(offset + 14));
        entity.setUsbStatus(cursor.getInt(offset + 15));
        entity.setNeedUpgrade(cursor.getInt(offset + 16));
        entity.setSsid(cursor.isNull(offset + 17) ? null : cursor.getString(offset + 17));
        // Reads the byte columns as short and narrows them, undoing the widening done in
        // bindValues.
        entity.setHorizationalRevert((byte) cursor.getShort(offset + 18));
        entity.setVerticalRevert((byte) cursor.getShort(offset + 19));
        entity.setPirState((byte) cursor.getShort(offset + 20));
        entity.setTamperState((byte) cursor.getShort(offset + 21));
        entity.setCaptureUrl(cursor.isNull(offset + 22) ? null : cursor.getString(offset + 22));
        entity.setInterruptTime(cursor.isNull(offset + 23) ? null : cursor.getString(offset + 23));
        // Any nonzero stored value reads as true, so 1 and 2 both give true and only 0 gives
        // false.
        entity.setStartTalk(cursor.getShort(offset + 24) != 0);
        entity.setHasVoice(cursor.getShort(offset + 25) != 0);
        entity.setIsRecording(cursor.getShort(offset + 26) != 0);
        entity.setOpenIrCut(cursor.getShort(offset + 27) != 0);
        entity.setPushTime(cursor.getLong(offset + 28));
        entity.setDiskTotal(cursor.getInt(offset + 29));
        entity.setDiskUseSpace(cursor.getInt(offset + 30));
        entity.setDiskFreeSpace(cursor.getInt(offset + 31));
        entity.setDiskState(cursor.getInt(offset + 32));
        entity.setRecordMode(cursor.getInt(offset + 33));
        entity.setRecordAllTime(cursor.getInt(offset + 34));
        entity.setRecordAlarmTime(cursor.getInt(offset + 35));
        entity.setTimeZone(cursor.getInt(offset + 36));
    }

    /**
     * Receives the row id SQLite assigned on insert. Storing it in the entity makes hasKey true
     * from then on, so later updates and deletes can find the row.
     */
    @Override
    protected final Long updateKeyAfterInsert(CameraDevice entity, long rowId) {
        entity.setId(rowId);
        return rowId;
    }

    /**
     * A null entity gives a null key, and so does an entity that was never inserted.
     */
    @Override
    public Long getKey(CameraDevice entity) {
        if(entity != null) {
            return entity.getId();
        } else {
            return null;
        }
    }

    /**
     * True once the entity has an id, for example after updateKeyAfterInsert has run.
     */
    @Override
    public boolean hasKey(CameraDevice entity) {
        return entity.getId() != null;
    }

    /**
     * Tells AbstractDao that entities of this type may be updated in place. The three-argument
     * readEntity does that work.
     */
    @Override
    protected final boolean isEntityUpdateable() {
        return true;
    }
}
