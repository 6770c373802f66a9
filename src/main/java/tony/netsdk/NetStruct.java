/*
 * Describes a binary device protocol: the constants name command IDs, parameter IDs, sub-codes and
 * fixed field lengths, and each nested class matches one packed binary struct. A struct is decoded
 * by its constructor that takes a byte array, which reads every field from index 0 and uses the
 * little-endian Packet helpers for multi-byte values. It is encoded by copt_data_to_arry, which
 * writes into an array the caller supplies, also from index 0, and returns the byte count. The
 * static size methods report each struct's wire size, so callers can allocate buffers large
 * enough. No method checks array length, so an array shorter than the struct makes an array access
 * or copy throw.
 */
package tony.netsdk;

import android.os.Parcel;
import android.os.Parcelable;

import com.dalvevel.tony.smarthouse.util.LogUtil;

public class NetStruct {
    /**
     * The value is larger than Short.MAX_VALUE, so a cast to short, as for the 2-byte
     * sdk_msg_t.magic field, yields -21863 (43673 - 65536). Compare a decoded magic against this
     * constant only after masking it with 0xffff.
     */
    public static final int CMD_MAGIC_CODE = 0xaa99;

    // 网络模式
    public static final int SDK_NET_MODE_ETH = 0;
    public static final int SDK_NET_MODE_WIFI_AP = 1;
    public static final int SDK_NET_MODE_WIFI_STA = 2;
    public static final int SDK_NET_MODE_3G = 3;
    public static final int SDK_NET_MODE_4G = 4;
    /**
     * This sits one past SDK_NET_MODE_4G, so the modes defined here are 0 to 4, and a net_mode
     * byte of 5 or more has no named constant.
     */
    public static final int SDK_NET_MODE_BUTT = 5;

    // SDK 消息ID类型
    /*! func=0x10 ; 设备->手机*/
    public static final int SDK_CMD_NOTIFY = 0x1001;
    /*! func=0x10 ; 手机->设备*/
    public static final int SDK_CMD_DEVICE_INFO = 0x1002;
    /*! func=0x10;  设备->手机 */
    public static final int SDK_CMD_STATUS = 0x1003;
    /*! func=0x10 ; 手机->设备*/
    public static final int SDK_CMD_PARAM_DEFAULT = 0x1004;
    /*! func=0x10; 手机->设备*/
    public static final int SDK_CMD_UPGRAD = 0x1005;
    /*! func=0x10; 手机->设备，设备->手机*/
    public static final int SDK_CMD_LOG = 0x1006;
    /*! func=0x10; 手机->设备 */
    public static final int SDK_CMD_USER_LOGIN = 0x1007;
    /*! func=0x10; 手机->设备 */
    public static final int SDK_CMD_SYSTEM_CTRL = 0x1008;
    /*! func=0x10; 手机->设备 */
    public static final int SDK_CMD_VIDEO_CTRL = 0x1009;
    /*! func=0x10; 手机->设备 */
    public static final int SDK_CMD_AUDIO_CTRL = 0x100a;
    /*! func=0x10; 手机->设备 */
    public static final int SDK_CMD_SPEAKER_CTRL = 0x100b;
    /*! func=0x10; 手机->设备 */
    public static final int SDK_CMD_RECORD_CTRL = 0x100c;
    /*! func=0x10; 手机->设备 */
    public static final int SDK_CMD_PLAY_CTRL = 0x100d;
    /*! func=0x10; 手机->设备 保留*/
    public static final int SDK_CMD_SNAP = 0x100e;
    /*! func=0x10; 手机->设备 */
    public static final int SDK_CMD_WIFI_SEARCH = 0x100f;
    /*! func=0x10; 手机->设备 */
    public static final int SDK_CMD_BROADCAST = 0x1010;
    /*! func=0x10; 手机->设备 */
    public static final int SDK_CMD_RECORD_QUERY = 0x1011;
    /*! func=0x10; 手机->设备 */
    public static final int SDK_CMD_RECORD_PLAY = 0x1012;
    /*! func=0x10; 手机->设备 */
    public static final int SDK_CMD_RECORD_DOWNLOAD = 0x1013;
    /*! func=0x10; 手机->设备 */
    public static final int SDK_CMD_RECORD_DELETE = 0x1014;
    /*! func=0x10; 手机->设备 */
    public static final int SDK_CMD_DISK_FORMAT = 0x1015;
    /*! func=0x10; 手机->设备 */
    public static final int SDK_CMD_DISK_INFORM = 0x1016;
    /**
     * The command IDs rise by one from SDK_CMD_NOTIFY at 0x1001 to this 0x1017, 23 codes in all,
     * and each has the high byte 0x10.
     */
    public static final int SDK_CMD_WIFI_STATUS = 0x1017;

    /**
     * This is zero, outside the 0x1001 to 0x1017 range used by every other SDK_CMD_ code.
     */
    public static final int SDK_CMD_START = 0x00;

    /*! func=0x20 ; 系统配置 */
    public static final int SDK_PARAM_USER_MODIFY = 0x2000; //用户改密码
    /**
     * The parameter IDs are consecutive from SDK_PARAM_USER_MODIFY at 0x2000 to SDK_PARAM_LED at
     * 0x200f, sixteen codes, each with the high byte 0x20.
     */
    public static final int SDK_PARAM_ETH = 0x2001;
    public static final int SDK_PARAM_WIFI = 0x2002;
    public static final int SDK_PARAM_4G = 0x2003;
    public static final int SDK_PARAM_ENCODE = 0x2004;
    public static final int SDK_PARAM_OSD = 0x2005;
    public static final int SDK_PARAM_RECORD = 0x2006;
    public static final int SDK_PARAM_SNAP = 0x2007;
    public static final int SDK_PARAM_SERIAL = 0x2008;
    public static final int SDK_PARAM_MCU = 0x2009;
    public static final int SDK_PARAM_MIRROR = 0x200a;
    public static final int SDK_PARAM_IRCUT = 0x200b;
    public static final int SDK_PARAM_TIME = 0x200c;
    public static final int SDK_PARAM_MIC_VOLUME = 0x200d;
    public static final int SDK_PARAM_SPEAK_VOLUME = 0x200e;
    public static final int SDK_PARAM_LED = 0x200f;


    /**
     * sdk_msg_t fills this header as magic at 0-1, msg_id at 2-3, msg_func at 4, chann at 5, ack
     * at 6, res at 7 and size at 8-9. Bytes 10-11 are neither read nor written by its codec, so
     * they keep whatever the buffer already held.
     */
    public final static int SDK_MSG_HEAD_LEN = 12; //C版本结构体12个字节对齐

    /*! ######命令回应码定义 ##### */
    public final static int SDK_MSG_BUTT = 0xffff;

    /*! func=0x40; 更新固件 */
    public static final int SDK_UPGRAD_REQUEST = 0;/*!<客户端升级请求*/
    public static final int SDK_UPGRAD_RECV = 1;	/*!<数据流接收*/
    public static final int SDK_UPGRAD_START = 2;	/*!<启动升级*/
    /**
     * The step codes skip 3: SDK_UPGRAD_START is 2 and the next defined value is 4.
     */
    public static final int SDK_UPGRAD_PROGRESS = 4;/*!<更新进度*/
    public static final int SDK_UPGRAD_STOP = 5;	/*!<停止升级*/

    /*! func=0x50; */
    public static final int SDK_USER_LOGIN = 0x01;
    /**
     * The sub-codes reuse small numbers across groups: 2 is SDK_USER_LOGOUT, SDK_SYS_REBOOT and
     * SDK_UPGRAD_START. A bare sub-code value therefore cannot be read without knowing its group.
     */
    public static final int SDK_USER_LOGOUT = 0x02;
    public static final int SDK_USER_MODIFY = 0x03;
    public static final int SDK_USER_QUERY = 0x04;
    /*! func=0x60; */
    public static final int SDK_SYS_REBOOT = 0x02;

    /**
     * func=0xa0; 录像类
     * #########################录像一些定义##########################
     */
    public static final int SDK_DOWNLOAD_PROGRESS = 0x03;

    /**
     * GET is 0, which is also the default value of any uninitialised int field or local array
     * element. A direction value that is never set therefore reads as a get.
     */
    public static final int SDK_PARAM_SET = 1; // 参数设置
    public static final int SDK_PARAM_GET = 0; // 参数获取

    public static final int MAX_USER_NUM = 16; // 设备最大用户数

    /**
     * These lengths size the fixed byte arrays below and so set every later offset in each struct
     * that uses them. Several structSize methods return hard-coded totals such as 44, 68 or 168
     * that do not follow these constants, so changing a length also means recomputing those totals
     * by hand.
     */
    public static final int MAX_DEVICE_NAME_LEN = 32; // 设备名称最大长度
    public final static int MAX_SERIAL_NO_LEN = 32; // 设备序列号最大长度
    public static final int MAX_SSID_LEN = 32; // 无线SSID最大长度
    public static final int MAX_PASSWD_LEN = 32;    // 无线密码最大长度
    public static final int MAX_ETHERNET_NUM = 4;   // 设备最大网口数
    public static final int MAX_IP_ADDR_LEN = 40;   // IP地址最大长度
    public static final int MAX_MAC_ADDR_LEN = 20;
    public static final int MAX_IF_NAME_LEN = 8;    // 网卡接口名称最大长度
    public static final int MAX_AP_NUM = 16;    // wifi接入点最大数量
    public static final int MAX_MANU_STR_LEN = 64;
    /**
     * 最大软件版本长度， 软件/硬件统一
     */
    public static final int MAX_VER_STR_LEN = 32;
    public static final int MAX_URL_LEN = 128;
    public static final int MAX_LOG_DESC_LEN = 128;
    /**
     * This length sizes the name at the start of sdk_record_item_t. The 44-byte record size
     * depends on it.
     */
    public static final int MAX_RECORD_ITEM_LEN = 20; // 录像名最大长度
    public static final int MAX_USER_NAME_LEN = 32;
    public static final int MAX_USR_ID_LEN = 32;

    /**
     * Holds four little-endian ints at byte offsets 0, 4, 8 and 12, 16 bytes in all. The type has
     * no encoder, so it can only be built from received bytes.
     */
    public static class pack_head_t {
        public int total;
        public int pack_count;
        public int pack_no;
        public int pack_size;

        /**
         * Reads bytes 0 to 15 in declaration order. The last increment leaves offset at 16, which
         * matches structSize().
         */
        public pack_head_t(byte[] arrays) {
            int offset = 0;
            total = Packet.byteArrayToInt_Little(arrays,offset);
            offset += 4;
            pack_count = Packet.byteArrayToInt_Little(arrays,offset);
            offset += 4;
            pack_no = Packet.byteArrayToInt_Little(arrays,offset);
            offset += 4;
            pack_size = Packet.byteArrayToInt_Little(arrays,offset);
            offset += 4;
        }

        public static int structSize() {
            return 16;
        }

    }

    /**
     * Has the same 16-byte shape as pack_head_t: four little-endian ints at 0, 4, 8 and 12, decode
     * only.
     */
    public static class sdk_disk_t {
        /*
         * enum sdk_disk_state_t{
	    DISK_STATE_NONE = 0,     //无任何状态
	    DISK_STATE_DETECT,       //检测到，挂载
	    DISK_STATE_BUSY,         //忙(正在格式化)
	    DISK_STATE_UNKNOWN,      //不可识别文件系统
	    DISK_STATE_NOT_MOUNTED,  //可识别未挂载
	} ;

         */
        public int total;
        public int free_space;
        public int use_space;
        /**
         * This keeps the raw int from offset 12. Under C's implicit enum numbering, the states
         * listed above run from 0 for none to 4 for not mounted.
         */
        public int disk_state;//enum sdk_disk_state_t  disk_state

        public sdk_disk_t(byte[] arrays) {
            int offset = 0;
            total = Packet.byteArrayToInt_Little(arrays,offset);
            offset += 4;
            free_space = Packet.byteArrayToInt_Little(arrays,offset);
            offset += 4;
            use_space = Packet.byteArrayToInt_Little(arrays,offset);
            offset += 4;
            disk_state = Packet.byteArrayToInt_Little(arrays,offset);
            offset += 4;
        }

        public static int structSize() {
            return 16;
        }
    }

    /**
     * This 4-byte struct carries three meaningful bytes: enable at 0, red_mode at 1 and green_mode
     * at 2. res3 is never read or written.
     */
    public static class sdk_ctrl_led_t {
        /*! 灯状态0关、1开、2闪烁*/
        public byte enable;
        public byte red_mode;
        public byte green_mode;
        /*! 保留 */
        byte res3;


        public sdk_ctrl_led_t() {

        }

        public sdk_ctrl_led_t(byte[] arrays) {
            int offset = 0;

            this.enable = arrays[offset];
            offset += 1;

            this.red_mode = arrays[offset];
            offset += 1;

            this.green_mode = arrays[offset];
            offset += 1;
        }

        /**
         * Writes bytes 0 to 2 only, but returns 4. Byte 3 of the caller's array keeps its previous
         * content while still being counted in the length.
         */
        public int copt_data_to_arry(byte[] arrays) {
            int offset = 0;

            arrays[offset] = this.enable;
            offset += 1;

            arrays[offset] = this.red_mode;
            offset += 1;

            arrays[offset] = this.green_mode;
            offset += 1;

            return 4;
        }

        public static int structSize() {
            return 4;
        }
    }

    /**
     * This 4-byte struct has only live_mode, at byte 0. The three reserved fields are not read or
     * written by its codec.
     */
    public static class sdk_liveview_t {
        public byte live_mode;
        /*! 保留 */
        byte res1;
        byte res2;
        byte res3;

        public sdk_liveview_t() {

        }

        public sdk_liveview_t(byte[] arrays) {
            int offset = 0;

            this.live_mode = arrays[offset];
            offset += 1;
        }

        /**
         * Sets only byte 0 and reports the full 4 bytes, so bytes 1 to 3 of the caller's array are
         * left as they were.
         */
        public int copt_data_to_arry(byte[] arrays) {
            int offset = 0;

            arrays[offset] = this.live_mode;
            offset += 1;

            return 4;
        }

        public static int structSize() {
            return 4;
        }
    }


    /**
     * The 16-byte layout is year at 0-1, mon at 2-3, then day, hour, min, sec and wday as single
     * bytes at 4 to 8, three padding bytes at 9 to 11, and tzone at 12-15. year and mon are signed
     * shorts, and the one-byte fields are signed Java bytes.
     */
    public static class sdk_date_t {
        /*! 时间, */
        public short year;
        public short mon;
        public byte day;
        public byte hour;
        public byte min;
        public byte sec;
        public byte wday;
        public byte res1;
        public byte res2;
        public byte res3;
        public int tzone;

        public sdk_date_t() {

        }

        /**
         * Decodes in wire order. res1 to res3 are not filled from the array and stay 0.
         */
        public sdk_date_t(byte[] arrays) {
            int offset = 0;

            this.year = Packet.byteArrayToShort_Little(arrays,offset);
            offset += 2;


            this.mon = Packet.byteArrayToShort_Little(arrays,offset);
            offset += 2;

            this.day = arrays[offset];
            offset += 1;

            this.hour = arrays[offset];
            offset += 1;

            this.min = arrays[offset];
            offset += 1;

            this.sec = arrays[offset];
            offset += 1;

            this.wday = arrays[offset];
            // Steps past wday's own byte plus the three padding bytes, so offset goes from 8 to
            // 12, where tzone starts.
            offset += 1+3;
            
            this.tzone = Packet.byteArrayToInt_Little(arrays,offset);
            // Logs year and tzone through LogUtil every time a date is decoded.
            LogUtil.e("year = "+ year+ "tzone = "+tzone);
            offset += 4;
        }

        public static int structSize() {
            return 16;
        }

        /**
         * Builds the same 16-byte layout as the decoder. Each short is turned into a 2-byte
         * little-endian array and copied in, and single bytes are stored directly.
         */
        public int copt_data_to_arry(byte[] arrays) {
            int offset = 0;

            byte[] bytes;
            bytes = Packet.shortToByteArray_Little(this.year);
            System.arraycopy(bytes, 0, arrays, 0, 2);
            offset += 2;

            bytes = Packet.shortToByteArray_Little(this.mon);
            System.arraycopy(bytes, 0, arrays, offset, 2);
            offset += 2;

            arrays[offset] = this.day;
            offset += 1;

            arrays[offset] = this.hour;
            offset += 1;

            arrays[offset] = this.min;
            offset += 1;

            arrays[offset] = this.sec;
            offset += 1;

            arrays[offset] = this.wday;
            offset += 1;

            // Skips the padding bytes 9 to 11 without writing them, so they keep the caller's
            // array content.
            offset += 3;

            bytes = Packet.intToByteArray_Little(this.tzone);
            // The fixed index 12 equals the running offset here (2 + 2 + 5 + 3). The returned
            // offset ends at 16.
            System.arraycopy(bytes, 0, arrays, 12, 4);
            offset += 4;

            return offset;
        }

    }

    /**
     * This 4-byte struct keeps the volume at byte 0. The fields are package-private, so only code
     * in tony.netsdk can set mic_volume before encoding.
     */
    public static class sdk_mic_volume_t {
        byte mic_volume;    //范围 0-0x10
        /*! 保留 */
        byte res1;
        byte res2;
        byte res3;

        public sdk_mic_volume_t() {

        }

        /**
         * Reads only byte 0 into mic_volume. The reserved bytes stay 0.
         */
        public sdk_mic_volume_t(byte[] arrays) {
            int offset = 0;

            this.mic_volume = arrays[offset];
            offset += 1;
        }

        /**
         * Writes byte 0 and returns 4, leaving bytes 1 to 3 of the caller's array unchanged.
         */
        public int copt_data_to_arry(byte[] arrays) {
            int offset = 0;

            arrays[offset] = this.mic_volume;
            offset += 1;

            return 4;
        }

        public static int structSize() {
            return 4;
        }
    }

    /**
     * Has the same shape as sdk_mic_volume_t: one volume byte at index 0, three reserved bytes,
     * and a 4-byte wire size.
     */
    public static class sdk_speak_volume_t {
        byte speak_volume;  //范围 0-0x10
        /*! 保留 */
        byte res1;
        byte res2;
        byte res3;

        public sdk_speak_volume_t() {

        }

        public sdk_speak_volume_t(byte[] arrays) {
            int offset = 0;

            this.speak_volume = arrays[offset];
            offset += 1;
        }

        /**
         * Sets only byte 0, but the count it returns is 4.
         */
        public int copt_data_to_arry(byte[] arrays) {
            int offset = 0;

            arrays[offset] = this.speak_volume;
            offset += 1;

            return 4;
        }

        public static int structSize() {
            return 4;
        }
    }

    /**
     * This 12-byte header is total at 0-3, index at 4-5, count at 6-7, endflag at 8 and three
     * reserved bytes at 9-11.
     */
    public static class sdk_query_head_t {
        /*! 返回记录总数, -1表示查询出错 */
        public int total;
        /*! 当前发送数 */
        public short index;
        /*! 当前记录条数 */
        public short count;
        /*! 是否为最后包 */
        public byte endflag;
        /* 预留 */
        public byte[] reserved = new byte[3];

        public sdk_query_head_t(byte[] arrays) {
            int offset = 0;

            this.total = Packet.byteArrayToInt_Little(arrays,offset);
            offset += 4;

            this.index = Packet.byteArrayToShort_Little(arrays,offset);
            offset += 2;

            this.count = Packet.byteArrayToShort_Little(arrays,offset);
            offset += 2;

            this.endflag = arrays[offset];
            // Moves past endflag and the three reserved bytes to reach 12. The reserved array is
            // never filled from the input and stays all zero.
            offset = offset + 1 + 3;
        }

        /**
         * Returns the 12 bytes the constructor consumes. The name headSize is used here instead of
         * structSize.
         */
        public static int headSize() {
            return 12;
        }
    }

    /**
     * The layout is a 20-byte name, then start year and month as shorts and four single bytes,
     * then the same eight bytes for the stop time, then itemSize and type as ints.
     */
    public static class sdk_record_item_t {
        /*! 录像名 */
        public byte[] name = new byte[MAX_RECORD_ITEM_LEN];
        /*! 录像开始时间 */
        public short startYear;
        public short startMon;
        public byte startDay;
        public byte startHour;
        public byte startMin;
        public byte startSec;
        /*! 录像结束时间 */
        public short stopYear;
        public short stopMon;
        public byte stopDay;
        public byte stopHour;
        public byte stopMin;
        public byte stopSec;
        /* 文件大小 */
        public int itemSize;
        /*! 录像类型 */
        public int type;

        /**
         * Copies the name bytes as they are, with no length or terminator handling. The start time
         * occupies bytes 20 to 27, the stop time 28 to 35, itemSize 36 to 39 and type 40 to 43.
         */
        public sdk_record_item_t(byte[] arrays) {
            int offset = 0;
            System.arraycopy(arrays,offset,name,0,MAX_RECORD_ITEM_LEN);
            offset += MAX_RECORD_ITEM_LEN;

            this.startYear = Packet.byteArrayToShort_Little(arrays,offset);
            offset += 2;

            this.startMon = Packet.byteArrayToShort_Little(arrays,offset);
            offset += 2;

            this.startDay = arrays[offset];
            offset += 1;

            this.startHour = arrays[offset];
            offset += 1;

            this.startMin = arrays[offset];
            offset += 1;

            this.startSec = arrays[offset];
            offset += 1;

            this.stopYear = Packet.byteArrayToShort_Little(arrays,offset);
            offset += 2;

            this.stopMon = Packet.byteArrayToShort_Little(arrays,offset);
            offset += 2;

            this.stopDay = arrays[offset];
            offset += 1;

            this.stopHour = arrays[offset];
            offset += 1;

            this.stopMin = arrays[offset];
            offset += 1;

            this.stopSec = arrays[offset];
            offset += 1;

            this.itemSize = Packet.byteArrayToInt_Little(arrays,offset);
            offset += 4;

            this.type = Packet.byteArrayToInt_Little(arrays,offset);
            offset += 4;
        }

        /**
         * 20 name bytes + 8 start-time bytes + 8 stop-time bytes + 4 + 4 gives 44, which is
         * exactly what the constructor reads.
         */
        public static int structSize() {
            return 44;
        }
    }

    /**
     * This 12-byte struct has mode at byte 0, three padding bytes at 1 to 3, all_times at 4 and
     * alarm_times at 8.
     */
    public static class sdk_record_cfg_t {
        public byte mode;    //录像方式，0-定时，1-事件(计划配置一段时间，
        // 文件大小一段时间，这是基本配置)
        public byte res1;
        public byte res2;
        public byte res3;
        public int all_times;        //保留，和定时一起的，这个用来自定义录像
        // 文件的时常,
        public int alarm_times;    //报警录像时间



        public sdk_record_cfg_t() {
        }

        public sdk_record_cfg_t(byte[] arrays) {
            int offset = 0;
            this.mode = arrays[offset];
            // Jumps from mode straight to offset 4. res1 to res3 are not filled and stay 0.
            offset += 4;
            this.all_times = Packet.byteArrayToInt_Little(arrays,offset);
            offset += 4;
            this.alarm_times = Packet.byteArrayToInt_Little(arrays,offset);
            offset += 4;
        }

        public static int structSize() {
            return 12;
        }


        /**
         * Mirrors the decoder and returns 12. Bytes 1 to 3 are not written and keep the caller's
         * content.
         */
        public int copt_data_to_arry(byte[] arrays) {
            int offset = 0;
            arrays[offset] = this.mode;
            offset += 4;

            byte[] temp_buff = Packet.intToByteArray_Little(this.all_times);
            System.arraycopy(temp_buff, 0, arrays, offset, 4);
            offset += 4;

            temp_buff = Packet.intToByteArray_Little(this.alarm_times);
            System.arraycopy(temp_buff, 0, arrays, offset, 4);
            offset += 4;

            return offset;
        }


    }

    /**
     * Can be built from 460 received bytes or rebuilt from a Parcel, which lets it travel between
     * Android components. The two paths fill fields differently.
     */
    public static class sdk_search_info_t implements Parcelable {
        /*! 设备序列号 */
        public byte[] uid = new byte[MAX_SERIAL_NO_LEN];
        /*! 子设备序列号, 最后4位为子设备ID，如0x8000表示0号摄像头，0x8001表示1号摄像，
         * 网关序列号为前缀，非系统分配*/
        public byte[] sub_uid = new byte[MAX_SERIAL_NO_LEN];
        /*! 设备名称 */
        public byte[] type_name = new byte[MAX_DEVICE_NAME_LEN];
        /*! 设备软件版本 */
        public byte[] software_ver = new byte[MAX_VER_STR_LEN];
        /*! 设备硬件版本 */
        public byte[] res = new byte[MAX_VER_STR_LEN];
        /*! 设备类型 1-摄像头 2-门锁  3-烟感*/
        public int device_type;
        /*! 设备能力*/
        public int capability;
        /*! IP地址 */
        public byte[] ip_addr = new byte[MAX_IP_ADDR_LEN];
        /*! 子网掩码 */
        public byte[] mask = new byte[MAX_IP_ADDR_LEN];
        /*! 网关地址 */
        public byte[] gateway = new byte[MAX_IP_ADDR_LEN];
        /*! 物理地址 */
        public byte[] mac = new byte[MAX_MAC_ADDR_LEN];
        /*! DNS地址1 */
        public byte[] dns1 = new byte[MAX_IP_ADDR_LEN];
        /*! DNS地址2 */
        public byte[] dns2 = new byte[MAX_IP_ADDR_LEN];
        /*! 是否启动DHCP(0:NO; 1:YES) */
        public byte enable_dhcp;
        /*! 是否自动获取DNS地址(0:NO; 1:YES)*/
        public byte dns_auto_en;
        /*! 网络模式(sdk_net_mode_t:0-以太网 1-AP, 2-WIFI模块,3-3g模块,4-4g模块)*/
        public byte net_mode;
        /*! 保留 */
        public byte res1;
        /*! 服务器映射IP */
        public byte[] server_ip = new byte[MAX_MANU_STR_LEN];
        /*! 服务器端口号 */
        public int server_port;
        /*! 保留 */
        byte[] reserve = new byte[128];

        /**
         * Reads fields in exactly the order writeToParcel writes them. Reordering either side
         * desynchronises the Parcel. Each createByteArray call returns an array sized by what was
         * written, not by the MAX_ constants.
         */
        protected sdk_search_info_t(Parcel in) {
            uid = in.createByteArray();
            sub_uid = in.createByteArray();
            type_name = in.createByteArray();
            software_ver = in.createByteArray();
            res = in.createByteArray();
            device_type = in.readInt();
            capability = in.readInt();
            ip_addr = in.createByteArray();
            mask = in.createByteArray();
            gateway = in.createByteArray();
            mac = in.createByteArray();
            dns1 = in.createByteArray();
            dns2 = in.createByteArray();
            enable_dhcp = in.readByte();
            dns_auto_en = in.readByte();
            net_mode = in.readByte();
            res1 = in.readByte();
            server_ip = in.createByteArray();
            server_port = in.readInt();
            reserve = in.createByteArray();
        }

        /**
         * Android uses this CREATOR to rebuild instances and arrays from a Parcel. It forwards to
         * the Parcel constructor.
         */
        public static final Creator<sdk_search_info_t> CREATOR = new Creator<sdk_search_info_t>() {
            @Override
            public sdk_search_info_t createFromParcel(Parcel in) {
                return new sdk_search_info_t(in);
            }

            @Override
            public sdk_search_info_t[] newArray(int size) {
                return new sdk_search_info_t[size];
            }
        };

        /**
         * Consumes 460 bytes: server_port ends at 456 + 4. res and reserve are not filled from the
         * array and keep their zero-filled initial contents.
         */
        public sdk_search_info_t(byte[] arrays) {
            int offset = 0;
            // Layout offsets: uid 0, sub_uid 32, type_name 64, software_ver 96, hardware version
            // 128-159, device_type 160, capability 164, ip_addr 168, mask 208, gateway 248, mac
            // 288, dns1 308, dns2 348, then enable_dhcp, dns_auto_en and net_mode at 388-390, res1
            // 391, server_ip 392 and server_port 456.
            System.arraycopy(arrays,offset, this.uid,0 , MAX_SERIAL_NO_LEN);
            offset += MAX_SERIAL_NO_LEN;
            System.arraycopy(arrays,offset, this.sub_uid,0 , MAX_SERIAL_NO_LEN);
            offset += MAX_SERIAL_NO_LEN;
            System.arraycopy(arrays,offset, this.type_name,0 , MAX_DEVICE_NAME_LEN);
            offset += MAX_DEVICE_NAME_LEN;
            System.arraycopy(arrays,offset, this.software_ver,0 , MAX_VER_STR_LEN);
            offset += MAX_VER_STR_LEN;
            // 跳过硬件版本字段
            offset += MAX_VER_STR_LEN;

            this.device_type = Packet.byteArrayToInt_Little(arrays,offset);
            offset += 4;

            this.capability = Packet.byteArrayToInt_Little(arrays,offset);
            offset += 4;

            System.arraycopy(arrays,offset, this.ip_addr , 0, MAX_IP_ADDR_LEN);
            offset += MAX_IP_ADDR_LEN;
            System.arraycopy(arrays,offset, this.mask , 0, MAX_IP_ADDR_LEN);
            offset += MAX_IP_ADDR_LEN;
            System.arraycopy(arrays,offset, this.gateway , 0, MAX_IP_ADDR_LEN);
            offset += MAX_IP_ADDR_LEN;
            System.arraycopy(arrays,offset, this.mac , 0, MAX_MAC_ADDR_LEN);
            offset += MAX_MAC_ADDR_LEN;
            System.arraycopy(arrays,offset, this.dns1 , 0, MAX_IP_ADDR_LEN);
            offset += MAX_IP_ADDR_LEN;
            System.arraycopy(arrays,offset, this.dns2 , 0, MAX_IP_ADDR_LEN);
            offset += MAX_IP_ADDR_LEN;

            // The flag bytes and the address block from 168 to 391 follow the same order as
            // sdk_net_info_t, whose 224-byte encoding ends exactly where server_ip begins (168 +
            // 224 = 392).
            this.enable_dhcp = arrays[offset];
            offset += 1;
            this.dns_auto_en = arrays[offset];
            offset += 1;
            this.net_mode = arrays[offset];
            offset += 1;
            this.res1 = arrays[offset];
            offset += 1;

            System.arraycopy(arrays,offset, this.server_ip , 0, MAX_MANU_STR_LEN);
            offset += MAX_MANU_STR_LEN;

           
            // server_port is read from offset 456 and logged, together with that offset, through
            // LogUtil on every decode.
            this.server_port = Packet.byteArrayToInt_Little(arrays,offset);
            LogUtil.e("server_port = "+this.server_port+"len"+offset);
            offset += 4;

        }

        /**
         * A return value of 0 tells Android the parcel holds no special objects such as file
         * descriptors.
         */
        @Override
        public int describeContents() {
            return 0;
        }

        /**
         * Writes every field, including res and reserve, in the order the Parcel constructor reads
         * them. Each byte array is written with its length, so sizes survive the round trip.
         */
        @Override
        public void writeToParcel(Parcel dest, int flags) {
            dest.writeByteArray(uid);
            dest.writeByteArray(sub_uid);
            dest.writeByteArray(type_name);
            dest.writeByteArray(software_ver);
            dest.writeByteArray(res);
            dest.writeInt(device_type);
            dest.writeInt(capability);
            dest.writeByteArray(ip_addr);
            dest.writeByteArray(mask);
            dest.writeByteArray(gateway);
            dest.writeByteArray(mac);
            dest.writeByteArray(dns1);
            dest.writeByteArray(dns2);
            dest.writeByte(enable_dhcp);
            dest.writeByte(dns_auto_en);
            dest.writeByte(net_mode);
            dest.writeByte(res1);
            dest.writeByteArray(server_ip);
            dest.writeInt(server_port);
            dest.writeByteArray(reserve);
        }
    }

    /**
     * The wire layout is ssid at 0, pwd at 32, then five ints: enable at 64, encrypt_type at 68,
     * auth_mode at 72, secret_key_type at 76 and stat at 80. This order differs from the field
     * declaration order.
     */
    public static class sdk_wifi_cfg_t {
        /*!< WIFI SSID */
        byte[] ssid = new byte[MAX_SSID_LEN];
        /*!< WIFI 密码 */
        byte[] pwd = new byte[MAX_PASSWD_LEN];

        /*!< wifi 加密方法 */
        int encrypt_type; //enum sdk_wifi_encrypt_t

        /*!< wifi 认证方式 */
        int auth_mode;// enum sdk_wifi_authmode_t

        /*!< 密钥类型，HEX-16进制，ASCII-字符串, loc_enum_wifi_keyType*/
        int secret_key_type;
        /*!< 状态 (0-关闭 1-开启)*/
        int stat;
        /**
         * enable is declared last but occupies the first int slot on the wire, at offset 64.
         */
        int enable;


        public sdk_wifi_cfg_t() {

        }

        /**
         * Reads fields in wire order, not declaration order. The encoder below uses the same
         * order, so a decode followed by an encode reproduces the same 84 bytes.
         */
        public sdk_wifi_cfg_t(byte[] arrays) {
            int offset = 0;

            System.arraycopy(arrays,offset, this.ssid,0 , MAX_SSID_LEN);
            // The step after ssid uses MAX_PASSWD_LEN. pwd lands at offset 32 only while that
            // equals MAX_SSID_LEN, and both are 32.
            offset += MAX_PASSWD_LEN;
            System.arraycopy(arrays,offset, this.pwd,0 , MAX_PASSWD_LEN);
            offset += MAX_PASSWD_LEN;

           
            this.enable = Packet.byteArrayToInt_Little(arrays,offset);
            offset += 4;

            this.encrypt_type = Packet.byteArrayToInt_Little(arrays,offset);
            offset += 4;

            this.auth_mode = Packet.byteArrayToInt_Little(arrays,offset);
            offset += 4;

            this.secret_key_type = Packet.byteArrayToInt_Little(arrays,offset);
            offset += 4;

            // stat is read from bytes 80 to 83, and offset is not advanced afterwards.
            this.stat = Packet.byteArrayToInt_Little(arrays,offset);
        }

        /**
         * Writes from index 0 and returns the number of bytes written. Here that is 32+32 plus
         * five ints, which is 84.
         */
        public int copt_data_to_arry(byte[] arrays) {
            int offset = 0;

            System.arraycopy(this.ssid,0 , arrays,offset, MAX_SSID_LEN);
            // As in the decoder, the ssid step relies on MAX_PASSWD_LEN and MAX_SSID_LEN both
            // being 32.
            offset += MAX_PASSWD_LEN;
            System.arraycopy(this.pwd,0 , arrays,offset, MAX_PASSWD_LEN);
            offset += MAX_PASSWD_LEN;

            byte[] re = Packet.intToByteArray_Little(enable);
            System.arraycopy(re, 0, arrays, offset, 4);
            offset += 4;

            re = Packet.intToByteArray_Little(encrypt_type);
            System.arraycopy(re, 0, arrays, offset, 4);
            offset += 4;

            re = Packet.intToByteArray_Little(auth_mode);
            System.arraycopy(re, 0, arrays, offset, 4);
            offset += 4;

            re = Packet.intToByteArray_Little(secret_key_type);
            System.arraycopy(re, 0, arrays, offset, 4);
            offset += 4;

            re = Packet.intToByteArray_Little(stat);
            System.arraycopy(re, 0, arrays, offset, 4);
            offset += 4;

            return offset;
        }
    }

    /**
     * One 40-byte entry: ssid at 0 to 31, four one-byte fields at 32 to 35, and four reserved
     * bytes at 36 to 39. It is decode only.
     */
    public static class sdk_wifi_ap_info_t {
        /*!< WIFI SSID */
        byte[] ssid = new byte[MAX_SSID_LEN];
        /*!< Wifi加密方式sdk_wifi_encrypt_t */
        byte encrypt_type;

        /*!< 密钥类型，HEX-16进制，ASCII-字符串*/
        byte secret_key_type;
        /*!< wifi信号强度*/
        byte signal;
        /*!< wifi 认证方式,对应sdk_wifi_authmode_t */
        byte auth_mode;

        /*!< 预留 */
        byte[] res = new byte[4];

        /**
         * 32 SSID bytes + 4 single-byte fields + 4 reserved bytes = 40.
         */
        public static int totalSize() {
            return 40;
        }

        public sdk_wifi_ap_info_t(byte[] arrays) {
            int offset = 0;
            System.arraycopy(arrays,offset, this.ssid,0 , MAX_SSID_LEN);
            offset += MAX_SSID_LEN;

            // Wire order is encrypt_type at 32, auth_mode at 33, secret_key_type at 34 and signal
            // at 35. This differs from the declaration order, which puts auth_mode last.
            this.encrypt_type = arrays[offset];
            offset += 1;
            this.auth_mode = arrays[offset];
            offset += 1;
            this.secret_key_type = arrays[offset];
            offset += 1;
            this.signal = arrays[offset];
            offset += 1;

            System.arraycopy(arrays,offset, this.res,0 , 4);
            offset += 4;

        }
    }


    /**
     * Laid out as ip_addr at 0, mask at 40, gateway at 80, mac at 120, dns1 at 140, dns2 at 180,
     * then enable_dhcp, dns_auto_en, net_mode and res1 at 220 to 223.
     */
    public static class sdk_net_info_t {
        /*! IP地址 */
        byte[] ip_addr = new byte[MAX_IP_ADDR_LEN];

        /*! 子网掩码 */
        byte[] mask = new byte[MAX_IP_ADDR_LEN];

        /*! 网关地址 */
        byte[] gateway = new byte[MAX_IP_ADDR_LEN];

        /*! 物理地址 */
        byte[] mac = new byte[MAX_MAC_ADDR_LEN];

        /*! DNS地址 */
        byte[] dns1 = new byte[MAX_IP_ADDR_LEN];
        /*! DNS地址 */
        byte[] dns2 = new byte[MAX_IP_ADDR_LEN];
        /*! 是否启动DHCP(0:NO; 1:YES) */
        byte enable_dhcp;
        /*! 是否自动获取DNS地址(0:NO; 1:YES)*/
        byte dns_auto_en;

        /*! 网络模式(sdk_net_mode_t:0-以太网 1-AP, 2-WIFI模块,3-3g模块,4-4g模块)*/
        byte net_mode;
        /*! 保留 */
        byte res1;

        public sdk_net_info_t() {

        }

        /**
         * Reads the first 223 bytes. res1 at byte 223 is not read and stays 0.
         */
        public sdk_net_info_t(byte[] arrays) {
            int offset = 0;

            System.arraycopy(arrays,offset, this.ip_addr,0 , MAX_IP_ADDR_LEN);
            offset += MAX_IP_ADDR_LEN;

            System.arraycopy(arrays,offset, this.mask,0 , MAX_IP_ADDR_LEN);
            offset += MAX_IP_ADDR_LEN;

            System.arraycopy(arrays,offset, this.gateway,0 , MAX_IP_ADDR_LEN);
            offset += MAX_IP_ADDR_LEN;

            System.arraycopy(arrays,offset, this.mac,0 , MAX_MAC_ADDR_LEN);
            offset += MAX_MAC_ADDR_LEN;

            System.arraycopy(arrays,offset, this.dns1,0 , MAX_IP_ADDR_LEN);
            offset += MAX_IP_ADDR_LEN;

            System.arraycopy(arrays,offset, this.dns2,0 , MAX_IP_ADDR_LEN);
            offset += MAX_IP_ADDR_LEN;

            this.enable_dhcp = arrays[offset];
            offset += 1;

            this.dns_auto_en = arrays[offset];
            offset += 1;

            this.net_mode = arrays[offset];
            offset += 1;
        }

        /**
         * Writes all 224 bytes, including res1, and returns 224.
         */
        public int copt_data_to_arry(byte[] arrays) {
            int offset = 0;

            System.arraycopy(this.ip_addr, 0, arrays, offset, MAX_IP_ADDR_LEN);
            offset += MAX_IP_ADDR_LEN;

            System.arraycopy(this.mask, 0, arrays, offset, MAX_IP_ADDR_LEN);
            offset += MAX_IP_ADDR_LEN;

            System.arraycopy(this.gateway, 0, arrays, offset, MAX_IP_ADDR_LEN);
            offset += MAX_IP_ADDR_LEN;

            System.arraycopy(this.mac, 0, arrays, offset, MAX_MAC_ADDR_LEN);
            offset += MAX_MAC_ADDR_LEN;

            System.arraycopy(this.dns1, 0, arrays, offset, MAX_IP_ADDR_LEN);
            offset += MAX_IP_ADDR_LEN;

            System.arraycopy(this.dns2, 0, arrays, offset, MAX_IP_ADDR_LEN);
            offset += MAX_IP_ADDR_LEN;

            arrays[offset] = this.enable_dhcp;
            offset += 1;

            arrays[offset] = this.dns_auto_en;
            offset += 1;

            arrays[offset] = this.net_mode;
            offset += 1;

            // res1 is written even though the decoder never sets it. It stays 0 unless code in
            // this package assigns it.
            arrays[offset] = this.res1;
            offset += 1;

            return offset;
        }

    }

    /**
     * A 36-byte frame header: magic at 0-1, res at 2, frame_type at 3, frame_size, frame_no, sec
     * and usec as ints at 4 to 19, pts at 20 to 27, four single bytes at 28 to 31 and resbuf at 32
     * to 35. It is decode only.
     */
    public static class sdk_audio_head_t {
        short magic;
        byte res;
        byte frame_type;    //参考 sdk_frame_type_t
        int frame_size;
        int frame_no;
        int sec;
        int usec;
        long pts;
        byte encode_type;   //参考 sdk_audio_encode_type_t
        byte samples;
        byte bits;
        byte channels;
        byte[] resbuf = new byte[4];

        /**
         * The single-byte fields such as samples, bits and channels are signed Java bytes. A wire
         * value above 127 comes back negative and needs & 0xff for its unsigned value: 200, for
         * example, reads as -56.
         */
        public sdk_audio_head_t(byte[] arrays) {
            int offset = 0;

            this.magic = Packet.byteArrayToShort_Little(arrays,offset);
            offset += 2;
            this.res = arrays[offset];
            offset += 1;


            this.frame_type = arrays[offset];
            offset += 1;
            this.frame_size = Packet.byteArrayToInt_Little(arrays,offset);
            offset += 4;

            this.frame_no = Packet.byteArrayToInt_Little(arrays,offset);
            offset += 4;
            this.sec = Packet.byteArrayToInt_Little(arrays,offset);
            offset += 4;

            this.usec = Packet.byteArrayToInt_Little(arrays,offset);
            offset += 4;
            // pts takes the 8 bytes at 20 to 27 through the little-endian long helper.
            this.pts = Packet.byteArrayToLong_Little(arrays,offset);
            offset += 8;

            this.encode_type = arrays[offset];
            offset += 1;
            this.samples = arrays[offset];
            offset += 1;

            this.bits = arrays[offset];
            offset += 1;
            this.channels = arrays[offset];
            offset += 1;

            System.arraycopy(arrays,offset, this.resbuf, 0 ,4);
            offset += 4;
        }
    }


    /**
     * Shares its first 28 bytes with sdk_audio_head_t. It then has four single bytes at 28 to 31
     * and width and height as shorts at 32 to 35, for the same 36-byte total.
     */
    public static class sdk_video_head_t {
        public short magic;
        public byte res;
        public byte frame_type;    //参考 sdk_frame_type_t
        public int frame_size;
        public int frame_no;
        public int sec;
        public int usec;
        public long pts;
        public byte type;   //参考 sdk_video_encode_type_t
        public byte refer_type;  //参考 video_refer_type_t
        public byte resolution;  //参考 sdk_resolution_t
        public byte frame_rate;  //帧率
        /**
         * width and height are signed shorts, so a dimension above 32767 decodes negative. Mask it
         * with 0xffff for the unsigned value.
         */
        public short width;   //宽度
        public short height;  //高度

        /**
         * Decodes fields in strict wire order. It does not compare magic with any constant, so
         * callers that need that check must do it themselves.
         */
        public sdk_video_head_t(byte[] arrays) {
            int offset = 0;

            this.magic = Packet.byteArrayToShort_Little(arrays,offset);
            offset += 2;
            this.res = arrays[offset];
            offset += 1;


            this.frame_type = arrays[offset];
            offset += 1;
            this.frame_size = Packet.byteArrayToInt_Little(arrays,offset);
            offset += 4;

            this.frame_no = Packet.byteArrayToInt_Little(arrays,offset);
            offset += 4;
            this.sec = Packet.byteArrayToInt_Little(arrays,offset);
            offset += 4;

            this.usec = Packet.byteArrayToInt_Little(arrays,offset);
            offset += 4;
            this.pts = Packet.byteArrayToLong_Little(arrays,offset);
            offset += 8;

            this.type = arrays[offset];
            offset += 1;
            this.refer_type = arrays[offset];
            offset += 1;

            this.resolution = arrays[offset];
            offset += 1;
            this.frame_rate = arrays[offset];
            offset += 1;

            this.width = Packet.byteArrayToShort_Little(arrays,offset);
            offset += 2;
            this.height = Packet.byteArrayToShort_Little(arrays,offset);
            offset += 2;
        }
    }

    /**
     * The wire layout covers session at 0, mode at 4, crc32 at 8 and the 128-byte url at 12.
     */
    public static class sdk_upgrad_info_t {

        /*! 会话ID */
        public int session;
        /*! 升级包类型:  0-系统整包  1-系统文件(仅内部使用)
         * 当请求升级包时通过该状态位设置,*/
        public int mode;
        /*! 升级包CRC校验 */
        public int crc32;
        /*! 升级包下载url地址  */
        public byte[] url = new byte[MAX_URL_LEN];
        /*! 本次升级包总包长 */
        public int total_len;

        /**
         * Instance method, not static, so an object is needed to call it. It counts four ints plus
         * the URL: 4 * 4 + 128 = 144.
         */
        public int structSize() {
            return (4 * 4 + MAX_URL_LEN);
        }

        public sdk_upgrad_info_t() {
        }

        /**
         * Reads session, mode, crc32 and url, 140 bytes in all. total_len is not read from the
         * array.
         */
        public sdk_upgrad_info_t(byte[] buf) {
            int offset = 0;
            this.session = Packet.byteArrayToInt_Little(buf,offset);
            offset += 4;

            this.mode = Packet.byteArrayToInt_Little(buf,offset);
            offset += 4;

            this.crc32 = Packet.byteArrayToInt_Little(buf,offset);
            offset += 4;

            System.arraycopy(buf, offset, this.url, 0, MAX_URL_LEN);
            offset += MAX_URL_LEN;
        }

        /**
         * Writes the same four fields the constructor reads and returns 140. total_len is not part
         * of the output.
         */
        public int copt_data_to_arry(byte[] buf) {
            int offset = 0;

            byte[] re = Packet.intToByteArray_Little(session);
            System.arraycopy(re, 0, buf, offset, 4);
            offset += 4;

            re = Packet.intToByteArray_Little(mode);
            System.arraycopy(re, 0, buf, offset, 4);
            offset += 4;

            re = Packet.intToByteArray_Little(crc32);
            System.arraycopy(re, 0, buf, offset, 4);
            offset += 4;

            System.arraycopy(this.url, 0, buf, offset, MAX_URL_LEN);
            offset += MAX_URL_LEN;
            return offset;

        }
    }

    /**
     * The wire size is 8 bytes, two ints by declaration.
     */
    public static class sdk_progress_t {
        public int res;
        public int progress;

        /**
         * Takes progress from bytes 0 to 3. res is never assigned from the array and stays 0.
         */
        public sdk_progress_t(byte[] arrays) {
            int offset = 0;
            this.progress = Packet.byteArrayToInt_Little(arrays,offset);
            offset += 4;

        }

        public static int structSize() {
            return 8;
        }

    }

    /**
     * Wire order is battery at 0, usb at 1, res at 2, wifiSignal at 3 and the 64-byte ssid at 4 to
     * 67. This differs from the declaration order.
     */
    public static class sdk_status_t {
        public byte[] ssid = new byte[64];
        public byte wifiSignal;
        public byte battery;
        public byte usb;   // 是否可以充电
        public byte res;

        public sdk_status_t() {
        }

        /**
         * Fills fields in wire order, so wifiSignal comes from byte 3 although it is declared
         * right after ssid.
         */
        public sdk_status_t(byte[] arrays) {
            int offset = 0;
            this.battery = arrays[offset];
            offset += 1;
            this.usb = arrays[offset];
            offset += 1;
            this.res = arrays[offset];
            offset += 1;

            this.wifiSignal = arrays[offset];
            offset += 1;

            System.arraycopy(arrays,offset,ssid,0,64);

            offset += 64;


        }

        /**
         * Uses the same order as the decoder and returns 68 (4 + 64).
         */
        public int copt_data_to_arry(byte[] arrays) {
            int offset = 0;


            arrays[offset] = this.battery;
            offset += 1;

            arrays[offset] = this.usb;
            offset += 1;

            arrays[offset] = this.res;
            offset += 1;
            arrays[offset] = this.wifiSignal;
            offset += 1;

            System.arraycopy(this.ssid,0,arrays,offset , 64);

            offset += 64;

            return offset;

        }

        /**
         * 4 single bytes + 64 SSID bytes = 68, matching both codec methods.
         */
        public static int structSize() {
            return 68;
        }

    }

    /**
     * Laid out as serial_no at 0, sub_uid at 32, type_name at 64, software_ver at 96, mcu_ver at
     * 128, device_type at 160 and capability at 164. These are the same first 168 offsets that
     * sdk_search_info_t uses.
     */
    public static class sdk_device_info_t {
        public byte[] serial_no = new byte[MAX_SERIAL_NO_LEN];       //序列号
        byte[] sub_uid = new byte[MAX_SERIAL_NO_LEN];       //子设备序列号
        public byte[] type_name = new byte[MAX_DEVICE_NAME_LEN];    //设备名称
        public byte[] software_ver = new byte[MAX_VER_STR_LEN];     //软件版本号
        public byte[] mcu_ver = new byte[MAX_VER_STR_LEN];     //MCU版本号
        public int device_type;                    //设备类型:设备，0-摄像头
        public int capability;                        //设备能力集

        /**
         * Equals the 168 bytes the codec handles (5 * 32 + 8) only while MAX_SERIAL_NO_LEN,
         * MAX_DEVICE_NAME_LEN and MAX_VER_STR_LEN all stay 32.
         */
        public static int structSize() {
            return (5 * MAX_VER_STR_LEN + 2 * 4);
        }

        public sdk_device_info_t() {
        }

        /**
         * Copies each 32-byte block as it is and then reads the two ints, ending at offset 168.
         */
        public sdk_device_info_t(byte[] arrays) {
            int offset = 0;

            System.arraycopy(arrays,offset, this.serial_no,0 , MAX_SERIAL_NO_LEN);
            offset += MAX_SERIAL_NO_LEN;

            System.arraycopy(arrays,offset, this.sub_uid,0 , MAX_SERIAL_NO_LEN);
            offset += MAX_SERIAL_NO_LEN;

            System.arraycopy(arrays,offset, this.type_name,0 , MAX_DEVICE_NAME_LEN);
            offset += MAX_DEVICE_NAME_LEN;

            System.arraycopy(arrays,offset, this.software_ver,0 , MAX_VER_STR_LEN);
            offset += MAX_VER_STR_LEN;

            System.arraycopy(arrays,offset, this.mcu_ver,0 , MAX_VER_STR_LEN);
            offset += MAX_VER_STR_LEN;

           
            this.device_type = Packet.byteArrayToInt_Little(arrays,offset);
            offset += 4;

            
            this.capability = Packet.byteArrayToInt_Little(arrays,offset);
            offset += 4;


        }

        /**
         * Mirrors the constructor and returns 168. sub_uid is package-private, so outside this
         * package it goes out as whatever the object holds, zeros by default.
         */
        public int copt_data_to_arry(byte[] arrays) {


            int offset = 0;

            System.arraycopy(this.serial_no, 0, arrays, offset, MAX_SERIAL_NO_LEN);
            offset += MAX_SERIAL_NO_LEN;


            System.arraycopy(this.sub_uid, 0, arrays, offset, MAX_SERIAL_NO_LEN);
            offset += MAX_SERIAL_NO_LEN;

            System.arraycopy(this.type_name, 0, arrays, offset, MAX_DEVICE_NAME_LEN);
            offset += MAX_DEVICE_NAME_LEN;

            System.arraycopy(this.software_ver, 0, arrays, offset, MAX_VER_STR_LEN);
            offset += MAX_VER_STR_LEN;

            System.arraycopy(this.mcu_ver, 0, arrays, offset, MAX_VER_STR_LEN);
            offset += MAX_VER_STR_LEN;


            byte[] re = Packet.intToByteArray_Little(device_type);
            System.arraycopy(re, 0, arrays, offset, 4);
            offset += 4;

            re = Packet.intToByteArray_Little(capability);
            System.arraycopy(re, 0, arrays, offset, 4);
            offset += 4;

            return offset;
        }
    }

    /**
     * res is declared first, but on the wire ircut is byte 0. The reserved bytes are not used by
     * either codec method.
     */
    public static class sdk_ircut_t {
        public byte[] res = new byte[3];
        /*! 参考enum sdk_ircut_type_t */
        public byte ircut;
        public sdk_ircut_t(){

        }
        /**
         * Reads only byte 0 into ircut.
         */
        public sdk_ircut_t(byte[] arrays){
            int offset = 0;
            this.ircut = arrays[offset];
            offset += 1;
        }
        /**
         * Writes byte 0 and returns 4. Bytes 1 to 3 of the caller's array are left unchanged.
         */
        public int copt_data_to_arry(byte[] arrays) {
            int offset = 0;
            arrays[offset] = this.ircut;
            offset += 1;

            return 4;
        }

        public static int structSize() {
            return 4;
        }


    }

    /**
     * Four single bytes in declaration order at 0 to 3.
     */
    public static class sdk_mirror_flip_t {
        public byte mode;//enum sdk_mirror_flip_mode_t
        public byte mirror; //0-关 1-开
        public byte flip;    //0-关 1-开
        public byte env;   //环境调整， 暂没用

        public sdk_mirror_flip_t(){

        }
        public sdk_mirror_flip_t(byte[] arrays){
            int offset = 0;
            this.mode = arrays[offset];
            offset += 1;

            this.mirror = arrays[offset];
            offset += 1;

            this.flip = arrays[offset];
            offset += 1;

            this.env = arrays[offset];
            offset += 1;
        }

        /**
         * Writes mode, mirror and flip from the object.
         */
        public int copt_data_to_arry(byte[] arrays) {
            int offset = 0;
            arrays[offset] = this.mode;
            offset += 1;

            arrays[offset] = this.mirror;
            offset += 1;

            arrays[offset] = this.flip;
            offset += 1;

            // Byte 3 is always written as 0, whatever env holds, even though the decoder reads env
            // from that byte.
            arrays[offset] = 0;
            offset += 1;

            return 4;
        }

        public static int structSize() {
            return 4;
        }
    }


    /**
     * Four single bytes at 0 to 3 in declaration order. totalSize and structSize both return 4.
     */
    public static class sdk_mcu_param_t {
        /*! pir1关闭系统，2打开系统*/
        public byte pir_enable;
        /*! 0静音,1打开*/
        public byte bro_enable;
        /*! 工作时间，（秒 ， 0常开，1关闭）*/
        public byte worktime;
        /*! 抖动，1低,2中，3高*/
        public byte shake_enable;    //未知，没用

        public sdk_mcu_param_t() {
        }

        /**
         * Reads all four bytes, including shake_enable at byte 3.
         */
        public sdk_mcu_param_t(byte[] arrays) {
            int offset = 0;
            this.pir_enable = arrays[offset];
            offset += 1;

            this.bro_enable = arrays[offset];
            offset += 1;

            this.worktime = arrays[offset];
            offset += 1;

            this.shake_enable = arrays[offset];
            offset += 1;
        }

        public static int totalSize() {
            return 4;
        }

        /**
         * Writes only pir_enable, bro_enable and worktime, at 0 to 2. shake_enable is not encoded,
         * and byte 3 keeps the caller's content while the return value still counts 4.
         */
        public int copt_data_to_arry(byte[] arrays) {
            int offset = 0;
            arrays[offset] = this.pir_enable;
            offset += 1;

            arrays[offset] = this.bro_enable;
            offset += 1;

            arrays[offset] = this.worktime;
            offset += 1;

            return 4;
        }

        public static int structSize() {
            return 4;
        }
    }



    /**
     * Encode only: old_name at 0, new_name at 32, old_pwd at 64 and new_pwd at 96, 128 bytes in
     * all. The arrays are package-private, so only code in tony.netsdk can fill them.
     */
    public static class sdk_pwd_modify_t {
        /*修改密码 */
        /*!<  旧用户名  */
        byte[] old_name = new byte[MAX_USER_NAME_LEN];
        /*! <新用户名*/
        byte[] new_name = new byte[MAX_USER_NAME_LEN];
        /*!< 旧密码 */
        byte[] old_pwd = new byte[MAX_PASSWD_LEN];
        /*!< 新密码 */
        byte[] new_pwd = new byte[MAX_PASSWD_LEN];

        public sdk_pwd_modify_t() {
        }

        /**
         * Returns 2 * 32 + 2 * 32 = 128, the same value as structSize.
         */
        public static int totalSize() {
            return ((MAX_USER_NAME_LEN * 2) + (MAX_PASSWD_LEN * 2));
        }

        /**
         * Copies all four arrays in full and returns 128. Each field is sent as its whole
         * fixed-length array, so unused bytes go out as zeros.
         */
        public int copt_data_to_arry(byte[] arrays) {

            int offset = 0;

            System.arraycopy(this.old_name, 0, arrays, offset, MAX_USER_NAME_LEN);
            offset += MAX_USER_NAME_LEN;

            System.arraycopy(this.new_name, 0, arrays, offset, MAX_USER_NAME_LEN);
            offset += MAX_USER_NAME_LEN;

            System.arraycopy(this.old_pwd, 0, arrays, offset, MAX_PASSWD_LEN);
            offset += MAX_PASSWD_LEN;

            System.arraycopy(this.new_pwd, 0, arrays, offset, MAX_PASSWD_LEN);
            offset += MAX_PASSWD_LEN;
            return offset;

        }

        public static int structSize() {
            return (((MAX_USER_NAME_LEN * 2) + (MAX_PASSWD_LEN * 2)));
        }
    }

    /**
     * A 64-byte block with the name in bytes 0 to 31 and the password in bytes 32 to 63. Outside
     * this package it is built through parseContent.
     */
    public static class sdk_user_t {
        /*!< 用户名 */
        byte[] name = new byte[MAX_USER_NAME_LEN];
        /*!< 密码 */
        byte[] pwd = new byte[MAX_PASSWD_LEN];

        public static int structSize() {
            return 64;
        }

        /**
         * Uses getBytes() with the platform default charset. The result starts all zero, so
         * shorter values are zero padded: a 5-byte name fills bytes 0 to 4 and leaves 5 to 31 as
         * zeros. A null argument throws NullPointerException.
         */
        public static byte[] parseContent(String stName,String stPwd){
            byte[] nameBytes = stName.getBytes();
            byte[] pwdBytes = stPwd.getBytes();
            byte[] result = new byte[64];
            // The name has no length guard. A name of 33 to 64 bytes copies successfully, but its
            // tail from byte 32 onward is then overwritten by the password copy. A name longer
            // than 64 bytes makes arraycopy throw.
            System.arraycopy(nameBytes, 0, result, 0, nameBytes.length);
            // The password must fit in 32 bytes. A longer one makes arraycopy throw because result
            // has only 32 bytes left from index 32.
            System.arraycopy(pwdBytes, 0, result, 32, pwdBytes.length);
            return result;
        }
    }


    /**
     * The 12-byte message header described at SDK_MSG_HEAD_LEN. It is decoded and encoded field by
     * field at fixed indices rather than with a running offset.
     */
    public static class sdk_msg_t {
        public short magic;
        /*! 消息ID，客户端回应时需要带下来 */
        public short msg_id;
        /*! 消息功能码 */
        public byte msg_func;
        public byte chann;
        /*! 命令返回值 */
        public byte ack;
        /*! 保留 */
        public byte res;
        public short res1;
        /**
         * size is a signed short, so a wire value above 32767 decodes negative. Mask it with
         * 0xffff before using it as a count.
         */
        public short size;

        public sdk_msg_t() {
            ack = 0;
        }

        /**
         * Reads magic, msg_id, msg_func, chann, ack and size. res at byte 7 and res1 at bytes
         * 10-11 are not read and stay 0.
         */
        public sdk_msg_t(byte[] arrays) {
            this.magic = Packet.byteArrayToShort_Little(arrays, 0);
            this.msg_id = Packet.byteArrayToShort_Little(arrays, 2);
            this.msg_func = arrays[4];
            this.chann = arrays[5];
            this.ack = arrays[6];
            this.size = Packet.byteArrayToShort_Little(arrays, 8);

        }

        /**
         * Writes bytes 0 to 9, including res, but not res1. It returns 12, so bytes 10-11 of the
         * caller's array are counted but left as they were.
         */
        public int copt_data_to_arry(byte[] arrays) {

            System.arraycopy(Packet.shortToByteArray_Little(this.magic), 0,
                    arrays, 0, 2);
            System.arraycopy(Packet.shortToByteArray_Little(this.msg_id), 0,
                    arrays, 2, 2);
            arrays[4] = this.msg_func;
            arrays[5] = this.chann;
            arrays[6] = this.ack;
            arrays[7] = this.res;

            System.arraycopy(Packet.shortToByteArray_Little(this.size), 0,
                    arrays, 8, 2);
            return SDK_MSG_HEAD_LEN;

        }
    }



}
