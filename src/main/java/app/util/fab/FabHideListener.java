package app.util.fab;

import android.view.View;

import com.google.android.material.floatingactionbutton.FloatingActionButton;

import com.obvevex.photos.utils.fab_behavior.ScrollAwareFABBehavior;

// Keeps a hidden FAB INVISIBLE instead of GONE, so that its behavior still receives the scroll events that show it again.
public class FabHideListener extends FloatingActionButton.OnVisibilityChangedListener {
    public FabHideListener(ScrollAwareFABBehavior behavior) {
    }

    @Override
    public void onHidden(FloatingActionButton fab) {
        super.onHidden(fab);
        fab.setVisibility(View.INVISIBLE);
    }
}
