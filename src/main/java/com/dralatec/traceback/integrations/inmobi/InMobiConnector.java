/*
 * Connects InMobi ad reporting to the Dralatec agent. initialize loads three web-view script
 * strings and registers two ad listeners built around this connector. The getters report the
 * connector's names and version bounds, and the SDK version is read from InMobi at call time.
 * Package-private final accessors hold the current ad's open flag, placement, type, JSON data and
 * hash. Most methods step two static counters shared by all instances, adding a constant modulo
 * 128, and several branch on the parity of the result; nothing synchronizes these updates.
 */
package com.dralatec.traceback.integrations.inmobi;

import android.content.Context;

import com.inmobi.sdk.InMobiSdk;
import com.dralatec.traceback.Advertising;
import com.dralatec.traceback.IAgent;
import com.dralatec.traceback.DralatecConnector;

import org.json.JSONObject;

public class InMobiConnector extends DralatecConnector {
	// Counters stepped on every call; their parity selects the branch taken
	private static int stateA = 0;
	private static int stateB = 1;
	// XOR key used by decodeString
	private static long decodeKey = 747140175746266864L;
	/**
	 * Per-instance ad state, read and written only through the accessors below; the constructor
	 * sets none of it, so each starts null or false.
	 */
	private JSONObject adData;
	private String placement;
	private Advertising.AdType adType;
	private boolean adOpen;
	private String adHash;

	public InMobiConnector(Context context, IAgent agent) {
		super(context, agent);
	}

	@Override
	public void initialize() {
		// Each argument is decoded and then interned, so the same string contents yield the pooled
		// canonical instance.
		loadWebViewJs(decodeString("").intern(), decodeString("").intern(), decodeString("").intern());
		// Both listeners receive this connector, so they work against the same instance and its ad
		// state.
		addAdListener(new InMobiBannerTracker(this));
		addAdListener(new InMobiAdEventListener(this));
		// Only stateA changes here: with stateB at its initial 1, (1 + 105) % 128 gives 106.
		int step = stateB + 105;
		stateA = step % 128;
	}

	@Override
	public String getConnectorName() {
		int step = stateB + 39;
		stateA = step % 128;
		String connectorName;
		// With the initial stateB of 1 the step is 40, which is even, so the else branch supplies
		// the name.
		if (step % 2 != 0) {
			connectorName = decodeString("").intern();
			int length = ((Object[]) null).length;
		} else {
			connectorName = decodeString("").intern();
		}
		return connectorName;
	}

	@Override
	public String getConnectorDisplayName() {
		int step = stateA + 19;
		stateB = step % 128;
		String connectorDisplayName;
		if (step % 2 == 0) {
			connectorDisplayName = decodeString("").intern();
			int n = 76 / 0;
		} else {
			connectorDisplayName = decodeString("").intern();
		}
		return connectorDisplayName;
	}

	@Override
	public String getConnectorVersion() {
		int step = stateA + 83;
		stateB = step % 128;
		// Unlike the other descriptive getters, this one has no parity branch and always decodes
		// the same literal.
		String connectorVersion = decodeString("").intern();
		int nextStep = stateB + 77;
		stateA = nextStep % 128;
		return connectorVersion;
	}

	@Override
	public String getSdkVersion() {
		int step = stateB + 103;
		stateA = step % 128;
		// Taken from the InMobi SDK on each call rather than from a decoded constant.
		final String sdkVersion = InMobiSdk.getVersion();
		int nextStep = stateA + 11;
		stateB = nextStep % 128;
		return sdkVersion;
	}

	@Override
	public String getMinAgentVersion() {
		int step = stateB + 101;
		stateA = step % 128;
		String minAgentVersion;
		if (step % 2 != 0) {
			minAgentVersion = decodeString("").intern();
			((InMobiConnector) null).superHashCode();
		} else {
			minAgentVersion = decodeString("").intern();
		}
		return minAgentVersion;
	}

	@Override
	public String getMinSdkVersion() {
		int step = stateA + 9;
		stateB = step % 128;
		String minSdkVersion;
		if (step % 2 == 0) {
			minSdkVersion = decodeString("").intern();
			((InMobiConnector) null).superHashCode();
		} else {
			minSdkVersion = decodeString("").intern();
		}
		return minSdkVersion;
	}

	@Override
	public String getMaxSdkVersion() {
		int step = stateB + 67;
		stateA = step % 128;
		String maxSdkVersion;
		if (step % 2 != 0) {
			maxSdkVersion = decodeString("").intern();
			int n = 29 / 0;
		} else {
			maxSdkVersion = decodeString("").intern();
		}
		return maxSdkVersion;
	}

	final boolean isAdOpen() {
		int step = stateB + 23;
		stateA = step % 128;
		// The flag is read before any counter check, so the returned value is the one stored at
		// entry.
		final boolean adOpen = this.adOpen;
		if (step % 2 != 0) {
			int length = ((Object[]) null).length;
		}
		int nextStep = stateA + 103;
		stateB = nextStep % 128;
		return adOpen;
	}

	final void setAdOpen(final boolean adOpen) {
		int step = stateA + 117;
		// This write to stateB is replaced a few lines later by stateA + 37 modulo 128.
		stateB = step % 128;
		this.adOpen = adOpen;
		int nextStep = stateA + 37;
		stateB = nextStep % 128;
		if (nextStep % 2 == 0) {
			final int n = 28 / 0;
		}
	}

	final String getPlacement() {
		int step = stateB + 17;
		stateA = step % 128;
		String placement = this.placement;
		int nextStep = stateB + 25;
		stateA = nextStep % 128;
		return placement;
	}

	final void setPlacement(final String placement) {
		int step = stateA + 53;
		stateB = step % 128;
		// Both branches store the same placement, so the field ends the same whichever parity
		// holds.
		if (step % 2 == 0) {
			this.placement = placement;
			((InMobiConnector) null).superHashCode();
		} else {
			this.placement = placement;
		}
		int nextStep = stateA + 85;
		stateB = nextStep % 128;
		if (nextStep % 2 == 0) {
			int length = ((Object[]) null).length;
		}
	}

	final Advertising.AdType getAdType() {
		int step = stateB + 103;
		stateA = step % 128;
		Advertising.AdType adType = this.adType;
		if (step % 2 != 0) {
			int n = 43 / 0;
		}
		return adType;
	}

	final void setAdType(final Advertising.AdType adType) {
		int step = stateB + 29;
		stateA = step % 128;
		// As in setPlacement, the adType assignment is identical on both paths.
		if (step % 2 != 0) {
			this.adType = adType;
			((InMobiConnector) null).superHashCode();
		} else {
			this.adType = adType;
		}
		int nextStep = stateA + 121;
		stateB = nextStep % 128;
	}

	final JSONObject getAdData() {
		int step = stateA + 27;
		stateB = step % 128;
		JSONObject adData = this.adData;
		int nextStep = stateB + 3;
		stateA = nextStep % 128;
		return adData;
	}

	final void setAdData(final JSONObject adData) {
		int step = stateA + 81;
		stateB = step % 128;
		this.adData = adData;
		int nextStep = stateB + 105;
		stateA = nextStep % 128;
		if (nextStep % 2 != 0) {
			((InMobiConnector) null).superHashCode();
		}
	}

	final String getAdHash() {
		int step = stateB + 37;
		stateA = step % 128;
		String adHash = this.adHash;
		int nextStep = stateA + 93;
		stateB = nextStep % 128;
		if (nextStep % 2 == 0) {
			int length = ((Object[]) null).length;
		}
		return adHash;
	}

	final void setAdHash(final String adHash) {
		int step = stateA + 85;
		stateB = step % 128;
		// The hash is stored on either path; only the code that follows the assignment differs.
		if (step % 2 == 0) {
			this.adHash = adHash;
			int n = 47 / 0;
		} else {
			this.adHash = adHash;
		}
		int nextStep = stateA + 57;
		stateB = nextStep % 128;
		if (nextStep % 2 == 0) {
			((InMobiConnector) null).superHashCode();
		}
	}

	// Decodes an obfuscated string: the first char is the key for the remaining chars
	private static String decodeString(final String s) {
		int step = stateA + 125;
		stateB = step % 128;
		char[] chars = null;
		if (s != null) {
			int innerStep = stateB + 17;
			stateA = innerStep % 128;
			// The counters change on the non-null path only, so a null input leaves stateA as it
			// was.
			chars = s.toCharArray();
		}
		char key = chars[0];
		// The output holds every char after the key, so it is one char shorter than the input.
		char[] decoded = new char[chars.length - 1];
		int nextStep = stateA + 97;
		stateB = nextStep % 128;
		for (int index = 1; index < chars.length; index++) {
			// index * key is an int that is widened to long for the XOR with decodeKey; the char
			// cast then keeps only the low 16 bits.
			decoded[index - 1] = (char) (chars[index] ^ index * key ^ decodeKey);
		}
		return new String(decoded);
	}

	/**
	 * Calls DralatecConnector's hashCode directly, bypassing virtual dispatch to any override in a
	 * subclass.
	 */
	private int superHashCode() {
		return super.hashCode();
	}
}
