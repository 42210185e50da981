package app.res.extra;

/**
 *
 * This abstract class is used to hold some constants
 * related to Android application resources (attributes of styles).
 *
 */
public abstract class ResIds {

    /**
     * This is a hard-coded value and must be updated whenever the generated resource IDs change.
     */
    public static final int resIdFirst = 2130969325;

}
