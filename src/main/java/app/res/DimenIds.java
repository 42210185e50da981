package app.res;

/**
 *
 * This abstract class is used to hold some constants
 * related to Android application resources (dimensions & measurements).
 *
 */
public abstract class DimenIds {

    /**
     * These are hard-coded values and must be updated whenever the generated resource IDs change.
     */
    public static final int dimenIdFirst = 2131165275;
    public static final int dimenIdSecond = 2131165276;

}
