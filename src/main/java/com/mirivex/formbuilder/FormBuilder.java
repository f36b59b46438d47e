/*
 * Builds an Android form inside a host view. Most element classes inflate a layout, take chained
 * setters, and in build() register in the shared formElements map, then append their view to
 * linearLayout through addView, which also wires keyboard hiding. Required elements go into
 * formElementsRequired, which the SUBMIT action of either button type walks to mark missing or
 * invalid input and show a toast. The CLEAR action calls clear() on every element in formElements.
 * Setters called before build() shape what build() creates, so configuration normally precedes
 * build(), while user edits flow out through each element's FormElementDataListener.saveData.
 */
package com.mirivex.formbuilder;

import android.app.DatePickerDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.res.ColorStateList;
import android.database.DataSetObserver;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.text.Editable;
import android.text.InputFilter;
import android.text.InputType;
import android.text.TextWatcher;
import android.util.DisplayMetrics;
import android.util.Log;
import android.util.StateSet;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.ExpandableListAdapter;
import android.widget.Filter;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.NumberPicker;
import android.widget.RadioGroup;
import android.widget.ScrollView;
import android.widget.SeekBar;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.widget.AppCompatAutoCompleteTextView;
import androidx.appcompat.widget.AppCompatCheckBox;
import androidx.appcompat.widget.AppCompatEditText;
import androidx.appcompat.widget.AppCompatRadioButton;
import androidx.appcompat.widget.AppCompatSpinner;
import androidx.appcompat.widget.AppCompatTextView;
import androidx.appcompat.widget.SwitchCompat;
import androidx.core.content.ContextCompat;
import androidx.core.content.res.ResourcesCompat;
import androidx.core.graphics.drawable.DrawableCompat;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Random;
import java.util.TimeZone;
import java.util.regex.Pattern;

/**
 * Form Builder
 * <p>
 * Builds highly customized forms with multiple form elements with ease and a minimal amount of coding and logic.
 * Currently, the library has the capability of displaying these form elements:
 * -EditText
 * -AutoCompleteTextView
 * -Spinner (Dropdown and Dialog)
 * -RadioGroup with RadioButtons
 * -CheckBox
 * -SeekBar
 * -NumberPicker
 * -DatePicker
 * -Custom Layout
 * <p>
 * Form Builder can also
 * -Determine when all required inputs for a form are valid.
 * -Customizing 2 action buttons
 * -Retrieving data for all elements on a form
 * <p>
 */
public class FormBuilder {

    //Required Field for the Form Builder Utility class
    private View view;
    /**
     * Used for colours, toasts, adapters, the date dialog and the input method service by every
     * element, so it must stay valid for the builder's lifetime.
     */
    private Context context;
    /**
     * Each element inflates its layout through this with a null parent; the inflated root only
     * gets a parent when addView or the action button container takes it.
     */
    protected LayoutInflater layoutInflater;
    //Layouts for the Form Builder
    protected LinearLayout linearLayout;
    /**
     * Holds at most what the last setFooterLayout call put there, since that method empties it
     * first.
     */
    protected LinearLayout footerLayout;
    //Container of the main Resource IDs for all Form Elements
    private HashMap<String, Integer> resourceIds;
    //Container of the form elements
    private HashMap<String, FormElement> formElements;
    //Container of the required form elements
    private ArrayList<FormElementRequired> formElementsRequired;

    /**
     * Constructor for FormBuilder
     *
     * @param context
     * @param layoutInflater
     * @param view
     */
    public FormBuilder(Context context, LayoutInflater layoutInflater, View view) {
        //Set the parent activity view
        this.view = view;
        //Set the parent activity context
        this.context = context;
        //Set the parent layout inflater
        this.layoutInflater = layoutInflater;
        //Layout for the main form
        linearLayout = view.findViewById(R.id.linearLayout);
        //Layout for the form footer
        footerLayout = view.findViewById(R.id.footer);
        //Initialize resource ids
        resourceIds = new HashMap<>();
        //Initialize form elements
        formElements = new HashMap<>();
        //Initialize required form elements
        formElementsRequired = new ArrayList<>();
    }

    /**
     * setupUI runs on the element's whole view tree before attachment, so every non-EditText view
     * inside it hides the keyboard on touch. Elements appear in the form in the order their
     * build() methods are called.
     */
    private void addView(ViewGroup viewGroup) {
        setupUI(viewGroup);
        linearLayout.addView(viewGroup);
    }

    /**
     * Replaces whatever the footer held, so only the latest view group is shown; unlike addView it
     * does not pass the view through setupUI, so its touches do not hide the keyboard.
     */
    public void setFooterLayout(ViewGroup viewGroup) {
        footerLayout.removeAllViews();
        footerLayout.addView(viewGroup);
    }

    /**
     * One map shared by the whole form and keyed by identifier, so a repeated identifier
     * overwrites the earlier view id. Radio button sub-identifiers and seek bar identifiers are
     * the keys stored here.
     */
    private void addResourceId(String identifier, Integer resourceId) {
        resourceIds.put(identifier, resourceId);
    }

    /**
     * Also one shared map: building a second element with the same identifier replaces the first,
     * and clearAllFields and getFormElementById then only reach the later one.
     */
    private void addResourceFormElement(String identifier, FormElement formElement) {
        formElements.put(identifier, formElement);
    }

    /**
     * The contains check keeps each element once, since both setRequired(true) and build() add it.
     * None of the element classes override equals, so contains compares by identity.
     */
    private void addRequiredResourceFormElement(FormElementRequired formElementRequired) {
        if (!formElementsRequired.contains(formElementRequired)) {
            formElementsRequired.add(formElementRequired);
        }
    }

    /**
     * Removing an element that was never listed leaves the list unchanged, so setRequired(false)
     * is harmless on an element that was never required.
     */
    private void removeRequiredResourceFormElement(FormElementRequired formElementRequired) {
        formElementsRequired.remove(formElementRequired);
    }

    /**
     * Returns the live map itself, so changes made through it affect getViewByIdentifier and radio
     * group setValue lookups.
     */
    public HashMap<String, Integer> getResourceIds() {
        return resourceIds;
    }

    /**
     * Returns the live map itself; clearAllFields iterates the same map, so entries added or
     * removed through it change what CLEAR touches.
     */
    public HashMap<String, FormElement> getFormElements() {
        return formElements;
    }

    /**
     * Null for an unknown identifier and for elements that never register here, such as seek bars,
     * section headers and action buttons.
     */
    public FormElement getFormElementById(String identifier) {
        return formElements.get(identifier);
    }

    /**
     * Called by the CLEAR action of both button types before the host's click listener runs. Every
     * registered element's clear() runs in HashMap order, so the order of side effects such as
     * saveData calls is not the order of the form.
     */
    private void clearAllFields() {
        for (Map.Entry<String, FormElement> entry : formElements.entrySet()) {
            entry.getValue().clear();
        }
    }

    /**
     * VISIBLE paints the invalid background and shows the warning icon; INVISIBLE and GONE restore
     * the normal background and apply that visibility; any other value restores the normal
     * background and hides the icon with INVISIBLE.
     */
    private void notifyInvalidInput(ViewGroup viewGroup, ImageView imageView, int visibility) {
        switch (visibility) {
            case View.VISIBLE:
                viewGroup.setBackgroundColor(ContextCompat.getColor(context, R.color.invalidInputBackgroundColor));
                imageView.setVisibility(visibility);
                break;
            case View.INVISIBLE:
                viewGroup.setBackgroundColor(ContextCompat.getColor(context, R.color.normalBackgroundColor));
                imageView.setVisibility(visibility);
                break;
            case View.GONE:
                viewGroup.setBackgroundColor(ContextCompat.getColor(context, R.color.normalBackgroundColor));
                imageView.setVisibility(visibility);
                break;
            default:
                viewGroup.setBackgroundColor(ContextCompat.getColor(context, R.color.normalBackgroundColor));
                imageView.setVisibility(View.INVISIBLE);

        }
    }

    /**
     * Runs the same checks, markers and toasts as areRequiredInputsValidNotify(true): every
     * required element is visited, failures are marked, and the missing-input toast takes
     * precedence over a validation message.
     */
    @Deprecated
    public boolean areRequiredInputsValid() {

        // exception records missing input and validationException a failed isValid; both are
        // gathered over the whole list so that every failing field is marked before anything is
        // returned.
        boolean exception = false;
        boolean validationException = false;

        //Element Validation Message
        String validationMessage = "";

        // Visits elements in the order they were first listed as required, which is the order of
        // their first setRequired(true) or build().
        for (FormElementRequired formElementRequired : formElementsRequired) {
            //returns false when the field is empty to trigger the exception, and true if present
            if (!formElementRequired.hasInput()) {
                //Notify the activity of these required fields
                formElementRequired.notifyRequired();
                exception = true;
            }
            //Check if a element requires validation
            if (formElementRequired instanceof FormElementValidationRequired) {
                //Add the validation required element to a local variable

                FormElementValidationRequired formElementValidationRequired = (FormElementValidationRequired) formElementRequired;
                if (formElementValidationRequired.isValidationRequired()) {
                    if (!formElementValidationRequired.isValid()) {
                        //Notify the activity of these required fields
                        formElementRequired.notifyRequired();
                        //get validation message - added to toast
                        validationMessage = formElementValidationRequired.getValidationMessage();
                        validationException = true;
                    }
                }
            }

        }

        if (exception) {
            Toast.makeText(context, "Missing required information. Please fill out required fields.", Toast.LENGTH_SHORT).show();
            return false;
        }
        if (validationException) {
            Toast.makeText(context, validationMessage, Toast.LENGTH_SHORT).show();
            return false;
        }
        return true;
    }

    /**
     * Checks for valid inputs
     *
     * @param showErrorMessage boolean to show an error toast
     * @return True if all required inputs are valid
     */
    public boolean areRequiredInputsValidNotify(boolean showErrorMessage) {

        // Same two flags as the deprecated variant; here they also decide the result when no
        // messages are shown.
        boolean exception = false;
        boolean validationException = false;

        //Element Validation Message
        String validationMessage = "";

        // The loop never breaks early, so with showErrorMessage every failing element gets its
        // warning marker, not only the first one found.
        for (FormElementRequired formElementRequired : formElementsRequired) {
            //returns false when the field is empty to trigger the exception, and true if present
            if (!formElementRequired.hasInput()) {
                if (showErrorMessage) {
                    //Notify the activity of these required fields
                    formElementRequired.notifyRequired();
                }
                exception = true;
            }
            //Check if a element requires validation
            if (formElementRequired instanceof FormElementValidationRequired) {
                //Add the validation required element to a local variable

                FormElementValidationRequired formElementValidationRequired = (FormElementValidationRequired) formElementRequired;
                // Validation runs even when input is missing, so an empty field that requires
                // validation can fail both checks and have notifyRequired called twice; the marker
                // ends in the same visible state either way.
                if (formElementValidationRequired.isValidationRequired()) {
                    if (!formElementValidationRequired.isValid()) {
                        if (showErrorMessage) {
                            //Notify the activity of these required fields
                            formElementRequired.notifyRequired();
                        }
                        //get validation message - added to toast
                        validationMessage = formElementValidationRequired.getValidationMessage();
                        // Each failure overwrites validationMessage, so the toast shows the
                        // message of the last failing element in list order.
                        validationException = true;
                    }
                }
            }
        }
        // Missing input is reported before validation failures, so with both present only the
        // generic toast appears. Without showErrorMessage nothing is marked or shown, and only the
        // boolean below is returned.
        if (showErrorMessage) {
            if (exception) {
                Toast.makeText(context, "Missing required information. Please fill out required fields.", Toast.LENGTH_SHORT).show();
                return false;
            }
            if (validationException) {
                Toast.makeText(context, validationMessage, Toast.LENGTH_SHORT).show();
                return false;
            }
        }

        // Example: one required field left empty and another failing its pattern set both flags,
        // so the result is false; with every field filled and valid both stay false and the result
        // is true.
        return !exception && !validationException;
    }

    /**
     * Each factory call returns a new, unregistered element bound to this builder; nothing appears
     * in the form until its build() runs, or show() for the action buttons.
     */
    public FormElementActionButton getFormElementActionButton() {
        return new FormElementActionButton();
    }

    public FormElementInlineActionButton getFormElementInlineActionButton() {
        return new FormElementInlineActionButton();
    }

    public FormElementAutoCompleteTextView getFormElementAutoCompleteTextView() {
        return new FormElementAutoCompleteTextView();
    }

    public FormElementCheckBoxGroup getFormElementCheckBoxGroup() {
        return new FormElementCheckBoxGroup();
    }

    public FormElementCollapsingCheckBox getFormElementCollapsingCheckBox() {
        return new FormElementCollapsingCheckBox();
    }

    public FormElementCustom getFormElementCustom() {
        return new FormElementCustom();
    }

    public FormElementEditText getFormElementEditText() {
        return new FormElementEditText();
    }

    public FormElementDatePicker getFormElementDatePicker() {
        return new FormElementDatePicker();
    }

    public FormElementNumberPicker getFormElementNumberPicker() {
        return new FormElementNumberPicker();
    }

    public FormElementSectionHeader getFormElementSectionHeader() {
        return new FormElementSectionHeader();
    }

    public FormElementRadioButtonGroup getFormElementRadioButtonGroup() {
        return new FormElementRadioButtonGroup();
    }

    public FormElementSeekBar getFormElementSeekBar() {
        return new FormElementSeekBar();
    }

    public FormElementSpinner getFormElementSpinner() {
        return new FormElementSpinner();
    }

    public FormElementSwitch getFormElementSwitch() {
        return new FormElementSwitch();
    }

    /**
     * Looks the identifier up in resourceIds, which holds only radio button and seek bar view ids,
     * and returns the root view when nothing matches, so a miss yields the root rather than null.
     */
    public View getViewByIdentifier(String identifier) {
        View truncatedView = view;
        //Make a copy of Resource Ids to avoid concurrent modification
        HashMap<String, Integer> tempResourceIds = new HashMap<>();
        // The iterator below drains only this copy, so resourceIds itself keeps every entry after
        // the lookup.
        tempResourceIds.putAll(resourceIds);

        Iterator it = tempResourceIds.entrySet().iterator();
        while (it.hasNext()) {
            Map.Entry pair = (Map.Entry) it.next();
            it.remove(); // avoids a ConcurrentModificationException
            if (pair.getKey().equals(identifier)) {
                // findViewById searches the whole root, so the id resolves only once build() has
                // added the element's view beneath it.
                truncatedView = view.findViewById((Integer) pair.getValue());
                break;
            }
        }
        return truncatedView;
    }

    /**
     * Uses the root view's window token, so the soft keyboard closes whichever field currently
     * holds focus.
     */
    private void hideKeyboard() {
        InputMethodManager inputMethodManager = (InputMethodManager) context.getSystemService(
                Context.INPUT_METHOD_SERVICE);
        inputMethodManager.hideSoftInputFromWindow(view.getWindowToken(), 0);
    }

    /**
     * Each non-EditText view in the tree gets a touch listener that hides the keyboard and returns
     * false, so the touch still reaches the view's normal handling. Setting it replaces any touch
     * listener the view already had.
     */
    public void setupUI(View view) {
        // Set up touch listener for non-editText boxes to hide keyboard.
        if (!(view instanceof EditText)) {
            view.setOnTouchListener(new View.OnTouchListener() {
                public boolean onTouch(View v, MotionEvent event) {
                    hideKeyboard();
                    return false;
                }
            });
        }
        //If a layout container, iterate over children and seed recursion.
        if (view instanceof ViewGroup) {
            // Recursion reaches every descendant, so inside an element only the EditText views
            // themselves are left without the keyboard-hiding listener.
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                View innerView = ((ViewGroup) view).getChildAt(i);
                setupUI(innerView);
            }
        }
    }

    /**
     * Builds a 10-character key from a 62-character alphabet of digits and upper- and lower-case
     * letters. A clash with an existing formElements key retries through recursion; resourceIds
     * keys are not checked.
     */
    protected String createUniqueIdentifier() {
        StringBuilder sb = new StringBuilder();

        String base = "1234567890AaBbCcDdEeFfGgHhIiJjKkLlMmNnOoPpQqRrSsTtUuVvWwXxYyZz";
        Random random = new Random();
        do {
            // nextFloat() is at least 0 and below 1, so the scaled and truncated index runs 0 to
            // 61; for example 0.5 gives index 31.
            sb.append(base.charAt((int) (random.nextFloat() * base.length())));
        } while (sb.length() < 10);
        String identifier = sb.toString();

        if (getFormElements().containsKey(identifier)) {
            return createUniqueIdentifier();
        }

        return identifier;
    }

    /**
     * Tints the warning image with colorAccent under a single wildcard state, so every state gets
     * that colour. DrawableCompat.wrap lets the tint list apply on older platforms, and the
     * build() methods call this only below Lollipop.
     */
    private Drawable setSelectorForWarningDrawable() {
        int[][] states = new int[][]{StateSet.WILD_CARD};
        int[] colors = new int[]{
                ContextCompat.getColor(context, R.color.colorAccent)
        };

        Drawable drawable = ResourcesCompat.getDrawable(context.getResources(), R.drawable.warning_image, null);
        ColorStateList filter = new ColorStateList(states, colors);
        drawable = DrawableCompat.wrap(drawable);
        DrawableCompat.setTintList(drawable, filter);

        return drawable;
    }

    /**
     * All callback classes
     */
    public static abstract class FormBuilderActionButtonClickListener {
        /**
         * Receives the clicked button after the built-in step for the action type; with SUBMIT it
         * is reached only when every required input passed.
         */
        public abstract void onClick(View view);
    }
    public static abstract class FormElementDataListener {
        /**
         * Called with the element's current value on each change. The type depends on the element:
         * String for text fields and radio groups, the whole values HashMap for check boxes,
         * Calendar for dates, Integer for number pickers and seek bars, Boolean for switches, and
         * the selected item for spinners.
         */
        public abstract void saveData(Object object);
    }

    public static abstract class FormBuilderCustomValidationListener {
        /**
         * Called by FormElementCustom.isValid with the custom view; a NullPointerException it
         * throws is logged there and the element then counts as valid.
         */
        public abstract boolean isValid(View view);
    }

    public static abstract class FormBuilderCustomElement {
        /**
         * Receives the current custom view and returns the view to show in its place;
         * FormElementCustom.clear swaps the returned view into the container.
         */
        public abstract View clear(View view);
    }

    public static abstract class FormElementCallback<V extends View> {
        /**
         * Handed the element's inner widget during build(), after the builder's own listeners are
         * attached and before the view is added to the form.
         */
        public abstract void setFormElementCallback(V t);
    }

    public enum FormElementType {
        /**
         * Value reported by getFormElementType; number pickers report SPINNER and both check box
         * classes report CHECKBOX.
         */
        AUTOCOMPLETETEXTVIEW, EDITTEXT, CHECKBOX, CUSTOM, RADIOBUTTON, SPINNER, DATEPICKER, SEEKBAR, SWITCH
    }

    public enum ActionType {
        /**
         * Only SUBMIT and CLEAR trigger built-in work in the button click handlers; RESET and
         * CUSTOM go straight to the host listener. SUBMIT is the default for both button classes.
         */
        SUBMIT, CLEAR, RESET, CUSTOM
    }

    /**
     * Interface implemented by all Form Elements
     */
    public interface FormElement {
        FormElementType getFormElementType();
        /**
         * Called on every registered element by the CLEAR action; each implementation resets its
         * widget and usually hides its warning marker.
         */
        void clear();
    }

    /**
     * Interface that declares all required abstract methods of a required Form Element
     */
    private interface FormElementRequired extends FormElement {
        /**
         * Checked on submit; false marks the form as missing input and blocks the host listener.
         */
        boolean hasInput();

        /**
         * Called on submit for an element that lacks input or fails validation, to show its
         * warning marker.
         */
        void notifyRequired();
    }

    private interface FormElementValidationRequired extends FormElementRequired {
        /**
         * Consulted only while isValidationRequired returns true; a false result blocks submit and
         * supplies getValidationMessage to the toast.
         */
        boolean isValid();

        boolean isValidationRequired();

        String getValidationMessage();
    }

    /**
     * Array adapter whose filter matches items by one of three search options against each item's
     * lower-cased toString. As an inner class it can only be created through a FormBuilder
     * instance.
     */
    public class FormBuilderArrayAdapter<T> extends ArrayAdapter {

        /**
         * The three search modes; any other value matches nothing when a non-empty prefix is
         * filtered.
         */
        public static final int SEARCH_OPTION_FIRST_WORD_STARTS_WITH = 0;
        public static final int SEARCH_OPTION_ANY_WORD_STARTS_WITH = 1;
        public static final int SEARCH_OPTION_CONTAINS = 2;
        /**
         * Guards the copies of the snapshot, since Filter runs performFiltering on a worker thread
         * while publishResults runs on the main thread.
         */
        Object mLock = new Object();
        /**
         * The list currently shown; replaced by each filtering result in publishResults.
         */
        private List<T> mObjects;
        private int searchOption = SEARCH_OPTION_ANY_WORD_STARTS_WITH;
        /**
         * Snapshot of the complete list taken on the first filter call; every later filter
         * searches this full set, not the narrowed mObjects.
         */
        private ArrayList<T> mOriginalValues;
        Filter arrayFilter = new Filter() {
            @Override
            protected FilterResults performFiltering(CharSequence prefix) {
                FilterResults results = new FilterResults();
                // Taking the snapshot lazily means it reflects mObjects as it stands at the first
                // filter request.
                if (mOriginalValues == null) {
                    synchronized (mLock) {
                        mOriginalValues = new ArrayList(mObjects);
                    }
                }
                // A null or empty prefix restores the whole snapshot.
                if (prefix != null && prefix.length() != 0) {
                    // Lower-casing both sides with the default locale makes every mode
                    // case-insensitive.
                    String prefixString = prefix.toString().toLowerCase();
                    ArrayList values;
                    synchronized (mLock) {
                        values = new ArrayList(mOriginalValues);
                    }
                    int count = values.size();
                    ArrayList newValues = new ArrayList();

                    for (int i = 0; i < count; i++) {
                        T value = (T) values.get(i);
                        String valueText = value.toString().toLowerCase();

                        switch (searchOption) {
                            // First Match Algorithm:
                            // Checks if the sentence starts with the search text
                            case (SEARCH_OPTION_FIRST_WORD_STARTS_WITH):
                                // Example: prefix "yo" matches "yorkshire" but not "new york",
                                // since only the start of the whole text is checked.
                                if (valueText.startsWith(prefixString)) {
                                    newValues.add(value);
                                }
                                break;
                            // Any Match Algorithm:
                            // Checks if any word in the sentence starts with the search text
                            case (SEARCH_OPTION_ANY_WORD_STARTS_WITH):
                                // Splits on single spaces only. Example: "new york city" with
                                // prefix "yo" matches through "york", and the break stops a later
                                // word from adding the same item again.
                                String[] words = valueText.split(" ");
                                for (String word : words) {
                                    if (word.startsWith(prefixString)) {
                                        newValues.add(value);
                                        break;
                                    }
                                }
                                break;
                            // Contains Match Algorithm:
                            // Checks if the sentence contains the search text
                            case (SEARCH_OPTION_CONTAINS):
                                // Example: "ork" matches "new york" because the prefix may appear
                                // anywhere in the text.
                                if (valueText.contains(prefixString)) {
                                    newValues.add(value);
                                }
                                break;
                        }

                    }

                    results.values = newValues;
                    results.count = newValues.size();
                } else {
                    ArrayList list;
                    synchronized (mLock) {
                        list = new ArrayList(mOriginalValues);
                    }
                    results.values = list;
                    results.count = list.size();
                }

                return results;
            }

            @Override
            protected void publishResults(CharSequence constraint, FilterResults results) {
                mObjects = (List<T>) results.values;
                // With results, the adapter contents are replaced and observers told; with none,
                // notifyDataSetInvalidated is sent and the adapter's contents are left as they
                // were.
                if (results.count > 0) {
                    clear();
                    addAll(mObjects);
                    notifyDataSetChanged();
                } else {
                    notifyDataSetInvalidated();
                }
            }
        };

        /**
         * adapterOption picks the search mode; objects also becomes mObjects and so the source of
         * the first snapshot.
         */
        public FormBuilderArrayAdapter(Context context, int resource, ArrayList<T> objects, int adapterOption) {
            super(context, resource, objects);
            mObjects = objects;
            searchOption = adapterOption;
        }

        @Override
        public Filter getFilter() {
            return arrayFilter;
        }

    }

    private class CheckBoxExpandableListAdapter implements ExpandableListAdapter {

        @Override
        public boolean areAllItemsEnabled() {
            return false;
        }

        @Override
        public Object getChild(int groupPosition, int childPosition) {
            return null;
        }

        @Override
        public long getChildId(int groupPosition, int childPosition) {
            return 0L;
        }

        @Override
        public View getChildView(int groupPosition, int childPosition, boolean isLastChild, View convertView, ViewGroup parent) {
            return null;
        }

        @Override
        public int getChildrenCount(int groupPosition) {
            return 0;
        }

        @Override
        public long getCombinedChildId(long groupId, long childId) {
            return 0L;
        }

        @Override
        public long getCombinedGroupId(long groupId) {
            return 0L;
        }

        @Override
        public Object getGroup(int groupPosition) {
            return null;
        }

        @Override
        public int getGroupCount() {
            return 1;
        }

        @Override
        public long getGroupId(int groupPosition) {
            return 0L;
        }

        @Override
        public View getGroupView(int groupPosition, boolean isExpanded, View convertView, ViewGroup parent) {
            return null;
        }

        @Override
        public boolean hasStableIds() {
            return false;
        }

        @Override
        public boolean isChildSelectable(int groupPosition, int childPosition) {
            return false;
        }

        @Override
        public boolean isEmpty() {
            return false;
        }

        @Override
        public void onGroupCollapsed(int groupPosition) {
        }

        @Override
        public void onGroupExpanded(int groupPosition) {
        }

        @Override
        public void registerDataSetObserver(DataSetObserver observer) {
        }

        @Override
        public void unregisterDataSetObserver(DataSetObserver observer) {
        }
    }

    /**
     * Form Elements
     * <p/>
     * The following section contains all the classes for each Form Element.
     */

    /**
     * Form Element: Action Button
     */
    public class FormElementActionButton {

        /**
         * Looked up in the host root view, so every action button shares one container; show()
         * keeps it at two children at most, slot 0 and slot 1, when it starts empty.
         */
        private final ViewGroup actionButtonsFrameLayoutContainer;
        private Button actionButton;
        private FormBuilderActionButtonClickListener actionButtonClickListener;
        private ActionType actionType = ActionType.SUBMIT;
        private LinearLayout.LayoutParams layoutParams;
        /**
         * Zero selects the first slot and any positive value the second; negative values also take
         * the first slot.
         */
        private int position;

        /**
         * The host layout must contain both container ids; the outer frame is made visible as soon
         * as a button object is created, before show() runs.
         */
        public FormElementActionButton() {
            this.actionButtonsFrameLayoutContainer = view.findViewById(R.id.actionButtonsLinearLayoutContainer);
            //inflating layout
            this.actionButton = (Button) layoutInflater.inflate(R.layout.form_builder_button_layout, null);
            //set Layout Params so that each button gets equal weight
            this.layoutParams = new LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.MATCH_PARENT, 1f);
            //set initial position
            this.position = 0;
            //Make the frame visible
            view.findViewById(R.id.actionButtonsFrameLayoutContainer).setVisibility(View.VISIBLE);
        }

        public FormElementActionButton setClickListener(FormBuilderActionButtonClickListener formBuilderActionButtonClickListener) {
            this.actionButtonClickListener = formBuilderActionButtonClickListener;
            return this;
        }

        public FormElementActionButton setTitle(String title) {
            actionButton.setText(title);
            return this;
        }

        public FormElementActionButton setActionType(ActionType actionType) {
            this.actionType = actionType;
            return this;
        }

        /**
         * Only compared with zero in show(), so any positive number means the second slot.
         */
        public final FormElementActionButton setPostion(int position) {
            this.position = position;
            return this;
        }

        /**
         * Places the button in one of two weighted slots: a positive position takes index 1 with
         * actionButton1Color, otherwise index 0 with actionButton2Color. The equal weights split
         * the container width evenly between visible slots.
         */
        public void show() {
            int viewGroupChildCount = actionButtonsFrameLayoutContainer.getChildCount();
            if (position > 0) {
                //creating a layout
                FrameLayout frameLayout = new FrameLayout(context);
                frameLayout.setBackgroundColor(ContextCompat.getColor(context, R.color.actionButton1Color));
                frameLayout.addView(actionButton);
                // Example: with a first-slot frame present (count 1) the new frame goes in at
                // index 1; with a second-slot frame already present (count 2) that one is removed
                // first, so the latest second-slot button replaces it.
                if (viewGroupChildCount > 0) {
                    //Add a view to maintain position to proper child
                    if (viewGroupChildCount > 1) {
                        actionButtonsFrameLayoutContainer.removeViewAt(1);
                    }
                    actionButtonsFrameLayoutContainer.addView(frameLayout, 1, layoutParams);

                } else {
                    //Adding a view as a place holder
                    View view = new View(context);
                    // The GONE placeholder occupies index 0 so the frame can go in at index 1; a
                    // later first-slot show() removes index 0, which is this placeholder, and puts
                    // its own frame there.
                    view.setLayoutParams(layoutParams);
                    view.setVisibility(View.GONE);
                    actionButtonsFrameLayoutContainer.addView(view, 0);
                    actionButtonsFrameLayoutContainer.addView(frameLayout, 1, layoutParams);
                }
            } else {
                // First slot: an existing child at index 0, either a placeholder or an earlier
                // first-slot frame, is removed and replaced, so the latest first-slot button wins.
                FrameLayout frameLayout = new FrameLayout(context);
                frameLayout.setBackgroundColor(ContextCompat.getColor(context, R.color.actionButton2Color));
                frameLayout.addView(actionButton);
                if (viewGroupChildCount > 0) {
                    actionButtonsFrameLayoutContainer.removeViewAt(0);
                    actionButtonsFrameLayoutContainer.addView(frameLayout, 0, layoutParams);
                } else {
                    actionButtonsFrameLayoutContainer.addView(frameLayout, 0, layoutParams);
                }
            }
            //Listener to trigger methods only within this class
            actionButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // The keyboard is hidden first. SUBMIT returns before the host listener when
                    // required inputs fail, after marking them and showing a toast; CLEAR empties
                    // every registered element and then still calls the host listener.
                    hideKeyboard();
                    switch (actionType) {
                        case SUBMIT:
                            if (!areRequiredInputsValidNotify(true)) {
                                return;
                            }
                            break;
                        case CLEAR:
                            clearAllFields();
                            break;
                    }
                    //Listener used in parent activity to trigger methods within the parent activity class
                    try {
                        // A missing listener raises NullPointerException, which is swallowed here,
                        // so a button without setClickListener performs only its built-in action.
                        actionButtonClickListener.onClick(view);
                    } catch (NullPointerException npe) {

                    }
                }
            });
            actionButton.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Form Element: Inline Action Button
     */
    public class FormElementInlineActionButton {

        /**
         * Inflated root that joins the form body through addView, unlike FormElementActionButton,
         * which goes into the shared footer container.
         */
        private ViewGroup inlineActionButtonViewGroup;
        private Button actionButton;
        private FormBuilderActionButtonClickListener actionButtonClickListener;
        private ActionType actionType = ActionType.SUBMIT;

        public FormElementInlineActionButton() {
            //inflating custom view
            this.inlineActionButtonViewGroup = (ViewGroup) layoutInflater.inflate(R.layout.form_builder_inline_button_layout, null);
            this.actionButton = inlineActionButtonViewGroup.findViewById(R.id.inlineActionButton);
        }

        public FormElementInlineActionButton setClickListener(FormBuilderActionButtonClickListener formBuilderActionButtonClickListener) {
            this.actionButtonClickListener = formBuilderActionButtonClickListener;
            return this;
        }

        public FormElementInlineActionButton setTitle(String title) {
            actionButton.setText(title);
            return this;
        }

        public FormElementInlineActionButton setActionType(ActionType actionType) {
            this.actionType = actionType;
            return this;
        }

        /**
         * Applies the drawable to the layout around the button rather than to the button itself.
         */
        public FormElementInlineActionButton setBackground(Drawable drawable) {
            inlineActionButtonViewGroup.findViewById(R.id.inlineActionButtonLayout)
                    .setBackground(drawable);
            return this;
        }

        public FormElementInlineActionButton setTextColor(int color) {
            actionButton.setTextColor(color);
            return this;
        }

        /**
         * Same SUBMIT and CLEAR handling as the footer buttons, but a missing host listener is
         * logged. The view joins the form at the current end of linearLayout, so call order sets
         * its place among other elements.
         */
        public void show() {
            //Listener to trigger methods only within this class
            actionButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    hideKeyboard();
                    switch (actionType) {
                        case SUBMIT:
                            if (!areRequiredInputsValidNotify(true)) {
                                return;
                            }
                            break;
                        case CLEAR:
                            clearAllFields();
                            break;
                    }
                    //Listener used in parent activity to trigger methods within the parent activity class
                    try {
                        actionButtonClickListener.onClick(view);
                    } catch (NullPointerException npe) {
                        Log.w(NullPointerException.class.getSimpleName(), npe.getMessage());
                    }
                }
            });

            addView(inlineActionButtonViewGroup);
        }
    }

    /**
     * Form Element: Section Header
     */
    public class FormElementSectionHeader {

        private ViewGroup titleTextViewViewGroup;
        private TextView textView;
        private String title;

        public FormElementSectionHeader() {
            //inflating custom view
            titleTextViewViewGroup = (ViewGroup) layoutInflater.inflate(R.layout.form_builder_section_header_layout, null);
            textView = titleTextViewViewGroup.findViewById(R.id.titleTextView);
        }

        public FormElementSectionHeader setTitle(String title) {
            this.title = title;
            textView.setText(title);
            return this;
        }

        /**
         * Only adds the header view; it is not registered in formElements or resourceIds, so
         * clearAllFields and identifier lookups never reach it.
         */
        public void build() {
            addView(titleTextViewViewGroup);
        }
    }

    /**
     * Form Element: AutoCompleteTextView
     */
    public class FormElementAutoCompleteTextView implements FormElementValidationRequired {

        private ViewGroup autoCompleteViewGroup;
        private AppCompatTextView titleTextView;
        private String title;
        private AppCompatAutoCompleteTextView autoCompleteTextView;
        private ImageView requiredInfoImageView;
        private String identifier;
        /**
         * The list isValid checks against; the String[] setter appends to it, while the ArrayList
         * setter replaces it with the caller's own list.
         */
        private ArrayList<String> autoCompleteSuggestions = new ArrayList<>();
        /**
         * Read by build() and the text watcher; setRequired also updates the required list
         * immediately.
         */
        private boolean required = false;
        /**
         * When true, submit also demands that the trimmed text equal one of the suggestions.
         */
        private boolean validation = false;
        private FormElementDataListener formElementDataListener;
        private FormElementCallback<AppCompatAutoCompleteTextView> autoCompleteTextViewCallback;
        /**
         * Toast text shown on submit when validation fails.
         */
        private String customValidationMessage = "Please choose a value available from the list of suggestions.";
        private boolean hasFocus = false;
        /**
         * Applied to the adapter when suggestions are set and again in build(), so
         * setAdapterHintSort may come before or after setAutoCompleteSuggestions as long as both
         * precede build().
         */
        private int searchOption = FormBuilderArrayAdapter.SEARCH_OPTION_ANY_WORD_STARTS_WITH;

        public FormElementAutoCompleteTextView() {
            //inflating custom view
            this.autoCompleteViewGroup = (ViewGroup) layoutInflater.inflate(R.layout.form_builder_autocompletetextview_layout, null);
            this.titleTextView = autoCompleteViewGroup.findViewById(R.id.autoCompleteEditTextViewGroupTitleTextView);
            this.autoCompleteTextView = autoCompleteViewGroup.findViewById(R.id.autoCompleteTextView);
            this.requiredInfoImageView = autoCompleteViewGroup.findViewById(R.id.missingInfoWarningImg);
            // A generated id gives each instance its own id instead of the one shared by every
            // copy of the inflated layout.
            autoCompleteTextView.setId(View.generateViewId());
        }

        public FormElementAutoCompleteTextView addTitle(String title) {
            this.title = title;
            titleTextView.setText(title);
            // addTitle also resets the input type, so a setInputType call placed before addTitle
            // is overwritten; call setInputType after it.
            autoCompleteTextView.setInputType(InputType.TYPE_TEXT_VARIATION_VISIBLE_PASSWORD);
            return this;
        }

        public FormElementAutoCompleteTextView addIdentifier(String identifier) {
            this.identifier = identifier;
            return this;
        }

        /**
         * Updates the required list at once, so setRequired(false) after build() stops submit from
         * checking this element, and setRequired(true) may come before or after build() without
         * listing it twice.
         */
        public FormElementAutoCompleteTextView setRequired(boolean required) {
            this.required = required;
            if (required) {
                addRequiredResourceFormElement(this);
            } else {
                removeRequiredResourceFormElement(this);
            }
            return this;
        }

        public FormElementAutoCompleteTextView setRequireValidation(boolean validation) {
            this.validation = validation;
            return this;
        }

        public FormElementAutoCompleteTextView setCustomValidationMessage(String customValidationMessage) {
            this.customValidationMessage = customValidationMessage;
            return this;
        }

        /**
         * A null value leaves the current text. After build() any change fires the text watcher,
         * which calls saveData.
         */
        public FormElementAutoCompleteTextView setValue(String value) {
            if (value != null) {
                autoCompleteTextView.setText(value);
            }
            return this;
        }

        public FormElementAutoCompleteTextView setTextHint(String hint) {
            autoCompleteTextView.setHint(hint);
            return this;
        }

        /**
         * Builds a FormBuilderArrayAdapter over this same list with the current searchOption; that
         * list is also what isValid checks.
         */
        public FormElementAutoCompleteTextView setAutoCompleteSuggestions(ArrayList<String> suggestions) {
            this.autoCompleteSuggestions = suggestions;
            FormBuilderArrayAdapter adapter = new FormBuilderArrayAdapter<>(context, R.layout.form_builder_autocompletetextview, suggestions, searchOption);
            autoCompleteTextView.setAdapter(adapter);
            return this;
        }

        /**
         * Appends these items to the suggestions used for validation, while the adapter receives a
         * new list of only these items; calling it twice therefore validates against both arrays
         * but suggests only the second.
         */
        public FormElementAutoCompleteTextView setAutoCompleteSuggestions(String[] suggestions) {
            autoCompleteSuggestions.addAll(Arrays.asList(suggestions));
            FormBuilderArrayAdapter adapter = new FormBuilderArrayAdapter<>(context, R.layout.form_builder_autocompletetextview, new ArrayList<>(Arrays.asList(suggestions)), searchOption);
            autoCompleteTextView.setAdapter(adapter);
            return this;
        }

        public FormElementAutoCompleteTextView setAdapterHintSort(int sortOption) {
            searchOption = sortOption;
            return this;
        }


        public FormElementAutoCompleteTextView setFormElementCallback(FormElementCallback<AppCompatAutoCompleteTextView> autoCompleteTextViewCallback) {
            if (autoCompleteTextViewCallback != null) {
                this.autoCompleteTextViewCallback = autoCompleteTextViewCallback;
            }
            return this;
        }

        public FormElementAutoCompleteTextView setFormElementDataListener(FormElementDataListener formElementDataListener) {
            this.formElementDataListener = formElementDataListener;
            return this;
        }

        /**
         * Number of typed characters the widget waits for before showing suggestions.
         */
        public FormElementAutoCompleteTextView setThreshold(int threshold) {
            autoCompleteTextView.setThreshold(threshold);
            return this;
        }

        public FormElementAutoCompleteTextView setInputType(int inputType) {
            autoCompleteTextView.setInputType(inputType);
            return this;
        }

        public FormElementAutoCompleteTextView setInputFilters(InputFilter[] inputFilters) {
            autoCompleteTextView.setFilters(inputFilters);
            return this;
        }

        /**
         * A suggestions setter must run first, since the adapter is read and cast here. The order
         * is listeners, callback, warning tint, required listing, registration, then the view
         * joins the form.
         */
        public void build() {
            // Picking a suggestion hides the keyboard so the chosen text is visible.
            autoCompleteTextView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                @Override
                public void onItemClick(AdapterView<?> adapterView, View view, int i, long l) {
                    hideKeyboard();
                }
            });

            ((FormBuilderArrayAdapter) autoCompleteTextView.getAdapter()).searchOption = searchOption;

            // The watcher reports every change to saveData. An empty field shows the warning only
            // when required, and any non-empty text hides it without running validation, which
            // waits for submit.
            autoCompleteTextView.addTextChangedListener(new TextWatcher() {
                @Override
                public void beforeTextChanged(CharSequence s, int start, int count, int after) {

                }

                @Override
                public void onTextChanged(CharSequence s, int start, int before, int count) {

                }

                @Override
                public void afterTextChanged(Editable editable) {
                    // Example: deleting the last character leaves length 0, so a required field
                    // turns red while saveData still receives an empty string.
                    if (editable.length() < 1) {
                        if (required) {
                            notifyInvalidInput(autoCompleteViewGroup, requiredInfoImageView, View.VISIBLE);
                        }
                        try {
                            formElementDataListener.saveData(editable.toString());
                        } catch (NullPointerException npe) {
                            Log.w(NullPointerException.class.getSimpleName(), npe.getMessage());
                        }
                    } else {
                        try {
                            formElementDataListener.saveData(editable.toString());
                        } catch (NullPointerException npe) {
                            Log.w(NullPointerException.class.getSimpleName(), npe.getMessage());
                        }

                        notifyInvalidInput(autoCompleteViewGroup, requiredInfoImageView, View.INVISIBLE);
                    }
                }
            });

            if (autoCompleteTextViewCallback != null) {
                autoCompleteTextViewCallback.setFormElementCallback(autoCompleteTextView);
            }

            //Set Error/Warning Image to have color scheme of elements
            if (Build.VERSION.SDK_INT < Build.VERSION_CODES.LOLLIPOP) {
                requiredInfoImageView.setImageDrawable(setSelectorForWarningDrawable());
            }

            // addRequiredResourceFormElement skips elements already listed, so this adds nothing
            // when setRequired(true) ran earlier.
            if (required) {
                addRequiredResourceFormElement(this);
            }
            // Without addIdentifier a random key is generated, so the element is still registered
            // for CLEAR even though the caller never named it.
            if (identifier == null) {
                identifier = createUniqueIdentifier();
            }
            addResourceFormElement(identifier, this);
            addView(autoCompleteViewGroup);
        }

        /**
         * Hides or shows the whole group, title and warning icon included.
         */
        public FormElementAutoCompleteTextView setVisibililty(int visibility) {
            autoCompleteViewGroup.setVisibility(visibility);
            return this;
        }

        /**
         * Affects only the text field; the title and warning icon keep their state.
         */
        public FormElementAutoCompleteTextView setEnabled(boolean enable) {
            autoCompleteTextView.setEnabled(enable);
            return this;
        }

        @Override
        public FormElementType getFormElementType() {
            return FormElementType.AUTOCOMPLETETEXTVIEW;
        }

        @Override
        public void clear() {
            // setText("") fires the watcher, which sends an empty string to saveData and, for a
            // required field, shows the warning; the next line then hides it again, so this order
            // matters.
            autoCompleteTextView.setText("");
            notifyInvalidInput(autoCompleteViewGroup, requiredInfoImageView, View.INVISIBLE);
        }

        @Override
        public boolean hasInput() {
            // Any character, spaces included, counts as input.
            return !(autoCompleteTextView.getText().length() <= 0);
        }

        @Override
        public void notifyRequired() {
            // Empty text marks the field; non-empty text is marked only when validation is on and
            // isValid fails.
            if (autoCompleteTextView.getText().toString().equals("")) {
                notifyInvalidInput(autoCompleteViewGroup, requiredInfoImageView, View.VISIBLE);
            } else {
                if (validation) {
                    if (!isValid()) {
                        notifyInvalidInput(autoCompleteViewGroup, requiredInfoImageView, View.VISIBLE);
                    }
                }
            }
        }

        @Override
        public boolean isValid() {
            // Exact, case-sensitive match of the trimmed text against the suggestions: with "Blue"
            // among them, " Blue " passes and "blue" fails.
            if (autoCompleteSuggestions.contains(autoCompleteTextView.getText().toString().trim()))
                return true;
            else
                return false;
        }

        @Override
        public boolean isValidationRequired() {
            return validation;
        }

        @Override
        public String getValidationMessage() {
            return customValidationMessage;
        }

    }

    /**
     * Form Element: Collapsing CheckBox with Linear Layout
     */
    public class FormElementCollapsingCheckBox implements FormElementRequired {

        //View Group elements
        private ViewGroup collapsingCheckBoxViewGroup;
        /**
         * Holds one inflated check box per option, in option order; clear() walks its children.
         */
        private LinearLayout checkBoxLinearLayout;
        private TextView titleTextView;
        private String title;
        private final ImageView requiredInfoImageView;
        private String identifier;
        private boolean required = false;
        private FormElementDataListener formElementDataListener;
        private FormElementCallback<LinearLayout> checkBoxLinearLayoutCallback;

        //Custom variables
        private HashMap<String, Integer> generatedSubIds;
        /**
         * Map from sub-identifier to checked state; hasInput and saveData read it, and check box
         * clicks write it.
         */
        private HashMap<String, Boolean> values;
        /**
         * Labels paired by index with subIds in build(), so subIds needs at least as many entries
         * as options.
         */
        private String[] options;
        //Used for matching a Form Element Data Object to a Form Element
        private String[] subIds;
        //These variables will hold the viewIDs of the children views of this element
        private int generatedViewId;
        private int generatedWarningImgViewId;

        public FormElementCollapsingCheckBox() {
            this.collapsingCheckBoxViewGroup = (ViewGroup) layoutInflater.inflate(R.layout.form_builder_collapsingcheckbox_layout, null);
            this.checkBoxLinearLayout = collapsingCheckBoxViewGroup.findViewById(R.id.collapsingCheckBoxLinearLayout);
            this.titleTextView = collapsingCheckBoxViewGroup.findViewById(R.id.collapsingCheckboxViewGroupTitleTextView);
            this.requiredInfoImageView = collapsingCheckBoxViewGroup.findViewById(R.id.missingInfoWarningImg);
            this.generatedSubIds = new HashMap<>();
            this.values = new HashMap<>();
        }

        public FormElementCollapsingCheckBox addTitle(String title) {
            this.title = title;
            titleTextView.setText(title);
            return this;
        }

        public FormElementCollapsingCheckBox addGroupIdentifier(String identifier) {
            this.identifier = identifier;
            return this;
        }

        /**
         * Adds false entries only for sub-identifiers not already present, so calling it after
         * setValues keeps those states; calling setValues afterwards replaces the whole map, these
         * defaults included.
         */
        public FormElementCollapsingCheckBox addIdentifiers(String[] sub) {
            this.subIds = sub;
            for (String sid : sub) {
                if (!values.containsKey(sid)) {
                    values.put(sid, false);
                }
            }
            return this;
        }

        public FormElementCollapsingCheckBox setRequired(boolean required) {
            this.required = required;
            if (required) {
                addRequiredResourceFormElement(this);
            } else {
                removeRequiredResourceFormElement(this);
            }
            return this;
        }

        public FormElementCollapsingCheckBox setOptions(String[] options) {
            this.options = options;
            return this;
        }

        /**
         * Only stores the map; boxes take their states from it in build(), so already-built boxes
         * do not change. Later clicks write into this same map.
         */
        public FormElementCollapsingCheckBox setValues(HashMap<String, Boolean> values) {
            this.values = values;
            return this;
        }

        public FormElementCollapsingCheckBox setFormElementDataListener(FormElementDataListener formElementDataListener) {
            this.formElementDataListener = formElementDataListener;
            return this;
        }

        public FormElementCollapsingCheckBox setFormElementCallback(FormElementCallback<LinearLayout> checkBoxLinearLayoutCallback) {
            if (checkBoxLinearLayoutCallback != null) {
                this.checkBoxLinearLayoutCallback = checkBoxLinearLayoutCallback;
            }
            return this;
        }

        /**
         * Sends the whole map, not just the changed entry, to saveData.
         */
        private void setValue(String key, Boolean value) {
            values.put(key, value);
            try {
                formElementDataListener.saveData(values);
            } catch (NullPointerException npe) {
                Log.w(NullPointerException.class.getSimpleName(), npe.getMessage());
            }

        }

        public HashMap<String, Boolean> getValues() {
            return values;
        }

        /**
         * The arrow and the surrounding frame both toggle the list. Boxes are created from
         * options, each with a generated id recorded in generatedSubIds and an initial state from
         * values.
         */
        public void build() {

            ImageButton arrowButton = collapsingCheckBoxViewGroup.findViewById(R.id.arrowButton);
            arrowButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    collapseExpand();
                }
            });

            FrameLayout frameLayout = collapsingCheckBoxViewGroup.findViewById(R.id.parentFrameLayout);
            frameLayout.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    collapseExpand();
                }
            });

            for (int i = 0; i < options.length; ++i) {
                final AppCompatCheckBox checkBox = (AppCompatCheckBox) layoutInflater.inflate(R.layout.form_builder_checkbox, null);
                checkBox.setText(options[i]);
                checkBoxLinearLayout.addView(checkBox);
                generatedViewId = View.generateViewId();
                checkBox.setId(generatedViewId);
                generatedSubIds.put(subIds[i], generatedViewId);
                final String identifier = subIds[i];
                // A box whose sub-identifier is missing from values starts unchecked.
                if (values.containsKey(subIds[i])) {
                    checkBox.setChecked(values.get(subIds[i]));
                }
                checkBox.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // Checking any box hides the warning; unchecking does not bring it back,
                        // which happens only on submit.
                        boolean isSelected = ((AppCompatCheckBox) v).isChecked();
                        setValue(identifier, isSelected);
                        if (isSelected) {
                            notifyInvalidInput(collapsingCheckBoxViewGroup, requiredInfoImageView, View.INVISIBLE);
                        }
                    }
                });

            }

            if (checkBoxLinearLayoutCallback != null) {
                checkBoxLinearLayoutCallback.setFormElementCallback(checkBoxLinearLayout);
            }

            //Set Error/Warning Image to have color scheme of elements
            if (Build.VERSION.SDK_INT < Build.VERSION_CODES.LOLLIPOP) {
                requiredInfoImageView.setImageDrawable(setSelectorForWarningDrawable());
            }

            if (required) {
                addRequiredResourceFormElement(this);
            }
            if (this.identifier == null) {
                this.identifier = createUniqueIdentifier();
            }
            addResourceFormElement(this.identifier, this);
            addView(collapsingCheckBoxViewGroup);
        }

        public FormElementCollapsingCheckBox setVisibililty(int visibility) {
            collapsingCheckBoxViewGroup.setVisibility(visibility);
            return this;
        }

        public FormElementCollapsingCheckBox setEnabled(boolean enable) {
            collapsingCheckBoxViewGroup.setEnabled(enable);

            return this;
        }

        /**
         * Any visibility other than GONE, INVISIBLE included, collapses the list to GONE; GONE
         * expands it to VISIBLE.
         */
        private void collapseExpand() {
            ScrollView scrollView = collapsingCheckBoxViewGroup.findViewById(R.id.scrollView);
            switch (scrollView.getVisibility()) {
                case View.GONE:
                    scrollView.setVisibility(View.VISIBLE);
                    break;
                default:
                    scrollView.setVisibility(View.GONE);
                    break;
            }
        }

        @Override
        public FormElementType getFormElementType() {
            return FormElementType.CHECKBOX;
        }

        /**
         * Unchecks every box and sets every values entry to false. setChecked does not fire click
         * listeners, so saveData is not called.
         */
        @Override
        public void clear() {

            int i = 0;
            do {
                AppCompatCheckBox checkBox = (AppCompatCheckBox) checkBoxLinearLayout.getChildAt(i);
                checkBox.setChecked(false);
                i += 1;
            } while (i < checkBoxLinearLayout.getChildCount());
            for (String key : values.keySet()) {
                values.put(key, false);
            }

            notifyInvalidInput(collapsingCheckBoxViewGroup, requiredInfoImageView, View.INVISIBLE);
        }

        @Override
        public boolean hasInput() {
            // True as soon as one entry is true; an empty map gives false.
            for (Map.Entry<String, Boolean> entry : values.entrySet()) {
                if (entry.getValue()) {
                    return true;
                }
            }
            return false;
        }

        @Override
        public void notifyRequired() {
            // Walks entries in map order and stops at the first checked one; each unchecked entry
            // met before that applies the same invalid marking again.
            for (Map.Entry<String, Boolean> entry : values.entrySet()) {
                if (entry.getValue()) {
                    return;
                }
                notifyInvalidInput(collapsingCheckBoxViewGroup, requiredInfoImageView, View.VISIBLE);
            }
        }
    }

    /**
     * Form Element: CheckBox with Linear Layout
     */
    public class FormElementCheckBoxGroup implements FormElementRequired {

        //View Group elements
        private ViewGroup checkBoxViewGroup;
        /**
         * Holds one inflated check box per option, always expanded, unlike the collapsing variant.
         */
        private LinearLayout checkBoxLinearLayout;
        private TextView titleTextView;
        private String title;
        private final ImageView requiredInfoImageView;
        private String identifier;
        private boolean required = false;
        private FormElementDataListener formElementDataListener;
        private FormElementCallback<LinearLayout> checkBoxLinearLayoutCallback;

        //Custom variables
        private HashMap<String, Integer> generatedSubIds;
        /**
         * Map from sub-identifier to checked state, read by hasInput and written by clicks.
         */
        private HashMap<String, Boolean> values;
        private String[] options;
        //Used for matching a Form Element Data Object to a Form Element
        private String[] subIds;
        //These variables will hold the viewIDs of the children views of this element
        private int generatedViewId;
        private int generatedWarningImgViewId;

        public FormElementCheckBoxGroup() {
            this.checkBoxViewGroup = (ViewGroup) layoutInflater.inflate(R.layout.form_builder_checkbox_layout, null);
            this.checkBoxLinearLayout = checkBoxViewGroup.findViewById(R.id.checkBoxLinearLayout);
            this.titleTextView = checkBoxViewGroup.findViewById(R.id.checkboxViewGroupTitleTextView);
            this.requiredInfoImageView = checkBoxViewGroup.findViewById(R.id.missingInfoWarningImg);
            this.generatedSubIds = new HashMap<>();
            this.values = new HashMap<>();
        }

        public FormElementCheckBoxGroup addTitle(String title) {
            this.title = title;
            titleTextView.setText(title);
            return this;
        }

        public FormElementCheckBoxGroup addGroupIdentifier(String identifier) {
            this.identifier = identifier;
            return this;
        }

        /**
         * Unlike the collapsing variant, every listed sub-identifier is reset to false, so call
         * setValues after this, not before.
         */
        public FormElementCheckBoxGroup addIdentifiers(String[] sub) {
            this.subIds = sub;
            for (String sid : sub) {
                values.put(sid, false);
            }
            return this;
        }

        public FormElementCheckBoxGroup setRequired(boolean required) {
            this.required = required;
            if (required) {
                addRequiredResourceFormElement(this);
            } else {
                removeRequiredResourceFormElement(this);
            }
            return this;
        }

        public FormElementCheckBoxGroup setOptions(String[] options) {
            this.options = options;
            return this;
        }

        /**
         * Before build() the map only seeds the boxes. After build(), when the map has exactly one
         * entry per box, each box is set from it; example: three boxes and a three-entry map sync,
         * while a two-entry map is stored but the boxes stay as they were.
         */
        public FormElementCheckBoxGroup setValues(HashMap<String, Boolean> values) {
            this.values = values;
            if (checkBoxLinearLayout.getChildCount() == this.values.size()) {
                for (Map.Entry<String, Boolean> entry : this.values.entrySet()) {
                    // Every key must be a built sub-identifier, since the id looked up in
                    // generatedSubIds is unboxed for findViewById.
                    CheckBox checkBox = checkBoxLinearLayout.findViewById(generatedSubIds.get(entry.getKey()));
                    checkBox.setChecked(entry.getValue());
                }
            }
            return this;
        }

        public FormElementCheckBoxGroup setFormElementDataListener(FormElementDataListener formElementDataListener) {
            this.formElementDataListener = formElementDataListener;
            return this;
        }

        public FormElementCheckBoxGroup setFormElementCallback(FormElementCallback<LinearLayout> checkBoxLinearLayoutCallback) {
            if (checkBoxLinearLayoutCallback != null) {
                this.checkBoxLinearLayoutCallback = checkBoxLinearLayoutCallback;
            }
            return this;
        }

        private void setValue(String key, Boolean value) {
            values.put(key, value);
            try {
                formElementDataListener.saveData(values);
            } catch (NullPointerException npe) {
                Log.w(NullPointerException.class.getSimpleName(), npe.getMessage());
            }

        }

        public HashMap<String, Boolean> getValues() {
            return values;
        }

        /**
         * Same box creation as the collapsing variant without the toggle; boxes go straight into
         * checkBoxLinearLayout.
         */
        public void build() {
            for (int i = 0; i < options.length; ++i) {
                final AppCompatCheckBox checkBox = (AppCompatCheckBox) layoutInflater.inflate(R.layout.form_builder_checkbox, null);
                checkBox.setText(options[i]);
                checkBoxLinearLayout.addView(checkBox);
                generatedViewId = AppCompatCheckBox.generateViewId();
                checkBox.setId(generatedViewId);
                generatedSubIds.put(subIds[i], generatedViewId);
                final String identifier = subIds[i];
                if (values.containsKey(subIds[i])) {
                    checkBox.setChecked(values.get(subIds[i]));
                }
                checkBox.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        boolean isSelected = ((AppCompatCheckBox) v).isChecked();
                        // values is updated and the full map sent to saveData before the warning
                        // is hidden.
                        setValue(identifier, isSelected);
                        if (isSelected) {
                            notifyInvalidInput(checkBoxViewGroup, requiredInfoImageView, View.INVISIBLE);
                        }
                    }
                });

            }

            if (checkBoxLinearLayoutCallback != null) {
                checkBoxLinearLayoutCallback.setFormElementCallback(checkBoxLinearLayout);
            }

            //Set Error/Warning Image to have color scheme of elements
            if (Build.VERSION.SDK_INT < Build.VERSION_CODES.LOLLIPOP) {
                requiredInfoImageView.setImageDrawable(setSelectorForWarningDrawable());
            }

            if (required) {
                addRequiredResourceFormElement(this);
            }
            if (this.identifier == null) {
                this.identifier = createUniqueIdentifier();
            }
            addResourceFormElement(this.identifier, this);
            addView(checkBoxViewGroup);
        }

        public FormElementCheckBoxGroup setVisibililty(int visibility) {
            checkBoxViewGroup.setVisibility(visibility);
            return this;
        }

        public FormElementCheckBoxGroup setEnabled(boolean enable) {
            checkBoxViewGroup.setEnabled(enable);

            return this;
        }

        @Override
        public FormElementType getFormElementType() {
            return FormElementType.CHECKBOX;
        }

        /**
         * Resets both the boxes and the map, so hasInput turns false without any saveData call.
         */
        @Override
        public void clear() {

            int i = 0;
            do {
                AppCompatCheckBox checkBox = (AppCompatCheckBox) checkBoxLinearLayout.getChildAt(i);
                checkBox.setChecked(false);
                i += 1;
            } while (i < checkBoxLinearLayout.getChildCount());
            for (String key : values.keySet()) {
                values.put(key, false);
            }

            notifyInvalidInput(checkBoxViewGroup, requiredInfoImageView, View.INVISIBLE);
        }

        @Override
        public boolean hasInput() {
            for (Map.Entry<String, Boolean> entry : values.entrySet()) {
                if (entry.getValue()) {
                    return true;
                }
            }
            return false;
        }

        /**
         * Stops at the first checked entry; unchecked entries seen before it reapply the invalid
         * marking.
         */
        @Override
        public void notifyRequired() {
            for (Map.Entry<String, Boolean> entry : values.entrySet()) {
                if (entry.getValue()) {
                    return;
                }
                notifyInvalidInput(checkBoxViewGroup, requiredInfoImageView, View.VISIBLE);
            }
        }
    }

    /**
     * Form Element: EditText
     */
    public class FormElementEditText implements FormElementValidationRequired {

        //View Group elements
        private ViewGroup editTextViewGroup;
        private TextView titleTextView;
        private String title;
        /**
         * The only input widget; its input type selects the validation rule in isValid.
         */
        private AppCompatEditText editText;
        private final ImageView requiredInfoImageView;
        private String identifier;
        private boolean required = false;
        /**
         * When true, submit runs isValid, which picks its pattern from the input type.
         */
        private boolean validation = false;
        private FormElementDataListener formElementDataListener;
        private FormElementCallback<AppCompatEditText> editTextCallback;

        //Custom variables
        //These variables will hold the viewIDs of the children views of this element
        private int generatedViewId;
        private int generatedWarningImgViewId;
        /**
         * Ten digits as three, three and four, with an optional opening parenthesis, an optional
         * ')', space, ') ' or '-' after the first three, and an optional '-' or space before the
         * last four. Anchored, so "(123) 456-7890" and "1234567890" match and "123-45-67890" does
         * not.
         */
        private String phoneValidation = "^(\\()?\\d{3}(\\)|\\s|\\)\\s|-)?\\d{3}(-|\\s)?\\d{4}$";
        /**
         * Anchored: letters, digits, '_', '-' or '.', then '@', then the same characters, then '.'
         * and a final 2 to 5 letters; a three-letter ending passes, while text with no dot after
         * '@' or an ending of six letters fails.
         */
        private String emailValidation = "^([a-zA-Z0-9_\\-\\.]+)@([a-zA-Z0-9_\\-\\.]+)\\.([a-zA-Z]{2,5})$";
        /**
         * Pattern for every input type other than phone or email, set through
         * setCustomValidationSequence.
         */
        private String customValidation = "";
        /**
         * Toast text on submit when the custom pattern fails.
         */
        private String customValidationMessage = "Invalid input";

        public FormElementEditText() {
            this.editTextViewGroup = (ViewGroup) layoutInflater.inflate(R.layout.form_builder_edittext_layout, null);
            this.titleTextView = editTextViewGroup.findViewById(R.id.editTextViewGroupTitleTextView);
            this.editText = editTextViewGroup.findViewById(R.id.editText);
            this.requiredInfoImageView = editTextViewGroup.findViewById(R.id.missingInfoWarningImg);
        }

        public FormElementEditText addTitle(String title) {
            this.title = title;
            titleTextView.setText(title);
            // Resets the input type, which isValid and getValidationMessage switch on, so call
            // setInputType after addTitle for phone or email validation to apply.
            editText.setInputType(InputType.TYPE_CLASS_TEXT);
            return this;
        }

        public FormElementEditText addIdentifier(String identifier) {
            this.identifier = identifier;
            return this;
        }

        public FormElementEditText setRequired(boolean required) {
            this.required = required;
            if (required) {
                addRequiredResourceFormElement(this);
            } else {
                removeRequiredResourceFormElement(this);
            }
            return this;
        }

        public FormElementEditText setRequireValidation(boolean validation) {
            this.validation = validation;
            return this;
        }

        /**
         * Regex source compiled on each isValid call; find() is used, so an unanchored pattern
         * passes when it matches anywhere in the text.
         */
        public FormElementEditText setCustomValidationSequence(String sequence) {
            this.customValidation = sequence;
            return this;
        }

        public FormElementEditText setCustomValidationMessage(String customValidationMessage) {
            this.customValidationMessage = customValidationMessage;
            return this;
        }

        public FormElementEditText setValue(String value) {
            if (value != null) {
                editText.setText(value);
            }
            return this;
        }

        public FormElementEditText setTextHint(String hint) {
            editText.setHint(hint);
            return this;
        }

        /**
         * Must equal one of the isValid cases exactly to select the phone or email rule;
         * TYPE_CLASS_PHONE combined with any variation flag falls to the custom pattern.
         */
        public FormElementEditText setInputType(int type) {
            editText.setInputType(type);
            return this;
        }

        public FormElementEditText setInputFilters(InputFilter[] inputFilters) {
            editText.setFilters(inputFilters);
            return this;
        }

        public int getInputType() {
            return editText.getInputType();
        }

        public FormElementEditText setFormElementDataListener(FormElementDataListener formElementDataListener) {
            this.formElementDataListener = formElementDataListener;
            return this;
        }

        public FormElementEditText setFormElementCallback(FormElementCallback<AppCompatEditText> editTextCallback) {
            if (editTextCallback != null) {
                this.editTextCallback = editTextCallback;
            }
            return this;
        }

        /**
         * Same watcher, callback, tint and registration sequence as the autocomplete element;
         * validation is left to submit.
         */
        public void build() {

            editText.addTextChangedListener(new TextWatcher() {
                @Override
                public void beforeTextChanged(CharSequence s, int start, int count, int after) {

                }

                @Override
                public void onTextChanged(CharSequence s, int start, int before, int count) {
                }

                @Override
                public void afterTextChanged(Editable editable) {
                    // Example: clearing a required field sends "" to saveData and shows the
                    // warning; typing anything hides it again, even input that would fail
                    // validation on submit.
                    if (editable.length() < 1) {
                        if (required) {
                            notifyInvalidInput(editTextViewGroup, requiredInfoImageView, View.VISIBLE);
                        }
                        try {
                            formElementDataListener.saveData(editable.toString());
                        } catch (NullPointerException npe) {
                            Log.w(NullPointerException.class.getSimpleName(), npe.getMessage());
                        }
                    } else {
                        try {
                            formElementDataListener.saveData(editable.toString());
                        } catch (NullPointerException npe) {
                            Log.w(NullPointerException.class.getSimpleName(), npe.getMessage());
                        }

                        notifyInvalidInput(editTextViewGroup, requiredInfoImageView, View.INVISIBLE);
                    }
                }
            });

            if (editTextCallback != null) {
                editTextCallback.setFormElementCallback(editText);
            }

            // Below Lollipop the warning icon is tinted with colorAccent through
            // setSelectorForWarningDrawable.
            if (Build.VERSION.SDK_INT < Build.VERSION_CODES.LOLLIPOP) {
                requiredInfoImageView.setImageDrawable(setSelectorForWarningDrawable());
            }

            if (required) {
                addRequiredResourceFormElement(this);
            }
            if (identifier == null) {
                identifier = createUniqueIdentifier();
            }
            addResourceFormElement(identifier, this);
            addView(editTextViewGroup);
        }

        public FormElementEditText setVisibililty(int visibility) {
            editTextViewGroup.setVisibility(visibility);
            return this;
        }

        public FormElementEditText setEnabled(boolean enable) {
            editText.setEnabled(enable);
            return this;
        }

        @Override
        public FormElementType getFormElementType() {
            return FormElementType.EDITTEXT;
        }

        @Override
        public void clear() {
            // setText("") fires the watcher, which may show the warning for a required field, so
            // hiding it must come afterwards.
            editText.setText("");
            notifyInvalidInput(editTextViewGroup, requiredInfoImageView, View.INVISIBLE);
        }

        @Override
        public boolean hasInput() {
            return !(editText.getText().length() <= 0);
        }

        @Override
        public void notifyRequired() {
            // Empty text always marks the field; non-empty text is marked only when validation is
            // on and isValid fails.
            if (editText.getText().toString().equals("")) {
                notifyInvalidInput(editTextViewGroup, requiredInfoImageView, View.VISIBLE);
            } else {
                if (validation) {
                    if (!isValid()) {
                        notifyInvalidInput(editTextViewGroup, requiredInfoImageView, View.VISIBLE);
                    }
                }
            }
        }

        @Override
        public boolean isValid() {
            // The branch is chosen by the whole input type value. TYPE_CLASS_PHONE alone selects
            // the phone pattern, and TYPE_TEXT_VARIATION_EMAIL_ADDRESS (0x20), alone or with
            // TYPE_CLASS_TEXT (0x21), selects the email pattern. Anything else takes the custom
            // pattern.
            switch (getInputType()) {
                case InputType.TYPE_CLASS_PHONE:
                    // find() with the anchored pattern means the whole text must match.
                    if (Pattern.compile(phoneValidation).matcher(editText.getText()).find()) {
                        return true;
                    } else {
                        return false;
                    }
                case InputType.TYPE_TEXT_VARIATION_EMAIL_ADDRESS:
                case InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_EMAIL_ADDRESS:
                    if (Pattern.compile(emailValidation).matcher(editText.getText()).find()) {
                        return true;
                    } else {
                        return false;
                    }
                default:
                    // Compiled from customValidation on each call.
                    if (Pattern.compile(customValidation).matcher(editText.getText()).find()) {
                        return true;
                    } else {
                        return false;
                    }
            }
        }

        @Override
        public boolean isValidationRequired() {
            return validation;
        }

        @Override
        public String getValidationMessage() {
            String message;
            // Uses the same input-type cases as isValid, so the message matches the rule that was
            // applied.
            switch (getInputType()) {
                case InputType.TYPE_CLASS_PHONE:
                    message = "Invalid Phone. Please use 10 digit phone number";
                    break;
                case InputType.TYPE_TEXT_VARIATION_EMAIL_ADDRESS:
                case InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_EMAIL_ADDRESS:
                    message = "Invalid email format. Valid email address required";
                    break;
                default:
                    message = customValidationMessage;
                    break;
            }
            return message;
        }
    }

    /**
     * Form Element: DatePicker
     */
    public class FormElementDatePicker implements FormElementRequired {

        //View Group elements
        private ViewGroup datePickerViewGroup;
        /**
         * Shows the chosen date; build() sets TYPE_NULL so it cannot be typed into, and gaining
         * focus opens the dialog.
         */
        private final AppCompatEditText datePickerEditText;
        private TextView titleTextView;
        private String title;
        private final ImageView requiredInfoImageView;
        private String identifier;
        private boolean required = false;
        /**
         * The chosen or preset Calendar; notifyRequired checks this, while hasInput checks the
         * field's text.
         */
        private Calendar value;
        private FormElementDataListener formElementDataListener;

        //Custom variables
        //These variables will hold the viewIDs of the children views of this element
        private int generatedViewId;
        private int generatedWarningImgViewId;

        public FormElementDatePicker() {
            this.datePickerViewGroup = (ViewGroup) layoutInflater.inflate(R.layout.form_builder_datepicker_layout, null);
            this.titleTextView = datePickerViewGroup.findViewById(R.id.datePickerViewGroupTitleTextView);
            this.requiredInfoImageView = datePickerViewGroup.findViewById(R.id.missingInfoWarningImg);
            this.datePickerEditText = datePickerViewGroup.findViewById(R.id.datePickerEditText);
        }

        public FormElementDatePicker addTitle(String title) {
            this.title = title;
            titleTextView.setText(title);
            return this;
        }

        public FormElementDatePicker addIdentifier(String identifier) {
            this.identifier = identifier;
            return this;
        }

        public FormElementDatePicker setRequired(boolean required) {
            this.required = required;
            if (required) {
                addRequiredResourceFormElement(this);
            } else {
                removeRequiredResourceFormElement(this);
            }
            return this;
        }

        /**
         * Before build() it presets the shown text; afterwards it only updates value, while the
         * text is set by the dialog callback.
         */
        public FormElementDatePicker setCalendar(Calendar value) {
            this.value = value;
            return this;
        }

        public FormElementDatePicker setFormElementDataListener(FormElementDataListener formElementDataListener) {
            this.formElementDataListener = formElementDataListener;
            return this;
        }

        /**
         * The text is preset, the dialog and its listeners are created once, and the element is
         * registered and added; the dialog object is reused on every focus.
         */
        public void build() {
            datePickerEditText.setInputType(InputType.TYPE_NULL);
            generatedViewId = AppCompatEditText.generateViewId();
            datePickerEditText.setId(generatedViewId);

            // Initialize the DatePicker EditText with a provided date if applicable
            if (value != null) {
                // The pattern gives a two-digit month and day and a four-digit year separated by
                // slashes, e.g. month 3 and day 7 give "03/07/" followed by the year, in the
                // default time zone.
                Locale loc = Locale.getDefault();
                value.setTimeZone(TimeZone.getDefault());
                datePickerEditText.setText(String.format(loc, "%1$tm/%1$td/%1$tY",
                        value));
                datePickerEditText.clearFocus();
            }

            // set listener for datepicker popup
            DatePickerDialog.OnDateSetListener dateSetListener = new DatePickerDialog.OnDateSetListener() {
                @Override
                public void onDateSet(DatePicker view, int year, int monthOfYear, int dayOfMonth) {

                    // Set the text and values for the date to be set
                    Calendar calendar = Calendar.getInstance();
                    // monthOfYear from the dialog is zero-based like Calendar.MONTH, so it is
                    // stored unchanged; the time of day remains that of the moment the date was
                    // set.
                    calendar.set(Calendar.YEAR, year);
                    calendar.set(Calendar.MONTH, monthOfYear);
                    calendar.set(Calendar.DAY_OF_MONTH, dayOfMonth);

                    Locale loc = Locale.getDefault();
                    calendar.setTimeZone(TimeZone.getDefault());

                    datePickerEditText.setText(String.format(loc, "%1$tm/%1$td/%1$tY",
                            calendar));
                    datePickerEditText.clearFocus();

                    // Only required fields hide the warning here, since only they are on the
                    // required list whose submit path shows it.
                    if (required) {
                        notifyInvalidInput(datePickerViewGroup, requiredInfoImageView, View.INVISIBLE);
                    }

                    // Storing the date lets notifyRequired on a later submit see a value.
                    setCalendar(calendar);
                    try {
                        formElementDataListener.saveData(calendar);
                    } catch (NullPointerException npe) {
                        Log.w(NullPointerException.class.getSimpleName(), npe.getMessage());
                    }

                }
            };

            // Set the scope for the DatePicker Dialog - set the current system date by default
            Calendar calendarInstance = Calendar.getInstance(TimeZone.getTimeZone("UTC"));
            // Created once in build() with today's date in UTC as its starting date.
            final DatePickerDialog datePickerDialog = new DatePickerDialog(context, dateSetListener,
                    calendarInstance.get(Calendar.YEAR), calendarInstance.get(Calendar.MONTH),
                    calendarInstance.get(Calendar.DAY_OF_MONTH)
            );

            // Set the "Cancel" button on the DatePickerDialog and set the action
            datePickerDialog.setButton(DialogInterface.BUTTON_NEGATIVE, "Cancel",
                    new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            switch (which) {
                                case DialogInterface.BUTTON_NEGATIVE:
                                    // Clearing focus lets the next tap focus the field again and
                                    // reopen the dialog.
                                    datePickerEditText.clearFocus();
                                    break;
                            }
                        }
                    });

            // Add a listener to the date field that will create the pop up
            // when the view receives focus
            datePickerEditText.setOnFocusChangeListener(new View.OnFocusChangeListener() {
                @Override
                public void onFocusChange(View v, boolean hasFocus) {
                    // Only focus gain opens the dialog; on both gain and loss the soft keyboard is
                    // hidden.
                    if (hasFocus) {
                        datePickerDialog.show();
                    }
                    InputMethodManager imm = (InputMethodManager) context.getSystemService(Context.INPUT_METHOD_SERVICE);
                    imm.hideSoftInputFromWindow(v.getWindowToken(), 0);
                }
            });

            //Set Error/Warning Image to have color scheme of elements
            if (Build.VERSION.SDK_INT < Build.VERSION_CODES.LOLLIPOP) {
                requiredInfoImageView.setImageDrawable(setSelectorForWarningDrawable());
            }

            if (required) {
                addRequiredResourceFormElement(this);
            }
            if (identifier == null) {
                identifier = createUniqueIdentifier();
            }
            addResourceFormElement(identifier, this);
            addView(datePickerViewGroup);
        }

        public FormElementDatePicker setVisibililty(int visibility) {
            datePickerViewGroup.setVisibility(visibility);
            return this;
        }

        public FormElementDatePicker setEnabled(boolean enable) {
            datePickerEditText.setEnabled(enable);
            return this;
        }

        @Override
        public FormElementType getFormElementType() {
            return FormElementType.DATEPICKER;
        }

        @Override
        public void clear() {
            // Only the text is emptied; value is left as it is and no saveData call is made.
            datePickerEditText.setText("");
        }

        @Override
        public boolean hasInput() {
            return !(datePickerEditText.getText().length() <= 0);
        }

        @Override
        public void notifyRequired() {
            if (value == null) {
                notifyInvalidInput(datePickerViewGroup, requiredInfoImageView, View.VISIBLE);
            }
        }
    }

    /**
     * Form Element: NumberPicker
     */
    public class FormElementNumberPicker implements FormElementRequired {

        //View Group elements
        private final ViewGroup numberPickerViewGroup;
        private TextView titleTextView;
        private String title;
        private NumberPicker numberPicker;
        private final ImageView requiredInfoImageView;
        private String identifier;
        private boolean required = false;
        private FormElementDataListener formElementDataListener;

        //Custom variables
        private int max;
        private int min;
        private int value = min;

        //These variables will hold the viewIDs of the children views of this element
        private int generatedViewId;
        private int generatedWarningImgViewId;

        public FormElementNumberPicker() {
            this.numberPickerViewGroup = (ViewGroup) layoutInflater.inflate(R.layout.form_builder_numberpicker_layout, null);
            this.titleTextView = numberPickerViewGroup.findViewById(R.id.numberPickerTitleTextView);
            this.numberPicker = numberPickerViewGroup.findViewById(R.id.numberPicker);
            this.requiredInfoImageView = numberPickerViewGroup.findViewById(R.id.missingInfoWarningImg);
        }

        public FormElementNumberPicker addTitle(String title) {
            this.title = title;
            titleTextView.setText(title);
            return this;
        }

        public FormElementNumberPicker addIdentifier(String identifier) {
            this.identifier = identifier;
            return this;
        }

        public FormElementNumberPicker setRequired(boolean required) {
            this.required = required;
            if (required) {
                addRequiredResourceFormElement(this);
            } else {
                removeRequiredResourceFormElement(this);
            }
            return this;
        }

        /**
         * Negative values are ignored; only the stored value changes.
         */
        public FormElementNumberPicker setValue(int value) {
            if (value >= 0) {
                this.value = value;
            }
            return this;
        }

        /**
         * Applies the bounds to the picker at once; e.g. setRange(1, 10) lets the wheel run from 1
         * to 10.
         */
        public FormElementNumberPicker setRange(int min, int max) {
            this.min = min;
            this.max = max;
            numberPicker.setMinValue(min);
            numberPicker.setMaxValue(max);
            return this;
        }

        public FormElementNumberPicker setFormElementDataListener(FormElementDataListener formElementDataListener) {
            this.formElementDataListener = formElementDataListener;
            return this;
        }

        public int getValue() {
            return value;
        }

        /**
         * Gives the picker and warning icon their own ids, wires the change listener, and
         * registers the element.
         */
        public void build() {
            generatedViewId = NumberPicker.generateViewId();
            numberPicker.setId(generatedViewId);

            generatedWarningImgViewId = ImageView.generateViewId();
            requiredInfoImageView.setId(generatedWarningImgViewId);

            numberPicker.setOnValueChangedListener(new NumberPicker.OnValueChangeListener() {
                @Override
                public void onValueChange(NumberPicker picker, int oldVal, int newVal) {
                    // The stored value follows the wheel, so getValue reflects the last user
                    // change.
                    value = newVal;
                    try {
                        formElementDataListener.saveData(newVal);
                    } catch (NullPointerException npe) {
                        Log.w(NullPointerException.class.getSimpleName(), npe.getMessage());
                    }
                    if (oldVal < picker.getMinValue() && required) {
                        notifyInvalidInput(numberPickerViewGroup, requiredInfoImageView, View.VISIBLE);
                    } else {
                        notifyInvalidInput(numberPickerViewGroup, requiredInfoImageView, View.INVISIBLE);
                    }
                }
            });

            //Set Error/Warning Image to have color scheme of elements
            if (Build.VERSION.SDK_INT < Build.VERSION_CODES.LOLLIPOP) {
                requiredInfoImageView.setImageDrawable(setSelectorForWarningDrawable());
            }

            if (required) {
                addRequiredResourceFormElement(this);
            }
            if (identifier == null) {
                identifier = createUniqueIdentifier();
            }
            addResourceFormElement(identifier, this);
            addView(numberPickerViewGroup);
        }

        public FormElementNumberPicker setVisibililty(int visibility) {
            numberPickerViewGroup.setVisibility(visibility);
            return this;
        }

        public FormElementNumberPicker setEnabled(boolean enable) {
            numberPicker.setEnabled(enable);
            return this;
        }

        @Override
        public FormElementType getFormElementType() {
            return FormElementType.SPINNER;
        }

        @Override
        public void clear() {
            // Resets only the stored value to 0 through setValue and hides the warning.
            setValue(0);
            notifyInvalidInput(numberPickerViewGroup, requiredInfoImageView, View.INVISIBLE);
        }

        @Override
        public boolean hasInput() {
            // Always true, so a required number picker never blocks submit, and its notifyRequired
            // does nothing.
            return true;
        }

        @Override
        public void notifyRequired() {

        }
    }

    /**
     * Form Element: Spinner
     */
    public class FormElementSpinner implements FormElementRequired {

        //View Group elements
        private ViewGroup spinnerViewGroup;
        private Spinner spinner;
        private TextView titleTextView;
        private String title;
        /**
         * Options; build() needs it set, and index 0 is treated as no choice by hasInput and
         * notifyRequired.
         */
        private ArrayList list;
        private String identifier;
        private ImageView requiredInfoImageView;
        private FormElementCallback<Spinner> spinnerFormElementCallback;
        private FormElementDataListener formElementDataListener;

        //These variables will hold the viewIDs of the children views of this element
        private int generatedViewId;
        private int generatedWarningImgViewId;

        private boolean required = false;
        /**
         * Kept, like visibility and enabled below, so setters called before build() take effect
         * when build() creates the spinner.
         */
        private CharSequence prompt;
        private int visibility = View.VISIBLE;
        /**
         * 1 is Spinner.MODE_DROPDOWN; any other value, such as MODE_DIALOG, inflates the dialog
         * layout instead.
         */
        private int spinnerMode = 1;
        /**
         * Index sent through saveData and read by getValue; onItemSelected keeps it in step with
         * the spinner.
         */
        private int selectedIndex = 0;
        private boolean enabled = true;
        //Custom variables
        private String value = new String();

        /**
         * Only stored; applied to the title view when build() inflates the layout.
         */
        public FormElementSpinner addTitle(String title) {
            this.title = title;
            return this;
        }

        public FormElementSpinner addIdentifier(String identifier) {
            this.identifier = identifier;
            return this;
        }

        public FormElementSpinner setRequired(boolean required) {
            this.required = required;
            if (required) {
                addRequiredResourceFormElement(this);
            } else {
                removeRequiredResourceFormElement(this);
            }
            return this;
        }

        /**
         * After build() a new ArrayAdapter replaces the old one; before build() the list waits for
         * build().
         */
        public FormElementSpinner setSpinnerOptions(ArrayList<?> arrayList) {
            this.list = arrayList;
            if (spinner != null) {
                ArrayAdapter spinnerAdapter = new ArrayAdapter(context, R.layout.form_builder_spinner_item, arrayList);
                spinner.setAdapter(spinnerAdapter);
            }
            return this;
        }

        @Deprecated
        public FormElementSpinner setValue(String value) {
            if (value != null) {
                //set the value passed to the spinner.
                this.value = value;
            }
            return this;
        }

        /**
         * Negative indexes become 0. Before build() this sets the initial selection; after build()
         * it only changes what getValue returns.
         */
        public FormElementSpinner setSelectedIndex(int index) {

            // validate the index passed to it is valid. If not, set the index to 0.
            if (index < 0) {
                index = 0;
            }
            // Then, store the index.
            this.selectedIndex = index;

            return this;
        }


        /**
         * The prompt is shown as the popup title in dialog mode.
         */
        public FormElementSpinner setTextHint(String hint) {
            this.prompt = hint;
            if (spinner != null) {
                spinner.setPrompt(hint);
            }
            return this;
        }

        public FormElementSpinner setFormElementCallback(FormElementCallback<Spinner> spinnerFormElementCallback) {
            if (spinnerFormElementCallback != null) {
                this.spinnerFormElementCallback = spinnerFormElementCallback;
            }
            return this;
        }

        public FormElementSpinner setSpinnerMode(int mode) {
            this.spinnerMode = mode;
            return this;
        }

        public FormElementSpinner setFormElementDataListener(FormElementDataListener formElementDataListener) {
            this.formElementDataListener = formElementDataListener;
            return this;
        }

        /**
         * Reads the item at selectedIndex from the adapter, so it needs build() to have run.
         */
        public Object getValue() {
            return spinner.getAdapter().getItem(selectedIndex);
        }

        /**
         * The layout is chosen by spinnerMode here, which is why all view setup waits for build().
         */
        public void build() {
            if (spinnerMode == Spinner.MODE_DROPDOWN) {
                spinnerViewGroup = (ViewGroup) layoutInflater.inflate(R.layout.form_builder_dropdown_spinner_layout, null);
            } else {
                spinnerViewGroup = (ViewGroup) layoutInflater.inflate(R.layout.form_builder_dialog_spinner_layout, null);
            }
            titleTextView = spinnerViewGroup.findViewById(R.id.spinnerTitleTextView);
            spinner = spinnerViewGroup.findViewById(R.id.spinner);
            requiredInfoImageView = spinnerViewGroup.findViewById(R.id.missingInfoWarningImg);

            spinnerViewGroup.setVisibility(visibility);
            spinner.setEnabled(enabled);
            spinner.setPrompt(prompt);
            titleTextView.setText(title);

            ArrayAdapter spinnerAdapter = new ArrayAdapter(context, R.layout.form_builder_spinner_item, list);
            spinner.setAdapter(spinnerAdapter);

            // If there is an index passed to the method, then set the selected item of the spinner to the index.
            spinner.setSelection(selectedIndex, false);

            generatedViewId = AppCompatSpinner.generateViewId();
            spinner.setId(generatedViewId);

            generatedWarningImgViewId = ImageView.generateViewId();
            requiredInfoImageView.setId(generatedWarningImgViewId);

            // if the list is populated, then save
            // the value at the selected index.

            if (list.size() > 0) {
                // The initially selected item is sent to saveData at build time without a null
                // guard, so a data listener must be set before build() whenever the list is
                // non-empty.
                formElementDataListener.saveData(list.get(selectedIndex));
            }
            spinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
                @Override
                public void onItemSelected(AdapterView<?> adapterView, View view, int position, long id) {
                    // Position 0 counts as no choice. Example: with items [prompt, A, B], choosing
                    // the prompt on a required spinner shows the warning, while choosing B at
                    // position 2 hides it and saves B.
                    if (position < 1 && required) {
                        notifyInvalidInput(spinnerViewGroup, requiredInfoImageView, View.VISIBLE);
                    } else {
                        notifyInvalidInput(spinnerViewGroup, requiredInfoImageView, View.INVISIBLE);
                    }
                    try {
                        // save the index;
                        setSelectedIndex(position);
                        formElementDataListener.saveData(getValue());
                    } catch (NullPointerException npe) {
                        Log.w(NullPointerException.class.getSimpleName(), npe.getMessage());
                    }

                }

                @Override
                public void onNothingSelected(AdapterView<?> adapterView) {

                }
            });

            if (spinnerFormElementCallback != null) {
                spinnerFormElementCallback.setFormElementCallback(spinner);
            }

            //Set Error/Warning Image to have color scheme of elements
            if (Build.VERSION.SDK_INT < Build.VERSION_CODES.LOLLIPOP) {
                requiredInfoImageView.setImageDrawable(setSelectorForWarningDrawable());
            }

            if (required) {
                addRequiredResourceFormElement(this);
            }
            if (identifier == null) {
                identifier = createUniqueIdentifier();
            }
            addResourceFormElement(identifier, this);
            addView(spinnerViewGroup);
        }

        /**
         * Stored for build(); the live view is updated only when the spinner already exists.
         */
        public FormElementSpinner setVisibililty(int visibility) {
            this.visibility = visibility;
            if (spinner != null) {
                spinnerViewGroup.setVisibility(visibility);
            }
            return this;
        }

        public FormElementSpinner setEnabled(boolean enable) {
            this.enabled = enable;
            if (spinner != null) {
                spinner.setEnabled(enable);
            }
            return this;
        }

        @Override
        public FormElementType getFormElementType() {
            return FormElementType.SPINNER;
        }

        @Override
        public void clear() {
            // Selects index 0, which hasInput treats as empty, and hides the warning.
            setSelectedIndex(0);
            spinner.setSelection(0);
            notifyInvalidInput(spinnerViewGroup, requiredInfoImageView, View.INVISIBLE);
        }

        @Override
        public boolean hasInput() {
            // Only a positive position counts as a real choice.
            return spinner.getSelectedItemPosition() > 0;
        }

        @Override
        public void notifyRequired() {
            if (!(spinner.getSelectedItemPosition() > 0)) {
                notifyInvalidInput(spinnerViewGroup, requiredInfoImageView, View.VISIBLE);
            }
        }
    }

    /**
     * Form Element: RadioGroup with a linear layout
     */
    public class FormElementRadioButtonGroup implements FormElementRequired {

        //View Group elements
        private ViewGroup radioGroupViewGroup;
        private RadioGroup radioGroup;
        private TextView titleTextView;
        private String title;
        private final ImageView requiredInfoImageView;
        private String identifier;
        private boolean required = false;
        private FormElementDataListener formElementDataListener;
        private FormElementCallback<RadioGroup> radioGroupFormElementCallback;

        //Custom variables
        private String value = new String();
        /**
         * Starts empty so build() without addOptions adds no buttons.
         */
        private String[] options;
        //Used for matching a Form Element Data Object to a Form Element
        private String[] subIds;
        //These variables will hold the viewIDs of the children views of this element
        private int generatedViewId;
        private int generatedWarningImgViewId;

        public FormElementRadioButtonGroup() {
            this.options = new String[]{};
            this.radioGroupViewGroup = (ViewGroup) layoutInflater.inflate(R.layout.form_builder_radiogroup_layout, null);
            this.radioGroup = radioGroupViewGroup.findViewById(R.id.radioGroup);
            this.titleTextView = radioGroupViewGroup.findViewById(R.id.radioGroupViewGroupTitleTextView);
            this.requiredInfoImageView = radioGroupViewGroup.findViewById(R.id.missingInfoWarningImg);
        }

        public FormElementRadioButtonGroup addTitle(String title) {
            this.title = title;
            titleTextView.setText(title);
            return this;
        }

        /**
         * Also gives the RadioGroup a generated id; without this call the group keeps the id from
         * the layout.
         */
        public FormElementRadioButtonGroup addGroupIdentifier(String identifier) {
            this.identifier = identifier;
            generatedViewId = RadioGroup.generateViewId();
            radioGroup.setId(generatedViewId);
            return this;
        }

        /**
         * subIds[i] names the button for options[i]; these names are keys in the form-wide
         * resourceIds map, so they must not collide with other radio groups' or seek bars'
         * identifiers.
         */
        public FormElementRadioButtonGroup addIdentifiers(String[] sub) {
            this.subIds = sub;
            return this;
        }

        public FormElementRadioButtonGroup setRequired(boolean required) {
            this.required = required;
            if (required) {
                addRequiredResourceFormElement(this);
            } else {
                removeRequiredResourceFormElement(this);
            }
            return this;
        }

        public FormElementRadioButtonGroup addOptions(String[] options) {
            this.options = options;
            return this;
        }

        /**
         * Stores the sub-identifier. Once built, with one child per option, at least one option
         * and a non-empty value, the matching button is checked through its id in resourceIds, so
         * value must be a key there; before build(), build() checks the button whose
         * sub-identifier equals value.
         */
        public FormElementRadioButtonGroup setValue(String value) {
            if (value != null) {
                this.value = value;
                if (radioGroup.getChildCount() == this.options.length && this.options.length > 0 && !this.value.equals("")) {
                    radioGroup.check(getResourceIds().get(value));
                }
            }
            return this;
        }

        public String getValue() {
            return value;
        }

        public FormElementRadioButtonGroup setFormElementDataListener(FormElementDataListener formElementDataListener) {
            this.formElementDataListener = formElementDataListener;
            return this;
        }

        public FormElementRadioButtonGroup setFormElementCallback(FormElementCallback<RadioGroup> radioGroupFormElementCallback) {
            if (radioGroupFormElementCallback != null) {
                this.radioGroupFormElementCallback = radioGroupFormElementCallback;
            }
            return this;
        }

        public void build() {
            // Each button gets a generated id recorded under its sub-identifier in resourceIds,
            // which is how setValue and getViewByIdentifier reach it.
            for (int i = 0; i < options.length; ++i) {
                final AppCompatRadioButton radioButton = (AppCompatRadioButton) layoutInflater.inflate(R.layout.form_builder_radiobutton, null);
                radioButton.setText(options[i]);
                radioGroup.addView(radioButton);
                final int resourceId = AppCompatRadioButton.generateViewId();
                radioButton.setId(resourceId);
                addResourceId(subIds[i], resourceId);
                final String identifier = subIds[i];
                if (identifier.equals(value)) {
                    radioButton.setChecked(true);
                }
                radioButton.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // Clicking hides the warning, then setValue checks the button through the
                        // group and the sub-identifier goes to saveData.
                        if (((AppCompatRadioButton) v).isChecked()) {
                            notifyInvalidInput(radioGroupViewGroup, requiredInfoImageView, View.INVISIBLE);
                        }
                        try {
                            setValue(identifier);
                            formElementDataListener.saveData(identifier);
                        } catch (NullPointerException npe) {
                            Log.w(NullPointerException.class.getSimpleName(), npe.getMessage());
                        }
                    }
                });

            }

            if (radioGroupFormElementCallback != null) {
                radioGroupFormElementCallback.setFormElementCallback(radioGroup);
            }

            //Set Error/Warning Image to have color scheme of elements
            if (Build.VERSION.SDK_INT < Build.VERSION_CODES.LOLLIPOP) {
                requiredInfoImageView.setImageDrawable(setSelectorForWarningDrawable());
            }

            if (required) {
                addRequiredResourceFormElement(this);
            }
            if (identifier == null) {
                identifier = createUniqueIdentifier();
            }
            addResourceFormElement(identifier, this);
            addView(radioGroupViewGroup);
        }

        public FormElementRadioButtonGroup setVisibililty(int visibility) {
            radioGroupViewGroup.setVisibility(visibility);
            return this;
        }

        public FormElementRadioButtonGroup setEnabled(boolean enable) {
            radioGroup.setEnabled(enable);

            return this;
        }

        @Override
        public FormElementType getFormElementType() {
            return FormElementType.RADIOBUTTON;
        }

        /**
         * Unchecks every button and empties value, so hasInput turns false; saveData is not
         * called.
         */
        @Override
        public void clear() {
            int i = 0;
            do {
                AppCompatRadioButton radioButton = (AppCompatRadioButton) radioGroup.getChildAt(i);
                radioButton.setChecked(false);
                i += 1;
            } while (i < radioGroup.getChildCount());
            value = "";
        }

        @Override
        public boolean hasInput() {
            // An empty value, as at creation and after clear(), means no choice.
            return (getValue().length() > 0);
        }

        @Override
        public void notifyRequired() {
            if (value.equals("")) {
                notifyInvalidInput(radioGroupViewGroup, requiredInfoImageView, View.VISIBLE);
            }
        }
    }

    /**
     * Form Element: SeekBar
     */
    public class FormElementSeekBar implements FormElement {

        //View Group elements
        private ViewGroup seekBarViewGroup;
        private TextView titleTextView;
        private String title;
        private final SeekBar seekBar;
        private String identifier;
        private FormElementDataListener formElementDataListener;
        private final TextView displayText;
        private final TextView currentValueTextView;

        //Custom variables
        private String seekBarDisplayText;
        /**
         * Compared with progress to switch the display text to its "or more" form.
         */
        private int maxValue;

        //Holds the viewID of the SeekBar
        private int generatedViewId;

        public FormElementSeekBar() {
            this.seekBarViewGroup = (ViewGroup) layoutInflater.inflate(R.layout.form_builder_seekbar_layout, null);
            this.titleTextView = seekBarViewGroup.findViewById(R.id.seekBarTitleTextView);
            this.seekBar = seekBarViewGroup.findViewById(R.id.seekBar);
            this.displayText = seekBarViewGroup.findViewById(R.id.seekBarDisplayText);
            this.currentValueTextView = seekBarViewGroup.findViewById(R.id.seekBarCurrentValueTextView);
        }

        public FormElementSeekBar addTitle(String title) {
            this.title = title;
            titleTextView.setText(title);
            return this;
        }

        public FormElementSeekBar addIdentifier(String identifier) {
            this.identifier = identifier;
            return this;
        }

        /**
         * Also sets the bar's max, which build() reads for the max label.
         */
        public FormElementSeekBar setMaxValue(int maxValue) {
            this.maxValue = maxValue;
            seekBar.setMax(maxValue);
            return this;
        }

        /**
         * Base text; build() shows it and onProgressChanged restores it below the max.
         */
        public FormElementSeekBar setSeekBarDisplayText(String displayText) {
            this.seekBarDisplayText = displayText;
            return this;
        }

        public FormElementSeekBar setFormElementDataListener(FormElementDataListener formElementDataListener) {
            this.formElementDataListener = formElementDataListener;
            return this;
        }

        public void build() {

            //Generate IDs
            generatedViewId = SeekBar.generateViewId();
            seekBar.setId(generatedViewId);

            //get dimensions of the seekbar and set the width
            DisplayMetrics metrics = context.getResources().getDisplayMetrics();
            // Width is the screen width minus 40 dp and 200 px; e.g. 1080 px wide at density 2.625
            // gives 1080 - (105 + 200) = 775 px.
            int pixels = (int) (metrics.widthPixels - ((metrics.density * 40) + 200));

            LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(
                    pixels,
                    ViewGroup.LayoutParams.WRAP_CONTENT
            );

            //Set the seekbar with custom layout params to set the width
            seekBar.setLayoutParams(lp);

            //Set the max text view to the max value
            TextView max = seekBarViewGroup.findViewById(R.id.max);
            // Example: a max of 10 shows "10+".
            String maxText = String.valueOf(seekBar.getMax()) + "+";
            max.setText(maxText);

            displayText.setText(seekBarDisplayText);

            seekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
                @Override
                public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                    // Every progress change, from the user or from code, updates the number shown
                    // and is sent to saveData.
                    currentValueTextView.setText(String.valueOf(progress));
                    try {
                        formElementDataListener.saveData(progress);
                    } catch (NullPointerException npe) {
                        Log.w(NullPointerException.class.getSimpleName(), npe.getMessage());
                    }
                    // At the max the current display text is prefixed, e.g. "years" becomes "or
                    // more years"; any other progress restores the base text.
                    if (progress == maxValue) {
                        String moreText = displayText.getText().toString();
                        moreText = "or more " + moreText;
                        displayText.setText(moreText);
                    } else {
                        displayText.setText(seekBarDisplayText);
                    }
                }

                @Override
                public void onStartTrackingTouch(SeekBar seekBar) {

                }

                @Override
                public void onStopTrackingTouch(SeekBar seekBar) {

                }
            });

            // SeekBar registers only a view id in resourceIds, never a FormElement in
            // formElements. So clearAllFields never resets it, getFormElementById returns null for
            // it, and only getViewByIdentifier reaches it. A missing identifier is generated, as
            // for the other elements.
            if (identifier == null) {
                identifier = createUniqueIdentifier();
            }
            addResourceId(identifier, generatedViewId);
            addView(seekBarViewGroup);
        }

        public FormElementSeekBar setVisibililty(int visibility) {
            seekBarViewGroup.setVisibility(visibility);
            return this;
        }

        public FormElementSeekBar setEnabled(boolean enable) {
            seekBar.setEnabled(enable);
            return this;
        }

        @Override
        public FormElementType getFormElementType() {
            return FormElementType.SEEKBAR;
        }

        @Override
        public void clear() {
            // When progress was above 0, this fires onProgressChanged, which updates the text and
            // sends 0 to saveData.
            seekBar.setProgress(0);
        }
    }

    /**
     * Form Element: Switch
     */
    public class FormElementSwitch implements FormElement {

        //View Group elements
        private ViewGroup switchViewGroup;
        private final SwitchCompat switchView;
        private TextView titleTextView;
        private String title;
        private String identifier;
        private FormElementDataListener formElementDataListener;

        //Custom variables
        //Holds the viewID of the switch
        private int generatedViewId;

        public FormElementSwitch() {
            this.switchViewGroup = (ViewGroup) layoutInflater.inflate(R.layout.form_builder_switch_layout, null);
            this.switchView = switchViewGroup.findViewById(R.id.switchView);
            this.titleTextView = switchViewGroup.findViewById(R.id.switchTitleTextView);
        }

        public FormElementSwitch addTitle(String title) {
            this.title = title;
            titleTextView.setText(title);
            return this;
        }

        public FormElementSwitch addIdentifier(String identifier) {
            this.identifier = identifier;
            return this;
        }

        /**
         * Changing the state after build() fires the change listener and saveData; before build()
         * no listener is attached yet.
         */
        public FormElementSwitch setValue(boolean value) {
            switchView.setChecked(value);
            return this;
        }

        public FormElementSwitch setFormElementDataListener(FormElementDataListener formElementDataListener) {
            this.formElementDataListener = formElementDataListener;
            return this;
        }

        /**
         * Registered in formElements so CLEAR unchecks it, but never placed on the required list.
         */
        public void build() {
            generatedViewId = SwitchCompat.generateViewId();
            switchView.setId(generatedViewId);
            switchView.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
                @Override
                public void onCheckedChanged(CompoundButton compoundButton, boolean isChecked) {
                    try {
                        formElementDataListener.saveData(isChecked);
                    } catch (NullPointerException npe) {
                        Log.w(NullPointerException.class.getSimpleName(), npe.getMessage());
                    }
                }
            });

            if (identifier == null) {
                identifier = createUniqueIdentifier();
            }
            addResourceFormElement(identifier, this);
            addView(switchViewGroup);
        }

        public FormElementSwitch setVisibililty(int visibility) {
            switchViewGroup.setVisibility(visibility);
            return this;
        }

        @Override
        public FormElementType getFormElementType() {
            return FormElementType.SWITCH;
        }

        @Override
        public void clear() {
            // Unchecking a checked switch fires the change listener, so saveData receives false.
            switchView.setChecked(false);
        }
    }

    /**
     * Form Element: Custom
     */
    public class FormElementCustom implements FormElementValidationRequired {

        //View Group elements
        private ViewGroup customViewGroup;
        private String identifier;
        private boolean required = false;
        private FormBuilderCustomValidationListener formBuilderCustomValidationListener;

        //Custom variables
        private View view;
        /**
         * Needed by clear(), which CLEAR calls on every registered element, so set it through
         * implementCustomClear before any clear runs.
         */
        private FormBuilderCustomElement formBuilderCustomElement;
        /**
         * Turned on only by setValidationImplementation, together with required.
         */
        private boolean validation = false;
        /**
         * Toast text on submit when isValid returns false; null unless setValidationMessage is
         * called.
         */
        private String validationMessage;

        public FormElementCustom() {
            this.customViewGroup = (ViewGroup) layoutInflater.inflate(R.layout.form_builder_custom_layout, null);
        }

        /**
         * Adds the view to the container and keeps it for clear() and isValid.
         */
        public FormElementCustom setCustomView(View view) {
            this.view = view;
            customViewGroup.addView(view);
            return this;
        }

        public View getCustomView() {
            return this.view;
        }

        public FormElementCustom addIdentifier(String identifier) {
            this.identifier = identifier;
            return this;
        }

        public FormElementCustom implementCustomClear(FormBuilderCustomElement formBuilderCustomElement) {
            this.formBuilderCustomElement = formBuilderCustomElement;
            return this;
        }

        /**
         * Turning validation on also makes the element required, so build() lists it and submit
         * calls isValid; hasInput is always true here, so only isValid can fail.
         */
        public FormElementCustom setValidationImplementation(FormBuilderCustomValidationListener formBuilderCustomValidationListener) {
            this.required = true;
            this.validation = true;
            this.formBuilderCustomValidationListener = formBuilderCustomValidationListener;
            return this;
        }

        public FormElementCustom setValidationMessage(String message) {
            this.validationMessage = message;
            return this;
        }

        @Override
        public FormElementType getFormElementType() {
            return FormElementType.CUSTOM;
        }

        @Override
        public void clear() {
            // The current view is detached, the callback returns its replacement, and that is
            // attached; returning the same view after resetting it also works.
            customViewGroup.removeView(view);
            view = formBuilderCustomElement.clear(view);
            customViewGroup.addView(view);
        }

        @Override
        public boolean hasInput() {
            return true;
        }

        @Override
        public void notifyRequired() {

        }

        /**
         * Only an element given a validation listener before build() is placed on the required
         * list.
         */
        public void build() {
            if (required) {
                addRequiredResourceFormElement(this);
            }
            if (identifier == null) {
                identifier = createUniqueIdentifier();
            }
            addResourceFormElement(identifier, this);
            addView(customViewGroup);
        }

        @Override
        public boolean isValid() {
            // Defaults to valid when no listener is set or when it throws NullPointerException.
            boolean valid = true;

            if (formBuilderCustomValidationListener != null) {
                try {
                    valid = formBuilderCustomValidationListener.isValid(view);
                } catch (NullPointerException npe) {
                    Log.w(NullPointerException.class.getSimpleName(), npe.getMessage());
                }
            }

            return valid;
        }

        @Override
        public boolean isValidationRequired() {
            return validation;
        }

        @Override
        public String getValidationMessage() {
            return this.validationMessage;
        }
    }
}
