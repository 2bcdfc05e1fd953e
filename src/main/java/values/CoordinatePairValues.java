/*
 * Values implementation pairing a coordinate with its reverse counterpart; both are public ints,
 * default to 0, and are read and written unchanged by the accessors.
 */
package values;

import model.Values;

public class CoordinatePairValues implements Values {
    public int coordinate;
    public int coordinateReverse;

    public int getCoordinate() {
        return coordinate;
    }

    public int getCoordinateReverse() {
        return coordinateReverse;
    }

    public void setCoordinate(int coordinate) {
        this.coordinate = coordinate;
    }

    public void setCoordinateReverse(int coordinateReverse) {
        this.coordinateReverse = coordinateReverse;
    }
}
