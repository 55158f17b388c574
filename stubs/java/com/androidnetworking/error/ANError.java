// Stand-in for the Fast Android Networking library (not served here): only the members this app calls.
package com.androidnetworking.error;

/**
 * A failed request. errorCode is the HTTP status (0 when no response arrived), errorBody the
 * response body, errorDetail one of "responseFromServerError", "parseError", "connectionError".
 */
public class ANError extends Exception {

    private int errorCode = 0;
    private String errorBody;
    private String errorDetail;

    public ANError() {
    }

    public ANError(String message) {
        super(message);
    }

    public ANError(Throwable throwable) {
        super(throwable);
    }

    public int getErrorCode() {
        return errorCode;
    }

    public void setErrorCode(int errorCode) {
        this.errorCode = errorCode;
    }

    public String getErrorBody() {
        return errorBody;
    }

    public void setErrorBody(String errorBody) {
        this.errorBody = errorBody;
    }

    public String getErrorDetail() {
        return errorDetail;
    }

    public void setErrorDetail(String errorDetail) {
        this.errorDetail = errorDetail;
    }
}
