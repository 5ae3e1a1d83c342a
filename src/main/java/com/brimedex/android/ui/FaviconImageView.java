package com.brimedex.android.ui;

import android.content.Context;
import android.graphics.drawable.AnimationDrawable;
import android.net.Uri;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.widget.ImageView;

import com.brimedex.android.freepassword.R;
import com.brimedex.android.list.BitmapLoaderThread;
import com.brimedex.android.list.BitmapLoadingQueue;
import com.brimedex.android.utils.ImageUtils;

/**
 * <p/>
 * Displays a favicon (loading it locally or remotely)
 * <p/>
 */
public class FaviconImageView extends ImageView {

    private BitmapLoaderThread mThread = null;
    private final AnimationDrawable mFrameAnimation;
    private String mRemote;
    /**
     * Handler() with no arguments binds to the looper of the thread that constructs the view, so
     * the loader's message runs setFromLocal on that thread.
     */
    private Handler mHandler = new Handler() {
        public void handleMessage(Message msg) {
            setFromLocal();
        }
    };

    public FaviconImageView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        mFrameAnimation = (AnimationDrawable) getResources().getDrawable(R.drawable.loader_anim);
    }

    public FaviconImageView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    /**
     * Set image uri
     *
     * @param fav the favicon uri
     */
    public void setImageURI(Uri fav) {

        // Only values starting with "http" are kept as mRemote; any other value clears it, so a
        // pending load of the previous address cannot replace this uri's icon.
        setRemoteURI(fav.toString());

        // Both drawables are cleared so that startLoader sees an empty view and shows the spinner
        // as the background.
        setImageDrawable(null);

        setBackgroundDrawable(null);

        // A URI without a host, such as an empty or relative one, gets the bundled default icon
        // and starts no load.
        if (!TextUtils.isEmpty(fav.getHost())) {
            loadImage();
            if (hasWindowFocus()) {
                startLoader();
            }

        } else {

            setImageResource(R.drawable.favicon);
        }
    }

    public void setRemoteURI(String fav) {
        if (fav.startsWith("http")) {
            mRemote = fav;
        } else {
            mRemote = null;
        }
    }

    public void loadImage() {
        if (mRemote != null) {
            if (ImageUtils.imageByUrlExists(getContext(), mRemote)) {
                setFromLocal();
            } else {
                queue();
            }
        }
    }

    /**
     * If a load is still pending when the view is collected, its thread is removed from the shared
     * queue.
     */
    public void finalize() {
        if (mThread != null) {
            BitmapLoadingQueue queue = BitmapLoadingQueue.getInstance();
            queue.dequeue(mThread);
        }
    }

    private void queue() {
        // At most one loader per view and url. mThread goes back to null in setFromLocal; a new url
        // queues its own loader even while the previous url's one is still pending.
        if (mThread == null || !mRemote.equals(mThread.getUrl())) {
            mThread = new BitmapLoaderThread(mRemote,
                    getContext(), mHandler);

            BitmapLoadingQueue queue = BitmapLoadingQueue.getInstance();
            queue.enqueue(mThread);
        }
    }

    @Override
    public void onWindowFocusChanged(boolean hasWindowFocus) {
        super.onWindowFocusChanged(hasWindowFocus);
        startLoader();
    }

    private void startLoader() {
        // The spinner is shown only when the view displays nothing else.
        if (getDrawable() == null && getBackground() == null) {
            setBackgroundDrawable(mFrameAnimation);
        }

        if (getBackground() != null) {
            mFrameAnimation.start();
        }
    }

    /**
     * Performs the local access of the image.
     * <p/>
     * Called once the loader thread has finished storing the image locally.
     */
    private void setFromLocal() {
        // This is cleared before the existence check, so a later loadImage can queue again even if
        // the file never arrived.
        mThread = null;
        if (ImageUtils.imageByUrlExists(getContext(), mRemote)) {
            setImageBitmap(ImageUtils.loadBitmapByUrl(getContext(), mRemote));
            setBackgroundDrawable(null);
            mFrameAnimation.stop();
        }
    }

}
