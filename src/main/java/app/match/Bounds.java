/*
 * Holds the nine draw parameters of one region as mutable public floats, so a single instance can
 * be updated in place each frame instead of being rebuilt. Callers copy a whole placement with
 * set(Bounds), or only move and resize it with the four-value set.
 */
package app.match;

/**
 * Where and how a region is drawn: the nine values of
 * Batch.draw(region, x, y, originX, originY, width, height, scaleX, scaleY, rotation), in that order.
 */
public class Bounds {
    public float x;
    public float y;
    public float originX;
    public float originY;
    public float width;
    public float height;
    public float scaleX;
    public float scaleY;
    public float rotation;

    public Bounds(float x, float y, float originX, float originY, float width, float height,
                  float scaleX, float scaleY, float rotation) {
        this.x = x;
        this.y = y;
        this.originX = originX;
        this.originY = originY;
        this.width = width;
        this.height = height;
        this.scaleX = scaleX;
        this.scaleY = scaleY;
        this.rotation = rotation;
    }

    /**
     * Copies every field, origin, scale and rotation included, so afterwards this instance draws
     * exactly where other does; other must not be null.
     */
    public void set(Bounds other) {
        x = other.x;
        y = other.y;
        originX = other.originX;
        originY = other.originY;
        width = other.width;
        height = other.height;
        scaleX = other.scaleX;
        scaleY = other.scaleY;
        rotation = other.rotation;
    }

    /**
     * Moves and resizes; origin, scale and rotation stay as they are.
     */
    public void set(float x, float y, float width, float height) {
        this.x = x;
        this.y = y;
        this.width = width;
        this.height = height;
    }
}
