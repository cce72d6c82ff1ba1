/*
 * Hilt-enabled application that supplies WorkManager's configuration, so workers are built by the
 * injected HiltWorkerFactory.
 */
package org.obdelix.eksiengelplus

import android.app.Application
import androidx.hilt.work.HiltWorkerFactory
import androidx.work.Configuration
import dagger.hilt.android.HiltAndroidApp
import javax.inject.Inject

@HiltAndroidApp
class EksiEngelPlusApp : Hilt_EksiEngelPlusApp(), Configuration.Provider {

    @Inject lateinit var workerFactory: HiltWorkerFactory

    /**
     * Builds a new Configuration on each read, which needs workerFactory to be injected already.
     */
    override val workManagerConfiguration: Configuration
        get() = Configuration.Builder()
            .setWorkerFactory(workerFactory)
            .build()
}
