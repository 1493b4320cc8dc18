/*
 * Holds one mutable location sample in boxed fields, so any of them may be null, and toString
 * prints such fields as null.
 */
package unnamed;

public final class LocationPoint {
    public Double latitude;
    public Double longitude;
    public Float accuracy;
    public Integer type;
    public Boolean background;
    public Long timeStamp;

    @Override
    public String toString() {
        return "LocationPoint{" +
                "lat=" + latitude +
                ", log=" + longitude +
                ", accuracy=" + accuracy +
                ", type=" + type +
                ", bg=" + background +
                ", timeStamp=" + timeStamp +
                '}';
    }
}
