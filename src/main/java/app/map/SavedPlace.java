/*
 * Holds a named place with its address, coordinates and urban flag, and converts it to and from
 * one string whose fields are joined by SEPARATOR. fromSerialized reads the leading version field
 * and hands all split fields to parseFields, which only builds a place for the current VERSION
 * with at least FIELD_COUNT fields. serialize writes the fields in the same order parseFields
 * reads them.
 */
package app.map;

import android.location.Address;

import com.google.android.gms.maps.model.LatLng;

public class SavedPlace {
    public static final String SEPARATOR = ",,,,";
    /**
     * A version-1 string splits into the version plus five values.
     */
    public static final int FIELD_COUNT = 6;
    public static final int VERSION = 1;

    private int    version      = SavedPlace.VERSION;
    private String name         = "";
    private String address      = "";
    private LatLng location     = null;
    private boolean urban;
    public SavedPlace() {
        urban = false;
    }

    /**
     * Convert a serialized string into a valid SavedPlace object
     */
    public static SavedPlace fromSerialized(String _serializedObject) {
        if (_serializedObject == null || _serializedObject.length() <= 0)
            return null;

        String serializeSplitted[] = _serializedObject.split (SEPARATOR);
        // A string made only of separators splits into an empty array, which this rejects; a
        // non-numeric first field makes parseInt throw.
        if (serializeSplitted.length < 1)
            return null;

        int version = Integer.parseInt(serializeSplitted[0]);
        return parseFields(version, serializeSplitted);
    }

    private static SavedPlace parseFields (int _version, String[] _serializeSplitted) {
        SavedPlace place = null;
        // Any other version returns null.
        if (_version == VERSION) {
            if (_serializeSplitted.length < FIELD_COUNT)
                return null;

            place = new SavedPlace();
            // Index 0 holds the version, so reading starts at 1.
            int count = 1;
            place.version = _version;
            place.name = _serializeSplitted[count++];
            place.address = _serializeSplitted[count++];
            double lat = Double.parseDouble(_serializeSplitted[count++]);
            double lng = Double.parseDouble(_serializeSplitted[count++]);
            place.location = new LatLng(lat, lng);
            // Anything other than "true", ignoring case, reads as false.
            place.urban = Boolean.parseBoolean(_serializeSplitted[count++]);
        }

        return place;
    }

    /**
     * Serialize data into a string
     */
    public String serialize () {
        String output = "";
        output += version + SEPARATOR;
        output += name + SEPARATOR;
        output += address + SEPARATOR;
        // Requires location to be set; the no-argument constructor leaves it null.
        output += Double.toString(location.latitude) + SEPARATOR;
        output += Double.toString(location.longitude) + SEPARATOR;
        // The last field has no trailing separator, so the output splits into exactly six fields.
        output += Boolean.toString(urban);
        return output;
    }

    public LatLng getLocation() {
        return location;
    }

    public String getName() {
        return name;
    }

    public String getAddress() {
        return address;
    }

    public boolean isUrban() {
        return urban;
    }

    public void setUrban(boolean _isUrban) {
        this.urban = _isUrban;
    }

    public SavedPlace (Address _addr) {
        urban = false;
        location = new LatLng (_addr.getLatitude(), _addr.getLongitude());
        // A value of -1 means no address lines, leaving name and address empty.
        if (_addr.getMaxAddressLineIndex() != -1) {
            try {
                // The address joins lines with spaces and the name with newlines, each with a
                // trailing one.
                for (int a = 0; a<=_addr.getMaxAddressLineIndex(); a++) {
                    address += _addr.getAddressLine(a) + " ";
                    name += _addr.getAddressLine(a) + "\n";
                }

            } catch (Exception ignore) {}
        }
    }

    public SavedPlace(double _latitudeDegrees, double _longitudeDegress, String _address) {
        urban = false;
        location = new LatLng (_latitudeDegrees, _longitudeDegress);
        address = _address;
        name = _address;
    }


}
