/*
 * Stand-in model class for the Kinesis client stand-in: the members that the tracker calls.
 */
package com.amazonaws.services.kinesis.model;

public class PutRecordsResultEntry {

    private String errorCode;
    private String errorMessage;

    public PutRecordsResultEntry withErrorCode(String errorCode) {
        this.errorCode = errorCode;
        return this;
    }

    public PutRecordsResultEntry withErrorMessage(String errorMessage) {
        this.errorMessage = errorMessage;
        return this;
    }

    public String getErrorCode() {
        return errorCode;
    }

    public String getErrorMessage() {
        return errorMessage;
    }
}
