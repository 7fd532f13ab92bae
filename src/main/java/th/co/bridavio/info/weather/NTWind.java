/*
 * Holds wind speed and direction for one NTWeather reading. Only code in this package can create
 * it, as NTWeather.fromJson does from the "speed" and "deg" keys. A value missing from the reply
 * is NaN.
 */
package th.co.bridavio.info.weather;

public class NTWind {

    /***********************************************
     * Mark: Private Property
     **********************************************/

    private double speed;
    private double degree;
    
    /***********************************************
     * Mark: Init
     **********************************************/

    NTWind(double speed, double degree) {
        super();
        this.speed = speed;
        this.degree = degree;
    }

    /***********************************************
     * Mark: Getter
     **********************************************/

    public double getDegree() {
        return degree;
    }

    public double getSpeed() {
        return speed;
    }
}
