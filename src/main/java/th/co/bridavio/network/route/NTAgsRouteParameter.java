package th.co.bridavio.network.route;

import th.co.bridavio.network.NTLocation;

/**
 * Defines the Routing parameter for returning the result for ArcGIS.
 *
 * @see NTAgsRouteService for using this parameter to execute the service.
 */
public class NTAgsRouteParameter extends NTRouteParameter {
    /**
     * Constructs a new instance of NTAgsRouteParameter object.
     *
     * @param locations The locations.
     */
    public NTAgsRouteParameter(NTLocation[] locations) {
        super(locations);
    }

    /**
     * Overrides the base flag so requests built from this class ask for the ArcGIS result format
     * that NTAgsRouteResult reads.
     */
    @Override
    public boolean isReturnedAgsResult() {
        return true;
    }
}
