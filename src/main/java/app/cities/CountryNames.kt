/*
 * The map is built on first access from the platform's ISO country list; a code the locale cannot
 * name maps to the code itself.
 */
package app.cities

import java.util.Locale

/**
 * English country names by upper-case ISO code ("US" to "United States"), for the first column of
 * the city list.
 */
object CountryNames {
    val names: Map<String, String> by lazy {
        Locale.getISOCountries().associateWith { Locale("", it).getDisplayCountry(Locale.US) }
    }
}
