/*
 * Wraps one private SharedPreferences file, named by PAYED, in static helpers that read and write
 * booleans. init must run before readbool or writebool, because both dereference the stored
 * instance with !! and throw if it is still null.
 */
package com.ralroren.drawonanyscreen.pref

import android.content.Context
import android.content.SharedPreferences

class SubscribePerrfrences {
    companion object{
        const val PAYED="payed"
        private var PAYEDPAEREF: SharedPreferences? = null
        /**
         * Only the first call opens the file; later calls keep that first instance, whatever
         * Context they pass.
         */
        fun init(context: Context) {
            if (PAYEDPAEREF == null) {
                PAYEDPAEREF = context.getSharedPreferences(PAYED, Context.MODE_PRIVATE)
            }
        }
        fun readbool(key: String?, value: Boolean): Boolean? {
            return PAYEDPAEREF!!.getBoolean(key, value)
        }

        fun writebool(key: String?, value: Boolean) {
            val mSharedPref = PAYEDPAEREF
            val editor = mSharedPref!!.edit()
            editor.putBoolean(key, value)
            editor.commit()
        }
    }


}
