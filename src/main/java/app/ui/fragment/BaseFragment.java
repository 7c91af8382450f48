/*
 * Empty abstract root of the fragment hierarchy, adding nothing to Fragment.
 */
package app.ui.fragment;

import androidx.fragment.app.Fragment;

public abstract class BaseFragment extends Fragment {

}
