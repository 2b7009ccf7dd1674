/*
 * Shows a colour picker dialog with an old and a new colour panel and a hex entry field. Changes
 * in ColorPickerView call onColorChanged, which updates the new panel and writes the colour as hex
 * into the field; typing 1 to 6 hex digits updates the new panel directly. Clicking the new panel
 * reports its colour to the OnColorSelectedListener and closes the dialog, while clicking the old
 * panel only closes it. Both colours are kept across saved instance state.
 */
package com.dramevel.lightmanager2;

import android.app.Dialog;
import android.content.Context;
import android.graphics.PixelFormat;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.Toast;

// 컬러 피커 화면
public class ColorPickerDialog extends Dialog implements View.OnClickListener, ColorPickerView.OnColorChangedListener {

    public interface OnColorSelectedListener {
        void onColorSelected(int color);
    }

    private ColorPickerView colorPickerView;
    private ColorPickerPanelView oldColorPanel;
    private ColorPickerPanelView newColorPanel;
    /**
     * Holds the hex code field of this dialog.
     */
    private EditText  hexCodeEdit = null;
    /**
     * May be null; in that case a click on the new panel only dismisses the dialog.
     */
    private OnColorSelectedListener colorSelectedListener;

    public ColorPickerDialog(Context context, int initialColor) {
        super(context);
        initWindow(initialColor);
    }

    private void initWindow(int initialColor) {
        getWindow().setFormat(PixelFormat.RGBA_8888);
        initViews(initialColor);
    }

    private void initViews(int initialColor) {
        LayoutInflater layoutInflater = (LayoutInflater) getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        View layout = layoutInflater.inflate(R.layout.dialog_color_picker, null);
        setContentView(layout);
        setTitle(R.string.dialog_color_picker);
        colorPickerView = (ColorPickerView)layout.findViewById(R.id.color_picker_view);
        oldColorPanel = (ColorPickerPanelView)layout.findViewById(R.id.old_color_panel);
        newColorPanel = (ColorPickerPanelView)layout.findViewById(R.id.new_color_panel);
        hexCodeEdit = (EditText)layout.findViewById(R.id.etHexColorCode);
        hexCodeEdit.addTextChangedListener(new TextWatcher()
        {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {}
            @Override
            public void afterTextChanged(Editable s) {}
            @Override
            public void onTextChanged (CharSequence s, int start, int before, int count)
            {
                // Text outside 1–6 characters is ignored without notice. Within that range, any
                // non-hex character shows a toast on each change: "FF8" updates the panel, while
                // "FG" shows the toast.
                if (s.length() >= 1 && s.length() <= 6)
                {
                    if (s.toString().matches("^[0-9a-fA-F]+$"))
                    {
                        // The watcher also fires when onColorChanged calls setText, but it only
                        // sets newColorPanel and never calls the picker view, so the two do not
                        // call each other in a loop.
                        newColorPanel.setColor(CustomColorPickerPreference.convertToColorInt2(hexCodeEdit.getText().toString()));
                    }
                    else Toast.makeText(getContext(), getContext().getString(R.string.nothex_alert_message), Toast.LENGTH_LONG).show();
                }
            }
        });

        ((LinearLayout) oldColorPanel.getParent()).setPadding(Math.round(colorPickerView.getDrawingOffset()), 0, Math.round(colorPickerView.getDrawingOffset()), 0);

        // Both panels share onClick, which tells them apart by view id.
        oldColorPanel.setOnClickListener(this);
        newColorPanel.setOnClickListener(this);
        colorPickerView.setOnColorChangedListener(this);
        oldColorPanel.setColor(initialColor);
        // The picker starts at the initial colour, and the old panel keeps that colour for
        // comparison.
        colorPickerView.setColor(initialColor, true);
    }

    @Override
    public void onColorChanged(int color)
    {
        newColorPanel.setColor(color);
        String strColor = CustomColorPickerPreference.convertToHexString(color);
        hexCodeEdit.setText(strColor.toUpperCase());
    }

    public void setOnColorSelectedListener(OnColorSelectedListener l)
    { colorSelectedListener = l; }

    public void setAlphaSliderVisible(boolean visible)
    { colorPickerView.setAlphaSliderVisible(visible); }

    @Override
    public void onClick(View v)
    {
        // Any panel click dismisses the dialog; only the new panel delivers a colour.
        if (v.getId() == R.id.new_color_panel)
        {
            if (colorSelectedListener != null)
                colorSelectedListener.onColorSelected(newColorPanel.getColor());
        }

        dismiss();
    }

    @Override
    public void onRestoreInstanceState(Bundle savedInstanceState)
    {
        super.onRestoreInstanceState(savedInstanceState);
        // Reads the ints stored under "old_color" and "new_color" by onSaveInstanceState; the new
        // colour goes to the picker view rather than straight to the panel.
        oldColorPanel.setColor(savedInstanceState.getInt("old_color"));
        colorPickerView.setColor(savedInstanceState.getInt("new_color"), true);
    }

    @Override
    public Bundle onSaveInstanceState()
    {
        Bundle state = super.onSaveInstanceState();
        state.putInt("old_color", oldColorPanel.getColor());
        state.putInt("new_color", newColorPanel.getColor());
        return state;
    }
}
