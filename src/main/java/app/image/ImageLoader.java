/*
 * Static helpers that each start a Glide request tied to the given context and deliver the result
 * into an ImageView. They differ only in the options chained before into: placeholder and error
 * drawables, a blur transformation, or a circle crop. Blur supplies its own cache key, equals and
 * hashCode so Glide can cache blurred results and reuse them.
 */
package app.image;

import android.content.Context;
import android.graphics.Bitmap;
import android.widget.ImageView;

import androidx.annotation.NonNull;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.bitmap_recycle.BitmapPool;
import com.bumptech.glide.load.resource.bitmap.BitmapTransformation;
import com.syrodor.mp3.player.musicfm.R;

import java.security.MessageDigest;

/**
 * Image loading over Glide: covers with the ic_place placeholder, blurred backgrounds, round
 * covers.
 */
public final class ImageLoader {

    public static void load(Context context, String url, ImageView view) {
        Glide.with(context).load(url).into(view);
    }

    public static void loadPlaceholder(Context context, String url, ImageView view) {
        Glide.with(context).load(url).placeholder(R.mipmap.ic_place).error(R.mipmap.ic_place).into(view);
    }

    public static void loadBlur(Context context, String url, ImageView view) {
        Glide.with(context).load(url).transform(new Blur()).into(view);
    }

    /**
     * The model is a String URL or a Uri; null shows the placeholder.
     */
    public static <T> void loadCircle(Context context, T model, ImageView view) {
        Glide.with(context).load(model).placeholder(R.mipmap.ic_place).circleCrop().into(view);
    }

    /**
     * Blurs by shrinking the bitmap to a sixteenth: the view's filtered scaling smears it back.
     */
    public static final class Blur extends BitmapTransformation {

        @Override
        protected Bitmap transform(@NonNull BitmapPool pool, @NonNull Bitmap toTransform, int outWidth, int outHeight) {
            // Example: a 1080x720 bitmap becomes 67x45, and Math.max keeps each side at least 1
            // pixel for inputs under 16 pixels; the requested outWidth and outHeight are not used.
            return Bitmap.createScaledBitmap(toTransform, Math.max(1, toTransform.getWidth() / 16),
                    Math.max(1, toTransform.getHeight() / 16), true);
        }

        @Override
        public void updateDiskCacheKey(@NonNull MessageDigest messageDigest) {
            // Every Blur writes the same bytes, matching equals and hashCode, so a blurred image
            // cached by one instance is found by another.
            messageDigest.update("blur16".getBytes());
        }

        @Override
        public boolean equals(Object o) {
            return o instanceof Blur;
        }

        @Override
        public int hashCode() {
            return Blur.class.hashCode();
        }
    }
}
