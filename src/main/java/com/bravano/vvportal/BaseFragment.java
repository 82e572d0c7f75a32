/*
 * Empty Fragment subclass that adds no behaviour to Fragment.
 */
package com.bravano.vvportal;

import androidx.fragment.app.Fragment;

public class BaseFragment extends Fragment {
}
