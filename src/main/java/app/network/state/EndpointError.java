/*
 * A ContextResolver value object holding one integer response code, which alone decides its
 * equality, hash and string form.
 */
package app.network.state;

import resolver.ContextResolver;

public final class EndpointError extends ContextResolver {
    public final int responseCode;

    public EndpointError(int responseCode) {
        this.responseCode = responseCode;
    }

    @Override
    public final boolean equals(Object o) {
        if (this == o) {
            return true;
        }
        if (!(o instanceof EndpointError)) {
            return false;
        }
        EndpointError other = (EndpointError) o;
        // Separate instances with the same code are equal, so two EndpointError(404) objects match
        // and hash alike.
        return responseCode == other.responseCode;
    }

    @Override
    public final int hashCode() {
        return Integer.hashCode(responseCode);
    }

    @Override
    public final String toString() {
        return "EndpointError(responseCode=" + responseCode + ')';
    }
}
