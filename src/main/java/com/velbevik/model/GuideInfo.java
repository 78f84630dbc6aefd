package com.velbevik.model;

import android.content.Context;

import com.velbevik.storage.OfflineDataManager;
import com.velbevik.util.AppPreferences;

import org.json.JSONArray;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.Iterator;

/**
 * A guide of the store list, or one of the headers of that list ("Your guides", "Available guides").
 * <p>
 * A guide comes from an entry of the product list, keyed by the guide's code:
 * <pre>
 * "&lt;code&gt;": { "path": "...", "titles": { "en": "...", "fr": "..." }, "languages": ["en", "fr"],
 *              "free": false, "allow_free_period": false, "in_free_period": false }
 * </pre>
 */
public final class GuideInfo
{
    /** Code of the guide (its key in the product list and in the local storage). */
    public String shortName;
    /** Title of the guide in the app's language. */
    public String localizedTitle;
    /** Whether the guide's data is on the device. */
    public boolean available;
    /** Whether the user has the guide: free, or its data is on the device. */
    public boolean owned;
    /** Whether the guide can be used free for a while. */
    public boolean allowedFreePeriod;
    /** Whether the guide is being used in its free period. */
    public boolean inFreePeriod;
    /** Header row above the guides the user has. */
    public boolean selected;
    /** Header row above the guides the user can get. */
    public boolean pending;

    private String path;
    private JSONObject titles;
    private final ArrayList<String> languages = new ArrayList<String>();

    public GuideInfo()
    {
    }

    public GuideInfo(String key, JSONObject json)
    {
        shortName = key;
        path = key;
        if (json != null) {
            path = json.optString("path", key);
            titles = json.optJSONObject("titles");
            JSONArray languageList = json.optJSONArray("languages");
            if (languageList != null) {
                for (int i = 0; i < languageList.length(); i++) {
                    languages.add(languageList.optString(i));
                }
            } else if (titles != null) {
                Iterator<String> codes = titles.keys();
                while (codes.hasNext()) {
                    languages.add(codes.next());
                }
            }
            owned = json.optBoolean("free", false);
            allowedFreePeriod = json.optBoolean("allow_free_period", false);
            inFreePeriod = json.optBoolean("in_free_period", false);
        }
        localizedTitle = getTitleForLanguage("en");
        if (localizedTitle == null && !languages.isEmpty()) {
            localizedTitle = getTitleForLanguage(languages.get(0));
        }
    }

    public GuideInfo(String key, JSONObject json, Context context)
    {
        this(key, json);
        String title = getTitleForLanguage(AppPreferences.getInstance(context).locale.getLanguage());
        if (title != null) {
            localizedTitle = title;
        }
        available = OfflineDataManager.isDataAvailable(context, shortName);
        owned = owned || available;
    }

    /**
     * The title of the guide in the given language, or null when it has none in that language.
     */
    public final String getTitleForLanguage(String language) {
        if (titles == null || language == null) {
            return null;
        }
        String title = titles.optString(language, null);
        return title == null || title.length() == 0 ? null : title;
    }

    /**
     * The title of the guide in the app's language, else its title, else its code.
     */
    public final String getTitle(Context context) {
        String title = getTitleForLanguage(AppPreferences.getInstance(context).locale.getLanguage());
        if (title == null) {
            title = localizedTitle;
        }
        return title != null ? title : shortName;
    }

    /** Codes of the languages the guide is written in. */
    public final ArrayList<String> getLanguages() {
        return languages;
    }

    /** Where the guide's files are, under the guide store. */
    public final String getPath() {
        return path;
    }
}
