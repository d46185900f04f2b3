/*
 * Mutable holder for one StatusResult, which stays null until it is assigned.
 */
package app.results;

public final class ResultHolder {
    public StatusResult result;
}
