/*
 * Holds the settings screen's views and switches their visual state for the fragment that passed
 * itself as the click listener. bindViews must run first, because it both looks up the views and
 * routes every clickable row back to that listener. The other methods then toggle layout
 * visibility for signed-in and signed-out states, selection of the toggle icons, and the rotating
 * play-tag animation, mostly skipping any view the layout did not supply.
 */
package app.settings.self;

import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.syrodor.mp3.player.musicfm.R;

import app.image.ImageLoader;

public class SelfViewHolder {

  public LinearLayout preLoginLayout;
  public LinearLayout loggedLayout;
  public ImageView coverView;
  public TextView titleView;
  public TextView exitLoginView;

  public TextView cacheClearView;
  public ImageView headSetIcon;
  public ImageView lockScreenIcon;
  public ImageView playTagIcon;

  /**
   * Every view registered here has a matching case in the fragment's onClick; adding a clickable
   * row needs both a registration here and a case there.
   */
  public void bindViews(View rootView, View.OnClickListener onClickListener) {
    preLoginLayout = (LinearLayout) rootView.findViewById(R.id.layoutPreLogin);
    loggedLayout = (LinearLayout) rootView.findViewById(R.id.layoutLogged);
    coverView = (ImageView) rootView.findViewById(R.id.cover);
    titleView = (TextView) rootView.findViewById(R.id.title);
    headSetIcon = (ImageView) rootView.findViewById(R.id.headSet);
    lockScreenIcon = (ImageView) rootView.findViewById(R.id.lockScreen);
    cacheClearView = (TextView) rootView.findViewById(R.id.cacheClear);
    exitLoginView = (TextView) rootView.findViewById(R.id.exitLogin);
    playTagIcon = (ImageView) rootView.findViewById(R.id.playTag);

    rootView.findViewById(R.id.facebookLogin).setOnClickListener(onClickListener);
    rootView.findViewById(R.id.twitterLogin).setOnClickListener(onClickListener);
    rootView.findViewById(R.id.googleLogin).setOnClickListener(onClickListener);

    headSetIcon.setOnClickListener(onClickListener);
    lockScreenIcon.setOnClickListener(onClickListener);
    cacheClearView.setOnClickListener(onClickListener);

    rootView.findViewById(R.id.feedback).setOnClickListener(onClickListener);
    rootView.findViewById(R.id.update).setOnClickListener(onClickListener);

    exitLoginView.setOnClickListener(onClickListener);
    playTagIcon.setOnClickListener(onClickListener);
  }

  /**
   * Both arguments null means signed out; any other combination, even a name with a null icon,
   * takes the signed-in branch. The icon type is generic so a Uri or a String URL can be passed
   * straight to ImageLoader.loadCircle.
   */
  public <T> void showAccount(String user, T icon) {
    if (user == null && icon == null) {
      //not logged
      if (preLoginLayout != null) {
        preLoginLayout.setVisibility(View.VISIBLE);
      }
      if (exitLoginView != null) {
        // The exit-login row is hidden while signed out and shown again in the signed-in branch.
        exitLoginView.setVisibility(View.GONE);
      }
      if (loggedLayout != null) {
        loggedLayout.setVisibility(View.GONE);
      }
    } else {
      if (preLoginLayout != null) {
        preLoginLayout.setVisibility(View.GONE);
      }
      if (titleView != null) {
        titleView.setText(user);
      }
      ImageLoader.loadCircle(coverView.getContext(), icon, coverView);
      if (loggedLayout != null) {
        loggedLayout.setVisibility(View.VISIBLE);
      }
      if (exitLoginView != null) {
        exitLoginView.setVisibility(View.VISIBLE);
      }
    }
  }

  public void stopTagAnimation() {
    try {
      if (playTagIcon.getAnimation() != null) {
        // Cancels the running animation and then detaches it, so the next setTagPlaying(true)
        // loads a fresh one.
        playTagIcon.getAnimation().cancel();
        playTagIcon.clearAnimation();
      }
    } catch (NullPointerException e) {
      e.printStackTrace();
    }
  }

  public void setHeadSetSelected(boolean selected) {
    if (headSetIcon != null) {
      headSetIcon.setSelected(selected);
    }
  }

  public void setLockScreenSelected(boolean selected) {
    if (lockScreenIcon != null) {
      lockScreenIcon.setSelected(selected);
    }
  }

  /**
   * Selection and animation follow the same flag. The animation is loaded only the first time and
   * restarted afterwards; stopping only cancels it and leaves it attached for reuse.
   */
  public void setTagPlaying(boolean playing) {
    try {
      if (playTagIcon != null) {
        playTagIcon.setSelected(playing);
        if (playing) {
          if (playTagIcon.getAnimation() == null) {
            Animation anim = AnimationUtils.loadAnimation(playTagIcon.getContext(), R.anim.tag_rorate_anim);
            playTagIcon.startAnimation(anim);
            playTagIcon.getAnimation().start();
          } else {
            playTagIcon.getAnimation().start();
          }
        } else {
          // If no animation was ever attached, getAnimation() returns null here and the exception
          // is swallowed by the catch below.
          playTagIcon.getAnimation().cancel();
        }
      }
    } catch (NullPointerException e){
    }
  }
}
