/*
 * Robolectric tests that run Preferencer's binding entry points against the bindings in Callers.kt
 * over the application's default SharedPreferences. Each test starts from the values seeded in
 * store, binds a target, and then checks the fields filled in and the values that save and
 * saveAsync write back. Other tests check the cached lookup for subclasses, the empty fallback,
 * the failure modes and the debug log trace. Preferencer's binding cache and debug flag are shared
 * state across tests, so the debug test turns the flag back off before it ends.
 */
package com.example

import android.app.Activity
import android.os.Looper
import android.preference.PreferenceManager
import android.support.v4.app.FragmentActivity

import com.dravilor.preferencer.Preferencer
import com.dravilor.preferencer.Saver
import com.dravilor.preferencer.bindPreferences
import com.dravilor.preferencer.bindPreferencesTo
import com.dravilor.preferencer.bindTo

import org.junit.Assert.assertEquals
import org.junit.Assert.assertSame
import org.junit.Assert.assertThrows
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowLog

@RunWith(RobolectricTestRunner::class)
class PreferencerTest {

    /**
     * The application's default store, the same one the Activity and Fragment bindings read, which
     * is why they see the seeded count of 5.
     */
    private val prefs = PreferenceManager.getDefaultSharedPreferences(RuntimeEnvironment.getApplication())

    /**
     * Commit writes synchronously, so every test starts with name "stored", count 5 and the
     * id-keyed label already in place.
     */
    @Before
    fun store() {
        // "OK" is the string of android.R.string.ok, the key that SettingsActivity's binding reads by id.
        prefs.edit().putString("name", "stored").putInt("count", 5).putString("OK", "by id").commit()
    }

    @Test
    fun bindToFillsTheTargetAndReturnsItsBinding() {
        val settings = Settings()
        assertTrue(prefs.bindTo(settings) is Settings_PreferenceBinding)
        assertEquals("stored", settings.name)
        assertEquals(5, settings.count)
    }

    @Test
    fun contextBindsItselfOrAnotherTarget() {
        // setup drives the Activity through creation, so it has the resources and context the
        // binding needs.
        val activity = Robolectric.buildActivity(SettingsActivity::class.java).setup().get()
        activity.bindPreferences()
        assertEquals(5, activity.count)
        val settings = Settings()
        activity.bindPreferencesTo(settings)
        assertEquals("stored", settings.name)
    }

    @Test
    fun frameworkFragmentBindsOnItsActivityPreferences() {
        val fragment = SettingsFragment()
        // commitNow attaches the fragment at once, so it already has an Activity whose preferences
        // it can bind on the next line.
        Robolectric.buildActivity(Activity::class.java).setup().get()
                .fragmentManager.beginTransaction().add(fragment, "settings").commitNow()
        fragment.bindPreferences()
        assertEquals(5, fragment.count)
        val settings = Settings()
        fragment.bindPreferencesTo(settings)
        assertEquals("stored", settings.name)
    }

    @Test
    fun supportFragmentBindsOnItsContextPreferences() {
        val fragment = SettingsSupportFragment()
        Robolectric.buildActivity(FragmentActivity::class.java).setup().get()
                .supportFragmentManager.beginTransaction().add(fragment, "settings").commitNow()
        fragment.bindPreferences()
        assertEquals(5, fragment.count)
        val settings = Settings()
        fragment.bindPreferencesTo(settings)
        assertEquals("stored", settings.name)
    }

    @Test
    fun saveCommitsAndSaveAsyncApplies() {
        val settings = Settings()
        val saver = prefs.bindTo(settings)
        settings.count = 6
        saver.save()
        assertEquals(6, prefs.getInt("count", 0))
        settings.name = "later"
        saver.saveAsync()
        // apply can return before its write finishes, so idling the main looper lets any posted
        // work run before the value is read back.
        shadowOf(Looper.getMainLooper()).idle()
        assertEquals("later", prefs.getString("name", null))
    }

    @Test
    fun subclassUsesItsAncestorsBindingAndCachesIt() {
        val sub = SubSettings()
        assertTrue(prefs.bindTo(sub) is Settings_PreferenceBinding)
        assertEquals(5, sub.count)
        // The cache maps a target class to a constructor, and its entry for SubSettings is
        // declared by Settings_PreferenceBinding, so the search climbed to the parent and stored
        // the result under the subclass.
        assertEquals(Settings_PreferenceBinding::class.java, Preferencer.mBindings!![SubSettings::class.java]!!.declaringClass)
    }

    @Test
    fun targetWithoutBindingGetsEmptySaver() {
        // This test class has no binding, and the search ends at java.lang.Object.
        assertSame(Saver.EMPTY, prefs.bindTo(this))
    }

    @Test
    fun bindingFailures() {
        val missing = assertThrows(RuntimeException::class.java) { prefs.bindTo(NoConstructor()) }
        // The reflection error for the missing constructor comes back as the cause of the thrown
        // exception.
        assertTrue(missing.cause is NoSuchMethodException)
        val unchecked = IllegalStateException()
        // Unchecked errors from a binding's constructor pass through unchanged, while checked ones
        // are wrapped, hence the .cause on the next line.
        assertSame(unchecked, assertThrows(RuntimeException::class.java) { prefs.bindTo(Failing(unchecked)) })
        val checked = Exception()
        assertSame(checked, assertThrows(RuntimeException::class.java) { prefs.bindTo(Failing(checked)) }.cause)
    }

    @Test
    fun prefBindingReadsByResourceIdAndSavesListedKeysOnly() {
        val activity = Robolectric.buildActivity(SettingsActivity::class.java).setup().get()
        val saver = activity.bindPreferences()
        assertEquals("by id", activity.label)
        activity.label = "saved"
        activity.count = 9
        saver.save()
        assertEquals("saved", prefs.getString("OK", null))
        // Count stays 5 because the binding lists only the label's key among those it saves.
        assertEquals(5, prefs.getInt("count", 0))
    }

    @Test
    fun debugTraceFollowsSetDebug() {
        val activity = Robolectric.buildActivity(SettingsActivity::class.java).setup().get()
        Preferencer.setDebug(true)
        activity.bindPreferences().save()
        prefs.bindTo(Settings())
        prefs.bindTo(this).save()
        val lines = ShadowLog.getLogsForTag(Preferencer.TAG).map { it.msg }
        // "<-" marks a value read into a field and "->" one written back on save; the last line
        // comes from saving the empty saver bound to this test.
        assertTrue(lines.toString(), lines.containsAll(listOf("Looking up binding for com.example.Settings",
                "label <- by id", "label -> by id", "count <- 5", "Empty save invoked, has the binding found?")))
        Preferencer.setDebug(false)
        ShadowLog.clear()
        // With debug off, neither a binding's save nor the empty saver logs anything under the
        // tag.
        activity.bindPreferences().save()
        Saver.EMPTY.save()
        assertTrue(ShadowLog.getLogsForTag(Preferencer.TAG).isEmpty())
    }
}
