package com.dalterex.app.ui.activity.fragment.abs;

import androidx.fragment.app.Fragment;

/**
 * The base of the app's fragments.
 */
public class BaseFragment extends Fragment {
}
