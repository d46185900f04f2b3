/*
 * Only carries the host, which is fixed at construction; it has no click logic of its own.
 */
package app.links;

/**
 * Handed to the links of a screen's text; host is the screen whose presenter handles a click.
 */
public final class LinkClickListener {

    public final Object host;

    public LinkClickListener(Object host) {
        this.host = host;
    }
}
