package com.dralatec.traceback.internal;

public final class HttpResponse {

    private String label;

    private Frame detail;

    public HttpResponse(String label, int code, String message) {
        this.label = label;
        this.detail = new Frame(code, message);
    }

    public final String getLabel() {
        return label;
    }

    public final Frame getDetail() {
        return detail;
    }

    public static final class Frame {

        private int code;

        private String message;

        public Frame(int code, String message) {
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
