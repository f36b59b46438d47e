/*
 * Exercises FormBuilder elements under Robolectric, each built in a freshly inflated
 * form_builder_fragment layout. newForm replaces the shared root and form fields, so first,
 * acceptedAfterClear and the assertions act on the form built most recently. A test that checks
 * several elements calls newForm before each one, so one element's state cannot affect the next
 * check. first walks the view tree to reach the widget an element produced. The tests drive that
 * widget with clicks or its listener, then read the result back through the form's validation or
 * the element itself.
 */
package com.mirivex.formbuilder;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.text.InputType;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.NumberPicker;
import android.widget.RadioButton;
import android.widget.Spinner;
import android.widget.TextView;

import androidx.appcompat.view.ContextThemeWrapper;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;

import java.util.ArrayList;
import java.util.Arrays;

/**
 * The form library's elements, each built alone in the form layout the app's screens use.
 */
@RunWith(RobolectricTestRunner.class)
public class FormBuilderTest {
    /**
     * Inflation and every element use this themed context, so the AppCompat widgets created
     * through the inflater find an AppCompat theme.
     */
    private final ContextThemeWrapper context = new ContextThemeWrapper(RuntimeEnvironment.getApplication(), androidx.appcompat.R.style.Theme_AppCompat_Light);
    private final LayoutInflater inflater = LayoutInflater.from(context);
    private View root;
    private FormBuilder form;
    private final String[] options = {"Van", "Reefer"};
    private final String[] ids = {"van", "reefer"};
    /**
     * Passed where an element takes a data listener but the test never looks at the saved value.
     */
    private final FormBuilder.FormElementDataListener ignored = new FormBuilder.FormElementDataListener() {
        @Override
        public void saveData(Object object) {
        }
    };

    /**
     * Each call inflates a new root with no parent and builds a new FormBuilder over it. Both
     * fields are overwritten, so views from the previous form are no longer reachable through root
     * or form.
     */
    private FormBuilder newForm() {
        root = inflater.inflate(R.layout.form_builder_fragment, null);
        form = new FormBuilder(context, inflater, root);
        return form;
    }

    /**
     * Depth-first, pre-order search: the view itself is tested first, then each child in index
     * order, finishing one child's subtree before moving to the next sibling. It returns null when
     * nothing matches. A view that is not a ViewGroup fails the loop condition before any cast
     * runs.
     */
    private static <T extends View> T first(Class<T> type, View view) {
        if (type.isInstance(view)) return type.cast(view);
        for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
            T found = first(type, ((ViewGroup) view).getChildAt(i));
            if (found != null) return found;
        }
        return null;
    }

    /**
     * Presses a CLEAR button of the form and tells whether SUBMIT would then accept it.
     */
    private boolean acceptedAfterClear() {
        // Precondition: the selection the caller just made leaves the form valid, so a false
        // result afterwards can only come from the clear.
        assertTrue(form.areRequiredInputsValidNotify(false));
        form.getFormElementActionButton().setTitle("Clear").setActionType(FormBuilder.ActionType.CLEAR).show();
        // Clicks the first Button inside the action button container, which is the CLEAR button
        // shown on the line above.
        first(Button.class, root.findViewById(R.id.actionButtonsLinearLayoutContainer)).performClick();
        // Runs the tasks posted to the main looper, so work queued by the clear finishes before
        // validity is read again.
        ShadowLooper.idleMainLooper();
        return form.areRequiredInputsValidNotify(false);
    }

    @Test
    public void clearEmptiesEachRequiredChoiceSoSubmitRefusesTheForm() {
        newForm().getFormElementCheckBoxGroup().addTitle("Haul").addIdentifiers(ids).setOptions(options).setRequired(true).build();
        // Clicking the first check box selects one option, so the required group passes before it
        // is cleared.
        first(CheckBox.class, root).performClick();
        assertFalse("check box group", acceptedAfterClear());

        newForm().getFormElementCollapsingCheckBox().addTitle("Haul").addIdentifiers(ids).setOptions(options).setRequired(true).build();
        first(CheckBox.class, root).performClick();
        assertFalse("collapsing check box", acceptedAfterClear());

        newForm().getFormElementRadioButtonGroup().addTitle("Type").addIdentifiers(ids).addOptions(options).setRequired(true).build();
        first(RadioButton.class, root).performClick();
        assertFalse("radio group", acceptedAfterClear());

        // The spinner's list starts with an empty entry at position 0, and selecting position 2
        // picks "2".
        newForm().getFormElementSpinner().addTitle("Years").setSpinnerOptions(new ArrayList<>(Arrays.asList("", "1", "2")))
                .setFormElementDataListener(ignored).setRequired(true).build();
        first(Spinner.class, root).setSelection(2);
        assertFalse("spinner", acceptedAfterClear());
        // After the clear the spinner is back on position 0, the empty entry, and that is why the
        // required check fails.
        assertEquals(0, first(Spinner.class, root).getSelectedItemPosition());
    }

    @Test
    public void theNumberPickerKeepsASetValueAndTheUsersChoice() {
        Object[] saved = {null};
        // The value 5 is set before build, and the assertion after build checks that the element
        // still reports it.
        FormBuilder.FormElementNumberPicker picker = newForm().getFormElementNumberPicker().addTitle("Trucks").setRange(0, 10).setValue(5)
                .setFormElementDataListener(new FormBuilder.FormElementDataListener() {
                    @Override
                    public void saveData(Object object) {
                        saved[0] = object;
                    }
                });
        picker.build();
        assertEquals(5, picker.getValue());

        NumberPicker widget = first(NumberPicker.class, root);
        // Calls the widget's value-change listener directly with old value 5 and new value 7, as a
        // user scroll would. Both the element's value and the object handed to the data listener
        // become 7.
        shadowOf(widget).getOnValueChangeListener().onValueChange(widget, 5, 7);
        assertEquals(7, picker.getValue());
        assertEquals(7, saved[0]);
    }

    @Test
    public void aTextEmailFieldIsCheckedAsAnEmail() {
        // The input type combines the text class with the email-address variation. With validation
        // required, a string that is not an email fails the form and a well-formed address passes
        // it.
        newForm().getFormElementEditText().addTitle("Email").setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_EMAIL_ADDRESS)
                .setRequired(true).setRequireValidation(true).build();
        EditText email = first(EditText.class, root);
        email.setText("not-an-email");
        assertFalse(form.areRequiredInputsValidNotify(false));
        email.setText("sam@example.com");
        assertTrue(form.areRequiredInputsValidNotify(false));
    }

    @Test
    public void aSectionHeaderShowsItsTitleAndAnUnnamedSeekBarLeavesLookupsWorking() {
        newForm().getFormElementSectionHeader().setTitle("Experience").build();
        // The section header's title is the first TextView in the fresh layout.
        assertEquals("Experience", first(TextView.class, root).getText().toString());

        form.getFormElementSeekBar().addTitle("Years").setMaxValue(10).build();
        // Looking up an identifier that no element has returns the root view itself. The seek bar,
        // built without identifiers, must not change that result.
        assertSame(root, form.getViewByIdentifier("missing"));
    }
}
