/*
 * Holds one feed entry's fields for RSSAdapter, with plain getters and setters. The decode flag,
 * off by default, makes get_description and get_summary strip HTML through Html.fromHtml on each
 * read, while the stored strings stay as set. Other fields are returned unchanged. toString
 * returns the title, or null when none is set.
 */
package com.talrevo.securitycleared.Provider;

import android.text.Html;

import java.util.Date;

public class RSSItem
{
	private boolean c_blnDecodeHtml = false;
	private String c_title;
	private String c_link;
	private String c_description;
	private String c_creator;
	private String c_summary;
	private String c_guid;
	/**
	 * Held as given; RSSAdapter shows it in GMT and blanks the field when it is null.
	 */
	private Date c_date;
	private String c_source;
	private String c_category;
	private String c_imageuri;

	public boolean get_decodeHtml()
	{
		return c_blnDecodeHtml;
	}

	public void set_decodeHtml(boolean value)
	{
		this.c_blnDecodeHtml = value;
	}

	public String get_title()
	{
		return c_title;
	}

	public void set_title(String value)
	{
		this.c_title = value;
	}

	public String get_link()
	{
		return c_link;
	}

	public void set_link(String value)
	{
		this.c_link = value;
	}

	public String get_description()
	{
		// Decodes on every call while the stored value stays raw; "A &amp; <b>B</b>" is returned
		// as "A & B".
		if (c_description != null && c_blnDecodeHtml)
		{
			return Html.fromHtml(c_description).toString();
		} else
		{
			return c_description;
		}
	}

	public void set_description(String value)
	{
		this.c_description = value;
	}

	public String get_summary()
	{
		// The same on-read decoding as get_description, applied to the summary; with the flag off
		// or a null summary, the raw value is returned.
		if (c_summary != null && c_blnDecodeHtml)
		{
			return Html.fromHtml(c_summary).toString();
		} else
		{
			return c_summary;
		}
	}

	public void set_summary(String value)
	{
		this.c_summary = value;
	}

	public String get_creator()
	{
		return c_creator;
	}

	public void set_creator(String value)
	{
		this.c_creator = value;
	}

	public Date get_date()
	{
		return c_date;
	}

	public void set_date(Date value)
	{
		this.c_date = value;
	}

	public String get_guid()
	{
		return c_guid;
	}

	public void set_guid(String value)
	{
		this.c_guid = value;
	}

	public String get_category()
	{
		return c_category;
	}

	public void set_category(String value)
	{
		this.c_category = value;
	}

	public String get_source()
	{
		return c_source;
	}
	
	public void set_source(String value)
	{
		this.c_source = value;
	}

	
	public String get_imageuri()
	{
		return c_imageuri;
	}
	
	public void set_imageuri(String value)
	{
		this.c_imageuri = value;
	}
	
	@Override
	public String toString()
	{
		return this.c_title;
	}
}
