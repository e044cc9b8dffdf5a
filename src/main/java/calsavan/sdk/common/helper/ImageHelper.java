/*
 * Decodes a local image file and shows it on a view, as the picture of an ImageView and as the
 * background of any other view.
 */
package calsavan.sdk.common.helper;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.view.View;
import android.widget.ImageView;

public class ImageHelper {

	//显示图片
	//contentView 是View则把图片设置成背景
	public static void show(View contentView, String imgUrl) {
		showLocalImg(contentView, imgUrl);
	}

	//本地图片
	private static void showLocalImg(View contentView, String imgUrl) {
		// imgUrl is used as a file path and nothing is fetched over a network. A file that cannot
		// be decoded gives a null bitmap.
		showOnContentView(contentView, BitmapFactory.decodeFile(imgUrl));
	}

	//显示图片在界面上
	private static void showOnContentView(View contentView, Bitmap bitmap) {
		if (contentView instanceof ImageView) {
			((ImageView) contentView).setImageBitmap(bitmap);
		} else {
			contentView.setBackgroundDrawable(new BitmapDrawable(bitmap));
		}
	}

}
