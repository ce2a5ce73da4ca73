/*
 * Robolectric tests for the content screens: the About page and the links it hands on, the Contact
 * buttons, advice articles and categories opened in AdviceDetail, and the Join page. Each test
 * drives a screen through its views, then checks the intent it starts or what its WebView loaded.
 */
package com.talrevo.securitycleared;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.view.View;
import android.webkit.WebView;
import android.widget.ListView;
import android.widget.TextView;

import java.io.IOException;
import java.io.InputStream;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowWebView;

@RunWith(RobolectricTestRunner.class)
public class ContentScreensTest
{
	@Before
	public void setUp()
	{
		Waits.standIn();
	}


	@Test
	public void aboutShowsItsPageAndHandsLinksOn() throws IOException
	{
		About about = Robolectric.buildActivity(About.class).setup().get();
		WebView page = about.findViewById(R.id.wvAbout);
		// The page is loaded from the app's assets. The test reads that same asset to make sure it
		// holds the mailto link checked next.
		assertEquals("file:///android_asset/Aboutus.html", shadowOf(page).getLastLoadedUrl());
		try (InputStream html = about.getAssets().open("Aboutus.html")) {
			assertTrue(new String(html.readAllBytes()).contains("mailto:contact@example.com"));
		}

		// Returning true means the WebView does not load the link itself. Instead the screen
		// starts an intent whose EXTRA_INTENT is a mail addressed from the link.
		assertTrue(shadowOf(page).getWebViewClient().shouldOverrideUrlLoading(page, "mailto:contact@example.com"));
		Intent mail = shadowOf(about).getNextStartedActivity().getParcelableExtra(Intent.EXTRA_INTENT);
		assertArrayEquals(new String[] { "contact@example.com" }, mail.getStringArrayExtra(Intent.EXTRA_EMAIL));

		// Any other URL is handed to a view intent for an outside browser.
		shadowOf(page).getWebViewClient().shouldOverrideUrlLoading(page, "http://localhost:8765/pages/about");
		Intent browser = shadowOf(about).getNextStartedActivity();
		assertEquals(Intent.ACTION_VIEW, browser.getAction());
		assertEquals("http://localhost:8765/pages/about", browser.getDataString());
	}

	@Test
	public void contactButtonsMapCallMailAndLink()
	{
		Contact contact = Robolectric.buildActivity(Contact.class).setup().get();
		// Map buttons start a geo: query built from that office's address.
		contact.findViewById(R.id.btnMapHongKong).performClick();
		assertEquals("geo:0,0?q=1 Example Road Hong Kong", shadowOf(contact).getNextStartedActivity().getDataString());

		contact.findViewById(R.id.btnCallSingapore).performClick();
		AlertDialog confirm = ShadowAlertDialog.getLatestAlertDialog();
		assertEquals("Call +6500000003 now?", shadowOf(confirm).getMessage().toString());
		// A call is only placed after the neutral button is pressed; it uses ACTION_CALL and a
		// tel: URI with the number named in the message.
		confirm.getButton(DialogInterface.BUTTON_NEUTRAL).performClick();
		Waits.until(() -> true);
		Intent call = shadowOf(contact).getNextStartedActivity();
		assertEquals(Intent.ACTION_CALL, call.getAction());
		assertEquals("tel:+6500000003", call.getDataString());

		contact.findViewById(R.id.btnEmail).performClick();
		Intent mail = shadowOf(contact).getNextStartedActivity().getParcelableExtra(Intent.EXTRA_INTENT);
		assertArrayEquals(new String[] { "contact@example.com" }, mail.getStringArrayExtra(Intent.EXTRA_EMAIL));

		// The two arrays pair up by index: each social button must open the URL in the string
		// resource at the same position.
		int[] links = { R.id.btnTwitter, R.id.btnFacebook, R.id.btnLinkedIn };
		int[] urls = { R.string.twitter_url_argos, R.string.facebook_url, R.string.linkedin_url };
		for (int i = 0; i < links.length; i++)
		{
			contact.findViewById(links[i]).performClick();
			assertEquals(contact.getString(urls[i]), shadowOf(contact).getNextStartedActivity().getDataString());
		}
	}

	@Test
	public void adviceArticlesListAndOpenAnArticle()
	{
		Advice advice = Robolectric.buildActivity(Advice.class).setup().get();
		// Three articles are expected, and each row's toString is the article title.
		ListView list = Waits.listed(advice, 3);
		assertEquals("What DV vetting involves", list.getAdapter().getItem(1).toString());

		// The article's creator and its HTML description travel as extras. Entities such as
		// "&amp;" stay escaped because the text is HTML.
		shadowOf(list).performItemClick(1);
		Intent article = shadowOf(advice).getNextStartedActivity();
		assertEquals(AdviceDetail.class.getName(), article.getComponent().getClassName());
		assertEquals("Careers Team", article.getStringExtra("creator"));
		assertTrue(article.getStringExtra("description").contains("plan ahead &amp; keep records"));

		AdviceDetail detail = Robolectric.buildActivity(AdviceDetail.class, article).setup().get();
		assertEquals("What DV vetting involves", ((TextView) detail.findViewById(R.id.txtTitle)).getText().toString());
		assertEquals("Careers Team", ((TextView) detail.findViewById(R.id.txtCreator)).getText().toString());
		assertTrue(detail.findViewById(R.id.txtTitle).isShown());
		assertTrue(detail.findViewById(R.id.txtCreator).isShown());
		// The description is loaded as data against the advice base URL resource, so relative
		// links inside it resolve against that address.
		ShadowWebView.LoadDataWithBaseURL body = shadowOf((WebView) detail.findViewById(R.id.wvContent)).getLastLoadDataWithBaseURL();
		assertEquals(detail.getString(R.string.advice_base_url), body.baseUrl);
		assertEquals(article.getStringExtra("description"), body.data);
	}

	@Test
	public void adviceCategoriesOpenTheirPagesUntilLoaded()
	{
		AdviceCategories categories = Robolectric.buildActivity(AdviceCategories.class).setup().get();
		ListView list = Waits.listed(categories, 3);
		assertEquals("Applying for jobs", list.getAdapter().getItem(1).toString());
		shadowOf(list).performItemClick(1);
		// A category row passes only a page URL in its url extra, with no article text.
		Intent page = shadowOf(categories).getNextStartedActivity();
		assertEquals("http://localhost:8765/advice/applying", page.getStringExtra("url"));

		// Given a url extra, AdviceDetail loads that page and shows a progress dialog while it
		// loads.
		AdviceDetail detail = Robolectric.buildActivity(AdviceDetail.class, page).setup().get();
		WebView view = detail.findViewById(R.id.wvContent);
		assertEquals("http://localhost:8765/advice/applying", shadowOf(view).getLastLoadedUrl());
		ProgressDialog loading = (ProgressDialog) ShadowDialog.getLatestDialog();
		assertTrue(loading.isShowing());
		// The test calls onPageFinished itself to stand for the end of loading; that closes the
		// dialog, and llForm is gone afterwards.
		shadowOf(view).getWebViewClient().onPageFinished(view, page.getStringExtra("url"));
		Waits.until(() -> !loading.isShowing());
		assertEquals(View.GONE, detail.findViewById(R.id.llForm).getVisibility());
	}

	@Test
	public void joinShowsTheJoinPage()
	{
		HomeJoin join = Robolectric.buildActivity(HomeJoin.class).setup().get();
		// The page loaded is the join_url string resource.
		assertEquals(RuntimeEnvironment.getApplication().getString(R.string.join_url),
				shadowOf((WebView) join.findViewById(R.id.wvContent)).getLastLoadedUrl());
		// On this screen the second menu label is drawn in white.
		assertEquals(Color.WHITE, ((TextView) join.findViewById(R.id.txtMenu2)).getCurrentTextColor());
	}
}
