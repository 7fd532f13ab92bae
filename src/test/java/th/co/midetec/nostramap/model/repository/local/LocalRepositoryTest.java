/*
 * Exercises LocalRepository's saved-place store under Robolectric: places are inserted, then found
 * by id, by case-insensitive name fragment and by type, replaced and deleted. Each test builds its
 * own repository from the test application and sets up all rows before reading.
 */
package th.co.midetec.nostramap.model.repository.local;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import th.co.midetec.nostramap.model.favourite.TempLoc;
import th.co.midetec.nostramap.model.favourite.TempPlace;

@RunWith(RobolectricTestRunner.class)
public class LocalRepositoryTest {

    /**
     * Builds a place whose English location takes the id as its first field plus fixed road,
     * tambon, ampher, province and postcode strings, so tests can check the nested location
     * survives a round trip.
     */
    private static TempPlace place(String id, String name, String type) {
        TempPlace place = new TempPlace();
        place.setId(id);
        place.setName(name);
        place.setType(type);
        place.setLoc_en(new TempLoc(id, "Road", "Tambon", "Ampher", "Province", "10100"));
        return place;
    }

    /** Saved places are found by part of their name in any case; home is not a POI and stays out of that search. */
    @Test
    public void savedPlacesAreReadBackByName() {
        LocalRepository repository = new LocalRepository(RuntimeEnvironment.getApplication());
        repository.insert(place("1", "Coffee Shop", "poi"));
        repository.insert(place("2", "coffee corner", "poi"));
        repository.insert(place("3", "Coffee Home", "home"));
        repository.insert(place("4", "Bank", "poi"));

        // Searching "COFFEE" must match "Coffee Shop" and "coffee corner" but not the home-typed
        // "Coffee Home", with "coffee corner" first.
        List<TempPlace> found = repository.getPoiByName("COFFEE");
        assertEquals(2, found.size());
        assertEquals("coffee corner", found.get(0).getName());
        assertEquals("Coffee Shop", found.get(1).getName());
        assertEquals("Tambon", found.get(1).getLoc_en().getTambon());
        // Expects 3, the number of poi-typed places inserted; the home place is not counted.
        assertEquals(3, repository.checkMaxPoi());
    }

    /** Saving a place under a stored id replaces it; deleting by id removes it alone. */
    @Test
    public void placeIsReplacedByIdAndDeleted() {
        LocalRepository repository = new LocalRepository(RuntimeEnvironment.getApplication());
        repository.insert(place("1", "Old name", "poi"));
        repository.insert(place("2", "Other", "poi"));
        // Reusing id "1" is expected to replace the first place, so query("poi") later counts two.
        repository.insert(place("1", "New name", "poi"));

        TempPlace read = repository.getPoi("1");
        assertEquals("New name", read.getName());
        assertEquals("Tambon", read.getLoc_en().getTambon());
        assertEquals("Ampher", read.getLoc_en().getAmpher());
        assertEquals(2, repository.query("poi").size());

        repository.deletePoi("1");
        // After the delete, getPoi still returns a place, whose id is the empty string, rather
        // than null.
        assertEquals("", repository.getPoi("1").getId());
        // Searching "name" finds nothing, which shows "New name" went with the delete and "Old
        // name" had already been replaced.
        assertTrue(repository.getPoiByName("name").isEmpty());
        assertEquals(1, repository.query("poi").size());
    }
}
