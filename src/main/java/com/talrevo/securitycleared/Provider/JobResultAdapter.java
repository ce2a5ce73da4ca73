/*
 * Binds an array of JobResult objects to list rows, showing each job's title, location and
 * clearance in fonts loaded from assets, and fetching each job's logo in the background. getView
 * fills a row, starts a spinning placeholder and records in imageViews which logo link that row's
 * ImageView now waits for. The imageLoaded handler later receives an index, looks up the loaded
 * bitmap and fills every ImageView whose recorded link matches the bitmap's id. imageViews is the
 * state that getView and the handler share.
 */
package com.talrevo.securitycleared.Provider;

import android.content.Context;
import android.graphics.Color;
import android.graphics.Typeface;
import android.os.Handler;
import android.os.Message;
import android.text.Html;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.RotateAnimation;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.talrevo.securitycleared.R;

import java.io.IOException;
import java.util.Hashtable;

public class JobResultAdapter extends ArrayAdapter<JobResult>
{

	private Typeface _faceBold;
	private Typeface _faceRegular;
	/**
	 * The same array given to the superclass, indexed directly by getView's position.
	 */
	private JobResult[] items;
	private Context context;

	private JobProvider _provider;

	private int[] colors = new int[] { Color.WHITE, 0xFFEDF5DF };

	public JobResultAdapter(Context context, int textViewResourceId,
			JobResult[] objects)
	{
		super(context, textViewResourceId, objects);
		this.items = objects;
		this.context = context;
		_provider = new JobProvider(context);

		// Both typefaces are created once per adapter, so getView only applies them; the asset
		// file names come from string resources.
		_faceBold = Typeface.createFromAsset(getContext().getAssets(),
				getContext().getString(R.string.tyeface_bold));
		_faceRegular = Typeface.createFromAsset(getContext().getAssets(),
				getContext().getString(R.string.typeface_regular));
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent)
	{
		View v = convertView;
		if (v == null)
		{
			LayoutInflater vi = (LayoutInflater) getContext().getSystemService(
					Context.LAYOUT_INFLATER_SERVICE);
			// A null parent is passed, so the row is inflated without parent layout params; later
			// calls reuse it through convertView.
			v = vi.inflate(R.layout.result_item, null);
		}
		
		JobResult o = items[position];
		if (o != null)
		{
			TextView txtJobResultTitle = (TextView) v
					.findViewById(R.id.txtJobResultTitle);
			txtJobResultTitle.setTypeface(_faceBold);

			TextView txtJobResultLocation = (TextView) v
					.findViewById(R.id.txtJobResultLocation);
			txtJobResultLocation.setTypeface(_faceRegular);

			TextView txtSCLevel = (TextView) v
					.findViewById(R.id.txtSecurityLevel);
			txtSCLevel.setTypeface(_faceRegular);

			if (txtJobResultTitle != null)
			{
				txtJobResultTitle.setText(o.getTitle());
			}
			if (txtJobResultLocation != null)
			{
				// Html.fromHtml turns the b tag into styled text, so "<b>Location:</b> Leeds"
				// shows the label in bold and the place name in plain text.
				String result = "<b>Location:</b> " + o.getLocation();
				txtJobResultLocation.setText(Html.fromHtml(result));
			}
			if (txtSCLevel != null)
			{
				String result = "<b>Clearance:</b> " + o.getSCLevel();
				txtSCLevel.setText(Html.fromHtml(result));
			}

			ImageView ivLogo = (ImageView) v.findViewById(R.id.imgLogo);
			if (ivLogo != null)
			{
				if (o.getLogoLink() != null && o.getLogoLink().length() > 0)
				{
					try
					{
						// Asynch call to get image
						ivLogo.setImageResource(R.drawable.progress_circular_indeterminate_black);
						// The placeholder spins about its own centre (0.5 of its width and
						// height), one turn per 1000 ms, and repeats until clearAnimation is
						// called by the handler or by the branch for jobs without a logo.
						RotateAnimation rotateAnim = new RotateAnimation(0, 360,
								Animation.RELATIVE_TO_SELF, 0.5f,
								Animation.RELATIVE_TO_SELF, 0.5f);
						rotateAnim.setRepeatCount(Animation.INFINITE);
						rotateAnim.setDuration(1000);
						ivLogo.setAnimation(rotateAnim);
						if (o.getLogoLink() != null)
						{
							// Each view is mapped to the logo link it now waits for, so the
							// handler fills every view still showing that link and none reused
							// for another job.
							imageViews.put(ivLogo, o.getLogoLink());
							JobProvider provider = new JobProvider(context);
							provider.getImageAsynch(o.getLogoLink(), true,
									imageLoaded);
						}
					} catch (IOException e)
					{
						e.printStackTrace();
					}
				}
				else
				{
					// A recycled row whose new job has no logo drops its mapping, so a later
					// download for the old link does not fill it, and loses the previous spinner
					// and image.
					imageViews.remove(ivLogo);
					ivLogo.clearAnimation();
					ivLogo.setImageDrawable(null);
				}
			}
		}
		return v;
	}

	private Hashtable<ImageView, String> imageViews = new Hashtable<ImageView, String>();

	/**
	 * The no-argument Handler binds to the Looper of the thread that constructs the adapter, so
	 * handleMessage runs on that thread; a negative what is ignored.
	 */
	private Handler imageLoaded = new Handler()
	{

		@Override
		public void handleMessage(Message msg)
		{
			int idx = msg.what;
			if (idx >= 0)
			{
				// The bitmap is found by its index in _provider's loaded images, and its id is
				// compared with each recorded link, so one message fills every row waiting for the
				// same link.
				BitmapWithID bmp = _provider.getLoadedImageAt(idx);
				for (ImageView ivLogo : imageViews.keySet())
					if (imageViews.get(ivLogo).equals(bmp.get_id()))
					{
						ivLogo.clearAnimation();
						ivLogo.setImageBitmap(bmp.get_bitmap());
						ivLogo.invalidate();
					}
			}
		}

	};

}
