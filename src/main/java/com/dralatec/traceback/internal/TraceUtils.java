package com.dralatec.traceback.internal;

import android.content.Context;
import android.content.IntentFilter;
import android.graphics.Rect;
import android.media.MediaPlayer;
import android.net.Uri;
import android.support.v4.content.LocalBroadcastManager;
import android.view.View;

import com.dralatec.traceback.FieldDefinition;
import com.dralatec.traceback.FieldDefinitionBuilder;
import com.dralatec.traceback.LocalEvent;

import java.lang.ref.WeakReference;
import java.lang.reflect.Field;
import java.lang.reflect.Modifier;
import java.security.MessageDigest;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.atomic.AtomicLong;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.json.JSONObject;

/**
 * The SDK's helpers: local events, objects handed through them, URLs, fields found by reflection and
 * the listeners it chains onto views and players.
 */
public final class TraceUtils {

    /**
     * Weak references let a stored object be collected; once it has been, restoreObject returns
     * null for its key.
     */
    private static final Map<String, WeakReference<Object>> storedObjects = new HashMap<String, WeakReference<Object>>();
    private static final AtomicLong storedCount = new AtomicLong();
    /**
     * A match ends at whitespace, a quote or an angle bracket, so a link inside an HTML attribute
     * stops at its closing quote.
     */
    private static final Pattern URL = Pattern.compile("https?://[^\\s\"'<>]+");

    private TraceUtils() {
    }

    // region Local events

    /** Registers the event to receive the local events posted under the name. */
    public static void registerEventReceiver(Context context, String name, LocalEvent event) {
        LocalBroadcastManager.getInstance(context).registerReceiver(event, new IntentFilter(name));
    }

    /** Keeps the object (weakly) under a new key that travels with an event; see restoreObject. */
    public static String storeObject(Object object, String action) {
        // The counter keeps keys unique even for the same action and object; the third store for
        // action "click" gives "click#3".
        String key = action + '#' + storedCount.incrementAndGet();
        synchronized (storedObjects) {
            storedObjects.put(key, new WeakReference<Object>(object));
        }
        return key;
    }

    /** The object stored under the key, or null once it is gone. */
    public static Object restoreObject(String key) {
        synchronized (storedObjects) {
            WeakReference<Object> ref = storedObjects.get(key);
            return ref != null ? ref.get() : null;
        }
    }

    // endregion

    // region URLs and strings

    /** The app's package name in a store link (its id parameter), or null. */
    public static String extractPackageName(String url) {
        String id = getQueryParameter(url, "id");
        // An id without a dot is not taken as a package name; "?id=123" gives null.
        return id != null && id.contains(".") ? id : null;
    }

    /** The Amazon store id in a link (its asin parameter), or null. */
    public static String getAmazonId(String url) {
        return getQueryParameter(url, "asin");
    }

    public static String getQueryParameter(String url, String parameter) {
        // A null or unparsable url gives null instead of throwing.
        try {
            return Uri.parse(url).getQueryParameter(parameter);
        } catch (Exception e) {
            return null;
        }
    }

    /** The domain of a link, or null. */
    public static String getDomain(String url) {
        try {
            return Uri.parse(url).getHost();
        } catch (Exception e) {
            return null;
        }
    }

    /**
     * Matches come in document order and duplicates are kept. A null contained keeps every link,
     * and null html gives an empty list.
     */
    public static List<String> getAllUrlsFromHtml(String html, String contained) {
        List<String> urls = new ArrayList<String>();
        if (html != null) {
            Matcher matcher = URL.matcher(html);
            while (matcher.find()) {
                if (contained == null || matcher.group().contains(contained)) {
                    urls.add(matcher.group());
                }
            }
        }
        return urls;
    }

    /** Compares dotted versions part by part, numerically; a missing part counts as 0. */
    public static int versionCompare(String ver1, String ver2) {
        String[] a = ver1.split("\\.");
        String[] b = ver2.split("\\.");
        for (int i = 0; i < Math.max(a.length, b.length); i++) {
            // Non-digits become 0, so "1.2b" compares as "1.20". "1.10" ranks above "1.9", and
            // "1.2" equals "1.2.0". An empty part ("1..2") or one too long for an int throws
            // NumberFormatException.
            int x = i < a.length ? Integer.parseInt(a[i].replaceAll("\\D", "0")) : 0;
            int y = i < b.length ? Integer.parseInt(b[i].replaceAll("\\D", "0")) : 0;
            if (x != y) {
                return x < y ? -1 : 1;
            }
        }
        return 0;
    }

    public static long getCurrentTimeMillis() {
        return System.currentTimeMillis();
    }

    /** The SHA-256 digest of the text, in hex. */
    public static String computeSignature(String text) {
        try {
            StringBuilder hex = new StringBuilder();
            for (byte b : MessageDigest.getInstance("SHA-256").digest(text.getBytes("UTF-8"))) {
                // The mask keeps negative bytes to two hex digits, so the result is always 64
                // chars. Null text ends up as an IllegalStateException.
                hex.append(String.format("%02x", b & 0xff));
            }
            return hex.toString();
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }

    // endregion

    // region JSON: the entries under the filtered key are the impression extras

    public static void removeImpExtra(JSONObject json) {
        json.remove(Constants.FILTERED_KEY);
    }

    public static JSONObject getImpExtra(JSONObject json) {
        return JsonSanitizer.copyJson(json.optJSONObject(Constants.FILTERED_KEY));
    }

    public static boolean hasImpExtra(JSONObject json) {
        JSONObject extras = json.optJSONObject(Constants.FILTERED_KEY);
        // An empty extras object counts as having none.
        return extras != null && extras.length() > 0;
    }

    // endregion

    // region Fields

    public static Field findField(Object object, Class<?> type) {
        // First match only: own fields, then all superclasses, with no modifier filter and any
        // assignable type.
        return findField(object.getClass(), type, 0, true, 0, 0, false, 0);
    }

    /**
     * The index-th field (counting from 0) assignable to type (or of exactly that type) that has all
     * of modifiers and none of excludedModifiers; the class's own fields first, then, when asked,
     * its superclasses' up to depth levels (0: all). Made accessible; null when there is none.
     */
    public static Field findField(Class clazz, Class<?> type, int index, boolean inSuperclasses, int modifiers,
            int excludedModifiers, boolean exactType, int depth) {
        List<Field> found = findFields(clazz, type, inSuperclasses, modifiers, excludedModifiers, exactType, depth);
        return index < found.size() ? found.get(index) : null;
    }

    private static List<Field> findFields(Class clazz, Class<?> type, boolean inSuperclasses, int modifiers,
            int excludedModifiers, boolean exactType, int depth) {
        List<Field> found = new ArrayList<Field>();
        int level = 0;
        // Level 0 (clazz itself) is always searched; depth 2 adds two superclass levels beyond it.
        for (Class c = clazz; c != null && (level == 0 || inSuperclasses && (depth == 0 || level <= depth));
                c = c.getSuperclass(), level++) {
            for (Field field : c.getDeclaredFields()) {
                int mods = field.getModifiers();
                // With exactType, a field of a subtype does not match. Otherwise Object matches
                // every non-primitive field, and no primitive field.
                if ((exactType ? field.getType() == type : type.isAssignableFrom(field.getType()))
                        && (mods & modifiers) == modifiers && (mods & excludedModifiers) == 0) {
                    // Every match is made accessible, even those past the index asked for.
                    field.setAccessible(true);
                    found.add(field);
                }
            }
        }
        return found;
    }

    /** The declared fields of the object's class, and of its superclasses when asked; accessible. */
    public static Field[] getAllFields(Object object, boolean inSuperclasses) {
        List<Field> fields = new ArrayList<Field>();
        // Without superclasses, the loop runs for the object's own class only.
        for (Class c = object.getClass(); c != null; c = inSuperclasses ? c.getSuperclass() : null) {
            for (Field field : c.getDeclaredFields()) {
                field.setAccessible(true);
                fields.add(field);
            }
        }
        return fields.toArray(new Field[fields.size()]);
    }

    public static Field[] combineFields(Field[] a, Field[] b) {
        // a's fields come first, then b's; duplicates are kept.
        Field[] combined = Arrays.copyOf(a, a.length + b.length);
        System.arraycopy(b, 0, combined, a.length, b.length);
        return combined;
    }

    /** The first field, here or in a superclass, whose type's name starts with the prefix. */
    public static Field findFieldByTypeName(Class clazz, String typeNamePrefix) {
        for (Class c = clazz; c != null; c = c.getSuperclass()) {
            for (Field field : c.getDeclaredFields()) {
                if (field.getType().getName().startsWith(typeNamePrefix)) {
                    field.setAccessible(true);
                    return field;
                }
            }
        }
        return null;
    }

    /** The value of the object's first String field that contains the text. */
    public static String getStringFieldValue(Object object, String contained) {
        return firstString(object.getClass(), object, contained);
    }

    /** The value of the class's first static String field that contains the text. */
    public static String getStringFieldValue(Class clazz, String contained) {
        return firstString(clazz, null, contained);
    }

    private static String firstString(Class clazz, Object object, String contained) {
        // With no object only static fields qualify, since reading an instance field with a null
        // holder throws. With an object, static fields are searched too.
        int modifiers = object == null ? Modifier.STATIC : 0;
        // Only fields declared as String count, not Object fields that hold a String.
        for (Field field : findFields(clazz, String.class, true, modifiers, 0, true, 0)) {
            try {
                String value = (String) field.get(object);
                if (value != null && (contained == null || value.contains(contained))) {
                    return value;
                }
            } catch (Exception ignored) {
                // a field that cannot be read is skipped
            }
        }
        return null;
    }

    public static FieldDefinitionBuilder createFieldDefBuilder() {
        return new Definition();
    }

    public static Field getFieldByDefinition(Class clazz, FieldDefinition definition) {
        List<Field> fields = getFieldsByDefinition(clazz, definition);
        return fields.isEmpty() ? null : fields.get(0);
    }

    public static List<Field> getFieldsByDefinition(Class clazz, FieldDefinition definition) {
        Definition d = (Definition) definition;
        // A definition not made by createFieldDefBuilder fails the cast. Superclasses are searched
        // without a depth limit, and no modifiers are required.
        return findFields(clazz, d.type, d.inSuperclass, 0, d.excludedModifiers, d.exact, 0);
    }

    /**
     * The builder is its own result: build returns this, so a setter called after build changes
     * the built definition.
     */
    private static final class Definition implements FieldDefinition, FieldDefinitionBuilder {
        /**
         * By default every non-primitive field matches.
         */
        Class<?> type = Object.class;
        boolean exact;
        int excludedModifiers;
        boolean inSuperclass;

        @Override
        public FieldDefinitionBuilder setTypeToFind(Class<?> type) {
            this.type = type;
            return this;
        }

        @Override
        public FieldDefinitionBuilder searchForExactType(boolean exact) {
            this.exact = exact;
            return this;
        }

        @Override
        public FieldDefinitionBuilder addModifiersToExclude(int modifiers) {
            // Exclusions accumulate over calls; none can be taken back.
            excludedModifiers |= modifiers;
            return this;
        }

        @Override
        public FieldDefinitionBuilder searchInSuperclass(boolean inSuperclass) {
            this.inSuperclass = inSuperclass;
            return this;
        }

        @Override
        public FieldDefinition build() {
            return this;
        }
    }

    // endregion

    // region Views and players: listeners are chained onto the ones already set

    public static boolean isViewVisible(View view) {
        // isShown alone does not cover a view that is laid out entirely off screen.
        return view.isShown() && view.getGlobalVisibleRect(new Rect());
    }

    public static View.OnClickListener getClickListener(View view) {
        return (View.OnClickListener) listenerInfoValue(view, "mOnClickListener");
    }

    public static View.OnTouchListener getTouchListener(View view) {
        return (View.OnTouchListener) listenerInfoValue(view, "mOnTouchListener");
    }

    private static Object listenerInfoValue(View view, String name) {
        try {
            // mListenerInfo is a private field of View that stays null until a listener is set.
            // Any reflection failure gives null.
            Field infoField = View.class.getDeclaredField("mListenerInfo");
            infoField.setAccessible(true);
            Object info = infoField.get(view);
            if (info == null) {
                return null;
            }
            Field field = info.getClass().getDeclaredField(name);
            field.setAccessible(true);
            return field.get(info);
        } catch (Exception e) {
            return null;
        }
    }

    public static void setSafeClickListener(View view, View.OnClickListener listener) {
        // The current listener is wrapped so both run. A second call wraps the wrapper.
        view.setOnClickListener(new ChainedClickListener(getClickListener(view), listener));
    }

    public static void setSafeTouchListener(View view, View.OnTouchListener listener) {
        view.setOnTouchListener(new ChainedTouchListener(getTouchListener(view), listener));
    }

    public static void setViewCompletionListener(View view, MediaPlayer.OnCompletionListener listener) {
        // The setter is found by name on the view's class and must be public; it is not part of
        // View itself. A failure is logged, not thrown.
        chain(view, MediaPlayer.OnCompletionListener.class, "setOnCompletionListener",
                new ChainedCompletionListener(current(view, MediaPlayer.OnCompletionListener.class), listener));
    }

    public static void setPlayerCompletionListener(MediaPlayer player, MediaPlayer.OnCompletionListener listener) {
        player.setOnCompletionListener(
                new ChainedCompletionListener(current(player, MediaPlayer.OnCompletionListener.class), listener));
    }

    public static void wrapPreparedListener(View view, MediaPlayer.OnPreparedListener listener) {
        chain(view, MediaPlayer.OnPreparedListener.class, "setOnPreparedListener",
                new ChainedPreparedListener(current(view, MediaPlayer.OnPreparedListener.class), listener));
    }

    @SuppressWarnings("unchecked")
    private static <T> T current(Object holder, Class<T> type) {
        try {
            // This is the first field of the type in the holder's class or its superclasses; none,
            // or an unreadable one, gives null.
            Field field = findField(holder, type);
            return field != null ? (T) field.get(holder) : null;
        } catch (Exception e) {
            return null;
        }
    }

    private static <T> void chain(View view, Class<T> type, String setter, T listener) {
        try {
            view.getClass().getMethod(setter, type).invoke(view, listener);
        } catch (Exception e) {
            ErrorReporter.logError(TraceUtils.class.getSimpleName(), setter, e, true);
        }
    }

    // endregion
}
