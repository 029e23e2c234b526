/*
 * Every server reply is parsed into this shape; callers either read data directly or use
 * getDataSafe, which ties the payload to isSuccess.
 */
package com.beltevan.phone.android.base;

/**
 * The server's reply: code "success" on success, with data; otherwise a message for the user.
 */
public class BaseResponse<T> {

    private String code;
    private String message;
    private T data;

    public String getCode() {
        return code;
    }

    public String getMessage() {
        return message;
    }

    public T getData() {
        return data;
    }

    public boolean isSuccess() {
        // The constant comes first, so a null code gives false instead of throwing, and "Success"
        // fails too.
        return "success".equals(code);
    }

    /**
     * The data of a successful reply, null otherwise.
     */
    public T getDataSafe() {
        return isSuccess() ? data : null;
    }
}
