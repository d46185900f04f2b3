/*
 * Renders the share card's view into a bitmap, writes it to the cache as a PNG and opens the
 * system chooser for it through a FileProvider URI. Every share writes to the same file name, so
 * only the latest image is kept. A write failure is logged and nothing is shared.
 */
package tasks;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.net.Uri;
import android.view.View;
import android.view.ViewGroup;

import androidx.core.content.FileProvider;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

import app.util.Logger2;
import meteor.test.and.grade.internet.connection.speed.R;
import share.ShareCard;

/**
 * Shares a built share card as an image: posted to the card's view, so it runs after the card has
 * been laid out and its size recorded. The speed-test tab and the details screen both post it with
 * kind 4, the share card's.
 */
public final class ShareImageTask implements Runnable {
    public final ShareCard card;
    public final int kind;

    public ShareImageTask(ShareCard card, int kind) {
        this.card = card;
        this.kind = kind;
    }

    @Override
    public final void run() {
        View shareView = card.getShareView();
        Context context = shareView.getContext();

        // The card is drawn at the size its last layout pass recorded, then taken out of the
        // placeholder again so it does not stay on screen or pile up on the next share.
        Bitmap bitmap = Bitmap.createBitmap(card.getMeasuredWidth(), card.getMeasuredHeight(),
                Bitmap.Config.ARGB_8888);
        // The bitmap takes its size from the card's measurement while the content is drawn from
        // shareView, so both must be laid out by now. A width or height of 0 makes createBitmap
        // throw.
        shareView.draw(new Canvas(bitmap));
        ((ViewGroup) shareView).removeAllViews();

        // Written to the app's cache under share/, which the FileProvider of the manifest serves
        // to the app the user picks.
        File dir = new File(context.getCacheDir(), "share");
        // The result of mkdirs is not read, and a directory that could not be made shows up as an
        // IOException when the file is opened.
        dir.mkdirs();
        File file = new File(dir, "speedtest.png");
        try (FileOutputStream out = new FileOutputStream(file)) {
            // PNG is lossless, so the quality value of 100 has no effect.
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        } catch (IOException e) {
            Logger2.logErrorWithTag(e, "ShareImageTask");
            return;
        }

        // The authority, package name plus ".fileprovider", must match the provider declared in
        // the manifest, or getUriForFile throws.
        Uri uri = FileProvider.getUriForFile(context, context.getPackageName() + ".fileprovider", file);
        Intent send = new Intent(Intent.ACTION_SEND);
        send.setType("image/png");
        send.putExtra(Intent.EXTRA_STREAM, uri);
        // Lets the chosen app read the content URI without any storage permission of its own.
        send.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
        context.startActivity(Intent.createChooser(send, context.getString(R.string.share_chooser_title)));
    }
}
