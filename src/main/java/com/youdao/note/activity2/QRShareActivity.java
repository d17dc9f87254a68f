/*
 * Builds a centered column with the name and, when a link is given, a square QR code of the link
 * with the link itself as selectable text below it. The key_is_from_ydoc extra is only logged.
 */
package com.youdao.note.activity2;

import android.graphics.Bitmap;
import android.os.Bundle;
import android.view.Gravity;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.youdao.note.utils.L;
import com.youdao.note.utils.image.ImageUtils;

/**
 * Shows a shared link (extra "extra_link") as a QR code under its name ("extra_name"), for a
 * phone nearby to scan.
 */
public class QRShareActivity extends LockableActivity {

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        String name = getIntent().getStringExtra("extra_name");
        String link = getIntent().getStringExtra("extra_link");
        L.d(this, "qr of a ydoc: " + getIntent().getBooleanExtra("key_is_from_ydoc", false));
        LinearLayout layout = new LinearLayout(this);
        layout.setOrientation(LinearLayout.VERTICAL);
        layout.setGravity(Gravity.CENTER_HORIZONTAL);
        TextView title = new TextView(this);
        title.setText(name);
        layout.addView(title);
        if (link != null) {
            // The code is two thirds of the screen width; for example, a screen 720 pixels wide
            // gives a 480 by 480 image.
            int size = getResources().getDisplayMetrics().widthPixels * 2 / 3;
            try {
                Bitmap qr = ImageUtils.createQrcodeImage(link, size, size);
                ImageView image = new ImageView(this);
                image.setImageBitmap(qr);
                layout.addView(image);
            } catch (Exception e) {
                L.e(this, e);
            }
            TextView url = new TextView(this);
            url.setText(link);
            // Selectable so the link can be copied when scanning is not possible.
            url.setTextIsSelectable(true);
            layout.addView(url);
        }
        setContentView(layout);
    }
}
