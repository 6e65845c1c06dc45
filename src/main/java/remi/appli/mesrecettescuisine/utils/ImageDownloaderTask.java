package remi.appli.mesrecettescuisine.utils;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.AsyncTask;
import android.widget.ImageView;

import java.lang.ref.WeakReference;
import java.net.URI;

import remi.appli.mesrecettescuisine.R;

/**
 * Decodes the picture named by a file URI string off the main thread, scaled down to about the
 * given size, then sets it on the ImageView. A null URI or a file that can't be decoded shows the
 * cake placeholder.
 */
public class ImageDownloaderTask extends AsyncTask<String, Void, Bitmap> {
    private final WeakReference<ImageView> imageViewReference;
    private final int width;
    private final int height;

    public ImageDownloaderTask(ImageView imageView, int width, int height) {
        imageViewReference = new WeakReference<>(imageView);
        this.width = width;
        this.height = height;
    }

    @Override
    protected Bitmap doInBackground(String... params) {
        if (params[0] == null) {
            return null;
        }
        String path = URI.create(params[0]).getPath();

        // Read the bounds first to pick a power of two sample size near the wanted size.
        BitmapFactory.Options options = new BitmapFactory.Options();
        options.inJustDecodeBounds = true;
        BitmapFactory.decodeFile(path, options);
        int sampleSize = 1;
        while (options.outWidth / (sampleSize * 2) >= width && options.outHeight / (sampleSize * 2) >= height) {
            sampleSize *= 2;
        }
        options.inJustDecodeBounds = false;
        options.inSampleSize = sampleSize;
        return BitmapFactory.decodeFile(path, options);
    }

    @Override
    protected void onPostExecute(Bitmap bitmap) {
        ImageView imageView = imageViewReference.get();
        if (imageView == null) {
            return;
        }
        if (bitmap != null) {
            imageView.setImageBitmap(bitmap);
        } else {
            imageView.setImageResource(R.drawable.cake);
        }
    }
}
