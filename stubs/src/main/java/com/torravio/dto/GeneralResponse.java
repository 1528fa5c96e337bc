// Stand-in for the core banking framework's GeneralResponse (outside code that cannot be had).
package com.torravio.dto;

import java.io.Serializable;

public class GeneralResponse implements Serializable {
    private static final long serialVersionUID = 1L;

    private String code;
    private String userMessage;
    private String stackTrace;

    public GeneralResponse() {
    }

    public GeneralResponse(String code) {
        this.code = code;
    }

    public GeneralResponse(String code, String userMessage) {
        this.code = code;
        this.userMessage = userMessage;
    }

    public String getCode() { return code; }
    public void setCode(String code) { this.code = code; }
    public String getUserMessage() { return userMessage; }
    public void setUserMessage(String userMessage) { this.userMessage = userMessage; }
    public String getStackTrace() { return stackTrace; }
    public void setStackTrace(String stackTrace) { this.stackTrace = stackTrace; }
}
