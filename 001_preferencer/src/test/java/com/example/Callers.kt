/*
 * Hand-written bindings that read SharedPreferences values into plain, Activity and Fragment
 * targets when they are constructed, and write them back on save. It also holds targets whose
 * bindings are missing, lack the expected constructor, or throw. Each binding's init block fills
 * the target from its source at once, while save and saveAsync later push the target's current
 * fields back. PreferencerTest drives these through bindTo and bindPreferences and checks what
 * they read and write.
 */
package com.example

import android.app.Activity
import android.app.Fragment
import android.content.SharedPreferences
import android.support.v4.app.Fragment as SupportFragment

import com.dravilor.preferencer.PrefBinding
import com.dravilor.preferencer.Saver
import com.dravilor.preferencer.internal.PreferenceBinding

// The caller's side: targets and the bindings that the caller writes for them by hand.

/** A target with two preference fields, as the README shows it. */
open class Settings {
    var name: String? = null
    var count = 0
}

/** Fills [Settings] from its source and stages its fields on the one editor to save them. */
class Settings_PreferenceBinding(private val target: Settings, source: SharedPreferences) : PreferenceBinding(source) {

    /**
     * Runs on construction, so the target already holds stored values by the time the binding is
     * returned; the defaults "none" and 0 apply when a key is absent.
     */
    init {
        target.name = getValue("name", "none", "name")
        target.count = getValue("count", 0, "count")
    }

    override fun save() {
        put().commit()
    }

    override fun saveAsync() {
        put().apply()
    }

    /**
     * Stages both fields and hands back the editor, so save can commit it synchronously and
     * saveAsync can apply it in the background.
     */
    private fun put(): SharedPreferences.Editor {
        putValue(getEditor(), "name", target.name, "name")
        putValue(getEditor(), "count", target.count, "count")
        return getEditor()
    }
}

/** Has no binding of its own, so it uses its ancestor's. */
class SubSettings : Settings()

/** An Activity bound to itself, with one key given as a string resource id. */
class SettingsActivity : Activity() {
    var label: String? = null
    var count = 0
}

class SettingsActivity_PreferenceBinding(private val target: SettingsActivity, source: SharedPreferences) :
        PrefBinding(source, target.resources) {

    /** Only the label is saved: the count is not listed. */
    private val keys = listOf<Any>(android.R.string.ok)

    init {
        // The key here is a string resource id resolved through target.resources, so the value is
        // read from the entry stored under that resource's string, not under a literal key.
        target.label = getValue(android.R.string.ok, "none", "label")
        target.count = getValue("count", 0, "count")
    }

    override fun save() {
        val editor = source.edit()
        // Each put is checked against keys, so the count write is skipped and a changed count
        // never reaches the store, as the test that sets count to 9 expects.
        putValueIfContains(keys, editor, String::class.java, android.R.string.ok, target.label, "label")
        putValueIfContains(keys, editor, Int::class.java, "count", target.count, "count")
        editor.commit()
    }

    /**
     * Commits synchronously even when an asynchronous save is asked for.
     */
    override fun saveAsync() = save()
}

/** Fragments of both kinds, bound to themselves. */
class SettingsFragment : Fragment() {
    var count = 0
}

class SettingsFragment_PreferenceBinding(target: SettingsFragment, source: SharedPreferences) : CountBinding(source) {
    init {
        target.count = count()
    }
}

class SettingsSupportFragment : SupportFragment() {
    var count = 0
}

class SettingsSupportFragment_PreferenceBinding(target: SettingsSupportFragment, source: SharedPreferences) :
        CountBinding(source) {
    init {
        target.count = count()
    }
}

/** Reads the count for the fragments' bindings, which save nothing. */
abstract class CountBinding(source: SharedPreferences) : PreferenceBinding(source) {
    protected fun count() = getValue("count", 0, "count")
    override fun save() {}
    override fun saveAsync() {}
}

/** Its binding lacks the (target, SharedPreferences) constructor. */
class NoConstructor

/**
 * Offers only a no-argument constructor, so the lookup of the (target, SharedPreferences) one
 * fails with NoSuchMethodException, which the test expects wrapped in a RuntimeException.
 */
class NoConstructor_PreferenceBinding : Saver by Saver.EMPTY

/** Its binding's constructor throws the target's error. */
class Failing(val error: Throwable)

class Failing_PreferenceBinding(target: Failing, @Suppress("UNUSED_PARAMETER") source: SharedPreferences) :
        Saver by Saver.EMPTY {
    /**
     * Throws during construction; the test expects an unchecked error rethrown as is and a checked
     * one wrapped as the cause of a RuntimeException.
     */
    init {
        throw target.error
    }
}
