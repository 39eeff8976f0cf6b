/*
 * Holds the result of an HTTP exchange: the body text plus a nested Status that pairs the numeric
 * code with its message. Both values are set only in the constructor and are read through getters
 * afterwards.
 */
package com.dralatec.traceback.internal;

public final class HttpResponse {

    private String body;

    private Status status;

    public HttpResponse(String body, int code, String message) {
        this.body = body;
        this.status = new Status(code, message);
    }

    public final String getBody() {
        return body;
    }

    public final Status getStatus() {
        return status;
    }

    /**
     * Being static, Status can be constructed on its own without a response.
     */
    public static final class Status {

        private int code;

        private String message;

        public Status(int code, String message) {
            this.code = code;
            this.message = message;
        }

        public final int getCode() {
            return code;
        }

        public final String getMessage() {
            return message;
        }
    }
}
