/*
 * onViewCreated wires the list adapter, hooks the host's search box when there is one and picks a
 * start location. onResume then requests the nearby stores, and typing replaces that request with
 * text searches. Every request runs through activeCall, so only the newest one can deliver, and
 * every answer ends in storeCallback, which fills the adapter and the empty message. showingMap
 * decides whether the map container or the list container is shown.
 */
package app.navigation.menu;

import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.location.Location;
import android.location.LocationManager;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;

import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.fendenia.marionnaudfrance.R;
import com.fendenia.marionnaudfrance.application.FendeniaApp;
import com.fendenia.marionnaudfrance.ui.activity.DetailActivity;
import com.fendenia.marionnaudfrance.ui.activity.DetailSearchActivity;
import com.gartetra.consumeraswatson.model.FendeniaResult;
import com.gartetra.consumeraswatson.model.Store;

import java.util.Collections;
import java.util.List;

import app.network.ApiController;
import app.ui.fragment.StoreDetailFragment;
import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

/**
 * Store finder: the stores near the user's location, or those matching the search box of a
 * DetailSearchActivity host, shown as a list or on the map (the show_map item toggles the two).
 * Subclasses pick which stores are fetched and what opening one does.
 */
public class StoreMapFragment extends BasketFragment {

    /**
     * This lives on the fragment instance, so a view rebuilt from the back stack reopens in the
     * same mode; false starts on the list.
     */
    protected boolean showingMap = false;
    /**
     * Set in onViewCreated from the newest device fix, or from the app's default location when
     * there is none. It is reused when the search text is cleared.
     */
    protected Location currentLocation;
    /**
     * The location of the last request made by onResume; onResume skips the request while
     * currentLocation equals it.
     */
    protected Location lastRequestLocation;
    /**
     * The one request in flight. Starting another cancels it, so an older, slower answer cannot
     * overwrite newer results.
     */
    protected Call<?> activeCall;
    protected View mapContainer;
    protected View listContainer;

    private StoreListAdapter adapter;
    private EditText searchEditText;
    /**
     * Kept so that onDestroyView removes this exact watcher from the host's EditText, which
     * belongs to the activity and outlives this view.
     */
    private TextWatcher searchWatcher;

    public interface StoreCallback {
        /** A null list means the request failed or had no answer; an empty one, no stores. */
        void onStoresLoaded(List<? extends Store> stores);
    }

    protected final StoreCallback storeCallback = stores -> {
        View view = getView();
        // Answers that arrive after onDestroyView, or before the adapter exists, are dropped.
        if (view == null || adapter == null) {
            return;
        }
        adapter.setLastKnownLocation(currentLocation);
        adapter.setStores(stores != null ? stores : Collections.<Store>emptyList());
        // The message shows both for a failed request and for an empty result.
        view.findViewById(R.id.no_stores_message).setVisibility(
                stores == null || stores.isEmpty() ? View.VISIBLE : View.GONE);
    };

    /**
     * The most recent fix among the enabled providers, or null without the location permission
     * or when no provider has one.
     */
    public static Location findLastKnownLocation(Context context) {
        // Only fine location is checked, so a user who granted coarse location alone gets null.
        if (context == null || ContextCompat.checkSelfPermission(context,
                "android.permission.ACCESS_FINE_LOCATION") != PackageManager.PERMISSION_GRANTED) {
            return null;
        }
        LocationManager manager = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
        if (manager == null) {
            return null;
        }
        Location best = null;
        for (String provider : manager.getProviders(true)) {
            Location location = manager.getLastKnownLocation(provider);
            // Example: a GPS fix from time 1000 and a network fix from time 2000 give the network
            // fix; providers without a fix are skipped.
            if (location != null && (best == null || location.getTime() > best.getTime())) {
                best = location;
            }
        }
        return best;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        super.onCreateView(inflater, container, savedInstanceState);
        return inflater.inflate(R.layout.fragment_store_map, container, false);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        mapContainer = view.findViewById(R.id.mapContainer);
        listContainer = view.findViewById(R.id.listContainer);

        adapter = new StoreListAdapter(view.getContext());
        // Both listener events open the store's details.
        adapter.setOnItemClickListener(new StoreListAdapter.StoreActionListener() {
            @Override
            public void onStoreAction(Store store) {
                openStoreDetails(store);
            }

            @Override
            public void onStoreSelected(Store store) {
                openStoreDetails(store);
            }
        });
        RecyclerView list = view.findViewById(R.id.storeList);
        list.setLayoutManager(new LinearLayoutManager(view.getContext()));
        list.setAdapter(adapter);

        // Search is wired only inside a DetailSearchActivity; elsewhere the screen shows only the
        // nearby stores.
        if (getActivity() instanceof DetailSearchActivity) {
            searchEditText = ((DetailSearchActivity) getActivity()).getSearchEditText();
            if (searchEditText != null) {
                searchWatcher = createSearchWatcher();
                searchEditText.addTextChangedListener(searchWatcher);
            }
        }

        currentLocation = findLastKnownLocation(getContext());
        if (currentLocation == null) {
            // After this fallback, currentLocation is null only if the default is null too; in
            // that case no nearby request is made.
            currentLocation = FendeniaApp.getDefaultLocation(getContext());
        }
        updateViewMode();
    }

    /**
     * Stores are requested again only when the location changed since the last request.
     */
    @Override
    public void onResume() {
        super.onResume();
        if (currentLocation != null && !currentLocation.equals(lastRequestLocation)) {
            // The location is recorded before fetching, so a later resume at the same location,
            // with the view still in place, does not fetch again.
            lastRequestLocation = currentLocation;
            fetchStoresNear(currentLocation);
            moveCamera(currentLocation);
        }
    }

    @Override
    public void onDestroyView() {
        // The watcher and the pending call are released before super, so neither outlives the
        // view; the cancelled call's onFailure returns early.
        if (searchEditText != null) {
            searchEditText.removeTextChangedListener(searchWatcher);
            searchEditText = null;
        }
        if (activeCall != null) {
            activeCall.cancel();
            activeCall = null;
        }
        super.onDestroyView();
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == R.id.show_map) {
            showingMap = !showingMap;
            updateViewMode();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }

    /** Searches as the text changes; clearing the text lists the stores near the location again. */
    protected TextWatcher createSearchWatcher() {
        return new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            @Override
            public void afterTextChanged(Editable s) {
                // Each change that leaves text starts a new search and cancels the one before it;
                // an empty box goes back to the nearby stores.
                if (!TextUtils.isEmpty(s.toString())) {
                    searchStores(s.toString());
                } else {
                    fetchStoresNear(currentLocation);
                }
            }
        };
    }

    protected void fetchStoresNear(Location location) {
        ApiController session = getSession();
        // Without a location or a session nothing is sent, and the list keeps what it already
        // shows.
        if (location != null && session != null) {
            if (activeCall != null) {
                activeCall.cancel();
            }
            activeCall = session.getStoresNearLocationSimple(location, resultCallback());
        }
    }

    protected void searchStores(String query) {
        ApiController session = getSession();
        // With a null query or no session nothing is sent, and the previous call is not cancelled.
        if (query != null && session != null) {
            if (activeCall != null) {
                activeCall.cancel();
            }
            activeCall = session.searchStoresByQuery(query, resultCallback());
        }
    }

    private Callback<FendeniaResult<Store>> resultCallback() {
        return new Callback<FendeniaResult<Store>>() {
            @Override
            public void onResponse(Call<FendeniaResult<Store>> call, Response<FendeniaResult<Store>> response) {
                FendeniaResult<Store> body = response.body();
                // A null body, which Retrofit gives for an error status, becomes null and shows
                // the empty message; a body without results becomes an empty list.
                storeCallback.onStoresLoaded(body == null ? null
                        : body.results != null ? body.results : Collections.<Store>emptyList());
            }

            @Override
            public void onFailure(Call<FendeniaResult<Store>> call, Throwable t) {
                // A cancelled call has been replaced by a newer one that reports instead, so it
                // must not clear the list.
                if (call.isCanceled()) {
                    return;
                }
                storeCallback.onStoresLoaded(null);
            }
        };
    }

    protected void openStoreDetails(Store store) {
        Intent intent = new Intent(getActivity(), DetailActivity.class);
        DetailActivity.putFragmentExtras(StoreDetailFragment.newInstance(store), intent);
        startActivity(intent);
    }

    protected void updateViewMode() {
        // Exactly one of the two containers is visible; the null checks let this run before the
        // view exists.
        if (mapContainer != null) {
            mapContainer.setVisibility(showingMap ? View.VISIBLE : View.GONE);
        }
        if (listContainer != null) {
            listContainer.setVisibility(showingMap ? View.GONE : View.VISIBLE);
        }
    }

    /**
     * Centres the map on the location. No map library is part of this build yet, so there is no
     * map in the container to move.
     */
    protected void moveCamera(Location location) {
    }
}
