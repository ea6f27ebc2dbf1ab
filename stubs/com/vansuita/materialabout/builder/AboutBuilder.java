// Stand-in for com.vansuita.materialabout.builder.AboutBuilder of jrvansuita MaterialAbout (not served here).
// Only the setters the app calls. build() makes a plain view in code (a vertical LinearLayout of ImageViews and
// TextViews, in a CardView and/or ScrollView when asked) that shows what was set. Each link opens its address with
// ACTION_VIEW; each action runs its listener (the built-in actions start the library's intents). The library's own
// icons, layouts and link animation are not reproduced.
package com.vansuita.materialabout.builder;

import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.graphics.Typeface;
import android.net.Uri;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import androidx.cardview.widget.CardView;

import java.util.ArrayList;
import java.util.List;

/**
 * Unlike the real AboutBuilder, whose build() returns the library's AboutView, build() here
 * returns a plain View assembled in code, typed as View.
 */
public class AboutBuilder {

    private static class Item {
        final int icon;
        final String label;
        final View.OnClickListener onClickListener;

        Item(int icon, String label, View.OnClickListener onClickListener) {
            this.icon = icon;
            this.label = label;
            this.onClickListener = onClickListener;
        }
    }

    private final Context context;

    private String name;
    private String subTitle;
    private String brief;
    private String appName;
    private String appTitle;

    private int photo;
    private int cover;
    private int appIcon;

    private boolean linksAnimated = true;
    private boolean wrapScrollView = false;
    private boolean showAsCard = true;

    private final List<Item> links = new ArrayList<>();
    private final List<Item> actions = new ArrayList<>();

    AboutBuilder(Context context) {
        this.context = context;
    }

    public static AboutBuilder with(Context context) {
        return new AboutBuilder(context);
    }

    public AboutBuilder setName(String text) {
        this.name = text;
        return this;
    }

    public AboutBuilder setSubTitle(String text) {
        this.subTitle = text;
        return this;
    }

    public AboutBuilder setBrief(String text) {
        this.brief = text;
        return this;
    }

    public AboutBuilder setAppName(int text) {
        this.appName = context.getString(text);
        return this;
    }

    public AboutBuilder setVersionNameAsAppSubTitle() {
        try {
            PackageInfo pi = context.getPackageManager().getPackageInfo(context.getPackageName(), 0);
            this.appTitle = "Version " + pi.versionName;
        } catch (PackageManager.NameNotFoundException e) {
            this.appTitle = "Error";
        }
        return this;
    }

    public AboutBuilder setPhoto(int res) {
        this.photo = res;
        return this;
    }

    public AboutBuilder setCover(int res) {
        this.cover = res;
        return this;
    }

    public AboutBuilder setAppIcon(int res) {
        this.appIcon = res;
        return this;
    }

    /**
     * The flag is stored but build() never reads it, so links are never animated here, unlike the
     * real library, which animates them when this is true.
     */
    public AboutBuilder setLinksAnimated(boolean animate) {
        this.linksAnimated = animate;
        return this;
    }

    public AboutBuilder setWrapScrollView(boolean wrapScrollView) {
        this.wrapScrollView = wrapScrollView;
        return this;
    }

    public AboutBuilder setShowAsCard(boolean showAsCard) {
        this.showAsCard = showAsCard;
        return this;
    }

    // ---- links: each opens its address

    private AboutBuilder addLink(String label, String address) {
        // Every link gets icon 0, so item() shows it as a text label only, whereas the real
        // library shows each link as its own icon.
        final Uri uri = Uri.parse(address);
        links.add(new Item(0, label, v -> open(new Intent(Intent.ACTION_VIEW, uri))));
        return this;
    }

    public AboutBuilder addGooglePlayStoreLink(int user) {
        return addLink("Play Store", "https://play.google.com/store/apps/dev?id=" + context.getString(user));
    }

    public AboutBuilder addFacebookLink(int user) {
        return addLink("Facebook", "https://www.facebook.com/" + context.getString(user));
    }

    public AboutBuilder addTwitterLink(int user) {
        return addLink("Twitter", "https://twitter.com/" + context.getString(user));
    }

    public AboutBuilder addEmailLink(int email) {
        return addLink("E-mail", "mailto:" + context.getString(email));
    }

    public AboutBuilder addWebsiteLink(int url) {
        return addLink("Website", context.getString(url));
    }

    // ---- actions: each runs its listener

    public AboutBuilder addAction(int icon, String label, View.OnClickListener onClickListener) {
        actions.add(new Item(icon, label, onClickListener));
        return this;
    }

    /**
     * The action gets icon 0, so it shows as text only, unlike the real library, which gives its
     * built-in actions icons.
     */
    public AboutBuilder addFiveStarsAction() {
        final Uri uri = Uri.parse("market://details?id=" + context.getPackageName());
        return addAction(0, "Rate this app 5 stars", v -> open(new Intent(Intent.ACTION_VIEW, uri)));
    }

    public AboutBuilder addFeedbackAction(int email, String subject) {
        final String address = context.getString(email);
        return addAction(0, "Give me a feedback", v -> {
            Intent intent = new Intent(Intent.ACTION_SENDTO);
            intent.setData(Uri.parse("mailto:"));
            intent.putExtra(Intent.EXTRA_EMAIL, new String[]{address});
            intent.putExtra(Intent.EXTRA_SUBJECT, subject);
            open(intent);
        });
    }

    public AboutBuilder addShareAction(int subject) {
        final String text = context.getString(subject);
        final String message = "https://play.google.com/store/apps/details?id=" + context.getPackageName();
        return addAction(0, "Share this app", v -> {
            Intent intent = new Intent(Intent.ACTION_SEND);
            intent.setType("text/plain");
            intent.putExtra(Intent.EXTRA_SUBJECT, text);
            intent.putExtra(Intent.EXTRA_TEXT, message);
            open(intent);
        });
    }

    public AboutBuilder addRemoveAdsAction(View.OnClickListener onClickListener) {
        return addAction(0, "Remove ads", onClickListener);
    }

    private void open(Intent intent) {
        try {
            if (!(context instanceof android.app.Activity)) {
                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            }
            context.startActivity(intent);
        } catch (Throwable e) {
            e.printStackTrace();
        }
    }

    // ---- the view

    private ImageView image(int res) {
        ImageView view = new ImageView(context);
        view.setImageResource(res);
        view.setAdjustViewBounds(true);
        return view;
    }

    private TextView text(String value, float sizeSp, boolean bold) {
        TextView view = new TextView(context);
        view.setText(value);
        view.setTextSize(sizeSp);
        if (bold) {
            view.setTypeface(Typeface.DEFAULT_BOLD);
        }
        return view;
    }

    private TextView item(Item item) {
        TextView view = text(item.label, 14, false);
        if (item.icon != 0) {
            view.setCompoundDrawablesWithIntrinsicBounds(item.icon, 0, 0, 0);
        }
        int pad = (int) (8 * context.getResources().getDisplayMetrics().density);
        view.setPadding(pad, pad, pad, pad);
        view.setClickable(true);
        view.setOnClickListener(item.onClickListener);
        return view;
    }

    public View build() {
        LinearLayout content = new LinearLayout(context);
        content.setOrientation(LinearLayout.VERTICAL);

        if (cover != 0) content.addView(image(cover));
        if (photo != 0) content.addView(image(photo));
        if (name != null) content.addView(text(name, 20, true));
        if (subTitle != null) content.addView(text(subTitle, 16, false));
        if (brief != null) content.addView(text(brief, 14, false));

        if (!links.isEmpty()) {
            LinearLayout linkRow = new LinearLayout(context);
            linkRow.setOrientation(LinearLayout.HORIZONTAL);
            for (Item link : links) {
                linkRow.addView(item(link));
            }
            content.addView(linkRow);
        }

        if (appIcon != 0) content.addView(image(appIcon));
        if (appName != null) content.addView(text(appName, 18, true));
        if (appTitle != null) content.addView(text(appTitle, 14, false));

        for (Item action : actions) {
            content.addView(item(action));
        }

        View root = content;
        if (showAsCard) {
            CardView card = new CardView(context);
            card.addView(content);
            root = card;
        }
        if (wrapScrollView) {
            ScrollView scroll = new ScrollView(context);
            scroll.addView(root);
            root = scroll;
        }
        return root;
    }
}
