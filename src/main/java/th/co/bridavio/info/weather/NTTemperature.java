package th.co.bridavio.info.weather;

/**
 * Temperature of one weather entry: current, minimum and maximum. Each is NaN when absent from the
 * response.
 */
public class NTTemperature {

    private double temp;
    private double tempMin;
    private double tempMax;

    NTTemperature(double temp, double tempMin, double tempMax) {
        super();
        this.temp = temp;
        this.tempMin = tempMin;
        this.tempMax = tempMax;
    }

    public double getTemp() {
        return temp;
    }

    public double getTempMin() {
        return tempMin;
    }

    public double getTempMax() {
        return tempMax;
    }
}
