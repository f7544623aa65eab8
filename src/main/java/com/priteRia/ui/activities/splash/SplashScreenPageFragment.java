/*
 * Renders a single onboarding slide. newInstance packs a page's title, details, image resource,
 * background colour and last flag into the argument bundle. onCreate copies them into fields, and
 * onCreateView binds the views and applies those values. Only the last slide makes the activate
 * button and the info link visible. The button hands control to the hosting activity's
 * openActivation. The link opens a configured URL in whatever app handles it.
 */
package com.priteRia.ui.activities.splash;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.appcompat.widget.AppCompatButton;
import androidx.appcompat.widget.AppCompatTextView;
import androidx.fragment.app.Fragment;

import butterknife.BindString;
import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.priteRia.R;
import com.priteRia.model.OnboardingPage;
import com.priteRia.ui.activities.SplashScreenActivity;

/**
 * A single page of the splash screen pager.
 * Use the {@link SplashScreenPageFragment#newInstance} factory method to
 * create an instance of this fragment.
 */
public class SplashScreenPageFragment extends Fragment {

    /**
     * Used only as the log tag for the info-link click.
     */
    private final String tag = SplashScreenPageFragment.class.getSimpleName();
    /**
     * These keys are written in newInstance and read in onCreate, so both sides must use the same
     * constants.
     */
    private static final String EXTRA_TITLE = "EXTRA_TITLE";
    private static final String EXTRA_DETAILS = "EXTRA_DETAILS";
    private static final String EXTRA_IMAGE = "EXTRA_IMAGE";
    private static final String EXTRA_LAST = "EXTRA_LAST";
    private static final String EXTRA_BACKGROUND = "EXTRA_BACKGROUND";
    private String title;
    private String details;
    private int image;
    private int background;
    private boolean last;
    @BindView(R.id.title)
    TextView titleView;
    @BindView(R.id.details)
    TextView detailsView;
    @BindView(R.id.image)
    ImageView imageView;
    @BindView(R.id.onb_splash_activate)
    AppCompatButton onbActivateBtn;
    /**
     * Filled from a string resource by the binding class, not from the arguments.
     */
    @BindString(R.string.onb_more_info_url)
    String moreInfoUrl;

    public SplashScreenPageFragment() {
        // Required empty public constructor
    }

    /**
     * Create a splash screen fragment
     *
     * @return A new instance of fragment SplashScreenPageFragment.
     */
    public static Fragment newInstance(OnboardingPage page, boolean isLast) {

        // Values go into the arguments bundle rather than constructor fields, because the
        // framework recreates fragments through the empty constructor and restores only their
        // arguments.
        Bundle args = new Bundle();
        args.putString(EXTRA_TITLE, page.getTitle());
        args.putString(EXTRA_DETAILS, page.getDetails());
        args.putInt(EXTRA_IMAGE, page.getImage());
        args.putInt(EXTRA_BACKGROUND, page.getBackground());
        args.putBoolean(EXTRA_LAST, isLast);


        SplashScreenPageFragment fragment = new SplashScreenPageFragment();
        fragment.setArguments(args);

        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Without arguments the fields keep their defaults: null texts, image 0, no colour and not last.
        Bundle args = getArguments();
        if (args != null) {
            title = args.getString(EXTRA_TITLE);
            details = args.getString(EXTRA_DETAILS);
            image = args.getInt(EXTRA_IMAGE);
            background = args.getInt(EXTRA_BACKGROUND);
            last = args.getBoolean(EXTRA_LAST);

        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        View view;
        // Both branches inflate the same layout. The last page also forces the button and the info
        // text to VISIBLE, while other pages keep whatever visibility the layout declares.
        if (last) {

            view = inflater.inflate(R.layout.fragment_splashscreen_page, container, false);
            // Binding must come before the field reads below, since it is what assigns titleView,
            // detailsView, imageView and onbActivateBtn.
            ButterKnife.bind(this, view);
            onbActivateBtn.setVisibility(View.VISIBLE);
            AppCompatTextView info = (AppCompatTextView) view.findViewById(R.id.onb_splash_info);
            info.setVisibility(View.VISIBLE);
        } else {

            view = inflater.inflate(R.layout.fragment_splashscreen_page, container, false);
            ButterKnife.bind(this, view);
        }

        titleView.setText(title);
        detailsView.setText(details);
        imageView.setImageResource(image);
        // background is used as a colour value, not a resource id. A missing argument leaves it at
        // 0, which draws a fully transparent background.
        view.setBackgroundColor(background);


        return view;
    }


    @OnClick(R.id.onb_splash_info)
    public void goToMoreInfoWebView() {


        Log.d(tag, "more info webview");
        // Any exception from parsing or starting the view intent, such as no app handling the URL,
        // is swallowed, so the tap simply does nothing.
        try {
            Intent intent = new Intent(Intent.ACTION_VIEW);
            intent.setData(Uri.parse(moreInfoUrl));
            startActivity(intent);
        } catch (Exception e) {

        }


    }


    @OnClick(R.id.onb_splash_activate)
    public void goToActivateScreen() {


        // The host must be a SplashScreenActivity, otherwise this cast throws ClassCastException
        // when the button is tapped.
        SplashScreenActivity activity = (SplashScreenActivity) getActivity();

        activity.openActivation();

    }


}
