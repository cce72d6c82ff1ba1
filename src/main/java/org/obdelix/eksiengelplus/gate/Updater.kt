/*
 * Drives the in-app update from the gate screen. start reads the gate state and opens the website
 * when no APK URL and hash are present. It asks for install permission when that is missing;
 * otherwise it downloads through ApkInstaller and reports progress and the outcome as status
 * strings. The store hooks are fixed stubs here, so UpdateGate's grace period never applies.
 */
package org.obdelix.eksiengelplus.gate

import android.app.Activity
import android.content.Context
import android.content.Intent
import android.net.Uri
import org.obdelix.eksiengelplus.R

/**
 * In-app updates: download the APK named by the verified policy, check its
 * SHA-256 and hand it to the system installer.
 */
object Updater {

    private const val WEBSITE = "https://app-site.example/"

    /**
     * Refreshes whether the store can serve this app's own update; a no-op
     * in this build.
     */
    suspend fun refreshAvailability(context: Context) = Unit

    /**
     * This is always null in this build, so UpdateGate treats the store's update availability as
     * unknown.
     */
    val lastKnownAvailable: Boolean?
        get() = null

    /** Whether this build came from a store; never in this build. */
    fun fromStore(context: Context): Boolean = false

    /**
     * The update tap: download, verify, install (with `status` lines for the
     * gate screen); without a verified APK, opens the website.
     */
    suspend fun start(
        activity: Activity,
        gate: UpdateGate,
        status: (String) -> Unit,
    ) {
        // state() also ticks and persists the gate state, so this read sees the current phase.
        val state = gate.state()
        val apk = state.downloadUrl
        val hash = state.sha256
        if (apk == null || hash == null) {
            // No verified APK: fall back to the website.
            activity.startActivity(
                Intent(Intent.ACTION_VIEW, Uri.parse(WEBSITE)),
            )
            return
        }
        // Without install permission, start only opens the system permission screen and returns;
        // no download begins until a later call finds permission granted.
        if (!ApkInstaller.canInstall(activity)) {
            status(activity.getString(R.string.gate_allow_install))
            runCatching {
                activity.startActivity(ApkInstaller.permissionIntent(activity))
            }
            return
        }
        status(activity.getString(R.string.gate_downloading, 0))
        val result = ApkInstaller.download(activity, apk, hash) { percent ->
            activity.runOnUiThread {
                status(activity.getString(R.string.gate_downloading, percent))
            }
        }
        result
            .onSuccess { file ->
                if (!ApkInstaller.install(activity, file)) {
                    status(activity.getString(R.string.gate_installer_failed))
                }
            }
            .onFailure { e ->
                // Report why the download failed.
                status(
                    if (e is ApkInstaller.HashMismatch) {
                        activity.getString(R.string.gate_download_invalid)
                    } else {
                        activity.getString(
                            R.string.gate_download_failed,
                            e.message ?: e.javaClass.simpleName,
                        )
                    },
                )
            }
    }
}
