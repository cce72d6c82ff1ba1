/*
 * The object the site's pages call from JavaScript (as `EksiEngel`): an action on a user or on a
 * title's authors becomes an OperationRequest, and a share hands over its SharePayload. SCRIPT is
 * the small page script that adds the author and title menus and routes the page's shares here;
 * style(config) is the one that hides what the appearance switches hide.
 */
package org.obdelix.eksiengelplus.webview

import android.webkit.JavascriptInterface
import kotlinx.serialization.json.Json
import org.obdelix.eksiengelplus.datastore.EksiConfig
import org.obdelix.eksiengelplus.model.BanMode
import org.obdelix.eksiengelplus.model.BanSource
import org.obdelix.eksiengelplus.model.ClickSource
import org.obdelix.eksiengelplus.model.TargetType
import org.obdelix.eksiengelplus.ops.engine.OperationRequest

/**
 * Turns page calls into [onRequest] and [onShare] calls; both run on the WebView's bridge thread.
 * Mode, target type and click source come as enum names; a call with an unknown name is ignored.
 */
class PageBridge(
    private val onRequest: (OperationRequest) -> Unit,
    private val onShare: (SharePayload?) -> Unit,
) {
    /** [mode] and [targetType] on the user [nick] (with [id] when the page shows it). */
    @JavascriptInterface
    fun user(mode: String, targetType: String, nick: String, id: String, clickSource: String) {
        request(mode, targetType, clickSource) { m, t, c ->
            OperationRequest(BanSource.SINGLE, m, t, authorNick = nick, authorId = id.toLongOrNull(), clickSource = c)
        }
    }

    /** [mode] and [targetType] on every author of the title [slug] with [id]. */
    @JavascriptInterface
    fun title(mode: String, targetType: String, slug: String, id: String, lastDayOnly: Boolean, clickSource: String) {
        val titleId = id.toLongOrNull() ?: return
        request(mode, targetType, clickSource) { m, t, c ->
            OperationRequest(BanSource.TITLE, m, t, titleSlug = slug, titleId = titleId, lastDayOnly = lastDayOnly, clickSource = c)
        }
    }

    /** A share of the page: [payload] is a SharePayload as JSON; null when it does not decode. */
    @JavascriptInterface
    fun share(payload: String) {
        onShare(runCatching { json.decodeFromString(SharePayload.serializer(), payload) }.getOrNull())
    }

    private fun request(
        mode: String,
        targetType: String,
        clickSource: String,
        build: (BanMode, TargetType, ClickSource) -> OperationRequest,
    ) {
        val m = BanMode.entries.firstOrNull { it.name == mode } ?: return
        val t = TargetType.entries.firstOrNull { it.name == targetType } ?: return
        val c = ClickSource.entries.firstOrNull { it.name == clickSource } ?: return
        onRequest(build(m, t, c))
    }

    companion object {
        /** The name the page sees the bridge under. */
        const val NAME = "EksiEngel"

        private val json = Json { ignoreUnknownKeys = true }

        /**
         * A page script that hides the site's ad slots, app promotions and premium icons as
         * [config]'s appearance switches say; null when nothing is hidden.
         */
        fun style(config: EksiConfig): String? {
            val hidden = listOfNotNull(
                ".ad-slot".takeIf { config.blockAds },
                ".app-promo".takeIf { config.appPromo },
                ".premium-icon".takeIf { !config.premiumIcons },
            ).ifEmpty { return null }
            return "(function(){var s=document.createElement('style');" +
                "s.textContent='${hidden.joinToString(",")}{display:none!important}';document.head.appendChild(s)})();"
        }

        /**
         * Long-pressing a user link (/biri/nick) or a title link (/slug--id) offers the actions;
         * navigator.share goes to the bridge. Runs once per page.
         */
        val SCRIPT = """
(function(){if(window.eeOn)return;window.eeOn=1;var B=window.$NAME,P=location.pathname;
var U=[['Engelle','BAN','USER'],['Engeli kaldır','UNDOBAN','USER'],['Sessize al','BAN','MUTE'],['Sessizden çıkar','UNDOBAN','MUTE'],['Başlıklarını engelle','BAN','TITLE'],['Takip et','BAN','FOLLOW'],['Takibi bırak','UNDOBAN','FOLLOW']],
T=[['Yazarlarını engelle','BAN','USER',false],['Son gün yazarlarını engelle','BAN','USER',true],['Yazarlarını sessize al','BAN','MUTE',false]];
function pick(L){var c=prompt(L.map(function(x,i){return(i+1)+') '+x[0]}).join('\n'),'');return L[parseInt(c,10)-1]}
function from(a){return a.closest('[data-author]')?'ENTRY':/\/(following|takip-edilen)/.test(P)?'FOLLOWING':/\/(follower|takipci)/.test(P)?'FOLLOWER':/^\/biri\//.test(P)?'PROFILE':/^\/soru/.test(P)?'QUESTION':'TITLE'}
document.addEventListener('contextmenu',function(e){var a=e.target.closest&&e.target.closest('a[href]');if(!a)return;
var p=new URL(a.href).pathname,u=p.match(/^\/biri\/([^\/]+)$/),t=p.match(/^\/([^\/]+)--(\d+)$/);if(!u&&!t)return;e.preventDefault();
var x=pick(u?U:T);if(!x)return;
if(u){var h=a.closest('[data-author-id]');B.user(x[1],x[2],decodeURIComponent(u[1]),h?h.getAttribute('data-author-id'):'',from(a))}
else B.title(x[1],x[2],t[1],t[2],x[3],'TITLE')});
navigator.share=function(d){B.share(JSON.stringify({url:(d&&d.url)||location.href,title:(d&&d.title)||document.title}));return Promise.resolve()}})();
""".trim()
    }
}
