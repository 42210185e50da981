package res;

import app.pg.libcommon.R;

/**
 *
 * This abstract class is used to hold the attribute sets (styleables) of the library's views.
 *
 */
public abstract class Styleable {

    /**
     * Index 0 is the maximum and index 1 the minimum.
     */
    public static final int[] IncDecPreference = R.styleable.IncDecPreference;

}
