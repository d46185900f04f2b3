/*
 * A ContextResolver with two fixed instances, ACTIVE and INACTIVE, told apart by identity.
 */
package app.network.state;

import events.ContextResolver;

public final class EndpointStatus extends ContextResolver {
    public static final EndpointStatus ACTIVE = new EndpointStatus();
    public static final EndpointStatus INACTIVE = new EndpointStatus();
}
