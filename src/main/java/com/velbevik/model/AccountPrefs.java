package com.velbevik.model;

import android.content.Context;

import java.util.Locale;

/**
 * The signed-in user's account as kept in the preferences: display name, logo files,
 * login type, ids and the tokens of the accounts used to sign in.
 */
public final class AccountPrefs
{
    /** Name shown for the user (first and last name, or the e-mail when there is none). */
    public String region;
    /** File name of the user's logo. */
    public String username;
    /** File name of the user's logo in high density. */
    public String password;
    public int loginType = -1;
    public int userId;
    public String sessionToken;
    public String shareMode;

    private String firstName;
    private String lastName;
    private String email;
    private String facebookToken;
    private String googleToken;
    private String twitterToken;
    private String secretKey;
    private String refreshToken;

    public final String getName(Context context) {
        return region;
    }

    /**
     * Name of the user as used in the address of the user's pages: lower case, words joined by '-'.
     */
    public final String getUserSlug(Context context) {
        String name = getName(context);
        if (name == null) {
            return "";
        }
        return name.trim().toLowerCase(Locale.US).replaceAll("[^a-z0-9]+", "-").replaceAll("^-+|-+$", "");
    }

    public final String getFirstName(Context context) {
        return firstName;
    }

    public final void setFirstName(String firstName, Context context) {
        this.firstName = firstName;
    }

    public final String getLastName(Context context) {
        return lastName;
    }

    public final void setLastName(String lastName, Context context) {
        this.lastName = lastName;
    }

    public final String getEmail(Context context) {
        return email;
    }

    public final void setEmail(String email, Context context) {
        this.email = email;
    }

    public final String getFacebookToken(Context context) {
        return facebookToken;
    }

    public final void setFacebookToken(String facebookToken, Context context) {
        this.facebookToken = facebookToken;
    }

    public final String getGoogleToken(Context context) {
        return googleToken;
    }

    public final void setGoogleToken(String googleToken, Context context) {
        this.googleToken = googleToken;
    }

    public final String getTwitterToken(Context context) {
        return twitterToken;
    }

    public final void setTwitterToken(String twitterToken, Context context) {
        this.twitterToken = twitterToken;
    }

    public final String getSecretKey(Context context) {
        return secretKey;
    }

    public final void setSecretKey(String secretKey, Context context) {
        this.secretKey = secretKey;
    }

    public final String getRefreshToken(Context context) {
        return refreshToken;
    }

    public final void setRefreshToken(String refreshToken, Context context) {
        this.refreshToken = refreshToken;
    }

    /** Whether the user's voyages were fetched, and whether the last fetch found them up to date. */
    private final boolean[] fetchFlags = new boolean[2];

    /** The agency product and trip ids that the user's voyages unlock, once the account has them. */
    private String[] credentials;

    public final boolean[] getFetchFlags() {
        return fetchFlags;
    }

    public final String[] getCredentials() {
        return credentials;
    }
}
