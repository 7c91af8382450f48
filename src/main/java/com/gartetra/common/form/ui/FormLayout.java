/*
 * Vertical LinearLayout that builds a form from a definition path, given as an XML attribute or
 * through setFormPath. initializeView reads and normalizes the form into a FormAdapter, then
 * initLayout posts one delayed task per row on a shared Handler. Each task creates, binds, adds
 * and fills a row's view holder, and the row starts hidden. When the last row's task runs,
 * reloadLayout shows or hides every row through FormActions.isVisible and the completion listener
 * fires. Clicks and radio changes return from the adapter through OnAdapterListener, and a submit
 * click validates the rows before handing the visible keyed values to OnFormActions or the errors
 * to onError.
 */
package com.gartetra.common.form.ui;

import android.content.Context;
import android.content.res.TypedArray;
import android.os.Handler;
import android.util.AttributeSet;
import android.view.View;
import android.view.animation.Animation;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.RadioButton;

import com.gartetra.common.form.adapter.FormAdapter;
import com.gartetra.common.form.listener.OnAdapterListener;
import com.gartetra.common.form.listener.OnFormActions;
import com.gartetra.common.form.listener.OnFormButtonClickListener;
import com.gartetra.common.form.listener.OnFormLayoutListener;
import com.gartetra.common.form.listener.OnInflateLayoutCompleted;
import com.gartetra.common.form.model.Form;
import com.gartetra.common.form.model.FormItem;
import com.gartetra.common.form.utils.FormActions;
import com.gartetra.common.form.utils.FormFiller;
import com.gartetra.common.form.utils.FormFinder;
import com.gartetra.common.form.utils.FormType;
import com.gartetra.common.form.utils.FormUtils;
import com.gartetra.common.form.validator.FormValidator;
import com.gartetra.common.form.validator.FormValidatorError;
import com.gartetra.common.form.viewholder.VHFormItem;

import app.resources.AttrIds;
import app.resources.ArrayIds;
import app.ui.AnimationHelper;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;

import kotlin.Unit;
import kotlin.jvm.functions.Function1;
import kotlin.jvm.internal.DefaultConstructorMarker;
import kotlin.jvm.internal.Intrinsics;

import org.json.JSONObject;

public class FormLayout extends LinearLayout implements OnAdapterListener {
    public static final Companion Companion = new Companion(null);
    private static final int ANIMATION_TIME = 15;
    private static final String TAG = "FormLayout";
    /**
     * Never attached to a list view: this layout calls its create and bind methods directly and
     * adds each item view as its own child.
     */
    private final FormAdapter adapter = new FormAdapter();
    private boolean enableAnimations = true;
    /**
     * Handler() binds to the Looper of the thread that constructs the view. It carries the
     * staggered row tasks, which initLayout and onDetachedFromWindow both clear.
     */
    private final Handler formHandler = new Handler();
    /**
     * Rows in inflation order. getSubmitMap, setValue, submit and the finders read this list,
     * while reloadLayout reads the adapter's own holder list.
     */
    private LinkedList<VHFormItem<?, ?>> formItemList = new LinkedList();
    private String formPath;
    /**
     * Rows are filled from this object as they are inflated, so setting it after a row's task has
     * run leaves that row unfilled unless fillViewHolder is called again.
     */
    private JSONObject fillObject;
    /**
     * Only ever set to true, after the last row of a build has run and the listener has been
     * called.
     */
    private boolean isInflateCompleted;
    private Function1<? super LinkedList<FormValidatorError>, Unit> onError;
    private OnFormButtonClickListener onFormButtonClickListener;
    private OnFormLayoutListener onFormLayoutListener;
    private OnInflateLayoutCompleted onInflateLayoutCompleted;

    /**
     * Skips init, so no form is loaded until setFormPath is called.
     */
    public FormLayout(Context context) {
        super(context);
    }

    public FormLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(attrs);
    }

    public FormLayout(Context context, AttributeSet attrs, int i) {
        super(context, attrs, i);
        init(attrs);
    }

    /**
     * Runs from the last row's task. reloadLayout comes first so the listener sees rows already
     * shown or hidden.
     */
    private final void inflateCompleted() {
        reloadLayout();
        OnInflateLayoutCompleted onInflateLayoutCompleted = this.onInflateLayoutCompleted;
        if (onInflateLayoutCompleted != null) {
            onInflateLayoutCompleted.completed();
        }
        this.isInflateCompleted = true;
    }

    /**
     * isInEditMode is true in the IDE layout preview, and the form is then neither read nor built.
     */
    private final void init(AttributeSet attrs) {
        if (!isInEditMode()) {
            readAttributes(attrs);
            initializeView();
        }
    }

    private final void readAttributes(AttributeSet attrs) {
        // The TypedArray must be recycled even if getString throws, which is why the read sits in
        // try and recycle in finally.
        TypedArray obtainStyledAttributes = getContext().obtainStyledAttributes(attrs, ArrayIds.attrIds, 0, 0);
        try {
            this.formPath = obtainStyledAttributes.getString(ArrayIds.index);
        } finally {
            obtainStyledAttributes.recycle();
        }
    }

    public void _$_clearFindViewByIdCache() {
    }

    /**
     * Looks up this row's value in fillObject through FormFiller and sets it on the holder. A
     * missing fill object or a null lookup leaves the row as bound. Throws NullPointerException if
     * the holder has no FormItem.
     */
    public final void fillViewHolder(VHFormItem<?, ?> vhFormItem) {
        JSONObject fillObject = this.fillObject;
        if (fillObject != null) {
            FormFiller formFiller = FormFiller.INSTANCE;
            FormItem formItem = vhFormItem.getFormItem();
            Intrinsics.checkNotNull(formItem);
            Object valueFromFormItem = formFiller.getValueFromFormItem(fillObject, formItem);
            if (valueFromFormItem != null) {
                ((VHFormItem) vhFormItem).setValue(valueFromFormItem);
            }
        }
    }

    public final void forceLayoutReload() {
    }

    public final FormAdapter getAdapter() {
        return this.adapter;
    }

    public final Handler getFormHandler() {
        return this.formHandler;
    }

    /**
     * May yield null; reloadLayout then shows rows without animating them.
     */
    public final Animation getFormItemAnimation() {
        return AnimationHelper.factory.loadAnimationOrNull(getContext(), AttrIds.attrId);
    }

    protected LinkedList<VHFormItem<?, ?>> getFormItemList() {
        return this.formItemList;
    }

    public final Function1<LinkedList<FormValidatorError>, Unit> getOnError() {
        return (Function1<LinkedList<FormValidatorError>, Unit>) (Function1) this.onError;
    }

    /**
     * Builds the submit payload in three filter passes over formItemList: keep rows with a submit
     * key, then rows with a non-null value, then rows the last reloadLayout marked visible. Each
     * remaining row maps its key to its value, and if two rows share a key the later one wins
     * because put overwrites. Example: A(key name, "Ann", visible), B(no key), C(key age, null
     * value), D(key city, "Oslo", hidden) gives {name=Ann}.
     */
    public final HashMap<String, Object> getSubmitMap() {
        HashMap<String, Object> hashMap = new HashMap<>();
        Iterable<VHFormItem<?, ?>> iterable = getFormItemList();
        ArrayList<VHFormItem> list = new ArrayList<>();
        Iterator iterator = iterable.iterator();
        while (true) {
            boolean hasNext = iterator.hasNext();
            boolean z = true;
            if (!hasNext) {
                break;
            }
            Object next = iterator.next();
            if (((VHFormItem) next).getSubmitKey() == null) {
                z = false;
            }
            if (z) {
                list.add((VHFormItem) next);
            }
        }
        ArrayList<VHFormItem> list2 = new ArrayList<>();
        Iterator iterator2 = list.iterator();
        while (iterator2.hasNext()) {
            Object next2 = iterator2.next();
            boolean z;
            if (((VHFormItem) next2).getValue() != null) {
                z = true;
            } else {
                z = false;
            }
            if (z) {
                list2.add((VHFormItem) next2);
            }
        }
        ArrayList<VHFormItem> list3 = new ArrayList<>();
        Iterator iterator3 = list2.iterator();
        while (iterator3.hasNext()) {
            Object next3 = iterator3.next();
            if (((VHFormItem) next3).isVisible()) {
                list3.add((VHFormItem) next3);
            }
        }
        for (VHFormItem vhFormItem : list3) {
            String submitKey = vhFormItem.getSubmitKey();
            if (submitKey == null) {
                continue;
            }
            hashMap.put(submitKey, vhFormItem.getValue());
        }
        return hashMap;
    }

    public final VHFormItem getViewHolderFromId(String str) {
        return FormFinder.getViewHolderFromId(getFormItemList(), str);
    }

    public final VHFormItem getViewHolderFromSubmitKey(String str) {
        return FormFinder.getViewHolderFromSubmitKey(getFormItemList(), str);
    }

    /**
     * These finders search formItemList, so they return nothing for rows whose tasks have not run
     * yet.
     */
    public final VHFormItem getVisibleViewHolderFromSubmitKey(String str) {
        return FormFinder.getVisibleViewHolderFromSubmitKey(getFormItemList(), str);
    }

    /**
     * New rows start hidden; reloadLayout decides what to show.
     */
    protected VHFormItem<?, ?> inflateLayout(int i) {
        int itemViewType = this.adapter.getItemViewType(i);
        FormType type = FormType.Companion.getType(itemViewType);
        FormItem item = this.adapter.getItem(i);
        VHFormItem<?, ?> inflateView = inflateView(item, type, i);
        // Bound before being added, so the row has its content when it enters the layout.
        this.adapter.onBindViewHolder(inflateView, i);
        addView(inflateView.itemView);
        getFormItemList().add(inflateView);
        // Registered in both lists: reloadLayout and FormActions.isVisible read the adapter's
        // list, while submit and the finders read formItemList.
        this.adapter.addViewHolder(inflateView);
        inflateView.itemView.setVisibility(View.GONE);
        OnFormLayoutListener onFormLayoutListener = this.onFormLayoutListener;
        if (onFormLayoutListener != null) {
            // Fires per row while the row is still hidden, before it is filled from fillObject.
            onFormLayoutListener.layoutInflated(inflateView, item);
        }
        return inflateView;
    }

    /**
     * Ignores formItem and formType and asks the adapter for a holder of position i's view type.
     * The method is protected and not final, so subclasses may override it.
     */
    protected VHFormItem<?, ?> inflateView(FormItem formItem, FormType formType, int i) {
        FormAdapter formAdapter = this.adapter;
        return formAdapter.onCreateViewHolder(this, formAdapter.getItemViewType(i));
    }

    public final void initLayout() {
        // Rows an earlier build has still posted would be added to this one.
        this.formHandler.removeCallbacksAndMessages(null);
        // Clears the children and both holder lists so that a rebuild starts empty.
        removeAllViews();
        setFormItemList(new LinkedList<>());
        this.adapter.clearViewHolders();
        // An empty adapter posts nothing, so for that build neither inflateCompleted nor the
        // completion listener runs.
        if (this.adapter.getItemCount() > 0) {
            int i = 0;
            int itemCount = this.adapter.getItemCount();
            if (itemCount > 0) {
                while (true) {
                    int i2 = i + 1;
                    FormLayout layout = this;
                    int i3 = i;
                    // Row i runs (i+1)*15 ms from now, which makes rows appear one after another:
                    // with 3 rows the tasks run at 15, 30 and 45 ms. i3 is an unchanging copy of i
                    // for the lambda to capture.
                    this.formHandler.postDelayed(() -> initLayoutItem(layout, i3), (long) (i2 * 15));
                    if (i2 >= itemCount) {
                        return;
                    }
                    i = i2;
                }
            }
        }
    }

    // Inflates and fills one row; the last row finishes the layout.
    private static final void initLayoutItem(FormLayout formLayout, int i) {
        formLayout.fillViewHolder(formLayout.inflateLayout(i));
        // Completion is keyed on the last index rather than a counter. This relies on the tasks
        // running in posting order, which their rising delays ensure.
        if (i == formLayout.getAdapter().getItemCount() - 1) {
            formLayout.inflateCompleted();
        }
    }

    /**
     * Does nothing without a path, or when readForm returns null. Otherwise it sets vertical
     * orientation (1), routes the adapter's click and radio events back here, copies the form's
     * colors to the adapter and rebuilds.
     */
    public final void initializeView() {
        if (this.formPath != null) {
            setOrientation(1);
            Context context = getContext();
            String str = this.formPath;
            Intrinsics.checkNotNull(str);
            Form readForm = FormUtils.readForm(context, str);
            if (readForm != null) {
                this.adapter.setOnAdapterListener(this);
                FormAdapter formAdapter = this.adapter;
                formAdapter.setTextColor(readForm.getTextColor());
                formAdapter.setErrorColor(readForm.getErrorColor());
                formAdapter.setFormItems(FormUtils.normalizeForm(readForm));
                initLayout();
            }
        }
    }

    public final boolean isInflateCompleted() {
        return this.isInflateCompleted;
    }

    @Override
    public void onButtonClick(VHFormItem<?, ?> vhFormItem, FormItem formItem, Button button) {
        // A null formItem gives a null id here, so its click goes to the button listener.
        if (Intrinsics.areEqual(formItem == null ? null : formItem.getId(), "submit")) {
            submit();
            return;
        }
        OnFormButtonClickListener onFormButtonClickListener = this.onFormButtonClickListener;
        if (onFormButtonClickListener != null && onFormButtonClickListener != null) {
            onFormButtonClickListener.onButtonClick(formItem, button);
        }
    }

    @Override
    protected void onDetachedFromWindow() {
        // Drops pending row tasks so that none touches the view after it leaves the window.
        // Nothing in this class reposts them when the view is attached again.
        this.formHandler.removeCallbacksAndMessages(null);
        super.onDetachedFromWindow();
    }

    /**
     * If the tapped radio button shows an error and this row validates as an alternate field, the
     * row named by validationCheckId has its error cleared too. The adapter then records the
     * change, and visibility is recomputed because visibility is computed from the whole holder
     * list, which this change updates.
     */
    @Override
    public void onRadioChanged(VHFormItem<?, ?> vhFormItem, FormItem formItem, RadioButton radioButton, boolean z) {
        if (!(radioButton == null || radioButton.getError() == null)) {
            Intrinsics.checkNotNull(formItem);
            if (Intrinsics.areEqual(formItem.getValidationKeyPath(), "alternateField")) {
                LinkedList<VHFormItem<?, ?>> formItemList = getFormItemList();
                String validationCheckId = formItem.getValidationCheckId();
                Intrinsics.checkNotNull(validationCheckId);
                VHFormItem vHFormItem = (VHFormItem) FormFinder.getViewHolderFromId(formItemList, validationCheckId);
                if (vHFormItem != null) {
                    vHFormItem.setError(null);
                }
            }
        }
        this.adapter.onValueChanged(vhFormItem, formItem, z, true);
        reloadLayout();
    }

    /**
     * For each holder the adapter tracks, asks FormActions.isVisible with the full holder list,
     * clears any running animation and shows or hides the row. The holder's visible flag is set
     * either way, and getSubmitMap reads that flag. Throws if the adapter's list is null.
     */
    public final void reloadLayout() {
        List<VHFormItem<?, ?>> viewHolders = this.adapter.getViewHolders();
        Intrinsics.checkNotNull(viewHolders);
        for (VHFormItem<?, ?> vhFormItem : viewHolders) {
            List<VHFormItem<?, ?>> viewHolders2 = this.adapter.getViewHolders();
            Intrinsics.checkNotNull(viewHolders2);
            boolean isVisible = FormActions.isVisible(vhFormItem, viewHolders2);
            vhFormItem.itemView.clearAnimation();
            View view = vhFormItem.itemView;
            if (isVisible) {
                // Animates only a row going from hidden to shown; rows already shown are left
                // alone.
                if (view.getVisibility() != View.VISIBLE) {
                    vhFormItem.itemView.setVisibility(View.VISIBLE);
                    Animation formItemAnimation = getFormItemAnimation();
                    if (!(formItemAnimation == null || !this.enableAnimations)) {
                        vhFormItem.itemView.startAnimation(formItemAnimation);
                    }
                }
            } else {
                view.setVisibility(View.GONE);
            }
            vhFormItem.setVisible(isVisible);
        }
    }

    public final void setEnableAnimations(boolean z) {
        this.enableAnimations = z;
    }

    /**
     * Turns an arbitrary container into JSON through FormFiller. Like the other overload, it only
     * stores the result and refills no rows.
     */
    public final void setFillObject(Object obj) {
        this.fillObject = FormFiller.INSTANCE.getJsonObjectFromContainer(obj);
    }

    public final void setFillObject(JSONObject jSONObject) {
        this.fillObject = jSONObject;
    }

    protected void setFormItemList(LinkedList<VHFormItem<?, ?>> linkedList) {
        this.formItemList = linkedList;
    }

    /**
     * Rebuilds at once. Row tasks run later on the handler, so a fill object or listener set on
     * the handler's thread before control returns to its looper still applies to every row.
     */
    public final void setFormPath(String str) {
        this.formPath = str;
        initializeView();
    }

    public final void setOnError(Function1<? super LinkedList<FormValidatorError>, Unit> onError) {
        this.onError = onError;
    }

    public final void setOnFormAction(OnFormActions onFormActions) {
        this.adapter.setOnFormActions(onFormActions);
    }

    public final void setOnFormButtonClickListener(OnFormButtonClickListener onFormButtonClickListener) {
        this.onFormButtonClickListener = onFormButtonClickListener;
    }

    public final void setOnFormLayoutListener(OnFormLayoutListener onFormLayoutListener) {
        this.onFormLayoutListener = onFormLayoutListener;
    }

    public final void setOnInflateLayoutCompleted(OnInflateLayoutCompleted onInflateLayoutCompleted) {
        this.onInflateLayoutCompleted = onInflateLayoutCompleted;
    }

    /**
     * Sets the value on the first row in formItemList whose submit key equals str. If no row
     * matches, including when str is null, nothing happens.
     */
    public final <T> void setValue(String str, T t) {
        Iterator<VHFormItem<?, ?>> it = getFormItemList().iterator();
        Object next = null;
        while (true) {
            if (!it.hasNext()) {
                break;
            }
            Object next2 = it.next();
            VHFormItem vHFormItem = (VHFormItem) next2;
            if (vHFormItem.getSubmitKey() != null && Intrinsics.areEqual(vHFormItem.getSubmitKey(), str)) {
                next = next2;
                break;
            }
        }
        VHFormItem vhFormItem = (VHFormItem) next;
        if (vhFormItem != null) {
            vhFormItem.setValue(t);
        }
    }

    /**
     * Validates the rows in formItemList. An empty error list sends the submit map to the
     * adapter's OnFormActions; otherwise the errors go to onError. The list is returned either
     * way, so callers can inspect it even when no listener is set.
     */
    public LinkedList<FormValidatorError> submit() {
        LinkedList<FormValidatorError> validate = FormValidator.INSTANCE.validate(getFormItemList());
        if (validate.size() == 0) {
            OnFormActions onFormActions = getAdapter().getOnFormActions();
            if (onFormActions != null) {
                onFormActions.onSubmitClick(getSubmitMap());
            }
        } else {
            Function1<LinkedList<FormValidatorError>, Unit> onError = getOnError();
            if (onError != null) {
                onError.invoke(validate);
            }
        }
        return validate;
    }

    public static final class Companion {
        private Companion() {
        }

        public /* synthetic */ Companion(DefaultConstructorMarker marker) {
            this();
        }
    }
}
