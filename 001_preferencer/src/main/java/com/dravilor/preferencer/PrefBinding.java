/*
 * Reads and writes typed values in a SharedPreferences store for subclasses, with keys given
 * either as strings or as string resource ids resolved through Resources. Each getValue overload
 * reads one type with a caller default and, when Preferencer.mDebug is set, logs "target <-
 * value". putValueIfContains writes a value only when its key is in a given list, choosing the
 * Editor put method from a Class token and logging "target -> value". Writes go into a
 * caller-supplied Editor, so the caller must commit or apply it.
 */
package com.dravilor.preferencer;

import android.content.SharedPreferences;
import android.content.res.Resources;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.annotation.StringRes;
import android.util.Log;

import java.util.Arrays;
import java.util.List;
import java.util.Set;

@SuppressWarnings({"unused", "unchecked"})
public abstract class PrefBinding implements Saver {

    // Store that every getValue overload reads from; writes never use this field, only the Editor
    // passed to putValueIfContains.
    @NonNull protected final SharedPreferences source;
    // Used only to turn @StringRes ids into key strings.
    @NonNull protected final Resources res;

    protected PrefBinding(@NonNull SharedPreferences source, @NonNull Resources res) {
        this.source = source;
        this.res = res;
    }

    @Nullable
    protected String getValue(@NonNull String key, @Nullable String defValue, @NonNull String target) {
        String value = source.getString(key, defValue);
        // A null result, possible when defValue is null and the key is absent, is logged as the
        // text "null".
        if (Preferencer.mDebug) Log.d(Preferencer.TAG, target + " <- " + (value == null ? "null" : value));
        return value;
    }

    @Nullable
    protected String getValue(@StringRes int resKey, @Nullable String defValue, @NonNull String target) {
        // Each resource-id overload resolves the id and delegates, so defaults and logging stay in
        // one place per type.
        return getValue(res.getString(resKey), defValue, target);
    }

    @Nullable
    protected Set<String> getValue(@NonNull String key, @Nullable Set<String> defValue, @NonNull String target) {
        Set<String> value = source.getStringSet(key, defValue);
        // The set is logged through toArray, so element order follows the set's iteration order.
        if (Preferencer.mDebug) Log.d(Preferencer.TAG, target + " <- " + (value == null ? "null" : Arrays.toString(value.toArray())));
        return value;
    }

    @Nullable
    protected Set<String> getValue(@StringRes int resKey, @Nullable Set<String> defValue, @NonNull String target) {
        return getValue(res.getString(resKey), defValue, target);
    }

    protected int getValue(@NonNull String key, int defValue, @NonNull String target) {
        int value = source.getInt(key, defValue);
        if (Preferencer.mDebug) Log.d(Preferencer.TAG, target + " <- " + value);
        return value;
    }

    protected int getValue(@StringRes int resKey, int defValue, @NonNull String target) {
        return getValue(res.getString(resKey), defValue, target);
    }

    protected long getValue(@NonNull String key, long defValue, @NonNull String target) {
        long value = source.getLong(key, defValue);
        if (Preferencer.mDebug) Log.d(Preferencer.TAG, target + " <- " + value);
        return value;
    }

    protected long getValue(@StringRes int resKey, long defValue, @NonNull String target) {
        return getValue(res.getString(resKey), defValue, target);
    }

    protected float getValue(@NonNull String key, float defValue, @NonNull String target) {
        float value = source.getFloat(key, defValue);
        if (Preferencer.mDebug) Log.d(Preferencer.TAG, target + " <- " + value);
        return value;
    }

    protected float getValue(@StringRes int resKey, float defValue, @NonNull String target) {
        return getValue(res.getString(resKey), defValue, target);
    }

    protected boolean getValue(@NonNull String key, boolean defValue, @NonNull String target) {
        boolean value = source.getBoolean(key, defValue);
        if (Preferencer.mDebug) Log.d(Preferencer.TAG, target + " <- " + value);
        return value;
    }

    protected boolean getValue(@StringRes int resKey, boolean defValue, @NonNull String target) {
        return getValue(res.getString(resKey), defValue, target);
    }

    protected void putValueIfContains(@NonNull List<Object> keys, @NonNull SharedPreferences.Editor editor,
                                      @NonNull Class<?> clazz, @NonNull Object key, @Nullable Object value,
                                      @NonNull String target) {
        // The list is searched with equals, so a resource-id key matches only the same Integer in
        // the list, not its resolved string; any key that is not a String is unboxed as an int
        // resource id.
        if (keys.contains(key))
            putValue(editor, clazz, (key instanceof String) ? (String) key : res.getString((int) key), value, target);
    }

    private static void putValue(@NonNull SharedPreferences.Editor editor, @NonNull Class<?> clazz, @NonNull String key,
                                 @Nullable Object value, @NonNull String target) {
        // Class tokens are compared by identity; Set.class selects putStringSet, and the primitive
        // tokens int.class, long.class and so on select the numeric and boolean puts.
        if (clazz == String.class) {
            editor.putString(key, (String) value);
            if (Preferencer.mDebug)
                Log.d(Preferencer.TAG, target + " -> " + (value == null ? "null" : value));
        } else if (clazz == Set.class) {
            editor.putStringSet(key, (Set<String>) value);
            if (Preferencer.mDebug)
                Log.d(Preferencer.TAG, target + " -> " + (value == null ? "null" : Arrays.toString(((Set<String>) value).toArray())));
        } else {
            // The value is unboxed here, so a null value with a primitive token throws
            // NullPointerException; a token matching none of the four writes nothing, while the
            // log line below still runs.
            if (clazz == int.class) editor.putInt(key, (int) value);
            else if (clazz == long.class) editor.putLong(key, (long) value);
            else if (clazz == float.class) editor.putFloat(key, (float) value);
            else if (clazz == boolean.class) editor.putBoolean(key, (boolean) value);
            if (Preferencer.mDebug)
                Log.d(Preferencer.TAG, target + " -> " + value);
        }
    }
}
