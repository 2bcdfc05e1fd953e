/*
 * Values implementation holding a single coordinate int, defaulting to 0, with plain accessors.
 */
package values;

import model.Values;

public class CoordinateValues implements Values {
    public int coordinate;

    public int getCoordinate() {
        return coordinate;
    }

    public void setCoordinate(int coordinate) {
        this.coordinate = coordinate;
    }
}
