package com.dravilor.preferencer

import java.lang.reflect.Constructor

/** A collection of runtime preferences binding for target Object. */
object Preferencer {

    const val TAG = "Preferencer"

    /**
     * When on, Preferencer process is traceable by Logcat. To trigger, call
     * [Preferencer.setDebug].
     */
    @JvmField internal var mDebug: Boolean = false

    /**
     * Cache binding class across all instances of preferences. It uses WeakHashMap, hence memory
     * leaks wont happen.
     */
    internal var mBindings: MutableMap<Class<*>, Constructor<Saver>?>? = null

    /**
     * When called, this library will output full trace using android's [Log] system. Useful for
     * debugging, but must not for production.
     */
    fun setDebug(debug: Boolean) {
        // Only switches the Log.d calls across the library on or off; binding and saving behave
        // the same either way.
        mDebug = debug
    }

}
