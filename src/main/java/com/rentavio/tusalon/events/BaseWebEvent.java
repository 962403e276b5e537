package com.rentavio.tusalon.events;

import com.rentavio.tusalon.net.responses.BaseResponse;

/**
 * Common part of the web events: the request type that tells requests apart, and the parsed
 * response, which stays null when the event carries none.
 */
public class BaseWebEvent {
    private String requestType;
    private BaseResponse baseResponse;

    public String getRequestType() {
        return requestType;
    }

    public void setRequestType(String requestType) {
        this.requestType = requestType;
    }

    public BaseResponse getBaseResponse() {
        return baseResponse;
    }

    public void setBaseResponse(BaseResponse baseResponse) {
        this.baseResponse = baseResponse;
    }
}
