package no.peldero.nyheter;

public final class BuildConfig {
  public static final boolean DEBUG = false;
  public static final String APPLICATION_ID = "no.tumedia.newsapp";
  public static final String BUILD_TYPE = "release";
  public static final String FLAVOR = "tumediaProduction";
  public static final int VERSION_CODE = 1581;
  public static final String VERSION_NAME = "3.6.0";
  public static final String FLAVOR_client = "tumedia";
  public static final String FLAVOR_deploy = "production";
  public static final boolean BLOCK_UNAUTHORIZED_USERS = false;
  public static final boolean ENFORCE_ANALITYCS = false;
  public static final boolean SHOW_ONBOARDING = false;
  public static final boolean SUPPORT_AUTHENTICATION = false;
  public static final boolean SUPPORT_CITY_PULSE_SUGGESTION_IN_FEED = false;
  public static final boolean SUPPORT_PINCH = false;
  public static final boolean SUPPORT_REFERRALS = false;
  public static final boolean USER_PROFILE_HAS_ASSOCIATIONS = false;
  public static final boolean USER_PROFILE_HAS_DISTRICTS = false;
  public static final boolean USER_PROFILE_HAS_INTERESTS = false;
  public static final boolean USER_PROFILE_HAS_ORGANIZERS = false;
  public static final boolean USE_GENERIC_IMAGE_IN_ONBOARDING = true;
}
