/*
 * Fetches the settings with Retrofit and switches between the loading, retry and grid views,
 * showing exactly one at a time. onCreate wires the views, the footer buttons and the billing
 * listener, counts the launch and then calls loadSettings. A failed or bodiless response shows the
 * retry layout, whose button calls loadSettings again. On success, AdsConfig.saveConfig stores the
 * remote flags before the category grid is built and before updateAds queries AdsConfig for the
 * banner and the interstitial. A completed purchase removes the banner and rebuilds the options
 * menu.
 */
package ixnevel.rezepte;

import android.app.SearchManager;
import android.content.Intent;
import android.os.Bundle;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.SearchView;
import androidx.appcompat.widget.Toolbar;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.google.android.gms.ads.AdSize;
import com.google.android.gms.ads.AdView;
import com.google.android.gms.ads.interstitial.InterstitialAd;
import com.google.android.gms.ads.interstitial.InterstitialAdLoadCallback;

import grill.rezepte.bbq.R;

import java.util.ArrayList;

import app.api.ApiService;
import app.model.AppSettings;
import app.model.CategoryConfig;
import app.network.converter.GsonConverterFactory;
import ixnevel.rezepte.ads.AdManager;
import ixnevel.rezepte.ads.AdsConfig;
import ixnevel.rezepte.billing.BillingManager;
import ixnevel.rezepte.billing.PurchaseCallback;
import ixnevel.rezepte.dialogs.RatingHelper;
import ixnevel.rezepte.notifications.NotificationService;
import ixnevel.rezepte.util.AppUtils;
import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;
import retrofit2.Retrofit;

/**
 * Launcher and home screen: loads the remote settings and shows the categories as a grid of tiles
 * with the bookmarks and shopping list buttons in the footer.
 */
public class MainActivity extends AppCompatActivity {

    private View loadingLayout;
    private View retryLayout;
    private RecyclerView recyclerView;
    /**
     * Inflated once in onCreate and passed to every new CategoryAdapter.
     */
    private View footerView;
    /**
     * Null until loadBannerAd runs; removeBanner resets it to null.
     */
    private AdView bannerView;

    /**
     * Shows the given view and hides the other two; passing any other view hides all three.
     */
    private void showState(View shown) {
        loadingLayout.setVisibility(shown == loadingLayout ? View.VISIBLE : View.GONE);
        retryLayout.setVisibility(shown == retryLayout ? View.VISIBLE : View.GONE);
        recyclerView.setVisibility(shown == recyclerView ? View.VISIBLE : View.GONE);
    }

    /**
     * A new Retrofit instance is built on each call, including retries. enqueue runs the request
     * off the main thread, and the callbacks are delivered on Android's main thread.
     */
    private void loadSettings() {
        showState(loadingLayout);

        Retrofit retrofit = new Retrofit.Builder()
                .baseUrl("https://api.recipes.example")
                .addConverterFactory(GsonConverterFactory.createDefault())
                .build();

        retrofit.create(ApiService.class).fetchSettings(RecipeUrls.getCategoriesUrl(this))
                .enqueue(new Callback<AppSettings>() {
                    @Override
                    public void onResponse(Call<AppSettings> call, Response<AppSettings> response) {
                        // body() is null for an HTTP error status, so such responses show the
                        // retry screen just as a network failure does.
                        if (response.body() != null) {
                            showSettings(response.body());
                        } else {
                            showState(retryLayout);
                        }
                    }

                    @Override
                    public void onFailure(Call<AppSettings> call, Throwable t) {
                        showState(retryLayout);
                    }
                });
    }

    private void showSettings(AppSettings settings) {
        // This must run before updateAds further down, because updateAds asks AdsConfig for the
        // banner and interstitial decisions.
        AdsConfig.saveConfig(this, AppUtils.areAdsEnabled(this),
                settings.isInterstitialHomeEnabled(), settings.isInterstitialListEnabled(),
                settings.isInterstitialListBackEnabled(), settings.getMinOpenedTime(),
                settings.getMaxEveryXHours(), "", false, settings.isPromoCardsEnabled(),
                settings.isBanHomeEnabled(), settings.isBanListEnabled(),
                settings.isInterAfterRate(), false, settings.getForceMinVersionCode());

        // Categories that ask for more app opens than counted so far stay hidden.
        ArrayList<CategoryConfig> categories = new ArrayList<>();
        // Example: with an open count of 3, categories asking for 0 or 3 opens are shown and one
        // asking for 5 is not.
        int openCount = RatingHelper.getOpenCount(this);
        for (CategoryConfig category : settings.getCategories()) {
            if (category.getMinOpenedTimeOrZero() <= openCount) {
                categories.add(category);
            }
        }

        // A new adapter is built on each successful load, so a retry replaces the previous grid
        // completely.
        final CategoryAdapter adapter = new CategoryAdapter(null, footerView, null, null, categories);
        GridLayoutManager layoutManager = new GridLayoutManager(this, 2);
        // Big tiles and the footer take both columns.
        layoutManager.setSpanSizeLookup(new GridLayoutManager.SpanSizeLookup() {
            @Override
            public int getSpanSize(int position) {
                // Every other position takes one of the two columns, so two small tiles share a
                // row.
                return adapter.isPremiumPosition(position) ? 2 : 1;
            }
        });
        recyclerView.setLayoutManager(layoutManager);
        recyclerView.setAdapter(adapter);
        showState(recyclerView);

        // Ads and the rating prompt only follow a successful load; a failed load shows neither.
        updateAds();
        RatingHelper.showRatingIfNeeded(this);
    }

    private void updateAds() {
        // When ads are off, neither the banner nor the interstitial is requested.
        if (!AppUtils.areAdsEnabled(this)) {
            return;
        }
        if (AdsConfig.isBannerHomeAdsEnabled(this)) {
            loadBannerAd();
        }
        if (AdsConfig.shouldShowInterstitialHome(this)) {
            AdManager.getInstance().loadMainInterstitial(this, new InterstitialAdLoadCallback() {
                @Override
                public void onAdLoaded(InterstitialAd interstitialAd) {
                    // The loaded ad object is not used here; AdManager's showInterstitial is
                    // called with this activity as soon as loading finishes.
                    AdManager.getInstance().showInterstitial(MainActivity.this, null);
                }
            });
        }
    }

    private void loadBannerAd() {
        FrameLayout adContainerView = findViewById(R.id.frame_layout_banner);
        AdSize adSize = AdManager.getInstance().getBannerAdSize(this);
        // The container's height is set from the banner size, converted from dp to pixels, before
        // the AdView is added to it.
        adContainerView.getLayoutParams().height = AppUtils.dpToPixels(this, adSize.getHeight());

        // The application context is used for the AdView rather than the activity.
        bannerView = new AdView(getApplicationContext());
        bannerView.setId(R.id.adView);
        bannerView.setAdUnitId(AdManager.getInstance().getBannerMainAdUnitId());
        bannerView.setAdSize(adSize);
        adContainerView.addView(bannerView);
        bannerView.loadAd(AppUtils.buildAdRequest());
    }

    /**
     * Can be called when no banner exists: it still empties the container and sets its height to 0
     * so the space collapses.
     */
    private void removeBanner() {
        FrameLayout adContainerView = findViewById(R.id.frame_layout_banner);
        if (bannerView != null) {
            bannerView.destroy();
            bannerView = null;
        }
        adContainerView.removeAllViews();
        adContainerView.getLayoutParams().height = 0;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_main);

        Toolbar toolbar = findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);

        loadingLayout = findViewById(R.id.mainLoadingLyt);
        retryLayout = findViewById(R.id.mainRetryLyt);
        recyclerView = findViewById(R.id.categoriesRecycler);
        // Retrying calls loadSettings again, which first switches back to the loading view.
        findViewById(R.id.mainRetryBtn).setOnClickListener(v -> loadSettings());

        // Inflated without a parent; the grid adapter receives it and places it.
        footerView = getLayoutInflater().inflate(R.layout.main_footer, null);
        // The bookmarks list opens at once; the first time the tutorial is started above it.
        footerView.findViewById(R.id.mainBookmarksBtn).setOnClickListener(v -> {
            RecipeListActivity.startBookmarked(this);
            if (!TutorialBookmarks.isSeen(this)) {
                TutorialBookmarks.launch(this);
            }
        });
        footerView.findViewById(R.id.mainShoppingListBtn).setOnClickListener(
                v -> startActivity(new Intent(this, ShoppingListActivity.class)));

        // The purchased sku is ignored: any purchase drops the banner, and invalidateOptionsMenu
        // reruns onCreateOptionsMenu, which recomputes the remove-ads item's visibility.
        BillingManager.getInstance().addListener(sku -> {
            removeBanner();
            invalidateOptionsMenu();
        });

        // countLaunch runs before loadSettings, so showSettings reads the open count only after
        // this call.
        RatingHelper.countLaunch(this);
        NotificationService.updateSchedule(this);
        // The extra defaults to false when the intent does not carry it.
        if (getIntent().getBooleanExtra("rs.activities.EXTRA_OPEN_NOTIFICATION", false)) {
            NotificationService.markOpenedFromNotification(this);
        }
        AppUtils.saveLastOpenedTime(this);

        loadSettings();
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.activity_main, menu);
        // The remove-ads item is shown only while ads are enabled.
        menu.findItem(R.id.menu_remove_ads).setVisible(AppUtils.areAdsEnabled(this));

        SearchView searchView = (SearchView) menu.findItem(R.id.menu_search).getActionView();
        searchView.setOnQueryTextListener(new SearchView.OnQueryTextListener() {
            @Override
            public boolean onQueryTextSubmit(String query) {
                Intent intent = new Intent(MainActivity.this, RecipeListActivity.class);
                intent.setAction(Intent.ACTION_SEARCH);
                intent.putExtra(SearchManager.QUERY, query);
                startActivity(intent);
                return true;
            }

            @Override
            public boolean onQueryTextChange(String newText) {
                // Returning false leaves text changes to the SearchView's default behaviour.
                return false;
            }
        });
        return super.onCreateOptionsMenu(menu);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int itemId = item.getItemId();
        if (itemId == R.id.menu_settings) {
            AppUtils.openSettings(this);
        } else if (itemId == R.id.menu_remove_ads) {
            BillingManager.getInstance().purchaseRemoveAds(this, new PurchaseCallback() {
                @Override
                public void onSuccess() {
                }

                @Override
                public void onFailure() {
                    Toast.makeText(MainActivity.this, R.string.something_went_wrong_try_again, Toast.LENGTH_SHORT).show();
                }
            });
        }
        // super is called for every item, including the two handled above.
        return super.onOptionsItemSelected(item);
    }

    @Override
    protected void onDestroy() {
        // The banner and the billing connection are released before super.onDestroy().
        removeBanner();
        BillingManager.getInstance().disconnect();
        super.onDestroy();
    }
}
