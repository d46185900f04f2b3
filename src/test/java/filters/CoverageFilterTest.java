package filters;

import static org.junit.Assert.assertEquals;

import java.util.Arrays;

import org.junit.Test;

import app.cities.CountryNames;

public class CoverageFilterTest {

    @Test
    public void theFilterCardNamesTheTickedTypesAndRequestsAskForEachOne() {
        FilterSettings settings = new FilterSettings(true, true, false, false, 0, "", "");
        assertEquals("2G/3G, 4G", new NetworkTypeMapper(0).map(settings));
        assertEquals(Arrays.asList("2g", "3g", "4g"), new NetworkTypeMapper(1).map(settings));
    }

    @Test
    public void theCityListsCountryCodesReadAsEnglishNames() {
        assertEquals("United States", CountryNames.INSTANCE.getNames().get("US"));
        assertEquals("Germany", CountryNames.INSTANCE.getNames().get("DE"));
    }
}
