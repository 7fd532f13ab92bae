package th.co.bridavio.network.service;

import th.co.bridavio.network.NTLocation;

/**
 * The NTAgsServiceAreaParameter is service input parameter class. This class is identical to the NTServiceAreaParameter input parameters.
 */
public class NTAgsServiceAreaParameter extends NTServiceAreaParameter
{
    /**
     * Create instance.
     */
    public NTAgsServiceAreaParameter(NTLocation[] facility, int[] breaks)
    {
        super(facility, breaks);
    }

    /**
     * Is returned AGS result.
     */
    @Override
    public boolean isReturnedAgsResult()
    {
        // Sends returnedAGSResult=true, so the shared endpoint answers in the form
        // NTAgsServiceAreaResult parses.
        return true;
    }


}
