/*
 * Shows the user's prizes as a vertical list and opens a details screen for the tapped prize.
 * onCreateView inflates the layout and plugs a PrizeAdapter into the RecyclerView with a vertical
 * LinearLayoutManager. It then registers a click listener that replaces this fragment with
 * PrizeDetailsFragment for the tapped item.
 */
package za.co.welbetec.myopine.fragments;

import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import za.co.welbetec.myopine.R;
import za.co.welbetec.myopine.ScannerApplication;
import za.co.welbetec.myopine.adapters.PrizeAdapter;

public class PrizesFragment extends BasePermissionFragment {

    public static PrizesFragment newInstance() {
        return new PrizesFragment();
    }

    public PrizesFragment() {
    }

    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_prizes, container, false);
        PrizeAdapter adapter = new PrizeAdapter();

        RecyclerView lRecycler = (RecyclerView) view.findViewById(R.id.my_prizes_recycler);
        // Declares that content changes never resize the RecyclerView itself, so it can skip a
        // relayout on each change.
        lRecycler.setHasFixedSize(true);

        LinearLayoutManager llm = new LinearLayoutManager(ScannerApplication.context);
        llm.setOrientation(LinearLayoutManager.VERTICAL);
        lRecycler.setLayoutManager(llm);
        lRecycler.setAdapter(adapter);
        // The second argument is always false here, whereas SetReminderFragment passes the stored
        // calendar-dialog flag in this position.
        adapter.SetOnItemClickListener((itemView, item) -> replaceFragment(PrizeDetailsFragment.newInstance(item, false), true));
        getActivity().setTitle(R.string.title_section2);
        return view;
    }


}
