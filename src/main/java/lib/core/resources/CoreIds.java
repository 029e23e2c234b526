/*
 * Holds one compile-time int constant, which is inlined into each class that reads it.
 */
package lib.core.resources;

public final class CoreIds {

    public static final int coreId = 2131558469;
}
