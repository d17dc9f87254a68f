/*
 * Reads a uri from the launching intent, decodes the file at its path into a bitmap and shows it
 * full width inside a vertical scroll view, under a share button. Without the uri the screen
 * closes at once. The share button hands the same uri to a system chooser as an ACTION_SEND stream
 * of any image type, so the receiving app reads the file itself.
 */
package com.youdao.note.activity2;

import android.content.Intent;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ScrollView;

import com.youdao.note.yz.R;

/**
 * Shows the long picture made from a note (extra "image_url", a file uri; "note_id") and shares
 * it with another app.
 */
public class LongImagePreviewActivity extends LockableActivity {

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        final Uri image = getIntent().getParcelableExtra("image_url");
        // With no uri there is nothing to show, and the return keeps the rest of onCreate from
        // dereferencing null.
        if (image == null) {
            finish();
            return;
        }
        LinearLayout layout = new LinearLayout(this);
        layout.setOrientation(LinearLayout.VERTICAL);
        Button share = new Button(this);
        share.setText(R.string.share_long_image);
        share.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(Intent.ACTION_SEND);
                intent.setType("image/*");
                intent.putExtra(Intent.EXTRA_STREAM, image);
                startActivity(Intent.createChooser(intent, getString(R.string.share_long_image)));
            }
        });
        ImageView view = new ImageView(this);
        // Keeps the picture's aspect ratio, so a tall image scales to the screen width and its
        // full height scrolls.
        view.setAdjustViewBounds(true);
        // Only the path part of the uri is used, so this relies on the uri being a file uri as the
        // class comment states.
        view.setImageBitmap(BitmapFactory.decodeFile(image.getPath()));
        ScrollView scroll = new ScrollView(this);
        scroll.addView(view);
        layout.addView(share);
        layout.addView(scroll);
        setContentView(layout);
    }
}
