/*
 * Holds app-wide constants used across the app: the API host, app name and local database file
 * name, integer message codes, API result codes, and the WXAPP_ID, QQ_APP_ID and WB_APP_KEY
 * identifiers. Values are compile-time constants, so callers compare against them directly, for
 * example in a switch on a message code.
 */
package com.fennelio.zhuanke.config;

public class CConf {
    public static final String API_HOST = "api.example";
    public static final String APP_NAME = "篆刻索引";
    public static final String DB_FILE_NAME = "yzdoctor0922.db";

    /** ============================= Msg-code ============================= */
    public static final int UPDATA_CLIENT = 1601;
    public static final int GET_UNDATAINFO_ERROR = 1602;
    public static final int DOWN_ERROR = 1603;
    public static final int SUGGEST_FINISH = 1604;
    public static final int MAIN_BACK = 1605;
    /** --- Msg-code --- */


    /** ================== Code for API  ================== */
    public static final int CODE_E_LOAD_FALIE = 1634;
    public static final int CODE_E_LOAD_SUCC = 1635;
    public static final int CODE_INFO_SYNC = 1630;
    public static final int CODE_SIGN_SUCC = 1631;
    public static final int CODE_SIGN_DATAS = 1633;
    public static final int CODE_INFO_SYNC_NOT = 1632;
    public static final int CODE_LOGIN_SUCC = 1629;
    public static final int CODE_LOGIN_FAILE = 1627;
    public static final int CODE_LOGIN_FAILE_E = 1628;
    public static final int CODE_REG_SUCC = 1625;
    public static final int CODE_REG_FAILE_L = 1626;
    public static final int CODE_REG_FAILE_E = 1624;
    public static final int CODE_REG_FAILE = 1623;
    public static final int CODE_GET_EMAIL_SUCC = 1621;
    public static final int CODE_GET_EMAIL_FAILE_E = 1622;
    public static final int CODE_GET_EMAIL_FAILE = 1620;
    /** --- Code for API  --- */

    /** ================== WeChat API  ================== */
    public static final String WXAPP_ID = "YOUR_WX_APP_ID"; // 微信API ID
    public static final int CLIENT_UPDATE_VER = 1636;
    /** --- WeChat API --- */

    /** ================== QQ API  ================== */
    public static final String QQ_APP_ID = "YOUR_QQ_APP_ID";
    public static final String WB_APP_KEY = "YOUR_WB_APP_KEY";
}
