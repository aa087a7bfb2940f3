/*
 * Shows recipes as a swipeable pager of cards. The recipes come from a recipe API, and the
 * launching intent picks the source: a deep link, bookmarks, a search or a direct URL. onCreate
 * sets up the views and ads, then calls onNewIntent. onNewIntent shows the loading state, may show
 * a tutorial or an interstitial first, and ends in loadRecipes. loadRecipes resolves the URL and
 * calls fetchRecipes, whose filtered result goes to RecipeAdapter, which builds one fragment per
 * item. requestStarted and deepLinkPending stop a second load; checkedRecipes supplies bookmark
 * flags when pages are built; currentPosition survives recreation through the saved bundle.
 */
package ixnevel.rezepte;

import android.app.SearchManager;
import android.content.Context;
import android.content.Intent;
import android.content.res.Configuration;
import android.graphics.Color;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.text.TextUtils;
import android.util.Log;
import android.view.Gravity;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentStatePagerAdapter;
import androidx.viewpager.widget.PagerAdapter;
import androidx.viewpager.widget.ViewPager;

import com.google.android.gms.ads.AdError;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdSize;
import com.google.android.gms.ads.AdView;
import com.google.android.gms.ads.FullScreenContentCallback;
import com.google.android.gms.ads.LoadAdError;
import com.google.android.gms.ads.interstitial.InterstitialAd;
import com.google.android.gms.ads.interstitial.InterstitialAdLoadCallback;

import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.ResponseBody;

import grill.rezepte.bbq.R;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;
import retrofit2.Retrofit;
import app.network.converter.GsonConverterFactory;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Random;

import org.jsoup.Jsoup;
import org.jsoup.nodes.Document;
import org.jsoup.nodes.Element;
import org.jsoup.select.Elements;

import app.api.ApiService;
import app.model.BookmarkHelper;
import app.model.Recipe;
import app.model.RecipeResponse;
import ixnevel.rezepte.ads.AdManager;
import ixnevel.rezepte.ads.AdsConfig;
import ixnevel.rezepte.dialogs.FastAccessDialog;
import ixnevel.rezepte.util.AppUtils;

/**
 * The interfaces tie it to its helpers: page-change events drive the page indicator, clicks serve
 * the retry button, onResult (StringCallback) jumps to a recipe by title, and getRecipes
 * (RecipeSource) exposes the loaded list.
 */
public class RecipeListActivity extends AppCompatActivity implements
		ViewPager.OnPageChangeListener, View.OnClickListener, StringCallback, RecipeSource {

	/**
	 * No initializer, so this is 0, distinct from STATE_RETRY 1 and STATE_CONTENT 2, which
	 * showState compares against.
	 */
	private static int STATE_LOADING;

	private static int STATE_RETRY = 1;

	private static int STATE_CONTENT = 2;

	private LinearLayout loadingLayout;
	private LinearLayout retryLayout;
	private LinearLayout contentLayout;
	private RecipeAdapter adapter;
	private ViewPager pager;
	private AdView bannerAdView;
	private RelativeLayout bannerContainer;

    private AdRequest adRequest;

	private int currentPosition = 0;

	private String searchQuery;

	/**
	 * Set once fetchRecipes has enqueued a call and cleared again only on a failed or empty-bodied
	 * response, so retry can load again while a good load blocks further ones.
	 */
	boolean requestStarted = false;

	/**
	 * Serving count from the "num_servings" extra, 0 when absent; each RecipeFragment receives it
	 * as "customNumServings".
	 */
	private int numServings;


	/**
	 * Recipe id to bookmark flag, filled from stored bookmarks in loadRecipes and updated by
	 * setRecipeChecked; getItem reads it to mark each recipe before building its page.
	 */
	private HashMap<String, Boolean> checkedRecipes = new HashMap<>();

	private List<String> bookmarkedIds = new ArrayList<>();

	private boolean hideQuickAccess;
	/**
	 * True from the start of a deep-link lookup until its onPostExecute, so loadRecipes returns
	 * early for callers that arrive meanwhile.
	 */
	private boolean deepLinkPending;

	/**
	 * Returns true once a background lookup has started, which tells loadRecipes to stop. An
	 * intent without data makes getData() return null, and the resulting exception lands in the
	 * catch, so the normal extras are used instead.
	 */
	private boolean handleDeepLink(Intent intent) {

		if (intent == null) {
			return false;
		}

		try {
			String url = intent.getData().getPath();

			if(TextUtils.isEmpty(url)) {
				return false;
			}

			deepLinkPending = true;

			// Only the path of the incoming link is kept; it is re-rooted on the fixed web host
			// before the page is downloaded.
			url = "https://recipes.example" + url;

			// The page download and HTML parsing run off the main thread; onPostExecute then
			// continues on the main thread, where touching the action bar and starting Retrofit
			// are allowed.
			new AsyncTask<String, Void, String>() {

				// Written on the background thread from the name meta tag and read in
				// onPostExecute for the title.
				private String recipeName;

				@Override
				protected String doInBackground(String... args) {

					String url = args[0];

					try {
						Request req = new Request.Builder().url(url).build();
						OkHttpClient client = new OkHttpClient();
						okhttp3.Response response = client.newCall(req).execute();
						// Only a 200 response is parsed; any other response is closed here and the
						// task yields null.
						if (response != null && response.code() == 200) {

							ResponseBody body = response.body();

							String html = body.string();

							if(TextUtils.isEmpty(html)) {
								return null;
							}

							String recipeId = null;
							String nameTag = null;

							// an error on one meta tag stops reading the remaining tags
							try {
								Document doc = Jsoup.parse(html);
								Elements metaTags = doc.select("meta");
								// Tags are read in document order, so a later tag overrides url.
								// For example, an id tag followed by a url tag leaves the url
								// tag's content as the result.
								for (Element tag : metaTags) {

									if(TextUtils.equals("rdtrecipe:id", tag.attr("property"))) {
										recipeId = tag.attr("content");
										List<String> ids = new ArrayList<>();
										ids.add(recipeId);

										// A single recipe id is wrapped in a one-element list and
										// turned into the webhook URL.
										url = RecipeUrls.getRecipesWebHookUrl(ids, getApplicationContext());
									}

									if (TextUtils.equals("rdtrecipe:name", tag.attr("property"))) {
										nameTag = tag.attr("content");

										recipeName = nameTag;
									}

									if (TextUtils.equals("rdtrecipe:ids", tag.attr("property"))) {

										String idsStr = tag.attr("content");

										// Splits on plain commas, so "12,34" becomes ["12", "34"];
										// any spaces after the commas are kept in the ids.
										String[] ids = idsStr.split(",");

										List<String> idsList = new ArrayList<>(Arrays.asList(ids));

										url = RecipeUrls.getRecipesWebHookUrl(idsList, getApplicationContext());
									}

									if (TextUtils.equals("rdtrecipe:url", tag.attr("property"))) {
										url = tag.attr("content");
									}
								}
							} catch(Exception e) {
								e.printStackTrace();
							}

							// A result needs the name tag. url starts as the page address, so a
							// page with a name tag but no id, ids or url tags returns that page
							// address itself.
							if(!TextUtils.isEmpty(nameTag) && !TextUtils.isEmpty(url)) {

								try {
									// Logging is wrapped so a failure there cannot drop the URL
									// that was found.
									MainApplication.getInstance().logDeepLink(nameTag, url, getApplicationContext());
								} catch(Exception e) {
									e.printStackTrace();
								}

								return url;
							}
						} else if (response != null) {
							response.close();
						}
					} catch (Exception e) {
						e.printStackTrace();
					}
					return null;
				}
				@Override
				protected void onPostExecute(String url) {

					// With no URL the user gets a toast; the pending flag is still cleared and
					// fetchRecipes is still reached below.
					if(TextUtils.isEmpty(url)) {
						Toast.makeText(getApplicationContext(), R.string.message_no_recipes_found, Toast.LENGTH_SHORT).show();
					}

					getSupportActionBar().setTitle(recipeName);

					deepLinkPending = false;
					fetchRecipes(url);
				}

			}.execute(url);

			return true;

		} catch (Exception e) {
			return false;
		}
	}

	private void setupBannerAd() {

		RelativeLayout relativeLyt = findViewById(R.id.relativeLyt);

		bannerContainer = relativeLyt;
		FrameLayout frameLayoutBanner = relativeLyt.findViewById(R.id.frame_layout_banner);

		String bannerId = AdManager.getInstance().getBannerListAdUnitId();
		AdSize adSize = AdManager.getInstance().getBannerAdSize(this);
		frameLayoutBanner.getLayoutParams().height = AppUtils.dpToPixels(this, adSize.getHeight());
		bannerAdView = new AdView(getApplicationContext());

		bannerAdView.setId(R.id.adView);
		bannerAdView.setAdUnitId(bannerId);

		frameLayoutBanner.addView(bannerAdView);

		bannerAdView.setAdSize(adSize);

		adRequest = AppUtils.buildAdRequest();
        bannerAdView.loadAd(adRequest);
	}

	/**
	 * synchronized, together with requestStarted and deepLinkPending, keeps the several callers
	 * (onNewIntent, interstitial dismissal or show failure, ad load failure, ad timer) from
	 * starting a second fetch or deep-link lookup once one is under way.
	 */
	private synchronized void loadRecipes() {

		if (requestStarted || deepLinkPending) {
			return;
		}

		// Returns below when the intent turns out to be a deep link, which then sets
		// deepLinkPending true again.
		deepLinkPending = false;
		Intent intent = getIntent();

		if(handleDeepLink(intent)) {
			return;
		}

		// Bookmarked ids are marked checked before any page exists, so getItem flags them when the
		// first fragments are built.
		bookmarkedIds = BookmarkHelper.getBookmarkedRecipeIds(this);
		for(String id : bookmarkedIds) {
			checkedRecipes.put(id, true);
		}

		String url = null;

		// The intent's kind is checked in order: bookmarks, then a search action, then a non-empty
		// "url" extra. The first match sets the URL and the toolbar title.
		if (intent.getBooleanExtra("load_bookmarked_recipes",false)) {
			getSupportActionBar().setTitle(R.string.bookmarked);
			url = RecipeUrls.getRecipesUrl(bookmarkedIds, this);

			try {
				MainApplication.getInstance().logBookmarksOpened(getApplicationContext());
			} catch(Exception e) {
				e.printStackTrace();
			}

		} else if (Intent.ACTION_SEARCH.equals(intent.getAction())) {
			searchQuery = intent.getStringExtra(SearchManager.QUERY);

			getSupportActionBar().setTitle(getString(R.string.search_title, searchQuery));
			url = RecipeUrls.getSearchUrl(searchQuery, getApplicationContext());

			try {
				MainApplication.getInstance().logSearch(searchQuery, getApplicationContext());
			} catch(Exception e) {
				e.printStackTrace();
			}

		} else if (!TextUtils.isEmpty(intent.getStringExtra("url"))) {

			url = intent.getStringExtra("url");
			numServings = intent.getIntExtra("num_servings", 0);
			String title = getIntent().getStringExtra("title");
			if (!TextUtils.isEmpty(title)) {
				getSupportActionBar().setTitle(title);
			}

			try {
				MainApplication.getInstance().logRecipeListOpened(url, getApplicationContext());
			} catch(Exception e) {
				e.printStackTrace();
			}
		}

		// Read here rather than in onCreate; onCreateOptionsMenu uses it to decide whether to
		// inflate the quick-access menu.
		hideQuickAccess = intent.getBooleanExtra("hide_quick_access", false);

		fetchRecipes(url);
	}

	/**
	 * House promotion view shown instead of an ad banner; it is built once and cleared to null by
	 * removeAds so the next showPromoBanner builds it again.
	 */
	private RelativeLayout promoBanner;

	/**
	 * Shares the banner frame and the adView id with setupBannerAd, sizing the frame to 60dp.
	 * Content is chosen at random: half the time a share-with-friends prompt, otherwise one of two
	 * store listings.
	 */
	private void showPromoBanner() {

		RelativeLayout relativeLyt = findViewById(R.id.relativeLyt);

		bannerContainer = relativeLyt;
		FrameLayout frameLayoutBanner = relativeLyt.findViewById(R.id.frame_layout_banner);
		int promoSize = AppUtils.dpToPixels(this, 60);
		frameLayoutBanner.getLayoutParams().height = promoSize;

		if (promoBanner == null) {

			promoBanner = new RelativeLayout(this);
			promoBanner.setId(R.id.adView);

			ImageView iconImg = new ImageView(this);
			iconImg.setPadding(20, 5, 5, 5);
			RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, promoSize);

			promoBanner.setLayoutParams(params);

			promoBanner.setGravity(Gravity.CENTER_VERTICAL);
			promoBanner.setPadding(20, 0, 0, 0);
			promoBanner.setBackgroundColor(Color.WHITE);

			TextView descTxt = new TextView(this);
			descTxt.setTextAppearance(this, android.R.style.TextAppearance_Medium);
			descTxt.setPadding(150, 5, 5, 5);

			String lang = Locale.getDefault().getLanguage();

			Random rand = new Random();


			boolean showMyOrDrink = rand.nextBoolean();
			if (showMyOrDrink) {

				String packageName = AppUtils.getAppPackageName(this);
				// The first listing is offered only when the running package id does not begin
				// with that listing's own prefix; with a null package id the other listing is
				// shown.
				boolean showCookApp = rand.nextBoolean() && packageName != null
						&& !packageName.startsWith("rezepte.kochen");

				if (showCookApp) {

					descTxt.setText("Mehr Rezepte");

					promoBanner.setOnClickListener(new View.OnClickListener() {
						@Override
						public void onClick(View v) {
							AppUtils.openStoreListing("rezepte.kochen.free", RecipeListActivity.this, "rk");
						}
					});

					iconImg.setBackgroundResource(R.drawable.cook_ic_launcher);

				} else {

					descTxt.setText("Trink Wasser App");

					promoBanner.setOnClickListener(new View.OnClickListener() {
						@Override
						public void onClick(View v) {
							AppUtils.openStoreListing("drink.water.reminder.aquarium", RecipeListActivity.this, "rk");
						}
					});

					iconImg.setBackgroundResource(R.drawable.water_ic_launcher);
				}

			} else {

				descTxt.setText("Mit Freunden teilen");

				promoBanner.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						AppUtils.tellAFriend(RecipeListActivity.this);
					}
				});

				iconImg.setBackgroundResource(R.drawable.ic_launcher);
			}

			promoBanner.addView(iconImg);

			promoBanner.addView(descTxt);

			frameLayoutBanner.addView(promoBanner, params);
		}
	}

	/**
	 * Retrofit delivers both callbacks on the main thread, so showState and the adapter can be
	 * touched directly. url is passed whole to fetchCategories, not joined to the base URL's path.
	 */
	private void fetchRecipes(String url) {

		Retrofit retrofit = new Retrofit.Builder()
			.baseUrl("https://api.recipes.example")
			.addConverterFactory(GsonConverterFactory.createDefault())
			.build();

		Call<RecipeResponse> recipesCall = retrofit.create(ApiService.class).fetchCategories(url);

		recipesCall.enqueue(new Callback<RecipeResponse>() {
			@Override
			public void onResponse(Call<RecipeResponse> call, Response<RecipeResponse> response) {

				if(response.body() != null && response.body().getRecipes() != null) {

					List<Recipe> recipes = response.body().getRecipes();

					boolean promoCardsEnabled = AdsConfig.isPromoCardsEnabled(getApplicationContext());

					List<Recipe> removedRecipes = new ArrayList<Recipe>();

					// Builds a removal list instead of removing inside the loop, which would break
					// the iteration. A hidden promo card can be listed twice; removeAll handles
					// that. For example, with [A, B hidden, C promo] and promo cards off, [B, C]
					// is removed and [A] remains.
					for(Recipe recipe : recipes) {

						if(recipe.isHidden()) {
							removedRecipes.add(recipe);
						}

						if(recipe.isPromoApp() || recipe.isPromoWebsite()) {
							if(!promoCardsEnabled) {
								removedRecipes.add(recipe);
							}
						}
					}

					recipes.removeAll(removedRecipes);

					// An empty result after filtering closes the screen rather than showing an
					// empty pager; a search with no hits is logged first.
					if(recipes.isEmpty()) {

						Toast.makeText(getApplicationContext(), R.string.message_no_recipes_found, Toast.LENGTH_SHORT).show();

						try {
							if (!TextUtils.isEmpty(searchQuery)) {
								MainApplication.getInstance().logSearchNoResults(searchQuery, getApplicationContext());
							}
						} catch(Exception e) {
							e.printStackTrace();
						}

						finish();
					}
					else {
						adapter.addRecipes(recipes);
						showState(STATE_CONTENT);
					}
				}
				else {

					// A response without a body or recipe list is treated like a network failure:
					// the guard is reset so the retry button can start a new fetch.
					requestStarted = false;
					showState(STATE_RETRY);
				}
			}

			@Override
			public void onFailure(Call<RecipeResponse> call, Throwable t) {

				Log.e("ggg", t.toString());
				requestStarted = false;
				showState(STATE_RETRY);
			}
		});

		// Set after enqueue, yet before either callback, because those are posted to the main
		// thread that is running this method.
		requestStarted = true;
	}

	public static void startBookmarked(Context context) {
		Intent intent = new Intent(context, RecipeListActivity.class);
		intent.putExtra("load_bookmarked_recipes", true);
		context.startActivity(intent);
	}

	/**
	 * The url argument is put in a one-element id list and passed to getRecipesWebHookUrl. The
	 * resulting string becomes the "url" extra that loadRecipes reads.
	 */
	public static void startWithUrl(Context context, String url, String title, int numServings, boolean hideQuickAccess) {
		Intent intent = new Intent(context, RecipeListActivity.class);

		List<String> idList = new ArrayList<>();
		idList.add(url);

		url = RecipeUrls.getRecipesWebHookUrl(idList, context);

		intent.putExtra("url", url);
		intent.putExtra("title", title);
		intent.putExtra("num_servings", numServings);
		intent.putExtra("hide_quick_access", hideQuickAccess);

		context.startActivity(intent);
	}

	/**
	 * Passes url verbatim, with no num_servings or hide_quick_access extras, so they read as 0 and
	 * false.
	 */
	public static void startWithUrlAndTitle(Context context, String url, String title) {
		Intent intent = new Intent(context, RecipeListActivity.class);
		intent.putExtra("url", url);
		intent.putExtra("title", title);

		context.startActivity(intent);
	}

	/**
	 * Clears the banner frame and collapses it to height 0 so a following setupBannerAd or
	 * showPromoBanner starts from an empty frame.
	 */
	private void removeAds() {

		LinearLayout adsContainer = findViewById(R.id.rootViewLinear);
		FrameLayout frameLayoutBanner = adsContainer.findViewById(R.id.frame_layout_banner);

		if (bannerAdView != null) {
			bannerAdView.setVisibility(View.GONE);
			bannerAdView.destroy();
		}

		if (promoBanner != null) {
			promoBanner.setVisibility(View.GONE);
			promoBanner = null;
		}

		frameLayoutBanner.removeAllViews();
		frameLayoutBanner.getLayoutParams().height = 0;
	}

	/**
	 * Exactly one of the three layouts is visible after a known state; any other value leaves the
	 * layouts as they were.
	 */
	private void showState(int state) {

		if (state == STATE_LOADING) {

			loadingLayout.setVisibility(View.VISIBLE);
			retryLayout.setVisibility(View.GONE);
			contentLayout.setVisibility(View.GONE);

		} else if (state == STATE_RETRY) {

			loadingLayout.setVisibility(View.GONE);
			retryLayout.setVisibility(View.VISIBLE);
			contentLayout.setVisibility(View.GONE);

		} else if (state == STATE_CONTENT) {

			loadingLayout.setVisibility(View.GONE);
			retryLayout.setVisibility(View.GONE);
			contentLayout.setVisibility(View.VISIBLE);
		}
	}

	private void updatePageIndicator(int position) {

		if (pager == null || adapter == null) {
			return;
		}

		TextView textView = findViewById(R.id.pageIndicatorTxt);
		// Positions are 0-based, so the first of 5 pages passes 1 and 5 to the format string.
		String numOfStr = getString(R.string.recipe_num_of, position + 1, adapter.getCount());
		textView.setText(numOfStr);
	}

	@Override
	public void onPageSelected(int position) {
		currentPosition = position;

		updatePageIndicator(currentPosition);
	}

	@Override
	public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
	}

	@Override
	public void onPageScrollStateChanged(int state) {
	}

	public void exitActivity() {

		if (AppUtils.areAdsEnabled(this) && AdsConfig.shouldShowInterstitialListBack(this)) {
			showInterstitialAndFinish();
		} else {
			finish();
		}
	}

	/**
	 * Walks the adapter's list counting items until the first recipe whose title equals the given
	 * one, then scrolls there. A null title in the list throws and is caught, leaving the page
	 * unchanged.
	 */
	@Override
	public void onResult(String title) {

		try {
			int i = 0;
			for (Recipe recipe : adapter.recipes) {
				if (recipe.getTitle().equals(title)) {
					break;
				}

				i++;
			}

			currentPosition = i;
			pager.setCurrentItem(i, true);

			updatePageIndicator(i);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * containsKey is checked first because get on a missing id returns null, and unboxing that
	 * null to boolean would throw.
	 */
	public boolean isRecipeChecked(String recipeId) {
		return checkedRecipes != null && checkedRecipes.containsKey(recipeId) && checkedRecipes.get
			(recipeId);
	}

	//RecipeSource interface methods
	@Override
	public List<Recipe> getRecipes() {
		// Hands out the adapter's own list, so callers see recipes added later; null before
		// onCreate has built the adapter.
		if (adapter != null) {
			return adapter.recipes;
		}

		return null;
	}

	@Override
	public void onBackPressed() {

		if (AppUtils.areAdsEnabled(this) && AdsConfig.shouldShowInterstitialListBack(this)) {
			showInterstitialAndFinish();
		} else {
			super.onBackPressed();
		}
	}

	@Override
	public void onClick(View view) {

		// Retry reruns the whole onNewIntent path, including the tutorial and interstitial checks;
		// requestStarted was cleared on failure so loadRecipes proceeds.
		if (view.getId() == R.id.retryBtn) {
			onNewIntent(getIntent());
		}
	}

	@Override
	public void onConfigurationChanged(Configuration newConfig) {

		super.onConfigurationChanged(newConfig);

		// Preloads the back-navigation interstitial again after a configuration change when that
		// ad is configured.
		if (AppUtils.areAdsEnabled(this) && AdsConfig.shouldShowInterstitialListBack(this)) {
			AdManager.getInstance().preloadListInterstitial(this);
		}
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {

		super.onCreate(savedInstanceState);

		setContentView(R.layout.activity_recipe_list);

		// Runs before the state layouts are looked up; it only touches the banner frame.
		updateAds();

		loadingLayout = findViewById(R.id.loadingLyt);
		retryLayout = findViewById(R.id.retryLyt);
		contentLayout = findViewById(R.id.contentLyt);
		findViewById(R.id.retryBtn).setOnClickListener(this);

		Toolbar toolbar = findViewById(R.id.toolbar);
		setSupportActionBar(toolbar);

		getSupportActionBar()
			.setDisplayHomeAsUpEnabled(true);
		getSupportActionBar()
			.setDisplayShowHomeEnabled(true);

		adapter = new RecipeAdapter(getSupportFragmentManager(), new ArrayList<Recipe>());

		pager = findViewById(R.id.pager);
		// A negative margin equal to the card gap makes neighbouring pages overlap; two offscreen
		// pages are kept alive on each side.
		pager.setPageMargin(-getResources().getDimensionPixelSize(R.dimen.card_gap));
		pager.setOffscreenPageLimit(2);
		pager.setAdapter(adapter);

		if (savedInstanceState != null) {
			// The restored position is applied later, in addRecipes, once recipes exist to scroll
			// to.
			currentPosition = savedInstanceState.getInt("rezeptesammlung.viewpager.pos", 0);
		} else {
			currentPosition = 0;
		}

		// Initial loading goes through onNewIntent so first launch and later intents share one
		// path.
		this.onNewIntent(getIntent());
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {

		if (!hideQuickAccess) {
			getMenuInflater().inflate(R.menu.activity_recipe_list, menu);
		}
		return super.onCreateOptionsMenu(menu);
	}

	@Override
	protected void onDestroy() {
		// Releases the interstitial and destroys the banner before the views go away; the frame
		// lookup is wrapped because the layout may no longer hold the banner frame.
		AdManager.getInstance().releaseInterstitial();
		if (bannerAdView != null) {
			bannerAdView.destroy();
			bannerAdView = null;
		}

		try {
			FrameLayout frameLayout = findViewById(R.id.relativeLyt).findViewById(R.id.frame_layout_banner);
			frameLayout.removeAllViews();
		} catch (Exception e) {
			e.printStackTrace();
		}

		adRequest = null;

		super.onDestroy();
	}

	@Override
	protected void onNewIntent(Intent intent) {
		super.onNewIntent(intent);

		// Nothing starts on a screen that is already closing.
		if (isFinishing()) {
			return;
		}

		showState(STATE_LOADING);

		// The title comes from getIntent(), not the intent argument; a title containing the
		// daily-recipe phrase suppresses the navigation tutorial.
		String title = getIntent().getStringExtra("title");

		boolean showTutorial = true;

		if (!TextUtils.isEmpty(title) && title.contains("Rezept Des Tages")) {
			showTutorial = false;
		}

		boolean tutorialShown = showTutorial && TutorialNavigateRightDown.showIfNeeded(this, false);

		// With ads on, the second tutorial is checked only when the first was not shown, by
		// short-circuit. When either tutorial shows, no interstitial is used and loading starts at
		// once.
		if (AppUtils.areAdsEnabled(this) && !tutorialShown && !TutorialFastAccessList.showIfNeeded(this, false)) {
			if (AdsConfig.shouldShowInterstitialList(getApplicationContext())) {
				showInterstitialThenLoad();
			} else {
				if (AdsConfig.shouldShowInterstitialListBack(getApplicationContext())) {
					AdManager.getInstance().preloadListInterstitial(this);
				}
				loadRecipes();
			}
		} else {
			loadRecipes();
		}
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem menuItem) {

		int itemId = menuItem.getItemId();
		if (itemId == android.R.id.home) {
			exitActivity();
		} else if (itemId == R.id.menu_list_recipes) {
			// Opens the quick-access dialog over the same live list the pager shows.
			FastAccessDialog.show(this, adapter.recipes);

			try {
				MainApplication.getInstance().logEvent("fast_access_dialog", getApplicationContext());
			} catch(Exception e) {
				e.printStackTrace();
			}
		}

		return super.onOptionsItemSelected(menuItem);
	}

	@Override
	protected void onPause() {

		if (bannerAdView != null) {
			bannerAdView.pause();
		}

		super.onPause();
	}

	@Override
	protected void onResume() {

		super.onResume();

		if (bannerAdView != null) {
			bannerAdView.resume();
		}

		if (pager != null) {
			// The listener is set on every resume and drives the page indicator through
			// onPageSelected.
			pager.setOnPageChangeListener(this);
		}
	}

	@Override
	protected void onSaveInstanceState(Bundle bundle) {
		bundle.putInt("rezeptesammlung.viewpager.pos", currentPosition);
		super.onSaveInstanceState(bundle);
	}

	@Override
	protected void onStop() {
		super.onStop();
	}

	/**
	 * After updating the flag the options menu is rebuilt, which also reruns onCreateOptionsMenu.
	 */
	public void setRecipeChecked(String recipeId, boolean checked) {

		if (checkedRecipes != null) {
			checkedRecipes.remove(recipeId);
			checkedRecipes.put(recipeId, checked);
		}

		supportInvalidateOptionsMenu();
	}

	/**
	 * Does nothing when ads are disabled. Otherwise it clears the frame first so repeated calls do
	 * not stack views, then shows the house promo unless ads are limited, in which case it shows
	 * the ad banner.
	 */
	void updateAds() {
		if (!AppUtils.areAdsEnabled(this)) {
			return;
		}

		removeAds();

		if (!AppUtils.shouldLimitAds()) {
			showPromoBanner();
		} else {
			setupBannerAd();
		}
	}

	/**
	 * Fallback timer for showInterstitialThenLoad; each ad callback that starts loading cancels
	 * and clears it first.
	 */
	private CountDownTimer adTimer;
	/**
	 * Set when the list interstitial loads, so the timer's onFinish does not load recipes while
	 * the ad is showing; loading then follows dismissal or show failure.
	 */
	private boolean interstitialLoaded;

	/**
	 * Loading of recipes starts from whichever comes first: ad dismissal, ad show or load failure,
	 * or the timer. After fetchRecipes runs, requestStarted makes the later calls return early.
	 */
	void showInterstitialThenLoad() {
		FullScreenContentCallback fullScreenCallback = new FullScreenContentCallback() {
			@Override
			public void onAdDismissedFullScreenContent() {
				if (adTimer != null) {
					adTimer.cancel();
					adTimer = null;
				}
				loadRecipes();
			}

			@Override
			public void onAdFailedToShowFullScreenContent(@NonNull AdError adError) {
				super.onAdFailedToShowFullScreenContent(adError);
				if (adTimer != null) {
					adTimer.cancel();
					adTimer = null;
				}
				loadRecipes();
			}

			@Override
			public void onAdImpression() {
				super.onAdImpression();
			}

			@Override
			public void onAdShowedFullScreenContent() {
				MainApplication.getInstance().logInterstitialShown("List", getApplicationContext());
			}
		};
		InterstitialAdLoadCallback loadCallback = new InterstitialAdLoadCallback() {
			@Override
			public void onAdLoaded(@NonNull InterstitialAd interstitialAd) {
				interstitialLoaded = true;
				AdManager.getInstance().showInterstitial(RecipeListActivity.this, fullScreenCallback);
			}

			@Override
			public void onAdFailedToLoad(@NonNull LoadAdError loadAdError) {
				if (adTimer != null) {
					adTimer.cancel();
					adTimer = null;
				}
				loadRecipes();
			}
		};
		// fall back to loading the recipes if no interstitial arrived within 4 seconds
		adTimer = new CountDownTimer(4000, 4000) {
			@Override public void onTick(long millisUntilFinished) {}
			@Override public void onFinish() {
				// The finishing check keeps a late timer from fetching for a screen that is
				// closing.
				if (!interstitialLoaded && !isFinishing()) {
					loadRecipes();
				}
			}
		};
		adTimer.start();
		AdManager.getInstance().loadListInterstitial(this, loadCallback);
	}

	public void showShoppingListAdded(int itemsAdded) {

		Toast.makeText(getApplicationContext(), itemsAdded, Toast.LENGTH_SHORT).show();

		// The preference is switched on only the first time, when it is still disabled.
		if (AppUtils.isPreferenceDisabled(this, "PREF_FIRST_TIME_ADDED_TO_SHOPPING_LIST")) {
			AppUtils.enablePreference(this, "PREF_FIRST_TIME_ADDED_TO_SHOPPING_LIST");
		}
	}

	/**
	 * Without a loaded interstitial the screen closes at once; otherwise it closes when the ad is
	 * dismissed or fails to show.
	 */
	void showInterstitialAndFinish() {
		if (!AdManager.getInstance().isInterstitialLoaded()) {
			finish();
			return;
		}
		FullScreenContentCallback fullScreenCallback = new FullScreenContentCallback() {
			@Override public void onAdDismissedFullScreenContent() {
				finish();
			}
			@Override public void onAdFailedToShowFullScreenContent(@NonNull AdError adError) {
				finish();
			}
			@Override public void onAdImpression() {
				super.onAdImpression();
			}
			@Override public void onAdShowedFullScreenContent() {
				MainApplication.getInstance().logInterstitialShown("ListBack", getApplicationContext());
			}
		};
		AdManager.getInstance().showInterstitial(this, fullScreenCallback);
	}

	/**
	 * State adapter: pages far from view are destroyed and recreated through getItem, so each
	 * page's data travels in its arguments bundle, not in fragment fields.
	 */
	class RecipeAdapter extends FragmentStatePagerAdapter {

		private List<Recipe> recipes;

		public RecipeAdapter(FragmentManager fragmentManager, List<Recipe> items) {
			super(fragmentManager);
			recipes = items;
		}

		@Override
		public int getCount() {
			return recipes.size();
		}

		@Override
		public int getItemPosition(Object object) {

			// Fragments that are not RecipeFragment report POSITION_NONE, so every
			// notifyDataSetChanged rebuilds the promo pages. A recipe page keeps its place: its
			// recipe is rebuilt from JSON, so indexOf gives -1, which is POSITION_UNCHANGED.
			if (object instanceof RecipeFragment) {
				RecipeFragment recipeFragment = (RecipeFragment) object;
				return recipes.indexOf(recipeFragment.getRecipe());
			}

			return PagerAdapter.POSITION_NONE;
		}

		@Override
		public Fragment getItem(int pos) {

			if (recipes == null) {
				return null;
			}

			if (recipes.size() > pos) {

				Fragment fragment = null;
				Recipe recipe = recipes.get(pos);
				Bundle bundle = new Bundle();

				if(recipe.isRecipe()) {

					fragment = new RecipeFragment();

					// Bookmark state is copied onto the recipe each time its page is created, so a
					// page rebuilt after setRecipeChecked reflects the new flag.
					if (isRecipeChecked(recipe.getId())) {
						recipe.setBookmarked(true);
					} else {
						recipe.setBookmarked(false);
					}

					bundle.putInt("customNumServings", numServings);
					bundle.putString("recipe", recipe.toJson());
				}
				else if(recipe.isPromoApp()) {

					fragment = new PromoAppFragment();

					bundle.putString("package_name", recipe.getLink());
					bundle.putString("image_url", recipe.getImageUrl());
					bundle.putString("title", recipe.getTitle());
					bundle.putString("desc", recipe.getDescription());

				}
				else if(recipe.isPromoWebsite()) {

					fragment = new PromoWebsiteFragment();

					bundle.putString("url", recipe.getLink());
					bundle.putString("image_url", recipe.getImageUrl());
					bundle.putString("title", recipe.getTitle());
					bundle.putString("desc", recipe.getDescription());
				}

				fragment.setArguments(bundle);

				return fragment;
			}

			return null;
		}

		/**
		 * Appends to the shared list and notifies the pager so it learns the new count. It then
		 * scrolls to currentPosition, which may have been restored from a saved state, notifies
		 * again and refreshes the indicator.
		 */
		public void addRecipes(List<Recipe> recipeList) {

			this.recipes.addAll(recipeList);

			notifyDataSetChanged();

			pager.setCurrentItem(currentPosition, true);

			adapter.notifyDataSetChanged();

			updatePageIndicator(currentPosition);
		}
	}

}
