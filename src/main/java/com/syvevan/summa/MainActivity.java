/*
 * Hosts the app's screens as fragments in one container. On a fresh start it loads the library
 * list into SummaUtils and shows LibraryFragment. switchFragment is the public entry for swapping
 * screens with the shared slide animations.
 */
package com.syvevan.summa;

import android.app.Dialog;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.TextView;
import android.widget.Toast;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;
import androidx.fragment.app.FragmentTransaction;

import com.syvevan.summa.constants.SummaUtils;
import com.syvevan.summa.fragments.LibraryFragment;

public class MainActivity extends FragmentActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);
        // Runs on every creation, re-creation included, before any fragment is shown.
        SummaUtils.setLibraryList(getApplicationContext());

        // Only on a fresh start; after re-creation the fragment manager restores the previous
        // fragment itself, and adding one here would stack a second copy.
        if (savedInstanceState == null) {
            switchFragment(new LibraryFragment(), false, "LibraryFragment");
        }
    }

    private void showAlertDialog(String message) {
        final Dialog dialog = new Dialog(this);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.setContentView(R.layout.custom_alert_dialog);
        dialog.getWindow().setBackgroundDrawableResource(android.R.color.transparent);
        // Touches outside do not close the dialog; only the OK button dismisses it.
        dialog.setCanceledOnTouchOutside(false);
        dialog.show();
        final TextView titleTV = dialog.findViewById(R.id.alert_message_textview);
        final Button okButton = dialog.findViewById(R.id.ok_button);
        titleTV.setText(message);

        okButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                dialog.dismiss();
            }
        });

        dialog.show();
    }

    private void showToast(String message) {
        if (SummaUtils.DEBUG) {
            Toast.makeText(getApplicationContext(), message, Toast.LENGTH_LONG).show();
        }
    }

    /**
     * Replaces whatever fragment is in the main container and tags the new one with fragName so it
     * can be found by tag. With addToBackStack true, Back reverses the swap; otherwise the old
     * fragment is removed for good.
     */
    public void switchFragment(Fragment fragment, boolean addToBackStack, String fragName) {
        FragmentTransaction fragTransaction = getSupportFragmentManager().beginTransaction();
        fragTransaction.setCustomAnimations(R.anim.from_left, R.anim.from_right);
        fragTransaction.replace(R.id.main_frame_container, fragment, fragName);
        if (addToBackStack) {
            // A null name means the entry can only be popped in order, not by name.
            fragTransaction.addToBackStack(null);
        }
        fragTransaction.commit();
    }



}
