/*
 * Stand-in for the afinal image view that tells when FinalBitmap has put its image in.
 */
package net.tsz.afinal.annotation.view;

import android.content.Context;
import android.graphics.Bitmap;
import android.widget.ImageView;

public class AfinalImageView extends ImageView {

    public interface SuccessListener {
        void onSuccess();
    }

    private SuccessListener successListener;

    public AfinalImageView(Context context) {
        super(context);
    }

    public void setSuccessListener(SuccessListener successListener) {
        this.successListener = successListener;
    }

    @Override
    public void setImageBitmap(Bitmap bm) {
        super.setImageBitmap(bm);
        if (successListener != null) {
            successListener.onSuccess();
        }
    }
}
