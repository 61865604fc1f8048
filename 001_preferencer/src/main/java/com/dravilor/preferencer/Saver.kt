package com.dravilor.preferencer

import android.support.annotation.AnyThread
import android.support.annotation.WorkerThread
import android.util.Log

/** Bound preferences class to persist value from a linked Object. */
interface Saver {

    /** Synchronously saved linked value to [SharedPreferences]. */
    @WorkerThread
    fun save()

    /** Asynchronously persist linked field from SharedPreferences. */
    @AnyThread
    fun saveAsync()

    companion object {

        /** Default saver if ever [Preferencer] failed to discover binder from derived objects. */
        val EMPTY: Saver = object : Saver {
            override fun save() {
                if (Preferencer.mDebug) Log.d(Preferencer.TAG, "Empty save invoked, has the binding found?")
            }

            override fun saveAsync() {
                if (Preferencer.mDebug) Log.d(Preferencer.TAG, "Empty save invoked, has the binding found?")
            }
        }

    }

}
