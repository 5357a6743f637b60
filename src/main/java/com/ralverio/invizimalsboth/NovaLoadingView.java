/*
 * Shows a loading screen with a background picked from the screen's aspect ratio, a progress bar
 * and a status text, and drives the native downloader from its draw loop. Construction inflates
 * the layout into this view, resets the fields, binds the children and initializes the downloader.
 * After that, each onDraw requests another frame and steps the downloader once. setProgress and
 * getAndChangeForceShowView are synchronized on this view.
 */
package com.ralverio.invizimalsboth;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.util.DisplayMetrics;
import android.view.Display;
import android.view.LayoutInflater;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

class NovaLoadingView extends LinearLayout {

	private static String TAG = "invizimals6";
	private static final boolean DEBUG = false; 
	
	private TextView progressInfo;
    private ProgressBar progressBar;
    private ImageView backgroundImage;
	private int barStatus;
	private boolean force_show_view;

    public NovaLoadingView(Context context)
    {
        super(context);
        NovaActivity.printLogDebug(TAG, "NovaLoadingView contructor only with context");
        // Both constructors inflate into this view, so the findViewById calls below find the
        // layout's children here.
        LayoutInflater.from(context).inflate(R.layout.view_loading, this);
        initAttributes();
        loadViewsFromResources();
    }
    
    public NovaLoadingView(Context context, AttributeSet attrs)
    {
        super(context, attrs);
        NovaActivity.printLogDebug(TAG, "NovaLoadingView contructor with context and attributes");
        
        LayoutInflater.from(context).inflate(R.layout.view_loading, this);              
        initAttributes();
        loadViewsFromResources();        
    }
    
	protected void onDraw(Canvas canvas)
	{
		super.onDraw(canvas);
		// Invalidating inside onDraw schedules the next draw, so the downloader is stepped once
		// per frame for as long as the view is drawn.
		super.invalidate();
		NovaLib.stepDownloader();
	}
    
    @Override
    protected void onFinishInflate()
    {
    	super.onFinishInflate();
        NovaActivity.printLogDebug(TAG, "NovaLoadingView inflated!");
    }

    private void initAttributes()
    {
    	NovaActivity.printLogDebug(TAG, "Init attributes [old_bar: " + barStatus + " ]");
    	barStatus = 0;
    	// Starts true, so the first getAndChangeForceShowView call returns true.
    	force_show_view = true;
    }
    
    private void loadViewsFromResources()
    {
    	NovaActivity.printLogDebug(TAG, "NovaLoadingView loadViewsFromResources");
        backgroundImage   = (ImageView)findViewById(R.id.ivBckImage);
        progressInfo   = (TextView)findViewById(R.id.tvProgressInfo);
        progressBar   = (ProgressBar)findViewById(R.id.pbProgressBar);

        WindowManager manager = (WindowManager)NovaActivity.context.getSystemService(Context.WINDOW_SERVICE);
        DisplayMetrics display_data = new DisplayMetrics();
        Display display = manager.getDefaultDisplay();
        display.getMetrics(display_data);
        // Width over height: 1024x768 gives 1.33 and picks the 1600x1200 image, while 1280x800
        // gives 1.6 and picks the 1800x1125 one. A ratio of exactly 1.5 takes the second branch.
        float ratio = (float)display_data.widthPixels / (float)display_data.heightPixels;

        if(ratio < 1.5f)  // 1200x1600, 768x1024
            backgroundImage.setImageResource(R.drawable.store_1600x1200);
        else  // 1800x1125, 1280x800
            backgroundImage.setImageResource(R.drawable.store_1800x1125);

        NovaActivity.printLogDebug(TAG, "before call NovaLoadingView loadViewsFromResources");
    	// Runs on every construction, before the first onDraw can call stepDownloader.
    	// setWillNotDraw(false) after it is needed because a LinearLayout otherwise skips onDraw
    	// and the downloader would never step.
    	NovaLib.initDownloaderInvizimals6();
        //Enable the view to call onDraw()
        setWillNotDraw( false );
    }

    public void setBackgroundImage(Drawable img)
    {
    	backgroundImage.setImageDrawable(img);
    }
    
    public void setProgressInfo(String info)
    {
    	progressInfo.setText(info);
    }

    public synchronized void setProgress(int status)
	{
    	NovaActivity.printLogDebug(TAG, "Init setProgress[ old: " + barStatus + ", new: " + status + " ]");
        	
    	NovaActivity.printLogDebug(TAG, "After events setProgress[ old: " + barStatus + ", new: " + status + " ]");
    	barStatus = status;
    	progressBar.setProgress(barStatus);    	
    	NovaActivity.printLogDebug(TAG, "After set setProgress[ old: " + barStatus + ", new: " + status + " ]");
	}

    /**
     * Swaps the flag and returns the previous value in one locked step, so two callers cannot both
     * see true.
     */
    public synchronized boolean getAndChangeForceShowView(boolean new_value)
	{
    	boolean old_value = force_show_view;
    	force_show_view = new_value;
    	return old_value;
	}
}
