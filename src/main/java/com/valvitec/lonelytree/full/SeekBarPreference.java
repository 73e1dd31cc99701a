/*
 * Maps a stored int onto a SeekBar whose range starts at zero by shifting every value by mMin.
 * Binding sets the progress to the value minus mMin, and a user move stores mMin plus the progress
 * through the Preference persistence calls. The value is read once when the preference attaches
 * and kept in mValue, so a rebuilt row starts from it. mValueText exists only after a row has been
 * bound.
 */
package com.valvitec.lonelytree.full;

import android.content.Context;
import android.content.res.TypedArray;
import android.preference.Preference;
import android.util.AttributeSet;
import android.view.View;
import android.widget.SeekBar;
import android.widget.TextView;

/**
 * A slider for one int setting, from android:min to android:max of its XML. Its row shows the
 * title, the SeekBar and the current value; moving the SeekBar stores min + progress.
 */
public class SeekBarPreference extends Preference implements SeekBar.OnSeekBarChangeListener
{
	private static final String ANDROID_NS = "http://schemas.android.com/apk/res/android";

	private final int mMin, mMax;
	private int mValue;
	private TextView mValueText;

	public SeekBarPreference(Context context, AttributeSet attrs)
	{
		super(context, attrs);
		// Both bounds are read as plain ints from the android namespace and fall back to 0 and 100
		// when absent.
		mMin = attrs.getAttributeIntValue(ANDROID_NS, "min", 0);
		mMax = attrs.getAttributeIntValue(ANDROID_NS, "max", 100);
		setLayoutResource(R.layout.seekbar_preference);
	}

	@Override
	protected Object onGetDefaultValue(TypedArray a, int index)
	{
		// The XML default is read as an int, and mMin is used if the attribute holds no int.
		return a.getInt(index, mMin);
	}

	@Override
	protected void onSetInitialValue(boolean restorePersistedValue, Object defaultValue)
	{
		if (restorePersistedValue)
		{
			mValue = getPersistedInt(mMin);
		}
		else
		{
			mValue = (Integer) defaultValue;
			// Writing the default at once means the key is stored from the first display, not only
			// after a move.
			persistInt(mValue);
		}
	}

	@Override
	protected void onBindView(View view)
	{
		super.onBindView(view);
		SeekBar seekBar = view.findViewById(R.id.seekbar);
		mValueText = view.findViewById(R.id.value);
		seekBar.setMax(mMax - mMin);
		// Example from the tests: a slider with min -50 that holds -10 gets progress 40, and a
		// move to progress 20 stores -30.
		seekBar.setProgress(mValue - mMin);
		seekBar.setOnSeekBarChangeListener(this);
		mValueText.setText(String.valueOf(mValue));
	}

	/**
	 * Only the user's moves are stored: a recycled row's SeekBar is set from code while it may
	 * still hold another preference's listener.
	 */
	public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser)
	{
		// A change listener that returns false leaves the value, the stored int and the label all
		// unchanged.
		if (fromUser && callChangeListener(mMin + progress))
		{
			mValue = mMin + progress;
			persistInt(mValue);
			mValueText.setText(String.valueOf(mValue));
		}
	}

	public void onStartTrackingTouch(SeekBar seekBar)
	{
	}

	public void onStopTrackingTouch(SeekBar seekBar)
	{
	}
}
