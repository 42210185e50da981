/*
 * An integer preference shown as a title, a value text and two buttons, bounded by optional
 * minValue and maxValue XML attributes. The constructor reads the bounds and sets the item layout.
 * onGetDefaultValue() and onSetInitialValue() pass the XML default or the stored integer through
 * setValue(), which clamps, stores, persists and notifies. onBindViewHolder() fills in the texts
 * and attaches an IncDecClickListener, built with this preference, to each button.
 */
package app.pg.libcommon.view;

import android.content.Context;
import android.content.res.TypedArray;
import android.util.AttributeSet;
import android.widget.TextView;

import androidx.preference.Preference;
import androidx.preference.PreferenceViewHolder;

import app.pg.libcommon.R;

import com.google.android.material.button.MaterialButton;

import listener.IncDecClickListener;

import res.Styleable;

public class PgIncDecPreference extends Preference {

    public int value = 0;
    public int minValue = Integer.MIN_VALUE;
    public int maxValue = Integer.MAX_VALUE;
    public TextView valueView = null;

    public PgIncDecPreference(Context context, AttributeSet attrs) {

        super(context, attrs);
        setPersistent(true);

        TypedArray ta = context.obtainStyledAttributes(attrs, Styleable.IncDecPreference);
        // Missing bounds leave the full int range.
        minValue = ta.getInt(R.styleable.IncDecPreference_minValue, Integer.MIN_VALUE);
        maxValue = ta.getInt(R.styleable.IncDecPreference_maxValue, Integer.MAX_VALUE);

        // The TypedArray must be recycled once read. The bounds have already been copied into
        // fields.
        ta.recycle();

        setLayoutResource(2131492999); // layout that holds the widgets bound in onBindViewHolder()

    }

    public final void setValue(int value) {
        // This clamps into [minValue, maxValue]. With bounds 1 to 10, 15 becomes 10 and -3 becomes
        // 1.
        value = Math.min(maxValue, value);
        value = Math.max(minValue, value);
        // persistInt() and notifyChanged() run only when the clamped value changed, or when not
        // persistent.
        if ((this.value != value) || !isPersistent())
        {
            this.value = value;
            persistInt(value);
            // notifyChanged() makes the list rebind this item, so onBindViewHolder() shows the new
            // value.
            notifyChanged();
        }
    }

    @Override
    public final void onBindViewHolder(PreferenceViewHolder holder) {

        super.onBindViewHolder(holder);

        TextView title = (TextView) holder.findViewById(R.id.pref_title);
        if (title != null)
            title.setText(getTitle() == null ? "" : getTitle());

        valueView = (TextView)holder.findViewById(R.id.pref_value);
        if (valueView != null) {
            CharSequence summary = getSummary();
            // A non-null summary is shown in place of the number.
            valueView.setText(summary == null ? String.valueOf(value) : summary);
        }

        ((MaterialButton)holder.findViewById(R.id.prefincdec_dec)).setOnClickListener(new IncDecClickListener(this, 0));
        ((MaterialButton)holder.findViewById(R.id.prefincdec_inc)).setOnClickListener(new IncDecClickListener(this, 1));

    }

    @Override
    public final Object onGetDefaultValue(TypedArray ta, int index) {

        // This reads the XML defaultValue attribute as an int, giving 0 when it cannot be read as
        // one.
        return ta.getInt(index, 0);

    }

    @Override
    public final void onSetInitialValue(Object defaultValue) {

        // A null default becomes 0 before getPersistedInt() and clamping.
        setValue(getPersistedInt(defaultValue != null ? (Integer) defaultValue : 0));

    }
}
