/*
 * Shows an array of RSSItem objects as list rows, filling title, description, date, author, source
 * and category views when the row layout has them, and loading each item's image in the
 * background. The constructor can first request every item's image through JobProvider.getImage.
 * imageViews records which image URI each ImageView waits for. The imageLoaded handler uses it to
 * put a loaded bitmap, found by the index in the message, into every view still waiting for that
 * URI.
 */
package com.talrevo.securitycleared.Provider;

import android.content.Context;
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

public class RSSAdapter extends ArrayAdapter<RSSItem>
{

	private Context c_actContext;
	private RSSItem[] items;
	private JobProvider objDP;
	/**
	 * The same layout id is given to the superclass and inflated in getView, so every row uses it.
	 */
	private int c_textViewResourceId;

	public RSSAdapter(Context context, int textViewResourceId,
			RSSItem[] objects, boolean blnPreCacheImages)
	{
		super(context, textViewResourceId, objects);
		this.c_actContext = context;
		this.items = objects;
		this.c_textViewResourceId = textViewResourceId;
		this.objDP = new JobProvider(context);
		
		// Pre-caching runs inside the constructor on the caller's thread, with one getImage call
		// per item that has an image URI; a failure for one item is printed and the loop goes on.
		if (blnPreCacheImages)
			PreCacheImages();
	}

	
	private void PreCacheImages()
	{	
		for (int i = 0; i < items.length; i++){
			RSSItem item = items[i];
			if (item.get_imageuri() != null)
			{
				try {
					objDP.getImage(item.get_imageuri(), true);
				} catch (IOException e) {
					e.printStackTrace();
				}
			}
		}
	}
	
	@Override
	public View getView(int position, View convertView, ViewGroup parent)
	{
		View v = convertView;
		if (v == null)
		{
			LayoutInflater vi = (LayoutInflater) getContext().getSystemService(
					Context.LAYOUT_INFLATER_SERVICE);
			v = vi.inflate(c_textViewResourceId, null);
		}
		RSSItem o = items[position];
		if (o != null)
		{
			TextView txtTitle = (TextView) v.findViewById(R.id.txtRSSTitle);
			TextView txtDescription = (TextView) v
					.findViewById(R.id.txtRSSDescription);
			TextView txtDate = (TextView) v.findViewById(R.id.txtRSSDate);

			TextView txtAuthor = (TextView) v.findViewById(R.id.txtRSSAuthor);
			TextView txtSource = (TextView) v.findViewById(R.id.txtRSSSource);
			TextView txtCategory = (TextView) v
					.findViewById(R.id.txtRSSCategory);

			ImageView imgImage = (ImageView) v.findViewById(R.id.imgRSSImage);

			// Each view is optional: a layout without, for example, txtRSSAuthor simply skips that
			// field.
			if (txtTitle != null)
			{
				// The title is rendered as HTML, while the description goes through
				// get_description, which decodes HTML only when the item's flag is set.
				txtTitle.setText(Html.fromHtml(o.get_title()));
			}
			if (txtDescription != null)
			{
				txtDescription.setText(o.get_description());
			}
			if (txtDate != null)
			{
				// A missing date blanks the field, so a recycled row does not keep the previous
				// item's date.
				if (o.get_date() != null)
					txtDate.setText(o.get_date().toGMTString());
				else
					txtDate.setText("");
			}

			if (txtAuthor != null)
			{
				txtAuthor.setText(o.get_creator());
			}
			if (txtSource != null)
			{
				txtSource.setText(o.get_source());
			}
			if (txtCategory != null)
			{
				txtCategory.setText(o.get_category());
			}

			if (imgImage != null)
			{
				if (o.get_imageuri() != null)
				{
					// The view is made visible first because a recycled row may have been hidden
					// by the branch for items without an image.
					try
					{
						// Asynch call to get image
						imgImage.setVisibility(View.VISIBLE);
						imgImage.setImageResource(R.drawable.progress_circular_indeterminate_black);
						RotateAnimation rotateAnim = new RotateAnimation(0, 360,
								Animation.RELATIVE_TO_SELF, 0.5f,
								Animation.RELATIVE_TO_SELF, 0.5f);
						rotateAnim.setRepeatCount(Animation.INFINITE);
						rotateAnim.setDuration(1000);
						imgImage.setAnimation(rotateAnim);
						// Each view is mapped to the image URI it now waits for, so the handler
						// fills every view still showing that URI and none reused for another item.
						imageViews.put(imgImage, o.get_imageuri());
						JobProvider provider = new JobProvider(c_actContext);
						provider.getImageAsynch(o.get_imageuri(), true,
								imageLoaded);
					} catch (IOException e)
					{
						e.printStackTrace();
					}
				} else
				{
					// INVISIBLE keeps the image's space in the layout; the mapping is dropped so a
					// late download for the previous URI does not fill this view.
					imageViews.remove(imgImage);
					imgImage.setVisibility(View.INVISIBLE);
				}
			}
		}
		return v;
	}

	private Hashtable<ImageView, String> imageViews = new Hashtable<ImageView, String>();

	/**
	 * The no-argument Handler binds to the Looper of the thread that builds the adapter, so
	 * bitmaps are set on that thread; a negative what is ignored.
	 */
	private Handler imageLoaded = new Handler()
	{

		@Override
		public void handleMessage(Message msg)
		{
			int idx = msg.what;
			if (idx >= 0)
			{
				BitmapWithID bmp = objDP.getLoadedImageAt(idx);
				for (ImageView imgImage : imageViews.keySet())
					if (imageViews.get(imgImage).equals(bmp.get_id()))
					{
						imgImage.clearAnimation();
						imgImage.setImageBitmap(bmp.get_bitmap());
						imgImage.invalidate();
					}
			}
		}

	};

}
