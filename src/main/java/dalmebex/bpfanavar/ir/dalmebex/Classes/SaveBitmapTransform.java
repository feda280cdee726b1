/*
 * A Glide bitmap transformation that leaves the image unchanged but writes it as a PNG to filePath
 * each time Glide runs it, so a loaded image is also saved to disk.
 */
package dalmebex.bpfanavar.ir.dalmebex.Classes;

import android.content.Context;
import android.graphics.Bitmap;

import com.bumptech.glide.load.engine.bitmap_recycle.BitmapPool;
import com.bumptech.glide.load.resource.bitmap.BitmapTransformation;

import java.io.FileOutputStream;
import java.io.IOException;

public class SaveBitmapTransform extends BitmapTransformation {

    public String filePath;

    public SaveBitmapTransform(Context context,String filePath) {
        super(context);
        this.filePath = filePath;
    }

    @Override
    protected Bitmap transform(BitmapPool pool, Bitmap toTransform, int outWidth, int outHeight) {
        FileOutputStream fos = null;
        try {
            fos = new FileOutputStream(filePath);
            toTransform.compress(Bitmap.CompressFormat.PNG, 100, fos);
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            if (fos != null) {
                try {
                    fos.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }

            }
        }
        return toTransform;
    }


    @Override
    public String getId() {
        return getClass().getName() + filePath;
    }
}
