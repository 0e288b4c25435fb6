/*
 * Promotes another app: an image button and a text button both send the same ACTION_VIEW intent
 * for that app's store page. When starting the intent fails, for example because no app can handle
 * the URI, the exception is caught and a toast is shown instead.
 */
package com.utilities.mortgagecalculator.activities;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.Toast;

import androidx.fragment.app.Fragment;

import com.utilities.mortgagecalculator.R;

public class OtherAppFragment extends Fragment {

    private ImageButton btnMp3Player;
    private Button btnGetMp3Player;

    public OtherAppFragment() {
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_other_app, container, false);
        btnMp3Player = (ImageButton) view.findViewById(R.id.btnMp3Player);
        btnGetMp3Player = (Button) view.findViewById(R.id.btnGetMp3Player);
        // The image and the text button share the same target, so a change to the link has to be
        // made in both listeners.
        btnMp3Player.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                try{
                    Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse("https://play.google.com/store/apps/details?id=com.musicplayer.mp3player.bestmusicplayer"));
                    startActivity(intent);
                }catch(Exception exception){
                    Toast.makeText(getActivity().getApplicationContext(), "An error has occurred, sorry for the inconveniences.", Toast.LENGTH_LONG).show();
                }
            }
        });
        btnGetMp3Player.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                try{
                    Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse("https://play.google.com/store/apps/details?id=com.musicplayer.mp3player.bestmusicplayer"));
                    startActivity(intent);
                }catch(Exception exception){
                    Toast.makeText(getActivity().getApplicationContext(), "An error has occurred, sorry for the inconveniences.", Toast.LENGTH_LONG).show();
                }
            }
        });
        return view;
    }
}
