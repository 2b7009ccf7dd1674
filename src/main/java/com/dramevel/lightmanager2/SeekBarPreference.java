/*
 * A dialog preference that holds an int clamped to `[minValue, maxValue]` and edits it with a
 * SeekBar. The bar's zero-based progress is offset by `minValue`. Every change goes through
 * `setValue`, which clamps, persists, sets a percent summary and notifies listeners. The
 * constructor reads the bounds and unit from styled attributes. `onSaveInstanceState` and
 * `onRestoreInstanceState` carry the bounds and value through a `SavedState` parcel.
 */
package com.dramevel.lightmanager2;

import android.content.Context;
import android.content.res.TypedArray;
import android.os.Parcel;
import android.os.Parcelable;
import android.preference.DialogPreference;
import android.preference.Preference;
import android.util.AttributeSet;
import android.view.View;
import android.widget.SeekBar;
import android.widget.TextView;

public class SeekBarPreference extends DialogPreference 
{
	private int minValue;
	private int maxValue;
	private int value;
	private SeekBar seekBar;
	private TextView progressText;
	private CharSequence unit;

	public SeekBarPreference(Context context) 
	{
		this(context, null);
	}

	public SeekBarPreference(Context context, AttributeSet attrs) 
	{
		super(context, attrs);

		// Attribute indices follow the order of the styleable array: index 1 is the minimum
		// (default 0), index 0 is the maximum (default 100), and index 2 is the unit.
		TypedArray a = context.getTheme().obtainStyledAttributes(attrs, R.styleable.SeekBarDialogPreference, 0, 0);
		try 
		{
			// The minimum is set while `maxValue` is still 0. With a minimum of 10, `setValue(10)`
			// clamps to `max(min(10, 0), 10) = 10`, so that value is persisted during
			// construction.
			setMinValue(a.getInteger(1, 0));
			setMaxValue(a.getInteger(0, 100));
			setUnit(a.getString(2));
		} 
		finally 
		{
			a.recycle();
		}

		setDialogLayoutResource(R.layout.dialog_seekbar);
		setPositiveButtonText(android.R.string.ok);
		setNegativeButtonText(android.R.string.cancel);

		setDialogIcon(null);
	}

	// Getters and Setters
	public int getMinValue() 
	{
		return minValue;
	}

	public void setMinValue(int minValue) 
	{
		this.minValue = minValue;

		// Raises the current value if it now falls below the new minimum.
		setValue(Math.max(this.value, this.minValue));
	}

	public void setUnit(CharSequence unit) 
	{
		this.unit = unit;
	}

	public int getMaxValue() 
	{
		return maxValue;
	}

	public void setMaxValue(int maxValue) 
	{
		this.maxValue = maxValue;
		setValue(Math.min(this.value, this.maxValue));
	}

	public int getValue() 
	{ 
		return value; 
	}

	public void setValue(int value) 
	{
		// Clamps to the range. For example, with min 10 and max 90, an input of 95 becomes 90 and
		// an input of 5 becomes 10. If min exceeds max, the result is min.
		int newValue = Math.max(Math.min(value, maxValue), minValue);

		// An unchanged value is neither persisted nor notified. So a default of 0 over an initial
		// field of 0 is never written.
		if (newValue != this.value) 
		{
			this.value = newValue;

			persistInt(this.value);

			// The summary always uses "%", whatever unit the attributes set.
			setSummary(this.value + "%");

			notifyChanged();
		}
	}

	@Override
	protected void onBindDialogView(View view) 
	{
		super.onBindDialogView(view);

		((TextView)view.findViewById(R.id.text_dialog_message)).setText(getDialogMessage());

		progressText = (TextView)view.findViewById(R.id.text_progress);

		seekBar = (SeekBar)view.findViewById(R.id.seek_bar);
		seekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() 
		{
			public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) 
			{
				// Shows the real value, `minValue` plus the progress, followed by the unit when
				// one is set.
				String t = String.valueOf(minValue + progress);
				progressText.setText(unit == null ? t : t.concat(unit.toString()));
			}

			public void onStartTrackingTouch(SeekBar seekBar) {}
			public void onStopTrackingTouch(SeekBar seekBar) {}
		});
		// The bar runs from 0 to `max - min`. For example, min 10, max 90 and value 50 give a
		// range of 0..80 with progress 40.
		seekBar.setMax(maxValue - minValue);
		seekBar.setProgress(value - minValue);
	}

	@Override
	protected void onDialogClosed(boolean positiveResult) 
	{
		super.onDialogClosed(positiveResult);

		if (positiveResult) 
		{
			int newValue = minValue + seekBar.getProgress();
			// A registered change listener can veto the new value; in that case it is not stored.
			if (callChangeListener(newValue)) 
				setValue(newValue);

			// The backup notice is sent on every OK, even when the value was vetoed or unchanged.
			MainActivity.notifyBackupDataChanged(MainActivity.appContext);
		}
	}

	@Override
	protected Object onGetDefaultValue(TypedArray a, int index) 
	{
		// A missing default attribute yields 0.
		return a.getInt(index, 0);
	}

	@Override
	protected void onRestoreInstanceState(Parcelable state) 
	{
		// An exact class match is required. Any other state, including a subclass, is passed to
		// the superclass unchanged.
		if (state == null || !state.getClass().equals(SavedState.class)) 
			super.onRestoreInstanceState(state);
		else 
		{
			SavedState ss = (SavedState)state;
			// The bounds are restored before the value, so `setValue` clamps against the restored
			// range.
			setMinValue(ss.minValue);
			setMaxValue(ss.maxValue);
			setValue(ss.value);
			super.onRestoreInstanceState(ss.getSuperState());
		}
	}

	@Override
	protected Parcelable onSaveInstanceState() 
	{
		Parcelable parcelable = super.onSaveInstanceState();
		SavedState ss = new SavedState(parcelable);

		ss.minValue = getMinValue();
		ss.maxValue = getMaxValue();
		ss.value = getValue();

		return ss;
	}

	@Override
	protected void onSetInitialValue(boolean restorePersistedValue, Object defaultValue) 
	{
		// Without a persisted value, `getPersistedInt` falls back to 0. Otherwise the Integer from
		// `onGetDefaultValue` is used.
		setValue(restorePersistedValue ? getPersistedInt(0) : (Integer)defaultValue);
	}

	/**
	 * Parcel state for rotation and process restore. The fields are written and read in the same
	 * order: min, max, value.
	 */
	private static class SavedState extends Preference.BaseSavedState 
	{
		int minValue;
		int maxValue;
		int value;

		public SavedState(Parcel source) 
		{
			super(source);

			// This read order must mirror `writeToParcel`, or the fields end up swapped.
			minValue = source.readInt();
			maxValue = source.readInt();
			value = source.readInt();
		}

		public SavedState(Parcelable superState) 
		{
			super(superState);
		}

		@Override
		public void writeToParcel(Parcel dest, int flags) 
		{
			super.writeToParcel(dest, flags);

			dest.writeInt(minValue);
			dest.writeInt(maxValue);
			dest.writeInt(value);
		}

		/**
		 * Required by `Parcelable` so the framework can rebuild this state from a parcel.
		 */
		public static final Parcelable.Creator<SavedState> CREATOR = new Parcelable.Creator<SavedState>() 
		{
			@Override
			public SavedState createFromParcel(Parcel in) 
			{
				return new SavedState(in);
			}

			@Override
			public SavedState[] newArray(int size) 
			{
				return new SavedState[size];
			}
		};
	}
}
