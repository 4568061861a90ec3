// Stand-in for Sentry's helper that schedules work on a view.
package io.sentry.android.core.internal.util

import android.view.View
import io.sentry.android.core.Q_2

object j_2 {
    fun b(view: View, runnable: Runnable, listener: Q_2) = view.post(runnable)
}
