package de.calrorel.h2.api.eesyformat;

/** One sensor reading in eesystack format: the sensor index t and the value v */
public class EesySensorData {

    private int t;
    private Double v;

    public EesySensorData(int t, Double v) {
        this.t = t;
        this.v = v;
    }

    public int getT() {
        return this.t;
    }

    public Double getV() {
        return this.v;
    }

}
