/*
 * Decodes an image file from a local path and shows it on a view. An ImageView gets it as its
 * image; any other view gets it as its background drawable. show treats its argument as a file
 * path.
 */
package anm.sdk.common.helper;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.view.View;
import android.widget.ImageView;

public class ImageHelper {

    public static void show(View contentView, String imgUrl) {
        showLocalImg(contentView, imgUrl);
    }

    private static void showLocalImg(View contentView,String imgPath){
        // decodeFile returns null when the file is missing or not an image, and that null is
        // passed on, which leaves an ImageView empty.
        showOnContentView(contentView,BitmapFactory.decodeFile(imgPath));
    }

    private static void showOnContentView(View contentView,Bitmap bitmap){
        if (contentView instanceof ImageView) { //显示在ImageView中
            ((ImageView) contentView).setImageBitmap(bitmap);
        } else {
            BitmapDrawable bd = new BitmapDrawable(bitmap);
            contentView.setBackgroundDrawable(bd);
        }
    }
}
