package com.inmobi.commons.a;

import java.util.UUID;

/**
 * Stand-in for InMobi's internal SDK class under its shipped (obfuscated) name, which the traceback
 * connector calls: the id this SDK instance made for itself, under either method name.
 */
public final class a {
	private static final String ID = UUID.randomUUID().toString();

	private a() {
	}

	public static String d() {
		return ID;
	}

	public static String e() {
		return ID;
	}
}
