/*
 * Base fragment that requires subclasses to provide a refreshContent method for redrawing.
 */
package app.pg.stagemetronome;

import androidx.fragment.app.Fragment;

abstract class RefreshableFragment extends Fragment
{
    public abstract void refreshContent();
}
