/*
 * Builds the home screen as a list of configured sections, each held in a slot of homeItems
 * indexed by its configured order. onCreateView sizes the slot array, onViewCreated wires the
 * adapter and pull-to-refresh, and onResume (or dismissal of the offline dialog) starts
 * loadHomeItems. loadHomeItems walks the home configs: each section either fills its slot at once
 * from app config, or starts a request whose callback fills the slot later. After a fill, the
 * non-null slots are usually pushed to the adapter again in slot order, so sections appear in a
 * fixed order whatever order the responses arrive in. Location permission and GPS state decide
 * whether the store card holds a nearby store or a placeholder.
 */
package app.navigation.menu;

import static app.home.holders.HomeSections.helper;

import android.content.Context;
import android.location.Location;
import android.location.LocationManager;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.fendenia.marionnaudfrance.R;
import com.fendenia.marionnaudfrance.application.AppHelper;
import com.fendenia.marionnaudfrance.application.FendeniaApp;
import com.fendenia.marionnaudfrance.application.config.ConfigKey;
import com.fendenia.marionnaudfrance.application.config.HomeConfig;
import com.fendenia.marionnaudfrance.ui.activity.MainTabActivity;
import com.fendenia.marionnaudfrance.ui.activity.ProductDetailActivityNew;
import com.fendenia.marionnaudfrance.ui.widget.ConnectionErrorDialogFragment;
import com.fendenia.marionnaudfrance.ui.widget.NestedScrollingListView;
import com.fendenia.marionnaudfrance.utils.AppHelpers;
import com.fendenia.marionnaudfrance.utils.UriRouter;
import com.gartetra.consumeraswatson.model.Banner;
import com.gartetra.consumeraswatson.model.Customer;
import com.gartetra.consumeraswatson.model.DailyOffersData;
import com.gartetra.consumeraswatson.model.FendeniaBannerResult;
import com.gartetra.consumeraswatson.model.FendeniaNewHomeProductsResult;
import com.gartetra.consumeraswatson.model.FendeniaResult;
import com.gartetra.consumeraswatson.model.Product;
import com.gartetra.consumeraswatson.model.Store;

import app.network.api.ShopApi;
import app.promo.PromoItem;
import app.ui.adapter.HomeListAdapter;
import app.ui.adapter.ImageCarouselAdapter;
import app.home.holders.BannerItemsList;
import app.home.holders.CategoryProductsViewHolder;
import app.home.holders.CustomerWidgetViewHolder;
import app.home.holders.HeaderItems;
import app.home.holders.HomeSections.HomeSection;
import app.home.holders.OffersViewHolder;
import app.home.holders.PageLinksHolder;
import app.home.holders.PromoFallbackViewHolder;
import app.home.holders.PromoVideoHolder;
import app.home.holders.StoreDirectionsViewHolder;
import app.home.holders.WebLinkHolder;
import app.network.ApiController;
import app.util.AppUtils;
import app.util.NetworkUtils;
import app.util.PreferencesStore;
import app.util.ScreenName;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Comparator;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import kotlin.comparisons.ComparisonsKt;

import kotlin.jvm.internal.DefaultConstructorMarker;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

/**
 * Always shows the tab bar and reports the Home analytics screen; the rest is section loading and
 * location handling.
 */
public final class HomeFragment
		extends BasketFragment {

	/**
	 * Created in onViewCreated and null before that, so every fill checks it; a slot written while
	 * it is null is still picked up when onViewCreated builds the first list.
	 */
	private HomeListAdapter adapter;
	/**
	 * One slot per section order, sized in onCreateView. A slot stays null until its section has
	 * data, and buildItemList drops null slots.
	 */
	private Object[] homeItems;
	/**
	 * Set to TRUE just before the no-rationale system dialog is requested, so that path asks at
	 * most once per fragment instance.
	 */
	private Boolean permissionRequested = Boolean.FALSE;
	/**
	 * Stateless helper shared by all instances; the null argument only selects the public
	 * constructor.
	 */
	public static final LocationChecker locationChecker = new LocationChecker(null);

	/**
	 * Permission result 0 means granted; a detached fragment counts as not granted.
	 */
	private final boolean checkLocationPermission() {
		if (getActivity() != null && (ContextCompat.checkSelfPermission(this.requireActivity(), "android.permission.ACCESS_FINE_LOCATION") == 0)) {
			return true;
		}
		else {
			return false;
		}
	}

	/**
	 * Default-argument helper: when bit 0 of mask is set, showRationale is replaced with FALSE.
	 * loadHomeItems passes (null, 1), which becomes requestLocationPermission(FALSE); with mask 0
	 * the given value is used unchanged.
	 */
	public static void requestLocationPermissionDefault(HomeFragment fragment, Boolean showRationale, int mask, Object marker) {
		if ((mask & 1) != 0) {
			showRationale = Boolean.FALSE;
		}

		fragment.requestLocationPermission(showRationale);
	}

	/**
	 * Failures are ignored, so the BANNERS slot keeps whatever it held before. If no banner has an
	 * image, the slot is not touched either.
	 */
	private final void loadBanners() {
		ApiController apiController = this.getSession();
		if (apiController != null) {
			apiController.getBanners(new Callback<FendeniaBannerResult<Banner>>() {
				@Override
				public void onFailure(Call<FendeniaBannerResult<Banner>> call, Throwable t) {
				}

				@Override
				public void onResponse(Call<FendeniaBannerResult<Banner>> call, Response<FendeniaBannerResult<Banner>> response) {
					// The response can arrive after the fragment is detached; without a context
					// the section lookup cannot run, so the response is dropped.
					Context context = HomeFragment.this.getContext();
					if (context != null) {
						HomeConfig section = helper.findSection(context, HomeSection.BANNERS);
						FendeniaBannerResult result = response.body();
						if (result != null) {
							if ((result.igcBanners) != null) {
								Iterable igcBanners = result.igcBanners;
								ArrayList<Banner> banners = new ArrayList<>();

								// banners without an image are skipped
								for (Object element : igcBanners) {
									Banner banner = (Banner) element;
									if (banner.getImageUrl() != null) {
										banners.add(banner);
									}
								}

								if (!banners.isEmpty()) {
									int order = section.getOrder();
									// Because banners is a collection, the initial capacity is its
									// size; the 10 applies only to non-collection inputs.
									ArrayList<ImageCarouselAdapter.CarouselImage> carouselItems = new ArrayList<>(kotlin.collections.CollectionsKt.collectionSizeOrDefault(banners, 10));

									for (Banner banner : banners) {
										carouselItems.add(new ImageCarouselAdapter.CarouselImage(banner.getTitle(), banner.getImageUrl(), banner.getLinkUrl()));
									}

									// The slot comes from the BANNERS section lookup, not from the
									// config entry that started the request.
									homeItems[order] = new BannerItemsList.ViewPagerItem(carouselItems);
									if (adapter != null) {
										adapter.setItems(buildItemList());
									}
								}
							}
						}
					}
				}
			});
		}

	}

	/**
	 * The permission request comes first with showRationale FALSE, so the store card may already
	 * load from there. Each case writes only to its section's slot. A continue on missing config
	 * skips to the next entry, just as break does.
	 */
	private final void loadHomeItems() {
		requestLocationPermissionDefault(this, null, 1, null);
		ApiController apiController = FendeniaApp.controllerFor(this.getContext());
		Iterable homeConfigs = AppHelper.getHomeItems(this.getContext());

		for (Object element : homeConfigs) {
			final HomeConfig config = (HomeConfig) element;
			// A holder type that matches no case falls to default and leaves its slot empty.
			switch (helper.parseHolderType(config.getClassType())) {
			case ViewHolderCarousel:
				loadBanners();
				break;
			case ViewHolderSocial: {
				Map map = (Map) FendeniaApp.getAppConfig(this.getContext(), ConfigKey.socialConfig);
				if (map == null) {
					continue;
				}

				// Copies the config map into a new HashMap, so the holder gets its own map
				// instance.
				homeItems[config.getOrder()] = new PageLinksHolder.LinkMap(new HashMap<>(map));
				if (adapter != null) {
					adapter.setItems(buildItemList());
				}
				break;
			}
			case ViewHolderHeader: {
				List highlights = (List) FendeniaApp.getAppConfig(this.getContext(), ConfigKey.HomeHeaderHighlights);
				if (highlights == null) {
					continue;
				}

				Type highlightsType = (new TypeToken<List<? extends PromoItem>>() {
				}).getType();
				// Serialises the raw config list to JSON and parses it back as PromoItem, turning
				// untyped entries into typed items. A null parse becomes an empty list, so the
				// highlights item is still created.
				List promoItems = (List)(new Gson()).fromJson((new Gson()).toJson(highlights), highlightsType);
				if (promoItems == null) {
					promoItems = kotlin.collections.CollectionsKt.emptyList();
				}

				Context headerContext = this.requireContext();
				HomeConfig header = helper.findSection(headerContext, HomeSection.HEADER);
				// The slot comes from the HEADER section lookup rather than from this config
				// entry's order.
				homeItems[header.getOrder()] = new HeaderItems.HighlightsItem(promoItems);
				break;
			}
			case ViewHolderDailyOffers:
				if (apiController == null) {
					break;
				}

				apiController.getDailyOffers(new Callback<DailyOffersData>() {
					@Override
					public void onFailure(Call<DailyOffersData> call, Throwable t) {
					}

					@Override
					public void onResponse(Call<DailyOffersData> call, Response<DailyOffersData> response) {
						Context context = HomeFragment.this.getContext();
						if (context != null) {
							HomeConfig section = helper.findSection(context, HomeSection.DAILYOFFERS);
							DailyOffersData result = response.body();
							if (result != null) {
								homeItems[section.getOrder()] = new OffersViewHolder.DailyOffersWrapper(result);
								if (adapter != null) {
									adapter.setItems(buildItemList());
								}
							}
						}
					}
				});
				break;
			case ViewHolderCustomer:
				if (apiController == null) {
					break;
				}

				apiController.loadCustomerProfile(new ShopApi.Callback() {
					@Override
					public void onResult(boolean success, Response response, Throwable t) {
						// A 403 logs the customer out before the widget is built.
						if (response != null && response.code() == 403) {
							if (apiController != null) {
								apiController.logout(null);
							}
						}

						// Runs on every outcome, including failure, with whatever customer the
						// controller holds afterwards, which may be null after logout.
						homeItems[config.getOrder()] = new CustomerWidgetViewHolder.CustomerWrapper(apiController != null ? apiController.getCustomer() : null);
						if (adapter != null) {
							adapter.setItems(buildItemList());
						}
					}
				});
				break;
			case ViewHolderSelverel:
				// Uses a fixed raw video resource; no network call is involved.
				this.homeItems[config.getOrder()] = new PromoFallbackViewHolder.ViewTypeHolder(R.raw.mym_video);
				if (this.adapter == null) {
					break;
				}

				this.adapter.setItems(buildItemList());
				break;
			case ViewHolderMap:
				loadStoreItem();
				break;
			case ViewHolderProductsGrid:
				// With a datasource index, the grouped endpoint is used. The index only sets a
				// minimum result size; the groups stored are the first non-empty ones.
				if (config.getDatasourceIndex() != null) {
					if (apiController == null) {
						break;
					}

					apiController.getNewHomeProducts(new Callback<List<FendeniaNewHomeProductsResult>>() {
						@Override
						public void onFailure(Call<List<FendeniaNewHomeProductsResult>> call, Throwable t) {
						}

						@Override
						public void onResponse(Call<List<FendeniaNewHomeProductsResult>> call, Response<List<FendeniaNewHomeProductsResult>> response) {
							List results = response.body();
							if (results != null) {
								int index = config.getDatasourceIndex().intValue();
								// Example: index 1 and three groups, the first empty. Since 3 > 1,
								// the second and third groups fill slots order and order+1, each
								// cut to its first 4 products. With a single group nothing is
								// written, but the adapter is still refreshed.
								if (results.size() > index) {
									Iterator iterator = results.iterator();
									int newPosition = 0;

									// at most two non-empty groups fill consecutive slots from the section's order
									while (iterator.hasNext()) {
										FendeniaNewHomeProductsResult group = (FendeniaNewHomeProductsResult) iterator.next();
										Collection products = group.getProducts();
										if (!(products == null || products.isEmpty())) {
											if (newPosition < 2) {
												homeItems[config.getOrder() + newPosition] = new CategoryProductsViewHolder.ProductGroup(group.getProducts().subList(0, Math.min(group.getProducts().size(), 4)), group.getTitle2(), group.getTitle1());
												++newPosition;
											}
										}
									}
								}

								if (adapter != null) {
									adapter.setItems(buildItemList());
								}
							}

						}
					});
					break;
				}

				// Without a datasource index, the section id picks the endpoint; an id that is
				// neither BESTSELLERS nor NEWPRODUCTS loads nothing.
				if (helper.parseSection(config.getId()) == HomeSection.BESTSELLERS && apiController != null) {
					apiController.getHomeProducts(new Callback<FendeniaResult<Product>>() {
						@Override
						public void onFailure(Call<FendeniaResult<Product>> call, Throwable t) {
						}

						@Override
						public void onResponse(Call<FendeniaResult<Product>> call, Response<FendeniaResult<Product>> response) {
							FendeniaResult productResult = response.body();
							if (HomeFragment.this.getContext() != null && productResult != null) {
								List results = productResult.results;
								if (results != null && results.size() > 0) {
									int order = config.getOrder();
									List products = productResult.results;
									Context context = HomeFragment.this.getContext();
									homeItems[order] = new CategoryProductsViewHolder.ProductGroup(products, context.getString(R.string.best_seller));
								}

								// Unlike the new-products branch, this refresh also runs when the
								// result list is empty.
								if (adapter != null) {
									adapter.setItems(buildItemList());
								}

							}
						}
					});
				}

				if (helper.parseSection(config.getId()) == HomeSection.NEWPRODUCTS && apiController != null) {
					apiController.getProducts(new Callback<FendeniaResult<Product>>() {
						@Override
						public void onFailure(Call<FendeniaResult<Product>> call, Throwable t) {
						}

						@Override
						public void onResponse(Call<FendeniaResult<Product>> call, Response<FendeniaResult<Product>> response) {
							FendeniaResult productResult = response.body();
							if (HomeFragment.this.getContext() != null && productResult != null) {
								List results = productResult.results;
								if (results != null && results.size() > 0) {
									int order = config.getOrder();
									List products = productResult.results;
									Context context = HomeFragment.this.getContext();
									homeItems[order] = new CategoryProductsViewHolder.ProductGroup(products, context.getString(R.string.for_you));
									if (adapter != null) {
										adapter.setItems(buildItemList());
									}
								}

							}
						}
					});
				}
				break;
			case ViewHolderPromoVideo:
				this.homeItems[config.getOrder()] = new PromoVideoHolder.RawVideo(R.raw.mym_video);
				if (this.adapter == null) {
					break;
				}

				this.adapter.setItems(buildItemList());
				break;
			case ViewHolderWebView:
				// BOOKING and INSTITUTE differ only in the config key, layout and title string. A
				// missing URL or context leaves the slot empty.
				if (helper.parseSection(config.getId()) == HomeSection.BOOKING) {
					String bookingUrl = (String) FendeniaApp.getAppConfig(this.getContext(), ConfigKey.HomeBookingUrl);
					if (bookingUrl == null) {
						continue;
					}

					Context context = this.getContext();
					if (context == null) {
						continue;
					}

					homeItems[config.getOrder()] = new WebLinkHolder.WebLinkData(bookingUrl, R.layout.item_list_booking, context.getString(R.string.homepage_booking_title));
					if (adapter != null) {
						adapter.setItems(buildItemList());
					}
				} else if (helper.parseSection(config.getId()) == HomeSection.INSTITUTE) {
					String instituteUrl = (String) FendeniaApp.getAppConfig(this.getContext(), ConfigKey.HomeInstituteUrl);
					if (instituteUrl == null) {
						continue;
					}

					Context context = this.getContext();
					if (context == null) {
						continue;
					}

					homeItems[config.getOrder()] = new WebLinkHolder.WebLinkData(instituteUrl, R.layout.item_list_institute, context.getString(R.string.homepage_institute_title));
					if (adapter != null) {
						adapter.setItems(buildItemList());
					}
				}
				break;
			default:
				break;
			}
		}

	}

	/**
	 * Every call ends by writing a placeholder card (no store) with the current GPS state. Only
	 * when permission is granted, GPS is on and a last-known location exists is a nearby-store
	 * request also sent; a usable response replaces the slot with the chosen store.
	 */
	public final void loadStoreItem() {
		if (this.getActivity() != null && this.checkLocationPermission()) {
			FragmentActivity activity = this.requireActivity();
			if (locationChecker.isGpsEnabled(activity)) {
				Location location = StoreMapFragment.findLastKnownLocation(this.getActivity());
				if (location != null) {
					ApiController apiController = FendeniaApp.controllerFor(this.getActivity());
					if (this.adapter != null) {
						// Pushes the current slots before the store request is sent.
						this.adapter.setItems(buildItemList());
					}

					if (apiController != null) {
						apiController.getStoresNearLocationSimple(location, new Callback<FendeniaResult<Store>>() {
							@Override
							public void onFailure(Call<FendeniaResult<Store>> call, Throwable t) {
							}

							@Override
							public void onResponse(Call<FendeniaResult<Store>> call, Response<FendeniaResult<Store>> response) {
								FendeniaResult result = response.body();
								if (result != null) {
									List results = result.results;
									if (results != null && results.size() > 0) {
										Context context = HomeFragment.this.getContext();
										if (context != null) {
											HomeConfig section = helper.findSection(context, HomeSection.STORE);
											Number index = section.getDatasourceIndex();
											// A result list shorter than the section's datasource
											// index leaves the placeholder card in place.
											if (index != null && index.intValue() < results.size()) {
												// Example: index 2 with 5 results picks the third
												// store; with 2 results, 2 < 2 fails and nothing is
												// written.
												int storeIndex = index.intValue();
												int order = section.getOrder();
												Store store = (Store) result.results.get(storeIndex);
												boolean gpsAvailable;
												// Permission and GPS are checked again at response
												// time, because either may have changed while the
												// request was running.
												if (HomeFragment.this.checkLocationPermission()) {
													FragmentActivity fragmentActivity = HomeFragment.this.getActivity();
													gpsAvailable = locationChecker.isGpsEnabled(fragmentActivity);
												} else {
													gpsAvailable = false;
												}

												homeItems[order] = new StoreDirectionsViewHolder.StoreLocationState(store, gpsAvailable);
											}
										}

										if (adapter != null) {
											adapter.setItems(buildItemList());
										}
									}
								}

							}
						});
					}
				}
			}
		}

		// Runs whether or not the request above was sent, so the store slot always holds at least
		// the placeholder.
		Context context = this.getContext();
		if (context != null) {
			int order = helper.findSection(context, HomeSection.STORE).getOrder();
			boolean gpsAvailable;
			if (this.checkLocationPermission()) {
				FragmentActivity activity = this.requireActivity();
				gpsAvailable = locationChecker.isGpsEnabled(activity);
			} else {
				gpsAvailable = false;
			}

			// The placeholder goes into the STORE section's slot, the same one a successful
			// response writes to.
			this.homeItems[order] = new StoreDirectionsViewHolder.StoreLocationState(null, gpsAvailable);
			if (this.adapter != null) {
				this.adapter.setItems(buildItemList());
			}
		}

	}

	/**
	 * filterNotNull keeps array order, so the list follows section order with the gaps removed:
	 * slots [A, null, B] give [A, B]. A new list is built on every call.
	 */
	private final ArrayList<Object> buildItemList() {
		List items = kotlin.collections.CollectionsKt.toList(kotlin.collections.ArraysKt.filterNotNull(this.homeItems));
		return new ArrayList<>(items);
	}

	/**
	 * Reloads every section, then clears the spinner after a fixed 1.5 s, whether or not the
	 * requests have finished.
	 */
	private static final void onSwipeRefresh(HomeFragment fragment) {
		fragment.loadHomeItems();
		(new Handler(Looper.getMainLooper())).postDelayed(() -> {
            stopRefreshing(fragment);
        }, 1500L);

	}

	/**
	 * The view may be gone by the time the delayed call runs; the spinner is then left alone.
	 */
	private static final void stopRefreshing(HomeFragment fragment) {
		View view = fragment.getView();
		SwipeRefreshLayout refreshLayout;
		if (view == null) {
			refreshLayout = null;
		} else {
			refreshLayout = (SwipeRefreshLayout) view.findViewById(R.id.swipeRefresh);
		}

		if (refreshLayout != null) {
			refreshLayout.setRefreshing(false);
		}

	}

	@Override
	protected Boolean shouldShowTabBar() {
		return true;
	}

	/**
	 * The result depends on permission state and showRationale. If permission is granted, the
	 * store card loads at once.
	 */
	public final void requestLocationPermission(Boolean showRationale) {
		FragmentActivity activity = this.getActivity();
		// Permission is only requested inside the main tab activity, and only after the flag
		// stored by isSelverelShown is set; otherwise nothing happens, not even the store reload.
		if (activity != null && MainTabActivity.Companion.isMainTabActivity(activity)) {
			Boolean selverelShown = PreferencesStore.isSelverelShown(this.getContext());
			if (selverelShown.booleanValue()) {
				if (ContextCompat.checkSelfPermission(activity, "android.permission.ACCESS_FINE_LOCATION") != 0) {
					// If a rationale is due, the dialog is requested only when showRationale is
					// TRUE. With FALSE, the method falls through to load the placeholder store
					// card.
					if (ActivityCompat.shouldShowRequestPermissionRationale(activity, "android.permission.ACCESS_FINE_LOCATION")) {
						if (showRationale.booleanValue()) {
							ActivityCompat.requestPermissions(activity, new String[]{"android.permission.ACCESS_FINE_LOCATION"}, 1);
							return;
						}
					} else {
						Boolean requested = Boolean.TRUE;
						// With no rationale due, TRUE sends the user to app settings. Otherwise
						// the dialog is requested once, and later calls return before loading the
						// store card.
						if (requested.equals(showRationale)) {
							AppUtils.openAppSettings(activity);
							return;
						}

						if (!Boolean.FALSE.equals(this.permissionRequested)) {
							return;
						}

						this.permissionRequested = requested;
						// Request code 1 is the one onRequestPermissionsResult checks. No return
						// follows, so the placeholder card still loads below.
						ActivityCompat.requestPermissions(activity, new String[]{"android.permission.ACCESS_FINE_LOCATION"}, 1);
					}
				}

				this.loadStoreItem();
			}
		}

	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		// Only the parent's side effects are kept; its returned view is discarded.
		super.onCreateView(inflater, container, savedInstanceState);
		Log.d("HomeFragment", "onCreateView: HomeFragment");
		ArrayList listConfig = AppHelper.getHomeItems(this.getContext());
		int lastOrder = 0;
		int size;
		if (listConfig != null) {
			// Sorts by order so the last entry holds the highest order. Example: orders 0, 3 and 5
			// give 6 slots; a null or empty config gives 1.
			List sortedConfig = kotlin.collections.CollectionsKt.sortedWith(listConfig, new Comparator<HomeConfig>() {
				@Override
				public final int compare(HomeConfig first, HomeConfig second) {
					return ComparisonsKt.compareValues(first.getOrder(), second.getOrder());
				}
			});
			if (sortedConfig != null) {
				HomeConfig max = (HomeConfig) kotlin.collections.CollectionsKt.lastOrNull(sortedConfig);
				if (max != null) {
					lastOrder = max.getOrder();
				}
			}
		}

		size = lastOrder + 1;
		// A fresh array on each view creation, so a recreated view starts with every slot empty.
		homeItems = new Object[size];
		return inflater.inflate(R.layout.fragment_home, container, false);
	}

	@Override
	public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
		// loadStoreItem checks permission again itself, so it handles both a grant and a denial.
		if (requestCode == 1) {
			this.loadStoreItem();
		}

	}

	@Override
	public void onResume() {
		super.onResume();
		// When offline, loading waits for the offline dialog to be dismissed, and that happens
		// only inside MainTabActivity. When online, every resume reloads all sections.
		if (!NetworkUtils.isConnected(this.getContext())) {
			if (this.getActivity() != null && this.getActivity() instanceof MainTabActivity) {
				MainTabActivity mainTabActivity = (MainTabActivity) this.getActivity();
				mainTabActivity.showOfflineDialog(new ConnectionErrorDialogFragment.DismissListener() {
					@Override
					public void onDismiss() {
						HomeFragment.this.loadHomeItems();
					}
				});
			}

		} else {
			this.loadHomeItems();
		}
	}

	@Override
	public void onViewCreated(View view, Bundle savedInstanceState) {
		super.onViewCreated(view, savedInstanceState);
		// Starts with the slots already filled at this point.
		this.adapter = new HomeListAdapter(this.getActivity(), this.buildItemList(), new HomeListAdapter.ItemActionListener() {
			@Override
			public void onStoreAction() {
				Context context;
				// Without permission, asks with showRationale TRUE, which leads to the dialog or
				// to app settings; with permission, opens the system location settings.
				if (!HomeFragment.this.checkLocationPermission()) {
					HomeFragment.this.requestLocationPermission(Boolean.TRUE);
				} else {
					context = HomeFragment.this.getContext();
					if (context != null) {
						HomeFragment.locationChecker.isGpsEnabled(context);
						AppUtils.openLocationSettings(context);
					}
				}

			}

			@Override
			public void onProductClick(View view, Product product) {
				if (HomeFragment.this.getActivity() != null) {
					Fragment fragment = HomeFragment.this;
					// The detail screen opens only while the fragment is attached.
					fragment.startActivity(ProductDetailActivityNew.Companion.createIntent(fragment.getContext(), product));
				}

			}

			@Override
			public void onPurchaseClick(Product product) {
			}

			@Override
			public void onLinkClick(View view, String uriString, Uri uri) {
				FragmentActivity activity = HomeFragment.this.getActivity();
				if (activity != null) {
					// The link is routed through the app's URI router only while the fragment is
					// attached.
					UriRouter.Companion.openUri(activity, view, uri, uriString, false);
				}

			}
		});
		View listRoot = this.getView();
		((NestedScrollingListView) (listRoot == null ? null : listRoot.findViewById(R.id.homeList))).setAdapter(this.adapter);
		View colorRoot = this.getView();
		SwipeRefreshLayout colorLayout = (SwipeRefreshLayout) (colorRoot == null ? null : colorRoot.findViewById(R.id.swipeRefresh));

		if (colorLayout != null) {
			colorLayout.setColorSchemeResources(R.color.colorPrimary);
		}

		View listenerRoot = this.getView();
		SwipeRefreshLayout listenerLayout = (SwipeRefreshLayout) (listenerRoot == null ? null : listenerRoot.findViewById(R.id.swipeRefresh));
		if (listenerLayout != null) {
			// Pull-to-refresh reloads every section through onSwipeRefresh.
			listenerLayout.setOnRefreshListener(() -> onSwipeRefresh(HomeFragment.this));
		}

	}

	@Override
	public ScreenName getAnalyticsScreen() {
		return ScreenName.Home;
	}

	@Override
	public String getScreenTitle() {
		Context context = this.getContext();
		Customer customer = null;
		if (context == null) {
			return null;
		}

		ApiController apiController = FendeniaApp.controllerFor(context);
		if (apiController != null) {
			customer = apiController.getCustomer();
		}

		// Uses the evening title outside opening hours, then adds a space and the customer's
		// upper-cased first name when a customer is known; with no customer, the plain title is
		// returned.
		String title = this.getString(AppHelpers.Companion.isOutsideOpeningHours() ? R.string.home_section_title_evening : R.string.home_section_title);
		String customerName;
		if (customer == null) {
			customerName = "";
		} else {
			String firstName = customer.getFirstName();
			String upperName = firstName.toUpperCase();
			customerName = " " + upperName;
		}

		return title + customerName;
	}

	public static final class LocationChecker {
		/**
		 * True only when the gps provider is on; a device with only network location counts as
		 * disabled.
		 */
		public final boolean isGpsEnabled(Context context) {
			Object systemService = context.getSystemService("location");
			boolean enabled;
			if (systemService != null) {
				LocationManager manager = (LocationManager) systemService;
				enabled = manager.isProviderEnabled("gps");
			} else {
				enabled = false;
			}

			return enabled;
		}

		private LocationChecker() {
		}

		/**
		 * The marker argument is ignored; this constructor exists so the static field can build an
		 * instance.
		 */
		public LocationChecker(DefaultConstructorMarker constructorMarker) {
			this();
		}
	}
}
