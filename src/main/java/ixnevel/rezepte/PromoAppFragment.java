/*
 * Shows a promotional card for another app and sends the user to that app's store listing when
 * tapped. onCreateView inflates the shared promo layout. onActivityCreated then reads the package
 * name, image URL, title and description from the arguments, loads the image with Glide, fills the
 * texts and switches the layout to its app variant. Every click listener it registers is this
 * fragment, so each clickable region runs onClick, which shows a toast, opens the listing for the
 * stored package name and logs a tracking event.
 */
package ixnevel.rezepte;

import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.fragment.app.Fragment;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.DataSource;
import com.bumptech.glide.load.engine.GlideException;
import com.bumptech.glide.request.RequestListener;
import com.bumptech.glide.request.target.Target;

import grill.rezepte.bbq.R;
import ixnevel.rezepte.util.AppUtils;

public class PromoAppFragment extends Fragment implements View.OnClickListener {

    /**
     * Filled from the arguments in onActivityCreated. onClick reads packageName later, after the
     * listeners set there are active.
     */
    String packageName, imageUrl, title, description;

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        final View root = getView();
        Bundle args = getArguments();

        // The arguments Bundle is used without a null check, so the fragment must be created with
        // one. A missing key gives a null string.
        packageName = args.getString("package_name");
        imageUrl = args.getString("image_url");
        title = args.getString("title");
        description = args.getString("desc");

        ImageView promoImg = root.findViewById(R.id.promoImg);
        // The loading overlay is hidden only when the image arrives, so after a failed load it
        // stays visible. Both callbacks return false, so Glide still applies its default handling
        // to the target.
        Glide.with(getActivity())
                .load(imageUrl)
                .listener(new RequestListener<Drawable>() {
                    @Override
                    public boolean onLoadFailed(GlideException e, Object model, Target<Drawable> target, boolean isFirstResource) {
                        return false;
                    }

                    @Override
                    public boolean onResourceReady(Drawable resource, Object model, Target<Drawable> target, DataSource dataSource, boolean isFirstResource) {
                        root.findViewById(R.id.loadingImageLyt).setVisibility(View.GONE);
                        return false;
                    }
                })
                .into(promoImg);


        TextView titleTv = root.findViewById(R.id.titleTV);
        titleTv.setText(title);
        // A null or empty title or description hides its TextView rather than leaving blank space.
        titleTv.setVisibility(TextUtils.isEmpty(title) ? View.GONE : View.VISIBLE);

        TextView descTv = root.findViewById(R.id.descTV);
        descTv.setText(description);
        descTv.setVisibility(TextUtils.isEmpty(description) ? View.GONE : View.VISIBLE);

        // The content area, download button, app layout and info button all share this fragment's
        // onClick, so tapping any of them opens the store listing.
        root.findViewById(R.id.content).setOnClickListener(this);
        root.findViewById(R.id.downloadBtn).setOnClickListener(this);
        // The layout holds both an app variant and a website variant. This fragment shows the app
        // one and hides the other.
        root.findViewById(R.id.promoAppLyt).setVisibility(View.VISIBLE);
        root.findViewById(R.id.promoWebsiteLyt).setVisibility(View.GONE);

        root.findViewById(R.id.promoAppLyt).setOnClickListener(this);
        root.findViewById(R.id.infoAppBtn).setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        try {
            // Any exception while showing the toast is ignored, so the store listing is still
            // opened.
            Toast.makeText(getActivity(), getString(R.string.message_open_play), Toast.LENGTH_LONG).show();
        } catch (Exception e) {
        }

        // Opens the listing of the promoted package. The app's own package name is passed to
        // AppUtils as the third argument.
        AppUtils.openStoreListing(packageName, getActivity(), AppUtils.getAppPackageName(getActivity()));

        try {
            // Tracking happens after the listing is opened. Its exceptions are only printed.
            MainApplication.getTracker().trackEvent("promo_inside_list", "playstore_app", packageName, getContext());
        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {

        // attachToRoot is false because the fragment manager adds the returned view to the
        // container itself.
        View view = inflater.inflate(R.layout.fragment_promo, container, false);
        return view;
    }

}
