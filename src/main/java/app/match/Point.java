/*
 * Mutable pair of screen coordinates, updated in place with set instead of reallocating.
 */
package app.match;

/**
 * A position on the screen in pixels, such as where a text is drawn.
 */
public class Point {
    public float x;
    public float y;

    public Point(float x, float y) {
        this.x = x;
        this.y = y;
    }

    public void set(float x, float y) {
        this.x = x;
        this.y = y;
    }
}
