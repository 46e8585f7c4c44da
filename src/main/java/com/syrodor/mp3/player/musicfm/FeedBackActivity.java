/*
 * Collects a song title and an artist name and sends them as a feedback request. Both fields must
 * be non-empty before the loading overlay is shown and the request goes out with the common
 * parameters plus title and artist. Both HTTP callbacks post their UI work through MainHandler:
 * failure shows a toast and hides the overlay, success shows a toast and closes the screen.
 */
package com.syrodor.mp3.player.musicfm;

import android.os.Bundle;
import android.view.View;
import android.widget.EditText;
import android.widget.FrameLayout;

import com.syrodor.mp3.player.musicfm.base.BaseActivity;

import app.net.http.HttpCallback;
import app.net.http.HttpClient;
import app.net.http.RequestParams;
import app.util.MainHandler;
import app.util.ShareUtil;

import java.util.Map;

public class FeedBackActivity extends BaseActivity {

    public EditText songNameInput;
    public EditText singerNameInput;
    public FrameLayout loadingLayout;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_feedback);
        songNameInput = (EditText) findViewById(R.id.songName);
        singerNameInput = (EditText) findViewById(R.id.singerName);
        loadingLayout = (FrameLayout) findViewById(R.id.layoutLoading);
        loadingLayout.setVisibility(View.GONE);
        // A click listener that does nothing makes the overlay absorb taps while a request is in
        // progress.
        loadingLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

            }
        });
    }

    public void onSend(View view)
    {
        try
        {
            String songName = songNameInput.getText().toString();
            if(ShareUtil.isEmpty(songName))
            {
                showToast(R.string.song_not_null);
                return;
            }
            String singerName = singerNameInput.getText().toString();
            if(ShareUtil.isEmpty(singerName))
            {
                showToast(R.string.singer_not_null);
                return;
            }
            loadingLayout.setVisibility(View.VISIBLE);
            // addCommonParams(null) supplies the base map, and the two user fields are added to it
            // under title and artist.
            Map<String, String> params = RequestParams.addCommonParams(null);
            params.put("title", songName);
            params.put("artist", singerName);
            HttpClient.getInstance().get("http://api.example/service/feedback_song", params, "feedback", new HttpCallback() {
                @Override
                public void onError() {
                    MainHandler.getInstance().post(new Runnable() {
                        @Override
                        public void run() {
                            showToast(R.string.send_fail);
                            // The null check covers a run after the views are gone; hiding the
                            // overlay lets the user try again, while onSuccess leaves it shown
                            // because the screen finishes.
                            if (loadingLayout == null)
                                return ;
                            loadingLayout.setVisibility(View.GONE);
                        }
                    });
                }

                @Override
                public void onSuccess(String content) {
                    MainHandler.getInstance().post(new Runnable() {
                        @Override
                        public void run() {
                            showToast(R.string.send_success);
                            finish();
                        }
                    });
                }
            });
        }catch (NullPointerException e)
        {
            showToast(R.string.send_fail);
            e.printStackTrace();
        }
    }

}
