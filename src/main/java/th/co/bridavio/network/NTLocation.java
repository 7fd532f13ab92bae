package th.co.bridavio.network;

import java.util.Date;

/**
 * A stop, facility or incident of a network request: a named position in WGS 84, with an optional
 * time window and service time (minutes) for routing.
 */
public class NTLocation {
    private final String name;
    private final double latitude;
    private final double longitude;
    private final Date timeWindowStart;
    private final Date timeWindowEnd;
    private final double serviceTime;

    public NTLocation(String name, double latitude, double longitude) {
        this(name, latitude, longitude, null, null, 0);
    }

    public NTLocation(String name, double latitude, double longitude, Date timeWindowStart, Date timeWindowEnd, double serviceTime) {
        this.name = name;
        this.latitude = latitude;
        this.longitude = longitude;
        this.timeWindowStart = timeWindowStart;
        this.timeWindowEnd = timeWindowEnd;
        this.serviceTime = serviceTime;
    }

    public String getName() {return name;}

    public double getLatitude() {return latitude;}

    public double getLongitude() {return longitude;}

    public Date getTimeWindowStart() {return timeWindowStart;}

    public Date getTimeWindowEnd() {return timeWindowEnd;}

    public double getServiceTime() {return serviceTime;}
}
