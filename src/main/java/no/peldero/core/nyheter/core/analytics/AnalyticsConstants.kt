/*
 * Every enum here pairs a Kotlin constant with the snake_case string in its value, so renaming a
 * constant changes nothing that is sent, while editing a value changes the name recorded from then
 * on. Values may repeat across enums, as city_pulse does in two of them, so a value alone does not
 * tell which enum it came from.
 */
package no.peldero.core.nyheter.core.analytics

/**
 * Names sent to the analytics services. Each constant carries its wire name in value.
 */
object AnalyticsConstants {

    /**
     * Event names, at most 40 characters each (Firebase's limit for event names).
     */
    enum class EventType(val value: String) {
        /**
         * Constant and value are not mechanically linked: ScreenView sends screen_viewed, not
         * screen_view.
         */
        ScreenView("screen_viewed"),
        SectionVisited("section_visited"),
        ContentBlockOpened("content_block_opened"),
        ArticleOpened("article_opened"),
        EventOpened("event_opened"),
        LocalOfferOpened("local_offer_opened"),
        AdsBannerClicked("ads_banner_clicked"),
        CityPulseWidgetClicked("city_pulse_widget_clicked"),
        CityPulseAlertMessageButtonClicked("city_pulse_alert_message_button_clicked"),
        CityPulseSkiTrackClicked("city_pulse_ski_track_clicked"),
        /**
         * The value leaves out the map that the constant name has; with map_ it would run to 44
         * characters, past the limit of 40.
         */
        CityPulseSnowPlowingDistrictMapClicked("city_pulse_snow_plowing_district_clicked"),
        CityPulseSnowPlowingMapClicked("city_pulse_snow_plowing_map_clicked"),
        /**
         * Exactly 40 characters, so this value is at the limit and cannot grow.
         */
        CityPulseWaterTemperatureMapClicked("city_pulse_water_temperature_map_clicked"),
        QuickLinkClicked("quick_link_clicked"),
        FeedSuggestionPresented("feed_suggestion_presented"),
        FeedSuggestionOpened("feed_suggestion_opened"),
        FeedSuggestionDismissed("feed_suggestion_dismissed"),
        ReferralLinkCopied("referral_link_copied"),
        ReferralLinkShared("referral_link_shared"),
        PermissionPreAuthPresented("permission_pre_auth_presented"),
        PermissionPreAuthConfirmed("permission_pre_auth_confirmed"),
        PermissionPreAuthDismissed("permission_pre_auth_dismissed"),
        PermissionGranted("permission_granted"),
        /**
         * Selected and Deselected come in pairs for interests, districts, associations and event
         * organizers.
         */
        InterestSelected("interest_selected"),
        InterestDeselected("interest_deselected"),
        DistrictSelected("district_selected"),
        DistrictDeselected("district_deselected"),
        AssociationSelected("association_selected"),
        AssociationDeselected("association_deselected"),
        EventOrganizerSelected("event_organizer_selected"),
        EventOrganizerDeselected("event_organizer_deselected"),
        PushNotificationEnabled("push_notification_enabled"),
        PushNotificationDisabled("push_notification_disabled"),
        PushNotificationOpened("push_notification_opened"),
        PrivacyDashboardOpened("privacy_dashboard_opened"),
        PrivacyPoliciesOpened("privacy_policies_opened"),
        BluetoothServicesEnabled("bluetooth_services_enabled"),
        BluetoothServicesDisabled("bluetooth_services_disabled"),
        RateAppClicked("rate_app_clicked")
    }

    /**
     * Onboarding and Selector names come in pairs over the same four lists, so the same kind of
     * choice gets a different name in each place.
     */
    enum class ScreenName(val value: String) {
        OnboardingWelcome("onboarding_welcome"),
        OnboardingInterests("onboarding_interests"),
        OnboardingDistricts("onboarding_districts"),
        OnboardingAssociations("onboarding_associations"),
        OnboardingOrganizers("onboarding_organizers"),
        OnboardingPushNotifications("onboarding_push_notifications"),
        InterestsSelector("interests_selector"),
        DistrictsSelector("districts_selector"),
        AssociationsSelector("associations_selector"),
        OrganizersSelector("organizers_selector"),
        PushNotificationSettings("push_notification_settings"),
        UserProfile("user_profile"),
        DataPrivacySettings("data_privacy_settings"),
        InviteFriends("invite_friends"),
        CityPulseSnowPlowingMap("city_pulse_snow_plowing_map"),
        CityPulseWaterTemperatureMap("city_pulse_water_temperature_map"),
        Unknown("unknown")
    }

    /**
     * Where in the app an action was taken.
     */
    enum class EventContext(val value: String) {
        Feed("feed"),
        Onboarding("onboarding"),
        UserProfile("user_profile")
    }

    /**
     * Location is the only permission kind listed.
     */
    enum class PermissionType(val value: String) {
        Location("location")
    }

    enum class ReferralLinkChannel(val value: String) {
        FacebookMessenger("facebook_messenger"),
        WhatsApp("whatsapp"),
        SMS("sms"),
        Email("email"),
        SystemDialog("system_dialog")
    }

    /**
     * User property names.
     */
    enum class UserProperty(val value: String) {
        /**
         * Named after the utm_ parameters of campaign links.
         */
        UTMSource("utm_source"),
        UTMMedium("utm_medium"),
        UTMCampaign("utm_campaign")
    }

    enum class PushNotificationType(val value: String) {
        Manual("manual"),
        NewEvent("new_event"),
        CommunityNewArticle("community_new_article"),
        CityPulse("city_pulse"),
        FluxLoop("fluxloop"),
        AutomatedRSS("automated_rss")
    }

    enum class CityPulseWidgetType(val value: String) {
        SnowPlow("snow_plow"),
        WaterTemperature("water_temperature"),
        Alerts("alerts"),
        SeaLevel("sea_level")
    }

    enum class FeedSuggestionType(val value: String) {
        Interests("interests"),
        /**
         * Same value as PushNotificationType.CityPulse.
         */
        CityPulse("city_pulse"),
        Districts("districts"),
        EventOrganizers("event_organizers"),
        Associations("associations"),
        InviteFriend("invite_friend")
    }

    /**
     * A quick link is either a deep link or a plain URL.
     */
    enum class QuickLinkType(val value: String) {
        DeepLink("deep_link"),
        Url("url")
    }
}
