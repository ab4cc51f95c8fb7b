/*
 * Builds the rows of a navigation drawer list in a RecyclerView: three fixed menu rows, a half
 * separator, one row per stored PulseDevice (or a single "why" row when there are none), then a
 * set-up row, a separator and two info rows. getItemViewType and getItemCount work out each row's
 * kind from the titles array length and the device list size, and onBindViewHolder maps a device
 * row back to its list index by subtracting 4. The public update methods change the shared device
 * list or a device's state, then call the matching notify methods so only the affected rows
 * rebind. Row clicks reach the owning fragment through DrawerListener, and selectedPosition tracks
 * which row is highlighted.
 */
package com.fendebex.pulse.adapters;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.drawable.Drawable;
import android.support.v4.app.Fragment;
import android.support.v4.content.ContextCompat;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.view.animation.TranslateAnimation;
import android.widget.ImageView;
import android.widget.TextView;

import com.fendebex.pulse.R;
import com.fendebex.pulse.bluetooth.PulseDevice;
import com.fendebex.pulse.views.SBPulseStatusView;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;

/**
 * Device list index i is always shown at adapter position i + 4, and every notify call below
 * relies on that offset.
 */
public class NavigationDrawerAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    /**
     * Set from the fragment passed to the constructor; every row click is reported through it.
     */
    private DrawerListener mListener ;
    private LayoutInflater inflater ;
    private Context context ;

    private Drawable helpDrawable ;
    private Drawable aboutDrawable ;
    private Drawable deviceDrawable ;
    /**
     * Icons for the three fixed menu rows, indexed by adapter position 0 to 2 in onBindViewHolder,
     * in step with titles[0..2].
     */
    private Drawable basicDrawables[] = new Drawable[3] ;

    /**
     * Theme primary color, applied as a color filter to the menu and set-up icons; it falls back
     * to opaque black when the theme does not define it.
     */
    private int tintColor ;
    /**
     * View type codes returned by getItemViewType and switched on in onCreateViewHolder; basicType
     * has no case there and takes the default branch.
     */
    private static final int basicType = 1;
    private static final int infoType = 4 ;
    private static final int separatorType = 3 ;
    private static final int halfSeparatorType = 2 ;
    private static final int deviceType = 5 ;
    private static final int whyType = 6 ;
    private static final int setUpDeviceType = 7 ;

    /**
     * Entries 0 to 2 label the fixed rows and entries 6 and 7 label the help and about rows, so
     * the array needs at least eight entries; its length also fixes the positions of the trailing
     * rows.
     */
    private String titles[];
    /**
     * Adapter position of the highlighted row; -1 means no row is highlighted, and 0 is the first
     * menu row.
     */
    private int selectedPosition = 0 ;
    /**
     * This is the caller's list object itself, so adds and removes made here are seen by the
     * caller too.
     */
    private ArrayList<PulseDevice> devices ;

    public NavigationDrawerAdapter(Fragment fragment, String[] titles, ArrayList<PulseDevice> myDevices) {

        // The cast throws ClassCastException if the fragment does not implement DrawerListener.
        mListener = (DrawerListener)fragment ;
        context = fragment.getContext() ;
        inflater = LayoutInflater.from(context) ;

        devices = myDevices ;
        this.titles = titles ;

        // Reads four theme attributes in one call; the index passed to getColor or getDrawable is
        // the attribute's place in this array, so the order must stay in step, and getDrawable
        // returns null for an attribute the theme leaves undefined.
        TypedArray a = context.obtainStyledAttributes(new int[]{R.attr.SBPrimaryColor, R.attr.device_drawable, R.attr.info_drawable, R.attr.help_drawable });
        tintColor = a.getColor(0, 0xFF000000);
        deviceDrawable = a.getDrawable(1) ;
        helpDrawable = a.getDrawable(2) ;
        aboutDrawable = a.getDrawable(3) ;

        basicDrawables[0] = ContextCompat.getDrawable(context,R.drawable.ic_metronome) ;
        basicDrawables[1] = ContextCompat.getDrawable(context,R.drawable.ic_library) ;
        basicDrawables[2] = ContextCompat.getDrawable(context,R.drawable.ic_app_settings) ;

        // The TypedArray is released only after every value has been read from it.
        a.recycle();
    }

    /**
     * Passing true clears the highlight and rebinds the previously highlighted row so it draws
     * unselected; passing false does nothing.
     */
    public void setUserSelected(boolean value){
        int temp = selectedPosition ;
        if (value){
            selectedPosition = -1 ;
            notifyItemChanged(temp);
        }
    }

    /**
     * Moves the highlight back to the first menu row and rebinds both that row and the one
     * highlighted before, which is the same row twice if it was already 0.
     */
    public void backtToMetronome(){
        int temp = selectedPosition ;
        selectedPosition = 0 ;
        notifyItemChanged(0);
        notifyItemChanged(temp);
    }

    /**
     * position is a device list index; its row is four lower. As in onDeletePressed, the rows from
     * it down are rebound, since their positions shifted (or, with no device left, the "why" row
     * and the help row took new places).
     */
    public void deleteDevice(int position){
        // An index outside the list throws before any notify call is made.
        devices.remove(position) ;
        notifyItemRemoved(position + 4);
        notifyItemRangeChanged(position + 4, devices.size() + 6);

    }

    /**
     * Marks the device connected (state 4), then either replaces the entry that has the same
     * address and rebinds only that row, or appends the device. An appended device sits at
     * position size + 3. For the first device no insert is signalled, because its row takes the
     * place of the "why" row and the item count stays the same. The five-row rebind covers the new
     * device row and the four trailing rows (set-up, separator, help, about), whose positions
     * moved.
     */
    public void deviceConnected(PulseDevice device){

        device.setState(4);
        for (int i = 0 ; i < devices.size() ; i++){
            PulseDevice mDevice = devices.get(i) ;
            if (mDevice.getAddress().equals(device.getAddress())) {
                devices.set(i,device);
                notifyItemChanged(i+4) ;
                return;
            }
        }
        device.setState(4);
        devices.add(device);
        if (devices.size()>1) notifyItemInserted(devices.size()+3);
        notifyItemRangeChanged(devices.size()+3,5);

    }

    /**
     * Updates every device whose address matches, with no early exit, and rebinds each of their
     * rows; TextUtils.equals also counts two null addresses as a match.
     */
    public void colorChanged(String deviceAddress,int color){

        for (int x=0;x<devices.size();x++){
            if(TextUtils.equals(deviceAddress, devices.get(x).getAddress())){
                devices.get(x).setFirstColorCode(color);
                notifyItemChanged(x+4);
            }
        }
    }

    /**
     * The set-up row reuses the main row layout but gets its own holder class, so that
     * onBindViewHolder can tell it apart from the menu rows.
     */
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup viewGroup, int viewType) {
        RecyclerView.ViewHolder holder ;
        View view ;
        switch (viewType){
            case deviceType:
                view = LayoutInflater.from(viewGroup.getContext()).inflate(R.layout.nav_drawer_device_row, viewGroup, false);
                DeviceViewHolder vh = new DeviceViewHolder(view);
                holder = vh ;
                break;
            case whyType:
                view = LayoutInflater.from(viewGroup.getContext()).inflate(R.layout.row_why_a_fendebex, viewGroup, false);
                WhyAFendeBexViewHolder vWhy = new WhyAFendeBexViewHolder(view);
                holder = vWhy ;
                break;
            case halfSeparatorType:
                view = inflater.inflate(R.layout.nav_drawer_separator_half_row, viewGroup, false) ;
                SeparatorViewHolder halfSeparatorViewHolder = new SeparatorViewHolder(view) ;
                holder = halfSeparatorViewHolder ;
                break;
            case separatorType:
                view = inflater.inflate(R.layout.nav_drawer_separator_row, viewGroup, false) ;
                SeparatorViewHolder separatorViewHolder = new SeparatorViewHolder(view) ;
                holder = separatorViewHolder ;
                break;
            case infoType:
                view = inflater.inflate(R.layout.nav_drawer_info_row, viewGroup, false) ;
                holder = new InfoViewHolder(view) ;
                break;
            case setUpDeviceType:
                view = LayoutInflater.from(viewGroup.getContext()).inflate(R.layout.nav_drawer_main_row, viewGroup, false);
                SetupYourSBHolder sh = new SetupYourSBHolder(view) ;
                holder = sh ;
                break;
            default:
                view = inflater.inflate(R.layout.nav_drawer_main_row, viewGroup, false);
                BasicViewHolder basicViewHolder = new BasicViewHolder(view) ;
                holder = basicViewHolder ;
        }

        return holder ;
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, final int position) {

        // Position of the help row, which must agree with getItemViewType. With no devices it is
        // titles.length - 1, which is 7 for eight titles. Otherwise it is devices.size() +
        // titles.length - 2; for eight titles and two devices that is 8, with the about row at 9.
        final int helpPosition ;
        if (devices.size()!=0){
            helpPosition = devices.size() + titles.length-2 ;
        }
        else{
            helpPosition = titles.length-1 ;
        }

        // For menu rows the position doubles as the index into basicDrawables and titles, so it
        // must be 0 to 2.
        if (holder instanceof BasicViewHolder){
            ((BasicViewHolder)holder).imageView.setImageDrawable(basicDrawables[position]);
            ((BasicViewHolder)holder).imageView.setColorFilter(tintColor);
            ((BasicViewHolder)holder).titleView.setText(titles[position]);
            ((BasicViewHolder)holder).itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The listener is told first, then the highlight moves to this row. This row
                    // is marked selected directly and only the old row is rebound, so clicking the
                    // row that is already highlighted changes nothing.
                    mListener.onStandardInteraction(position);
                    int temp = selectedPosition ;
                    selectedPosition = position ;
                    if (temp!=selectedPosition) {
                        holder.itemView.setSelected(true);
                        notifyItemChanged(temp);
                    }
                }
            });
            // A recycled holder keeps its last selected state, so it is set explicitly either way.
            if (position == selectedPosition){
                holder.itemView.setSelected(true);
            }
            else{
                holder.itemView.setSelected(false);
            }

        }
        else if(holder instanceof SetupYourSBHolder){
            ((SetupYourSBHolder)holder).imageView.setImageDrawable(ContextCompat.getDrawable(context, R.drawable.ic_setup_your_sb));
            ((SetupYourSBHolder)holder).imageView.setColorFilter(tintColor);
            ((SetupYourSBHolder)holder).imageView.setPadding(10,10,10,10);
            ((SetupYourSBHolder)holder).titleView.setText(context.getResources().getString(R.string.MAIN_SETTINGS_MENU_ITEM_SET_UP_DEVICE));
            ((SetupYourSBHolder)holder).itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    mListener.onSetupInteraction();
                }
            });

        }

        else if (holder instanceof WhyAFendeBexViewHolder) {
            ((WhyAFendeBexViewHolder) holder).itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    mListener.onWhyAFendeBexInteraction();
                }
            });
        }

        else if(holder instanceof InfoViewHolder){
            // The help row shows titles[6]; any other info row position shows the about entry,
            // titles[7].
            if(position==helpPosition){
                ((InfoViewHolder)holder).titleView.setText(titles[6]);
                ((InfoViewHolder)holder).imageView.setImageDrawable(helpDrawable);
            }
            else{
                ((InfoViewHolder)holder).titleView.setText(titles[7]);
                ((InfoViewHolder)holder).imageView.setImageDrawable(aboutDrawable);
            }
            final int helpBase = helpPosition ;
            ((InfoViewHolder)holder).itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The offset is taken from the help row, so the listener gets 0 for help and 1
                    // for about.
                    mListener.onInfoInteraction(position-helpBase);
                    int temp = selectedPosition ;
                    selectedPosition = position ;
                    if (temp!=selectedPosition) {
                        holder.itemView.setSelected(true);
                        notifyItemChanged(temp);
                    }
                }
            });

            if (position == selectedPosition){
                holder.itemView.setSelected(true);
            }
            else{
                holder.itemView.setSelected(false);
            }

        }

        else if (holder instanceof DeviceViewHolder){
            // Device rows start at position 4, so this turns the adapter position back into a list
            // index; for example, position 5 is devices[1].
            final PulseDevice device = devices.get(position-4) ;
            ((DeviceViewHolder)holder).deviceNameView.setText(device.getName());

            int color  ;
            // Maps first color codes 0 to 5 to an icon; any other code falls back to the white
            // icon.
            switch(device.getFirstColorCode()){
                case 0:
                    color = R.drawable.ic_cell_device_white;break;
                case 1:
                    color = R.drawable.ic_cell_device_green;break;
                case 2:
                    color = R.drawable.ic_cell_device_blue;break;
                case 3:
                    color = R.drawable.ic_cell_device_pink;break;
                case 4:
                    color = R.drawable.ic_cell_device_no_color;break;
                case 5:
                    color = R.drawable.ic_cell_device_orange;break;
                default:
                    color = R.drawable.ic_cell_device_white;break;
            }
            ((DeviceViewHolder)holder).deviceImageView.setImageResource(color);

            // PulseDevice states as read here are 0 offline, 1 searching, 2 connecting, 3 setting
            // up and 4 connected. The holder keeps its own state codes, and this is where the two
            // are translated. A value outside 0 to 4 leaves the status text and status view as
            // they were last set on this holder.
            int state = device.getState() ;
            if (state==0)
                ((DeviceViewHolder)holder).setConnected(false, -1,false);
            else if(state==4)
                ((DeviceViewHolder)holder).setConnected(true,device.getBatteryLevel(),device.isCharging());
            else if( state ==1)
                ((DeviceViewHolder)holder).setSearching();
            else if(state==2)
                ((DeviceViewHolder)holder).setConnecting();
            else if( state==3)
                ((DeviceViewHolder)holder).setSettingUp();

            ((DeviceViewHolder)holder).setOnDeviceRowListener(new DeviceViewHolder.DeviceRowListener() {
                @Override
                public void onConnectPressed() {
                    mListener.onDeviceConnect(device);
                }

                @Override
                public void onDeletePressed() {
                    // Removes the device by object rather than by index, then drops this row and
                    // rebinds the rows after it, using the adapter position directly instead of a
                    // list index as deleteDevice does.
                    mListener.onDeviceDelete(device);
                    devices.remove(device) ;
                    notifyItemRemoved(position) ;
                    notifyItemRangeChanged(position,devices.size()+6);
                }

                @Override
                public void onNavigation() {
                    // Uses the same highlight pattern as the menu rows; it is reached only from a
                    // holder in its CONNECTED state, because only that state calls onNavigation.
                    mListener.onDeviceInteraction(device,position);
                    int temp = selectedPosition ;
                    selectedPosition = position ;
                    if (temp!=selectedPosition) {
                        holder.itemView.setSelected(true);
                        notifyItemChanged(temp);
                    }
                }
            });
            if (position == selectedPosition){
                holder.itemView.setSelected(true);
            }
            else{
                holder.itemView.setSelected(false);
            }
        }
    }

    @Override
    public int getItemViewType(int position) {

        int type ;
        // With no devices the layout is fixed: 0 to 2 menu rows, 3 half separator, 4 why row, 5
        // set-up, 6 separator, 7 help and 8 about.
        if (devices.size()==0) {
            switch (position) {
                case 3: type = halfSeparatorType;break;
                case 5: type = setUpDeviceType; break;
                case 6: type = separatorType;break;
                case 4:
                    type = whyType ;
                    break;
                case 7:
                case 8: type = infoType ; break;
                default:
                    type = basicType;
                    break;
            }
        }
        else{
            // Device rows sit between the half separator and the trailing set-up, separator, help and about rows
            if (position < 3) {
                type = basicType ;
            }
            else if(position == 3){
                type = halfSeparatorType ;
            }
            else if( position == titles.length + devices.size()-4 ){
                type = setUpDeviceType ;
            }
            else if( position == titles.length + devices.size() -1 ){
                type = infoType ;
            }
            else if( position == titles.length + devices.size()-2 ){
                type = infoType ;
            }
            else if( position == titles.length + devices.size()-3 ){
                type = separatorType ;
            }
            else
                type = deviceType ;
        }
        return type;
    }

    @Override
    public int getItemCount() {
        // An empty device list still gets one extra row, the "why" row, so eight titles give nine
        // rows with no devices and 8 + n rows with n devices; the first device replaces the "why"
        // row without changing the count.
        return devices.size()==0 ? titles.length+1 : titles.length+devices.size();
    }

    /**
     * Sets the name and state 2 (connecting) on each device with this address and rebinds its row;
     * an unknown address changes nothing.
     */
    public void setDeviceConnecting(String address,String name){
        for (int i = 0 ; i < devices.size() ; i ++){
            if (devices.get(i).getAddress().equals(address)) {
                devices.get(i).setName(name);
                devices.get(i).setState(2);
                notifyItemChanged(i+4) ;
            }
        }
    }

    /**
     * Syncs the list with a map of connected devices keyed by address. In the first pass, a stored
     * device missing from the map goes to state 0, rebinding only if it was not already 0, and one
     * that is present but not equal is replaced with a new PulseDevice built from the map's entry.
     * In the second pass, each map entry the list does not contain by equals is appended, using
     * the same insert and five-row rebind rules as deviceConnected.
     */
    public void updateDevices(HashMap<String,PulseDevice> connectedDevices){

        for (int i = 0 ; i < devices.size() ; i ++){

            PulseDevice storedDevice = devices.get(i) ;
            PulseDevice connectedDevice = connectedDevices.get(storedDevice.getAddress()) ;
            if (connectedDevice == null ){
                if (devices.get(i).getState()!=0) {
                    devices.get(i).setState(0);
                    notifyItemChanged(i + 4);
                }
            }
            else{
                if(!connectedDevice.equals(storedDevice)) {
                    devices.set(i, new PulseDevice(connectedDevice));
                    notifyItemChanged(i + 4);
                }
            }
        }

        Iterator<String> iter = connectedDevices.keySet().iterator() ;

        while(iter.hasNext()){
            PulseDevice newDevice = connectedDevices.get(iter.next()) ;
            if (!devices.contains(newDevice)) {
                devices.add(newDevice);
                if (devices.size() > 1) notifyItemInserted(devices.size() + 3);
                notifyItemRangeChanged(devices.size() + 3, 5);
            }
        }
    }

    /**
     * Sets state 2 on each device with this address and rebinds its row.
     */
    public void setSearching(String address) {
        for (int i = 0 ; i < devices.size() ; i ++){
            if (devices.get(i).getAddress().equals(address)) {
                devices.get(i).setState(2);
                notifyItemChanged(i + 4);
            }
        }
    }

    /**
     * State 3 makes the next bind show the setting-up text on that row.
     */
    public void setDeviceSettingUp(String address,String name){

        for (int i = 0 ; i < devices.size() ; i ++){
            if (devices.get(i).getAddress().equals(address)) {
                devices.get(i).setName(name);
                devices.get(i).setState(3);
                notifyItemChanged(i+4) ;
            }
        }
    }

    /**
     * Stores the name and battery level and sets state 4, so the rebind shows the connected status
     * with that level.
     */
    public void setDeviceConnected(String address,String name,int batteryLevel){
        for (int i = 0 ; i < devices.size() ; i ++){
            if (devices.get(i).getAddress().equals(address)) {
                devices.get(i).setName(name);
                devices.get(i).setBatteryLevel(batteryLevel);
                devices.get(i).setState(4);
                notifyItemChanged(i + 4);
            }
        }
    }

    /**
     * Rebinds a row only when its state actually changes from non-zero to 0.
     */
    public void setDeviceDisconnected(String address) {
        for (int i = 0 ; i < devices.size() ; i ++){
            if (devices.get(i).getAddress().equals(address)) {
                if (devices.get(i).getState()!=0) {
                    devices.get(i).setState(0);
                    notifyItemChanged(i + 4);
                }
            }
        }
    }

    /**
     * Holder for the three fixed menu rows; both views come from the main row layout.
     */
    class BasicViewHolder extends RecyclerView.ViewHolder{
        ImageView imageView ;
        TextView titleView ;
        public BasicViewHolder(View itemView) {
            super(itemView);
            imageView = (ImageView)itemView.findViewById(R.id.imageView) ;
            titleView = (TextView)itemView.findViewById(R.id.titleView) ;
        }
    }
    class SetupYourSBHolder extends RecyclerView.ViewHolder{
        ImageView imageView ;
        TextView titleView ;
        public SetupYourSBHolder(View itemView) {
            super(itemView);
            imageView = (ImageView)itemView.findViewById(R.id.imageView) ;
            titleView = (TextView)itemView.findViewById(R.id.titleView) ;
        }
    }

    /**
     * Serves both the full and the half separator, which differ only in their layout.
     */
    class SeparatorViewHolder extends RecyclerView.ViewHolder{
        public SeparatorViewHolder(View itemView) {
            super(itemView);
        }
    }

    class InfoViewHolder extends RecyclerView.ViewHolder{
        ImageView imageView ;
        TextView titleView ;
        public InfoViewHolder(View itemView) {
            super(itemView);
            imageView = (ImageView)itemView.findViewById(R.id.imageView) ;
            titleView = (TextView)itemView.findViewById(R.id.titleView) ;
        }
    }

    class WhyAFendeBexViewHolder extends RecyclerView.ViewHolder {
        WhyAFendeBexViewHolder(View itemView) {
            super(itemView);
        }
    }


    /**
     * Device row that can slide aside to show connect and delete buttons. Its state field uses its
     * own codes and is set only by the set methods that onBindViewHolder calls. That state decides
     * what a tap does: connected rows navigate, offline rows slide open, and other rows ignore the
     * tap.
     */
    public static class DeviceViewHolder extends RecyclerView.ViewHolder{

        public static final int OFFLINE = 0 ;
        public static final int CONNECTED = 1 ;
        public static final int CONNECTING = 2 ;
        public static final int SEARCHING =3 ;

        View rowView ;
        TextView deviceNameView ;
        TextView connectionStateView ;
        SBPulseStatusView statusView ;

        ImageView deviceImageView ;
        TextView connectButton ;
        TextView deleteButton ;
        /**
         * True while the row is slid open with the buttons showing; reset when the slide-back
         * animation ends or when the row is bound as connected.
         */
        boolean isOpen = false ;
        /**
         * Replaced on each bind; while it is null, the connect and delete taps do nothing.
         */
        DeviceRowListener mListener ;
        private int state ;

        String connected ;
        String connecting ;
        String searching ;
        String settingUp ;
        int enabledColor ;
        int disabledColor ;
        String offline ;

        DeviceViewHolder(View itemView) {
            super(itemView);
            rowView = itemView.findViewById(R.id.rowView) ;
            deviceNameView = (TextView)itemView.findViewById(R.id.deviceNameView) ;
            connectionStateView = (TextView)itemView.findViewById(R.id.connectionTextView) ;
            statusView = (SBPulseStatusView)itemView.findViewById(R.id.statusView) ;
            deviceImageView = (ImageView)itemView.findViewById(R.id.deviceImageView) ;
            connectButton = (TextView)itemView.findViewById(R.id.connectButton);
            deleteButton = (TextView)itemView.findViewById(R.id.deleteButton);

            // Status strings are read once per holder, so each bind only swaps text.
            connected = itemView.getContext().getResources().getString(R.string.DEVICE_STATUS_CONNECTED) ;
            connecting = itemView.getContext().getResources().getString(R.string.DEVICE_STATUS_CONNECTING) ;
            searching = itemView.getContext().getResources().getString(R.string.DEVICE_STATUS_SEARCHING);
            settingUp = itemView.getContext().getResources().getString(R.string.DEVICE_STATUS_SETTING_UP);

            offline = itemView.getContext().getResources().getString(R.string.DEVICE_STATUS_DISCONNECTED);
            TypedArray a = itemView.getContext().obtainStyledAttributes(new int[]{ R.attr.SBPrimaryColor,R.attr.SBInactiveColor });
            enabledColor = a.getColor(0,-1);
            disabledColor = a.getColor(1,-1);
            a.recycle();

            // Connect hides both buttons and slides the row back from 130 dp to 0 over 250 ms;
            // onConnectPressed is called only when that animation ends.
            connectButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (mListener!=null) {
                        connectButton.setAnimation(null);
                        deleteButton.setAnimation(null);
                        deleteButton.setVisibility(View.INVISIBLE);
                        connectButton.setVisibility(View.INVISIBLE);
                        TranslateAnimation animation = new TranslateAnimation(dpToPx(130),0.0f ,0.0f ,0.0f);
                        animation.setDuration(250);
                        // setFillAfter keeps the row drawn at the animation's end offset after it
                        // finishes.
                        animation.setFillAfter(true);
                        animation.setAnimationListener(new Animation.AnimationListener() {
                            @Override
                            public void onAnimationStart(Animation animation) {
                            }
                            @Override
                            public void onAnimationEnd(Animation animation) {
                                isOpen = false ;
                                mListener.onConnectPressed();
                            }
                            @Override
                            public void onAnimationRepeat(Animation animation) {
                            }
                        });
                        rowView.startAnimation(animation);
                    }
                }
            });

            // Delete calls through at once, with no closing animation; the adapter then removes
            // the row.
            deleteButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (mListener!=null)
                        mListener.onDeletePressed();
                }
            });

            rowView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // A tap on an open row only closes it, with the same slide-back as the connect
                    // button but no callback.
                    if (isOpen){
                        connectButton.setAnimation(null);
                        deleteButton.setAnimation(null);
                        deleteButton.setVisibility(View.INVISIBLE);
                        connectButton.setVisibility(View.INVISIBLE);
                        TranslateAnimation animation = new TranslateAnimation(dpToPx(130),0.0f ,0.0f ,0.0f);
                        animation.setDuration(250);
                        animation.setFillAfter(true);
                        animation.setAnimationListener(new Animation.AnimationListener() {
                            @Override
                            public void onAnimationStart(Animation animation) {
                            }
                            @Override
                            public void onAnimationEnd(Animation animation) {
                                isOpen = false ;
                            }
                            @Override
                            public void onAnimationRepeat(Animation animation) {
                            }
                        });
                        rowView.startAnimation(animation);
                    }
                    else{
                        // On a closed row, connected devices navigate, offline devices slide open,
                        // and rows that are connecting or searching ignore the tap.
                        if ( state == CONNECTED ){
                            if (mListener!=null)
                                mListener.onNavigation();
                        }
                        else if( state == OFFLINE){
                            // Slides the row 130 dp to the right over 250 ms, then fades both
                            // buttons in over 125 ms and marks the row open.
                            TranslateAnimation animation = new TranslateAnimation(0.0f ,dpToPx(130),0.0f ,0.0f);
                            animation.setDuration(250);
                            animation.setFillAfter(true);
                            animation.setAnimationListener(new Animation.AnimationListener() {
                                @Override
                                public void onAnimationStart(Animation animation) {
                                }
                                @Override
                                public void onAnimationEnd(Animation animation) {
                                    AlphaAnimation alphaAnimation = new AlphaAnimation( 0.0f, 1.0f );
                                    alphaAnimation.setDuration(125);
                                    alphaAnimation.setFillAfter(true);
                                    alphaAnimation.setFillBefore(true);
                                    connectButton.startAnimation(alphaAnimation);
                                    deleteButton.startAnimation( alphaAnimation);
                                    isOpen = true ;
                                }
                                @Override
                                public void onAnimationRepeat(Animation animation) {
                                }
                            });
                            rowView.startAnimation(animation);
                        }

                    }
                }
            });
        }

        /**
         * Called on every bind, so a recycled holder drops the listener of the device it showed
         * before.
         */
        public void setOnDeviceRowListener(DeviceRowListener listener){
            mListener = listener ;

        }

        /**
         * Connected sets CONNECTED and clears isOpen; disconnected sets OFFLINE and resets the
         * status view to no battery and not charging.
         */
        void setConnected( boolean isConnected , int batteryLevel ,boolean charging ){

            if(isConnected) {
                state = CONNECTED ;
                isOpen = false ;
                connectionStateView.setText(connected);
                statusView.setConnected(true,charging,batteryLevel);
            }
            else {
                state = OFFLINE ;
                connectionStateView.setText(offline);
                statusView.setConnected(false,false,0);
            }
        }

        void setConnecting(){
            state = CONNECTING ;
            connectionStateView.setText(connecting);
            statusView.setConnecting(true);
        }

        /**
         * Searching also resets the status view to not connected.
         */
        void setSearching() {
            state = SEARCHING ;
            connectionStateView.setText(searching);
            statusView.setConnected(false,false,0);
        }

        void select(boolean value){
            TranslateAnimation animation = new TranslateAnimation( 0.0f ,dpToPx(40),0.0f ,0.0f);
            animation.setDuration(500);
            animation.setFillAfter(true);
            itemView.startAnimation(animation);

        }

        /**
         * Setting up shares the CONNECTING state, so taps are ignored, but it shows its own text.
         */
        void setSettingUp(){
            state = CONNECTING ;
            connectionStateView.setText(settingUp);
            statusView.setConnecting(true);
        }

        public int dpToPx(int dp) {
            DisplayMetrics metrics = itemView.getContext().getResources().getDisplayMetrics();
            // Uses the logical density. For example, 130 dp at a density of 2 is 260 px.
            int px = Math.round(dp * metrics.density);
            return px;
        }

        /**
         * Row actions forwarded by DeviceViewHolder; onBindViewHolder supplies a new one on each
         * bind, tied to that row's device.
         */
        public interface DeviceRowListener{
            void onConnectPressed() ;
            void onDeletePressed() ;
            void onNavigation() ;
        }
    }

    /**
     * Implemented by the fragment given to the constructor. onInfoInteraction gets 0 for help and
     * 1 for about, and onDeviceInteraction gets the device and its adapter position.
     */
    public interface DrawerListener{
        void onStandardInteraction(int position);
        void onInfoInteraction(int position);
        void onSetupInteraction() ;
        void onDeviceInteraction(PulseDevice device,int position);
        void onDeviceConnect(PulseDevice device);
        void onDeviceDelete(PulseDevice device);
        void onWhyAFendeBexInteraction();
    }
}
