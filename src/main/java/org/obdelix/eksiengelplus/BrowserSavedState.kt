/*
 * Saves a WebView's page state into an instance-state Bundle and restores it later. write always
 * stores the http URL and the scroll offset. It adds the back/forward history only if both its own
 * parcel size and the size of everything it would add fit their caps, and marks it with a boolean
 * key. parcelSize measures by writing into a pooled Parcel. restore prefers that history and
 * otherwise loads a URL, and offsetApplies then decides whether the saved scroll offset belongs to
 * the page that finished loading.
 */
package org.obdelix.eksiengelplus

import android.os.Bundle
import android.os.Parcel
import android.webkit.WebView

/**
 * Sparar och återställer `BrowserActivity`:s WebView-tillstånd i
 * instance-state-Bundlet. Back/forward-historiken (`WebView.saveState`)
 * sparas bara om den uppmätta parcel-storleken håller sig inom gränserna
 * nedan; URL och scrollY sparas alltid.
 */
object BrowserSavedState {
    /** Huvud-URL:en (alltid liten; plockas ut separat). */
    const val KEY_URL = "org.obdelix.eksiengelplus.BrowserActivity.URL"

    /** scrollY överlever OS-recreation. */
    const val KEY_SCROLL_Y = "org.obdelix.eksiengelplus.BrowserActivity.SCROLL_Y"

    /** Boolean: historik-state från `WebView.saveState` finns i bundlet. */
    const val KEY_WEB_STATE = "org.obdelix.eksiengelplus.BrowserActivity.WEB_STATE"

    /** Taket för parcel-storleken av den råa WebView-state-bundlen. */
    const val MAX_WEB_STATE_BYTES = 64 * 1024

    /** Taket för hela kontributionen (URL + scrollY + historik) i parcel-storlek. */
    const val MAX_CONTRIBUTION_BYTES = 100 * 1024

    /** Längre URL:er än så sparas inte. */
    const val MAX_URL_CHARS = 8192

    /**
     * Skriver URL, scrollY och (om den får plats) historiken till [outState].
     * Returnerar den uppmätta parcel-storleken av WebView-state-bundlen,
     * eller 0 om WebView inte gav något state.
     */
    fun write(
        web: WebView,
        outState: Bundle,
        scrollY: Int,
        maxWebStateBytes: Int = MAX_WEB_STATE_BYTES,
        maxContributionBytes: Int = MAX_CONTRIBUTION_BYTES
    ): Int {
        val url = web.url?.takeIf { it.startsWith("http") && it.length <= MAX_URL_CHARS }
        if (url != null) outState.putString(KEY_URL, url)
        outState.putInt(KEY_SCROLL_Y, scrollY)
        val webBundle = Bundle()
        // A null result from saveState ends the call with 0, so only the URL and the scroll offset
        // are kept.
        val state = web.saveState(webBundle) ?: return 0
        val size = parcelSize(webBundle)
        // History of a single entry is skipped. The raw-state cap is checked first, so the
        // contribution bundle is built only when it might fit.
        if (state.size > 1 && size <= maxWebStateBytes) {
            // Hela kontributionen mäts innan historiken skrivs till outState.
            val contribution = Bundle()
            outState.getString(KEY_URL)?.let { contribution.putString(KEY_URL, it) }
            contribution.putInt(KEY_SCROLL_Y, scrollY)
            contribution.putAll(webBundle)
            contribution.putBoolean(KEY_WEB_STATE, true)
            // outState gets the history and flag only when the whole contribution, URL and flag
            // included, measures within maxContributionBytes; otherwise it keeps just the URL and
            // scroll offset.
            if (parcelSize(contribution) <= maxContributionBytes) {
                outState.putAll(webBundle)
                outState.putBoolean(KEY_WEB_STATE, true)
            }
        }
        // The raw state size is returned even when the history was not stored.
        return size
    }

    /** Parcel-storleken för [bundle] i bytes. */
    fun parcelSize(bundle: Bundle): Int {
        val parcel = Parcel.obtain()
        return try {
            parcel.writeBundle(bundle)
            parcel.dataSize()
        } finally {
            // recycle runs in finally, so the Parcel goes back to the pool even if writeBundle
            // throws.
            parcel.recycle()
        }
    }

    /** Historik (`restoreState`) är prioritet 1; utan den laddas senast kända
     *  URL, annars `requested` eller `base`.
     *  Returnerar `true` = history-restore lyckades; `false` = fresh load kördes. */
    fun restore(web: WebView, saved: Bundle?, requested: String?, base: String): Boolean {
        if (saved != null && saved.containsKey(KEY_WEB_STATE)) {
            // A failure inside restoreState is caught and treated like missing history, which
            // leads to a fresh load.
            val list = runCatching { web.restoreState(saved) }.getOrNull()
            if (list != null && list.size > 1) return true // history-listan finns
        }
        // Fallback order is the saved http URL, then requested, then base.
        val url = saved?.getString(KEY_URL)?.takeIf { it.startsWith("http") } ?: requested ?: base
        web.loadUrl(url)
        return false
    }

    /**
     * scrollY-restaureringen får bara verka om den sparade URL:en är
     * normaliserad-lik den slutförda sidans.
     * Normalisering = fragment strippas + avslutande snedstreck ignoreras.
     */
    fun offsetApplies(savedUrl: String?, finishedUrl: String?): Boolean {
        if (savedUrl == null || finishedUrl == null) return false
        return normalize(savedUrl) == normalize(finishedUrl)
    }

    private fun normalize(url: String): String {
        // Example: "page/#top" becomes "page/" after the fragment is cut, then "page" after the
        // slash is trimmed, so it matches "page".
        return url.substringBefore('#').trimEnd('/')
    }
}
