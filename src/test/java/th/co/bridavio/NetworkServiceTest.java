/*
 * Runs the SDK's network services and checks lengths, times, rankings and geometry: routes,
 * closest facilities, service areas, road snapping and multimodal transport. Shared NTLocation
 * constants give the stops. DEGREE turns metres into degrees of latitude, so expected coordinates
 * can be computed from distances. Each plain service has an Ags counterpart tested with a similar
 * parameter. The Ags variant returns feature sets with attributes and geometry instead of flat
 * result arrays.
 */
package th.co.bridavio;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;

import java.util.Date;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import th.co.bridavio.common.NTPoint;
import th.co.bridavio.network.NTLocation;
import th.co.bridavio.network.facility.NTAgsClosestFacilityParameter;
import th.co.bridavio.network.facility.NTAgsClosestFacilityResult;
import th.co.bridavio.network.facility.NTAgsClosestFacilityService;
import th.co.bridavio.network.facility.NTClosestFacilityParameter;
import th.co.bridavio.network.facility.NTClosestFacilityResult;
import th.co.bridavio.network.facility.NTClosestFacilityService;
import th.co.bridavio.network.route.NTAgsRouteParameter;
import th.co.bridavio.network.route.NTAgsRouteResult;
import th.co.bridavio.network.route.NTAgsRouteService;
import th.co.bridavio.network.route.NTRouteParameter;
import th.co.bridavio.network.route.NTRouteResult;
import th.co.bridavio.network.route.NTRouteService;
import th.co.bridavio.network.service.NTAgsServiceAreaFeature;
import th.co.bridavio.network.service.NTAgsServiceAreaParameter;
import th.co.bridavio.network.service.NTAgsServiceAreaService;
import th.co.bridavio.network.service.NTServiceAreaParameter;
import th.co.bridavio.network.service.NTServiceAreaResult;
import th.co.bridavio.network.service.NTServiceAreaService;
import th.co.bridavio.network.snapping.NTRoadSnapParameter;
import th.co.bridavio.network.snapping.NTRoadSnapPoint;
import th.co.bridavio.network.snapping.NTRoadSnapResult;
import th.co.bridavio.network.snapping.NTRoadSnapService;
import th.co.bridavio.network.transport.NTMultiModalTransportParameter;
import th.co.bridavio.network.transport.NTMultiModalTransportResult;
import th.co.bridavio.network.transport.NTMultiModalTransportService;

/** Network calls: the stand-in runs straight segments between the given points (metres, minutes). */
@RunWith(RobolectricTestRunner.class)
public class NetworkServiceTest {
    /**
     * NTLocation takes a name, then latitude, then longitude.
     */
    private static final NTLocation PARAGON = new NTLocation("Paragon", 13.7462, 100.5347);
    private static final NTLocation PALACE = new NTLocation("Palace", 13.75, 100.4913);
    private static final NTLocation PARK = new NTLocation("Park", 13.7314, 100.5414);
    private static final NTLocation MBK = new NTLocation("MBK", 13.7448, 100.53);
    /** Metres per degree of latitude on the stand-in's sphere. */
    private static final double DEGREE = 6371008.8 * Math.PI / 180;

    @Test
    public void routeRunsThroughTheStops() throws Exception {
        NTRouteResult route = NTRouteService.execute(new NTRouteParameter(new NTLocation[] {PARAGON, PALACE}, "CAR"));
        // From PARAGON to PALACE, 0.0038° of latitude is 0.0038 × 111195 ≈ 422.5 m. 0.0434° of
        // longitude is 0.0434 × 111195 × cos 13.75° ≈ 4687.6 m. The straight segment is therefore
        // √(4687.6² + 422.5²) ≈ 4706.6 m.
        assertEquals(4706.6, route.getTotalLength(), 0.1);
        // 4.71 minutes for 4706.6 m is 1 km a minute, so the CAR mode here is timed at 60 km/h.
        assertEquals(4.71, route.getTotalTime(), 0.01);
        assertEquals(2, route.getRoutes().size());
        // Route points are [x, y] arrays. The second point's x is PALACE's longitude, so the route
        // ends at the second stop.
        assertEquals(100.4913, route.getRoutes().get(1)[0], 1e-9);
        assertEquals("Palace", route.getStops()[1].getName());
        assertEquals(3, route.getDirections().length);
    }

    @Test
    public void agsRouteIsInWebMercatorWhenAsked() throws Exception {
        NTAgsRouteParameter parameter = new NTAgsRouteParameter(new NTLocation[] {PARAGON, PALACE});
        // 102100 is the Web Mercator spatial reference id, so output coordinates come back in
        // metres, not degrees.
        parameter.setOutSpatialReference(102100);
        NTAgsRouteResult route = NTAgsRouteService.execute(parameter);
        assertEquals(4706.6, route.getDirections()[0].getSummary().getTotalLength(), 0.1);
        // The route feature's Name joins the first and last stop names with " - ".
        assertEquals("Paragon - Palace", route.getRoutes().getFeatures()[0].getAttribute().get("Name"));
        double[] start = route.getRoutes().getFeatures()[0].getGeometry().getPaths().get(0).get(0);
        // Web Mercator x is the radius 6378137 m times the longitude in radians. For PARAGON that
        // is 6378137 × 1.75466 ≈ 11.19 million m.
        assertEquals(6378137 * Math.toRadians(100.5347), start[0], 0.01);
        assertEquals(2, route.getStops().getFeatures().length);
    }

    @Test
    public void closestFacilitiesAreRankedByTime() throws Exception {
        // PALACE, PARK and PARAGON are the facilities, and MBK is the point they are measured
        // from.
        NTClosestFacilityParameter parameter = new NTClosestFacilityParameter(new NTLocation[] {PALACE, PARK, PARAGON}, MBK);
        parameter.setTargetFacilityCount(2);
        NTClosestFacilityResult[] results = NTClosestFacilityService.execute(parameter).getResults();
        assertEquals(2, results.length);
        // From MBK, PARAGON is about 531 m away, PARK about 1.93 km and PALACE about 4.22 km. A
        // target count of 2 therefore keeps PARAGON at rank 1 and PARK second.
        assertEquals("Paragon", results[0].getFacilityName());
        assertEquals(1, results[0].getFacilityRank());
        assertEquals("Park", results[1].getFacilityName());
        // The route's second point has the facility's longitude, so the route runs from MBK to the
        // facility.
        assertEquals(100.5347, results[0].getRoutes().get(1)[0], 1e-9);
    }

    @Test
    public void agsClosestFacilityKeepsWithinTheCutOff() throws Exception {
        NTAgsClosestFacilityParameter parameter = new NTAgsClosestFacilityParameter(new NTLocation[] {PALACE, PARK, PARAGON}, MBK);
        parameter.setTargetFacilityCount(3);
        parameter.setCutOff(1);
        NTAgsClosestFacilityResult result = NTAgsClosestFacilityService.execute(parameter);
        // With a 1-minute cut-off, only PARAGON, about 531 m away, is reached. Timed as in the
        // route test at 1 km a minute, PARK would take about 1.9 minutes.
        assertEquals(1, result.getRoutes().getFeatures().length);
        // FacilityID 3 is PARAGON's 1-based position in the facilities array. All three facilities
        // are still listed below.
        assertEquals(3, result.getRoutes().getFeatures()[0].getAttribute().get("FacilityID"));
        assertEquals(3, result.getFacilities().getFeatures().length);
        // No error object is returned when the solve succeeds.
        assertNull(result.getError());
    }

    @Test
    public void serviceAreaRingsReachAsFarAsTheModeGoes() throws Exception {
        NTServiceAreaResult[] areas = NTServiceAreaService.execute(
                new NTServiceAreaParameter(new NTLocation[] {PARAGON}, new int[] {5, 10}, "WALK")).getResults();
        assertEquals(2, areas.length);
        // Breaks of 5 and 10 minutes give two rings, and the second spans 5 to 10. Its northern
        // point is 5000 / 60 × 10 = 833.333 m out. Over DEGREE ≈ 111195 m, that is about
        // 0.0074943° added to PARAGON's latitude.
        assertEquals(5, areas[1].getAttribute().getFromBreak());
        assertEquals(10, areas[1].getAttribute().getToBreak());
        // 10 minutes at 5 km/h, due north of the facility
        assertEquals(13.7462 + 833.333 / DEGREE, areas[1].getRings().get(0)[1], 1e-5);
    }

    @Test
    public void agsServiceAreaPolygonsKeepTheirRings() throws Exception {
        NTAgsServiceAreaParameter parameter = new NTAgsServiceAreaParameter(new NTLocation[] {PARAGON}, new int[] {5});
        // The travel mode is set separately here, not through the constructor as in the plain
        // service.
        parameter.setTravelMode("WALK");
        NTAgsServiceAreaFeature polygon = NTAgsServiceAreaService.execute(parameter).getSaPolygons().getFeatures()[0];
        List<double[]> ring = polygon.getGeometry().getPaths().get(0);
        assertEquals(37, ring.size());
        // One 5-minute break at 5 km/h reaches 416.667 m, half the 10-minute distance. That is
        // about 0.0037472° north of PARAGON.
        assertEquals(13.7462 + 416.667 / DEGREE, ring.get(0)[1], 1e-5);
    }

    @Test
    public void roadSnappingMovesTimedSamplesOntoTheNearestRoad() throws Exception {
        // The sample carries a point, a time and two more values. Only the point is checked below.
        NTRoadSnapPoint sample = new NTRoadSnapPoint(new NTPoint(100.5347, 13.747), new Date(0), 30, 90);
        NTRoadSnapResult snapped = NTRoadSnapService.execute(new NTRoadSnapParameter(new NTRoadSnapPoint[] {sample})).getResults()[0];
        // The source keeps the sample's own point, and the result holds the snapped one.
        assertEquals(13.747, snapped.getSource().getY(), 1e-9);
        assertEquals(13.7457, snapped.getResult().getY(), 1e-4); // on Rama I Road, 145 m south
        // The longitude stays the same, so the snap moves the point straight south.
        assertEquals(100.5347, snapped.getResult().getX(), 1e-4);
    }

    @Test
    public void multimodalRouteRidesTheAskedLines() throws Exception {
        // Name, latitude, longitude, as for the constants.
        NTLocation asok = new NTLocation("Asok corner", 13.738, 100.561);
        NTMultiModalTransportResult result = NTMultiModalTransportService.execute(
                new NTMultiModalTransportParameter(new NTLocation[] {PARAGON, asok}, new String[] {"bts", "mrt"}));
        // Directions are kept per plan. In the minute plan, the second step rides bts from Siam to
        // Asok.
        assertEquals("bts", result.getMinute().getDirections()[1].getType());
        assertEquals("Siam", result.getMinute().getDirections()[1].getStartText());
        assertEquals("Asok", result.getMinute().getDirections()[1].getEndText());
        // In the metre plan, a single walking step covers the whole trip.
        assertEquals(1, result.getMeter().getDirections().length);
        assertEquals("walk", result.getMeter().getDirections()[0].getType());
        // Only checks that a suggestion is returned.
        assertNotNull(result.getSuggestion());
    }
}
