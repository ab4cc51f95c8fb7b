/*
 * Profile picture step of the setup flow inside UserParentFragment. It shows the parent's image or
 * a tinted placeholder, opens camera capture, and leaves finishing to the parent's signUpMore. The
 * camera result goes to the activity, so setPhoto is how a new image reaches this screen, and it
 * only works after onCreateView has set photoImageView.
 */
package com.fendebex.pulse.ui.user;

import android.content.Intent;
import android.content.res.TypedArray;
import android.net.Uri;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;

import androidx.appcompat.app.AppCompatActivity;
import androidx.fragment.app.Fragment;

import com.fendebex.camera.CameraCaptureActivity;
import com.fendebex.pulse.R;

import de.hdodenhof.circleimageview.CircleImageView;

public class UserPhotoFragment extends Fragment {

    /**
     * Null until onCreateView runs, so setPhoto must not be called before then.
     */
    CircleImageView photoImageView;
    Button finishButton;

    public static UserPhotoFragment newInstance() {
        return new UserPhotoFragment();
    }

    public UserPhotoFragment() {

    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
        Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        View rootView = inflater.inflate(R.layout.fragment_user_photo, container, false);

        final int[] attr = new int[]{
                com.fendebex.commons.R.attr.SBHighLightColor
        };

        // Reads the theme's SBHighLightColor; getColor returns -1 when the attribute is missing.
        TypedArray ta = getActivity().obtainStyledAttributes(attr);
        int ourColor = ta.getColor(0, -1);
        // The TypedArray is recycled as soon as the color has been read.
        ta.recycle();

        photoImageView = (CircleImageView) rootView.findViewById(R.id.photoImageView);
        Uri imageUri = ((UserParentFragment)getParentFragment()).getImageUri();
        if (imageUri != null) {
            photoImageView.setImageURI(imageUri);
        } else {
            // With no image, the placeholder is tinted with the highlight color.
            photoImageView.setColorFilter(ourColor);
        }

        finishButton = (Button) rootView.findViewById(R.id.nextButton);
        ((AppCompatActivity)getActivity()).getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        String titleString = getResources().getString(com.fendebex.commons.R.string.USER_SETUP_NAVTITLE_PROFILE_PICTURE);
        ((AppCompatActivity)getActivity()).getSupportActionBar().setTitle(titleString);

        finishButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                UserParentFragment parentFragment = ((UserParentFragment) getParentFragment());

                // Finishing sign-up is handed entirely to the parent fragment.
                parentFragment.signUpMore();
            }
        });

        Button photoButton = (Button) rootView.findViewById(R.id.photoButton);
        photoButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent intent = CameraCaptureActivity.createIntent(getActivity(), true);
                // The activity starts the capture, so the result arrives in the activity's
                // onActivityResult with request code 0, not in this fragment.
                getActivity().startActivityForResult(intent, 0);
            }
        });

        return rootView;
    }

    public void setPhoto(Uri imageUri) {
        // The placeholder tint is cleared first, otherwise the photo would be shown with the color
        // filter on it.
        photoImageView.clearColorFilter();
        photoImageView.setImageURI(imageUri);
    }
}
