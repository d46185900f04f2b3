package com.google.android.gms.maps.model;

import java.util.List;

/**
 * Stand-in for Google Maps' TileOverlay: an overlay kept by the stand-in map, no tile is fetched
 * or drawn.
 */
public final class TileOverlay {
    private final List<TileOverlay> owner;
    private final TileProvider tileProvider;
    private final boolean fadeIn;

    public TileOverlay(List<TileOverlay> owner, TileOverlayOptions options) {
        this.owner = owner;
        this.tileProvider = options.getTileProvider();
        this.fadeIn = options.getFadeIn();
    }

    public TileProvider getTileProvider() {
        return tileProvider;
    }

    public boolean getFadeIn() {
        return fadeIn;
    }

    /** Takes the overlay off its map. */
    public void remove() {
        owner.remove(this);
    }
}
