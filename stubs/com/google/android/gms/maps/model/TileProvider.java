package com.google.android.gms.maps.model;

/**
 * Stand-in for Google Maps' TileProvider: gives the image of each tile of an overlay.
 */
public interface TileProvider {
    /** Returned when a tile has no image. */
    Tile NO_TILE = new Tile(-1, -1, null);

    Tile getTile(int x, int y, int zoom);
}
