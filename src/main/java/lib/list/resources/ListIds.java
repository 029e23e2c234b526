/*
 * Two compile-time int constants, which are inlined into each class that reads them.
 */
package lib.list.resources;

public final class ListIds {

    public static final int firstListId = 2131558465;
    public static final int secondListId = 2131558544;
}
