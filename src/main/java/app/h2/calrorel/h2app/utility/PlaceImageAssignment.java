/*
 * Binds a PlaceImage to a place identified by gateway id and place id; a plain mutable holder with
 * no checks.
 */
package app.h2.calrorel.h2app.utility;

public class PlaceImageAssignment {

    private String gatewayId;
    private String placeId;
    private PlaceImage image;

    public PlaceImageAssignment(String gatewayId, String placeId, PlaceImage image) {
        this.gatewayId = gatewayId;
        this.placeId = placeId;
        this.image = image;
    }

    public String getGatewayId() {
        return gatewayId;
    }

    public void setGatewayId(String gatewayId) {
        this.gatewayId = gatewayId;
    }

    public String getPlaceId() {
        return placeId;
    }

    public void setPlaceId(String placeId) {
        this.placeId = placeId;
    }

    public PlaceImage getImage() {
        return image;
    }

    public void setImage(PlaceImage image) {
        this.image = image;
    }
}
