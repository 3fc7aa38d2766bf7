/*
 * Base for named model entries: getLocalizedName returns the Chinese name when the default
 * locale's language is zh, and the English one otherwise.
 */
package com.zenverio.smartpiano.timbresettings.model;

import java.util.Locale;

public abstract class LocalizedName {
    protected abstract String getChineseName();
    protected abstract String getEnglishName();

    public String getForeignName() {
        return "";
    }

    public String getLocalizedName() {
        if (Locale.getDefault().getLanguage().equals("zh")) {
            return getChineseName();
        }
        return getEnglishName();
    }
}
