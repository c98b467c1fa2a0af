/*
 * Gives fragment subclasses one pair of save and restore hooks that covers both a destroyed view
 * and a recreated fragment.
 */
package com.user.dogoingforgoods.fragment;

import android.os.Bundle;
import android.support.v4.app.Fragment;

/**
 * Keeps a subclass's own state (onSaveState) when its view is destroyed, as a pager does with
 * pages out of reach, and across a recreation through the saved instance state. onRestoreState
 * gets that state back once the new view exists (after onCreateView), and only when there is
 * some.
 */
public abstract class StatedFragment extends Fragment {

    private static final String KEY_STATE = "StatedFragment:state";
    /**
     * The subclass state from the last time it was saved; it outlives the view and is copied into
     * the instance state.
     */
    private Bundle savedState;

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // Held state wins over the instance state: a fragment that kept living while its view was
        // destroyed already has it, and the bundle is read only after a recreation.
        if (savedState == null && savedInstanceState != null) {
            savedState = savedInstanceState.getBundle(KEY_STATE);
        }
        if (savedState != null) {
            onRestoreState(savedState);
        }
    }

    @Override
    public void onDestroyView() {
        saveState();
        super.onDestroyView();
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // With no view, as after a pager destroyed it, the state taken at onDestroyView is kept
        // instead of asking the subclass again.
        if (getView() != null) {
            saveState();
        }
        if (savedState != null) {
            outState.putBundle(KEY_STATE, savedState);
        }
    }

    private void saveState() {
        // A fresh bundle each time, so keys that the subclass stops writing don't linger.
        savedState = new Bundle();
        onSaveState(savedState);
    }

    protected void onSaveState(Bundle outState) {
    }

    protected void onRestoreState(Bundle savedInstanceState) {
    }
}
