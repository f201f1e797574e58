/*
 * Unchecked exception carrying only a message, which the exception advice answers with.
 */
package cn.torberio.springcloud.exception.global;

/**
 * 自定义异常,其信息会返回给调用方
 */
public class GlobalException extends RuntimeException {

	public GlobalException(String message) {
		super(message);
	}
}
