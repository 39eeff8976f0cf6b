package com.mopub.mraid;

/** Stand-in for MoPub's MRAID controller; the traceback connector only names its type. */
public class MraidController {
}
