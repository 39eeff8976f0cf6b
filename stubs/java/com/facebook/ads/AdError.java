package com.facebook.ads;

/** Stand-in for Facebook Audience Network's ad error; the traceback connector only passes it on. */
public class AdError {
}
