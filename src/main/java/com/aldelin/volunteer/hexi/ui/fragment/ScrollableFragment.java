/*
 * Base for fragments that serve as a ScrollableHelper scroll container, leaving the interface's
 * methods to subclasses.
 */
package com.aldelin.volunteer.hexi.ui.fragment;

import android.support.v4.app.Fragment;

import com.aldelin.volunteer.hexi.widget.ScrollableHelper;

public abstract class ScrollableFragment extends Fragment implements ScrollableHelper.ScrollableContainer {}
