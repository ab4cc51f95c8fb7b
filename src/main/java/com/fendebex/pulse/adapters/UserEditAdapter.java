/*
 * Builds the account-editing list for a RecyclerView: a profile header, a separator, one
 * label/value row per entry of the label array, then separators around a log-out row and a
 * delete-account row. Every position is fixed: getItemViewType maps each index to one of five view
 * types, onCreateViewHolder inflates the matching layout, and onBindViewHolder fills it from the
 * given ParseUser, the current Parse user and the code-to-text map. Taps on rows, the photo,
 * log-out, delete and the verification resend button go to the RowListener. The listener must also
 * be a Fragment, because its activity and resources are read through a cast.
 */
package com.fendebex.pulse.adapters;

import android.content.res.TypedArray;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.support.v4.app.Fragment;
import android.support.v7.widget.RecyclerView;
import android.text.Html;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.parse.GetDataCallback;
import com.parse.ParseException;
import com.parse.ParseFile;
import com.parse.ParseUser;
import com.fendebex.pulse.R;

import de.hdodenhof.circleimageview.CircleImageView;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.Locale;

public class UserEditAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    /**
     * View type ids returned by getItemViewType and switched on in onCreateViewHolder; they are
     * not positions, although the header's type and position are both 0.
     */
    private static final int HEADER_TYPE = 0;
    private static final int ROW_TYPE = 1;
    private static final int LOG_OUT_TYPE = 2;
    private static final int DELETE_TYPE = 3;
    private static final int SEPARATOR_TYPE = 4;

    /**
     * Translates the codes stored on the user (instrument, music style, level of expertise,
     * gender) into display text; a code missing from the map yields null, which is shown as an
     * empty value.
     */
    private HashMap<String, String> map;
    /**
     * When this is null, onBindViewHolder leaves the header and the value rows unbound, so they
     * keep whatever their layouts or recycled views already show.
     */
    private ParseUser user;
    /**
     * Labels for the value rows, read as data[position - 2]. With nine labels getItemCount is 16,
     * giving positions 0 to 15, and rows 2 to 10 line up with the switch cases in
     * onBindViewHolder.
     */
    private String[] data;
    /**
     * Tint applied to the photo view when the user has no image file; it is cleared again once a
     * real image is decoded.
     */
    private int primaryColor;

    private RecyclerView mRecyclerView;

    // Provide a suitable constructor (depends on the kind of dataset)
    public UserEditAdapter(RowListener listener, String[] stringArray, ParseUser currentUser, HashMap<String, String> hashMap) {
        mListener = listener;
        data = stringArray;
        user = currentUser;
        map = hashMap;

        // Reads the theme's SBPrimaryColor through the listener's activity, so the listener must
        // be a Fragment that is already attached to an activity when the adapter is built. If the
        // theme lacks the attribute, getColor returns the default of -1.
        int[] attrs = new int[] { R.attr.SBPrimaryColor };
        TypedArray typedArray = ((Fragment) listener).getActivity().obtainStyledAttributes(attrs);
        primaryColor = typedArray.getColor(0, -1);
        // Recycling the TypedArray releases it once its only value has been copied into
        // primaryColor.
        typedArray.recycle();
    }

    // Create new views (invoked by the layout manager)
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent,
                                                           int viewType) {
        // Create a new view
        View v;
        // Stays null only for a view type outside the five constants, and getItemViewType never
        // returns such a type.
        RecyclerView.ViewHolder holder = null;

        if (viewType == HEADER_TYPE) {
            v = LayoutInflater.from(parent.getContext())
                    .inflate(R.layout.row_user_edit_header_layout, parent, false);
            holder = new HeaderViewHolder(v);
        } else if (viewType == ROW_TYPE) {
            v = LayoutInflater.from(parent.getContext())
                    .inflate(R.layout.row_user_edit, parent, false);
            holder = new RowViewHolder(v);
        } else if (viewType == LOG_OUT_TYPE) {
            v = LayoutInflater.from(parent.getContext())
                    .inflate(R.layout.row_user_edit_log_out, parent, false);
            holder = new LogOutViewHolder(v);
        } else if (viewType == DELETE_TYPE) {
            v = LayoutInflater.from(parent.getContext())
                    .inflate(R.layout.row_user_edit_delete, parent, false);
            holder = new DeleteViewHolder(v);
        } else if (viewType == SEPARATOR_TYPE) {
            v = LayoutInflater.from(parent.getContext())
                    .inflate(R.layout.row_separator, parent, false);

            holder = new SeparatorViewHolder(v);
        }

        return holder;
    }

    // Replace the contents of a view (invoked by the layout manager)
    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, final int position) {
        // The holder type decides how the row is filled
        if (holder instanceof HeaderViewHolder) {
            // The name comes from the user field, while the e-mail, verification state, join date
            // and photo below come from the local user fetched from ParseUser.getCurrentUser(),
            // which shadows the field.
            if (user != null) {
                final HeaderViewHolder headerViewHolder = (HeaderViewHolder)holder;

                headerViewHolder.nameTextView.setText(user.getString("completeName"));

                ParseUser user = ParseUser.getCurrentUser();
                if (user != null) {
                    if (user.getBoolean("emailVerified") == true) {
                        headerViewHolder.emailView.setText(user.getEmail());
                        headerViewHolder.resendVerificationButton.setVisibility(View.GONE);
                    } else {
                        // For an unverified address the header shows the e-mail followed by the
                        // localized word "unverified" in red parentheses, rendered through
                        // Html.fromHtml, and it reveals the resend button.
                        String unverified = ((Fragment) mListener).getResources().getString(R.string.unverified);
                        String unverifiedRed = "<font color='#EE0000'> (" + unverified + ")</font>";
                        // The e-mail is escaped so it is shown as plain text inside the HTML
                        String email = user.getEmail();
                        // htmlEncode turns characters such as '<' and '&' in the address into
                        // entities, so Html.fromHtml shows them as plain text instead of reading
                        // them as markup.
                        String emailString = "" + (email != null ? TextUtils.htmlEncode(email) : null) + unverifiedRed + "";
                        headerViewHolder.emailView.setText(Html.fromHtml(emailString));
                        headerViewHolder.resendVerificationButton.setVisibility(View.VISIBLE);

                        headerViewHolder.resendVerificationButton.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                // The button hides itself before the listener is told, so further
                                // taps cannot request another e-mail until the header is bound
                                // again.
                                headerViewHolder.resendVerificationButton.setVisibility(View.GONE);
                                mListener.onResendVerificationEmail();
                            }
                        });
                    }
                }

                if (user != null) {
                    Date date = user.getCreatedAt();
                    Calendar calendar = Calendar.getInstance();
                    calendar.setTime(date);
                    // The creation date is formatted with the default locale's date style and then
                    // passed as the format argument of the localized "joined" string.
                    String dateString = SimpleDateFormat.getDateInstance().format(calendar.getTime());

                    String joinString = ((Fragment) mListener).getResources().getString(R.string.MAIN_SETTINGS_MENU_ITEM_USER_DETAIL_JOINED_DATE);
                    dateString = String.format(joinString, dateString);
                    headerViewHolder.joinView.setText(dateString);

                    ParseFile parseFile = user.getParseFile("imageFile");
                    // The image arrives asynchronously; setPhoto rebinds position 0, which runs
                    // this lookup again for a newly saved photo.
                    loadParseImage(parseFile, headerViewHolder.photoView);
                }

                // Turn into listeners
                headerViewHolder.photoView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        mListener.onPhotoClicked();
                    }
                });

                headerViewHolder.editPhotoTextView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        mListener.onPhotoClicked();
                    }
                });
            }
        } else if (holder instanceof RowViewHolder) {
            if (user != null) {
                RowViewHolder rowViewHolder = (RowViewHolder) holder;

                // Set the description on the left
                String key = data[position-2];
                rowViewHolder.labelView.setText(key);

                String string = "";

                // Each position from 2 to 10 picks one user field; any other row position keeps
                // the empty default string.
                switch (position) {
                    case 2:
                        string = user.getString("completeName");
                        break;

                    case 3:
                        string = user.getEmail();
                        break;

                    case 4:
                        // The password is never read from the user; the row always shows a fixed
                        // mask.
                        string = "••••••";
                        break;

                    case 5:
                        // Cases 5 to 7 look the stored code up in map; a code the map does not
                        // contain gives null, which the null check below turns into empty text.
                        string = map.get(user.getString("instrument"));
                        break;

                    case 6:
                        string = map.get(user.getString("musicStyle"));
                        break;

                    case 7:
                        string = map.get(user.getString("levelOfExpertise"));
                        break;

                    case 8:
                        Date date = user.getDate("birthday");
                        if (date != null) {
                            Calendar calendar = Calendar.getInstance();
                            calendar.setTime(date);
                            string = SimpleDateFormat.getDateInstance().format(calendar.getTime());
                        }

                        break;

                    case 9:
                        // Unlike cases 5 to 7, gender keeps the empty default instead of a null
                        // when the code is not in the map.
                        String dictionaryString = map.get(user.getString("gender"));
                        if (dictionaryString != null) {
                            string = dictionaryString;
                        }

                        break;

                    case 10:
                        String countryCode = user.getString("country");

                        if (countryCode != null) {
                            // A Locale with an empty language and only the stored country code
                            // lets getDisplayCountry return the country's name in the device's
                            // default locale.
                            Locale obj = new Locale("", countryCode);
                            String country = obj.getDisplayCountry();

                            if (country != null) {
                                string = country;
                            }
                        }

                        break;
                }

                // Make sure nothing's null
                if (string != null) {
                    rowViewHolder.valueView.setText(string);
                } else {
                    rowViewHolder.valueView.setText("");
                }

                rowViewHolder.itemView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // Send the click back to the fragment so it can process it
                        mListener.onRowClicked(position - 2);
                    }
                });
            }
        } else if (holder instanceof LogOutViewHolder) {
            final LogOutViewHolder logOutViewHolder = (LogOutViewHolder) holder;

            logOutViewHolder.itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Passes true as the confirmation flag on every log-out tap.
                    mListener.onLogOut(true);
                }
            });
        } else if (holder instanceof DeleteViewHolder) {
            final DeleteViewHolder deleteViewHolder = (DeleteViewHolder) holder;

            deleteViewHolder.itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    mListener.onDelete();
                }
            });
        }
    }

    public void setPhoto() {
        // Rebinding the header reruns its bind code, which reloads the current user's image file.
        notifyItemChanged(0);
    }

    private void loadParseImage(ParseFile thumbnail, final ImageView img) {
        if (thumbnail != null) {
            // On success the bytes are decoded and shown, and the placeholder tint is removed; on
            // failure only the stack trace is printed and the view keeps what it had.
            thumbnail.getDataInBackground(new GetDataCallback() {
                @Override
                public void done(byte[] data, ParseException e) {
                    if (e == null) {
                        Bitmap bmp = BitmapFactory.decodeByteArray(data, 0, data.length);
                        img.setImageBitmap(bmp);
                        img.setColorFilter(null);
                    } else {
                        e.printStackTrace();
                    }
                }
            });
        } else {
            // Without an image file the view keeps its existing drawable, tinted with the theme's
            // primary color.
            img.setColorFilter(primaryColor);
        }
    }

    // Return the view type
    @Override
    public int getItemViewType(int position) {
        int itemCount = getItemCount() - 1;
        int type = ROW_TYPE;

        // Positions are hard-coded: 0 is the header, 1, 11, 13 and 15 are separators, 12 is
        // log-out, 14 is delete, and every other index, such as 2 to 10, is a value row.
        if (position == 0) {
            type = HEADER_TYPE;
        } else if (position == 1 || position == 11 || position == 13 || position == 15) {
            type = SEPARATOR_TYPE;
        } else if (position == 12) {
            type = LOG_OUT_TYPE;
        } else if (position == 14) {
            type = DELETE_TYPE;
        }

        return type;
    }

    // Return the size of your data (invoked by the layout manager)
    @Override
    public int getItemCount() {
        // Seven fixed positions are added to the label count: the header, four separators, log-out
        // and delete.
        return data.length + 7;
    }

    @Override
    public void onAttachedToRecyclerView(RecyclerView recyclerView) {
        super.onAttachedToRecyclerView(recyclerView);
        mRecyclerView = recyclerView;
    }

    public static class HeaderViewHolder extends RecyclerView.ViewHolder {
        TextView nameTextView;
        TextView emailView;
        TextView joinView;
        CircleImageView photoView;
        TextView editPhotoTextView;
        /**
         * Shown only while the current user's e-mail is unverified; it hides itself when tapped.
         */
        Button resendVerificationButton;

        HeaderViewHolder(View itemView) {
            super(itemView);

            nameTextView = (TextView)itemView.findViewById(R.id.nameTextView);
            emailView = (TextView)itemView.findViewById(R.id.emailTextView);
            joinView = (TextView)itemView.findViewById(R.id.joinedTextView);
            photoView = (CircleImageView)itemView.findViewById(R.id.photoImageView);
            editPhotoTextView = (TextView)itemView.findViewById(R.id.editPhotoTextView);
            resendVerificationButton = (Button)itemView.findViewById(R.id.resendVerificationEmailButton);
        }
    }

    public static class RowViewHolder extends RecyclerView.ViewHolder {

        TextView labelView;
        TextView valueView;

        RowViewHolder(View itemView) {
            super(itemView);

            labelView = (TextView) itemView.findViewById(R.id.labelTextView);
            valueView = (TextView) itemView.findViewById(R.id.valueTextView);
        }
    }

    public static class LogOutViewHolder extends RecyclerView.ViewHolder {
        TextView logoutButton;

        LogOutViewHolder(View itemView) {
            super(itemView);

            logoutButton = (TextView) itemView.findViewById(R.id.logOutButton);
        }
    }

    public static class DeleteViewHolder extends RecyclerView.ViewHolder {
        TextView deleteButton;

        DeleteViewHolder(View itemView) {
            super(itemView);

            deleteButton = (TextView) itemView.findViewById(R.id.logOutButton);
        }
    }

    public static class SeparatorViewHolder extends RecyclerView.ViewHolder {
        SeparatorViewHolder(View itemView) {
            super(itemView);
        }
    }

    // Interface for click listeners
    public interface RowListener {
        // When a row is clicked
        void onRowClicked(int row);

        // When the user logs out
        void onLogOut(boolean confirmed);

        // When the user deletes their account
        void onDelete();

        // When the photo is clicked
        void onPhotoClicked();

        // When resend verification email is selected
        void onResendVerificationEmail();
    }

    /**
     * Set once in the constructor and used by every click handler; it is also cast to Fragment for
     * resources and the theme.
     */
    private RowListener mListener;
}
