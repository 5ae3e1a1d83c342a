/*
 * Background thread that finds a bitmap for a url. It first tries ImageUtils's stored copy, then
 * downloads from the favicon address FaviconUtil gives, and otherwise uses the bundled favicon
 * drawable. The result is stored with saveBitmapByUrl. Status moves from pending to running to
 * finished under synchronized(this), and the finish is reported as an empty message to the handler
 * if it is still reachable.
 */
package com.brimedex.android.list;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Handler;
import android.util.Log;

import com.brimedex.android.freepassword.R;
import com.brimedex.android.utils.FaviconUtil;
import com.brimedex.android.utils.ImageUtils;

import java.lang.ref.SoftReference;

public class BitmapLoaderThread extends Thread 
{

	private static final String TAG = "BitmapLoaderThread";
	
	public static final int STATUS_PENDING = 0;
	public static final int STATUS_RUNNING = 1;
	public static final int STATUS_FINISHED = 2;
	
	private int mStatus = STATUS_PENDING;
	private String mUrl = null;
	private SoftReference<Handler> mHandler = null;
	private Exception mException = null;
	private Context context;

	public BitmapLoaderThread(String url, Context context, Handler handler)
	{
		super();
		setUrl(url);
		setContext(context);

		// Held softly, so this thread does not keep the handler alive; getHandler may then return
		// null.
		this.mHandler = new SoftReference<Handler>(handler);
	}
	
	@Override
	public void start()
	{
		// Only a pending thread starts, so a second start call is ignored instead of Thread
		// throwing IllegalThreadStateException.
		if (this.getStatus() == STATUS_PENDING)
		{
			synchronized(this)
			{
				this.mStatus = STATUS_RUNNING;
			}
			super.start();
		}
	}

	@Override
	public void run()
	{
		Bitmap bmp = ImageUtils.loadBitmapByUrl(getContext(), getUrl());
		
		if (bmp == null)
		{
			bmp = loadFavicon(this.getUrl());
		}

		if (bmp != null)
		{
			ImageUtils.saveBitmapByUrl(getContext(), bmp, getUrl());		
		} else {
			// no favicon recognized!
			bmp = BitmapFactory.decodeResource(getContext().getResources(), R.drawable.favicon);
			ImageUtils.saveBitmapByUrl(getContext(), bmp, getUrl());			
		}
		
		synchronized(this)
		{
			this.mStatus = STATUS_FINISHED;
		}

		Handler h = this.getHandler();

		if (h != null)
		{
			// The message's what value is STATUS_FINISHED, i.e. 2.
			h.sendEmptyMessage(STATUS_FINISHED);
		}
	}

	/**
	 * Downloads the favicon for the given url, falling back to the default
	 * favicon, and caches it.
	 */
	private Bitmap loadFavicon(String url) {
		Bitmap bmp = null;
		try 
		{
			bmp = ImageUtils.downloadFile(FaviconUtil.getFaviconUrl(url));
			if (bmp != null)
			{
				ImageUtils.saveBitmapByUrl(getContext(), bmp, url);
			}
			else
			{
				bmp = BitmapFactory.decodeResource(getContext().getResources(), R.drawable.favicon);
				ImageUtils.saveBitmapByUrl(getContext(), bmp, url);
			}
		} 
		catch (Exception e) 
		{
			// The exception is kept for getException, and the method returns whatever bmp held,
			// possibly null.
			Log.e(TAG, e.toString(), e);
			this.mException  = e;
		}
		return bmp;
	}

	/**
	 * Returns the hashCode() of mUrl, or -1 if there is no url
	 * @see java.lang.Thread#getId()
	 */
	@Override
	public long getId()
	{
		long retVal = -1;
		if (this.getUrl() != null)
		{
			// The int hash is widened to long, so urls with equal hashCodes report the same id.
			retVal = this.getUrl().hashCode();
		}
		return retVal;
	}

	/**
	 * Synchronized so that it reads the status last written in start or run.
	 */
	public int getStatus() {
		synchronized (this)
		{
			return this.mStatus;
		}
	}

	public void setHandler(Handler mHandler) {
		this.mHandler = new SoftReference<Handler>(mHandler);
	}

	public Handler getHandler() {
		return this.mHandler != null ? this.mHandler.get() : null;
	}

	public Exception getException() {
		return this.mException;
	}

	public Context getContext() {
		return context;
	}

	public void setContext(Context context) {
		this.context = context;
	}

	public String getUrl() {
		return mUrl;
	}
	public void setUrl(String mUrl) {
		this.mUrl = mUrl;
	}
}
