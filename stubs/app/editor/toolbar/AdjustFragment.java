// Stand-in for the DS Photo Editor SDK's slider tool (not served): shows which adjustment ("TYPE") it was opened for.
package app.editor.toolbar;

import android.app.Fragment;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

public class AdjustFragment extends Fragment {

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        TextView view = new TextView(getActivity());
        view.setText(String.valueOf(getArguments().getInt("TYPE")));
        return view;
    }
}
