package no.peldero.core.userprofile;

import android.content.Context;
import android.content.SharedPreferences;

import androidx.annotation.NonNull;

import no.peldero.core.nyheter.auth.microsoft.AuthRepository;
import no.peldero.core.nyheter.helpers.AppAuthState;
import no.peldero.core.nyheter.json.GsonBuilderConfiguration;
import no.peldero.core.nyheter.pojo.UserProfile;

/**
 * The user's profile kept on the device, as JSON in the preferences "UserProfileStorage".
 * Written in Java so that Kotlin callers can use both {@code storage.userProfile} and
 * {@code storage.getUserProfile()}.
 */
public class UserProfileStorage {

    private static final String PREFS_NAME = "UserProfileStorage";
    private static final String USER_PROFILE_KEY = "userProfile";

    private final SharedPreferences prefs;

    public UserProfileStorage(@NonNull Context context) {
        prefs = context.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
    }

    /**
     * A new copy on every call, so changes count only once stored; an empty profile until one is
     * stored.
     */
    @NonNull
    public UserProfile getUserProfile() {
        String json = prefs.getString(USER_PROFILE_KEY, null);
        UserProfile profile = json == null
                ? null
                : GsonBuilderConfiguration.getInstance().fromJson(json, UserProfile.class);
        return profile != null ? profile : new UserProfile();
    }

    public void storeUserProfile(@NonNull UserProfile userProfile) {
        prefs.edit()
                .putString(USER_PROFILE_KEY, GsonBuilderConfiguration.getInstance().toJson(userProfile))
                .apply();
    }

    /**
     * Follows the app's sign-in flag, which the sign-in sets and logout clears.
     */
    @NonNull
    public AppAuthState getAuthState() {
        return AuthRepository.isAuthorized() ? AppAuthState.LOGGED_IN : AppAuthState.LOGGED_OUT;
    }
}
