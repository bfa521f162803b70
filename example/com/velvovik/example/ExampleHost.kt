/*
 * Plays the mediation host for the examples on Robolectric's main looper. setUp must run first: it
 * makes the activity that every show, bid request and banner view uses, points CAS at it and
 * starts StandInExchange. Each helper wires a listener into record, starts the work, then drains
 * the looper with idle, so callbacks posted by the SDKs land before the next step. The fullscreen
 * and banner helpers always end by disposing the agent.
 */
package com.velvovik.example

import android.app.Activity
import android.os.Looper
import android.view.ViewGroup
import com.cleversolutions.ads.AdSize
import com.cleversolutions.ads.android.CAS
import com.velvovik.exchange.StandInExchange
import com.velvovik.mediation.AdType
import com.velvovik.mediation.ContextService
import com.velvovik.mediation.MediationAdapter
import com.velvovik.mediation.MediationAgent
import com.velvovik.mediation.MediationBannerAgent
import com.velvovik.mediation.MediationInfo
import com.velvovik.mediation.bidding.AuctionNotice
import com.velvovik.mediation.bidding.BidRequest
import com.velvovik.mediation.bidding.BiddingUnit
import org.robolectric.Robolectric
import org.robolectric.Shadows.shadowOf
import java.time.Duration

/**
 * The host's part, as the mediation SDK plays it: it sets up the context service with an activity,
 * initialises adapters, loads and shows their ads, runs bidding units' auctions against the
 * stand-in exchange, and prints every event (kept in events too).
 */
object ExampleHost {
    /**
     * Set only by setUp; reading it before then throws UninitializedPropertyAccessException.
     */
    lateinit var activity: Activity
    /**
     * Holds the log in order; setUp clears it, so it keeps one run's events.
     */
    val events = mutableListOf<String>()

    fun setUp(): Activity {
        activity = Robolectric.buildActivity(Activity::class.java).setup().get()
        CAS.contextService = ContextService(activity.application, activity)
        StandInExchange.start()
        events.clear()
        return activity
    }

    /** Runs what the main looper holds, posts delayed up to a second included. */
    fun idle() = shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1))

    fun record(name: String, event: String) {
        events += "$name $event"
        println("[$name] $event")
    }

    fun init(adapter: MediationAdapter, appId: String = "") {
        // Adapter events carry no name of their own, so they are tagged with the adapter's network
        // name.
        adapter.listener = { record(adapter.net, it) }
        adapter.appID = appId
        adapter.initialize()
        // Draining here lets any work the init posted to the main looper run before the first
        // agent is made.
        idle()
    }

    /** A rewarded agent, given its format as the host gives each agent it makes. */
    fun initRewarded(adapter: MediationAdapter, info: MediationInfo): MediationAgent =
        adapter.initRewarded(info).also { it.adType = AdType.Rewarded }

    /** Loads the agent, unless it holds an ad already (a winning bid's agent). */
    fun <T : MediationAgent> load(name: String, agent: T): T {
        if (agent.isAdCached()) return agent
        agent.eventHandler = { record(name, it) }
        agent.beginRequest()
        idle()
        return agent
    }

    /** Loads, shows on the activity and disposes a fullscreen ad. */
    fun showFullscreen(name: String, agent: MediationAgent) {
        load(name, agent)
        agent.showAd(activity)
        idle()
        agent.disposeAd()
        idle()
    }

    /** Loads a banner of the size, puts its view on screen, runs the shown hooks and disposes. */
    fun showBanner(name: String, agent: MediationBannerAgent, size: AdSize = AdSize.BANNER) {
        agent.size = size
        load(name, agent)
        val view = agent.getView()
        record(name, "view:" + view?.javaClass?.simpleName)
        // A banner goes on screen only when it has a view and holds an ad; otherwise it is just
        // disposed, after the view's class (or null) is logged. The view is first taken from any
        // former parent, because setContentView cannot attach a view that already has one.
        if (view != null && agent.isAdCached()) {
            (view.parent as? ViewGroup)?.removeView(view)
            activity.setContentView(view)
            // create and then impressionComplete play the host's shown hooks, in that order.
            agent.create()
            agent.impressionComplete()
            idle()
        }
        agent.disposeAd()
        idle()
    }

    /** One auction: bid, then a won notice and the winning agent, loaded, or null without a bid. */
    fun auction(name: String, unit: BiddingUnit, floor: Double, size: AdSize? = null): MediationAgent? {
        unit.listener = { record(name, it) }
        unit.beginBid(BidRequest(activity, floor, size))
        idle()
        // If there is still no bid after the looper drains, the auction returns null and sends no
        // notice.
        val bid = unit.bid ?: return null
        // The win notice carries the bid's own price, and its callback result is logged with the
        // notice: prefix.
        unit.sendNotice(AuctionNotice(true, bid.price) { record(name, "notice:$it") })
        val agent = unit.createWinningAgent()
        idle()
        return agent
    }
}
