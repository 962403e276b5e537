/*
 * Plain holder that each reply subclass extends; valid starts false and errorMessage null until
 * set, so a reply left unfilled reads as invalid.
 */
package com.rentavio.tusalon.net.responses;

/**
 * Fields every reply carries: "isValid" and "errorMessage".
 */
public class BaseResponse {
    private boolean valid;
    private String errorMessage;

    public boolean isValid() {
        return valid;
    }

    public void setValid(boolean valid) {
        this.valid = valid;
    }

    public String getErrorMessage() {
        return errorMessage;
    }

    public void setErrorMessage(String errorMessage) {
        this.errorMessage = errorMessage;
    }
}
