/*
 * Shows a list of account actions in a RecyclerView and passes a tapped item, the host activity
 * and a callback to the account navigator. The owner must call setItems and setListener before the
 * view is created, because onCreateView reads both fields once to build the adapter and wire the
 * click handler.
 */
package app.navigation.menu;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;
import androidx.recyclerview.widget.RecyclerView;

import com.fendenia.marionnaudfrance.R;
import com.fendenia.marionnaudfrance.newlogin.navigation.AccountNavigator;

import app.ui.adapter.AccountAdapter;

import java.util.List;

public final class AccountActionsFragment extends Fragment {
    private AccountAdapter adapter;
    private List<? extends Object> items;
    private AccountNavigator.NavigationCallback listener;

    // Hands the clicked action over to the navigator
    private static void onItemClick(AccountActionsFragment fragment, AdapterView<?> parent, View view, int position, long id) {
        // Items are read through getItems, so clicks are ignored until a list has been set;
        // position is used as an index into that same list.
        List<Object> items = fragment.getItems();
        if (items != null) {
            final Object action = items.get(position);
            // A detached fragment has no activity and requireActivity would throw, so the click is
            // dropped.
            if (fragment.getActivity() == null) {
                return;
            }
            AccountNavigator.Companion companion = AccountNavigator.Companion;
            FragmentActivity requireActivity = fragment.requireActivity();
            companion.navigate(requireActivity, action, fragment.getListener());
        }
    }

    public final void setItems(List<? extends Object> list) {
        this.items = list;
    }

    public final void setListener(AccountNavigator.NavigationCallback navigationCallback) {
        this.listener = navigationCallback;
    }

    @Override
    public View onCreateView(LayoutInflater layoutInflater, ViewGroup viewGroup, Bundle savedInstanceState) {
        super.onCreateView(layoutInflater, viewGroup, savedInstanceState);
        View inflate = layoutInflater.inflate(R.layout.fragment_account_actions, viewGroup, false);
        RecyclerView recyclerView = (RecyclerView) inflate.findViewById(R.id.listView);
        // The adapter receives the list held at this moment; a later setItems call assigns a new
        // list to the field and does not change what was passed here.
        this.adapter = new AccountAdapter(getActivity(), this.items);
        recyclerView.setAdapter(this.adapter);
        AccountAdapter accountAdapter = this.adapter;
        if (accountAdapter != null) {
            accountAdapter.setOnItemClickListener((parent, view, position, id) -> onItemClick(this, parent, view, position, id));
        }
        return inflate;
    }

    public final List<Object> getItems() {
        return (List<Object>) this.items;
    }

    public final AccountNavigator.NavigationCallback getListener() {
        return this.listener;
    }
}
