/*
 * Immutable code and message pair; the private constructor is reached only through fail, so every
 * instance built here carries code 500.
 */
package cn.torberio.springcloud.util.model;

/**
 * 统一返回结果
 */
public class BaseResponse {

    private static final int FAIL_CODE = 500;

    private final int code;

    private final String message;

    private BaseResponse(int code, String message) {
        this.code = code;
        this.message = message;
    }

    /**
     * 失败的返回,带上失败信息
     */
    public static BaseResponse fail(String message) {
        return new BaseResponse(FAIL_CODE, message);
    }

    public int getCode() {
        return code;
    }

    public String getMessage() {
        return message;
    }

}
