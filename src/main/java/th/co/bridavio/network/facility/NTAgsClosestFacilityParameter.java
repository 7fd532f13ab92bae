/*
 * Closest-facility parameter whose only change from NTClosestFacilityParameter is reporting true
 * from isReturnedAgsResult.
 */
package th.co.bridavio.network.facility;

import th.co.bridavio.network.NTLocation;

public class NTAgsClosestFacilityParameter extends NTClosestFacilityParameter
{
    /* Public Constructors */

    public NTAgsClosestFacilityParameter(NTLocation[] facilities, NTLocation incidents)
    {
        super(facilities, incidents);
    }

    /**
     * Fixed at true for every instance of this type.
     */
    @Override
    public boolean isReturnedAgsResult() {return true;}
}
