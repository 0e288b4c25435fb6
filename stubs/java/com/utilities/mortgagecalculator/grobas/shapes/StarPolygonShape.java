/*
 * Small stand-in for the outside library PolygonImageView's StarPolygonShape, written for this
 * project; it is not the library's code. It tells PolygonImageView to draw a star: twice the
 * vertices, every second one on an inner circle of ratio times the outer radius. With concave
 * the outline runs from tip to tip along inward curves through the inner points.
 */
package com.utilities.mortgagecalculator.grobas.shapes;

public class StarPolygonShape {

    private final float ratio;
    private final boolean concave;

    public StarPolygonShape(float ratio, boolean concave) {
        this.ratio = ratio;
        this.concave = concave;
    }

    public float getRatio() {
        return ratio;
    }

    public boolean isConcave() {
        return concave;
    }
}
