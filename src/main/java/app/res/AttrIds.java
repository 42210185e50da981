package app.res;

/**
 *
 * This abstract class is used to hold some constants
 * related to Android application resources (attributes of styles).
 *
 */
public abstract class AttrIds {

    /**
     * These are hard-coded values and must be updated whenever the generated resource IDs change.
     */
    public static final int attrIdFirst = 2130968626;
    public static final int attrIdSecond = 2130969066;
    public static final int attrIdThird = 2130969244;

}
