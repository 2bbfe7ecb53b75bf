// Stand-in for the InMobi SDK: outcome of a failed ad request.
package com.inmobi.ads;

public class InMobiAdRequestStatus {
    private final String statusCode;
    private final String message;

    InMobiAdRequestStatus(String statusCode, String message) {
        this.statusCode = statusCode;
        this.message = message;
    }

    public String getStatusCode() {
        return statusCode;
    }

    public String getMessage() {
        return message;
    }
}
