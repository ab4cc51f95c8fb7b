/*
 * Shows a list of instruments and records the one picked, either into the parent setup fragment or
 * straight onto the current Parse user. onCreateView builds a code-to-name map from two parallel
 * string arrays, gives it to the adapter and preselects the stored instrument. Row taps come back
 * through onSelectionChanged, which stores the selection, may ask for a custom name, and enables
 * the menu action. nextEnabled is shared between selection handling and onPrepareOptionsMenu, and
 * invalidateOptionsMenu is what makes a change visible. The menu action then either hands the
 * values to the parent or saves the user in the background and goes back.
 */
package com.fendebex.pulse.ui.user;

import android.graphics.Typeface;
import android.os.Bundle;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.style.StyleSpan;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;

import androidx.appcompat.app.ActionBar;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;
import androidx.fragment.app.FragmentManager;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.parse.ParseUser;
import com.fendebex.commons.parse.ParseExtensionsKt;
import com.fendebex.commons.recyclerview.DividerDecoration;
import com.fendebex.commons.util.material_dialogs.InputMaterialDialog;
import com.fendebex.pulse.R;
import com.fendebex.pulse.ui.base.BaseActivity;
import com.fendebex.pulse.utilities.datastore.ParseUtilities;

import java.util.LinkedHashMap;

import kotlin.Unit;
import kotlin.jvm.functions.Function1;

public class UserInstrumentFragment extends Fragment implements StringSelectionWithHeaderAdapter.RowListener {
    /**
     * Decides whether the action bar shows an up arrow; it stays true unless newInstance(boolean)
     * sets it.
     */
    private boolean allowBack = true;

    private StringSelectionWithHeaderAdapter adapter;

    private String selectionText;
    /**
     * Read by onPrepareOptionsMenu; set to true after a successful preselect or any row tap, and
     * never reset to false here.
     */
    private boolean nextEnabled;

    /**
     * Set only by the custom-name dialog; once it is non-null it is written out when the action is
     * pressed, even if it is an empty string.
     */
    private String customText;

    public static UserInstrumentFragment newInstance() {
        return new UserInstrumentFragment();
    }

    public static UserInstrumentFragment newInstance(boolean allowBack) {
        UserInstrumentFragment userInstrumentFragment = new UserInstrumentFragment();
        userInstrumentFragment.allowBack = allowBack;
        return userInstrumentFragment;
    }

    public UserInstrumentFragment() {
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        // With a parent fragment the screen is a setup step and shows the next action; standalone
        // it shows the save action.
        if (getParentFragment() != null) {
            inflater.inflate(R.menu.menu_next, menu);

        } else {
            inflater.inflate(R.menu.menu_save, menu);
        }
        super.onCreateOptionsMenu(menu, inflater);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.fragment_user_style_and_instrument, container, false);

        RecyclerView recyclerView = rootView.findViewById(R.id.recyclerView);
        recyclerView.setHasFixedSize(true);

        LinearLayoutManager linearLayoutManager = new LinearLayoutManager(getContext());
        recyclerView.setLayoutManager(linearLayoutManager);

        DividerDecoration dividerDecoration = new DividerDecoration(getContext(), false);
        recyclerView.addItemDecoration(dividerDecoration);

        // The arrays pair by index: code i maps to name i, and the loop runs to
        // instruments.length, so the code array must be at least that long.
        final String[] instruments = getResources().getStringArray(R.array.INSTRUMENTS);
        final String[] instrumentCodes = getResources().getStringArray(R.array.INSTRUMENT_CODES);
        // LinkedHashMap keeps resource order for the rows; a repeated code would replace the
        // earlier name but keep its first position.
        LinkedHashMap<String, String> dataMap = new LinkedHashMap<>();

        // Without this call onCreateOptionsMenu and onPrepareOptionsMenu are not invoked for this
        // fragment.
        setHasOptionsMenu(true);

        for(int i = 0; i < instruments.length; i++) {
            dataMap.put(instrumentCodes[i], instruments[i]);
        }
        adapter = new StringSelectionWithHeaderAdapter(this, getString(com.fendebex.commons.R.string.USER_SETTINGS_FOOTER_INSTRUMENT_SELECTION), dataMap);
        adapter.setInstrumentAdapter();
        String titleString;
        ActionBar actionBar = null;
        if (getActivity() != null) {
            // The cast requires the host activity to be a BaseActivity.
            actionBar = ((BaseActivity) getActivity()).getSupportActionBar();
            if (actionBar != null) {
                actionBar.setDisplayHomeAsUpEnabled(allowBack);
            }
        }
        // selectionText starts from the stored value, so pressing the action without tapping a row
        // writes back the current instrument.
        if (getParentFragment() == null) {
            titleString = getResources().getString(com.fendebex.commons.R.string.USER_SETTINGS_NAVTITLE_INSTRUMENT);

            // Get current instrument
            ParseUser currentUser = ParseUtilities.INSTANCE.getCurrentUser();
            selectionText = currentUser.getString("instrument");

        } else {
            titleString = getResources().getString(com.fendebex.commons.R.string.USER_SETUP_NAVTITLE_INSTRUMENT);
            selectionText = ((UserParentFragment) getParentFragment()).getInstrument();
        }
        if (actionBar != null) {
            SpannableStringBuilder ssb = new SpannableStringBuilder(titleString);

            // The bold span covers the whole title: for a 10-character title it runs from 0 to 10.
            ssb.setSpan(new StyleSpan(Typeface.BOLD), 0, titleString.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
            actionBar.setTitle(ssb);
        }

        if (getParentFragment() != null) {
            String strInstrument = ((UserParentFragment) getParentFragment()).getInstrument();
            // Only when the adapter reports the stored value as selected does the action become
            // enabled before any tap.
            if (adapter.setSelectedString(strInstrument)) {
                nextEnabled = true;
                // This forces onPrepareOptionsMenu to run again and apply the new nextEnabled.
                getActivity().invalidateOptionsMenu();
            }
        } else {
            // Get current instrument
            ParseUser currentUser = ParseUtilities.INSTANCE.getCurrentUser();
            String strInstrument = currentUser.getString("instrument");
            if (adapter.setSelectedString(strInstrument)) {
                nextEnabled = true;
                getActivity().invalidateOptionsMenu();
            }
        }

        recyclerView.setAdapter(adapter);


        return rootView;
    }

    @Override
    public void onDetach() {
        super.onDetach();
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == R.id.nextAction) {
            if (getParentFragment() != null) {
                // The custom name is passed before the instrument, and both are set before
                // onOKClick moves the parent on.
                if (customText != null) {
                    ((UserParentFragment) getParentFragment()).setCustomInstrument(customText);
                }
                ((UserParentFragment) getParentFragment()).setInstrument(selectionText);
                ((UserParentFragment) getParentFragment()).onOKClick(16);
            } else {
                // Save
                if (customText != null) {
                    // Fields are put only when non-null, so values already on the user stay as
                    // they are.
                    ParseUtilities.INSTANCE.getCurrentUser().put("customInstrument", customText);
                }
                if (selectionText != null) {
                    ParseUtilities.INSTANCE.getCurrentUser().put("instrument", selectionText);
                }

                // The activity is captured now because the screen is popped right after, and the
                // callback may run once the fragment has left its activity.
                final FragmentActivity hostActivity = requireActivity();
                ParseUtilities.INSTANCE.getCurrentUser().saveInBackground(error -> {
                    if (error != null) {
                        ParseExtensionsKt.sendErrorToFireBase(error, hostActivity);
                    }
                });

                // The screen closes without waiting for the save; a failure is only reported.
                getActivity().onBackPressed();
            }
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    public void onPrepareOptionsMenu(Menu menu) {
        MenuItem nextItem = menu.findItem(R.id.nextAction);
        // The action stays disabled until a selection exists.
        nextItem.setEnabled(nextEnabled);
    }

    @Override
    public void onSelectionChanged(String selection, int position) {
        selectionText = selection;
        // This selection value opens a dialog that asks for a custom instrument name.
        if (selection.equals("kInstrumentClassNotClassified") && getActivity() != null) {
            InputMaterialDialog dialog = InputMaterialDialog.Companion.getInstance(getString(com.fendebex.commons.R.string.ALERT_TITLE_INPUT_CUSTOM_INSTRUMENT_NAME),
                    null,
                    com.fendebex.commons.R.drawable.ic_dialog_material_general,
                    getString(com.fendebex.commons.R.string.GENERAL_ACKNOWLEDGE),
                    getString(com.fendebex.commons.R.string.DEVICE_SETTINGS_ACTIONSHEET_DECLINE),
                    null,
                    false);

            dialog.setActionPositiveClickListener(new Function1<String, Unit>() {
                @Override
                public Unit invoke(String input) {
                    customText = input;
                    // An empty input is still stored in customText but does not change the row
                    // text.
                    if (!customText.isEmpty()) {
                        adapter.setCustomText(customText, position);
                    }
                    return null;
                }
            });

            FragmentManager fm = requireActivity().getSupportFragmentManager();
            dialog.show(fm, "kInstrumentClassNotClassified");
        }
        // The action is enabled whatever the dialog outcome, including when the dialog is
        // declined.
        nextEnabled = true;
        if (getActivity() != null) {
            getActivity().invalidateOptionsMenu();
        }
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        if (getActivity() != null) {
            // The menu is refreshed once the view exists, so the enabled state matches the
            // preselection.
            getActivity().invalidateOptionsMenu();
        }
    }
}
