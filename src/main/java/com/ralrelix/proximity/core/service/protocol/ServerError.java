/*
 * Plain bean with a public no-argument constructor and setters, so a ServerErrorParser or JSON
 * reader can build it field by field.
 */
package com.ralrelix.proximity.core.service.protocol;

/**
 * A server error: its code (null when the body gave none) and reason.
 */
public class ServerError {
    private Integer code;
    private String reason;

    public ServerError() {
    }

    public Integer getCode() {
        return code;
    }

    public void setCode(Integer code) {
        this.code = code;
    }

    public String getReason() {
        return reason;
    }

    public void setReason(String reason) {
        this.reason = reason;
    }
}
