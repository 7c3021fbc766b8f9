/*
 * Turns user actions, screen views and user properties into analytics model objects and delivers
 * each one to every tracker registered in AnalyticsConfig.internalTrackers. Each public method
 * builds one event, screen or property object from its arguments and hands it to one of three
 * private dispatchers: screens go to onScreen, events to onEvent and properties to onUserProperty.
 * The manager keeps no state of its own and reads the tracker list on every call, so trackers
 * added to or removed from the config take effect on the next call. Callers need no setup order
 * beyond having the config's tracker list filled before tracking.
 */
package no.peldero.nyheter.core.analytics.tracker

import no.peldero.core.nyheter.core.analytics.AnalyticsConstants
import no.peldero.core.nyheter.core.analytics.AnalyticsConstants.CityPulseWidgetType
import no.peldero.core.nyheter.core.analytics.AnalyticsConstants.EventContext
import no.peldero.core.nyheter.core.analytics.AnalyticsConstants.FeedSuggestionType
import no.peldero.core.nyheter.core.analytics.AnalyticsConstants.PermissionType
import no.peldero.core.nyheter.core.analytics.AnalyticsConstants.PushNotificationType
import no.peldero.core.nyheter.core.analytics.AnalyticsConstants.QuickLinkType
import no.peldero.core.nyheter.core.analytics.AnalyticsConstants.ReferralLinkChannel
import no.peldero.core.nyheter.core.analytics.AnalyticsConstants.ScreenName
import no.peldero.nyheter.core.analytics.AnalyticsConfig
import no.peldero.nyheter.core.analytics.model.base.AnalyticsEvent
import no.peldero.nyheter.core.analytics.model.base.AnalyticsProperty
import no.peldero.nyheter.core.analytics.model.base.AnalyticsScreen
import no.peldero.nyheter.core.analytics.model.base.UserProperty
import no.peldero.nyheter.core.analytics.model.events.ScreenView
import no.peldero.nyheter.core.analytics.model.events.cityPulse.CityPulseAlertMessageButtonClicked
import no.peldero.nyheter.core.analytics.model.events.cityPulse.CityPulseSkiTrackClicked
import no.peldero.nyheter.core.analytics.model.events.cityPulse.CityPulseSnowPlowingDistrictMapClicked
import no.peldero.nyheter.core.analytics.model.events.cityPulse.CityPulseSnowPlowingMapClicked
import no.peldero.nyheter.core.analytics.model.events.cityPulse.CityPulseWaterTemperatureMapClicked
import no.peldero.nyheter.core.analytics.model.events.inviteFriend.ReferralLinkCopied
import no.peldero.nyheter.core.analytics.model.events.inviteFriend.ReferralLinkShared
import no.peldero.nyheter.core.analytics.model.events.menuAndFeed.AdsBannerClicked
import no.peldero.nyheter.core.analytics.model.events.menuAndFeed.ArticleOpened
import no.peldero.nyheter.core.analytics.model.events.menuAndFeed.CityPulseWidgetClicked
import no.peldero.nyheter.core.analytics.model.events.menuAndFeed.ContentBlockOpened
import no.peldero.nyheter.core.analytics.model.events.menuAndFeed.EventOpened
import no.peldero.nyheter.core.analytics.model.events.menuAndFeed.LocalOfferOpened
import no.peldero.nyheter.core.analytics.model.events.menuAndFeed.SectionVisited
import no.peldero.nyheter.core.analytics.model.events.permission.PermissionGranted
import no.peldero.nyheter.core.analytics.model.events.permission.PermissionPreAuthConfirmed
import no.peldero.nyheter.core.analytics.model.events.permission.PermissionPreAuthDismissed
import no.peldero.nyheter.core.analytics.model.events.permission.PermissionPreAuthPresented
import no.peldero.nyheter.core.analytics.model.events.personalization.AssociationDeselected
import no.peldero.nyheter.core.analytics.model.events.personalization.AssociationSelected
import no.peldero.nyheter.core.analytics.model.events.personalization.DistrictDeselected
import no.peldero.nyheter.core.analytics.model.events.personalization.DistrictSelected
import no.peldero.nyheter.core.analytics.model.events.personalization.EventOrganizerDeselected
import no.peldero.nyheter.core.analytics.model.events.personalization.EventOrganizerSelected
import no.peldero.nyheter.core.analytics.model.events.personalization.InterestDeselected
import no.peldero.nyheter.core.analytics.model.events.personalization.InterestSelected
import no.peldero.nyheter.core.analytics.model.events.push.PushNotificationDisabled
import no.peldero.nyheter.core.analytics.model.events.push.PushNotificationEnabled
import no.peldero.nyheter.core.analytics.model.events.push.PushNotificationOpened
import no.peldero.nyheter.core.analytics.model.events.quickLinks.QuickLinkClicked
import no.peldero.nyheter.core.analytics.model.events.suggestions.FeedSuggestionDismissed
import no.peldero.nyheter.core.analytics.model.events.suggestions.FeedSuggestionOpened
import no.peldero.nyheter.core.analytics.model.events.suggestions.FeedSuggestionPresented
import no.peldero.nyheter.core.analytics.model.events.userProfile.BluetoothServicesDisabled
import no.peldero.nyheter.core.analytics.model.events.userProfile.BluetoothServicesEnabled
import no.peldero.nyheter.core.analytics.model.events.userProfile.PrivacyDashboardOpened
import no.peldero.nyheter.core.analytics.model.events.userProfile.PrivacyPoliciesOpened
import no.peldero.nyheter.core.analytics.model.events.userProfile.RateAppClicked

/**
 * Stateless facade, so any number of instances behave the same because they all share the tracker
 * list in AnalyticsConfig. Every method returns Unit, because the dispatchers end in forEach.
 */
class AnalyticsTrackerManager {

    /**
     * This resolves to the private trackScreen overload because the converted argument is a
     * ScreenView, not a ScreenName. Keep the two overloads' parameter types distinct, or this call
     * would recurse into itself.
     */
    fun trackScreen(screen: ScreenName) = trackScreen(screen.toScreenViewEvent())

    /**
     * Push enabled and disabled events are built from the context's string value, while the
     * personalization and permission events below receive the EventContext object itself.
     */
    fun trackPushNotificationsEnabled(context: EventContext) = trackEvent(context.toPushNotificationEnabledEvent())

    fun trackPushNotificationsDisabled(context: EventContext) = trackEvent(context.toPushNotificationDisabledEvent())

    /**
     * Only the type's string value reaches the event, through the private
     * toPushNotificationOpenedEvent extension.
     */
    fun trackPushNotificationsOpened(type: PushNotificationType) = trackEvent(type.toPushNotificationOpenedEvent())

    fun trackPrivacyDashboardOpened() = trackEvent(PrivacyDashboardOpened())

    fun trackPrivacyPoliciesOpened() = trackEvent(PrivacyPoliciesOpened())

    fun trackBluetoothServicesEnabled() = trackEvent(BluetoothServicesEnabled())

    fun trackBluetoothServicesDisabled() = trackEvent(BluetoothServicesDisabled())

    fun trackRateAppClicked() = trackEvent(RateAppClicked())

    /**
     * The widget type is nullable and is passed through unchanged, so a null type still produces
     * an event carrying only the widget name.
     */
    fun trackCityPulseWidgetClicked(widgetName: String, type: CityPulseWidgetType?) = trackEvent(CityPulseWidgetClicked(widgetName, type))

    fun trackSectionVisited(name: String) = trackEvent(SectionVisited(name))

    fun trackContentBlockOpened(name: String) = trackEvent(ContentBlockOpened(name))

    /**
     * Arguments are positional and share the String type, so swapping type, title or url compiles
     * without error but records wrong data.
     */
    fun trackArticleOpened(type: String, title: String, url: String) = trackEvent(ArticleOpened(type, title, url))

    fun trackEventOpened(title: String, url: String) = trackEvent(EventOpened(title, url))

    /**
     * Same positional risk as above: url, widgetName and customerName are all Strings and go to
     * the event in this order.
     */
    fun trackLocalOfferOpened(url: String, widgetName: String, customerName: String) = trackEvent(LocalOfferOpened(url, widgetName, customerName))

    fun trackAdsBannerClicked(bannerId: String) = trackEvent(AdsBannerClicked(bannerId))

    fun trackFeedSuggestionPresented(type: FeedSuggestionType) = trackEvent(FeedSuggestionPresented(type))

    fun trackFeedSuggestionOpened(type: FeedSuggestionType) = trackEvent(FeedSuggestionOpened(type))

    fun trackFeedSuggestionDismissed(type: FeedSuggestionType) = trackEvent(FeedSuggestionDismissed(type))

    fun trackReferralLinkCopied() = trackEvent(ReferralLinkCopied())

    fun trackReferralLinkShared(channel: ReferralLinkChannel) = trackEvent(ReferralLinkShared(channel))

    /**
     * The eight selected and deselected methods below differ only in the event class. Each passes
     * the caller's EventContext straight into the event.
     */
    fun trackInterestSelected(context: EventContext) = trackEvent(InterestSelected(context))

    fun trackInterestDeselected(context: EventContext) = trackEvent(InterestDeselected(context))

    fun trackDistrictSelected(context: EventContext) = trackEvent(DistrictSelected(context))

    fun trackDistrictDeselected(context: EventContext) = trackEvent(DistrictDeselected(context))

    fun trackAssociationSelected(context: EventContext) = trackEvent(AssociationSelected(context))

    fun trackAssociationDeselected(context: EventContext) = trackEvent(AssociationDeselected(context))

    fun trackEventOrganizerSelected(context: EventContext) = trackEvent(EventOrganizerSelected(context))

    fun trackEventOrganizerDeselected(context: EventContext) = trackEvent(EventOrganizerDeselected(context))

    fun trackCityPulseSkiTrackClicked(name: String) = trackEvent(CityPulseSkiTrackClicked(name))

    fun trackCityPulseSnowPlowingDistrictMapClicked(name: String) = trackEvent(CityPulseSnowPlowingDistrictMapClicked(name))

    fun trackCityPulseSnowPlowingMapClicked() = trackEvent(CityPulseSnowPlowingMapClicked())

    fun trackCityPulseWaterTemperatureMapClicked() = trackEvent(CityPulseWaterTemperatureMapClicked())

    fun trackCityPulseAlertMessageButtonClicked(title: String, category: String) = trackEvent(CityPulseAlertMessageButtonClicked(title, category))

    fun trackQuickLinkClicked(title: String, headerTitle: String, type: QuickLinkType) = trackEvent(QuickLinkClicked(title, headerTitle, type))

    /**
     * The four permission methods follow the pre-auth flow stages (presented, confirmed,
     * dismissed, granted). Each records both the permission type and the context it was asked in.
     * Nothing here checks that the stages arrive in order.
     */
    fun trackPermissionPreAuthPresented(type: PermissionType, context: EventContext) =
        trackEvent(PermissionPreAuthPresented(type, context))

    fun trackPermissionPreAuthConfirmed(type: PermissionType, context: EventContext) =
        trackEvent(PermissionPreAuthConfirmed(type, context))

    fun trackPermissionPreAuthDismissed(type: PermissionType, context: EventContext) =
        trackEvent(PermissionPreAuthDismissed(type, context))

    fun trackPermissionGranted(type: PermissionType, context: EventContext) =
        trackEvent(PermissionGranted(type, context))

    /**
     * Two different UserProperty types meet here. The parameter is the key from
     * AnalyticsConstants, and the constructed object is the model class that carries the key
     * together with its value.
     */
    fun trackUserProperty(property: AnalyticsConstants.UserProperty, value: String) =
        trackProperty(UserProperty(property, value))

    /**
     * Trackers are called one after another, in list order, on the calling thread. With an empty
     * list the screen is silently dropped. If one tracker throws, forEach stops, so trackers later
     * in the list do not see this screen.
     */
    private fun trackScreen(screen: AnalyticsScreen) = AnalyticsConfig.internalTrackers.forEach { tracker ->
        tracker.onScreen(screen)
    }

    /**
     * Single path for every event method above. A tracker that is registered receives every event,
     * with no filtering by type. The same empty-list and exception behaviour as screens applies.
     */
    private fun trackEvent(event: AnalyticsEvent) = AnalyticsConfig.internalTrackers.forEach { tracker ->
        tracker.onEvent(event)
    }

    /**
     * User properties go to onUserProperty rather than onEvent, so trackers can treat them apart
     * from events.
     */
    private fun trackProperty(property: AnalyticsProperty) = AnalyticsConfig.internalTrackers.forEach { tracker ->
        tracker.onUserProperty(property)
    }

    /**
     * Only the enum's value string reaches the screen view. For example, a ScreenName whose value
     * is "feed" yields ScreenView("feed").
     */
    private fun ScreenName.toScreenViewEvent() = ScreenView(value)

    /**
     * Extension functions are private members, so these conversions can only be used inside this
     * manager.
     */
    private fun EventContext.toPushNotificationEnabledEvent() = PushNotificationEnabled(value)

    private fun EventContext.toPushNotificationDisabledEvent() = PushNotificationDisabled(value)

    /**
     * Mirrors the context conversions, but keys the opened event by notification type rather than
     * by where it happened.
     */
    private fun PushNotificationType.toPushNotificationOpenedEvent() = PushNotificationOpened(value)
}
