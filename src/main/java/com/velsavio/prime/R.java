package com.velsavio.prime;

public final class R {
    public static final class layout {
        public static final int progress_view = 0x7f04002c;
    }
    public static final class id {
        public static final int progressBar1 = 0x7f0c00a4;
        public static final int close_webpage_clickable = 0x7f0c0004;
        public static final int webview_with_webpage = 0x7f0c0011;
    }
    public static final class drawable {
        public static final int close_webpage_big = 0x7f020053;
        public static final int close_webpage_small = 0x7f020054;
    }
}
