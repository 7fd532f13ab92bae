/*
 * Static entry point for closest-facility requests. Both execute and executeAsync send the
 * parameter's JSON to one fixed endpoint through NTServiceRequest. They share one converter that
 * turns the reply into an NTAgsClosestFacilityResult.
 */
package th.co.bridavio.network.facility;

import java.util.Objects;

import org.json.JSONObject;

import th.co.bridavio.NTResultConverter;
import th.co.bridavio.NTServiceException;
import th.co.bridavio.NTServiceRequest;
import th.co.bridavio.ServiceRequestListener;

public final class NTAgsClosestFacilityService
{

    private static final String URL = "https://api.nostramap.com/service/v2/Network/ClosestFacility";

    /**
     * Holds no state, so every call, sync or async, shares this one instance.
     */
    private static final NTResultConverter<NTAgsClosestFacilityResult> resultConverter = new NTResultConverter<NTAgsClosestFacilityResult>() {
        @Override
        public NTAgsClosestFacilityResult convertResult(JSONObject jsonObject)
        {
            // Returns null when the reply has an errorMessage or no "results" object.
            return NTAgsClosestFacilityResult.fromJson(jsonObject);
        }
    };

    /**
     * Private, so the class is used only through its static methods.
     */
    private NTAgsClosestFacilityService()
    {
    }

    public static NTAgsClosestFacilityResult execute(NTAgsClosestFacilityParameter parameter) throws NTServiceException
    {
        Objects.requireNonNull(parameter, "NTAgsClosestFacilityParameter cannot be null.");
        return NTServiceRequest.execute(URL, parameter.toJson(), resultConverter);
    }

    public static void executeAsync(NTAgsClosestFacilityParameter parameter, ServiceRequestListener<NTAgsClosestFacilityResult> listener)
    {
        // Unlike execute, which applies Objects.requireNonNull to the parameter only, this checks
        // both arguments before any request starts.
        if (parameter == null || listener == null) {
            throw new NullPointerException("NTAgsClosestFacilityParameter or ServiceRequestListener cannot be null.");
        }
        NTServiceRequest.executeAsync(URL, parameter.toJson(), resultConverter, listener);
    }
}
