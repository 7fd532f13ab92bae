/*
 * Calls the SDK's information and map services synchronously and checks each parsed result:
 * administrative areas, categories, fuel prices, weather, map permissions and static map images.
 * Each test builds one parameter, or none, calls the service's static execute, and asserts on
 * counts, ordering and nested objects. These include centres, envelopes, brand prices and
 * permission lookups. No state passes between tests; each reads only its own call's result.
 */
package th.co.bridavio;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;

import java.util.Calendar;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import th.co.bridavio.common.NTAdministrative;
import th.co.bridavio.common.NTPoint;
import th.co.bridavio.info.administrative.NTAdministrativeParameter;
import th.co.bridavio.info.administrative.NTAdministrativeResult;
import th.co.bridavio.info.administrative.NTAdministrativeService;
import th.co.bridavio.info.administrative.NTAdministrativeSorting;
import th.co.bridavio.info.category.NTCategoryResultSet;
import th.co.bridavio.info.category.NTCategoryService;
import th.co.bridavio.info.category.NTLocalCategoryParameter;
import th.co.bridavio.info.category.NTLocalCategoryResult;
import th.co.bridavio.info.category.NTLocalCategoryService;
import th.co.bridavio.info.fuel.NTFuelParameter;
import th.co.bridavio.info.fuel.NTFuelResult;
import th.co.bridavio.info.fuel.NTFuelService;
import th.co.bridavio.info.weather.NTWeather;
import th.co.bridavio.info.weather.NTWeatherFrequency;
import th.co.bridavio.info.weather.NTWeatherParameter;
import th.co.bridavio.info.weather.NTWeatherResult;
import th.co.bridavio.info.weather.NTWeatherService;
import th.co.bridavio.map.NTMapPermissionResultSet;
import th.co.bridavio.map.NTMapPermissionService;
import th.co.bridavio.map.image.NTStaticMapParameter;
import th.co.bridavio.map.image.NTStaticMapResult;
import th.co.bridavio.map.image.NTStaticMapService;

/** Info and map calls against the stand-in server (the App sets the key and app id). */
@RunWith(RobolectricTestRunner.class)
public class InfoServiceTest {

    @Test
    public void administrativeQueryListsTheDistrictsOfAProvince() throws Exception {
        NTAdministrativeParameter parameter = new NTAdministrativeParameter();
        // Filters on the first administrative level with code "10". Three areas of the next level
        // come back.
        parameter.setAdminLevel1(new NTAdministrative("10"));
        parameter.setSortBy(NTAdministrativeSorting.SORT_BY_ENGLISH_NAME);
        NTAdministrativeResult[] districts = NTAdministrativeService.execute(parameter).getResults();
        assertEquals(3, districts.length);
        // Sorted by English name, so Khlong Toei comes first. Index 1 is then checked by both its
        // local name and its geometry.
        assertEquals("Khlong Toei", districts[0].getEnglishName());
        assertEquals("ปทุมวัน", districts[1].getLocalName());
        assertEquals(100.53, districts[1].getCenter().getX(), 1e-9);
        assertEquals(13.74, districts[1].getCenter().getY(), 1e-9);
        // Centre x is longitude and y is latitude. The envelope's XMax, 100.55, is the east edge
        // and lies east of the centre's 100.53.
        assertEquals(100.55, districts[1].getEnvelope().getXMax(), 1e-9);
    }

    @Test
    public void categoryListReadsTheLocalName() throws Exception {
        // Takes no parameter. The first of the five categories carries both its code and its local
        // name.
        NTCategoryResultSet categories = NTCategoryService.execute();
        assertEquals(5, categories.getResults().length);
        assertEquals("SHOPPING", categories.getResults()[0].getCategoryCode());
        assertEquals("ห้างสรรพสินค้า", categories.getResults()[0].getLocalName());
    }

    @Test
    public void localCategoriesOfTheCountrySorted() throws Exception {
        NTLocalCategoryParameter parameter = new NTLocalCategoryParameter();
        // Sorting by the local category code orders the seven results alphabetically: GAS-STATION
        // at index 0 and TRV-PARK at the last index, 6. The last is also checked for its parent
        // category code.
        parameter.setSortBy("LocalCatCode");
        NTLocalCategoryResult[] results = NTLocalCategoryService.execute(parameter).getResults();
        assertEquals(7, results.length);
        assertEquals("GAS-STATION", results[0].getLocalCategoryCode());
        assertEquals("TRV-PARK", results[6].getLocalCategoryCode());
        assertEquals("TOURIST", results[6].getCategoryCode());
    }

    @Test
    public void fuelPricesByProvinceAddItsChargeAndByPointFindTheProvince() throws Exception {
        // Asks by province code with no point. The other constructor below asks by point, and the
        // service finds the province from it.
        NTFuelResult byAdmin = NTFuelService.execute(new NTFuelParameter("50", null)).getResults()[0];
        assertEquals("PTT", byAdmin.getBrand());
        assertEquals(31.54, byAdmin.getDiesel(), 1e-9);
        NTFuelResult[] byPoint = NTFuelService.execute(new NTFuelParameter(new NTPoint(100.5, 13.75))).getResults();
        // The two diesel prices differ by 0.60: 31.54 for the province asked by code, against
        // 30.94 for the point.
        assertEquals(30.94, byPoint[0].getDiesel(), 1e-9);
        assertEquals("บางจาก", byPoint[1].getLocalBrandName());
        // assertNull only passes if getNgv returns a reference type holding null. This keeps a
        // brand with no NGV price distinct from a price of 0.
        assertNull(byPoint[1].getNgv());
    }

    @Test
    public void weatherEveryThreeHoursFromTheGivenTime() throws Exception {
        NTWeatherParameter parameter = new NTWeatherParameter(13.75, 100.5);
        Calendar time = Calendar.getInstance();
        // Calendar months are zero-based, hence the SEPTEMBER constant rather than 9.
        time.set(2024, Calendar.SEPTEMBER, 1, 6, 0, 0);
        parameter.setTime(time.getTime());
        parameter.setFrequency(NTWeatherFrequency.THREE_HOURS);
        NTWeatherResult result = NTWeatherService.execute(parameter);
        assertEquals("Bangkok", result.getLocationName());
        // Eight steps of three hours cover 24 hours from 06:00. Index 1 is the step three hours
        // on, 09:00.
        assertEquals(8, result.getWeathers().length);
        NTWeather nine = result.getWeathers()[1];
        assertEquals("2024-09-01 09:00:00", nine.getDatetime());
        assertEquals(31.0, nine.getTemperature().getTemp(), 1e-9);
        assertEquals(35.0, nine.getTemperature().getTempMax(), 1e-9);
        assertEquals(3.1, nine.getWind().getSpeed(), 1e-9);
    }

    @Test
    public void mapPermissionListsTheAppsServices() throws Exception {
        NTMapPermissionResultSet permissions = NTMapPermissionService.execute();
        assertEquals(3, permissions.getResults().length);
        // getMapPermissionForServiceId looks a permission up by its service id, not by its array
        // position. Service 3 depends only on map 1.
        assertArrayEquals(new int[] {1}, permissions.getMapPermissionForServiceId(3).getDependMap());
        assertEquals("https://tiles.example/imagery/MapServer", permissions.getMapPermissionForServiceId(2).getLocalService().getServiceUrl());
        // Only checks that a token was issued, not its value.
        assertFalse(permissions.getResults()[0].getLocalService().getServiceToken().isEmpty());
        // The default location's y is its latitude.
        assertEquals(13.75, permissions.getResults()[0].getDefaultLocation().getY(), 1e-9);
    }

    @Test
    public void staticMapIsAnImageOfTheAskedSize() throws Exception {
        NTStaticMapResult map = NTStaticMapService.execute(new NTStaticMapParameter("IMAGERY", 300, 200, 13.75, 100.5));
        // The returned image data must report the same 300 by 200 size that was asked for.
        assertEquals(300, map.getImageData().getWidth());
        assertEquals(200, map.getImageData().getHeight());
    }
}
