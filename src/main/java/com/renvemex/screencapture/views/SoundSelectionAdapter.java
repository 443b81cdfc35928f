/*
 * List adapter for choosing the capture sound: each row shows a name, a play icon that previews
 * the sound, and a radio button. The checked row comes from the "soundSelection" preference until
 * the user picks one; after that the in-memory selectedIndex decides. Each pick is reported to the
 * hosting activity, which must implement OnSoundSelectedListener, and notifyDataSetChanged
 * rebuilds every row so only the picked one stays checked.
 */
package com.renvemex.screencapture.views;

import android.app.Activity;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.media.MediaPlayer;
import android.preference.PreferenceManager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.RadioButton;
import android.widget.TextView;

import com.renvemex.screencapture.R;

public class SoundSelectionAdapter extends ArrayAdapter<String> {

    private String[] soundNames;
    private Activity activity;
    private RadioButton selectedButton;
    private SharedPreferences preferences;
    /**
     * Stays -1 until the user checks a row.
     */
    private int selectedIndex = -1;
    /**
     * Once true, getView checks rows from selectedIndex instead of the stored preference.
     */
    private boolean userChanged = false;
    /**
     * Shared by all rows; holds whichever preview or tick sound was started last.
     */
    private MediaPlayer mediaPlayer;

    /**
     * Implemented by the activity; receives the chosen position and its radio button, e.g. to
     * store the choice.
     */
    public interface OnSoundSelectedListener {
        void onSave(int position, RadioButton view);
    }

    public SoundSelectionAdapter(Activity activity, int resource, String[] models) {
        super(activity, resource, models);
        this.activity = activity;
        preferences =  PreferenceManager.getDefaultSharedPreferences(activity);
        this.soundNames = models;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        LayoutInflater layoutInflater = activity.getLayoutInflater();
        // A fresh row is inflated on every call; convertView is not reused.
        View listItem = layoutInflater.inflate(R.layout.volume_dilog_display, parent, false);
        listItem.setBackgroundColor(Color.WHITE);
        RadioButton radioButton = listItem.findViewById(R.id.screenshort_click_btn);
        selectedButton = radioButton;
        final ImageView imageView = listItem.findViewById(R.id.screenshort_img);
        TextView textView = listItem.findViewById(R.id.screenshort_text);
        textView.setText(soundNames[position]);
        // Positions 0 to 2 each play their own sound. The icon shows stop while playing and
        // returns to start on completion, when the player is released.
        imageView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v){
                imageView.setImageResource(R.drawable.stope_btn);
                if (position==0)
                {
                    mediaPlayer = MediaPlayer.create(activity, R.raw.screen_shot_sound);
                    mediaPlayer.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
                        @Override
                        public void onCompletion(MediaPlayer mp) {
                            imageView.setImageResource(R.drawable.start_btn);
                            mp.release();
                        }
                    });
                }else if (position==1)
                {
                    mediaPlayer = MediaPlayer.create(activity, R.raw.camera_shutter_click);
                    mediaPlayer.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
                        @Override
                        public void onCompletion(MediaPlayer mp) {
                            imageView.setImageResource(R.drawable.start_btn);
                            mp.release();
                        }
                    });
                }else if (position==2)
                {
                    mediaPlayer = MediaPlayer.create(activity, R.raw.camera_click);
                    mediaPlayer.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
                        @Override
                        public void onCompletion(MediaPlayer mp) {
                            imageView.setImageResource(R.drawable.start_btn);
                            mp.release();
                        }
                    });
                }
                mediaPlayer.start();
            }
        });
        // The stored choice defaults to 0 when nothing has been saved.
        int soundSelection = preferences.getInt("soundSelection", 0);

        // After a user pick every row is set on or off explicitly; before that only the stored row
        // is checked and the others keep the inflated default.
        if (userChanged) {
            if (position == selectedIndex) {
                radioButton.setChecked(true);
            } else {
                radioButton.setChecked(false);
            }
        } else {
            if (position == soundSelection) {
                radioButton.setChecked(true);
            }
        }
        // The listener is attached after the initial check state is set, so the setChecked calls
        // above do not fire it.
        radioButton.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            public void onCheckedChanged(CompoundButton v, boolean isChecked) {

                // A tick plays on each pick when "knock" is on.
                if(isKnockEnabled()){
                    mediaPlayer = MediaPlayer.create(activity, R.raw.clocktick1);
                    mediaPlayer.start();
                }
                selectedIndex = position;
                userChanged = true;
                ((OnSoundSelectedListener)activity).onSave(selectedIndex,(RadioButton) v);
                notifyDataSetChanged();
            }
        });
        return listItem;
    }

    /**
     * Reads the "knock" preference, treating a missing value as true.
     */
    private boolean isKnockEnabled() {
        return PreferenceManager.getDefaultSharedPreferences(activity).getBoolean("knock",true);
    }
}
