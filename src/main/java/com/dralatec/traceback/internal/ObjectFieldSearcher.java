/*
 * Searches an object's field graph by reflection, depth first, for the first field that a checker
 * accepts, and returns it bound to the object that holds it. Descent is limited by a maximum
 * depth, a visited set, a package filter on each value, and a rule that skips Activity objects
 * below the root. The chain of fields leading to a match is recorded and cached under a key built
 * from the start class, checker class, getter class, package list and depth. Later calls replay
 * that chain, check the result again, and drop the entry when the result no longer passes.
 */
package com.dralatec.traceback.internal;

import android.app.Activity;

import com.dralatec.traceback.FieldGetter;
import com.dralatec.traceback.LogUtils;
import com.dralatec.traceback.ObjectField;
import com.dralatec.traceback.ObjectFieldChecker;

import java.lang.ref.WeakReference;
import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

public class ObjectFieldSearcher {

	/**
	 * Maps a search configuration to the field chain that last led from a starting object to a
	 * match.
	 */
	private Map<CacheKey, FieldPath> cache;

    public ObjectFieldSearcher() {
        cache = new HashMap<CacheKey, FieldPath>();
    }

    @SuppressWarnings("unchecked")
	public final <T> ObjectField<T> find(Object startingObject, ObjectFieldChecker checker,
            FieldGetter getter, List<String> outsidePackages, int maxRecursiveDepth, boolean followWeakReferences) {
        // The key holds classes, not instances, so two different checkers of the same class share
        // one cache entry.
        CacheKey key = new CacheKey(startingObject.getClass(), checker.getClass(), getter.getClass(),
                outsidePackages, maxRecursiveDepth);
        FieldPath cached = cache.get(key);
		if (cached != null) {
			ObjectField<T> objectField = findCached(startingObject, cached);
			// A replayed field is returned only if the checker still accepts it. Otherwise the
			// stale entry is removed and a full search runs.
			if (objectField != null && passesChecker(checker, objectField)) {
				return objectField;
			} else {
				cache.remove(key);
			}
		}

		// searchFields appends each field it tries and removes it on backtrack, so on success this
		// holds the exact chain from startingObject to the found field.
		FieldPath fieldPath = new FieldPath();
		ObjectField<T> found =searchFields(startingObject, checker, getter, outsidePackages,
				maxRecursiveDepth, 0, followWeakReferences, new HashSet<>(), fieldPath);
		// Only hits are cached. A miss leaves no entry, so the next call searches again.
		if (found != null) {
			cache.put(key, fieldPath);
		}

		return found;
    }

	/**
	 * Walks the recorded chain in order and unwraps WeakReference-typed fields to their referent.
	 * It tracks the parent of the last field so the result is bound to its holder; for a path [a,
	 * b], the holder is the value of a and the field is b.
	 */
	private static <T> ObjectField<T> findCached(Object startingObject, FieldPath fieldPath) {
		try {
			Object currentObject = startingObject;
			Field currentField = null;
			Object parentObject = null;
			for (Field field : fieldPath.getFields()) {
				if (WeakReference.class.isAssignableFrom(field.getType())) {
					parentObject = currentObject;
					currentObject = ((WeakReference<?>) field.get(currentObject)).get();
				} else {
					parentObject = currentObject;
					currentObject = field.get(currentObject);
				}
				currentField = field;
			}
			return DralatecTracebackImpl.getInstance().createObjectFieldFromField(currentField, parentObject);
		} catch (Exception e) {
			// A broken chain, such as a null link or a cleared weak reference, throws here and
			// yields null, which makes find drop the entry.
			LogUtils.LogError(decodeString(null, "", null, 127).intern(), decodeString(null, "", null, 127).intern(), e);
		}
		return null;
	}

	private <T> ObjectField<T> searchFields(Object object, ObjectFieldChecker checker,
			FieldGetter getter, List<String> outsidePackages, int maxRecursiveDepth,
			int currentDepth, boolean followWeakReferences, Set<Object> visited, FieldPath fieldPath) {
		// Depth counts from 0, so a limit of 0 finds nothing and a limit of 2 checks the root's
		// fields and their values' fields. The visited set is shared across branches, so an object
		// reached by two routes is searched once and cycles end.
		if (currentDepth == maxRecursiveDepth || object == null || visited.contains(object)
				|| (currentDepth > 0 && object instanceof Activity)) {
			return null;
		}
		visited.add(object);

		try {
			Field[] fields = getter.get(object);
			for (Field field : fields) {
				try {
					// This is needed before get and wrap so that private fields can be read.
					field.setAccessible(true);
					// The field is added before checking, so the path includes it whether it
					// matches or the search descends through it.
					fieldPath.add(field);
					ObjectField<T> objectField = wrap(field, object);
					// The checker judges the field itself before the search descends into its
					// value.
					if (passesChecker(checker, objectField)) {
						return objectField;
					} else if (field.get(object) instanceof WeakReference<?>
							&& ((WeakReference) field.get(object)).get() != null
							&& followWeakReferences
							&& isInPackages(((WeakReference) field.get(object)).get(), outsidePackages)) {
						// the referent of a weak reference is only followed when followWeakReferences is set
						objectField = searchFields(((WeakReference) field.get(object)).get(), checker,
								getter, outsidePackages, maxRecursiveDepth,
								currentDepth + 1,
								followWeakReferences, visited, fieldPath);
					} else if (isInPackages(field.get(object), outsidePackages)) {
						// A WeakReference that is not followed lands here, where the package test
						// applies to the reference object itself. With an empty package list it is
						// searched like any other value.
						objectField = searchFields(field.get(object), checker, getter, outsidePackages,
								maxRecursiveDepth, currentDepth + 1, followWeakReferences, visited, fieldPath);
					} else {
						objectField = null;
					}
					if (objectField != null) {
						return objectField;
					}

					// Backtracking drops the last occurrence of this field, since the same Field
					// can appear earlier in the chain, for example in linked nodes.
					fieldPath.remove(field);
				} catch (IllegalAccessException e) {
					LogUtils.LogError(decodeString(null, "", null, 127).intern(), decodeString(null, "", null, 127).intern() + e.getLocalizedMessage());
				}
			}
		} catch (Throwable t) {
			// A failure from the getter ends this object's search and reports no match.
			LogUtils.LogError(decodeString(null, "", null, 127).intern(), decodeString(null, "", null, 127).intern(), t);

		}
		return null;
	}

	private static boolean passesChecker(ObjectFieldChecker checker, ObjectField objectField) {
		try {
			// A checker that throws counts as a rejection, so an unexpected field type just skips
			// that field.
			return checker.check(objectField);
		} catch (Exception e){
			return false;
		}
	}

	/**
	 * A null value never passes, and an empty list accepts every non-null value. An empty entry
	 * matches classes with no package name, and any other entry is a prefix test on the class
	 * name, so "com.example" matches "com.example.ui.Foo".
	 */
	private static boolean isInPackages(Object object, List<String> outsidePackages) throws IllegalAccessException {
		if (object != null) {
			if (outsidePackages.isEmpty()) {
				return true;
			}
			for (String packageName : outsidePackages) {
				if (packageName.equals("")
						&& (object.getClass().getPackage() == null || object.getClass().getPackage().getName().equals(""))) {
					return true;
				} else if (!packageName.equals("")) {
					if (object.getClass().getName().startsWith(packageName)) {
						return true;
					}
				}
			}
			// When this class's name does not start with the decoded prefix, values in this
			// class's own package also pass, as do values when both have no package.
			if (!ObjectFieldSearcher.class.getName().startsWith(decodeString(null, "", null, 127).intern())) {
				if (ObjectFieldSearcher.class.getPackage() == null && object.getClass().getPackage() == null) {
					return true;
				}
				if (ObjectFieldSearcher.class.getPackage() != null
						&& ObjectFieldSearcher.class.getPackage().equals(object.getClass().getPackage())) {
					return true;
				}
			}
		}
		return false;
	}

    public final <T> ObjectField<T> wrap(Field field, Object holder) {
        // The value is read on each access, so it reflects the holder's current state rather than
        // a snapshot.
        return new BoundField<T>(field, holder);
    }

	final class CacheKey {
        private Class<?> owner;
        private Class<? extends ObjectFieldChecker> checkerClass;
        private Class<? extends FieldGetter> getterClass;
        private List<String> packages;
        private int limit;

		CacheKey(Class<?> owner, Class<? extends ObjectFieldChecker> checkerClass, Class<? extends FieldGetter> getterClass, List<String> packages, int limit) {
			this.owner = owner;
			this.checkerClass = checkerClass;
			this.getterClass = getterClass;
			this.packages = packages;
			this.limit = limit;
		}

		@Override
		public final boolean equals(Object o) {
			if (this == o) return true;
			if (o == null || getClass() != o.getClass()) return false;

			CacheKey cacheKey = (CacheKey) o;

			if (limit != cacheKey.limit) return false;
			if (owner != null ? !owner.equals(cacheKey.owner) : cacheKey.owner != null) return false;
			if (checkerClass != null ? !checkerClass.equals(cacheKey.checkerClass) : cacheKey.checkerClass != null)
				return false;
			if (getterClass != null ? !getterClass.equals(cacheKey.getterClass) : cacheKey.getterClass != null)
				return false;
			// Lists compare by content, so equal package lists in different list objects hit the
			// same entry.
			return packages != null ? packages.equals(cacheKey.packages) : cacheKey.packages == null;

		}

		@Override
		public final int hashCode() {
			int result = owner != null ? owner.hashCode() : 0;
			result = 31 * result + (checkerClass != null ? checkerClass.hashCode() : 0);
			result = 31 * result + (getterClass != null ? getterClass.hashCode() : 0);
			result = 31 * result + (packages != null ? packages.hashCode() : 0);
			result = 31 * result + limit;
			return result;
		}
	}

	final class FieldPath {
        private List<Field> fields;

		private FieldPath() {
			fields = new ArrayList<Field>();
		}

		final void add(Field field) {
			fields.add(field);
		}

		final void remove(Field field) {
			// The caller must have added the field first. Otherwise lastIndexOf gives -1 and
			// remove throws IndexOutOfBoundsException.
			fields.remove(fields.lastIndexOf(field));
		}

		final List<Field> getFields() {
			return fields;
		}
	}

	final class BoundField<T> implements ObjectField<T> {
        private Field field;
        private Object target;

		BoundField(Field field, Object target) {
			this.field = field;
			this.target = target;
		}

		@SuppressWarnings("unchecked")
		@Override
		public final T getValue() {
			try {
				// The cast is unchecked, so a wrong T surfaces as ClassCastException at the
				// caller's use site. An access failure returns null, which looks the same as a
				// null field value.
				return (T) field.get(target);
			} catch (Exception e) {
				return null;
			}
		}

		@Override
		public final void setValue(T value) {
			try {
				// Any failure, such as a value of the wrong type, is silently ignored.
				field.set(target, value);
			} catch (Exception ignore) {}
		}

		@Override
		public final Field getField() {
			return field;
		}
	}

	private static char[] decodeTable;
	private static boolean decodeFromBytes = true;
	private static boolean decodeFromChars = true;
	private static int decodeShift = 220;

	// Maps each encoded code (read back to front) through the lookup table.
	private static String decodeString(String chars, String bytesSource, int[] codes, int offset) {
		try {
			byte[] bytes = bytesSource == null ? null : bytesSource.getBytes("");
			char[] charCodes = chars == null ? null : chars.toCharArray();
			char[] table = ObjectFieldSearcher.decodeTable;
			int shift = decodeShift;
			// The flags are tested in this order, so with decodeFromBytes set the byte path is
			// used and the other two sources are ignored.
			if (decodeFromBytes) {
				int length = bytes.length;
				char[] result = new char[length];
				for (int i = 0; i < length; i++) {
					result[i] = (char) (table[bytes[length - 1 - i] + offset] - shift);
				}
				return new String(result);
			}
			if (decodeFromChars) {
				int length = charCodes.length;
				char[] result = new char[length];
				for (int i = 0; i < length; i++) {
					result[i] = (char) (table[charCodes[length - 1 - i] - offset] - shift);
				}
				return new String(result);
			}
			int length = codes.length;
			char[] result = new char[length];
			for (int i = 0; i < length; i++) {
				result[i] = (char) (table[codes[length - 1 - i] - offset] - shift);
			}
			return new String(result);
		} catch (Throwable t) {
			// Any failure propagates unchanged rather than wrapped.
			throw rethrow(t);
		}
	}

	@SuppressWarnings("unchecked")
	private static <T extends Throwable> RuntimeException rethrow(Throwable thrown) throws T {
		// The cast to T is erased, so checked exceptions escape undeclared. The RuntimeException
		// return type lets callers write throw rethrow(t).
		throw (T) thrown;
	}

	static {
		ObjectFieldSearcher.decodeTable = new char[0];
	}
}
