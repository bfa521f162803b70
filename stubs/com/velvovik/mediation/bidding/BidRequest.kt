// Stand-in for the mediation SDK's BidRequest (the host that loads the adapters): one auction's ask,
// and the helpers that write its OpenRTB body with JSONStringer. Each create* opens its object and
// leaves it open for the caller.
package com.velvovik.mediation.bidding

import android.content.Context
import com.cleversolutions.ads.AdSize
import org.json.JSONStringer
import java.util.Locale
import java.util.UUID

class BidRequest(val context: Context, val floor: Double, val adSize: AdSize? = null) {

    val floorStr: String
        get() = String.format(Locale.ROOT, "%.4f", floor)

    /** Opens the root object; at is the auction type. */
    fun createBody(at: Int): JSONStringer {
        return JSONStringer().`object`()
            .key("id").value(UUID.randomUUID().toString())
            .key("at").value(at.toLong())
            .key("cur").array().value("USD").endArray()
    }

    /** Opens the imp array and its one imp. */
    fun createImp(
        tagId: String,
        displayManager: String?,
        displayManagerVersion: String?,
        builder: JSONStringer
    ): JSONStringer {
        builder.key("imp").array().`object`()
            .key("id").value("1")
            .key("tagid").value(tagId)
            .key("bidfloor").value(floor)
            .key("bidfloorcur").value("USD")
            .key("secure").value(1L)
        displayManager?.let { builder.key("displaymanager").value(it) }
        displayManagerVersion?.let { builder.key("displaymanagerver").value(it) }
        return builder
    }

    fun endImp(builder: JSONStringer): JSONStringer = builder.endObject().endArray()

    fun createApp(appId: String, publisherId: String, builder: JSONStringer): JSONStringer {
        builder.key("app").`object`()
            .key("id").value(appId)
            .key("bundle").value(context.packageName)
            .key("publisher").`object`().key("id").value(publisherId).endObject()
        return builder
    }

    fun createUser(builder: JSONStringer): JSONStringer = builder.key("user").`object`()

    /** Writes the banner size, in dp, into the open banner object. */
    fun appendBanner(builder: JSONStringer): JSONStringer {
        val size = adSize ?: AdSize.BANNER
        return builder.key("w").value(size.width.toLong()).key("h").value(size.height.toLong())
    }

    /** Writes the screen size, in dp, into the open object. */
    fun appendScreenSize(builder: JSONStringer): JSONStringer {
        val metrics = context.resources.displayMetrics
        return builder.key("w").value((metrics.widthPixels / metrics.density).toLong())
            .key("h").value((metrics.heightPixels / metrics.density).toLong())
    }

    /** Writes the native request (OpenRTB Native 1.2) into the open native object. */
    fun appendNativeAd(withMedia: Boolean, builder: JSONStringer): JSONStringer {
        val assets = JSONStringer().`object`().key("ver").value("1.2").key("assets").array()
            .`object`().key("id").value(1L).key("required").value(1L)
            .key("title").`object`().key("len").value(90L).endObject().endObject()
        if (withMedia) {
            assets.`object`().key("id").value(2L).key("required").value(1L)
                .key("video").`object`().key("mimes").array().value("video/mp4").endArray()
                .endObject().endObject()
        }
        return builder.key("ver").value("1.2")
            .key("request").value(assets.endArray().endObject().toString())
    }
}
