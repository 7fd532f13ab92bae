/*
 * String constants for the maneuver names that NTDirection stores from its "maneuverType" JSON
 * field, kept in a holder that can't be instantiated. NTDirection stores the received string
 * without checking it against these values, so a name that matches no constant is still kept as it
 * came.
 */
package th.co.bridavio.network;

import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;

public final class NTManeuverType {
    /**
     * Instantiation not allowed.
     */
    private NTManeuverType() {
        throw new RuntimeException("Instantiation not allowed.");
    }

    /**
     * SOURCE retention means the annotation is dropped at compile time; it declares no members and
     * has no checking attached here.
     */
    @Retention(RetentionPolicy.SOURCE)
    public @interface Mode {
    }

    // Constants
    public static final String STRAIGHT = "Straight";
    /**
     * Each value is the PascalCase form of the constant's name, for example U_TURN gives "UTurn"
     * and END_OF_FERRY gives "EndOfFerry". A received string therefore matches through a
     * case-sensitive equals against these fields.
     */
    public static final String TURN_LEFT = "TurnLeft";
    public static final String TURN_RIGHT = "TurnRight";
    public static final String RAMP_LEFT = "RampLeft";
    public static final String RAMP_RIGHT = "RampRight";
    public static final String U_TURN = "UTurn";
    public static final String ROUNDABOUT = "Roundabout";
    public static final String STOP = "Stop";
    public static final String FORK_LEFT = "ForkLeft";
    public static final String FORK_RIGHT = "ForkRight";
    public static final String FORK_CENTER = "ForkCenter";
    public static final String HIGHWAY_EXIT = "HighwayExit";
    public static final String HIGHWAY_MERGE = "HighwayMerge";
    public static final String HIGHWAY_CHANGE = "HighwayChange";
    public static final String BEAR_LEFT = "BearLeft";
    public static final String BEAR_RIGHT = "BearRight";
    public static final String SHARP_LEFT = "SharpLeft";
    public static final String SHARP_RIGHT = "SharpRight";
    public static final String TRIP_ITEM = "TripItem";
    public static final String TURN_LEFT_RIGHT = "TurnLeftRight";
    public static final String TURN_LEFT_LEFT = "TurnLeftLeft";
    public static final String TURN_RIGHT_LEFT = "TurnRightLeft";
    public static final String TURN_RIGHT_RIGHT = "TurnRightRight";
    public static final String DOOR_PASSAGE = "DoorPassage";
    public static final String ELEVATOR = "Elevator";
    public static final String STAIRS = "Stairs";
    public static final String ESCALATOR = "Escalator";
    public static final String PEDESTRIAN_RAMP = "PedestrianRamp";
    public static final String DEPART = "Depart";
    public static final String END_OF_FERRY = "EndOfFerry";
    public static final String FERRY = "Ferry";
    /**
     * NTDirection uses this only as its field's initial value, which the constructor replaces.
     */
    public static final String UNKNOWN = "Unknown";
}
