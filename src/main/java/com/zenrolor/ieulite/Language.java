/*
 * Maps the supported locales to language names; nameForLocale compares only the language part of a
 * locale and falls back to ENGLISH.
 */
package com.zenrolor.ieulite;

import java.util.Locale;

enum Language
{
    ENGLISH(Locale.ENGLISH, "ENGLISH"),
    JAPANESE(Locale.JAPANESE, "JAPANESE"),
    CHINESE(Locale.CHINESE, "CHINESE");

    Locale locale;
    String name;

    Language(Locale locale, String name)
    {
        this.locale = locale;
        this.name = name;
    }

    // Returns the name of the language matching the locale, ENGLISH if none matches.
    static String nameForLocale(Locale locale)
    {
        Language language = ENGLISH;
        Language ary[] = Language.values();
        for (int i = 0; i < ary.length; i++)
        {
            // Country is ignored: a Japanese locale for Japan gives JAPANESE, and a French locale
            // matches nothing and gives ENGLISH.
            if (locale.getLanguage().equals(ary[i].locale.getLanguage()))
            {
                language = ary[i];
                break;
            }
        }

        return language.name;
    }
}
