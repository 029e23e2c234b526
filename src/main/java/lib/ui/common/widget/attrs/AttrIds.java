/*
 * Three index constants and one shared int array.
 */
package lib.ui.common.widget.attrs;

public final class AttrIds {

    /**
     * attrIndex0 to attrIndex2 run 0 to 2, the range of valid indexes into styleableAttrs's three
     * entries.
     */
    public static final int attrIndex0 = 0;
    public static final int attrIndex1 = 1;
    public static final int attrIndex2 = 2;

    public static final int[] styleableAttrs = {
        16843039,
        2130968919,
        2130969210,
    };
}
