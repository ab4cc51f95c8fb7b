/*
 * Shows the screen that ends a firmware update and, when Next is tapped, hands control back to the
 * hosting activity. newInstance stores the device in the fragment's arguments. onCreateView
 * inflates the view binding and wires the Next button to
 * DfuActivityContract.navigateToPreDfuScreen.
 */
package com.fendebex.pulse.ui.onboarding;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.fragment.app.Fragment;

import com.fendebex.devices.SbDevice;
import com.fendebex.pulse.databinding.FragmentOnboardingSoftwareUpdateCompleteBinding;
import com.fendebex.pulse.ui.dfu.contracts.DfuActivityContract;

/**
 * Last step of a firmware update: the update is done. Next leaves the update flow the way back
 * from the firmware check does, through the host's navigateToPreDfuScreen.
 */
public class OnboardingSoftwareUpdateCompletedFragment extends Fragment {

  private static final String ARG_DEVICE = "com.fendebex.pulse.DEVICES";

  public static OnboardingSoftwareUpdateCompletedFragment newInstance(SbDevice device) {
    OnboardingSoftwareUpdateCompletedFragment fragment = new OnboardingSoftwareUpdateCompletedFragment();
    Bundle args = new Bundle();
    // The device goes into the arguments bundle, so it survives the fragment being recreated;
    // nothing in this class reads it back.
    args.putParcelable(ARG_DEVICE, device);
    fragment.setArguments(args);
    return fragment;
  }

  @Override
  public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
    FragmentOnboardingSoftwareUpdateCompleteBinding binding =
        FragmentOnboardingSoftwareUpdateCompleteBinding.inflate(inflater, container, false);
    binding.nextButton.setOnClickListener(v -> {
      // getActivity() is null once the fragment is detached, and then instanceof is false. In that
      // case, and in any host that does not implement the contract, the tap does nothing instead
      // of throwing.
      if (getActivity() instanceof DfuActivityContract) {
        ((DfuActivityContract) getActivity()).navigateToPreDfuScreen();
      }
    });
    return binding.getRoot();
  }
}
