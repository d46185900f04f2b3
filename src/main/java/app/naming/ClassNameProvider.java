/*
 * Declares one contract: an object that can report a class name as a string.
 */
package app.naming;

public interface ClassNameProvider {

    String getClassName();
}
