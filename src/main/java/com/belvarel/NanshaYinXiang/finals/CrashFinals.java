/*
 * Byte codes that tag a failure by kind, numbered 1 to 8 from network through unknown with none at
 * zero, plus the tag string used for crash log entries.
 */
package com.belvarel.NanshaYinXiang.finals;

public class CrashFinals {

	/** 类型-网络 */
	public static final byte TYPE_NETWORK = 1;
	/** 类型-SOCKET */
	public static final byte TYPE_SOCKET = 2;
	/** 类型-HTTP错误码 */
	public static final byte TYPE_HTTP_CODE = 3;
	/** 类型-HTTP异常 */
	public static final byte TYPE_HTTP_ERROR = 4;
	/** 类型-XML解析错误 */
	public static final byte TYPE_XML = 5;
	/** 类型-JSON解析错误 */
	public static final byte TYPE_JSON = 6;
	/** 类型-IO异常 */
	public static final byte TYPE_IO = 7;
	/** 类型-未知异常 */
	public static final byte TYPE_UNKNOW = 8;

	/** 崩溃日志标签 */
	public static final String CRASH_TAG = "CrashHandler";

}
