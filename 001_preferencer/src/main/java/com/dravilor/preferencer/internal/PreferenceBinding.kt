/*
 * Reads typed values from a SharedPreferences source and stages writes into an editor, logging
 * each transfer when Preferencer debug mode is on. Subclasses get the source from the constructor
 * and must implement Saver's save and saveAsync themselves. A single editor is created from source
 * at construction and handed out by getEditor, so all staged puts share one pending batch. Nothing
 * here calls apply or commit, so persisting the batch is left to the subclass.
 */
package com.dravilor.preferencer.internal

import android.content.SharedPreferences
import android.util.Log

import com.dravilor.preferencer.Preferencer
import com.dravilor.preferencer.Saver

/**
 * Wrapper class for bound preferences to persist linked field to [SharedPreferences]. Do not invoke
 * methods in this class directly.
 */
abstract class PreferenceBinding
/**
 * Fetch target persisted data from [SharedPreferences].
 * @param source preferences instance to be associated with.
 */
protected constructor(@JvmField protected val source: SharedPreferences) : Saver {

    /**
     * Pending changes to be put to [source].
     */
    private val editor: SharedPreferences.Editor = source.edit()

    // Returns source.getString, which falls back to defaultValue when the key is absent; target
    // only labels the debug line, e.g. "name <- Ann".
    protected fun getValue(key: String, defaultValue: String?, target: String): String? {
        val result = source.getString(key, defaultValue)
        if (Preferencer.mDebug) Log.d(Preferencer.TAG, "$target <- $result")
        return result
    }

    // Same read for string sets; the log shows the set as an array string, and a null result
    // prints as "null". SharedPreferences expects callers not to modify the returned set.
    protected fun getValue(key: String, defaultValue: Set<String>?, target: String): Set<String>? {
        val result = source.getStringSet(key, defaultValue)
        if (Preferencer.mDebug) Log.d(Preferencer.TAG, "$target <- " + result?.toTypedArray()?.contentToString())
        return result
    }

    // The Int, Long, Float and Boolean overloads follow the same read-then-log pattern, using the
    // matching typed getter.
    protected fun getValue(key: String, defaultValue: Int, target: String): Int {
        val result = source.getInt(key, defaultValue)
        if (Preferencer.mDebug) Log.d(Preferencer.TAG, "$target <- $result")
        return result
    }

    protected fun getValue(key: String, defaultValue: Long, target: String): Long {
        val result = source.getLong(key, defaultValue)
        if (Preferencer.mDebug) Log.d(Preferencer.TAG, "$target <- $result")
        return result
    }

    protected fun getValue(key: String, defaultValue: Float, target: String): Float {
        val result = source.getFloat(key, defaultValue)
        if (Preferencer.mDebug) Log.d(Preferencer.TAG, "$target <- $result")
        return result
    }

    protected fun getValue(key: String, defaultValue: Boolean, target: String): Boolean {
        val result = source.getBoolean(key, defaultValue)
        if (Preferencer.mDebug) Log.d(Preferencer.TAG, "$target <- $result")
        return result
    }

    // Always returns the one editor built in the constructor, never a fresh one.
    protected fun getEditor(): SharedPreferences.Editor {
        return editor
    }

    // Only stages the value on receiver; it is not persisted until apply or commit runs on that
    // editor.
    protected fun putValue(receiver: SharedPreferences.Editor, key: String, value: String?, target: String) {
        receiver.putString(key, value)
        if (Preferencer.mDebug) Log.d(Preferencer.TAG, "$target -> $value")
    }

    // Logs "null" explicitly when value is null, otherwise the set's contents as an array string.
    protected fun putValue(receiver: SharedPreferences.Editor, key: String, value: Set<String>?, target: String) {
        receiver.putStringSet(key, value)
        if (Preferencer.mDebug) Log.d(Preferencer.TAG, "$target -> " + (value?.toTypedArray()?.contentToString() ?: "null"))
    }

    protected fun putValue(receiver: SharedPreferences.Editor, key: String, value: Int, target: String) {
        receiver.putInt(key, value)
        if (Preferencer.mDebug) Log.d(Preferencer.TAG, "$target -> $value")
    }

    protected fun putValue(receiver: SharedPreferences.Editor, key: String, value: Long, target: String) {
        receiver.putLong(key, value)
        if (Preferencer.mDebug) Log.d(Preferencer.TAG, "$target -> $value")
    }

    protected fun putValue(receiver: SharedPreferences.Editor, key: String, value: Float, target: String) {
        receiver.putFloat(key, value)
        if (Preferencer.mDebug) Log.d(Preferencer.TAG, "$target -> $value")
    }

    protected fun putValue(receiver: SharedPreferences.Editor, key: String, value: Boolean, target: String) {
        receiver.putBoolean(key, value)
        if (Preferencer.mDebug) Log.d(Preferencer.TAG, "$target -> $value")
    }

}
