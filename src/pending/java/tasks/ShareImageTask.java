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
 * Shares a test as an image (the first commit names the class but has no body for it; the speed
 * test tab and the test details screen post it to the share card with kind 4, the only kind called,
 * after the card has been laid out in the screen's placeholder): the card is drawn into a bitmap,
 * taken out of the placeholder again, written to the cache and offered to the share sheet through
 * the app's FileProvider.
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
        View view = this.card.getShareView();
        Context context = view.getContext();
        Bitmap bitmap = Bitmap.createBitmap(view.getWidth(), view.getHeight(), Bitmap.Config.ARGB_8888);
        view.draw(new Canvas(bitmap));
        // The card was only added to the placeholder to be measured and drawn.
        ((ViewGroup) view.getParent()).removeView(view);
        // One file is reused, so repeated shares do not fill the cache.
        File directory = new File(context.getCacheDir(), "share");
        directory.mkdirs();
        File file = new File(directory, "speedtest.png");
        try (FileOutputStream out = new FileOutputStream(file)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        } catch (IOException e) {
            Logger2.logErrorWithTag(e, "ShareImageTask");
            return;
        }
        Uri uri = FileProvider.getUriForFile(context, context.getPackageName() + ".fileprovider", file);
        Intent intent = new Intent(Intent.ACTION_SEND);
        intent.setType("image/png");
        intent.putExtra(Intent.EXTRA_STREAM, uri);
        intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
        Intent chooser = Intent.createChooser(intent, context.getString(R.string.share_result_chooser_title));
        chooser.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        context.startActivity(chooser);
    }
}
