package app.util

import android.content.Context
import android.util.Log
import android.widget.Toast

class DebugLog {
    companion object {
        /**
         * Tag used only by the showMessage fallback below when the Toast itself fails.
         */
        private val TAG = DebugLog::class.java.simpleName

        // Debug mode flag.
        val DEBUG = false

        // Debug message log.
        // If the parameter 'format' has a format type ( %s, %d, ... ), parameter 'args' can be supplemented.
        // If using 'format' parameter, internal target of debug message is not origin 'format', it's built debug message String value return.
        @JvmStatic
        fun d(tag: String, format: String, vararg args: Any) {
            if (DEBUG) {
                // Formatting runs only inside the flag check, so a format string that doesn't
                // match its arguments throws only when DEBUG is true. String.format uses the
                // default locale.
                val debugMessage = String.format(format, *args)
                Log.d(tag, debugMessage)
            }
        }

        // Debug message log.
        // Record the message with a specific debug Exception.
        @JvmStatic
        fun d(tag: String, msg: String, tr: Throwable) {
            if (DEBUG) {
                Log.d(tag, msg, tr)
            }
        }
        /**
         * With two String arguments Kotlin picks this overload over the vararg one, so a '%' in
         * msg is logged as is, not formatted.
         */
        @JvmStatic
        fun d(tag: String, msg: String) {
            if (DEBUG) {
                Log.d(tag, msg)
            }
        }


        // Error message log. Record with 'Log.e'
        // If the parameter 'format' has a format type ( %s, %d, ... ), parameter 'args' can be supplemented.
        // If using 'format' parameter, internal target of debug message is not origin 'format', it's built debug message String value return.
        @JvmStatic
        fun e(tag: String, format: String, vararg args: Any) {
            if (DEBUG) {
                val errorMessage = String.format(format, *args)
                Log.e(tag, errorMessage)
            }
        }

        // Error message log. Record with 'Log.e'
        // Record the message with a specific Exception.
        @JvmStatic
        fun e(tag: String, msg: String, tr: Throwable) {
            if (DEBUG) {
                Log.e(tag, msg, tr)
            }
        }
        @JvmStatic
        fun e(tag: String, msg: String) {
            if (DEBUG) {
                Log.e(tag, msg)
            }
        }


        // Callers also log under the longer names.
        fun debug(tag: String, msg: String) = d(tag, msg)
        fun error(tag: String, msg: String) = e(tag, msg)

        @JvmStatic
        fun getStackTraceString(tr: Throwable) : String {
            // Returns "" while DEBUG is false, so callers must not rely on getting a stack trace.
            if (DEBUG) {
                return Log.getStackTraceString(tr)
            }

            return ""
        }


        // Info message log.
        // If the parameter 'format' has a format type ( %s, %d, ... ), parameter 'args' can be supplemented.
        // If using 'format' parameter, internal target of debug message is not origin 'format', it's built debug message String value return.
        @JvmStatic
        fun i(tag: String, format: String, vararg args: Any) {
            if (DEBUG) {
                val infoMessage = String.format(format, *args)
                Log.i(tag, infoMessage)
            }
        }

        // Info message log.
        // Record the message with a specific debug Exception.
        @JvmStatic
        fun i(tag: String, msg: String, tr: Throwable) {
            if (DEBUG) {
                Log.i(tag, msg, tr)
            }
        }
        @JvmStatic
        fun i(tag: String, msg: String) {
            if (DEBUG) {
                Log.i(tag, msg)
            }
        }


        // Severe message log.
        // If the parameter 'format' has a format type ( %s, %d, ... ), parameter 'args' can be supplemented.
        // If using 'format' parameter, internal target of debug message is not origin 'format', it's built debug message String value return.
        @JvmStatic
        fun n(tag: String, format: String, vararg args: Any) {
            // Severe messages go to the error level, the same as e().
            if (DEBUG) {
                val severeMessage = String.format(format, *args)
                Log.e(tag, severeMessage)
            }
        }

        // Severe message log.
        // Record the message with a specific debug Exception.
        @JvmStatic
        fun n(tag: String, msg: String, tr: Throwable) {
            if (DEBUG) {
                Log.e(tag, msg, tr)
            }
        }
        @JvmStatic
        fun n(tag: String, msg: String) {
            if (DEBUG) {
                Log.e(tag, msg)
            }
        }


        /**
         * 'level' is an android.util.Log priority constant such as Log.DEBUG or Log.WARN.
         */
        @JvmStatic
        fun println(level: Int, tag: String, msg: String) {
            if (DEBUG) {
                Log.println(level, tag, msg)
            }

        }


        // Debug message show. Message type is Toast.
        @JvmStatic
        fun showMessage(context : Context, msg : String) {
            if (DEBUG) {
                // Toast can throw, for instance on a thread without a Looper. The failure is
                // logged instead of reaching the caller.
                try {
                    Toast.makeText(context, "[Debug] : " + msg, Toast.LENGTH_SHORT).show()
                } catch (e : Exception) {
                    val nMessage = "[NLog] : " + msg
                    // Goes through e() with TAG, so it is also logged only while DEBUG is true.
                    e(TAG, "Can't show debug message!\n" + nMessage + "\nCause : ", e)
                }
            }
        }

        // Verbose message log.
        // If the parameter 'format' has a format type ( %s, %d, ... ), parameter 'args' can be supplemented.
        // If using 'format' parameter, internal target of debug message is not origin 'format', it's built debug message String value return.
        @JvmStatic
        fun v(tag: String, format: String, vararg args: Any) {
            if (DEBUG) {
                val verboseMessage = String.format(format, *args)
                Log.v(tag, verboseMessage)
            }
        }

        // Verbose message log.
        // Record the message with a specific debug Exception.
        @JvmStatic
        fun v(tag: String, msg: String, tr: Throwable) {
            if (DEBUG) {
                Log.v(tag, msg, tr)
            }
        }
        @JvmStatic
        fun v(tag: String, msg: String) {
            if (DEBUG) {
                Log.v(tag, msg)
            }
        }


        // Warn message log.
        // If the parameter 'format' has a format type ( %s, %d, ... ), parameter 'args' can be supplemented.
        // If using 'format' parameter, internal target of debug message is not origin 'format', it's built debug message String value return.
        @JvmStatic
        fun w(tag: String, format: String, vararg args: String) {
            if (DEBUG) {
                val warnMessage = String.format(format, *args)
                Log.w(tag, warnMessage)
            }
        }


        // Warn message log.
        // Record the message with a specific debug Exception.
        @JvmStatic
        fun w(tag: String, msg: String, tr: Throwable) {
            if (DEBUG) {
                Log.w(tag, msg, tr)
            }
        }
        @JvmStatic
        fun w(tag: String, msg: String) {
            if (DEBUG) {
                Log.w(tag, msg)
            }
        }
        /**
         * Logs the throwable with no message.
         */
        @JvmStatic
        fun w(tag: String, tr: Throwable) {
            if (DEBUG) {
                Log.w(tag, tr)
            }
        }
    }
}
