// Stand-in for Sentry's helper that schedules work on a view.
package io.sentry.android.core.internal.util

import android.view.View
import io.sentry.android.core.BuildInfoProvider

object FirstDrawDoneListener {
    fun registerForNextDraw(view: View, runnable: Runnable, buildInfoProvider: BuildInfoProvider) = view.post(runnable)
}
