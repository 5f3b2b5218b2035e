/*
 * Integer result codes. 0 means success and small negative values are common failures. 1 and 2 are
 * device-authority states. Values from 0x1001 to 0x100D cover download, upload, HTTP, message
 * parsing, transport and AV TCP errors. Values from 0x2001 to 0x2009 cover device capability,
 * session, emergency recording and TF card copy errors.
 */
package com.dalterex.app.core.modules.base;

public class ErrCode {

    public final static int COMN_OK = 0;
    public final static int COMN_FAILED = -1;
    public final static int UNKNOWN_ERR = -2;
    public final static int COMN_NETWORK_ERR = -3;
    // UPDATE
	public static final int DEV_AUTHORITY_BY_OTHER_USER = 1;
	public static final int DEV_AUTHORITY_BY_NO_USER = 2; //设备已注册,用户未登录
	// down
	public static final int DOWN_SIZE_INCORRECT = 0x00001001;
	public static final int DOWN_SIZE_NULL = 0x00001002;
	public static final int DOWN_SERVER_NO_RSP = 0x00001003;
	public static final int DOWN_MANUAL_STOP = 0x00001004;
	// UPLOAD
	public static final int UPLOAD_SERVER_ERR = 0x00001005;
	public static final int UPLOAD_IO_ERR = 0x00001006;
	// HTTP
	public static final int HTTP_RSP_ERR = 0x00001007;
	
	public static final int COMN_PHRASE_MSG_JSON_ERR = 0X00001008;
	public static final int COMN_PHRASE_MSG_XML_ERR = 0X00001009;
	public static final int TRANSPORT_LAYER_ERR = 0X0000100A;
	
	public static final int AV_TCP_EXP = 0x0000100B;
	public static final int AV_TCP_DISCONNECTED = 0x0000100C;
	public static final int AV_TCP_END = 0x0000100D;
	
	/**
	 * Declared before 0x2001 but numbered after it; the codes are not kept in numeric order.
	 */
	public static final int CONN_DEV_NOT_SUPPORT = 0x00002003;
	public static final int DEV_CAPNEGOTIATION_FAILED = 0x00002001; //capability
	public static final int DEV_LEGAL_ERR = 0x00002002;
	public static final int NORMAL_SESSION_TIMEOUT = 0x00002004;
	public static final int LOGIN_SESSION_TIMEOUT = 0x00002005;
	public static final int LOGIN_SESSION_ERROR = 0x00002006;
	public static final int DEV_EMR_REC_ON_ERR = 0x00002007;
	// 拷贝相关
	public static final int DEV_COPY_TFCARD_FULL = 0x00002008; // 拷贝时TF卡空间不足
	public static final int DEV_COPY_TFCARD_UNPLUGIN = 0x00002009; // 拷贝时TF卡拔出
    /**
     * Negative like the common codes, and outside both hexadecimal ranges.
     */
    public static final int DEV_SWITCH_STORAGE_FAILED      = -13;  // 切换存储失败
}
