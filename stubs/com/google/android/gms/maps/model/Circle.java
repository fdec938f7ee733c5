// Stand-in for Google Play services (not the real library): a circle added to a GoogleMap; it
// only keeps the options it was added with.
package com.google.android.gms.maps.model;

public final class Circle {

    private final CircleOptions options;

    /** Made by GoogleMap.addCircle. */
    public Circle(CircleOptions options) {
        this.options = options;
    }

    /**
     * The real Circle has no getOptions and offers a getter for each property instead.
     */
    public CircleOptions getOptions() {
        return options;
    }
}
