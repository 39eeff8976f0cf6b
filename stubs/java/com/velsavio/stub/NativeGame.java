package com.velsavio.stub;

import java.util.ArrayList;
import java.util.List;

/**
 * Stand-in for the game's C++ side, Java half: stubs/native/game.c implements every native method
 * of com.velsavio.* by handing its call and arguments to record, which prints and keeps it.
 */
public final class NativeGame {
	private static final List<String> calls = new ArrayList<String>();

	private NativeGame() {
	}

	public static synchronized void record(String call) {
		System.out.println("game <- " + call);
		calls.add(call);
	}

	/** The calls that reached the game since the last take, in order. */
	public static synchronized List<String> take() {
		List<String> taken = new ArrayList<String>(calls);
		calls.clear();
		return taken;
	}
}
