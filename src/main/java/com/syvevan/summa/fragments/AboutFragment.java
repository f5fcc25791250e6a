/*
 * Sets up the about screen. It hides the header's share and info icons and wires three text links
 * that open, through the system, the app's store listing, the developer's store page and a
 * website. It also binds a switch to the "AutoPlayNextTrack" preference. The switch gets its saved
 * state before its listener is attached, so setting that initial state never writes the preference
 * back.
 */
package com.syvevan.summa.fragments;

import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.Switch;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import com.syvevan.summa.R;
import com.syvevan.summa.constants.SummaUtils;

public class AboutFragment extends Fragment {

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        // Inflate the layout for this fragment
        View view = inflater.inflate(R.layout.fragment_about, container, false);

        initControl(view);
        return view;
    }

    /**
     * Needs the inflated layout, since every view here is looked up by id within it.
     */
    private void initControl(View view) {

        TextView titleTextView = view.findViewById(R.id.title_textview);
        titleTextView.setText(getString(R.string.about));

        ImageView shareImageView = view.findViewById(R.id.share_imageview);
        shareImageView.setVisibility(View.GONE);
        ImageView infoImageView = view.findViewById(R.id.about_imageview);
        infoImageView.setVisibility(View.GONE);

        TextView reviewTextView = view.findViewById(R.id.review_textview);
        reviewTextView.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {

                // Connectivity is checked only for the store-listing link; the other two links
                // start their intents without this check.
                boolean isUserConnected = SummaUtils.isConnectedToInternet(getActivity().getApplicationContext());

                if (isUserConnected) {
                    Intent i = new Intent(Intent.ACTION_VIEW);
                    String packageName = getActivity().getPackageName();
                    // The market scheme opens the store app directly; if no activity can handle
                    // it, the ActivityNotFoundException path retries with the web address of the
                    // same listing.
                    try {
                        i.setData(Uri.parse("market://details?id=" + packageName + "&hl=en"));
                        startActivity(i);
                    } catch (ActivityNotFoundException anfe) {
                        i.setData(Uri.parse("https://play.google.com/store/apps/details?id=" + packageName + "&hl=en"));
                        startActivity(i);
                    }
                } else {
                    String internetMessage = getResources().getString(R.string.internet_message);
                    // The false argument is passed through to SummaUtils.showAlertDialog along
                    // with the connectivity message.
                    SummaUtils.showAlertDialog(getActivity(), internetMessage, false);
                }
            }
        });

        TextView otherAppTextView = view.findViewById(R.id.other_app_textview);
        otherAppTextView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                Uri uri = Uri.parse("https://play.google.com/store/apps/developer?id=Example+Developer");
                Intent intent = new Intent(Intent.ACTION_VIEW, uri);

                startActivity(intent);
            }
        });

        TextView visitTextView = view.findViewById(R.id.visit_textview);
        visitTextView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                Uri uri = Uri.parse("http://www.vendor.example");
                Intent intent = new Intent(Intent.ACTION_VIEW, uri);

                startActivity(intent);
            }
        });

        Switch autoPlaySwitch = view.findViewById(R.id.auto_play_switch);
        // Read before the listener is attached, so the setChecked call below does not fire
        // onCheckedChanged.
        boolean isAutoPlayEnabled = SummaUtils.getSelectedItemStatus("AutoPlayNextTrack", getActivity());
        autoPlaySwitch.setChecked(isAutoPlayEnabled);

        autoPlaySwitch.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {

                // Saved on every toggle, under the same key read above.
                SummaUtils.savePreferences("AutoPlayNextTrack", isChecked, getActivity());
            }
        });
    }
}
