/*
 * Shows the profile-picture step of sign-up: a round preview, a camera button and a finish button.
 * The picture itself travels through UserParentFragment, which keeps the Uri and bytes and calls
 * setPhoto when a new one arrives. Finishing hands off to the parent's signUpMore.
 */
package com.fendebex.pulse.fragments;

import android.content.Intent;
import android.content.res.TypedArray;
import android.graphics.Color;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v7.app.AppCompatActivity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;

import com.desmond.squarecamera.CameraActivity;
import com.fendebex.pulse.R;

import de.hdodenhof.circleimageview.CircleImageView;

public class UserPhotoFragment extends Fragment {

    Button finishButton;
    CircleImageView photoImageView;

    public static UserPhotoFragment newInstance() {
        UserPhotoFragment fragment = new UserPhotoFragment();
        return fragment;
    }
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {


        View view = inflater.inflate(R.layout.fragment_user_photo, container, false);

        // Reads the theme's highlight colour, falling back to white; recycle releases the
        // TypedArray.
        int[] attrs = {R.attr.SBHighLightColor};
        TypedArray ta = getActivity().obtainStyledAttributes(attrs);
        int color = ta.getColor(0, Color.WHITE);
        ta.recycle();

        photoImageView = (CircleImageView) view.findViewById(R.id.photoImageView);

        // Shows the photo the parent already holds, so the preview survives view recreation;
        // otherwise the placeholder is tinted.
        final Uri photoUri = ((UserParentFragment) getParentFragment()).getImageUri();
        if (photoUri != null) {
            photoImageView.setImageURI(photoUri);
        }
        else {
            photoImageView.setColorFilter(color);
        }
        finishButton = (Button) view.findViewById(R.id.nextButton);

        ((AppCompatActivity) getActivity()).getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        ((UserParentFragment) getParentFragment()).setToHamburgerMode(false);
        ((AppCompatActivity) getActivity()).getSupportActionBar()
                .setTitle(getResources().getString(R.string.USER_SETUP_NAVTITLE_PROFILE_PICTURE));
        // signUpMore uploads the bytes the parent captured from the camera result.
        finishButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ((UserParentFragment) getParentFragment()).signUpMore();

            }
        });
        Button photoButton = (Button) view.findViewById(R.id.photoButton);
        photoButton.setOnClickListener(new View.OnClickListener() {


            @Override
            public void onClick(View v) {
                Intent cameraIntent = new Intent(getActivity() , CameraActivity.class);
                // Started from the activity with request code 0, so the result arrives at the
                // activity's onActivityResult.
                getActivity().startActivityForResult(cameraIntent, 0);
            }
        });
        return view;
    }
    /**
     * Called by the parent after a result arrives. It needs the view to exist, and
     * clearColorFilter removes the placeholder tint.
     */
    public void setPhoto(Uri photoUri) {
        photoImageView.clearColorFilter();
        photoImageView.setImageURI(photoUri);
    }
}
