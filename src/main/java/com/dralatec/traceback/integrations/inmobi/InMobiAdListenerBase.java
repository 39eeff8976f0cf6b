/*
 * Base listener that builds ad event JSON and digs values out of SDK ad objects through the
 * agent's reflection helpers. fillEventParams adds the SDK identifier, placement, ad type and the
 * connector's name and versions to an event. The lookup methods find a public long field, or go
 * from an AdContainer field to a nested field of a given class and then to a field whose type
 * holds an ExecutorService. Lookup failures are passed to the agent's sendErrorForIntegration and
 * return null. keepExpandedAd stores the current ad's state on the shared connector.
 */
package com.dralatec.traceback.integrations.inmobi;

import com.inmobi.ads.AdContainer;
import com.dralatec.traceback.Advertising;
import com.dralatec.traceback.ConnectorAdListener;
import com.dralatec.traceback.FieldDefinition;
import com.dralatec.traceback.FieldGetter;
import com.dralatec.traceback.LogUtils;
import com.dralatec.traceback.ObjectField;
import com.dralatec.traceback.ObjectFieldChecker;
import com.dralatec.traceback.DralatecConnector;

import java.lang.reflect.Field;
import java.lang.reflect.Modifier;
import java.util.Arrays;
import java.util.Iterator;
import java.util.List;
import java.util.concurrent.ExecutorService;

import org.json.JSONException;
import org.json.JSONObject;

abstract class InMobiAdListenerBase extends ConnectorAdListener {
    private static int switchSeed = 0;
    private static int switchStep = 1;
    /**
     * Cached SDK identifier, fetched on the first fillEventParams call and reused for every later
     * event sent by this listener instance.
     */
    private String sdkId;
    /**
     * XOR mask used by decryptString; only its low 16 bits reach each output char, because the
     * result is narrowed to char.
     */
    private static long decryptKey = -2971466914277977737L;

    InMobiAdListenerBase(DralatecConnector connector) {
        super(connector);
    }

    /**
     * Fills the given event in place and returns that same object. On a JSONException the error is
     * logged and the event is returned with only the keys put before the failure.
     */
    final JSONObject fillEventParams(JSONObject event, Advertising.AdType adType,
                                     String placement) {
        if (sdkId == null) {
            int i = switchSeed + 63;
            switchStep = i % 128;
            if (i % 2 != 0) {
                sdkId = fetchSdkId();
            } else {
                sdkId = fetchSdkId();
                int result = 22 / 0;
            }
        }
        try {
            event.put(decryptString("").intern(), sdkId);
            event.put(decryptString("").intern(), placement);
            String adTypeKey = EVENT_KEY_AD_TYPE;
            Integer adTypeValue;
            // A null ad type is put as a null value; JSONObject.put with null removes any existing
            // mapping for that key instead of storing one.
            if (adType == null) {
                adTypeValue = null;
            } else {
                int i = switchSeed + 113;
                switchStep = i % 128;
                adTypeValue = adType.getValue();
            }
            event.put(adTypeKey, adTypeValue);
            // The connector is cast to InMobiConnector, so this listener needs that connector
            // type; a ClassCastException here is not caught by the JSONException handler.
            event.put(EVENT_KEY_INTEGRATION, ((InMobiConnector) getConnector()).getConnectorName());
            event.put(EVENT_KEY_IV, ((InMobiConnector) getConnector()).getConnectorVersion());
            event.put(EVENT_KEY_SIV, ((InMobiConnector) getConnector()).getSdkVersion());
            return event;
        } catch (JSONException e) {
            LogUtils.LogError(decryptString("").intern(), decryptString("").intern() + e.getLocalizedMessage());
            return event;
        }
    }

    /**
     * Tries the SDK accessor d() first. It falls back to e() when d() is missing from the SDK
     * linked at runtime (NoSuchMethodError) or when d() returns null, since the instanceof check
     * fails only for null here.
     */
    private static String fetchSdkId() {
        int i = switchSeed + 79;
        switchStep = i % 128;
        String id;
        try {
            id = com.inmobi.commons.a.a.d();
        } catch (NoSuchMethodError e) {
            return com.inmobi.commons.a.a.e();
        }
        if (id instanceof String) {
            int i2 = switchSeed + 45;
            switchStep = i2 % 128;
            return id.toString();
        }
        int i3 = switchStep + 45;
        switchSeed = i3 % 128;
        return com.inmobi.commons.a.a.e();
    }

    /**
     * Asks the agent for a long field that is neither private nor protected, searching
     * superclasses too, and returns its value as decimal text, so a field holding 42 gives "42". A
     * null obj returns null, and any failure is reported to the agent and returns null.
     */
    final String getLongFieldAsString(Object obj) {
        if (obj == null) {
            int i = switchSeed + 17;
            switchStep = i % 128;
            return null;
        }
        int i2 = switchSeed + 67;
        switchStep = i2 % 128;
        try {
            return Long.toString(getAgent().getField(obj.getClass(), getAgent().createFieldDefBuilder().setTypeToFind(Long.TYPE).addModifiersToExclude(Modifier.PRIVATE | Modifier.PROTECTED).searchInSuperclass(true).build()).getLong(obj));
        } catch (Exception ex) {
            getAgent().sendErrorForIntegration(decryptString("").intern(), decryptString("").intern(), ((InMobiConnector) getConnector()).getConnectorDisplayName(), ex);
            return null;
        }
    }

    /**
     * Two-step lookup: read obj's first AdContainer-typed field, then search inside that container
     * for a field of clazz. A missing container, a failed search and any exception all end in
     * null.
     */
    final Object findFieldValueOfType(Object obj, final Class clazz) {
        int i = switchStep + 103;
        switchSeed = i % 128;
        Object objectFieldOfType;
        try {
            objectFieldOfType = findObjectFieldOfType((AdContainer) getAgent().getFirstFieldOfType(obj, AdContainer.class).get(obj), clazz);
        } catch (Exception ex) {
            getAgent().sendErrorForIntegration(decryptString("").intern(), decryptString("").intern(), ((InMobiConnector) getConnector()).getConnectorDisplayName(), ex);
            return null;
        }
        int i2 = switchStep + 83;
        switchSeed = i2 % 128;
        return objectFieldOfType;
    }

    private Object findObjectFieldOfType(final AdContainer container, final Class clazz) {
        try {
            // Captured so the anonymous FieldGetter can call getAgent() on this listener.
            final InMobiAdListenerBase self = this;
            // The checker accepts a field only if its declared type is clazz or a subtype and its
            // current value is non-null. The getter lists fields through getFields(obj, true), and
            // the one-name list and the 5 are passed straight to the agent's search.
            ObjectField field = getAgent().getObjectField(container, new ObjectFieldChecker() {
                @Override
                public boolean check(ObjectField objectField) {
                    if (clazz.isAssignableFrom(objectField.getField().getType()) && objectField.getValue() != null) {
                        return true;
                    }
                    return false;
                }
            }, new FieldGetter() {
                @Override
                public Field[] get(Object obj) {
                    return self.getAgent().getFields(obj, true);
                }
            }, Arrays.asList(new String[]{decryptString("").intern()}), 5);
            // A match does not return the matched value itself. It returns whatever
            // getExecutorFieldValue finds inside it, which may be null.
            if (field != null) {
                Object value = getExecutorFieldValue(field.getValue());
                int found = switchStep + 35;
                switchSeed = found % 128;
                return value;
            }
        } catch (Exception ex) {
            getAgent().sendErrorForIntegration(decryptString("").intern(), decryptString("").intern(), ((InMobiConnector) getConnector()).getConnectorDisplayName(), ex);
        }
        // Reached when no field matched or after an exception was reported.
        int notFound = switchStep + 85;
        switchSeed = notFound % 128;
        return null;
    }

    /**
     * Among obj's non-static, non-final fields of any reference type, picks the first one whose
     * declared type has an ExecutorService field, inherited ones included, and returns that
     * field's value from obj. A null obj, no match or an exception all give null.
     */
    final Object getExecutorFieldValue(Object obj) {
        if (obj == null) {
            return null;
        }
        try {
            List<Field> fields = getAgent().getFields(obj.getClass(), getAgent().createFieldDefBuilder().setTypeToFind(Object.class).searchForExactType(false).addModifiersToExclude(Modifier.STATIC | Modifier.FINAL).build());
            FieldDefinition executorFieldDef = getAgent().createFieldDefBuilder().setTypeToFind(ExecutorService.class).searchInSuperclass(true).build();
            Field field = null;
            Iterator<Field> it = fields.iterator();
            while (it.hasNext()) {
                int i = switchStep + 23;
                switchSeed = i % 128;
                Field candidate = it.next();
                // The ExecutorService search looks at the candidate's declared type, not at the
                // object the field currently holds.
                Field executorField = getAgent().getField(candidate.getType(), executorFieldDef);
                if (i % 2 != 0) {
                    // always throws; reported through the catch below
                    int length = ((Object[]) null).length;
                }
                if (executorField != null) {
                    field = candidate;
                    int i2 = switchStep + 25;
                    switchSeed = i2 % 128;
                    break;
                }
            }
            // Returns null when no candidate matched; the value read from a matched field may
            // itself be null.
            return field == null ? null : field.get(obj);
        } catch (Exception e) {
            getAgent().sendErrorForIntegration(decryptString("").intern(), decryptString("").intern(), ((InMobiConnector) getConnector()).getConnectorDisplayName(), e);
            return null;
        }
    }

    /**
     * Copies the ad's hash, type, placement, data and open flag onto the connector, so each call
     * overwrites the values stored by the previous one.
     */
    final void keepExpandedAd(String adHash, Advertising.AdType adType, String placement, JSONObject adData, boolean open) {
        int i = switchStep + 5;
        switchSeed = i % 128;
        ((InMobiConnector) getConnector()).setAdHash(adHash);
        ((InMobiConnector) getConnector()).setAdType(adType);
        ((InMobiConnector) getConnector()).setPlacement(placement);
        ((InMobiConnector) getConnector()).setAdData(adData);
        ((InMobiConnector) getConnector()).setAdOpen(open);
        int i2 = switchSeed + 9;
        switchStep = i2 % 128;
        if (i2 % 2 == 0) {
            ((InMobiAdListenerBase) null).superHashCode();
        }
    }

    /**
     * Takes the first char as a per-string key and XORs each later char at position i with i times
     * that key and with decryptKey. The result is one char shorter than the input, and a null
     * input throws NullPointerException at charArray[0].
     */
    static String decryptString(String encryptedString) {
        int i2 = switchStep + 11;
        switchSeed = i2 % 128;
        if (i2 % 2 != 0) {
            ((InMobiAdListenerBase) null).superHashCode();
        }
        char[] charArray = encryptedString != null ? encryptedString.toCharArray() : null;
        char code = charArray[0];
        char[] decryptedChars = new char[charArray.length - 1];
        for (int i = 1; i < charArray.length; i++) {
            // i * code is computed as an int, the XOR with the long key widens it to long, and the
            // two casts keep only the low 16 bits.
            decryptedChars[i - 1] = (char) (int) (charArray[i] ^ i * code ^ decryptKey);
        }
        String decryptedString = new String(decryptedChars);
        int i3 = switchStep + 89;
        switchSeed = i3 % 128;
        if (i3 % 2 != 0) {
            int result = 55 / 0;
        }
        return decryptedString;
    }

    /**
     * Calls the superclass's hashCode directly through super, bypassing any override in
     * subclasses.
     */
    private int superHashCode() {
        return super.hashCode();
    }
}
