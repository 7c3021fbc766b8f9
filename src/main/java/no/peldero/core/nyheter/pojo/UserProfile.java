/*
 * A mutable profile record whose id sets start empty and are returned as the fields themselves, so
 * a change made to a returned set changes the profile.
 */
package no.peldero.core.nyheter.pojo;

import java.util.LinkedHashSet;
import java.util.Set;

/**
 * The user's stored profile: chosen interests, districts, associations and calendar organizers
 * (ids of PersonalizationItems), the push setting, the name and the referral link.
 */
public class UserProfile {
  /**
   * A LinkedHashSet drops duplicate ids and keeps ids in the order they were first added.
   */
  private Set<Long> interestIds = new LinkedHashSet<>();
  private Set<Long> districtIds = new LinkedHashSet<>();
  private Set<Long> communityRemoteAssociationIds = new LinkedHashSet<>();
  private Set<Long> calendarOrganizerIds = new LinkedHashSet<>();
  private boolean pushNotificationsEnabled;
  private String fullName;
  /**
   * Starts null and has no setter here.
   */
  private Referral referral;

  public Set<Long> getInterestIds() {
    return interestIds;
  }

  public Set<Long> getDistrictIds() {
    return districtIds;
  }

  public Set<Long> getCommunityRemoteAssociationIds() {
    return communityRemoteAssociationIds;
  }

  public Set<Long> getCalendarOrganizerIds() {
    return calendarOrganizerIds;
  }

  public boolean getPushNotificationsEnabled() {
    return pushNotificationsEnabled;
  }

  public void setPushNotificationsEnabled(boolean pushNotificationsEnabled) {
    this.pushNotificationsEnabled = pushNotificationsEnabled;
  }

  public String getFullName() {
    return fullName;
  }

  public Referral getReferral() {
    return referral;
  }
}
