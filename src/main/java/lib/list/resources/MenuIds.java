/*
 * One compile-time int constant, which is inlined wherever it is read.
 */
package lib.list.resources;

public final class MenuIds {

    public static final int menuId = 2132017932;
}
