// Stand-in for ShareSDK's one-key share: keeps what is set; show() shows the title, text and url in a dialog.
package cn.sharesdk.onekeyshare;

import android.app.AlertDialog;
import android.content.Context;

public class OnekeyShare {
	int icon;
	String notification, title, titleUrl, url, imagePath, text;

	public void setNotification(int icon, String title) {
		this.icon = icon;
		notification = title;
	}

	public void setTitle(String s) {
		title = s;
	}

	public void setTitleUrl(String s) {
		titleUrl = s;
	}

	public void setUrl(String s) {
		url = s;
	}

	public void setImagePath(String s) {
		imagePath = s;
	}

	public void setText(String s) {
		text = s;
	}

	/**
	 * A plain dialog of title, text and url, unlike ShareSDK's platform picker.
	 */
	public void show(Context c) {
		new AlertDialog.Builder(c).setTitle(title).setMessage(text + "\n" + url)
				.setPositiveButton("分享", null).setNegativeButton("取消", null).show();
	}
}
