/*
 * Downloads an update APK over HTTPS into the app cache and hashes each chunk as it is written.
 * The file is kept only when its SHA-256 equals the expected hex value. canInstall and
 * permissionIntent cover the install permission, and install hands the checked file to the system
 * installer through a content URI.
 */
package org.obdelix.eksiengelplus.gate

import android.content.Context
import android.content.Intent
import android.net.Uri
import android.provider.Settings
import androidx.core.content.FileProvider
import java.io.File
import java.io.InputStream
import java.security.MessageDigest
import java.time.Duration
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext
import okhttp3.OkHttpClient
import okhttp3.Request

/**
 * Downloads the signed APK, verifies its SHA-256 against the value the
 * policy authorizes, and only then asks the system to install it. The trust
 * anchor is the hash, not the network: a tampered or substituted download
 * never reaches the installer.
 */
object ApkInstaller {
    /**
     * Built on first use and shared by every download.
     */
    private val client by lazy {
        OkHttpClient.Builder()
            .connectTimeout(Duration.ofSeconds(20))
            .readTimeout(Duration.ofSeconds(60))
            .build()
    }

    /**
     * A fixed path, so each download overwrites the last one; mkdirs makes sure the folder exists
     * first.
     */
    fun targetFile(context: Context): File =
        File(context.cacheDir, "updates/eksiengelplus-update.apk").also { it.parentFile?.mkdirs() }

    /** Downloads the APK and returns it only when its hash matches policy. */
    suspend fun download(context: Context, url: String, expectedSha256: String,
                         onProgress: (Int) -> Unit = {}): Result<File> = withContext(Dispatchers.IO) {
        // Any failure, including the require, check and HashMismatch below, becomes a failed
        // Result instead of a throw.
        runCatching {
            require(url.startsWith("https://")) { "update URL must be https" }
            val out = targetFile(context)
            val digest = MessageDigest.getInstance("SHA-256")
            client.newCall(Request.Builder().url(url).build()).execute().use { resp ->
                check(resp.isSuccessful) { "sunucu ${resp.code} döndü" }
                val body = resp.body ?: error("boş yanıt")
                val length = body.contentLength()
                var lastPct = -1
                out.outputStream().use { sink ->
                    copy(body.byteStream()) { buffer, read, totalRead ->
                        sink.write(buffer, 0, read)
                        digest.update(buffer, 0, read)
                        // Unknown length reports 0% once
                        val pct = if (length > 0) ((totalRead * 100) / length).toInt().coerceIn(0, 100) else 0
                        if (pct != lastPct) { lastPct = pct; onProgress(pct) }
                    }
                }
            }
            val actual = digest.digest().hex()
            // Ignoring case lets an uppercase expected hash match the lowercase output of hex().
            if (!actual.equals(expectedSha256, ignoreCase = true)) {
                // Deleted so a rejected file never stays at targetFile for install.
                out.delete()
                throw HashMismatch()
            }
            out
        }
    }

    /** SHA-256 of any stream, as lowercase hex. */
    fun sha256(input: InputStream): String {
        val digest = MessageDigest.getInstance("SHA-256")
        copy(input) { buffer, read, _ -> digest.update(buffer, 0, read) }
        return digest.digest().hex()
    }

    /**
     * Two lowercase digits per byte, so a 32-byte digest gives 64 characters.
     */
    private fun ByteArray.hex() = joinToString("") { "%02x".format(it) }

    /**
     * Reuses one 64 KiB buffer, so chunk must use the bytes before returning; the third argument
     * is the running total.
     */
    private fun copy(input: InputStream, chunk: (ByteArray, Int, Long) -> Unit) {
        val buffer = ByteArray(65536)
        var total = 0L
        while (true) {
            val read = input.read(buffer)
            if (read <= 0) return
            total += read
            chunk(buffer, read, total)
        }
    }

    class HashMismatch : Exception("the download does not match the signed policy")

    /** Whether the system allows installs from this app right now. */
    fun canInstall(context: Context): Boolean =
        context.packageManager.canRequestPackageInstalls()

    /** The settings screen that grants the permission. */
    fun permissionIntent(context: Context): Intent =
        Intent(Settings.ACTION_MANAGE_UNKNOWN_APP_SOURCES,
            Uri.parse("package:${context.packageName}"))

    /** Hands an APK to the system installer. Returns true on launch. */
    fun install(context: Context, file: File): Boolean {
        if (!file.exists() || file.length() == 0L) return false
        /**
         * The authority must match a declared FileProvider, or getUriForFile throws outside the
         * runCatching below.
         */
        val uri = FileProvider.getUriForFile(context, "${context.packageName}.updates", file)
        val intent = Intent(Intent.ACTION_VIEW).apply {
            setDataAndType(uri, "application/vnd.android.package-archive")
            // Lets the installer read the content URI for this app's cache file.
            addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION)
        }
        /**
         * A failed launch returns false instead of crashing.
         */
        return runCatching { context.startActivity(intent); true }.getOrDefault(false)
    }
}
