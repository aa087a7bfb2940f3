/*
 * Shows a promotional card that links to a website and opens that URL when tapped. It inflates the
 * same promo layout used for app promotions. onActivityCreated reads the URL, image URL, title and
 * description from the arguments, loads the image with Glide and fills the texts. It then hides
 * the download button and app layout and shows the website layout. Every click listener it
 * registers is this fragment, so each clickable region runs onClick: a toast, opening the stored
 * URL, then a tracking event.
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

public class PromoWebsiteFragment extends Fragment implements View.OnClickListener {

    /**
     * Filled from the arguments in onActivityCreated. url is read again in onClick.
     */
    String url, imageUrl, title, description;

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        final View root = getView();
        Bundle args = getArguments();

        // getArguments() is used without a null check, so an arguments Bundle is required. An
        // absent key leaves the matching field null.
        url = args.getString("url");
        imageUrl = args.getString("image_url");
        title = args.getString("title");
        description = args.getString("desc");

        ImageView promoImg = root.findViewById(R.id.promoImg);

        // Only a successful load hides the loading overlay, so after a failure it stays on screen.
        // Returning false from both callbacks lets Glide set the drawable into the view as usual.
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
        // A null or empty title or description hides the matching TextView.
        titleTv.setVisibility(TextUtils.isEmpty(title) ? View.GONE : View.VISIBLE);

        TextView descTv = root.findViewById(R.id.descTV);
        descTv.setText(description);
        descTv.setVisibility(TextUtils.isEmpty(description) ? View.GONE : View.VISIBLE);

        root.findViewById(R.id.content).setOnClickListener(this);
        // The shared layout carries an app download button and an app variant. Both are hidden
        // here so only the website variant shows.
        root.findViewById(R.id.downloadBtn).setVisibility(View.GONE);
        root.findViewById(R.id.promoAppLyt).setVisibility(View.GONE);
        root.findViewById(R.id.promoWebsiteLyt).setVisibility(View.VISIBLE);

        // The content area, website layout and info button all route to onClick, so any of them
        // opens the URL.
        root.findViewById(R.id.promoWebsiteLyt).setOnClickListener(this);
        root.findViewById(R.id.infoWebsiteBnt).setOnClickListener(this);


    }

    @Override
    public void onClick(View v) {
        try {
            // An exception while building or showing the toast is dropped, so the URL still opens.
            Toast.makeText(getActivity(), getString(R.string.message_open_website), Toast.LENGTH_LONG).show();
        } catch (Exception e) {
        }

        // Opens the stored URL through AppUtils, even when the toast failed.
        AppUtils.openUrl(getActivity(), url);

        try {
            // The website event is logged with the URL as its value. Failures are printed and go
            // no further.
            MainApplication.getTracker().trackEvent("promo_inside_list", "website", url, getContext());
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {

        // Inflated with attachToRoot false because the fragment manager attaches the returned
        // view.
        View view = inflater.inflate(R.layout.fragment_promo, container, false);
        return view;
    }

}
