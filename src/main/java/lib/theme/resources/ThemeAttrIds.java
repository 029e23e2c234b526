/*
 * Compile-time int constants plus two int arrays. Constants are inlined into their readers, but
 * the arrays are shared objects referenced at run time.
 */
package lib.theme.resources;

public final class ThemeAttrIds {

    /**
     * valueZero to valueFive run 0 to 5, the same range as the indexes of attrsPrimary's six
     * entries.
     */
    public static final int valueZero = 0;
    public static final int valueOne = 1;
    public static final int valueTwo = 2;
    public static final int valueThree = 3;
    public static final int valueFour = 4;
    public static final int valueFive = 5;

    /**
     * modeZero to modeThree run 0 to 3, matching the indexes of attrsSecondary's four entries.
     */
    public static final int modeZero = 0;
    public static final int modeOne = 1;
    public static final int modeTwo = 2;
    public static final int modeThree = 3;

    public static final int[] attrsPrimary = {
        2130968892,
        2130968893,
        2130968894,
        2130968895,
        2130968896,
        2130968897,
    };

    public static final int[] attrsSecondary = {
        2130969294,
        2130969295,
        2130969296,
        2130969297,
    };
}
