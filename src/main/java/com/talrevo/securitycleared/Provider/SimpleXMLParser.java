package com.talrevo.securitycleared.Provider;

import android.util.Log;
import android.util.Xml;

import java.io.InputStream;
import java.net.URL;
import java.util.ArrayList;
import java.util.Hashtable;

import org.xmlpull.v1.XmlPullParser;

/**
 * Reads every element with a given tag name, wherever it sits in the document. Each one becomes a
 * Hashtable of its attributes and of the text of each child element (CDATA included, an empty
 * child as ""), keyed by the child's name. A failed download or parse is logged, and the results
 * read before it are kept.
 */
public class SimpleXMLParser
{
	private ArrayList<Hashtable<String, String>> c_alResults = new ArrayList<Hashtable<String, String>>();

	public ArrayList<Hashtable<String, String>> getResults()
	{
		return c_alResults;
	}

	public void parseData(URL url, String strTag)
	{
		InputStream is = null;
		try {
			is = url.openStream();
			parseData(is, strTag);
		} catch (Exception e) {
			Log.e("SimpleXMLParser", e.toString());
		} finally {
			try { is.close(); } catch (Exception e) { /* ignore it */ }
		}
	}

	public void parseData(InputStream is, String strTag)
	{
		try {
			XmlPullParser xpp = Xml.newPullParser();
			xpp.setInput(is, null);

			Hashtable<String, String> h = null;
			int intTagDepth = 0;
			String strChild = null;
			StringBuilder sbText = null;

			for (int event = xpp.getEventType(); event != XmlPullParser.END_DOCUMENT; event = xpp.nextToken())
			{
				if (event == XmlPullParser.START_TAG)
				{
					if (h == null && xpp.getName().equals(strTag))
					{
						h = new Hashtable<String, String>();
						intTagDepth = xpp.getDepth();
						for (int i = 0; i < xpp.getAttributeCount(); i++)
							h.put(xpp.getAttributeName(i), xpp.getAttributeValue(i));
					}
					else if (h != null && xpp.getDepth() == intTagDepth + 1)
					{
						strChild = xpp.getName();
						sbText = new StringBuilder();
					}
				}
				else if ((event == XmlPullParser.TEXT || event == XmlPullParser.CDSECT || event == XmlPullParser.ENTITY_REF) && sbText != null)
				{
					sbText.append(xpp.getText());
				}
				else if (event == XmlPullParser.END_TAG && h != null)
				{
					if (xpp.getDepth() == intTagDepth)
					{
						c_alResults.add(h);
						h = null;
					}
					else if (xpp.getDepth() == intTagDepth + 1)
					{
						h.put(strChild, sbText.toString());
						sbText = null;
					}
				}
			}
		} catch (Exception e) {
			Log.e("SimpleXMLParser", e.toString());
		}
	}
}
