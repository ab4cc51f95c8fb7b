/*
 * Builds the side navigation drawer: a header showing the current Parse user's picture, name and
 * join date, and a RecyclerView whose adapter holds devices read from Parse's local datastore. The
 * host calls setDrawerListener and setUp, which installs an ActionBarDrawerToggle on the
 * DrawerLayout; the FragmentDrawerListener then receives the chosen destination as an int code.
 * Standard, info and device taps only record selectedPosition, set clicked and close the drawer,
 * and onDrawerClosed delivers the choice, so navigation runs after the drawer has shut. While
 * resumed, the fragment takes sticky EventBus events and GATT disconnect broadcasts to keep device
 * rows current. A DevicesEvent that arrives before the asynchronously built adapter exists is held
 * in dEvent and applied once the query finishes.
 */
package com.fendebex.pulse.fragments;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.res.TypedArray;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.widget.DrawerLayout;
import android.support.v7.app.ActionBarDrawerToggle;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.Toolbar;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.afollestad.materialdialogs.AlertDialogWrapper;
import com.parse.DeleteCallback;
import com.parse.FindCallback;
import com.parse.GetCallback;
import com.parse.GetDataCallback;
import com.parse.ParseException;
import com.parse.ParseFile;
import com.parse.ParseObject;
import com.parse.ParseQuery;
import com.parse.ParseUser;
import com.fendebex.pulse.R;
import com.fendebex.pulse.activities.SetupActivity;
import com.fendebex.pulse.adapters.NavigationDrawerAdapter;
import com.fendebex.pulse.bluetooth.PulseDevice;
import com.fendebex.pulse.eventbus.DevicesEvent;
import com.fendebex.pulse.eventbus.UserEvent;

import de.greenrobot.event.EventBus;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;

public class NavigationDrawerFragment extends Fragment implements NavigationDrawerAdapter.DrawerListener {

    private static String TAG = NavigationDrawerFragment.class.getSimpleName();
    ImageView imageView;
    TextView titleView;
    TextView detailsView;
    private RecyclerView recyclerView;
    private ActionBarDrawerToggle mDrawerToggle;
    private DrawerLayout mDrawerLayout;
    private NavigationDrawerAdapter adapter;
    private RelativeLayout userButton;
    private View containerView;
    private FragmentDrawerListener mListener;
    /**
     * Destination code handed to the listener; 4 is special in onDrawerClosed, where it means the
     * device in currentDevice rather than a screen.
     */
    private int selectedPosition = 0;
    private int tintColor;
    /**
     * Set by deferred taps and cleared once onDrawerClosed delivers them, so closing the drawer by
     * swipe or back does not navigate.
     */
    private boolean clicked = false;
    PulseDevice currentDevice;

    /**
     * Latest DevicesEvent received while adapter was still null, replayed by setAdapter.
     */
    DevicesEvent dEvent;

    public void setDrawerListener(FragmentDrawerListener listener) {
        this.mListener = listener;
    }

    public NavigationDrawerFragment() {
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Reads the theme's SBPrimaryColor, falling back to red, to tint the placeholder user
        // icon; the TypedArray is recycled once the value is read.
        TypedArray typedArray = getActivity().obtainStyledAttributes(new int[]{R.attr.SBPrimaryColor});
        tintColor = typedArray.getColor(0, Color.RED);
        typedArray.recycle();

        View layout = inflater.inflate(R.layout.fragment_navigation_drawer, container, false);

        recyclerView = (RecyclerView) layout.findViewById(R.id.drawerList);

        String[] drawerLabels = getActivity().getResources().getStringArray(R.array.nav_drawer_labels);

        recyclerView.setLayoutManager(new LinearLayoutManager(getActivity()));

        imageView = (ImageView) layout.findViewById(R.id.imageView);
        titleView = (TextView) layout.findViewById(R.id.titleView);
        detailsView = (TextView) layout.findViewById(R.id.detailsView);

        userButton = (RelativeLayout) layout.findViewById(R.id.userButton);
        // The header tap sends code 2 at once, without closing the drawer or waiting for it.
        userButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                selectedPosition = 2;
                mListener.onDrawerItemSelected(selectedPosition);
            }
        });

        // Must run after the three header views above are looked up, since setUpImage writes into
        // them.
        setUpImage();

        // The adapter is only assigned in the query callback, so it stays null for a while after
        // onCreateView returns; the broadcast receiver and onEvent check for that.
        setAdapter(NavigationDrawerFragment.this, drawerLabels);

        return layout;
    }

    /**
     * Needs setUp to have run (mDrawerLayout, containerView) and the adapter to exist.
     */
    public void userIsSelected() {
        mDrawerLayout.closeDrawer(containerView);
        adapter.setUserSelected(true);
        userButton.setSelected(true);
    }

    public void backToMetronome() {
        adapter.backtToMetronome();
        userButton.setSelected(false);
    }

    /**
     * containerView is found in the activity by fragmentId and is the view later passed to
     * closeDrawer; the activity must be an AppCompatActivity with a support action bar.
     */
    public void setUp(int fragmentId, DrawerLayout drawerLayout, final Toolbar toolbar) {
        containerView = getActivity().findViewById(fragmentId);
        mDrawerLayout = drawerLayout;
        mDrawerToggle = new ActionBarDrawerToggle(getActivity(), drawerLayout, toolbar, R.string.OPEN_MENU, R.string.CLOSE_MENU) {
            @Override
            public void onDrawerOpened(View drawerView) {
                super.onDrawerOpened(drawerView);
                getActivity().invalidateOptionsMenu();
            }

            @Override
            public void onDrawerClosed(View drawerView) {
                super.onDrawerClosed(drawerView);
                getActivity().invalidateOptionsMenu();
                // clicked is reset after delivery so a later close does not repeat the same
                // navigation.
                if (clicked) {
                    if (selectedPosition != 4) {
                        mListener.onDrawerItemSelected(selectedPosition);
                        clicked = false;
                    } else {
                        mListener.onDevicePressed(currentDevice);
                        clicked = false;
                    }
                }
            }

            @Override
            public void onDrawerSlide(View drawerView, float slideOffset) {
                super.onDrawerSlide(drawerView, slideOffset);
                // Fades the toolbar from alpha 1 when closed to 0.5 when fully open; a half-open
                // drawer (offset 0.5) gives 0.75.
                toolbar.setAlpha(1 - slideOffset / 2);
            }
        };

        mDrawerLayout.setDrawerListener(mDrawerToggle);
        ((AppCompatActivity) getActivity()).getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        ((AppCompatActivity) getActivity()).getSupportActionBar().setHomeButtonEnabled(true);
        // Puts the hamburger indicator in step with the drawer's current open or closed state.
        mDrawerToggle.syncState();
    }

    @Override
    public void onStandardInteraction(int position) {

        // Adapter positions 0, 1 and 2 become codes 0, 1 and 3. Any other position leaves
        // selectedPosition as it was but still sets clicked, so the previous choice is sent again
        // on close.
        if (position == 0) {
            selectedPosition = 0;
        } else if (position == 1) {
            selectedPosition = 1;
        } else if (position == 2) {
            selectedPosition = 3;
        }

        clicked = true;
        userButton.setSelected(false);
        mDrawerLayout.closeDrawer(containerView);
    }

    @Override
    public void onWhyAFendeBexInteraction() {
        // Sent immediately with code 11; the drawer is left as it is.
        mListener.onDrawerItemSelected(11);
    }

    @Override
    public void onSetupInteraction() {
        ParseUser user = ParseUser.getCurrentUser();
        // With no logged-in user only an acknowledge dialog appears. Otherwise code 4 goes out at
        // once through onDrawerItemSelected, unlike the deferred path where 4 means a device.
        if(user == null) {

            AlertDialogWrapper.Builder builder = new AlertDialogWrapper.Builder(getActivity());
            builder.setTitle(R.string.MAIN_SETTINGS_ALERT_TITLE_ADD_DEVICE_LOG_IN_REQUIRED);
            builder.setMessage(R.string.DEVICE_SETUP_ALERT_MESSAGE_LOG_IN_REQUIRED);
            builder.setPositiveButton(R.string.GENERAL_ACKNOWLEDGE, null);
            builder.create().show();
        } else {
            mListener.onDrawerItemSelected(4);
        }
    }

    @Override
    public void onInfoInteraction(int position) {
        // Position 0 maps to 5, any other position to 6.
        if (position == 0)
            selectedPosition = 5;
        else
            selectedPosition = 6;

        clicked = true;
        userButton.setSelected(false);
        mDrawerLayout.closeDrawer(containerView);
    }

    @Override
    public void onDeviceInteraction(PulseDevice device, int position) {
        // Code 4 makes onDrawerClosed call onDevicePressed with this device. Unlike the other
        // deferred taps, the header's selected state is left unchanged.
        selectedPosition = 4;
        currentDevice = device;
        clicked = true;
        mDrawerLayout.closeDrawer(containerView);
    }

    @Override
    public void onDeviceConnect(PulseDevice device) {
        // Forwards the device's address, name and first color code directly; the drawer stays
        // open.
        mListener.onConnect(device.getAddress(), device.getName(), device.getFirstColorCode());
    }

    @Override
    public void onDeviceDelete(PulseDevice device) {

        // Finds the first pinned "devices" row whose uuid contains the device address and unpins
        // it from the local datastore. If nothing matches, the callback gets an exception and
        // nothing is unpinned.
        ParseQuery<ParseObject> query = ParseQuery.getQuery("devices");
        query.fromLocalDatastore();
        query.whereContains("uuid", device.getAddress());
        query.getFirstInBackground(new GetCallback<ParseObject>() {
            @Override
            public void done(ParseObject parseObject, ParseException e) {
                if (e == null) {
                    parseObject.unpinInBackground(new DeleteCallback() {
                        @Override
                        public void done(ParseException e) {
                            if (e != null) {
                                System.out.println(e.getMessage());
                            }
                        }
                    });
                }
            }
        });
    }

    public void colorChanged(String deviceAddress, int color) {
        adapter.colorChanged(deviceAddress, color);
    }

    public void userConnectionChanged() {
        setUpImage();
    }

    /**
     * These three act on the START-gravity drawer rather than on containerView.
     */
    public void closeDrawer() {
        mDrawerLayout.closeDrawer(Gravity.START);
    }

    public void openDrawer() {
        mDrawerLayout.openDrawer(Gravity.START);
    }

    public boolean isDrawerOpen() {
        return mDrawerLayout.isDrawerOpen(Gravity.START);
    }

    public void enableToggle(boolean enabled) {
        // Disabling hides the hamburger and routes toolbar navigation clicks to onNavigationBack.
        // Home-as-up is switched off, then on again, around hiding the indicator. Re-enabling only
        // restores the indicator; the toggle uses the navigation click listener only while the
        // indicator is disabled.
        if (!enabled) {

            ((AppCompatActivity) getActivity()).getSupportActionBar().setDisplayHomeAsUpEnabled(false);
            mDrawerToggle.setDrawerIndicatorEnabled(false);

            ((AppCompatActivity) getActivity()).getSupportActionBar().setDisplayHomeAsUpEnabled(true);
            ((AppCompatActivity) getActivity()).getSupportActionBar().setDisplayShowHomeEnabled(true);
            mDrawerToggle.setToolbarNavigationClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    mListener.onNavigationBack();
                }
            });

        } else {
            mDrawerToggle.setDrawerIndicatorEnabled(true);
        }
    }

    void setUpImage() {
        ParseUser user = ParseUser.getCurrentUser();
        // Logged out, the header shows the tinted placeholder, the login label and empty details.
        if(user == null) {
            imageView.setImageResource(R.drawable.ic_user);
            imageView.setColorFilter(tintColor);
            titleView.setText(getResources().getString(R.string.MAIN_SETTINGS_MENU_ITEM_LOGIN_REGISTER));
            detailsView.setText("");
        } else {
            // The photo loads in the background, so name and date show before the image.
            ParseFile file = user.getParseFile("imageFile");
            loadParseImage(file, imageView);
            titleView.setText(user.getString("completeName"));
            Date date = user.getCreatedAt();
            Calendar cal = Calendar.getInstance();
            cal.setTime(date);
            // Formats the account creation date in the device locale's default date style and
            // inserts it into the joined-date string with String.format.
            String dateString = SimpleDateFormat.getDateInstance().format(cal.getTime());
            String userDetailString = getResources().getString(R.string.MAIN_SETTINGS_MENU_ITEM_USER_DETAIL_JOINED_DATE);
            detailsView.setText(String.format(userDetailString, dateString));

        }
    }

    public void deviceConnected(PulseDevice device) {
        adapter.deviceConnected(device);
    }

    private void openSetup() {
        Intent setupActivity = new Intent(getActivity(), SetupActivity.class);
        getActivity().startActivityForResult(setupActivity, 2);
    }

    /**
     * With a file, its bytes are fetched in the background and decoded. The tint is cleared so the
     * photo is not color-filtered; on a fetch error the image is left as it was. Without a file,
     * the tinted placeholder is shown.
     */
    private void loadParseImage(ParseFile thumbnail, final ImageView img) {
        if (thumbnail != null) {
            thumbnail.getDataInBackground(new GetDataCallback() {
                @Override
                public void done(byte[] bytes, ParseException e) {
                    if (e == null) {
                        Bitmap picture = BitmapFactory.decodeByteArray(bytes, 0, bytes.length);
                        img.setImageBitmap(picture);
                        img.clearColorFilter();
                    } else {
                        System.out.println(e.getMessage());
                    }
                }
            });
        } else {
            Drawable drawUser = getResources().getDrawable(R.drawable.ic_user);
            img.setImageDrawable(drawUser);
            img.setColorFilter(tintColor);
        }
    }

    private void setAdapter(final Fragment fragment, final String[] drawerLabels ) {

        // Filled inside the callback before the adapter is built from it.
        final ArrayList<PulseDevice> devices = new ArrayList<>();

        ParseQuery<ParseObject> query = ParseQuery.getQuery("devices");
        query.fromLocalDatastore();
        query.findInBackground(new FindCallback<ParseObject>() {
            @Override
            public void done(List<ParseObject> list, ParseException e) {
                if (e == null) {
                    for (ParseObject result : list) {
                        // uuid and name go to the constructor, and colorCodeOne to the first
                        // color. colorCodeTwo and colorCodeThree go to color indexes 1 and 2, and
                        // waveform_0 to waveform_2 to the standard and two accent waveforms.
                        // ParseObject.getInt yields 0 for an absent key.
                        PulseDevice device = new PulseDevice(result.getString("uuid"), result.getString("name"));
                        device.setFirstColorCode(result.getInt("colorCodeOne"));
                        device.setColor(1, result.getInt("colorCodeTwo"));
                        device.setColor(2, result.getInt("colorCodeThree"));
                        device.setStandardWaveform(result.getInt("waveform_0"));
                        device.setAccent1Waveform(result.getInt("waveform_1"));
                        device.setAccent2Waveform(result.getInt("waveform_2"));
                        devices.add(device);
                    }

                    adapter = new NavigationDrawerAdapter(fragment, drawerLabels, devices);
                    recyclerView.setAdapter(adapter);
                } else {
                    // A failed query still builds the adapter with an empty device list, so the
                    // drawer labels appear.
                    adapter = new NavigationDrawerAdapter(fragment, drawerLabels, devices);
                    recyclerView.setAdapter(adapter);
                }

                // Applies a DevicesEvent that arrived before the adapter existed.
                if (dEvent != null) {
                    adapter.updateDevices(dEvent.devices);
                }
            }
        });
    }

    @Override
    public void onResume() {

        super.onResume();

        // registerSticky immediately delivers the most recent sticky events, so state posted while
        // the fragment was paused is not missed.
        EventBus.getDefault().registerSticky(this);

        getActivity().registerReceiver(mGattUpdateReceiver, makeGattUpdateIntentFilter());
    }

    @Override
    public void onPause() {
        super.onPause();

        // The receiver is registered in onResume and unregistered here, so broadcasts are handled
        // only while resumed.
        getActivity().unregisterReceiver(mGattUpdateReceiver);

        if(EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().unregister(this);
        }
    }

    /**
     * Both actions are handled the same way by mGattUpdateReceiver.
     */
    private static IntentFilter makeGattUpdateIntentFilter() {
        final IntentFilter intentFilter = new IntentFilter();
        intentFilter.addAction("com.fendebex.pulse.ACTION_GATT_DISCONNECTED");
        intentFilter.addAction("com.fendebex.pulse.ACTION_GATT_INTENTIONALLY_DISCONNECTED");
        return intentFilter;
    }

    private final BroadcastReceiver mGattUpdateReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {

            final String action = intent.getAction();
            final String deviceAddress = intent.getStringExtra("com.fendebex.pulse.DEVICE_ADDRESS");
            intent.getStringExtra("com.fendebex.pulse.DEVICE_NAME");

            // Broadcasts that arrive before the adapter is built are dropped; that device's row is
            // then built from the datastore and any pending DevicesEvent.
            if (adapter == null) {
                return;
            }

            if (action.equals("com.fendebex.pulse.ACTION_GATT_INTENTIONALLY_DISCONNECTED")) {
                adapter.setDeviceDisconnected(deviceAddress);
            } else if (action.equals("com.fendebex.pulse.ACTION_GATT_DISCONNECTED")) {
                adapter.setDeviceDisconnected(deviceAddress);
            }
        }
    };

    /**
     * EventBus calls this on the posting thread, so the update hops to the UI thread. Without an
     * adapter yet, the event is stored in dEvent for setAdapter to apply.
     */
    public void onEvent(final DevicesEvent event) {
        getActivity().runOnUiThread(new Runnable() {
            @Override
            public void run() {
                if (adapter != null) {
                    adapter.updateDevices(event.devices);
                } else {
                    dEvent = event;
                }
            }
        });

    }

    /**
     * Refreshes the header from the current Parse user whenever a UserEvent arrives.
     */
    public void onEvent(UserEvent event) {
        setUpImage();
    }

    /**
     * Implemented by the host. onDrawerItemSelected receives codes 0 to 6 and 11 from this
     * fragment; the other methods carry connect, device-open and back actions.
     */
    public interface FragmentDrawerListener {
        void onDrawerItemSelected(final int position);
        void onConnect(final String address, final String name,  final int color);
        void onDevicePressed(final PulseDevice device);
        void onNavigationBack();
    }

}
