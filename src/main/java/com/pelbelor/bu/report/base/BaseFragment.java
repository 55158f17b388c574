package com.pelbelor.bu.report.base;

import android.content.Context;

import androidx.annotation.NonNull;
import androidx.fragment.app.Fragment;

import com.pelbelor.bu.report.network.ApiNetwork;

/**
 * Base of the app's fragments: the network facade is ready from onAttach, before any view
 * callback, and progress goes to the host activity's overlay.
 */
public class BaseFragment extends Fragment {
    protected ApiNetwork mApiNetwork;

    @Override
    public void onAttach(@NonNull Context context) {
        super.onAttach(context);
        // The fragment is attached here, so requireActivity() succeeds. The facade holds the
        // Application, which outlives the fragment.
        mApiNetwork = new ApiNetwork(requireActivity().getApplication());
    }

    public ApiNetwork getMApiNetwork() {
        return mApiNetwork;
    }

    /**
     * Delegates to the host BaseActivity; does nothing once the fragment is detached.
     */
    public void showProgress(Boolean show) {
        // instanceof is false for null, which covers a detached fragment.
        if (getActivity() instanceof BaseActivity) {
            ((BaseActivity) getActivity()).showProgress(show);
        }
    }
}
