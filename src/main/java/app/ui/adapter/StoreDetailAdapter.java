/*
 * Turns one Store into a read-only list for a store detail screen. In order, the list holds
 * optional groups of order entries (available and unavailable), a general info row with address
 * and phone, a weekday opening hours group, and a services group when the store has features.
 * buildItems runs once in the public constructor and fixes the list. getView creates a view only
 * when no recycled one is passed, tags it with a holder, and then bindView fills it based on the
 * item's class. Group rows rebuild their child rows on every bind. Taps reach callers through
 * StoreClickListener for features, and through a map and dial listener that uses the shared store
 * and context.
 */
package app.ui.adapter;

import android.content.Context;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.core.content.ContextCompat;

import com.bumptech.glide.Glide;
import com.fendenia.marionnaudfrance.R;
import com.fendenia.marionnaudfrance.application.AppHelper;
import app.util.AppUtils;
import com.gartetra.consumeraswatson.model.Cart;
import com.gartetra.consumeraswatson.model.Opening;
import com.gartetra.consumeraswatson.model.Store;
import com.gartetra.consumeraswatson.model.StoreFeature;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;
import java.util.List;

public class StoreDetailAdapter extends BaseAdapter {
	/**
	 * Mixed item objects in display order, such as group items and GeneralInfoItem. The raw List
	 * type lets any class go in, and getItemViewType and createView tell them apart at runtime.
	 */
	private List items;
	private Store store;
	private StoreClickListener listener;

	private Context context;

	/**
	 * An item's view type is its index in this array, and getViewTypeCount reports the array
	 * length. Matching in getItemViewType uses exact class equality, so a subclass of a listed
	 * class would not match.
	 */
	private static final Class[] VIEW_TYPES = {
			EntryGroupItem.class,
			OpeningGroupItem.class,
			FeatureGroupItem.class,
			GeneralInfoItem.class,
			SectionItem.class,
			SeparatorItem.class,
			Opening.class,
			StoreFeature.class,
			ContactRequestItem.class};

	/**
	 * The item list is built once, from the store's state at this moment. The store reference is
	 * kept for the map callback and the feature click callback used during binding.
	 */
	public StoreDetailAdapter(Context context, Store store, StoreClickListener listener) {
		this(context, listener);
		this.store = store;
		this.items = buildItems(context, store);
	}

	/**
	 * Sets an empty list so getCount works before the public constructor replaces it with the
	 * built items.
	 */
	private StoreDetailAdapter(Context context, StoreClickListener listener) {
		this.context = context;
		items = new ArrayList();
		this.listener = listener;
	}

	@SuppressWarnings("unchecked")
	private void bindView(final Object item, int position, View view) {
		final BaseViewHolder holder = (BaseViewHolder) view.getTag();

		if (holder instanceof SectionHolder && item instanceof SectionItem) {
			((SectionHolder) holder).title.setText(((SectionItem) item).getText());
		}

		if (holder instanceof GeneralInfoHolder && item instanceof GeneralInfoItem) {
			((GeneralInfoHolder) holder).bind(context, (GeneralInfoItem) item, new GeneralInfoHolder.AddressActionListener() {
				@Override
				public void openMap(String address) {
					// The address argument is not used; the map opens from the store's location
					// and does nothing when that location is null.
					if (store.getLocation() != null) {
						AppUtils.openLocationInMaps(context, store.getLocation());
					}
				}

				@Override
				public void dial(String phone) {
					// Dialing is skipped for a null or empty number.
					if (!TextUtils.isEmpty(phone)) {
						AppUtils.dialPhone(context, phone);
					}
				}
			});
		}

		if (holder instanceof OpeningHolder && item instanceof Opening) {
			((OpeningHolder) holder).bind((Opening) item);
		}

		if (holder instanceof FeatureHolder && item instanceof StoreFeature) {
			((FeatureHolder) holder).bind((StoreFeature) item, store, listener);
		}

		if (holder instanceof ContactRequestHolder && item instanceof ContactRequestItem) {
			((ContactRequestHolder) holder).bind(context, v -> {

			});
		}

		if (holder instanceof OpeningGroupHolder && item instanceof OpeningGroupItem) {
			OpeningGroupHolder openingHolder = (OpeningGroupHolder) holder;

			openingHolder.groupTitle.setText(((OpeningGroupItem) item).title);
			// The listener is set again on every bind. The expanded state lives in the holder's
			// views, not in the item, so a recycled group view keeps whatever state it had.
			openingHolder.disclosure.setOnClickListener(v -> {
				((OpeningGroupHolder) holder).toggle();
			});

			// Clearing first is needed because child rows are added on each bind; without it, rows
			// would pile up every time the list rebinds. Each child gets a new, untagged
			// OpeningHolder.
			openingHolder.cellsContainer.removeAllViews();
			for (Opening opening : ((OpeningGroupItem) item).openings) {
				View openingView = View.inflate(context, R.layout.item_opening_day, null);
				openingHolder.cellsContainer.addView(openingView);
				new OpeningHolder(openingView).bind(opening);
			}
		}

		if (holder instanceof FeatureGroupHolder && item instanceof FeatureGroupItem) {
			FeatureGroupHolder featureHolder = (FeatureGroupHolder) holder;

			featureHolder.groupTitle.setText(((FeatureGroupItem) item).title);
			featureHolder.disclosure.setOnClickListener(v -> {
				((FeatureGroupHolder) holder).toggle();
			});

			featureHolder.cellsContainer.removeAllViews();
			for (StoreFeature storeFeature : ((FeatureGroupItem) item).features) {
				View openingView = View.inflate(context, R.layout.item_feature, null);
				featureHolder.cellsContainer.addView(openingView);
				new FeatureHolder(openingView).bind(storeFeature, store, listener);
			}
		}

		if (holder instanceof EntryGroupHolder && item instanceof EntryGroupItem) {
			EntryGroupHolder entryHolder = (EntryGroupHolder) holder;

			entryHolder.groupTitle.setText(((EntryGroupItem) item).title);
			// The title color tells the available group apart from the unavailable one through the
			// item's available flag.
			entryHolder.groupTitle.setTextColor(((EntryGroupItem) item).available ? ContextCompat.getColor(context, R.color.instock) : ContextCompat.getColor(context, R.color.outofstock_week));
			entryHolder.disclosure.setOnClickListener(v -> {
				((EntryGroupHolder) holder).toggle();
			});

			entryHolder.cellsContainer.removeAllViews();
			List<Cart.Entry> groupEntries = ((EntryGroupItem) item).entries;
			List<Integer> groupQuantities = ((EntryGroupItem) item).quantities;
			// quantities runs parallel to entries by index. When it is null, the entry's own
			// quantity is shown. For example, entries [A, B] with quantities [2, 1] shows A with 2
			// and B with 1.
			for (int e = 0; e < groupEntries.size(); e++) {
				Cart.Entry entry = groupEntries.get(e);
				View openingView = View.inflate(context, R.layout.fragment_wish_list_detail_item, null);
				entryHolder.cellsContainer.addView(openingView);
				new CartEntryHolder(openingView).bind(entry, groupQuantities != null ? groupQuantities.get(e) : entry.getQuantity(), ((EntryGroupItem) item).available);
			}
		}
	}

	/**
	 * Splits each order entry's quantity between an available group and an unavailable group, so
	 * one entry can appear in both. For example, quantity 3 with unavailableQuantity 1 puts A×2 in
	 * the available group and A×1 in the unavailable one. Quantity 2 with unavailableQuantity 2
	 * puts A only in the unavailable group.
	 */
	private static ArrayList buildItems(Context context, Store store) {
		ArrayList result = new ArrayList();

		if (store.orderEntries !=null) {

			List<Cart.Entry> availableEntries = new ArrayList<>();
			List<Integer> availableQuantities = new ArrayList<>();
			List<Cart.Entry> notAvailableEntries = new ArrayList<>();
			List<Integer> notAvailableQuantities = new ArrayList<>();

			for (Store.OrderEntry orderEntry : store.orderEntries) {
				// If unavailableQuantity is at least the quantity, this is zero or negative and
				// the entry is left out of the available group.
				int availableQtd = orderEntry.entry.getQuantity() - orderEntry.unavailableQuantity;

				if (availableQtd > 0) {
					Cart.Entry entry = orderEntry.entry;
					availableQuantities.add(availableQtd);
					availableEntries.add(entry);
				}

				if (orderEntry.unavailableQuantity > 0) {
					Cart.Entry entry = orderEntry.entry;
					notAvailableQuantities.add(orderEntry.unavailableQuantity);
					notAvailableEntries.add(entry);
				}
			}

			// Each entry group is added only when it has at least one entry, so a store with no
			// order entries starts with the general info row.
			if (availableEntries.size() > 0 ) {
				result.add(new EntryGroupItem("availableProductsId", availableEntries, availableQuantities, context.getString(R.string.store_selector_detail_available_products_title), true));
			}

			if (notAvailableEntries.size() > 0 ) {
				result.add(new EntryGroupItem("unavailableProductsId", notAvailableEntries, notAvailableQuantities, context.getString(R.string.store_selector_detail_unavailable_products_title), false));
			}
		}

		// General info and the opening hours group are always added, whatever the store holds.
		result.add(new GeneralInfoItem(store));
		result.add(new OpeningGroupItem("timetableId", store.getWeekdayOpenings(), context.getString(R.string.opening_days)));

		{
			// The public features field takes priority over getFeaturesList(). A null result
			// becomes an empty list, so the size check below cannot fail on null.
			List<StoreFeature> storeFeatures = store.features != null ? store.features : store.getFeaturesList();

			if (storeFeatures == null) {
				storeFeatures = Collections.emptyList();
			}

			if (storeFeatures.size() > 0 ) {
				result.add(new FeatureGroupItem("featuresId", storeFeatures, context.getString(R.string.services)));
			}
		}

		return result;
	}

	/**
	 * Starts with a bare View and a BaseViewHolder as a fallback for item classes with no layout.
	 * At most one block below applies, because the item classes are distinct.
	 */
	private View createView(ViewGroup parent, int position) {
		Object item = items.get(position);

		View view = new View(context);
		BaseViewHolder holder = new BaseViewHolder(view);

		if (item instanceof SectionItem) {
			view = LayoutInflater.from(context).inflate(R.layout.item_list_section, parent, false);
			holder = new SectionHolder(view);
		}

		if (item instanceof GeneralInfoItem) {
			view = LayoutInflater.from(context).inflate(R.layout.item_general_info, parent, false);
			holder = new GeneralInfoHolder(view);
		}

		if (item instanceof Opening) {
			view = LayoutInflater.from(context).inflate(R.layout.item_opening_day, parent, false);
			holder = new OpeningHolder(view);
		}

		if (item instanceof SeparatorItem) {
			view = LayoutInflater.from(context).inflate(R.layout.item_separator, parent, false);
			holder = new BaseViewHolder(view);
		}

		if (item instanceof StoreFeature) {
			view = LayoutInflater.from(context).inflate(R.layout.item_feature, parent, false);
			holder = new FeatureHolder(view);
		}

		if (item instanceof ContactRequestItem) {
			view = LayoutInflater.from(context).inflate(R.layout.item_request_contact, parent, false);
			holder = new ContactRequestHolder(view);
		}

		if (item instanceof EntryGroupItem) {
			view = LayoutInflater.from(context).inflate(R.layout.item_list_store_group, parent, false);
			holder = new EntryGroupHolder(view);
			((EntryGroupHolder) holder).toggle();
		}

		if (item instanceof OpeningGroupItem) {
			view = LayoutInflater.from(context).inflate(R.layout.item_list_store_group, parent, false);
			holder = new OpeningGroupHolder(view);
		}

		if (item instanceof FeatureGroupItem) {
			view = LayoutInflater.from(context).inflate(R.layout.item_list_store_group, parent, false);
			holder = new FeatureGroupHolder(view);
		}

		// bindView reads this tag to find the holder, so every created view must carry one.
		view.setTag(holder);

		return view;
	}

	@Override
	public int getCount() {
		// A null list is treated as an empty list.
		return items != null ? items.size() : 0;
	}

	@Override
	public Object getItem(int i) {
		return items != null ? items.get(i) : null;
	}

	@Override
	public long getItemId(int i) {
		// The position doubles as the id, so ids are not stable across different item lists.
		return i;
	}

	@Override
	public int getItemViewType(int position) {
		// Returns the index of the item's exact class in VIEW_TYPES, or -1 when no entry matches.
		Object item = items.get(position);

		for (int i = 0; i < VIEW_TYPES.length; i++) {
			Class clazz = VIEW_TYPES[i];
			if (item.getClass().equals(clazz)) return i;
		}

		return -1;
	}

	@Override
	public View getView(int i, View view, ViewGroup viewGroup) {
		// A new view is inflated only when the list supplies no recycled view. Binding always
		// happens, so a reused view shows the current item.
		if (view == null) {
			view = createView(viewGroup, i);
		}
		bindView(items.get(i), i, view);
		return view;
	}

	@Override
	public int getViewTypeCount() {
		return VIEW_TYPES.length;
	}

	@Override
	public boolean isEnabled(int position) {
		// Every row reports itself as disabled, so the list's own item clicks and selection never
		// fire; interaction comes only from listeners on child views.
		return false;
	}


	@SuppressWarnings({"WeakerAccess", "unused"})
	public static class SectionItem {
		private String text;
		public SectionItem(String text) {
			super();
			this.text = text;
		}

		public String getText() {
			return text;
		}
	}

	/**
	 * Copies name, formatted address and phone when constructed. Address and phone become empty
	 * strings when the store has no address object.
	 */
	static class GeneralInfoItem {
		private String name, address, telephone;

		GeneralInfoItem(Store store) {
			name = store.getName();
			address = store.getAddress() != null ? store.getAddress().formattedAddress() : "";
			telephone = store.getAddress() != null ? store.getAddress().getTelephone() : "";
		}
	}

	public static class SeparatorItem{
		SeparatorItem(){}
	}

	public static class ContactRequestItem{}

	private static class BaseViewHolder {
		View itemView;

		public BaseViewHolder(View itemView) {
			this.itemView = itemView;
		}
	}

	protected static class GeneralInfoHolder extends BaseViewHolder {
		TextView address, telephone;
		View goButton, callButton;


		GeneralInfoHolder(View itemView) {
			super(itemView);

			address = (TextView) itemView.findViewById(R.id.address);
			telephone = (TextView) itemView.findViewById(R.id.telephone);
			goButton = itemView.findViewById(R.id.goButton);
			callButton = itemView.findViewById(R.id.callButton);
		}

		/**
		 * Hides the address and phone text views when their values are empty. The shown address is
		 * the store name, a line break, then the address. The go button always gets a listener,
		 * while the call button is hidden when there is no phone.
		 */
		void bind(Context context, GeneralInfoItem item, AddressActionListener listener) {
			if (TextUtils.isEmpty(item.address)) {
				address.setVisibility(View.GONE);
			} else {
				address.setVisibility(View.VISIBLE);
				address.setText(item.name + "\n" + item.address);
			}
			if (TextUtils.isEmpty(item.telephone)) {
				telephone.setVisibility(View.GONE);
			} else {
				telephone.setVisibility(View.VISIBLE);
				telephone.setText(item.telephone);
			}

			goButton.setOnClickListener(v -> listener.openMap(item.address));

			if (TextUtils.isEmpty(item.telephone)) {
				callButton.setVisibility(View.GONE);
			} else {
				callButton.setVisibility(View.VISIBLE);
				callButton.setOnClickListener(v -> listener.dial(item.telephone));
			}
		}

		public interface AddressActionListener {
			void openMap(String address);
			void dial(String phoneNumber);
		}
	}

	protected static class SectionHolder extends BaseViewHolder {
		TextView title;

		SectionHolder(View itemView) {
			super(itemView);

			title = (TextView) itemView.findViewById(R.id.title);
		}
	}

	protected static class OpeningHolder extends BaseViewHolder {
		TextView title, time;

		OpeningHolder(View itemView) {
			super(itemView);

			title = (TextView) itemView.findViewById(R.id.title);
			time = (TextView) itemView.findViewById(R.id.time);
		}

		/**
		 * If getLocalizedWeekDay throws, the title falls back to the short weekday name.
		 */
		void bind(Opening opening) {
			try {
				title.setText(opening.getLocalizedWeekDay());
			} catch (Exception e) {
				title.setText(opening.getShortWeekDay());
				e.printStackTrace();
			}

			String morningFormatted = null;

			// A period counts only when both its start and its end are non-empty.
			if (!TextUtils.isEmpty(opening.getFormattedOpeningTime()) && !TextUtils.isEmpty(opening.getFormattedClosingTime())) {
				morningFormatted = opening.getFormattedOpeningTime() + " - " +opening.getFormattedClosingTime();
			}

			String afternoonFormatted = null;

			if (!TextUtils.isEmpty(opening.getFormattedAfternoonReopeningTime()) && !TextUtils.isEmpty(opening.getFormattedAfternoonClosingTime())) {
				afternoonFormatted = opening.getFormattedAfternoonReopeningTime() + " - " +opening.getFormattedAfternoonClosingTime();
			}

			try {
				// Neither period gives the "closed" string, and only an afternoon gives just that
				// range. Both give, for example, "09:00 - 12:00, 14:00 - 19:00", and a morning
				// alone gives "09:00 - 12:00".
				time.setText(TextUtils.isEmpty(morningFormatted) && TextUtils.isEmpty(afternoonFormatted)
						? itemView.getContext().getString(R.string.closed)
						: TextUtils.isEmpty(morningFormatted)
						? afternoonFormatted
						: morningFormatted + (TextUtils.isEmpty(afternoonFormatted) ? "" : ", " + afternoonFormatted));

				// Highlights today's row by comparing the localized weekday with currentDayName,
				// ignoring case. Any exception here leaves the colors as they were, and the time
				// text too if setText itself threw.
				if (opening.getLocalizedWeekDay().equalsIgnoreCase(currentDayName())) {
					title.setTextColor(itemView.getContext().getResources().getColor(R.color.colorPrimary));
					time.setTextColor(itemView.getContext().getResources().getColor(R.color.colorPrimary));
				} else {
					title.setTextColor(itemView.getContext().getResources().getColor(R.color.textColor));
					time.setTextColor(itemView.getContext().getResources().getColor(R.color.backgroundGray));
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	}

	protected static class FeatureHolder extends BaseViewHolder {
		TextView title;

		FeatureHolder(View itemView) {
			super(itemView);

			title = (TextView) itemView.findViewById(R.id.title);
		}

		/**
		 * Only the feature with code "05" makes the row clickable, passing the store to the
		 * listener. Clearing the listener otherwise stops a reused row from keeping a previous
		 * feature's click.
		 */
		void bind(final StoreFeature feature, final Store store, final StoreClickListener listener) {
			title.setText(feature.getName(itemView.getContext()));

			if (feature.getCode().equals("05")) {
				itemView.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View view) {
						listener.onStoreClick(store);
					}
				});
			}
			else {
				itemView.setOnClickListener(null);
			}
		}
	}

	protected static class ContactRequestHolder extends BaseViewHolder {
		View button;

		ContactRequestHolder(View itemView) {
			super(itemView);

			button = itemView.findViewById(R.id.button);
		}

		/**
		 * The button title is always the "directions" string, whatever listener is passed.
		 */
		void bind(Context context, View.OnClickListener l) {
			((TextView)button.findViewById(R.id.buttonTitle)).setText(context.getString(R.string.directions));
			button.setOnClickListener(l);
		}
	}

	public interface StoreClickListener{
		void onStoreClick(Store store);
	}

	/**
	 * Returns the full weekday name for the current date in the default locale, for example
	 * "Monday", for comparison with an Opening's localized weekday.
	 */
	private static String currentDayName() {
		Date d = new Date();
		SimpleDateFormat simpleDateFormat = new SimpleDateFormat("EEEE");
		String s = simpleDateFormat.format(d);
		return s;
	}

	public static class FeatureGroupItem {
		String title;
		List<StoreFeature> features;

		/**
		 * The id argument is not stored.
		 */
		public FeatureGroupItem(String id, List<StoreFeature> features, String title) {
			this.features = features;
			this.title = title;
		}
	}

	public static class OpeningGroupItem {
		String title;
		List<Opening> openings;

		public OpeningGroupItem(String id, List<Opening> openings, String title) {
			this.openings = openings;
			this.title = title;
		}
	}

	public static class EntryGroupItem {
		String title;
		List<Cart.Entry> entries;
		List<Integer> quantities;
		boolean available;

		/**
		 * quantities stays null with this constructor, so bindView falls back to each entry's own
		 * quantity.
		 */
		public EntryGroupItem(String id, List<Cart.Entry> entries, String title, boolean available) {
			this.entries = entries;
			this.available = available;
			this.title = title;
		}

		/**
		 * quantities must have at least as many elements as entries, because bindView indexes it
		 * by entry position.
		 */
		public EntryGroupItem(String id, List<Cart.Entry> entries, List<Integer> quantities, String title, boolean available) {
			this(id, entries, title, available);
			this.quantities = quantities;
		}
	}

	protected static class GroupViewHolder extends BaseViewHolder {
		TextView groupTitle;
		View disclosure;
		LinearLayout cellsContainer;

		GroupViewHolder(View itemView) {
			super(itemView);

			groupTitle = (TextView) itemView.findViewById(R.id.groupTitle);
			disclosure = itemView.findViewById(R.id.disclosure);
			cellsContainer = (LinearLayout) itemView.findViewById(R.id.cellsContainer);
		}

		/**
		 * Flips the child container between VISIBLE and GONE. The disclosure arrow points to -90
		 * degrees when expanded and 90 degrees when collapsed.
		 */
		void toggle() {
			if (cellsContainer.getVisibility() == View.VISIBLE) {
				disclosure.setRotation(90);
				cellsContainer.setVisibility(View.GONE);
			}
			else {
				disclosure.setRotation(-90);
				cellsContainer.setVisibility(View.VISIBLE);
			}
		}
	}

	protected static class OpeningGroupHolder extends GroupViewHolder {
		OpeningGroupHolder(View itemView) {
			super(itemView);
		}
	}

	protected static class EntryGroupHolder extends GroupViewHolder {
		EntryGroupHolder(View itemView) {
			super(itemView);
		}
	}

	protected static class FeatureGroupHolder extends GroupViewHolder {
		FeatureGroupHolder(View itemView) {
			super(itemView);
		}
	}

	protected static class CartEntryHolder extends BaseViewHolder {
		TextView description, mainDescription, quantityText, brand, productName, price;
		ImageView image;

		View addToCartView, removeQuantityButton, addQuantityButton;

		CartEntryHolder(View itemView) {
			super(itemView);

			quantityText = (TextView) itemView.findViewById(R.id.txtQuantity);
			mainDescription = (TextView) itemView.findViewById(R.id.txtMainDescription);
			description = (TextView) itemView.findViewById(R.id.txtDescription);
			brand = (TextView) itemView.findViewById(R.id.txtBrand);
			productName = (TextView) itemView.findViewById(R.id.txtProductName);
			image = (ImageView) itemView.findViewById(R.id.imgProduct);

			addToCartView = itemView.findViewById(R.id.addToCart);

			price = (TextView)itemView. findViewById(R.id.txtPrice);

			addQuantityButton = itemView.findViewById(R.id.btnAddQuantity);
			removeQuantityButton = itemView.findViewById(R.id.btnRemoveQuantity);
		}

		/**
		 * The quantity shown is the one passed in, as worked out by buildItems. Add-to-cart and quantity
		 * controls are hidden, so the list is read-only.
		 */
		void bind(Cart.Entry entry, boolean available) {
			bind(entry, entry.getQuantity(), available);
		}

		/**
		 * The background color marks availability. The quantity text is the localized label
		 * followed by ": " and the given number, for example a label followed by ": 2".
		 */
		void bind(Cart.Entry entry, int quantity, boolean available) {
			itemView.setBackgroundResource(available? R.color.backgroundWhite : R.color.background_unavailable);

			quantityText.setText(itemView.getContext().getString(R.string.wishlist_quantity) + ": " + quantity);
			mainDescription.setVisibility(View.GONE);
			description.setText(entry.product.getName());
			brand.setText(entry.product.getBrand());
			productName.setText(entry.product.getShortName());
			price.setText(entry.product.getPrice().getFormattedValue());

			// The product image path is resolved to a full URL through AppHelper before Glide
			// loads it into the image view.
			String imageUrl = AppHelper.resolveImageUrl(itemView.getContext(), entry.product.getProdImageUrl());
			Glide.with(itemView.getContext()).load(imageUrl).into(image);

			addToCartView.setVisibility(View.GONE);
			addQuantityButton.setVisibility(View.GONE);
			removeQuantityButton.setVisibility(View.GONE);
		}
	}

}
