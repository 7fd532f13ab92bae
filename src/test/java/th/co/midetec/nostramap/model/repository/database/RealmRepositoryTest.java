/*
 * Runs RealmRepository's Kotlin helpers under Robolectric against the test application, checking
 * what named Realms give back after inserts, a delete-then-insert refresh and an update. Every
 * call asks the repository for an instance by integer id and passes the same id to the helper, so
 * instance and id must name the same Realm. Each test writes its rows first and then reads them
 * back through readRealm, readMapInfoRealm or readMapInfoRealmOf.
 */
package th.co.midetec.nostramap.model.repository.database;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.util.List;

import kotlin.Unit;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import th.co.midetec.nostramap.model.ContentNews;
import th.co.midetec.nostramap.model.MapInfoJson;
import th.co.midetec.nostramap.model.MapInfoRealm;

@RunWith(RobolectricTestRunner.class)
public class RealmRepositoryTest {
    /**
     * Built from Robolectric's application context, so no device is needed; every call below takes
     * its Realm from this one repository.
     */
    private final RealmRepository repository = new RealmRepository(RuntimeEnvironment.getApplication());

    private static MapInfoJson mapInfo(String name, String token) {
        MapInfoJson json = new MapInfoJson();
        json.setMapname(name);
        json.setService_url_th("https://tiles.example/" + name);
        json.setToken(token);
        return json;
    }

    /** Map info written to the "MapInfo" Realm is read back there, in both call forms, and by no other named Realm. */
    @Test
    public void mapInfoIsReadBackFromItsOwnRealmOnly() {
        // The insert takes both the instance and its id; passing the map-info id to both keeps
        // them naming the same Realm.
        RealmRepositoryKt.insertRealm(repository.getCustomInstance(RealmRepository.REALM_MAP_INFO),
                RealmRepository.REALM_MAP_INFO, mapInfo("Street", null));

        List<MapInfoRealm> read = RealmRepositoryKt.readMapInfoRealmOf(repository.getCustomInstance(RealmRepository.REALM_MAP_INFO));
        assertEquals(1, read.size());
        assertEquals("Street", read.get(0).getMapname());
        assertEquals("https://tiles.example/Street", read.get(0).getService_url_th());
        // The token was inserted as null but an empty string is expected back, so the write or
        // read path must replace null.
        assertEquals("", read.get(0).getToken());
        assertEquals(1, RealmRepositoryKt.readMapInfoRealm(repository.getCustomInstance(RealmRepository.REALM_MAP_INFO)).size());
        // The same read on the news Realm and on id -1 must find nothing, which shows map info
        // stays in the Realm it was written to.
        assertTrue(RealmRepositoryKt.readMapInfoRealm(repository.getCustomInstance(RealmRepository.REALM_NEWS)).isEmpty());
        assertTrue(RealmRepositoryKt.readMapInfoRealm(repository.getCustomInstance(-1)).isEmpty());
    }

    /** A refresh deletes the stored map info, then writes the new rows; rows have no key, so each insert adds one. */
    @Test
    public void mapInfoRefreshReplacesTheStoredRows() {
        // Uses the literal id 8 for the instance and the helper alike; the test relies on 8 naming
        // the Realm that holds map info.
        RealmRepositoryKt.insertRealm(repository.getCustomInstance(8), 8, mapInfo("Street", "t"));
        // The inserts run inside the callback, after the delete; the lambda returns Unit.INSTANCE
        // because it implements a Kotlin function type returning Unit.
        RealmRepositoryKt.deleteMapInfo(repository.getCustomInstance(8), () -> {
            // Two identical rows are inserted and both are expected back, so map info rows carry
            // no key that would merge them.
            RealmRepositoryKt.insertRealm(repository.getCustomInstance(8), 8, mapInfo("HybridImagery", "t"));
            RealmRepositoryKt.insertRealm(repository.getCustomInstance(8), 8, mapInfo("HybridImagery", "t"));
            return Unit.INSTANCE;
        });

        List<MapInfoRealm> read = RealmRepositoryKt.readMapInfoRealm(repository.getCustomInstance(8));
        // Two rows, not three: the Street row was removed by the delete before the callback ran.
        assertEquals(2, read.size());
        assertEquals("HybridImagery", read.get(0).getMapname());
        assertEquals("t", read.get(1).getToken());
    }

    /** News inserts skip an id already stored; an update replaces the item with that id. */
    @Test
    public void newsInsertKeepsTheStoredItemAndUpdateReplacesIt() {
        ContentNews first = new ContentNews();
        first.setId(5);
        first.setTitle_en("first");
        ContentNews second = new ContentNews();
        second.setId(5);
        second.setTitle_en("second");
        second.setSeen(true);

        // Both items share id 5; the second insert is expected to leave the first untouched.
        RealmRepositoryKt.insertRealm(repository.getCustomInstance(7), 7, first);
        RealmRepositoryKt.insertRealm(repository.getCustomInstance(7), 7, second);
        List<Object> read = RealmRepositoryKt.readRealm(repository.getCustomInstance(7), 7);
        assertEquals(1, read.size());
        // Title "first" shows the stored item won over the later insert.
        assertEquals("first", ((ContentNews) read.get(0)).getTitle_en());

        // updateRealm with the same id replaces the row, so the count stays at 1 while title and
        // seen come from the second item.
        RealmRepositoryKt.updateRealm(repository.getCustomInstance(7), 7, second);
        read = RealmRepositoryKt.readRealm(repository.getCustomInstance(7), 7);
        assertEquals(1, read.size());
        assertEquals("second", ((ContentNews) read.get(0)).getTitle_en());
        assertTrue(((ContentNews) read.get(0)).getSeen());
    }
}
