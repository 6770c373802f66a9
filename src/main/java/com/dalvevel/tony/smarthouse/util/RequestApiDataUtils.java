/*
 * Builds the query strings and form-parameter maps for the app's remote calls (user accounts,
 * device binding and status, push settings, sharing and firmware upgrade checks) and hands each
 * one to RequestManager. GET-style methods join key=value pairs with "&" into one string and pass
 * it with a path that already ends in "?". POST-style methods fill a HashMap and pass it with the
 * path. No method keeps state or reads a field, so the result depends only on the arguments. The
 * parsed reply arrives through the callback as the given class.
 */
package com.dalvevel.tony.smarthouse.util;

import com.dalvevel.tony.smarthouse.manager.RequestManager;

import java.util.HashMap;

/**
 * 所有请求Api都在统一一个类
 * <p>
 * 1：请求参数由调用者定义
 */

public class RequestApiDataUtils {

    /**
     * Lazily created by getInstance and then reused for the life of the process; no method reads
     * it beyond that.
     */
    private static RequestApiDataUtils requestApiDataUtils = null;

    /**
     * Checks and assigns without locking; since the instance holds no state, any instance returned
     * serves callers the same way.
     */
    public static RequestApiDataUtils getInstance() {
        if (requestApiDataUtils == null) {
            requestApiDataUtils = new RequestApiDataUtils();
        }
        return requestApiDataUtils;
    }

    //region 用户管理

    /**
     * 请求注册验证码
     *
     * @param phoneNum      用户手机或邮箱号
     * @param language      语言类型
     * @param accessId      设备ID
     * @param timestamp     时间戳
     * @param sign          签名
     * @param clazz         Json对象
     * @param callback      Handler回调
     */
    public void getRequestIdentifyCode(String phoneNum, String language, String accessId, String timestamp, String sign,
                                       Class<?> clazz, HttpResponceCallback callback) {
        // Values are appended as given, with no encoding in this method, and a null String
        // argument appends the literal text "null". Example: phoneNum "138", language "en",
        // accessId "a1", timestamp "100", sign "s" gives
        // "user=138&lang=en&access_id=a1&timestamp=100&sign=s".
        StringBuilder sb = new StringBuilder();
        sb.append("user=").append(phoneNum);
        sb.append("&").append("lang=").append(language);
        sb.append("&").append("access_id=").append(accessId);
        sb.append("&").append("timestamp=").append(timestamp);
        sb.append("&").append("sign=").append(sign);
        String content = sb.toString();
        // The path ends in "?" so that the content string can follow it directly; the empty third
        // argument is passed the same way by the other calls that have no device id.
        RequestManager.get("https://um.smarthouse.example:8080/", "um/user/register_request_identify_code?", "", content, clazz, callback);
    }

    /**
     * 用户注册
     *
     * @param user 用户名
     */
    public void getUserRegistRequest(String user, String passWd, String identifyCode, String accessId, String timestamp,
                                     String sign, Class<?> clazz, HttpResponceCallback callback) {
        // HashMap keeps no key order, so anything that depends on parameter order must not rely on
        // this map; the sign value is taken from the caller and is not computed here.
        HashMap<String, String> parameter = new HashMap<String, String>();
        parameter.put("user", user);
        parameter.put("passwd", passWd);
        parameter.put("identify_code", identifyCode);
        parameter.put("access_id", accessId);
        parameter.put("timestamp", timestamp);
        parameter.put("sign", sign);
        // Registration goes to the same fixed host as the identify-code request, so the code from
        // getRequestIdentifyCode is expected to be sent back here as identify_code.
        RequestManager.post("https://um.smarthouse.example:8080/", "um/user/register", parameter, clazz, callback);
    }

    /**
     * 请求找回密码验证码
     *
     * @param user          用户手机或邮箱号
     * @param language      语言类型
     * @param accessId      设备ID
     * @param timestamp     时间戳
     * @param sign          签名
     * @param clazz         Json对象
     * @param callback      Handler回调
     */
    public void getRetriveIdentifyCode(String user, String language, String accessId, String timestamp, String sign, Class<?> clazz, HttpResponceCallback callback) {
        // Same query layout as getRequestIdentifyCode; only the endpoint path differs, so the two
        // must be kept in step if the parameter set changes.
        StringBuilder sb = new StringBuilder();
        sb.append("user=").append(user);
        sb.append("&").append("lang=").append(language);
        sb.append("&").append("access_id=").append(accessId);
        sb.append("&").append("timestamp=").append(timestamp);
        sb.append("&").append("sign=").append(sign);
        String content = sb.toString();
        RequestManager.get("https://um.smarthouse.example:8080/", "um/user/retrieve_pw_request_identify_code?", "", content, clazz, callback);
    }

    /**
     * 找回密码
     */
    public void getRetrievePassword(String user, String newPasswd, String identifyCode, String accessId, String timestamp, String sign, Class<?> clazz, HttpResponceCallback callback) {
        // The new password is sent under the key passwd, the same key registration uses, not under
        // a new_passwd key.
        HashMap<String, String> parameter = new HashMap<String, String>();
        parameter.put("user", user);
        parameter.put("passwd", newPasswd);
        parameter.put("identify_code", identifyCode);
        parameter.put("access_id", accessId);
        parameter.put("timestamp", timestamp);
        parameter.put("sign", sign);
        RequestManager.post("https://um.smarthouse.example:8080/", "um/user/retrieve_passwd", parameter, clazz, callback);
    }


    /**
     * 更新用户密码
     *
     * @param user          用户名
     * @param oldpasswd     旧密码
     * @param newpasswd     新密码
     * @param clazz         Json对象
     * @param callback      Handler回调
     */
    public void getUpdatePassword(String user, String oldpasswd, String newpasswd, String accessId, String timestamp, String sign, Class<?> clazz, HttpResponceCallback callback) {
        // Unlike password retrieval, this call sends both passwords under separate old_passwd and
        // new_passwd keys and needs no identify code.
        HashMap<String, String> parameter = new HashMap<String, String>();
        parameter.put("user", user);
        parameter.put("old_passwd", oldpasswd);
        parameter.put("new_passwd", newpasswd);
        parameter.put("access_id", accessId);
        parameter.put("timestamp", timestamp);
        parameter.put("sign", sign);
        RequestManager.post("https://um.smarthouse.example:8080/", "um/user/update_passwd", parameter, clazz, callback);
    }


    /*
     * 用户登录
     *
     * @param user          用户名
     * @param passwd        用户密码
     * @param os            操作系统
     * @param client_id     客户端id
     * @param clazz         Json对象
     * @param callback      Handler回调
     */
    @Deprecated
    public void getUserLogin(String user, String passwd, String os, String client_id,
                             Class<?> clazz, HttpResponceCallback callback) {
        // Sends only user, passwd, os and client_id, with no access_id, timestamp or sign;
        // loginDeviceServer is the login that carries those fields.
        HashMap<String, String> parameter = new HashMap<String, String>();
        parameter.put("user", user);
        parameter.put("passwd", passwd);
        parameter.put("os", os);
        parameter.put("client_id", client_id);
        RequestManager.post("https://um.smarthouse.example:8080/", "um/user/login", parameter, clazz, callback);
    }

    /**
     * 用户注销
     *
     * @param token  从登录接口获取到的token
     * @param clazz
     * @param callback
     */
    @Deprecated
    public void getUserLogout(String token, Class<?> clazz, HttpResponceCallback callback) {
        // The token is the only parameter; it is the value returned by the deprecated login above.
        HashMap<String, String> parameter = new HashMap<String, String>();
        parameter.put("token", token);
        RequestManager.post("https://um.smarthouse.example:8080/", "um/user/logout", parameter, clazz, callback);
    }


    //endregion


    //region 服务管理（DM）

    /**
     * 获取设备绑定列表
     *
     * @param url
     * @param token
     * @param clazz
     * @param callback
     */
    public void getBindDevice(String url, String token, Class<?> clazz,
                              HttpResponceCallback callback) {
        // The query carries only the token, and the server host comes from the caller's url.
        StringBuilder sb = new StringBuilder();
        sb.append("token=").append(token);
        String content = sb.toString();
        RequestManager.get(url, "dm/device_bind/get_all?",
                "", content, clazz, callback);

    }

    /**
     * 绑定设备
     *
     * @param url
     * @param token
     * @param device_id
     * @param manage_type
     * @param clazz
     * @param callback
     */
    public void getAddDevice(String url, String token, String device_id, String manage_type, Class<?> clazz,
                             HttpResponceCallback callback) {
        // Sends no clear_bind_users key at all; the overload below sends the same request with
        // that key added.
        HashMap<String, String> parameter = new HashMap<String, String>();
        parameter.put("token", token);
        parameter.put("device_id", device_id);
        parameter.put("manage_type", manage_type);
        RequestManager.post(url, "dm/device_bind/add_device", parameter, clazz, callback);
    }

    /**
     * 绑定设备
     *
     * @param url
     * @param token
     * @param device_id
     * @param manage_type
     * @param clear_bind_users 清除已经绑定该设备的其他用户
     * @param clazz
     * @param callback
     */
    public void getAddDevice(String url, String token, String device_id, String manage_type, String clear_bind_users, Class<?> clazz,
                             HttpResponceCallback callback) {
        // clear_bind_users is passed through as a string, so its accepted values are whatever the
        // server expects; a null value is still put into the map as a null entry.
        HashMap<String, String> parameter = new HashMap<String, String>();
        parameter.put("token", token);
        parameter.put("device_id", device_id);
        parameter.put("manage_type", manage_type);
        parameter.put("clear_bind_users", clear_bind_users);
        RequestManager.post(url, "dm/device_bind/add_device", parameter, clazz, callback);
    }


    /**
     * 解绑定指定设备
     *
     * @param url
     * @param token
     * @param device_id
     * @param clazz
     * @param callback
     */
    public void getDelDevice(String url, String token, String device_id, Class<?> clazz,
                             HttpResponceCallback callback) {
        // Unbinding needs only the token and the device id, posted to the caller's host.
        HashMap<String, String> parameter = new HashMap<String, String>();
        parameter.put("token", token);
        parameter.put("device_id", device_id);
        RequestManager.post(url, "dm/device_bind/del_device", parameter, clazz, callback);
    }

    /**
     * 获取设备信息
     *
     * @param url
     * @param token
     * @param device_id
     * @param clazz
     * @param callback
     */
    public void getDeviceInfor(String url, String token, String device_id, Class<?> clazz,
                               HttpResponceCallback callback) {
        // device_id is sent both inside the query and as the third argument to RequestManager.get,
        // which receives it separately from the query string.
        StringBuilder sb = new StringBuilder();
        sb.append("token=").append(token);
        sb.append("&").append("device_id=").append(device_id);
        String content = sb.toString();
        RequestManager.get(url, "dm/device/get_device_infor?",
                device_id, content, clazz, callback);

    }

    /**
     * Takes no url and always goes to the fixed host in the call, under the um path rather than
     * dm.
     */
    public void getDeviceServer(String token, String device_id, Class<?> clazz,
                                HttpResponceCallback callback) {
        StringBuilder sb = new StringBuilder();
        sb.append("token=").append(token);
        sb.append("&").append("device_id=").append(device_id);
        String content = sb.toString();
        RequestManager.get("https://um.smarthouse.example:8080/", "um/device_bind/get_device_server?",
                device_id, content, clazz, callback);
    }

    /**
     * 设置设置信息
     *
     * @param url
     * @param token
     * @param device_id
     * @param device_type
     * @param device_alias
     * @param device_username
     * @param device_passwd
     * @param clazz
     * @param callback
     */
    public void setDeviceInfor(String url, String token, String device_id, String device_type, String device_alias,
                               String device_username, String device_passwd, Class<?> clazz,
                               HttpResponceCallback callback) {
        // All six fields are always sent together, so a caller that changes only the alias must
        // still supply the current type, username and password.
        HashMap<String, String> parameter = new HashMap<String, String>();
        parameter.put("token", token);
        parameter.put("device_id", device_id);
        parameter.put("device_type", device_type);
        parameter.put("device_alias", device_alias);
        parameter.put("device_username", device_username);
        parameter.put("device_passwd", device_passwd);
        RequestManager.post(url, "dm/device/set_device_infor", parameter, clazz, callback);
    }


    /**
     * 设置时区
     *
     * @param url
     * @param token
     * @param time_zone
     * @param clazz
     * @param callback
     */
    public void setTimeZone(String url, String token, String time_zone, Class<?> clazz,
                            HttpResponceCallback callback) {
        // time_zone is sent as the caller formats it; no conversion happens here.
        HashMap<String, String> parameter = new HashMap<String, String>();
        parameter.put("token", token);
        parameter.put("time_zone", time_zone);
        RequestManager.post(url, "dm/user/set_timezone", parameter, clazz, callback);
    }


    /**
     * 转移设备
     *
     * @param url
     * @param token
     * @param device_id
     * @param dest_username
     * @param clazz
     * @param callback
     */
    public void deviceTransfer(String url, String token, String device_id, String dest_username,
                               Class<?> clazz, HttpResponceCallback callback) {
        // The device is handed to the account named by dest_username; only the token, device id
        // and that name are sent.
        HashMap<String, String> parameter = new HashMap<String, String>();
        parameter.put("token", token);
        parameter.put("device_id", device_id);
        parameter.put("dest_username", dest_username);
        RequestManager.post(url, "dm/device_bind/device_transfer", parameter, clazz, callback);
    }

    /**
     * Takes no url and always uses the fixed host in the call, even though its setter setTimeZone
     * posts to the caller's url.
     */
    public void getTimeZone(String token, Class<?> clazz,
                            HttpResponceCallback callback) {
        StringBuilder sb = new StringBuilder();
        sb.append("token=").append(token);
        String content = sb.toString();
        RequestManager.get("https://um.smarthouse.example:8080/", "dm/user/get_timezone?",
                "", content, clazz, callback);

    }


    /**
     * enable, start_time and end_time are strings passed unchanged, so their formats are set by
     * the caller and must match what getInterruptMsgConfig reads back.
     */
    public void setInterruptMsgConfig(String url, String token, String enable, String start_time, String end_time, Class<?> clazz,
                                      HttpResponceCallback callback) {
        HashMap<String, String> parameter = new HashMap<String, String>();
        parameter.put("token", token);
        parameter.put("enable", enable);
        parameter.put("start_time", start_time);
        parameter.put("end_time", end_time);
        RequestManager.post(url, "dm/push_msg/set_msg_close_config", parameter, clazz, callback);
    }

    /**
     * Reads back the settings stored by setInterruptMsgConfig; only the token is sent.
     */
    public void getInterruptMsgConfig(String url, String token, Class<?> clazz,
                                      HttpResponceCallback callback) {
        StringBuilder sb = new StringBuilder();
        sb.append("token=").append(token);
        String content = sb.toString();
        RequestManager.get(url, "dm/push_msg/get_msg_close_config?", "", content, clazz, callback);

    }

    //endregion

    //region APP管理（DM）

    public void requestAPPId(String region, String app_os, String clientID, Class<?> clazz,
                             HttpResponceCallback callback) {
        // The app_os argument is sent under the key os and clientID under client_id; no token is
        // needed because this call is what obtains the app id.
        HashMap<String, String> parameter = new HashMap<String, String>();
        parameter.put("region", region);
        parameter.put("os", app_os);
        parameter.put("client_id", clientID);
        RequestManager.post("https://iot.cn.smarthouse.example:8080/", "app_id_manage/requst", parameter, clazz, callback);
    }

    /**
     * This group of endpoints names the token access_token instead of token.
     */
    public void reliefAPPId(String token, Class<?> clazz,
                            HttpResponceCallback callback) {
        HashMap<String, String> parameter = new HashMap<String, String>();
        parameter.put("access_token", token);
        RequestManager.post("https://iot.cn.smarthouse.example:8080/", "app_id_manage/relief", parameter, clazz, callback);
    }

    /**
     * The user name goes under username here, while the account calls above use user; the sign
     * must be computed by the caller over the same fields it is sent with.
     */
    public void loginDeviceServer(String url, String user, String passwd, String app_os, String clientID, String accessId, String timestamp, String sign,
                                  Class<?> clazz, HttpResponceCallback callback) {
        HashMap<String, String> parameter = new HashMap<String, String>();
        parameter.put("username", user);
        parameter.put("passwd", passwd);
        parameter.put("os", app_os);
        parameter.put("client_id", clientID);
        parameter.put("access_id", accessId);
        parameter.put("timestamp", timestamp);
        parameter.put("sign", sign);
        RequestManager.post(url, "dm/user/login", parameter, clazz, callback);
    }


    /**
     * Unlike the other calls, this method computes its own sign instead of taking it from the
     * caller.
     */
    public void loginTouristDeviceServer(String url, String clientID, String accessId, String timestamp,
                                         Class<?> clazz, HttpResponceCallback callback) {
        HashMap<String, String> parameter = new HashMap<String, String>();
        // The os value is fixed to "0" for visitor login and is included both in the map and in
        // the signed string.
        String app_os = "0";
        String signKey = "YOUR_SIGN_SECRET";
        String method = "POST";
        parameter.put("os", app_os);
        parameter.put("client_id", clientID);
        parameter.put("access_id", accessId);
        parameter.put("timestamp", timestamp);
        // The signed string is the HTTP method followed by each key=value pair in alphabetical key
        // order with no separators, then the sign key. Example: accessId "a1", clientID "c9",
        // timestamp "100" gives "POSTaccess_id=a1client_id=c9os=0timestamp=100" followed by the
        // key. Changing the order or a value here changes the digest.
        StringBuilder sb = new StringBuilder();
        sb.append(method).append("access_id=").append(accessId);
        sb.append("client_id=").append(clientID);
        sb.append("os=").append(app_os);
        sb.append("timestamp=").append(timestamp);
        sb.append(signKey);
        // The digest from SecretSignUtil.md5 is put into the map last, after every value it
        // covers.
        String sign = SecretSignUtil.md5(sb.toString());
        parameter.put("sign", sign);
        RequestManager.post(url, "dm/user/visitor_login", parameter, clazz, callback);
    }

    /**
     * Logs out of the device server at the caller's url using the token from loginDeviceServer or
     * loginTouristDeviceServer.
     */
    public void logoutDeviceServer(String url, String token, Class<?> clazz,
                                   HttpResponceCallback callback) {
        HashMap<String, String> parameter = new HashMap<String, String>();
        parameter.put("token", token);
        RequestManager.post(url, "dm/user/logout", parameter, clazz, callback);
    }

    /**
     * device_id appears both in the query and as the separate third argument, as in
     * getDeviceInfor.
     */
    public void getDeivceStatus(String deivceUrl, String token, String device_id,
                                Class<?> clazz, HttpResponceCallback callback) {
        StringBuilder sb = new StringBuilder();
        sb.append("token=").append(token);
        sb.append("&").append("device_id=").append(device_id);
        String content = sb.toString();
        RequestManager.get(deivceUrl, "dm/device_operation/get_status?",
                device_id, content, clazz, callback);

    }

    /**
     * Changes only the alias, unlike setDeviceInfor, which must send every device field.
     */
    public void setDeviceAlias(String url, String token, String device_id,
                               String device_alias, Class<?> clazz,
                               HttpResponceCallback callback) {
        HashMap<String, String> parameter = new HashMap<String, String>();
        parameter.put("token", token);
        parameter.put("device_id", device_id);
        parameter.put("device_alias", device_alias);
        RequestManager.post(url, "dm/device/set_device_alias", parameter, clazz, callback);
    }


    /**
     * device_id_list is appended as one value, so the caller builds the list in whatever
     * single-string form the server expects.
     */
    public void getDeviceAlias(String url, String token, String device_id_list,
                               Class<?> clazz, HttpResponceCallback callback) {
        StringBuilder sb = new StringBuilder();
        sb.append("token=").append(token);
        sb.append("&").append("device_id_list=").append(device_id_list);
        String content = sb.toString();
        RequestManager.get(url, "dm/device/get_device_alias?",
                url, content, clazz, callback);

    }

    /**
     * 获取多个设备状态
     *
     * @param token
     * @param devices
     * @param clazz
     * @param callback
     */
    public void getMultiDeviceStatus(String token, String devices,
                                     Class<?> clazz, HttpResponceCallback callback) {
        // Several devices are queried in one call; devices is a single string built by the caller,
        // and the token goes under access_token to the fixed host.
        StringBuilder sb = new StringBuilder();
        sb.append("access_token=").append(token);
        sb.append("&").append("devices=").append(devices);
        String content = sb.toString();
        RequestManager.get("https://iot.cn.smarthouse.example:8080/", "dm/device_operation/get_multi_device_status?",
                "", content, clazz, callback);
    }

    /**
     * 唤醒设备
     *
     * @param url
     * @param token
     * @param deviceId
     * @param clazz
     * @param callback
     */
    public void wakeupDevice(String url, String token, String deviceId,
                             Class<?> clazz, HttpResponceCallback callback) {
        // Posts only the token and the device id; the reply, not this method, reports whether the
        // device woke.
        HashMap<String, String> parameter = new HashMap<String, String>();
        parameter.put("token", token);
        parameter.put("device_id", deviceId);
        RequestManager.post(url, "dm/device_operation/wakeup_device", parameter, clazz, callback);
    }

    /**
     * All six values are posted as given; env and push_service_platform are plain strings chosen
     * by the caller.
     */
    public void setPushService(String url, String token, String pushServicePlatform, String pushToken, String appName, String lang, String env,
                               Class<?> clazz, HttpResponceCallback callback) {
        HashMap<String, String> parameter = new HashMap<String, String>();
        parameter.put("token", token);
        parameter.put("push_service_platform", pushServicePlatform);
        parameter.put("push_token", pushToken);
        parameter.put("app_name", appName);
        parameter.put("lang", lang);
        parameter.put("env", env);
        // Writes appName to the error log on every call before the request is sent.
        LogUtil.e("appName: " + appName);
        RequestManager.post(url, "dm/3rd_push/set", parameter, clazz, callback);

    }

    /**
     * Takes no url and always queries the fixed host in the call with only the token.
     */
    public void getPushServiceMsg(String token, Class<?> clazz,
                                  HttpResponceCallback callback) {
        StringBuilder sb = new StringBuilder();
        sb.append("token=").append(token);
        String content = sb.toString();
        RequestManager.get("https://um.smarthouse.example:8080/", "dm/3rd_push/get?",
                "", content, clazz, callback);

    }

    /**
     * 绑定新设备
     *
     * @param token        Token
     * @param deviceID     设备ID
     * @param deviceAlias  设备别名
     * @param clazz        Json对象
     * @param callback
     */
    public void addDevice(String token, String deviceID, String deviceAlias, Class<?> clazz, HttpResponceCallback callback) {
        // This bind call belongs to the access_token group on the fixed host and sends the alias
        // together with the device id, unlike getAddDevice, which takes a url and a manage_type.
        HashMap<String, String> parameter = new HashMap<String, String>();
        parameter.put("access_token", token);
        parameter.put("device_id", deviceID);
        parameter.put("device_alias", deviceAlias);
        RequestManager.post("https://iot.cn.smarthouse.example:8080/", "dm/bind_device/add_device", parameter, clazz, callback);
    }


    /**
     * 解绑设备
     *
     * @param token        Token
     * @param deviceID     设备ID
     * @param clazz        Json对象
     * @param callback
     */
    public void removeDevice(String token, String deviceID, Class<?> clazz, HttpResponceCallback callback) {
        // Removes a binding made by addDevice; it uses the same host and access_token key.
        HashMap<String, String> parameter = new HashMap<String, String>();
        parameter.put("access_token", token);
        parameter.put("device_id", deviceID);
        RequestManager.post("https://iot.cn.smarthouse.example:8080/", "dm/bind_device/remove_device", parameter, clazz, callback);
    }

    /**
     * 查询已经绑定的所有设备
     *
     * @param token        Token
     * @param clazz        Json对象
     * @param callback
     */
    public void queryBindDevice(String token, Class<?> clazz, HttpResponceCallback callback) {
        // Lists what addDevice bound, with only the access_token in the query.
        StringBuilder sb = new StringBuilder();
        sb.append("access_token=").append(token);
        String content = sb.toString();
        RequestManager.get("https://iot.cn.smarthouse.example:8080/", "dm/bind_device/query?",
                "", content, clazz, callback);
    }

    /**
     * 修改设备别名
     *
     * @param token        Token
     * @param deviceID     设备ID
     * @param deviceAlias  设备别名
     * @param clazz        Json对象
     * @param callback
     */
    public void updateBindDevice(String token, String deviceID, String deviceAlias, Class<?> clazz, HttpResponceCallback callback) {
        // Sends the same three fields as addDevice but to the update path, so the device must
        // already be bound.
        HashMap<String, String> parameter = new HashMap<String, String>();
        parameter.put("access_token", token);
        parameter.put("device_id", deviceID);
        parameter.put("device_alias", deviceAlias);
        RequestManager.post("https://iot.cn.smarthouse.example:8080/", "dm/bind_device/update_device", parameter, clazz, callback);
    }

    /**
     * 配置APP语言
     *
     * @param token        Token
     * @param language     语言代码
     * @param clazz        Json对象
     * @param callback
     */
    public void setLanguageParam(String token, String language, Class<?> clazz, HttpResponceCallback callback) {
        // Stores the language for the app; getLanguageParam reads it back by app id rather than by
        // token.
        HashMap<String, String> parameter = new HashMap<String, String>();
        parameter.put("access_token", token);
        parameter.put("language", language);
        RequestManager.post("https://iot.cn.smarthouse.example:8080/", "dm/app_param/language_set", parameter, clazz, callback);
    }

    /**
     * 获取APP语言
     *
     * @param app_id        AppID
     * @param clazz        Json对象
     * @param callback
     */
    public void getLanguageParam(String app_id, Class<?> clazz, HttpResponceCallback callback) {
        // The query uses app_id, not a token, so this can be called before any login.
        StringBuilder sb = new StringBuilder();
        sb.append("app_id=").append(app_id);
        String content = sb.toString();
        RequestManager.get("https://iot.cn.smarthouse.example:8080/", "app_param/language_get?",
                "", content, clazz, callback);
    }

    /**
     * 设置设备配置
     *
     * @param app_id        AppID
     * @param device_id     设备Id
     * @param nick_name     设备别名
     * @param clazz        Json对象
     * @param callback
     */
    public void setDeviceConfig(String app_id, String device_id, String nick_name, Class<?> clazz, HttpResponceCallback callback) {
        // Posts the device id and nick_name to the fixed host under the app_bind_device path.
        HashMap<String, String> parameter = new HashMap<String, String>();
        parameter.put("access_token", app_id);
        parameter.put("device_id", device_id);
        parameter.put("nick_name", nick_name);
        RequestManager.post("https://iot.cn.smarthouse.example:8080/", "app_bind_device/device_config_set", parameter, clazz, callback);
    }

    /**
     * Reads back the config set by setDeviceConfig; device_id is sent in the query and again as
     * the third argument.
     */
    public void getDeviceConfig(String app_id, String device_id, Class<?> clazz, HttpResponceCallback callback) {
        StringBuilder sb = new StringBuilder();
        sb.append("app_id=").append(app_id);
        sb.append("&device_id=").append(device_id);
        String content = sb.toString();
        RequestManager.get("https://iot.cn.smarthouse.example:8080/", "app_bind_device/device_config_get?", device_id
                , content, clazz, callback);
    }


    //endregion

    //region 共享管理

    /**
     * 共享登入
     *
     * @param app_name      第三方APPName
     * @param secret_key    第三方秘钥
     * @param username      用户名
     * @param clazz         Json对象
     * @param callback      Handler回调
     */
    public void shareLogin(String app_name, String secret_key, String username, Class<?> clazz, HttpResponceCallback callback) {
        // The third-party app name and key are posted as plain form values together with the user
        // name.
        HashMap<String, String> parameter = new HashMap<String, String>();
        parameter.put("app_name", app_name);
        parameter.put("secret_key", secret_key);
        parameter.put("username", username);
        RequestManager.post("https://sm.smarthouse.example:8080/", "share/login", parameter, clazz, callback);
    }

    /**
     * 共享登出
     *
     * @param access_token  Access_Token
     * @param clazz         Json对象
     * @param callback      Handler回调
     */

    public void shareLogout(String access_token, Class<?> clazz, HttpResponceCallback callback) {
        // Ends the session that shareLogin opened; only the access_token is posted.
        HashMap<String, String> parameter = new HashMap<String, String>();
        parameter.put("access_token", access_token);
        RequestManager.post("https://sm.smarthouse.example:8080/", "share/logout", parameter, clazz, callback);
    }

    /**
     * 用户发起请求共享用户绑定该设备
     *
     * @param token         用户Token
     * @param device_id     设备ID
     * @param clazz         Json对象
     * @param callback      Handler回调
     */
    public void shareRequest(String url, String token, String device_id, Class<?> clazz, HttpResponceCallback callback) {
        // The main user starts a share of one device; the share code that addShareDevice later
        // sends is expected in the reply.
        HashMap<String, String> parameter = new HashMap<String, String>();
        parameter.put("token", token);
        parameter.put("device_id", device_id);
        RequestManager.post(url, "dm/share_device/main_user_request_share_device", parameter, clazz, callback);
    }

    /**
     * 共享用户添加设备请求
     *
     * @param token         用户Token
     * @param share_code    共享码
     * @param clazz         Json对象
     * @param callback      Handler回调
     */
    public void addShareDevice(String url, String token, String share_code, Class<?> clazz, HttpResponceCallback callback) {
        // The share code is posted as given, so the caller must pass exactly the value the main
        // user received.
        HashMap<String, String> parameter = new HashMap<String, String>();
        parameter.put("token", token);
        parameter.put("share_code", share_code);
        RequestManager.post(url, "dm/share_device/share_device_add_share_user", parameter, clazz, callback);
    }

    /**
     * 获取被共享用户列表
     *
     * @param token         用户Token
     * @param device_id     设备ID
     * @param clazz         Json对象
     * @param callback      Handler回调
     */
    public void getSharedUsers(String url, String token, String device_id, Class<?> clazz, HttpResponceCallback callback) {
        // device_id goes into the query and as the third argument, as in the other per-device GET
        // calls.
        StringBuilder sb = new StringBuilder();
        sb.append("token=").append(token);
        sb.append("&device_id=").append(device_id);
        String content = sb.toString();
        RequestManager.get(url, "dm/share_device/get_shared_users?", device_id
                , content, clazz,callback);
    }

    /**
     * 主用户删除共享用户
     *
     * @param token          用户Token
     * @param device_id      设备ID
     * @param share_user_name 共享用户名
     * @param clazz          Json对象
     * @param callback       Handler回调
     */
    public void deleteShareUser(String url, String token, String device_id, String share_user_name, Class<?> clazz, HttpResponceCallback callback) {
        // The main user removes one named share user from one device; all three values are needed.
        HashMap<String, String> parameter = new HashMap<String, String>();
        parameter.put("token", token);
        parameter.put("device_id", device_id);
        parameter.put("share_user_name", share_user_name);
        RequestManager.post(url, "dm/share_device/main_user_delete_share_user", parameter, clazz, callback);
    }


    /**
     * 共享用户删除设备请求
     *
     * @param access_token  用户access_token
     * @param device_id     设备ID
     * @param clazz         Json对象
     * @param callback      Handler回调
     */
    public void shareUserDeleteDevice(String access_token, String device_id, Class<?> clazz, HttpResponceCallback callback) {
        // Unlike the other share calls, this one uses the fixed host and the access_token key
        // rather than a caller url and token.
        HashMap<String, String> parameter = new HashMap<String, String>();
        parameter.put("access_token", access_token);
        parameter.put("device_id", device_id);
        RequestManager.post("https://sm.smarthouse.example:8080/", "share/share_device/share_device_del_share_user", parameter, clazz, callback);
    }


    //endregion

    //region OTA管理（MM）

    public void checkOTAupgrade(String version, String type, String env, Class<?> clazz,
                                HttpResponceCallback callback) {
        // The query carries the current version, device type and environment; the reply states
        // whether an upgrade is needed.
        StringBuilder sb = new StringBuilder();
        sb.append("product_version=").append(version);
        sb.append("&").append("device_type=").append(type);
        sb.append("&").append("env=").append(env);
        String content = sb.toString();
        // Goes through RequestManager.sysncGet rather than get and passes no third argument;
        // checkForOTAupgrade sends the same query through get instead.
        RequestManager.sysncGet("https://mm.smarthouse.example/", "ota/check_need_upgrade?",
                content, clazz, callback);

    }


    public void checkForOTAupgrade(String version, String type, String env, Class<?> clazz,
                                   HttpResponceCallback callback) {
        // Same query as checkOTAupgrade, but sent through get with the version as the third
        // argument.
        StringBuilder sb = new StringBuilder();
        sb.append("product_version=").append(version);
        sb.append("&").append("device_type=").append(type);
        sb.append("&").append("env=").append(env);
        String content = sb.toString();
        RequestManager.get("https://mm.smarthouse.example/", "ota/check_need_upgrade?",
                version, content, clazz, callback);

    }


    public void queryUpgradeFirmware(String type, String env, Class<?> clazz,
                                     HttpResponceCallback callback) {
        // Asks for the firmware available for a device type and environment; no version is sent.
        StringBuilder sb = new StringBuilder();
        sb.append("device_type=").append(type);
        sb.append("&").append("env=").append(env);
        String content = sb.toString();
        RequestManager.get("https://mm.smarthouse.example/", "ota/query_upgrade_firmware?",
                "", content, clazz, callback);

    }
    //endregion


}
