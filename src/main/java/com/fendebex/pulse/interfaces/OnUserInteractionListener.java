package com.fendebex.pulse.interfaces;

/**
 * This interface must be implemented by activities that contain this
 * fragment to allow an interaction in this fragment to be communicated
 * to the activity and potentially other fragments contained in that
 * activity.
 * <p/>
 * See the Android Training lesson <a href=
 * "http://developer.android.com/training/basics/fragments/communicating.html"
 * >Communicating with Other Fragments</a> for more information.
 */
public interface OnUserInteractionListener {
    /**
     * Action codes are plain ints agreed between fragment and host. Note the capital O in this
     * name.
     */
    void OnFragmentInteraction(int action);
    void onLogin();
}
