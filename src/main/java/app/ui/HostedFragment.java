/*
 * Fragment base that keeps the context it attaches to, cast to ThemedActivity; attaching to any
 * other context throws a ClassCastException.
 */
package app.ui;

import android.content.Context;

import androidx.fragment.app.Fragment;

public abstract class HostedFragment
    extends Fragment {
  public ThemedActivity host;

  @Override
  public void onAttach(Context context) {
    super.onAttach(context);
    host = (ThemedActivity) context;
  }
}
