package id.costum;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.EditText;

/**
 * Stand-in for the app's currency input field, whose source is not in this part of the app: a
 * plain number field.
 */
public class EditTextCurrency extends EditText {
    public EditTextCurrency(Context context, AttributeSet attrs) {
        super(context, attrs);
        setInputType(android.text.InputType.TYPE_CLASS_NUMBER);
    }
}
