/*
 * Wraps a caught exception together with a CrashFinals type byte. Instances come only from the two
 * factories, so the type is always TYPE_IO or TYPE_NETWORK.
 */
package com.belvarel.NanshaYinXiang.model;

import com.belvarel.NanshaYinXiang.finals.CrashFinals;

/**
 * 应用异常：按 CrashFinals 的类型包装网络和 IO 错误
 */
public class AppException extends Exception {

	private final byte type;

	private AppException(byte type, Exception cause) {
		super(cause);
		this.type = type;
	}

	public byte getType() {
		return type;
	}

	public static AppException getIoExp(Exception e) {
		return new AppException(CrashFinals.TYPE_IO, e);
	}

	public static AppException getNetworkExp(Exception e) {
		return new AppException(CrashFinals.TYPE_NETWORK, e);
	}
}
