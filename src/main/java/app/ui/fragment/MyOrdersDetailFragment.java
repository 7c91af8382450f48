/*
 * Shows one order's details, fetched by the order code in the arguments, and lets the user open
 * tracking, open a product, or re-add every entry to the cart. onCreateView starts the fetch and
 * binds the views. It keeps details and the reorder button hidden until onOrderDetail reports
 * success; a failed fetch finishes the activity. The stored order drives addAllToCart, which sends
 * one forced add per entry and counts the results. Both services are released in onDestroyView.
 */
package app.ui.fragment;

import android.content.Intent;
import android.graphics.Paint;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.Nullable;
import androidx.appcompat.app.AlertDialog;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.fendenia.marionnaudfrance.R;
import com.fendenia.marionnaudfrance.service.OrderService;
import com.fendenia.marionnaudfrance.ui.activity.ProductDetailActivityNew;
import com.gartetra.consumeraswatson.model.OrderDetail;
import com.gartetra.consumeraswatson.model.Product;

import app.ui.adapter.OrderDetailAdapter;
import app.net.callbacks.SimpleResponseCallback;
import app.presenter.CartPresenter;
import app.util.AnimationHelper;

import java8.util.stream.StreamSupport;

import java.util.List;
import java.util.concurrent.atomic.AtomicInteger;

import okhttp3.ResponseBody;

import retrofit2.Call;
import retrofit2.Response;

public class MyOrdersDetailFragment  extends Fragment implements OrderService.OrderDetailListener, OrderDetailAdapter.EntryClickListener {

	private static final String ARG_ORDER_CODE = "ARG_ORDER_CODE";

	private ProgressBar progressBar;
	private View detailContainer;
	private TextView shippingAddressText;
	private TextView billingAddressText;
	private TextView deliveryMethodText;
	private TextView deliveryStatusText;
	private TextView trackingText;
	private TextView itemCountText;
	private TextView discountText;
	private TextView totalText;
	private View placeAgainButton;

	private OrderDetailAdapter adapter;
	
	private OrderService orderService;

	private CartPresenter cartService;

	/**
	 * Set only on a successful fetch, and the reorder button stays hidden until then, so
	 * addAllToCart is not reachable before it exists.
	 */
	private OrderDetail orderDetail;

	public static Fragment newInstance(String orderCode) {
		Fragment fragment = new MyOrdersDetailFragment();
		Bundle bundle = new Bundle();
		bundle.putString(ARG_ORDER_CODE, orderCode);
		fragment.setArguments(bundle);
		return fragment;
	}

	@Nullable
	@Override
	public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {

		View view = inflater.inflate(R.layout.fragment_my_orders_detail, container, false);

		// Views and services are set up only when an order code argument exists; otherwise the
		// inflated layout is returned with every field still null.
		if (getArguments() != null) {
			String orderCode = getArguments().getString(ARG_ORDER_CODE);
			if (orderCode != null) {

				orderService = new OrderService(getContext());
				orderService.setOrderDetailListener(this);
				// The fetch starts before the views below are looked up. A listener call made
				// synchronously inside fetchOrderDetail would find null view fields, so
				// onOrderDetail depends on arriving after onCreateView returns.
				orderService.fetchOrderDetail(orderCode);

				cartService = new CartPresenter(getContext());

				progressBar = (ProgressBar) view.findViewById(R.id.progress);
				detailContainer = view.findViewById(R.id.detailContainer);
				shippingAddressText = (TextView) view.findViewById(R.id.txtShippingAddress);
				billingAddressText = (TextView) view.findViewById(R.id.txtBillingAddress);
				deliveryMethodText = (TextView) view.findViewById(R.id.txtDeliveryMethod);
				deliveryStatusText = (TextView) view.findViewById(R.id.txtDeliveryStatus);
				trackingText = (TextView) view.findViewById(R.id.txtViewTracking);
				itemCountText = (TextView) view.findViewById(R.id.txtNumItems);
				discountText = (TextView) view.findViewById(R.id.txtDiscount);
				totalText = (TextView) view.findViewById(R.id.txtTotal);

				View orderInfoButton = view.findViewById(R.id.btnOrderInformations);
				View orderInfoContainer = view.findViewById(R.id.containerOrderInformation);
				View disclosureImage = view.findViewById(R.id.imgDisclosure);

				placeAgainButton = view.findViewById(R.id.btnPlaceOrderAgain);

				RecyclerView recyclerView = (RecyclerView) view.findViewById(R.id.recyclerView);
				recyclerView.setLayoutManager(new LinearLayoutManager(getContext(), LinearLayoutManager.VERTICAL, false));

				adapter = new OrderDetailAdapter();
				adapter.setListener(this);

				recyclerView.setAdapter(adapter);

				// ORs in the underline flag instead of replacing the paint flags, so the tracking
				// text keeps its other flags.
				trackingText.setPaintFlags(trackingText.getPaintFlags() | Paint.UNDERLINE_TEXT_FLAG);

				detailContainer.setVisibility(View.GONE);
				placeAgainButton.setVisibility(View.GONE);

				placeAgainButton.setOnClickListener(v -> onPlaceAgainClick(v));

				// Each tap flips the information container's visibility, then rotates the
				// disclosure image, with start and end angles swapped between opening and closing.
				orderInfoButton.setOnClickListener(v -> {
					orderInfoContainer.setVisibility(orderInfoContainer.getVisibility() == View.VISIBLE ? View.GONE : View.VISIBLE);

					if (orderInfoContainer.getVisibility() == View.VISIBLE) {
						AnimationHelper.rotate(disclosureImage, 180, 0);
					} else {
						AnimationHelper.rotate(disclosureImage, 0, 180);
					}
				});
			}
		}
		return view;
	}

	@Override
	public void onActivityCreated(@Nullable Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);

		// Set title
		if (getArguments() != null && getActivity() != null) {
			// The order code is formatted into the order_number string and upper-cased for the
			// activity title.
			getActivity().setTitle(getString(R.string.order_number, getArguments().getString(ARG_ORDER_CODE)).toUpperCase());
		}
	}

	@Override
	public void onDestroyView() {
		// Both services are released before the superclass tears down the view.
		orderService.destroy();
		cartService.destroy();
		super.onDestroyView();
	}

	@Override
	public void onOrderDetail(OrderDetail order, Response<OrderDetail> response) {
		// The spinner is hidden whatever the outcome.
		progressBar.setVisibility(View.GONE);
		if (response.isSuccessful()) {
			this.orderDetail = order;
			detailContainer.setVisibility(View.VISIBLE);
			placeAgainButton.setVisibility(View.VISIBLE);
			// Each address is shown as first and last name on one line and the formatted address
			// on the next; a missing address clears the text.
			if (order.getDeliveryAddress() != null) {
				shippingAddressText.setText(String.format("%s %s\n%s",
						order.getDeliveryAddress().getFirstName(),
						order.getDeliveryAddress().getLastName(),
						order.getDeliveryAddress().formattedAddress()));
			} else {
				shippingAddressText.setText(null);
			}
			if (order.getPaymentAddress() != null) {
				billingAddressText.setText(String.format("%s %s\n%s",
						order.getPaymentAddress().getFirstName(),
						order.getPaymentAddress().getLastName(),
						order.getPaymentAddress().formattedAddress()));
			} else {
				billingAddressText.setText(null);
			}
			deliveryMethodText.setText(order.getDeliveryMode().getName());
			deliveryStatusText.setText(order.getStatusDisplay());
			// The click listener is attached only for a non-empty tracking URL; otherwise the
			// tracking link is hidden.
			if (order.getTrackingUrl() != null && !TextUtils.isEmpty(order.getTrackingUrl())) {
				trackingText.setOnClickListener(v -> openTrackingUrl(order, v));
				trackingText.setVisibility(View.VISIBLE);
			} else {
				trackingText.setVisibility(View.GONE);
			}
			adapter.setEntries(order.getEntries());
			// The count is the sum of entry quantities, not the entry count: entries with
			// quantities 2 and 3 show 5. AtomicInteger acts as a counter the lambda can change.
			AtomicInteger totalCount = new AtomicInteger();
			StreamSupport.stream(order.getEntries()).forEach(entry -> {
				totalCount.addAndGet(entry.getQuantity());
			});
			itemCountText.setText(String.valueOf(totalCount.intValue()));
			totalText.setText(order.getTotalPriceWithTax().getFormattedValue());
			discountText.setText(String.format("%s", order.getOrderDiscounts().getFormattedValue()));
		} else {
			// On failure the user gets a short toast and the hosting activity is closed.
			Toast.makeText(getContext(), getString(R.string.order_error), Toast.LENGTH_SHORT).show();
			if (getActivity() != null) {
				getActivity().finish();
			}
		}
	}

	private void onPlaceAgainClick(View v) {
		addAllToCart();
	}

	/**
	 * Sends one forced add per entry with that entry's quantity. The one-element array is a
	 * counter shared by every callback, and totalItems counts entries, not units.
	 */
	private void addAllToCart() {
		List<OrderDetail.Entry> entries = orderDetail.getEntries();
		cartService.showProgressDialog(false);
		int totalItems = entries.size();
		int[] addedItems = new int[] { 0 };
		for (OrderDetail.Entry entry: entries) {
			String productCode = entry.getProduct().getCode();
			cartService.addToCartForced(productCode, entry.getQuantity(), new SimpleResponseCallback<ResponseBody>((call, result, error) -> onAddToCartResult(addedItems, totalItems, call, result, error)) {});
		}
	}

	/**
	 * Runs once per entry result and dismisses the progress dialog each time. The success toast
	 * appears only when the counter reaches the entry count. With 3 entries, the third success
	 * shows it; any failure shows an error dialog and keeps the counter below 3.
	 */
	private void onAddToCartResult(int[] addedItems, int totalItems, Call call, Response<ResponseBody> result, Throwable error) {
		cartService.dismissProgress();
		if (result != null && result.isSuccessful()) {
			addedItems[0]++;
			Log.d("MyOrdersDetailFragment", "addToCart: "+result);
			if (addedItems[0] == totalItems) {
				Toast.makeText(getContext(), R.string.items_added_to_cart, Toast.LENGTH_SHORT).show();
			}
		} else {
			showError(getResources().getString(R.string.order_error));
		}
	}

	/**
	 * Shows a non-cancelable alert with a single OK button, and does nothing when no activity is
	 * attached.
	 */
	private void showError(String message) {
		if (getActivity() != null) {
			AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
			builder.setTitle(R.string.error_title);
			builder.setMessage(message);
			builder.setPositiveButton(android.R.string.ok, (dialog, id) -> {
				dialog.dismiss();
			});
			builder.setCancelable(false);
			builder.show();
		}
	}

	@Override
	public void onEntrySelected(OrderDetail.Entry entry) {

		// The product screen is built from the base product, with the entry's own product code
		// passed alongside. Entries without a base product get a not-found error instead.
		if (entry.getProduct().getBaseProduct() != null) {
			Product product = new Product(entry.getProduct().getBaseProduct());
			startActivity(ProductDetailActivityNew.createIntent(getContext(), product, entry.getProduct().getCode()));
		} else {
			showError(getResources().getString(R.string.product_not_found));
		}
	}

	/**
	 * Hands the order's tracking URL to an ACTION_VIEW intent.
	 */
	private void openTrackingUrl(OrderDetail order, View v) {
		Intent intent = new Intent(Intent.ACTION_VIEW);
		intent.setData(Uri.parse(order.getTrackingUrl()));
		startActivity(intent);
	}
}
